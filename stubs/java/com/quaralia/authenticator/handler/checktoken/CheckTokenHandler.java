// Stand-in for the SSO server's CheckTokenHandler: checks an access token against the token store.
package com.quaralia.authenticator.handler.checktoken;

import com.quaralia.authenticator.Memorys;
import com.quaralia.authenticator.api.domain.request.OAuthRpcRequest;
import com.quaralia.authenticator.api.domain.response.OAuthRpcResponse;
import com.quaralia.authenticator.datamgt.ITokenManager;
import com.quaralia.authenticator.module.TokenInfo;
import com.quaralia.core.utils.container.ContainerFactory;

public class CheckTokenHandler
{
    /**
     * Success with the token's principal and client id; an error when the token is unknown or
     * its exIn seconds have passed.
     */
    public OAuthRpcResponse doHandlerInternal(OAuthRpcRequest request) {
        ITokenManager tokenManager = ContainerFactory.getContainInfo().getComponent(ITokenManager.class);
        TokenInfo info = (TokenInfo) tokenManager.get(Memorys.OAUTH2_TOKEN.toString(), request.getToken());
        if (info == null) {
            return OAuthRpcResponse.error(401, "invalid_token", "The access token is unknown");
        }
        if (info.getCreateTimeStamp() + info.getExIn() * 1000 < System.currentTimeMillis()) {
            return OAuthRpcResponse.error(401, "expired_token", "The access token has expired");
        }
        return OAuthRpcResponse.success(info.getPrincipal(), info.getClientId());
    }
}
