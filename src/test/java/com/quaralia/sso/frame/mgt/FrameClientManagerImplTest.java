/*
 * Tests the client manager, with the client extension and app-param managers, against rows seeded
 * before each test: a fully filled app, an app whose secret is stored encrypted, one key parameter
 * and open-platform config rows. setUp empties the three tables first so every test sees the same
 * data. It closes the DAO in finally, even if an insert fails.
 */
package com.quaralia.sso.frame.mgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.security.DataEncryptionUtil;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrameClientManagerImplTest
{
    private final FrameClientManagerImpl clients = new FrameClientManagerImpl();

    @BeforeEach
    void setUp() {
        ICommonDao dao = CommonDao.getInstance();
        try {
            dao.execute("delete from app_info");
            dao.execute("delete from app_param");
            dao.execute("delete from frame_config");
            // In row-1, callbackurl holds two comma-separated URLs. redirectintraneturl and
            // mobilepageurl act as further allowed callback prefixes, and appdesc is expected back
            // as the logout URL.
            dao.execute("insert into app_info(rowguid, appkey, appname, appsecret, callbackurl, redirectintraneturl,"
                    + " mobilepageurl, appdesc) values (?, ?, ?, ?, ?, ?, ?, ?)", "row-1", "app1", "App One", "s3cret",
                    "https://a.example/app,https://b.example/cb/", "http://intra.example/in",
                    "https://m.example/page", "https://a.example/logout");
            // row-2 stores its secret through the reversible encryption. It has no app_param row,
            // so its private key comes back as an empty string.
            dao.execute("insert into app_info(rowguid, appkey, appsecret) values (?, ?, ?)", "row-2", "app2",
                    DataEncryptionUtil.getInstanceReversible().encryption("hidden", null));
            dao.execute("insert into app_param(rowguid, appguid, paramname, paramvalue) values (?, ?, ?, ?)", "p1",
                    "row-1", "sm2-private-key", "KEY-1");
            // The huaweiappliactionjson value comes back parsed as a map for "welink". For
            // "dingding", the tagged rows are gathered by name, and dd.blank, whose value is
            // empty, is expected to be left out.
            dao.execute("insert into frame_config(configname, configvalue, tag) values (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                    "huaweiappliactionjson", "{\"appid\":\"w1\"}", null, "dd.appkey", "k1", "dingding",
                    "dd.blank", "", "dingding");
        }
        finally {
            dao.close();
        }
    }

    @Test
    void checksAClientApp() {
        assertTrue(clients.checkClientId("app1"));
        assertFalse(clients.checkClientId("nobody"));
        assertTrue(clients.checkClientSecret("app1", "s3cret"));
        assertFalse(clients.checkClientSecret("app1", "wrong"));
        assertEquals("https://a.example/app,https://b.example/cb/", clients.getDefaultCallBackUrl("app1"));
        assertEquals("App One", clients.exchangeClientName("app1"));
        // An unknown app yields an empty name, not null.
        assertEquals("", clients.exchangeClientName("nobody"));
        assertEquals("https://a.example/logout", new FrameClientManagerExtendImpl().getLogoutUrl("app1"));
        // The private key is looked up by the app's rowguid, not its appkey.
        assertEquals("KEY-1", new FrameAppParamManagerImpl().getPrivateKey("row-1"));
        assertEquals("", new FrameAppParamManagerImpl().getPrivateKey("row-2"));
        assertTrue(clients.isAllowedCallBackUrl("https://a.example/app/home", "app1"));
        assertEquals(Collections.singletonMap("appid", "w1"), clients.getOpenPlatformConfig("welink"));
        assertEquals(Collections.singletonMap("dd.appkey", "k1"), clients.getOpenPlatformConfig("dingding"));
    }

    @Test
    void matchesCallBackUrlsOnBoundaries() {
        assertTrue(clients.isAllowedCallBackUrl("https://a.example/app", "app1"));
        assertTrue(clients.isAllowedCallBackUrl("https://a.example/app?x=1", "app1"));
        assertTrue(clients.isAllowedCallBackUrl("https://a.example/app#top", "app1"));
        assertTrue(clients.isAllowedCallBackUrl("https%3A%2F%2Fa.example%2Fapp%2Fx", "app1"));
        assertTrue(clients.isAllowedCallBackUrl("https://b.example/cb/next", "app1"));
        assertTrue(clients.isAllowedCallBackUrl("http://intra.example/in/page", "app1"));
        assertTrue(clients.isAllowedCallBackUrl("https://m.example/page?y=2", "app1"));
        assertFalse(clients.isAllowedCallBackUrl("https://a.example/appX", "app1"));
        assertFalse(clients.isAllowedCallBackUrl("https://evil.example/app", "app1"));
        assertFalse(clients.isAllowedCallBackUrl(" ", "app1"));
        assertFalse(clients.isAllowedCallBackUrl("https://a.example/app", "nobody"));
    }

    @Test
    void acceptsAPlainSecretAgainstAnEncryptedOne() {
        assertTrue(clients.checkClientSecret("app2", "hidden"));
        assertFalse(clients.checkClientSecret("app2", "other"));
    }
}
