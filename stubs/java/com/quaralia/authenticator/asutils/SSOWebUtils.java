// Stand-in for the SSO server's SSOWebUtils.
package com.quaralia.authenticator.asutils;

import javax.servlet.http.HttpServletRequest;

public class SSOWebUtils
{
    public static String cutSuffixSlash(String url) {
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * No cluster runs here, so there is no session to move: this only makes sure that the request
     * has one.
     */
    public static void changeSession(HttpServletRequest request) {
        request.getSession(true);
    }
}
