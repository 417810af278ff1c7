/*
 * Stores OAuth2 access tokens, refresh tokens and authorization codes as rows of the
 * sso_token_info table, and sends every other memory type to an EhCacheMemoryService. The get,
 * put, remove and getKeys calls each check the type string against the three OAuth2 Memorys values
 * before choosing a store, so a record must be read with the type it was written under. Rows are
 * found by keystr, which holds the token, refresh token or code, and put deletes any row with the
 * passed key before inserting. The same table also backs a lock: tryLock and unLock key rows by a
 * hashed rowguid, with the lock time in keystr and the holder in scope. Each database call opens
 * its own DAO and closes it in finally.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.Memorys;
import com.quaralia.authenticator.asutils.CommonUtils;
import com.quaralia.authenticator.datamgt.ITokenManager;
import com.quaralia.authenticator.memory.EhCacheMemoryService;
import com.quaralia.authenticator.memory.IMemoryService;
import com.quaralia.authenticator.module.AuthorizeInfo;
import com.quaralia.authenticator.module.RefreshTokenInfo;
import com.quaralia.authenticator.module.TokenInfo;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.log.LogUtil;
import com.quaralia.core.utils.security.DataEncryptionUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.sso.frame.domain.SSoTokenInfo;
import com.esotericsoftware.minlog.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;

public class FrameTokenManagerImpl implements ITokenManager
{
    private static final Logger logger = LogUtil.getSLF4JLog(FrameTokenManagerImpl.class);

    public static final long DEFALUT_TIMEOUTMSECS = 0;

    /**
     * 300000 ms is five minutes. The two-argument tryLock uses this and the timeout above as its
     * defaults, so a lock row older than five minutes by the database clock gets replaced.
     */
    public static final long DEFALUT_EXPIREMSECS = 300000l;

    /**
     * One digest instance is shared by tryLock and unLock, so both turn the same lock key into the
     * same rowguid.
     */
    private static DataEncryptionUtil digest = DataEncryptionUtil.getInstance("Digest", null, null, "MD5");

    /**
     * For the three OAuth2 types, the matching info object is rebuilt from the row whose keystr
     * equals key. Any other type is read from a new EhCacheMemoryService. The result is null when
     * no row matches or when any exception is thrown; the exception is only logged.
     */
    @Override
    public Object get(String type, Object key)
    {
        Object result = null;
        if ((Memorys.OAUTH2_TOKEN.toString().equals(type)) || Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type)
                || Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
        {
            ICommonDao dao = CommonDao.getInstance();
            try
            {
                // key must be non-null. Otherwise key.toString() throws, and the exception is
                // caught and logged, so null is returned.
                SSoTokenInfo info = dao.find("select * from sso_token_info where keystr = ?", SSoTokenInfo.class,
                        key.toString());
                if (info != null)
                {
                    // The row's tokentype is not checked. The requested type alone picks the
                    // builder, so a keystr read under another OAuth2 type yields that type's
                    // object.
                    if (Memorys.OAUTH2_TOKEN.toString().equals(type))
                    {
                        // getCreateTime() must be non-null, or getTime() throws and the method
                        // returns null. apis is stored as JSON text and parsed back into a map
                        // here.
                        result = TokenInfo.TokenInfoBuilder.TokenInfo().setToken(info.getKeystr())
                                .setRefreshToken(info.getRefreshToken()).setExIn(info.getExin())
                                .setPrincipal(info.getPrincipal())
                                .setScope(CommonUtils.convertScopeString2Set(info.getScope()))
                                .setIdentity(info.getUserguid()).setCreateTimeStamp(info.getCreateTime().getTime())
                                .setServerSid(info.getSessionid()).setClientId(info.getClientid())
                                .setPlatform(info.getPlatform()).setApis(JsonUtil.jsonToMap(info.getApis()))
                                .setMobileKickout(info.getMobileKickout()).setLesseeName(info.getLesseeSysName())
                                .build();
                    }
                    else if (Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type))
                    {
                        result = RefreshTokenInfo.RefreshTokenInfoBuilder.refreshTokenInfo()
                                .setRefreshToken(info.getKeystr()).setExIn(info.getExin())
                                .setPrincipal(info.getPrincipal())
                                .setScope(CommonUtils.convertScopeString2Set(info.getScope()))
                                .setIdentity(info.getUserguid()).setCreateTimeStamp(info.getCreateTime().getTime())
                                .setPlatform(info.getPlatform()).setServerSid(info.getSessionid())
                                .setClientId(info.getClientid()).setLesseeSysName(info.getLesseeSysName()).build();
                    }
                    else if (Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
                    {
                        // Only the fields that the authorize branch of put writes are read back.
                        result = AuthorizeInfo.AuthorizeInfoBuilder.AuthorizeInfo().setCode(info.getKeystr())
                                .setExpireIn(info.getExin()).setPrincipal(info.getPrincipal())
                                .setScope(CommonUtils.convertScopeString2Set(info.getScope()))
                                .setCreateTimeStamp(info.getCreateTime().getTime()).setServerSid(info.getSessionid())
                                .build();
                    }
                }
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
            finally
            {
                dao.close();
            }
        }
        else
        {
            IMemoryService memoryService = new EhCacheMemoryService();
            result = memoryService.get(type, key);
        }
        return result;
    }

    @Override
    public void put(String type, Object key, Object value)
    {
        // -99 marks "no explicit expiry" for the in-memory store
        put(type, key, value, -99);
    }

    /**
     * For the three OAuth2 types, expiresIn is ignored and the stored expiry is the value's own
     * getExIn(). For other types, expiresIn is passed on to the memory service unless it is the
     * -99 sentinel. Database errors are logged and not thrown.
     */
    @Override
    public void put(String type, Object key, Object value, long expiresIn)
    {
        if ((Memorys.OAUTH2_TOKEN.toString().equals(type)) || Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type)
                || Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
        {
            ICommonDao dao = CommonDao.getInstance();
            try
            {
                if (Memorys.OAUTH2_TOKEN.toString().equals(type))
                {
                    // The delete is by the passed key, but the insert uses tokenInfo.getToken().
                    // keystr stays at one row per token only when the two are equal.
                    remove(type, key);
                    // A value of another class makes this cast throw. The exception is caught and
                    // logged and nothing is inserted, but the delete above has already run.
                    TokenInfo tokenInfo = (TokenInfo) value;
                    SSoTokenInfo info = new SSoTokenInfo();
                    // Each row gets a fresh random rowguid. Lookups here go by keystr, while
                    // tryLock uses rowguid for its hashed lock keys.
                    info.setRowguid(UUID.randomUUID().toString());
                    info.setKeystr(tokenInfo.getToken());
                    info.setRefreshToken(tokenInfo.getRefreshToken());
                    info.setClientid(tokenInfo.getClientId());
                    info.setSessionid(tokenInfo.getServerSid() == null ? "" : tokenInfo.getServerSid().toString());
                    info.setPrincipal(tokenInfo.getPrincipal());
                    info.setUserguid(tokenInfo.getIdentity());
                    info.setScope(CommonUtils.convertScopeSet2String(tokenInfo.getScope()));
                    info.setExin(tokenInfo.getExIn());
                    // The millisecond timestamp is stored as a date, and get turns it back into
                    // milliseconds with getTime().
                    info.setCreateTime(EpointDateUtil.convertLongToDate(tokenInfo.getCreateTimeStamp()));
                    info.setApis(JsonUtil.objectToJson(tokenInfo.getApis()));
                    info.setPlatform(tokenInfo.getPlatform());
                    // The type string is stored as tokentype, which is what getKeys filters on.
                    info.setTokenType(type);
                    info.setMobileKickout(tokenInfo.getMobileKickout());
                    info.setLesseeSysName(tokenInfo.getLesseeSysName());
                    dao.insert(info);

                }
                else if (Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type))
                {
                    remove(type, key);
                    // Same cast rule as the token branch: a wrong class is logged after the delete
                    // has run.
                    RefreshTokenInfo refreshTokenInfo = (RefreshTokenInfo) value;
                    SSoTokenInfo info = new SSoTokenInfo();
                    info.setRowguid(UUID.randomUUID().toString());
                    info.setKeystr(refreshTokenInfo.getRefreshToken());
                    info.setClientid(refreshTokenInfo.getClientId());
                    info.setSessionid(
                            refreshTokenInfo.getServerSid() == null ? "" : refreshTokenInfo.getServerSid().toString());
                    info.setPrincipal(refreshTokenInfo.getPrincipal());
                    info.setUserguid(refreshTokenInfo.getIdentity());
                    info.setScope(CommonUtils.convertScopeSet2String(refreshTokenInfo.getScope()));
                    info.setExin(refreshTokenInfo.getExIn());
                    info.setCreateTime(EpointDateUtil.convertLongToDate(refreshTokenInfo.getCreateTimeStamp()));
                    info.setPlatform(refreshTokenInfo.getPlatform());
                    info.setTokenType(type);
                    info.setLesseeSysName(refreshTokenInfo.getLesseeSysName());
                    dao.insert(info);
                }
                else if (Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
                {
                    remove(type, key);
                    // Authorization codes store no client id, refresh token, user guid, platform
                    // or tenant name.
                    AuthorizeInfo authorizeInfo = (AuthorizeInfo) value;
                    SSoTokenInfo info = new SSoTokenInfo();
                    info.setRowguid(UUID.randomUUID().toString());
                    info.setKeystr(authorizeInfo.getCode());
                    // As in the token and refresh-token branches, a missing server sid is stored as
                    // an empty string.
                    info.setSessionid(
                            authorizeInfo.getServerSid() == null ? "" : authorizeInfo.getServerSid().toString());
                    info.setPrincipal(authorizeInfo.getPrincipal());
                    info.setScope(CommonUtils.convertScopeSet2String(authorizeInfo.getScope()));
                    info.setExin(authorizeInfo.getExIn());
                    info.setCreateTime(EpointDateUtil.convertLongToDate(authorizeInfo.getCreateTimeStamp()));
                    info.setTokenType(type);
                    dao.insert(info);
                }
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
            finally
            {
                dao.close();
            }
        }
        else
        {
            IMemoryService memoryService = new EhCacheMemoryService();
            if (expiresIn == -99)
            {
                memoryService.put(type, key, value);
            }
            else
            {
                memoryService.put(type, key, value, expiresIn);
            }
        }
    }

    /**
     * For the OAuth2 types, deletes every row whose keystr equals key, whatever its tokentype.
     * Rows are deleted only when StringUtil.isNotBlank accepts the key. Other types are removed
     * from the memory service.
     */
    @Override
    public void remove(String type, Object key)
    {
        if ((Memorys.OAUTH2_TOKEN.toString().equals(type)) || Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type)
                || Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
        {
            ICommonDao dao = CommonDao.getInstance();
            try
            {
                if ((Memorys.OAUTH2_TOKEN.toString().equals(type)) || Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type)
                        || Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
                {
                    if (StringUtil.isNotBlank(key))
                    {
                        String sql = "delete from sso_token_info where keystr = ?";
                        dao.execute(sql, key.toString());
                    }
                }
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
            finally
            {
                dao.close();
            }
        }
        else
        {
            IMemoryService memoryService = new EhCacheMemoryService();
            memoryService.remove(type, key);
        }
    }

    /**
     * Returns the keystr values of rows whose tokentype equals type, with duplicates collapsed by
     * the set. Lock rows from tryLock carry no tokentype, so they are never returned. On a query
     * error the empty set is returned.
     */
    @Override
    public Set<Object> getKeys(String type)
    {
        Set<Object> result = new HashSet<>();
        if ((Memorys.OAUTH2_TOKEN.toString().equals(type)) || Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type)
                || Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
        {
            ICommonDao dao = CommonDao.getInstance();
            try
            {
                if ((Memorys.OAUTH2_TOKEN.toString().equals(type)) || Memorys.OAUTH2_REFRESH_TOKEN.toString().equals(type)
                        || Memorys.OAUTH2_AUTHORIZE.toString().equals(type))
                {
                    String sql = "select keystr from sso_token_info where tokentype = ?";
                    List<String> list = dao.findList(sql, String.class, type);
                    result = new HashSet<>(list);
                }
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
            finally
            {
                dao.close();
            }
        }
        else
        {
            IMemoryService memoryService = new EhCacheMemoryService();
            result = memoryService.getKeys(type);
        }
        return result;
    }

    /**
     * Uses the class defaults, so the lock expires after five minutes.
     */
    @Override
    public String tryLock(String key, String value)
    {
        return tryLock(key, value, DEFALUT_TIMEOUTMSECS, DEFALUT_EXPIREMSECS);
    }

    /**
     * Database-backed lock: the hashed key is stored as rowguid, the lock time in keystr and the holder's value in
     * scope. Returns null when the lock was acquired, otherwise the current holder's value.
     */
    @Override
    public String tryLock(String key, String value, long timeoutMsecs, long expireMsecs)
    {
        ICommonDao dao = CommonDao.getInstance();
        String result = null;
        // key is replaced by its digest, so rowguid holds the hash, and unLock must hash the key
        // the same way.
        key = digest.encryption(key, null);
        try
        {
            // A non-blank scope means some caller already holds the lock.
            String scope = dao.find("select scope from sso_token_info where rowguid = ?", String.class, key);
            if (StringUtil.isNotBlank(scope))
            {
                // already held: fall through to the expiry check below
                result = scope;
                // The throw jumps into the catch block. That block also handles an insert below
                // that fails, and checks the expiry against the stored row.
                throw new RuntimeException();
            }

            // The lock time is written as text into keystr by the database's own clock, formatted
            // per dialect. The expiry check therefore compares two database times and never the
            // application's clock.
            if (dao.isSqlserver())
            {
                dao.execute("insert into sso_token_info(rowguid, keystr, scope) values(?, CONVERT(varchar, GETDATE(), 20), ?)", key, value);
            }
            else if (dao.isOracle())
            {
                dao.execute("insert into sso_token_info(rowguid, keystr, scope) values(?, TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS'), ?)", key, value);
            }
            else
            {
                dao.execute("insert into sso_token_info(rowguid, keystr, scope) values(?, NOW(), ?)", key, value);
            }
        }
        catch (Exception e)
        {
            Log.debug(e.getMessage(), e);
            // The current-time expression is chosen per dialect and selected together with the
            // row, so both sides of the expiry check come from the same database.
            String nowDate = "NOW()";
            if (dao.isSqlserver())
            {
                nowDate = "GETDATE()";
            }
            if (dao.isOracle())
            {
                nowDate = "SYSDATE";
            }
            // If no row is found, time is null and neither branch below changes result.
            Record time = dao.find("select keystr, " + nowDate + " now, scope from sso_token_info where rowguid = ?",
                    Record.class, key);
            // the existing lock has expired: replace it
            if (time != null && time.getDate("keystr").getTime() + expireMsecs <= time.getDate("now").getTime())
            {
                try
                {
                    // Only the expired row read above is deleted, never a lock another caller has
                    // just taken. A delete that fails as the callers contend is handled below.
                    dao.execute("delete from sso_token_info where rowguid = ? and keystr = ?", key, time.get("keystr"));
                    // The replacement row again takes its time from the database clock, like the
                    // first insert.
                    if (dao.isSqlserver())
                    {
                        dao.execute("insert into sso_token_info(rowguid, keystr, scope) values(?, CONVERT(varchar, GETDATE(), 20), ?)", key, value);
                    }
                    else if (dao.isOracle())
                    {
                        dao.execute("insert into sso_token_info(rowguid, keystr, scope) values(?, TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS'), ?)", key, value);
                    }
                    else
                    {
                        dao.execute("insert into sso_token_info(rowguid, keystr, scope) values(?, NOW(), ?)", key, value);
                    }
                    // Returning null tells the caller the lock is now theirs.
                    result = null;
                }
                catch (Exception e2)
                {
                    logger.debug(e2.getMessage(), e2);
                    // Re-reading shows who holds the lock after the contention. If no non-blank
                    // scope is found, result keeps its earlier value.
                    String scope = dao.find("select scope from sso_token_info where rowguid = ?", String.class, key);
                    if (StringUtil.isNotBlank(scope))
                    {
                        result = scope;
                    }
                }
            }
            else if (time != null)
            {
                // Still held, possibly by a caller whose insert came just before this one's.
                result = (String) time.get("scope");
            }
        }
        finally
        {
            // The DAO is closed on every path, including after the nested catch.
            dao.close();
        }
        return result;
    }

    /**
     * Deletes the lock row for the hashed key no matter which caller holds it, so the holder's
     * value is never compared. Unlocking a key that is not held deletes nothing, and errors are
     * only logged.
     */
    @Override
    public void unLock(String key)
    {
        ICommonDao dao = CommonDao.getInstance();
        key = digest.encryption(key, null);
        try
        {
            dao.execute("delete from sso_token_info where rowguid = ?", key);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        finally
        {
            dao.close();
        }
    }
}
