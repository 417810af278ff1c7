// Stand-in for the SSO server's Authenticator: the request that the current thread serves, which
// the host sets.
package com.quaralia.authenticator.identity;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Authenticator
{
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    public static void setRequest(HttpServletRequest request) {
        REQUEST.set(request);
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static HttpSession getSession() {
        return REQUEST.get().getSession();
    }
}
