/*
 * Guards SSO logins with three checks backed by the frame_ip_lockinfo, frame_login_lockinfo and
 * frame_login_statistics tables: an IP white/black list, a limit on successful logins per account
 * within a time window, and a lock after repeated failed logins. A static block reads both limits
 * from SSOConfigEnvironment once, at class load, into static fields that every method reads.
 * checkLoginFrequency and beforeCheckLoginFailed read the counts and lock rows that
 * afterCheckLoginFailed and afterLoginFailed write. FrameLoginStatisticsManagerImpl handles the
 * statistics rows. Each public method opens its own dao from CommonDao.getInstance.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.asutils.SSOConfigEnvironment;
import com.quaralia.authenticator.asutils.SSOWebUtils;
import com.quaralia.authenticator.datamgt.ILoginSecurityManager;
import com.quaralia.authenticator.identity.Authenticator;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.log.LogUtil;
import com.quaralia.core.utils.memory.MemoryUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.IPUtil;
import com.quaralia.sso.frame.domain.FrameIpLockinfo;
import com.quaralia.sso.frame.domain.FrameLoginLockinfo;
import com.quaralia.sso.frame.domain.FrameLoginStatistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * sso级别的安全管理
 */
public class FrameLoginSecurityManagerImpl implements ILoginSecurityManager
{
    private static final Logger logger = LogUtil.getSLF4JLog(FrameLoginSecurityManagerImpl.class);
    /**
     * Length of the frequency window in seconds: hh and mm values are multiplied up to seconds,
     * and the value is later passed to addSeconds. This field and times stay 0, which turns the
     * frequency check off, unless LOGINFREQUENCY parses.
     */
    public static long mill = 0;
    /**
     * Number of successful logins allowed inside one window; the attempt whose count goes past it
     * is locked.
     */
    public static int times = 0;
    /**
     * Frequency lock length in seconds, taken from the part after '#'; 0 makes the lock last one
     * window (mill) instead.
     */
    public static long lockTime = 0;
    public boolean checkSecondLogin = true;
    /**
     * Failure lock length in seconds: 60 * 15 = 900, i.e. 15 minutes, used until LOGINFAILEDLOCK
     * overrides it.
     */
    public static final long FAILEDLOCKMILL_DEFAULT = 60 * 15;
    public static long failedLockMill = FAILEDLOCKMILL_DEFAULT;
    /**
     * Failures allowed before a lock; when failedLockTimes and failedLockMill are both zero, the
     * failure lock is off.
     */
    public static final int FAILEDLOCKTIMES_DEFAULT = 5;
    public static int failedLockTimes = FAILEDLOCKTIMES_DEFAULT;

    /**
     * Values stored in the lockeditem column to tell a frequency lock ("0") from a failed-login
     * lock ("1") for the same account and platform.
     */
    public static final String LOGIN_FREQUENCE_KEY = "0";
    public static final String LOGIN_LOCK_KEY = "1";

    /**
     * Both IP range forms, a/mask and start-end, must split into exactly two parts; entries that
     * don't are ignored.
     */
    public static final int IP_ARRAY_LENGTH = 2;
    /**
     * LOGINFAILEDLOCK must have exactly the form times;minutes, or the defaults stay in force.
     */
    public static final int FAILED_LOCKS_ARRAY_LENGTH = 2;
    public static final int MILLISECOND_TO_SECOND_DIVISOR = 1000;
    public static final int HOUR_TO_SECOND_MULTIPLIER = 3600;
    public static final int MINUTE_TO_SECOND_MULTIPLIER = 60;

    static {

        // Parses LOGINFREQUENCY. For example, "10mm5#300" is lowercased, and the '#' split gives
        // lockTime 300 and "10mm5". The "mm" split then gives mill 10 * 60 = 600 and times 5, so a
        // sixth login within 10 minutes locks for 300 seconds.
        String loginFrequency = SSOConfigEnvironment.LOGINFREQUENCY;

        if (StringUtil.isNotBlank(loginFrequency)) {
            loginFrequency = StringUtil.toLowerCase(loginFrequency);
            // 含#时，#后面的值为锁定时长（秒），#前面为频率配置
            if (loginFrequency.indexOf('#') != -1) {
                String[] sets = loginFrequency.split("#");
                loginFrequency = sets[0];
                lockTime = Long.valueOf(sets[1]);
            }
            //hh 小时， mm 分钟，ss 秒
            //将统一处理时间为秒
            if (loginFrequency.indexOf("hh") != -1) {
                String[] sets = loginFrequency.split("hh");
                mill = Long.valueOf(sets[0]) * HOUR_TO_SECOND_MULTIPLIER;
                times = Integer.parseInt(sets[1]);
            }
            else if (loginFrequency.indexOf("mm") != -1) {
                String[] sets = loginFrequency.split("mm");
                mill = Long.valueOf(sets[0]) * MINUTE_TO_SECOND_MULTIPLIER;
                times = Integer.parseInt(sets[1]);
            }
            else if (loginFrequency.indexOf("ss") != -1) {
                String[] sets = loginFrequency.split("ss");
                mill = Long.valueOf(sets[0]);
                times = Integer.parseInt(sets[1]);
            }
        }

        // An exact, case-sensitive "close" disables the failure lock. "5;30" gives 5 failures and
        // 30 * 60 = 1800 seconds, and any other shape keeps the defaults of 5 and 900.
        String loginFailedLock = SSOConfigEnvironment.LOGINFAILEDLOCK;
        if (StringUtil.isNotBlank(loginFailedLock)) {
            if ("close".equals(loginFailedLock)) {
                failedLockTimes = 0;
                failedLockMill = 0;
            }
            else {
                String[] failedLocks = loginFailedLock.split(";");
                if (failedLocks.length == FAILED_LOCKS_ARRAY_LENGTH) {
                    failedLockTimes = Integer.parseInt(failedLocks[0]);
                    failedLockMill = Long.valueOf(failedLocks[1]) * MINUTE_TO_SECOND_MULTIPLIER;
                }
            }
        }
    }

    /**
     * ip检查
     */
    @Override
    public boolean checkIP(String clientIp)
    {
        ICommonDao dao = CommonDao.getInstance();
        // Returns true to let the client in: a whitelist match wins, otherwise a blacklist match
        // denies, and an address on neither list is allowed. isAllowed starts false, so an
        // exception while reading or expanding the lists denies the client.
        boolean isAllowed = false;
        try {
            if ("0:0:0:0:0:0:0:1".equals(clientIp)) {
                clientIp = "127.0.0.1";
            }
            boolean isInWhite = false; // 是否在白名单中
            boolean isInBlack = false; // 是否在黑名单中
            // Every row is read on each call; ipManagerType "0" marks a whitelist entry and any
            // other value a blacklist entry.
            List<FrameIpLockinfo> infoList = getFrameIpLockInfoList(dao);
            List<String> allowedIpList = new ArrayList<String>();
            List<String> disAllowedIpList = new ArrayList<String>();
            if (infoList != null && !infoList.isEmpty()) {
                for (FrameIpLockinfo info : infoList) {
                    String ip = info.getClientIp();
                    // 处理类似 127.0.0.1/255.255.255.0
                    if (ip.contains("/")) {
                        String[] arrs = ip.split("/");
                        if (arrs.length == IP_ARRAY_LENGTH) {
                            // 0：白名单 1：黑名单
                            if ("0".equals(info.getIpManagerType())) {
                                // IPUtil expands the range into single address strings, which are
                                // matched to the client IP by plain string equality.
                                allowedIpList = IPUtil.parseIpMaskRange(arrs[0], arrs[1]);
                                for (String whiteIp : allowedIpList) {
                                    if (whiteIp.equals(clientIp)) {
                                        isInWhite = true;
                                        // This break leaves only the inner loop; the row loop goes
                                        // on expanding the remaining rows, unlike the plain-IP
                                        // branch, which stops scanning at once.
                                        break;
                                    }
                                }
                            }
                            else {
                                // Blacklist addresses from all rows are collected and tested only
                                // after the loop, so a whitelist match on any row overrides them.
                                disAllowedIpList.addAll(IPUtil.parseIpMaskRange(arrs[0], arrs[1]));
                            }
                        }
                    }
                    // 192.168.2.65-192.168.2.70
                    else if (ip.contains("-")) {
                        String[] arrs = ip.split("-");
                        if (arrs.length == IP_ARRAY_LENGTH) {
                            // 0：白名单 1：黑名单
                            if ("0".equals(info.getIpManagerType())) {
                                allowedIpList = IPUtil.parseIpRange(arrs[0], arrs[1]);
                                for (String whiteIp : allowedIpList) {
                                    if (whiteIp.equals(clientIp)) {
                                        isInWhite = true;
                                        break;
                                    }
                                }
                            }
                            else {
                                disAllowedIpList.addAll(IPUtil.parseIpRange(arrs[0], arrs[1]));
                            }
                        }
                    }
                    // 纯IP
                    else {
                        if ("0".equals(info.getIpManagerType())) {
                            if (info.getClientIp().equals(clientIp)) {
                                isInWhite = true;
                                // Here break exits the row loop itself, so later blacklist rows
                                // are never collected; isInWhite already decides the result.
                                break;
                            }
                        }
                        else {
                            disAllowedIpList.add(info.getClientIp());
                        }
                    }
                }
            }
            if (!isInWhite) {
                if (!disAllowedIpList.isEmpty()) {
                    for (String ip : disAllowedIpList) {
                        if (ip.equals(clientIp)) {
                            isInBlack = true;
                            break;
                        }
                    }
                }
                if (isInBlack) {
                    isAllowed = false;
                }
                else {
                    isAllowed = true;
                }
            }
            else {
                isAllowed = true;
            }
        }
        catch (Exception e) {
            logger.error("检查IP是否合法执行异常", e);
        }
        finally {
            dao.close();
        }
        return isAllowed;
    }

    /**
     * 检查登录人员登录访问频率
     */
    @Override
    public boolean checkLoginFrequency(String loginid, String platform)
    {
        ICommonDao dao = CommonDao.getInstance();
        FrameLoginStatisticsManagerImpl loginStatisticsManager = new FrameLoginStatisticsManagerImpl();
        // The method returns true when the login may proceed. locked starts true, so an exception
        // denies the login, and a path that ends unlocked also deletes every frequency lock row
        // for this account and platform.
        boolean locked = true;
        try {
            // Both mill and times must be positive; otherwise the check is off and the login is
            // allowed.
            if (mill > 0 && times > 0) { // 只有在人工解锁或者系统解锁锁定后清除锁定信息
                Date current = new Date();
                FrameLoginLockinfo lockedInfo = getLockedInfo(loginid, LOGIN_FREQUENCE_KEY, dao, platform);
                // An existing lock row ends when it was unlocked by hand ("1"), or when
                // compareDateOnDay reports the current time past clearLockedTime.
                if (lockedInfo != null) {
                    // 是否人工解锁了
                    if ("1".equals(lockedInfo.getIsHandUnLock())) {
                        locked = false;
                    }
                    else {
                        Date clearLockedTime = lockedInfo.getClearLockedTime();
                        if (EpointDateUtil.compareDateOnDay(current, clearLockedTime) > 0) {
                            locked = false;
                        }
                    }

                    // After a lock ends, the window restarts now with a zero count, so logins
                    // before the lock don't count toward the next one.
                    if (!locked) {
                        FrameLoginStatistics frameLoginStatistics = loginStatisticsManager.getLoginStatistics(dao,
                                loginid, platform);
                        frameLoginStatistics.setSuccessNum(0);
                        frameLoginStatistics.setLastFreqRecordTime(current);
                        loginStatisticsManager.updateLoginStatisticsNum(dao, frameLoginStatistics);
                    }
                }
                else {
                    FrameLoginStatistics frameLoginStatistics = loginStatisticsManager.getLoginStatistics(dao, loginid,
                            platform);
                    if (frameLoginStatistics != null) {
                        Date lastFreqRecordTime = frameLoginStatistics.getLastFreqRecordTime();
                        // A null window start, as left behind when a lock is written, begins a new
                        // window now.
                        if (lastFreqRecordTime == null) {
                            frameLoginStatistics.setSuccessNum(0);
                            frameLoginStatistics.setLastFreqRecordTime(current);
                            loginStatisticsManager.updateLoginStatisticsNum(dao, frameLoginStatistics);
                            locked = false;
                        }
                        else {
                            // The persisted count of successful logins in the window, which
                            // afterCheckLoginFailed raises, plus this attempt; this increment is
                            // not saved.
                            Integer successNum = frameLoginStatistics.getSuccessNum();
                            if (successNum == null) {
                                successNum = 0;
                            }
                            successNum = successNum + 1;
                            long interval = (current.getTime() - lastFreqRecordTime.getTime())
                                    / MILLISECOND_TO_SECOND_DIVISOR;
                            // Example with mill 600 and times 5. Window started 200 s ago with 5
                            // stored: 6 > 5, so a lock row ending at now + lockTime seconds (or
                            // now + 600 if lockTime is 0) is written and the window is cleared.
                            // With 4 stored: 5 is allowed. After 700 s: the window restarts and
                            // the login is allowed.
                            if (interval <= mill) {
                                if (successNum > times) {
                                    Date end = null;
                                    if (lockTime != 0) {
                                        end = EpointDateUtil.addSeconds(current, (int) lockTime);
                                    }
                                    else {
                                        end = EpointDateUtil.addSeconds(current, (int) mill);
                                    }
                                    // locked stays true here, so this call returns false and the
                                    // new lock row is not deleted below.
                                    addLockedInfo(loginid, null, current, end, LOGIN_FREQUENCE_KEY, dao, platform);
                                    frameLoginStatistics.setSuccessNum(0);
                                    frameLoginStatistics.setLastFreqRecordTime(null);
                                    loginStatisticsManager.updateLoginStatisticsNum(dao, frameLoginStatistics);
                                }
                                else {
                                    locked = false;
                                }
                            }
                            else {
                                frameLoginStatistics.setSuccessNum(0);
                                frameLoginStatistics.setLastFreqRecordTime(current);
                                loginStatisticsManager.updateLoginStatisticsNum(dao, frameLoginStatistics);
                                locked = false;
                            }
                        }
                    }
                    else {
                        // No statistics row means there are no earlier logins to count;
                        // afterCheckLoginFailed creates the row.
                        locked = false;
                    }
                }
            }
            else {
                locked = false;
            }
            if (!locked) {
                deleteLockedInfo(LOGIN_FREQUENCE_KEY, loginid, dao, platform);
            }
        }
        catch (Exception e) {
            logger.error("检查登录频次是否合法执行异常", e);
        }
        finally {
            dao.close();
        }
        return !locked;
    }

    /**
     * 前置方法检查登录失败次数是否锁定
     */
    @Override
    public boolean beforeCheckLoginFailed(String loginid, String platform)
    {
        ICommonDao dao = CommonDao.getInstance();
        // Returns true when the account is not locked for failed logins. Unlike the other checks
        // it has no catch, so a database error reaches the caller after the dao is closed.
        boolean locked = true;
        FrameLoginLockinfo lockedInfo = null;
        Date start = new Date();
        try {
            if (failedLockMill > 0 && failedLockTimes > 0) { // 只有在人工解锁或者系统解锁锁定后清除锁定信息
                lockedInfo = getLockedInfo(loginid, LOGIN_LOCK_KEY, dao, platform);
                FrameLoginStatisticsManagerImpl loginStatisticsManager = new FrameLoginStatisticsManagerImpl();
                FrameLoginStatistics frameLoginStatistics = loginStatisticsManager.getLoginStatistics(dao, loginid,
                        platform);
                // A lock row marked "0" or blank is a timed lock that ends once compareDateOnDay
                // reports now past clearLockedTime, and "1" means unlocked by hand. A row with any
                // other marker matches no branch and keeps the account locked.
                if (lockedInfo != null && ("0".equals(lockedInfo.getIsHandUnLock())
                        || StringUtil.isBlank(lockedInfo.getIsHandUnLock()))) {
                    Date clearLockedTime = lockedInfo.getClearLockedTime();
                    if (EpointDateUtil.compareDateOnDay(start, clearLockedTime) > 0) {
                        locked = false;
                    }
                }
                else if (lockedInfo != null && "1".equals(lockedInfo.getIsHandUnLock())) {
                    locked = false;
                }
                else if (lockedInfo == null) {
                    if (frameLoginStatistics != null) {
                        Integer failNum = frameLoginStatistics.getFailNum();
                        if (failNum == null) {
                            failNum = 0;
                        }
                        if (failNum < failedLockTimes) {
                            locked = false;
                        }
                    }
                    else {
                        locked = false;
                    }
                }
            }
            else {
                locked = false;
            }
            // Deleting here means an expired or hand-unlocked lock row is not read again on the
            // next attempt.
            if (!locked) {
                deleteLockedInfo(LOGIN_LOCK_KEY, loginid, dao, platform);
            }
        }
        finally {
            dao.close();
        }
        return !locked;
    }

    /**
     * 后置方法检查登录失败次数是否锁定
     */
    @Override
    // CHECKSTYLE:OFF
    public void afterCheckLoginFailed(String loginid, String platform)
    {
        // Runs after a successful login. It clears the failed-login lock, the failure count and
        // the "pwdEditFail" memory entry, then updates the frequency statistics.
        ICommonDao dao = CommonDao.getInstance();
        try {
            // 如果系统登录失败次数锁定功能已启用，就清除对应loginid的失败锁定信息
            if (failedLockMill > 0 && failedLockTimes > 0) {
                deleteLockedInfo(LOGIN_LOCK_KEY, loginid, dao, platform);
                MemoryUtil.deleteFromMemory("pwdEditFail" + loginid);
                // The failure count is cleared here, as the frequency block below runs only when
                // login frequency is on.
                dao.execute("update frame_login_statistics set failnum = 0 where loginid = ? and platform = ?",
                        loginid, platform);
            }
            // 登录频率统计操作逻辑代码
            if (mill > 0 && times > 0) {
                FrameLoginStatisticsManagerImpl loginStatisticsManager = new FrameLoginStatisticsManagerImpl();
                FrameLoginStatistics frameLoginStatistics = loginStatisticsManager.getLoginStatistics(dao, loginid,
                        platform);
                if (frameLoginStatistics != null) {
                    // 清除失败次数
                    frameLoginStatistics.setFailNum(0);
                    // A null count is saved as 0, not 1; otherwise the stored count rises by one,
                    // and checkLoginFrequency reads it as logins within the window.
                    Integer successNum = frameLoginStatistics.getSuccessNum();
                    if (successNum == null) {
                        successNum = 0;
                    }
                    else {
                        successNum = successNum + 1;
                    }
                    System.out.println(">>>>>wyceshi>>>>>>>>>>失败>111>>>" + successNum);
                    frameLoginStatistics.setSuccessNum(successNum);
                    frameLoginStatistics.setLastlogintime(new Date());
                    loginStatisticsManager.updateLoginStatisticsNum(dao, frameLoginStatistics);
                }
                else {
                    System.out.println(">>>>>wyceshi>>>>>>>>>>失败>222>>>");
                    // The first recorded login for this account and platform starts the count at
                    // 1, with no failures.
                    frameLoginStatistics = new FrameLoginStatistics();
                    frameLoginStatistics.setRowGuid(UUID.randomUUID().toString());
                    frameLoginStatistics.setLoginId(loginid);
                    frameLoginStatistics.setFailNum(0);
                    frameLoginStatistics.setSuccessNum(1);
                    frameLoginStatistics.setPlatform(platform);
                    frameLoginStatistics.setLastlogintime(new Date());
                    loginStatisticsManager.inerstLoginStatistics(dao, frameLoginStatistics);
                }
            }
        }
        catch (Exception e) {
            // Errors here are logged and not rethrown, so a failed statistics update does not
            // reach the caller.
            logger.error("检查登录失败次数是否合法后置方法执行异常", e);
        }
        finally {
            dao.close();
        }
    }

    /**
     * 当前loginid用户登录失败，累加失败次数，达到上限时锁定
     */
    public void afterLoginFailed(String loginid, String platform)
    {
        ICommonDao dao = CommonDao.getInstance();
        // Records one failed login and sets the request attribute "locknum" to the attempts left
        // (failedLockTimes minus the new count). Example with failedLockTimes 5 and failedLockMill
        // 900: a first failure inserts a row with failNum 1 and locknum 4. With 4 stored, the
        // count becomes 5 and locknum 0, a lock from now to now + 900 seconds is written, and
        // failNum goes back to 0.
        Integer failNum = 0;

        ServletRequest request = Authenticator.getRequest();
        if (failedLockMill > 0 && failedLockTimes > 0) {
            try {
                FrameLoginStatisticsManagerImpl loginStatisticsManager = new FrameLoginStatisticsManagerImpl();
                FrameLoginStatistics frameLoginStatistics = loginStatisticsManager.getLoginStatistics(dao, loginid,
                        platform);
                if (frameLoginStatistics == null) {
                    frameLoginStatistics = new FrameLoginStatistics();
                    frameLoginStatistics.setRowGuid(UUID.randomUUID().toString());
                    frameLoginStatistics.setLoginId(loginid);
                    frameLoginStatistics.setFailNum(1);
                    frameLoginStatistics.setSuccessNum(0);
                    frameLoginStatistics.setPlatform(platform);
                    loginStatisticsManager.inerstLoginStatistics(dao, frameLoginStatistics);
                    int num = failedLockTimes - 1;
                    request.setAttribute("locknum", num);
                    if (SSOConfigEnvironment.isEnableCluster) {
                        SSOWebUtils.changeSession((HttpServletRequest) Authenticator.getRequest());
                    }
                    failNum = 1;
                }
                else {
                    // 获取系统失败次数
                    failNum = frameLoginStatistics.getFailNum();
                    if (failNum == null) {
                        failNum = 0;
                    }
                    // The assignment inside the call also updates the local failNum, which the
                    // lock test below reads.
                    frameLoginStatistics.setFailNum(failNum = failNum + 1);
                    loginStatisticsManager.updateLoginStatisticsNum(dao, frameLoginStatistics);
                    request = Authenticator.getRequest();
                    request.setAttribute("locknum", failedLockTimes - failNum);
                    if (SSOConfigEnvironment.isEnableCluster) {
                        SSOWebUtils.changeSession((HttpServletRequest) Authenticator.getRequest());
                    }
                }
                Date start = new Date();
                // The count is reset once the lock row exists, so after the lock ends the account
                // gets the full failedLockTimes attempts again. There is no catch, so errors
                // propagate after the dao is closed.
                if (failNum >= failedLockTimes) {

                    Date end = EpointDateUtil.addSeconds(start, (int) failedLockMill);
                    addLockedInfo(loginid, null, start, end, LOGIN_LOCK_KEY, dao, platform);
                    frameLoginStatistics.setFailNum(0);
                    loginStatisticsManager.updateLoginStatisticsNum(dao, frameLoginStatistics);
                }
            }
            finally {
                dao.close();
            }
        }
        else {
            // With the failure lock off, locknum is set to null, so no remaining-attempt count is
            // exposed.
            request.setAttribute("locknum", null);
            dao.close();
        }
    }

    /**
     * Reads every IP list row with no filter; checkIP runs this query on each call.
     */
    private List<FrameIpLockinfo> getFrameIpLockInfoList(ICommonDao dao)
    {
        String sql = "select * from frame_ip_lockinfo";
        return dao.findList(sql, FrameIpLockinfo.class);
    }

    /**
     * Matches on account, lock kind (LOGIN_FREQUENCE_KEY or LOGIN_LOCK_KEY) and platform, ordering
     * rows by handunlocktime descending before dao.find maps the result to one FrameLoginLockinfo.
     */
    private FrameLoginLockinfo getLockedInfo(String loginid, String lockedItem, ICommonDao dao, String platform)
    {
        String sql = "select * from frame_login_lockinfo where lockedloginid = ? and lockeditem = ? and platform = ? order by handunlocktime desc";
        return dao.find(sql, FrameLoginLockinfo.class, loginid, lockedItem, platform);
    }

    /**
     * New locks are stored with isHandUnLock "0", which both check methods treat as a timed lock
     * ending at clearLockedTime; every caller shown passes a null userguid.
     */
    private void addLockedInfo(String loginid, String userguid, Date lockedTime, Date clearLockedTime,
                               String lockedItem, ICommonDao dao, String platform)
    {
        FrameLoginLockinfo info = new FrameLoginLockinfo();
        info.setRowGuid(UUID.randomUUID().toString());
        info.setLockedLoginId(loginid);
        info.setLockedUserGuid(userguid);
        info.setLockedTime(lockedTime);
        info.setClearLockedTime(clearLockedTime);
        info.setIsHandUnLock("0");
        info.setLockedItem(lockedItem);
        info.setPlatform(platform);
        dao.insert(info);
    }

    /**
     * Removes all rows of this lock kind for the account and platform. The bind order is loginid,
     * lockedItem, platform to match the SQL, not the parameter order.
     */
    private void deleteLockedInfo(String lockedItem, String loginid, ICommonDao dao, String platform)
    {
        String sql = "delete from frame_login_lockinfo where lockedloginid = ? and lockeditem = ? and platform = ?";
        dao.execute(sql, loginid, lockedItem, platform);
    }

}
