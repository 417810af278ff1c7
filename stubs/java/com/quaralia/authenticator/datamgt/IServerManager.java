// Stand-in for the SSO server's IServerManager: API scopes and API access.
package com.quaralia.authenticator.datamgt;

import com.quaralia.authenticator.module.TokenInfo;

import java.util.Map;
import java.util.Set;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;

public interface IServerManager
{
    Set<String> exchangeScope(Set<String> scopes);

    Set<String> findAppScopeByUser(String principal, String clientId);

    boolean updateAppScopeByUser(String principal, String clientId, Set<String> scope);

    boolean cancelAppScopeByUser(String principal, String clientId);

    boolean isRegisterService(String service);

    Map<String, Object> getAllowedAPIs(String clientId, String loginId);

    void checkToken(String token, TokenInfo tokenInfo, String service) throws OAuthProblemException;
}
