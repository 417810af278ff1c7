// Stand-in for the SSO server's SSOConfigEnvironment: the sso.* settings, read at class load.
package com.quaralia.authenticator.asutils;

public class SSOConfigEnvironment
{
    /**
     * Login frequency such as 1hh3#600 (setting sso.loginfrequency).
     */
    public static String LOGINFREQUENCY = System.getProperty("sso.loginfrequency");

    /**
     * Failed-login lock as times;minutes, or close (setting sso.loginfailedlock).
     */
    public static String LOGINFAILEDLOCK = System.getProperty("sso.loginfailedlock");

    public static boolean isEnableCluster = Boolean.getBoolean("sso.enablecluster");

    public static boolean MOBILE_SESSION_CONTROL = Boolean.getBoolean("sso.mobilesessioncontrol");
}
