// Stand-in for the SSO server's OAuth2Handler: scope checks and OAuth2 errors.
package com.quaralia.authenticator.handler;

import java.util.Set;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;

public class OAuth2Handler
{
    /**
     * True when granted holds every required scope.
     */
    public static boolean checkOffLimitScope(Set<String> required, Set<String> granted) {
        return granted.containsAll(required);
    }

    public static void throwOauth2Exception(String error, String description) throws OAuthProblemException {
        throw OAuthProblemException.error(error, description);
    }

    public static void throwOauth2Exception(String error, String description, int status)
            throws OAuthProblemException {
        throw OAuthProblemException.error(error, description).responseStatus(status);
    }
}
