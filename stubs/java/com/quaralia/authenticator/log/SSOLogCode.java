// Stand-in for the SSO server's SSOLogCode: the log name and coded log messages.
package com.quaralia.authenticator.log;

import java.util.Arrays;

public class SSOLogCode
{
    private static final SSOLogCode INSTANCE = new SSOLogCode();

    public static SSOLogCode getInstance() {
        return INSTANCE;
    }

    public String getFlagName() {
        return "SSO";
    }

    /**
     * The code followed by its arguments.
     */
    public String getMsg(String code, Object... args) {
        return code + " " + Arrays.toString(args);
    }
}
