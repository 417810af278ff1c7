// Stand-in for the SSO server's ILoginSecurityManager: the checks around a login.
package com.quaralia.authenticator.datamgt;

public interface ILoginSecurityManager
{
    boolean checkIP(String clientIp);

    boolean checkLoginFrequency(String loginid, String platform);

    boolean beforeCheckLoginFailed(String loginid, String platform);

    void afterCheckLoginFailed(String loginid, String platform);
}
