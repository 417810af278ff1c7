/*
 * Tests the IP lists, the login-frequency lock and the failed-login lock. The manager's settings
 * are mutable static fields. SAVED copies them when the class loads, tests overwrite what they
 * need, and restore writes them back after every test, so no value leaks into the next test. setUp
 * empties three tables and registers a fresh request, through which failures report locknum.
 */
package com.quaralia.sso.frame.mgt;

import static com.quaralia.sso.frame.mgt.FrameLoginSecurityManagerImpl.failedLockMill;
import static com.quaralia.sso.frame.mgt.FrameLoginSecurityManagerImpl.failedLockTimes;
import static com.quaralia.sso.frame.mgt.FrameLoginSecurityManagerImpl.lockTime;
import static com.quaralia.sso.frame.mgt.FrameLoginSecurityManagerImpl.mill;
import static com.quaralia.sso.frame.mgt.FrameLoginSecurityManagerImpl.times;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralia.authenticator.identity.Authenticator;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class FrameLoginSecurityManagerImplTest
{
    /**
     * times and failedLockTimes are ints; they are widened to long here and cast back in restore.
     */
    private static final long[] SAVED = {mill, times, lockTime, failedLockTimes, failedLockMill};
    /**
     * Two hours before class load. Tests write this value into time columns to push a count window
     * or a lock into the past.
     */
    private static final Date PAST = new Date(System.currentTimeMillis() - 7200_000L);
    private final FrameLoginSecurityManagerImpl sec = new FrameLoginSecurityManagerImpl();
    private final MockHttpServletRequest request = new MockHttpServletRequest();

    @BeforeEach
    void setUp() {
        sql("delete from frame_ip_lockinfo");
        sql("delete from frame_login_statistics");
        sql("delete from frame_login_lockinfo");
        Authenticator.setRequest(request);
    }

    @AfterEach
    void restore() {
        mill = SAVED[0];
        times = (int) SAVED[1];
        lockTime = SAVED[2];
        failedLockTimes = (int) SAVED[3];
        failedLockMill = SAVED[4];
        Authenticator.setRequest(null);
    }

    private static long sql(String sql, Object... args) {
        ICommonDao dao = CommonDao.getInstance();
        try {
            // A statement starting with select returns its single value as a Long. Other
            // statements return what execute returns.
            return sql.startsWith("select") ? dao.find(sql, Long.class, args) : dao.execute(sql, args);
        }
        finally {
            dao.close();
        }
    }

    private static void ip(String type, String... ips) {
        for (String ip : ips) {
            sql("insert into frame_ip_lockinfo(rowguid, clientip, ipmanagertype) values (?, ?, ?)", type + ip, ip, type);
        }
    }

    private static long locks(String item, String platform) {
        return sql("select count(*) from frame_login_lockinfo where lockeditem = ? and platform = ?", item, platform);
    }

    /**
     * Acts as a successful login: the frequency check, then afterCheckLoginFailed as after a
     * correct password. A refused check returns false and makes no further call.
     */
    private boolean login(String platform) {
        if (!sec.checkLoginFrequency("u1", platform)) {
            return false;
        }
        sec.afterCheckLoginFailed("u1", platform);
        return true;
    }

    private void failLogins(int n) {
        for (int i = 0; i < n; i++) {
            sec.afterLoginFailed("u1", "pc");
        }
    }

    @Test
    void checksIpLists() {
        assertTrue(sec.checkIP("10.0.0.5"));
        ip("1", "10.0.0.5");
        ip("0", "10.0.0.7");
        assertFalse(sec.checkIP("10.0.0.5"));
        assertTrue(sec.checkIP("10.0.0.6"));
        assertTrue(sec.checkIP("10.0.0.7"));
    }

    @Test
    void matchesRangesMasksAndLoopback() {
        ip("1", "10.1.0.1-10.1.0.9", "10.2.0.0/255.255.255.0", "127.0.0.1");
        assertFalse(sec.checkIP("10.1.0.1"));
        assertFalse(sec.checkIP("10.1.0.9"));
        assertTrue(sec.checkIP("10.1.0.10"));
        assertFalse(sec.checkIP("10.2.0.200"));
        assertTrue(sec.checkIP("10.2.1.1"));
        assertFalse(sec.checkIP("0:0:0:0:0:0:0:1"));
    }

    @Test
    void whitelistWinsOverBlacklist() {
        ip("1", "10.3.0.0/255.255.255.0", "10.3.0.1");
        ip("0", "10.3.0.1", "10.3.0.2-10.3.0.3", "10.3.0.128/255.255.255.128");
        assertTrue(sec.checkIP("10.3.0.1"));
        assertTrue(sec.checkIP("10.3.0.3"));
        assertTrue(sec.checkIP("10.3.0.200"));
        assertFalse(sec.checkIP("10.3.0.4"));
    }

    @Test
    void locksFrequentLogins() {
        // With times = 2, three logins pass and the fourth is refused, locking for lockTime, which
        // is 600 seconds. A second refusal adds no second lock, and the app platform keeps its own
        // count.
        mill = 3600;
        times = 2;
        lockTime = 600;
        assertTrue(login("pc") && login("pc") && login("pc"));
        assertFalse(login("pc"));
        assertFalse(login("pc"));
        assertEquals(600L, sql("select timestampdiff(second, lockedtime, clearlockedtime) from frame_login_lockinfo"
                + " where lockeditem = '0' and platform = 'pc'"));
        assertTrue(login("app"));
        assertEquals(1L, locks("0", "pc"));
    }

    @Test
    void countsLoginsOnlyInsideTheWindow() {
        mill = 3600;
        times = 2;
        assertTrue(login("pc") && login("pc") && login("pc"));
        // Moving the last count time outside the 3600-second window restarts the count.
        sql("update frame_login_statistics set lastfreqrecordtime = ?", PAST);
        assertTrue(login("pc"));
    }

    @Test
    void frequencyLockEndsWhenExpiredOrHandUnlocked() {
        mill = 3600;
        times = 1;
        assertTrue(login("pc") && login("pc"));
        assertFalse(login("pc"));
        assertEquals(3600L, sql("select timestampdiff(second, lockedtime, clearlockedtime) from frame_login_lockinfo"));
        // After expiry, the next login passes, the lock row is deleted and counting starts over,
        // so two more logins trip the lock again. Setting ishandunlock to "1" ends that lock the
        // same way.
        sql("update frame_login_lockinfo set clearlockedtime = ?", PAST);
        assertTrue(login("pc"));
        assertEquals(0L, locks("0", "pc"));
        assertFalse(login("pc") && login("pc"));
        sql("update frame_login_lockinfo set ishandunlock = '1'");
        assertTrue(login("pc"));
        assertEquals(0L, locks("0", "pc"));
    }

    @Test
    void locksAfterFailedLogins() {
        // With failedLockTimes = 3, locknum falls 2, 1, 0, and the lock row appears only at the
        // third failure. Locks are per platform. A success clears the lock and restarts the count:
        // two failures, a success and two more failures leave locknum at 1 with no lock.
        failedLockTimes = 3;
        failedLockMill = 60;
        assertTrue(sec.beforeCheckLoginFailed("u1", "pc"));
        failLogins(1);
        assertEquals(2, request.getAttribute("locknum"));
        failLogins(1);
        assertEquals(1, request.getAttribute("locknum"));
        assertEquals(0L, locks("1", "pc"));
        failLogins(1);
        assertEquals(0, request.getAttribute("locknum"));
        assertFalse(sec.beforeCheckLoginFailed("u1", "pc"));
        assertTrue(sec.beforeCheckLoginFailed("u1", "app"));
        assertEquals(1L, locks("1", "pc"));
        sec.afterCheckLoginFailed("u1", "pc");
        assertEquals(0L, locks("1", "pc"));
        assertTrue(sec.beforeCheckLoginFailed("u1", "pc"));
        failLogins(2);
        sec.afterCheckLoginFailed("u1", "pc");
        failLogins(2);
        assertEquals(1, request.getAttribute("locknum"));
        assertTrue(sec.beforeCheckLoginFailed("u1", "pc"));
    }

    @Test
    void failedLockEndsWhenExpiredOrHandUnlocked() {
        failedLockTimes = 2;
        failLogins(2);
        assertFalse(sec.beforeCheckLoginFailed("u1", "pc"));
        sql("update frame_login_lockinfo set clearlockedtime = ?", PAST);
        assertTrue(sec.beforeCheckLoginFailed("u1", "pc"));
        assertEquals(0L, locks("1", "pc"));
        failLogins(2);
        assertFalse(sec.beforeCheckLoginFailed("u1", "pc"));
        sql("update frame_login_lockinfo set ishandunlock = '1'");
        assertTrue(sec.beforeCheckLoginFailed("u1", "pc"));
        assertEquals(0L, locks("1", "pc"));
    }

    @Test
    void closeTurnsTheFailedLockOff() {
        // Zero for both settings turns the failed-login lock off. locknum is removed from the
        // request even though it held 9, and six failures leave no lock row.
        failedLockTimes = 0;
        failedLockMill = 0;
        request.setAttribute("locknum", 9);
        failLogins(6);
        assertNull(request.getAttribute("locknum"));
        assertTrue(sec.beforeCheckLoginFailed("u1", "pc"));
        assertEquals(0L, sql("select count(*) from frame_login_lockinfo"));
    }
}
