// Example: does the SSO server's part for one login through the project's managers, in the
// server's order. Arguments: clientId loginid password clientIp platform.
package com.quaralia.sso.frame.example;

import com.quaralia.authenticator.Memorys;
import com.quaralia.authenticator.identity.AuthenticationMapInfo;
import com.quaralia.authenticator.identity.Authenticator;
import com.quaralia.authenticator.identity.Identity;
import com.quaralia.authenticator.module.TokenInfo;
import com.quaralia.sso.frame.domain.FrameUser;
import com.quaralia.sso.frame.mgt.FrameClientManagerImpl;
import com.quaralia.sso.frame.mgt.FrameLogManagerImpl;
import com.quaralia.sso.frame.mgt.FrameLoginSecurityManagerImpl;
import com.quaralia.sso.frame.mgt.FrameServerManagerImpl;
import com.quaralia.sso.frame.mgt.FrameTokenManagerImpl;
import com.quaralia.sso.frame.mgt.FrameUserManagerImpl;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.springframework.mock.web.MockHttpServletRequest;

public class LoginExample
{
    /**
     * Checks run in a fixed order, and the first refusal stops the run and prints which check
     * refused, so later checks never run after an earlier one fails. Only when all four pass is
     * the user's password looked up. A wrong argument count prints the usage line and returns
     * before any manager is created.
     */
    public static void main(String[] args) {
        if (args.length != 5) {
            System.out.println("usage: LoginExample clientId loginid password clientIp platform");
            return;
        }
        String clientId = args[0];
        String loginid = args[1];
        String password = args[2];
        String clientIp = args[3];
        String platform = args[4];
        // The request carries the client IP and is registered with Authenticator before any
        // manager runs. The failure branch prints the attempts left from this same request's
        // locknum attribute, which afterLoginFailed sets.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr(clientIp);
        Authenticator.setRequest(request);

        // One security manager instance serves both the pre-checks and the calls made after the
        // password comparison.
        FrameLoginSecurityManagerImpl security = new FrameLoginSecurityManagerImpl();
        String refusedBy = null;
        if (!new FrameClientManagerImpl().checkClientId(clientId)) {
            refusedBy = "checkClientId";
        }
        else if (!security.checkIP(clientIp)) {
            refusedBy = "checkIP";
        }
        else if (!security.checkLoginFrequency(loginid, platform)) {
            refusedBy = "checkLoginFrequency";
        }
        else if (!security.beforeCheckLoginFailed(loginid, platform)) {
            refusedBy = "beforeCheckLoginFailed";
        }
        if (refusedBy != null) {
            System.out.println("refused by " + refusedBy);
            return;
        }

        // The identity is built with type "frame", the given loginid and "0". A null result takes
        // the same branch as a wrong password.
        AuthenticationMapInfo info = (AuthenticationMapInfo) new FrameUserManagerImpl()
                .getAuthenticatingInfo(new Identity("frame", loginid, "0"));
        FrameLogManagerImpl logManager = new FrameLogManagerImpl();
        if (info != null && password.equals(info.getCredentials())) {
            // A correct password goes to afterCheckLoginFailed before the token is made. In the
            // security tests, this call ends a failed-login lock and restarts its count.
            security.afterCheckLoginFailed(loginid, platform);
            Map<String, Object> apis = new FrameServerManagerImpl().getAllowedAPIs(clientId, loginid);
            FrameUser user = (FrameUser) info.get("frameuser");
            // The token string is a random UUID, passed together with tokenInfo to the token
            // manager and printed at the end.
            String token = UUID.randomUUID().toString();
            TokenInfo tokenInfo = TokenInfo.TokenInfoBuilder.TokenInfo().setToken(token).setPrincipal(loginid)
                    .setIdentity(user.getUserGuid()).setClientId(clientId).setPlatform(platform).setExIn(7200)
                    .setCreateTimeStamp(System.currentTimeMillis()).setApis(apis).build();
            new FrameTokenManagerImpl().put(Memorys.OAUTH2_TOKEN.toString(), token, tokenInfo);
            // A success is logged with the user's guid and no error text. The failure branch logs
            // a null guid and a fixed message.
            logManager.recordLoginAccessLog(loginid, user.getUserGuid(), clientIp, null, new Date(), true, platform);
            System.out.println("token: " + token);
            System.out.println("allowed APIs: " + apis.keySet());
        }
        else {
            security.afterLoginFailed(loginid, platform);
            logManager.recordLoginAccessLog(loginid, null, clientIp, "wrong loginid or password", new Date(), false,
                    platform);
            System.out.println("login failed: wrong loginid or password; attempts left: "
                    + request.getAttribute("locknum"));
        }
    }
}
