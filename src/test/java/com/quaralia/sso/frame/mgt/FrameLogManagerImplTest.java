/*
 * Tests writing and querying the login log against the log datasource from LogDaoFactory, not the
 * default DAO; sql opens and closes a DAO for each statement. Each test starts from an empty
 * frame_login_log and fills it either through the manager or through row, which inserts only the
 * filtered columns.
 */
package com.quaralia.sso.frame.mgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.frame.service.log.datasource.LogDaoFactory;
import com.quaralia.sso.frame.domain.FrameLoginLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrameLogManagerImplTest
{
    private final FrameLogManagerImpl logs = new FrameLogManagerImpl();

    /**
     * The time is rounded down to whole seconds, so 1234567 ms becomes 1234000, and exact time
     * assertions hold even if accesstime keeps no milliseconds.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    @BeforeEach
    void setUp() {
        sql("delete from frame_login_log");
    }

    private static void sql(String sql, Object... args) {
        ICommonDao dao = CommonDao.getInstance(LogDaoFactory.getLogConfig());
        try {
            dao.execute(sql, args);
        }
        finally {
            dao.close();
        }
    }

    private static void row(String id, String loginid, String platform, String state, long time) {
        sql("insert into frame_login_log(rowguid, loginid, platform, loginstate, accesstime) values (?, ?, ?, ?, ?)",
                id, loginid, platform, state, new Date(time));
    }

    /**
     * This helper takes type before loginid but passes them the other way round. The joined
     * rowguids keep the returned order, so the expected strings also check that results come
     * newest first.
     */
    private String ids(Date start, Date end, String type, String loginid, String platform) {
        return logs.queryLoginAccessLog(start, end, loginid, type, platform).stream()
                .map(r -> (String) r.get("rowguid")).collect(Collectors.joining(","));
    }

    @Test
    void recordsLoginsAndQueriesThemNewestFirst() throws InterruptedException {
        logs.recordLoginAccessLog("u1", "g1", "10.0.0.1", null, new Date(now - 9000), true, "web");
        logs.recordLoginAccessLog("u1", "g1", "10.0.0.2", "bad password", new Date(now - 2000), false, "web");
        List<FrameLoginLog> rows = Collections.emptyList();
        // Polls up to 100 times, 100 ms apart (about 10 s in all), until both recorded rows can be
        // read back.
        for (int i = 0; i < 100 && rows.size() < 2; i++) {
            Thread.sleep(100);
            rows = logs.queryLoginAccessLog(null, null, "u1", null, "web");
        }
        assertEquals(2, rows.size());
        assertEquals("0", rows.get(0).get("loginstate"));
        assertEquals("bad password", rows.get(0).get("errordescription"));
        assertEquals("10.0.0.2", rows.get(0).get("clientip"));
        assertEquals(now - 2000, rows.get(0).getDate("accesstime").getTime());
        assertEquals("1", rows.get(1).get("loginstate"));
        assertEquals("g1", rows.get(1).get("userguid"));
        assertEquals(now - 9000, rows.get(1).getDate("accesstime").getTime());
    }

    @Test
    void filtersByDateRangeTypePlatformAndLoginid() {
        row("a", "u1", "web", "1", now - 30000);
        row("b", "u1", "web", "0", now - 20000);
        row("c", "u1", "web", "1", now - 10000);
        row("d", "u1", "app", "1", now - 10000);
        row("e", "u2", "web", "1", now - 10000);
        Date from = new Date(now - 20000);
        Date to = new Date(now - 10000);
        // Both bounds are inclusive: b at from and c at to are returned, but a, before from, is
        // not. d differs in platform and e in loginid. A null bound leaves that side open.
        assertEquals("c,b", ids(from, to, null, "u1", "web"));
        assertEquals("c,b,a", ids(from, null, null, "u1", "web"));
        assertEquals("c,b,a", ids(null, to, null, "u1", "web"));
        assertEquals("c,a", ids(null, null, "1", "u1", "web"));
        assertEquals("b", ids(null, null, "0", "u1", "web"));
        assertEquals("d", ids(null, null, null, "u1", "app"));
    }

    @Test
    void findsOnlyRecentSuccessfulLogins() {
        row("a", "u1", "web", "0", now - 3600000);
        row("b", "u1", "web", "1", now - 3 * 86400000L);
        // Only successful rows count. The failure an hour back is ignored, and the success three
        // days back falls outside a window of 2 but inside 4. An empty loginid matches any user,
        // so it turns true once u2's recent success exists.
        assertFalse(logs.isExistLoginData("u1", 2));
        assertFalse(logs.isExistLoginData("", 2));
        assertTrue(logs.isExistLoginData("u1", 4));
        row("c", "u2", "app", "1", now - 3600000);
        assertTrue(logs.isExistLoginData("u2", 2));
        assertTrue(logs.isExistLoginData("", 2));
        assertFalse(logs.isExistLoginData("u1", 2));
    }

    @Test
    void answersQueriesFromSeveralThreadsAtOnce() throws Exception {
        row("a", "u1", "web", "1", now - 1000);
        // Forty tasks on four threads share one manager, and every task must see the single row
        // through both methods.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<Boolean>> runs = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                runs.add(pool.submit(() -> logs.isExistLoginData("u1", 1)
                        && logs.queryLoginAccessLog(null, null, "u1", null, "web").size() == 1));
            }
            for (Future<Boolean> run : runs) {
                assertTrue(run.get());
            }
        }
        finally {
            pool.shutdown();
        }
    }
}
