/*
 * Runs the same checks against both server managers through both. It then pins down where they
 * differ: null apply statuses, and whether checkToken looks at the token or the service first.
 * setUp seeds two apps, nine APIs, subscriptions, two scopes and three scope links. The token
 * helper takes its API map from the manager under test, so token checks follow getAllowedAPIs.
 */
package com.quaralia.sso.frame.mgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.authenticator.asutils.SSOConfigEnvironment;
import com.quaralia.authenticator.datamgt.IServerManager;
import com.quaralia.authenticator.module.TokenInfo;
import com.quaralia.authenticator.module.TokenInfo.TokenInfoBuilder;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class FrameServerManagerImplTest
{
    private static final IServerManager impl = new FrameServerManagerImpl();
    private static final IServerManager weak = new FrameServerManagerWeakImpl();

    static List<IServerManager> both() {
        return Arrays.asList(impl, weak);
    }

    @BeforeEach
    void setUp() {
        ICommonDao dao = CommonDao.getInstance();
        try {
            for (String t : new String[] {"api_info", "api_scope", "api_scope_relation", "user_app_scope",
                    "api_subscribe", "app_info" }) {
                dao.execute("delete from " + t);
            }
            // rowguid differs from appkey: subscriptions use the rowguid, user grants the appkey
            dao.execute("insert into app_info(rowguid, appkey) values (?, ?), (?, ?)", "row-a", "key-a", "row-b",
                    "key-b");
            // Columns are apiguid, api_id, urlpattern, apirealurl, status, userauth, clientauth
            // and stripuri. g-sub has no api_id and is keyed by its apiguid in allowed-API maps,
            // while g-null's api_id is the text "null".
            Object[][] apis = {{"g-open", "open", "/rest/open", "http://h/open", 1, 0, 0, 0},
                    {"g-sub", null, null, "http://h/sub/v1", 1, 0, 1, 0},
                    {"g-sub1", "sub1", null, "http://h/sub1", 1, 0, 1, 0},
                    {"g-sub3", "sub3", null, "http://h/sub3", 1, 0, 1, 0},
                    {"g-null", "null", null, "http://h/null", 1, 0, 1, 0},
                    {"g-user", "user", null, "http://h/user", 1, 1, 0, 0},
                    {"g-user2", "user2", null, "http://h/user2", 1, 1, 0, 0},
                    {"g-off", "off", null, "http://h/off", 0, 0, 1, 0},
                    {"g-strip", "strip", null, "http://h/s", 1, 0, 1, 1}};
            for (Object[] a : apis) {
                dao.execute("insert into api_info(apiguid, api_id, urlpattern, apirealurl, status, userauth,"
                        + " clientauth, stripuri) values (?, ?, ?, ?, ?, ?, ?, ?)", a);
            }
            // Columns are appguid, apiguid and applystatus. Statuses 0 and 2 count as subscribed,
            // but 1 and 3 do not, so key-a gets g-sub but not sub1 or sub3. The row naming key-a
            // by appkey is ignored.
            Object[][] subs = {{"row-a", "g-sub", 2}, {"row-a", "g-sub1", 1}, {"row-a", "g-sub3", 3},
                    {"row-b", "g-null", null}, {"row-a", "g-user2", 0}, {"row-a", "g-off", 0},
                    {"row-a", "g-strip", 0}, {"key-a", "g-sub1", 0}};
            for (Object[] s : subs) {
                dao.execute("insert into api_subscribe(rowguid, appguid, apiguid, applystatus) values (uuid(), ?, ?, ?)",
                        s);
            }
            dao.execute("insert into api_scope(scopeguid, scopekey, scopename) values (?, ?, ?), (?, ?, ?)", "sg1",
                    "k1", "Name One", "sg2", "k2", "Name Two");
            // g-user is tied to both scopes, and g-user2 only to sg2.
            dao.execute("insert into api_scope_relation(rowguid, apiguid, scopeguid) values (?, ?, ?), (?, ?, ?),"
                    + " (?, ?, ?)", "r1", "g-user", "sg1", "r2", "g-user", "sg2", "r3", "g-user2", "sg2");
        }
        finally {
            dao.close();
        }
    }

    static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    static TokenInfo token(IServerManager m, String user) {
        return TokenInfoBuilder.TokenInfo().setToken("t").setClientId("key-a").setPrincipal(user)
                .setApis(m.getAllowedAPIs("key-a", user)).build();
    }

    static String error(Executable e) {
        return assertThrows(OAuthProblemException.class, e).getError();
    }

    @ParameterizedTest
    @MethodSource("both")
    void storesAUsersScopesForAnApp(IServerManager m) {
        assertEquals(set("Name One", "Name Two"), m.exchangeScope(set("k1", "k2")));
        // Each update replaces the user's whole set for that app. The unknown key "nope" is
        // dropped, an empty set clears the grant and cancel removes it, while u2's grant stays
        // untouched.
        assertTrue(m.updateAppScopeByUser("u1", "key-a", set("k1")));
        m.updateAppScopeByUser("u2", "key-a", set("k1"));
        m.updateAppScopeByUser("u1", "key-a", set("k2", "nope"));
        assertEquals(set("k2"), m.findAppScopeByUser("u1", "key-a"));
        m.updateAppScopeByUser("u1", "key-a", set());
        assertEquals(set(), m.findAppScopeByUser("u1", "key-a"));
        m.updateAppScopeByUser("u1", "key-a", set("k1", "k2"));
        assertEquals(set("k1", "k2"), m.findAppScopeByUser("u1", "key-a"));
        assertTrue(m.cancelAppScopeByUser("u1", "key-a"));
        assertEquals(set(), m.findAppScopeByUser("u1", "key-a"));
        assertEquals(set("k1"), m.findAppScopeByUser("u2", "key-a"));
    }

    @ParameterizedTest
    @MethodSource("both")
    void keepsTheGrantWhenItsUpdateFails(IServerManager m) {
        m.updateAppScopeByUser("u1", "key-a", set("k2"));
        ICommonDao dao = CommonDao.getInstance();
        try {
            // The trigger makes every insert into user_app_scope fail. The update then reports
            // false, and the earlier grant k2 must still be there afterwards.
            dao.execute("create trigger no_grant before insert on user_app_scope for each row signal sqlstate '45000'");
            assertFalse(m.updateAppScopeByUser("u1", "key-a", set("k1")));
        }
        finally {
            // The trigger is dropped in finally, so a failed assertion cannot leave it behind.
            dao.execute("drop trigger if exists no_grant");
            dao.close();
        }
        assertEquals(set("k2"), m.findAppScopeByUser("u1", "key-a"));
    }

    @ParameterizedTest
    @MethodSource("both")
    void allowsUserApisTheUserGrantedTheApp(IServerManager m) {
        m.updateAppScopeByUser("u1", "key-a", set("k1", "k2"));
        assertTrue(m.getAllowedAPIs("key-a", "u1").keySet().containsAll(set("user", "user2")));
    }

    @ParameterizedTest
    @MethodSource("both")
    void passesATokenForItsApi(IServerManager m) throws Exception {
        m.updateAppScopeByUser("u1", "key-a", set("k1", "k2"));
        m.checkToken("t", token(m, "u1"), "http://h/user");
        m.checkToken("t", token(m, null), "http://h/s/x");
    }

    @ParameterizedTest
    @MethodSource("both")
    void findsRegisteredServices(IServerManager m) {
        // A service is found by its urlpattern or its real URL. Only g-strip also matches longer
        // paths.
        assertTrue(m.isRegisterService("/rest/open"));
        assertTrue(m.isRegisterService("http://h/open"));
        assertTrue(m.isRegisterService("http://h/s/x/y?q=1"));
        assertFalse(m.isRegisterService("/rest/nope"));
        assertFalse(m.isRegisterService("http://h/nope"));
        assertFalse(m.isRegisterService("http://h/sub/v1/x"));
        assertFalse(m.isRegisterService("http://h/open/x"));
    }

    @ParameterizedTest
    @MethodSource("both")
    void allowsApisByTheRules(IServerManager m) {
        // Without a user, key-a gets open, its subscribed APIs including the disabled one, and
        // user2. With a user, user APIs need every tied scope granted: k1 alone gives neither,
        // while k1 and k2 give both.
        Set<String> client = set("open", "g-sub", "user2", "off", "strip");
        assertEquals(client, m.getAllowedAPIs("key-a", null).keySet());
        client.remove("user2");
        assertEquals(client, m.getAllowedAPIs("key-a", "u1").keySet());
        m.updateAppScopeByUser("u1", "key-a", set("k1"));
        assertEquals(client, m.getAllowedAPIs("key-a", "u1").keySet());
        m.updateAppScopeByUser("u1", "key-a", set("k1", "k2"));
        client.addAll(set("user", "user2"));
        assertEquals(client, m.getAllowedAPIs("key-a", "u1").keySet());
        // The admin client gets all nine APIs, subscribed or not; each value holds status, the
        // real URL as uri, and stripuri. An unknown app gets none.
        Map<String, Object> admin = m.getAllowedAPIs("admin", null);
        assertEquals(set("open", "g-sub", "sub1", "sub3", "null", "user", "user2", "off", "strip"),
                admin.keySet());
        Map<String, Object> open = new HashMap<>();
        open.put("status", true);
        open.put("uri", "http://h/open");
        open.put("stripuri", false);
        assertEquals(open, admin.get("open"));
        assertEquals(open, m.getAllowedAPIs("key-a", null).get("open"));
        assertTrue(m.getAllowedAPIs("nobody", "u1").isEmpty());
    }

    @ParameterizedTest
    @MethodSource("both")
    void rejectsTokensOutsideTheirApis(IServerManager m) throws Exception {
        m.updateAppScopeByUser("u1", "key-a", set("k1", "k2"));
        TokenInfo user = token(m, "u1");
        // An unregistered URL passes. Each rejection carries its own error: blank token, missing
        // TokenInfo, disabled API, unsubscribed client API, and a user API that was not granted.
        m.checkToken("t", user, "http://h/open");
        m.checkToken("t", user, "http://x/none");
        assertEquals("Missing authorization header", error(() -> m.checkToken(" ", user, "http://h/user")));
        assertEquals("expired_token", error(() -> m.checkToken("t", null, "http://h/user")));
        assertEquals("unenabled_api", error(() -> m.checkToken("t", user, "http://h/off")));
        assertEquals("unsubscribed_api", error(() -> m.checkToken("t", token(m, null), "http://h/sub1")));
        assertEquals("unauthorized_intercall", error(() -> m.checkToken("t", token(m, "u2"), "http://h/user")));
    }

    @Test
    void subscriptionWithNoApplyStatusCountsOnlyInImpl() {
        // row-b's only subscription has a null apply status. FrameServerManagerImpl counts it as
        // subscribed, but FrameServerManagerWeakImpl does not.
        assertEquals(set("open", "null"), impl.getAllowedAPIs("key-b", null).keySet());
        assertEquals(set("open"), weak.getAllowedAPIs("key-b", null).keySet());
    }

    @Test
    void implChecksTheTokenFirst() throws Exception {
        // The token is checked first, so a null or empty token, or a missing TokenInfo, fails even
        // for an unregistered URL. The sub1 and user errors are swapped in
        // FrameServerManagerWeakImpl.
        assertEquals("Missing authorization header", error(() -> impl.checkToken(null, null, "http://h/open")));
        assertEquals("Missing authorization header", error(() -> impl.checkToken("", null, "http://x/none")));
        assertEquals("expired_token", error(() -> impl.checkToken("t", null, "http://x/none")));
        assertEquals("unsubscribed_api", error(() -> impl.checkToken("t", token(impl, "u1"), "http://h/sub1")));
        assertEquals("unauthorized_intercall", error(() -> impl.checkToken("t", token(impl, null), "http://h/user")));
        // A kicked-out mobile token is expired only while MOBILE_SESSION_CONTROL is on. The static
        // flag is restored in finally.
        TokenInfo kicked = TokenInfoBuilder.TokenInfo().setPlatform("mobile").setMobileKickout(true)
                .setApis(impl.getAllowedAPIs("key-a", null)).build();
        boolean control = SSOConfigEnvironment.MOBILE_SESSION_CONTROL;
        SSOConfigEnvironment.MOBILE_SESSION_CONTROL = true;
        try {
            assertEquals("expired_token", error(() -> impl.checkToken("t", kicked, "http://h/open")));
        }
        finally {
            SSOConfigEnvironment.MOBILE_SESSION_CONTROL = control;
        }
    }

    @Test
    void weakLooksUpTheServiceFirst() throws Exception {
        // The service is looked up first, so tokens that are null, empty or lack a TokenInfo pass
        // for an open or unregistered URL.
        weak.checkToken(null, null, "http://h/open");
        weak.checkToken("", null, "http://x/none");
        weak.checkToken("t", null, "http://x/none");
        assertEquals("unauthorized_intercall", error(() -> weak.checkToken("t", token(weak, "u1"), "http://h/sub1")));
        assertEquals("unsubscribed_api", error(() -> weak.checkToken("t", token(weak, null), "http://h/user")));
    }
}
