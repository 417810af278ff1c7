// Stand-in for the SSO server's AuthenticationMapInfo: Shiro's AuthenticationInfo that also holds
// named values.
package com.quaralia.authenticator.identity;

import java.util.HashMap;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.SimplePrincipalCollection;

public class AuthenticationMapInfo extends HashMap<String, Object> implements AuthenticationInfo
{
    private static final long serialVersionUID = 1L;

    private final PrincipalCollection principals;

    private final Object credentials;

    public AuthenticationMapInfo() {
        principals = new SimplePrincipalCollection();
        credentials = null;
    }

    public AuthenticationMapInfo(Object principal, Object credentials, String realmName) {
        principals = new SimplePrincipalCollection(principal, realmName);
        this.credentials = credentials;
    }

    @Override
    public PrincipalCollection getPrincipals() {
        return principals;
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }
}
