// Stand-in for the SSO server's IUserManager: the users who log in.
package com.quaralia.authenticator.datamgt;

import com.quaralia.authenticator.identity.Identity;

import java.util.Date;

import org.apache.shiro.authc.AuthenticationInfo;

public interface IUserManager
{
    AuthenticationInfo getAuthenticatingInfo(Identity id);

    void bindOneTimePassword(String loginid, String otp, Date efftime);

    void delOneTimePassword(String loginid, String otp);

    Boolean isBindUser(String openid);

    void bindFrameUserByopenid(String loginid, String openid);

    String findLoginIdByopenid(String openid);

    boolean checkUserByLoginid(String loginid);

    Boolean isBindOpenid(String loginid);
}
