// Stand-in for the platform framework's SessionUtil; the JVM's default Locale stands for the
// session's.
package com.quaralia.core.utils.web;

import java.util.Locale;

public class SessionUtil
{
    private static final SessionUtil INSTANCE = new SessionUtil();

    public static SessionUtil getInstance() {
        return INSTANCE;
    }

    public Locale getLocal() {
        return Locale.getDefault();
    }
}
