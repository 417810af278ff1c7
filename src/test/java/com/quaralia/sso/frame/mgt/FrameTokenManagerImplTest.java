/*
 * Tests FrameTokenManagerImpl against the sso_token_info table, which CommonDao reaches directly
 * to clear it and to count rows. setUp empties that table, and empties the CACHE type through the
 * manager's own getKeys and remove, so each test starts with no tokens, cache entries or locks.
 * The three OAuth2 type names round-trip every field and keep one row per key. Other type names
 * act as an expiring key-value cache. tryLock returns null to the caller that gets a lock and the
 * holder's name to everyone else, and the last test checks this under two racing threads.
 */
package com.quaralia.sso.frame.mgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quaralia.authenticator.module.AuthorizeInfo;
import com.quaralia.authenticator.module.RefreshTokenInfo;
import com.quaralia.authenticator.module.TokenInfo;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrameTokenManagerImplTest
{
    /**
     * These are the same strings as the names of the Memorys constants, so these puts land where
     * code passing Memorys.OAUTH2_TOKEN.toString() and the like reads.
     */
    private static final String TOKEN = "OAUTH2_TOKEN", REFRESH = "OAUTH2_REFRESH_TOKEN", CODE = "OAUTH2_AUTHORIZE";

    /**
     * A type name outside the three OAuth2 ones, used to test plain values with and without
     * expiry.
     */
    private static final String CACHE = "tok_test_cache";

    private static final Set<String> SCOPE = new HashSet<>(Arrays.asList("read", "write"));

    private final FrameTokenManagerImpl tokens = new FrameTokenManagerImpl();

    /**
     * Set 123456 ms in the past so the round trip can tell a create time that was kept from one
     * stamped at put time.
     */
    private final long created = System.currentTimeMillis() - 123456;

    @BeforeEach
    void setUp() {
        ICommonDao dao = CommonDao.getInstance();
        try {
            // Lock rows go too, since tryLock writes to this same table, as the raw lock row
            // inserted in the race test shows.
            dao.execute("delete from sso_token_info");
        }
        finally {
            dao.close();
        }
        for (Object key : tokens.getKeys(CACHE)) {
            tokens.remove(CACHE, key);
        }
    }

    private TokenInfo token(String key, String principal) {
        // Fills every field that storesATokenRoundTrip reads back; the refresh token comes from
        // the key, so token("t1", ...) carries "r-t1".
        return TokenInfo.TokenInfoBuilder.TokenInfo().setToken(key).setRefreshToken("r-" + key).setExIn(7200)
                .setPrincipal(principal).setIdentity("user-1").setClientId("app1").setScope(SCOPE)
                .setCreateTimeStamp(created).setServerSid("sid-1").setPlatform("pc")
                .setApis(Collections.singletonMap("api1", "GET")).setMobileKickout(true).setLesseeName("lessee-a")
                .build();
    }

    private long rows(String keystr) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            // Counts rows whose keystr is the given key, which shows whether a put or remove
            // reached the database and not only a cached copy.
            return dao.find("select count(*) from sso_token_info where keystr = ?", Long.class, keystr);
        }
        finally {
            dao.close();
        }
    }

    @Test
    void storesATokenRoundTrip() {
        tokens.put(TOKEN, "t1", token("t1", "alice"));
        TokenInfo got = (TokenInfo) tokens.get(TOKEN, "t1");
        assertEquals("t1", got.getToken());
        assertEquals("r-t1", got.getRefreshToken());
        assertEquals("alice", got.getPrincipal());
        assertEquals("user-1", got.getIdentity());
        assertEquals("app1", got.getClientId());
        assertEquals(SCOPE, got.getScope());
        assertEquals(7200, got.getExIn());
        assertEquals(created, got.getCreateTimeStamp());
        assertEquals("sid-1", got.getServerSid());
        assertEquals("pc", got.getPlatform());
        assertEquals(Collections.singletonMap("api1", "GET"), got.getApis());
        assertEquals(true, got.getMobileKickout());
        // The value given to the builder's setLesseeName comes back through getLesseeSysName.
        assertEquals("lessee-a", got.getLesseeSysName());
        tokens.remove(TOKEN, "t1");
        assertNull(tokens.get(TOKEN, "t1"));
        // Zero rows after remove shows the database row is deleted as well as the cached entry.
        assertEquals(0, rows("t1"));
    }

    @Test
    void keepsOtherTypesInTheCache() throws InterruptedException {
        tokens.put(CACHE, "k1", "v1");
        // The extra argument gives k2 an expiry of 1 while k1 gets none, so only k2 is expected to
        // drop out.
        tokens.put(CACHE, "k2", "v2", 1);
        assertEquals("v1", tokens.get(CACHE, "k1"));
        assertEquals("v2", tokens.get(CACHE, "k2"));
        assertEquals(new HashSet<>(Arrays.asList("k1", "k2")), tokens.getKeys(CACHE));
        // Each type name is its own key space: entries under CACHE never show up under TOKEN.
        assertEquals(Collections.emptySet(), tokens.getKeys(TOKEN));
        // Polls instead of sleeping once: the loop ends as soon as k2 is gone and gives up after
        // 40 × 100 ms = 4 s, after which the assertion below fails.
        for (int i = 0; i < 40 && tokens.get(CACHE, "k2") != null; i++) {
            Thread.sleep(100);
        }
        assertNull(tokens.get(CACHE, "k2"));
        assertEquals(Collections.singleton("k1"), tokens.getKeys(CACHE));
        tokens.remove(CACHE, "k1");
        assertNull(tokens.get(CACHE, "k1"));
        assertEquals(Collections.emptySet(), tokens.getKeys(CACHE));
    }

    @Test
    void locksInTheDatabase() {
        // null means node-a now holds job; the next call gets the holder's name back instead.
        assertNull(tokens.tryLock("job", "node-a"));
        assertEquals("node-a", tokens.tryLock("job", "node-b"));
        assertNull(tokens.tryLock("other-job", "node-b"));
        // unLock takes no node, so it frees job whoever holds it.
        tokens.unLock("job");
        assertNull(tokens.tryLock("job", "node-b"));
        assertEquals("node-b", tokens.tryLock("job", "node-a"));
    }

    @Test
    void replacesATokenPutUnderTheSameKey() {
        tokens.put(TOKEN, "t1", token("t1", "alice"));
        tokens.put(TOKEN, "t1", token("t1", "bob"));
        tokens.put(REFRESH, "r1", RefreshTokenInfo.RefreshTokenInfoBuilder.refreshTokenInfo().setRefreshToken("r1")
                .setCreateTimeStamp(created).build());
        // Adds a lock row to the same table, so the getKeys checks below also show that lock rows
        // are not reported as token keys.
        tokens.tryLock("job", "node-a");
        assertEquals(1, rows("t1"));
        assertEquals("bob", ((TokenInfo) tokens.get(TOKEN, "t1")).getPrincipal());
        assertEquals(Collections.singleton("t1"), tokens.getKeys(TOKEN));
        assertEquals(Collections.singleton("r1"), tokens.getKeys(REFRESH));
        assertEquals(Collections.emptySet(), tokens.getKeys(CODE));
    }

    @Test
    void storesRefreshTokensAndAuthorizeCodes() {
        tokens.put(REFRESH, "r1", RefreshTokenInfo.RefreshTokenInfoBuilder.refreshTokenInfo().setRefreshToken("r1")
                .setExIn(86400).setPrincipal("alice").setScope(SCOPE).setIdentity("user-1").setCreateTimeStamp(created)
                .setPlatform("mobile").setServerSid("sid-1").setClientId("app1").setLesseeSysName("lessee-a").build());
        RefreshTokenInfo r = (RefreshTokenInfo) tokens.get(REFRESH, "r1");
        assertEquals("r1", r.getRefreshToken());
        assertEquals(86400, r.getExIn());
        assertEquals("alice", r.getPrincipal());
        assertEquals(SCOPE, r.getScope());
        assertEquals("user-1", r.getIdentity());
        assertEquals(created, r.getCreateTimeStamp());
        assertEquals("mobile", r.getPlatform());
        assertEquals("sid-1", r.getServerSid());
        assertEquals("app1", r.getClientId());
        assertEquals("lessee-a", r.getLesseeSysName());

        tokens.put(CODE, "c1", AuthorizeInfo.AuthorizeInfoBuilder.AuthorizeInfo().setCode("c1").setExpireIn(300)
                .setPrincipal("bob").setScope(SCOPE).setCreateTimeStamp(created).setServerSid("sid-2").build());
        AuthorizeInfo a = (AuthorizeInfo) tokens.get(CODE, "c1");
        assertEquals("c1", a.getCode());
        assertEquals(300, a.getExIn());
        assertEquals("bob", a.getPrincipal());
        assertEquals(SCOPE, a.getScope());
        assertEquals(created, a.getCreateTimeStamp());
        assertEquals("sid-2", a.getServerSid());
        // Only the code goes; the refresh token r1 put above keeps its row.
        tokens.remove(CODE, "c1");
        assertNull(tokens.get(CODE, "c1"));
        assertEquals(1, rows("r1"));
    }

    @Test
    void takesALockOnceItExpiresByTheDatabaseClock() throws InterruptedException {
        assertNull(tokens.tryLock("job", "node-a", 0, 1000));
        assertEquals("node-a", tokens.tryLock("job", "node-b", 0, 60000));
        Thread.sleep(2100);
        // After 2.1 s, node-b still gets node-a back when it passes 60000 but takes the lock when
        // it passes 1000. So a held lock is taken over once its age exceeds the caller's own last
        // argument, not the holder's.
        assertEquals("node-a", tokens.tryLock("job", "node-b", 0, 60000));
        assertNull(tokens.tryLock("job", "node-b", 0, 1000));
        assertEquals("node-b", tokens.tryLock("job", "node-a"));
    }

    @Test
    void grantsALockThatTwoCallersRaceForOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // Each of the 400 rounds uses a fresh lock name. Odd rounds race over an expired row
            // and even rounds over no row, so the insert path and the takeover path are each raced
            // 200 times.
            for (int i = 0; i < 400; i++) {
                String key = "race-" + i;
                if (i % 2 == 1) {
                    // an expired lock that both callers find and replace
                    ICommonDao dao = CommonDao.getInstance();
                    try {
                        // Laid out as a lock row: rowguid is the database's md5 of the lock name,
                        // keystr a time long past and scope the holder node-old.
                        dao.execute("insert into sso_token_info(rowguid, keystr, scope) values (md5(?), ?, ?)", key,
                                "2000-01-01 00:00:00", "node-old");
                    }
                    finally {
                        dao.close();
                    }
                }
                // Both tasks wait here and start tryLock together; the pool has exactly two
                // threads, and with fewer the barrier would never trip and the test would hang.
                CyclicBarrier start = new CyclicBarrier(2);
                List<Future<String>> runs = new ArrayList<>();
                for (String node : new String[] {"node-a", "node-b"}) {
                    runs.add(pool.submit(() -> {
                        start.await();
                        return tokens.tryLock(key, node);
                    }));
                }
                int taken = 0;
                for (Future<String> run : runs) {
                    // null means that caller got the lock, so taken counts the winners; run.get()
                    // rethrows any failure inside the task.
                    taken += run.get() == null ? 1 : 0;
                }
                // Exactly one winner per round; the key as message names the failing round.
                assertEquals(1, taken, key);
            }
        }
        finally {
            pool.shutdown();
        }
    }
}
