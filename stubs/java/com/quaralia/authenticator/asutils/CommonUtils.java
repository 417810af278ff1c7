// Stand-in for the SSO server's CommonUtils: scope lists and request URLs.
package com.quaralia.authenticator.asutils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class CommonUtils
{
    /**
     * "a,b" gives {a, b}; null or blank gives an empty set.
     */
    public static Set<String> convertScopeString2Set(String scope) {
        Set<String> scopes = new LinkedHashSet<>();
        if (scope != null && !scope.trim().isEmpty()) {
            scopes.addAll(Arrays.asList(scope.split(",")));
        }
        return scopes;
    }

    public static String convertScopeSet2String(Set<String> scopes) {
        return scopes == null ? null : String.join(",", scopes);
    }

    /**
     * Drops the query and the last path segment: http://h/a/b?x=1 gives http://h/a. Gives null
     * once only the scheme and host are left.
     */
    public static String handleRequestUrl(String url) {
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        int hostStart = url.indexOf("://") + 3;
        int lastSlash = url.lastIndexOf('/');
        int pathStart = url.indexOf('/', hostStart);
        if (pathStart < 0 || lastSlash <= pathStart) {
            return null;
        }
        return url.substring(0, lastSlash);
    }
}
