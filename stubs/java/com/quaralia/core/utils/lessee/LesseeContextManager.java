// Stand-in for the platform framework's LesseeContextManager: the current thread's tenant.
package com.quaralia.core.utils.lessee;

public class LesseeContextManager
{
    public static final String LESSEESYSNAME = "lesseesysname";

    private static final ThreadLocal<String> CONTEXT = new ThreadLocal<>();

    public static void initContext(String lesseeSysName) {
        CONTEXT.set(lesseeSysName);
    }
}
