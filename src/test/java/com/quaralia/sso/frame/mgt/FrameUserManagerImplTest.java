/*
 * Tests FrameUserManagerImpl.getAuthenticatingInfo and its binding helpers against tables that
 * setUp empties and reseeds. The seed holds an enabled user zs with mobile, welink id and names, a
 * disabled user off, an extendinfo row and a scanned QR code for zs, and lessees t1 and t2. Each
 * Identity carries a principal and a load-type string that chooses which column is looked up.
 * Tests change the default locale, the frame.tenantmode property and the request given to
 * Authenticator, all process-wide, so restore puts them back after each test.
 */
package com.quaralia.sso.frame.mgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.authenticator.Memorys;
import com.quaralia.authenticator.identity.AuthenticationMapInfo;
import com.quaralia.authenticator.identity.Authenticator;
import com.quaralia.authenticator.identity.Identity;
import com.quaralia.authenticator.module.TokenInfo;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.sso.frame.domain.FrameUser;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.apache.shiro.authc.UnknownAccountException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class FrameUserManagerImplTest
{
    private final FrameUserManagerImpl users = new FrameUserManagerImpl();

    private final Locale locale = Locale.getDefault();

    /**
     * Read when the test instance is built, before the test can change it, so restore can put back
     * the earlier value.
     */
    private final String tenantMode = System.getProperty("frame.tenantmode");

    @BeforeEach
    void setUp() {
        ICommonDao dao = CommonDao.getInstance();
        try {
            for (String table : new String[] {"frame_user", "frame_user_extendinfo", "frame_onetime_pwd",
                    "frame_qrcode", "sso_token_info", "frame_lessee"}) {
                dao.execute("delete from " + table);
            }
            // Two rows in one statement; off has isenabled 0 and nulls where zs has values.
            dao.execute("insert into frame_user(userguid, loginid, password, mobile, isenabled, welinkid, firstname,"
                    + " middlename, lastname) values (?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    "g1", "zs", "pw1", "13800000001", 1, "wl1", "San", "M", "Zhang",
                    "g2", "off", "pw2", null, 0, null, null, null, null);
            // key-1 and ID-1 are what load types 1 and 40 look up.
            dao.execute("insert into frame_user_extendinfo(userguid, usbkey, identitycardnum) values (?, ?, ?)",
                    "g1", "key-1", "ID-1");
            // Code c1 has status 1 and token zs, which load type 3 resolves to the user.
            dao.execute("insert into frame_qrcode(rowguid, code, token, status) values (?, ?, ?, ?)", "q1", "c1",
                    "zs", 1);
            // Statuses 10 and 20: the tenant test finds t1 accepted and t2 refused.
            dao.execute("insert into frame_lessee(lesseesysname, status) values (?, ?), (?, ?)", "t1", 10, "t2", 20);
        }
        finally {
            dao.close();
        }
    }

    @AfterEach
    void restore() {
        Locale.setDefault(locale);
        // System.setProperty throws on a null value, so an absent property is cleared instead.
        if (tenantMode == null) {
            System.clearProperty("frame.tenantmode");
        }
        else {
            System.setProperty("frame.tenantmode", tenantMode);
        }
        // setRequest is static, so without this the request and its session attribute would stay
        // set for later tests.
        Authenticator.setRequest(null);
    }

    private AuthenticationMapInfo info(Identity id) {
        // An unknown QR code makes getAuthenticatingInfo return null itself, which is why that
        // case calls it directly instead of through here.
        return (AuthenticationMapInfo) users.getAuthenticatingInfo(id);
    }

    private Object login(String principal, String loadType) {
        AuthenticationMapInfo info = info(new Identity("realm", principal, loadType));
        // An empty map means no user matched and becomes null.
        return info.isEmpty() ? null : info.getPrincipals().getPrimaryPrincipal();
    }

    @Test
    void looksUpAUserByLoginid() {
        AuthenticationMapInfo info = info(new Identity("realm", "zs", "0"));
        assertEquals("zs", info.getPrincipals().getPrimaryPrincipal());
        assertEquals("pw1", info.getCredentials());
        assertEquals("g1", ((FrameUser) info.get("frameuser")).getUserGuid());
        AuthenticationMapInfo none = info(new Identity("realm", "nobody", "0"));
        // An unknown login gives an empty map, not null, with no principals and null credentials.
        assertTrue(none.isEmpty());
        assertTrue(none.getPrincipals().isEmpty());
        assertNull(none.getCredentials());
        // A null load type finds zs just as load type 0 does.
        assertEquals("zs", login("zs", null));
    }

    @Test
    void bindsAndDeletesAOneTimePassword() {
        users.bindOneTimePassword("zs", "123456", new Date());
        Identity id = new Identity("realm", "zs", "77");
        // Load type 77 reads the code from the otp entry of extvalue, written with surrounding
        // double quotes.
        id.getExtvalue().put("otp", "\"123456\"");
        assertNotNull(info(id).get("otpinfo"));
        users.delOneTimePassword("zs", "123456");
        AuthenticationMapInfo info = info(id);
        // After delOneTimePassword the otpinfo entry is gone, but zs is still found by login id.
        assertNull(info.get("otpinfo"));
        assertEquals("zs", info.getPrincipals().getPrimaryPrincipal());
    }

    @Test
    void bindsAnOpenid() {
        assertFalse(users.isBindUser("o1"));
        // isBindUser is asked by openid and isBindOpenid by login id.
        assertFalse(users.isBindOpenid("zs"));
        users.bindFrameUserByopenid("zs", "o1");
        assertTrue(users.isBindUser("o1"));
        assertEquals("zs", users.findLoginIdByopenid("o1"));
        assertTrue(users.isBindOpenid("zs"));
        assertEquals("zs", users.findLoginIdBywelinkid("wl1"));
        assertTrue(users.checkUserByLoginid("zs"));
        assertFalse(users.checkUserByLoginid("nobody"));
        // off exists but has isenabled 0, so it does not pass.
        assertFalse(users.checkUserByLoginid("off"));
    }

    @Test
    void looksUpByEachLoadType() {
        // Each load type matches zs by another seeded column: 1 the usbkey, 56 the userguid, 32
        // the mobile, 40 the identity card number, 3 the QR code c1.
        assertEquals("zs", login("key-1", "1"));
        assertEquals("zs", login("g1", "56"));
        assertEquals("zs", login("13800000001", "32"));
        assertEquals("zs", login("ID-1", "40"));
        assertEquals("zs", login("c1", "3"));
        assertNull(users.getAuthenticatingInfo(new Identity("realm", "unknown-code", "3")));
        MockHttpServletRequest request = new MockHttpServletRequest();
        Authenticator.setRequest(request);
        // Load type 30 ignores the principal x and takes the mobile from the session's
        // verificationInfo map; with no such attribute nothing is found.
        assertNull(login("x", "30"));
        request.getSession().setAttribute("verificationInfo", Collections.singletonMap("mobile", "13800000001"));
        assertEquals("zs", login("x", "30"));
    }

    @Test
    void logsInWithAnAccessToken() {
        long now = System.currentTimeMillis();
        FrameTokenManagerImpl tokens = new FrameTokenManagerImpl();
        for (String token : new String[] {"tok-ok", "tok-old"}) {
            tokens.put(Memorys.OAUTH2_TOKEN.toString(), token, TokenInfo.TokenInfoBuilder.TokenInfo().setToken(token)
                    .setPrincipal("zs").setClientId("app1").setExIn(7200).setMobileKickout(false)
                    .setCreateTimeStamp("tok-ok".equals(token) ? now : now - 7300000L).build());
        }
        Identity ok = new Identity("realm", "tok-ok", "777");
        assertEquals("zs", info(ok).getPrincipals().getPrimaryPrincipal());
        // A successful token login puts exactly one entry, clientid, into the identity's extvalue.
        assertEquals(Collections.singletonMap("clientid", "app1"), ok.getExtvalue());
        for (String token : new String[] {"tok-old", "tok-none"}) {
            Identity bad = new Identity("realm", token, "777");
            assertTrue(info(bad).isEmpty());
            // An expired token and an unknown one both give an empty map with oauth2_errormsg set
            // and no clientid.
            assertNotNull(bad.getExtvalue().get("oauth2_errormsg"));
            assertNull(bad.getExtvalue().get("clientid"));
        }
    }

    @Test
    void logsInUnderATenant() {
        // Without tenant mode, zs@t1 is just a login id that nobody has.
        assertNull(login("zs@t1", "0"));
        // Set after the manager was built and still honoured, so the property is read at call
        // time.
        System.setProperty("frame.tenantmode", "true");
        Identity id = new Identity("realm", "zs@t1", "0");
        assertEquals("zs", info(id).getPrincipals().getPrimaryPrincipal());
        // The lookup rewrites the identity's principal to the part before @.
        assertEquals("zs", id.getPrincipal());
        assertThrows(UnknownAccountException.class, () -> login("zs@nowhere", "0"));
        // t2 exists but has status 20, and is refused like a lessee that does not exist.
        assertThrows(UnknownAccountException.class, () -> login("zs@t2", "0"));
    }

    @Test
    void buildsTheDisplayNameInTheSessionLocale() {
        FrameUser user = (FrameUser) info(new Identity("realm", "zs", "0")).get("frameuser");
        // getDisplayName reads the default locale on each call. Chinese joins last, middle and
        // first name without spaces (Zhang, M, San gives ZhangMSan); US puts first, middle and
        // last with spaces.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("ZhangMSan", user.getDisplayName());
        Locale.setDefault(Locale.US);
        assertEquals("San M Zhang", user.getDisplayName());
        // A blank middle name is left out along with its space.
        user.setMiddlename(" ");
        assertEquals("San Zhang", user.getDisplayName());
        // A display name set directly wins over the built one.
        user.setDisplayName("Boss");
        assertEquals("Boss", user.getDisplayName());
    }
}
