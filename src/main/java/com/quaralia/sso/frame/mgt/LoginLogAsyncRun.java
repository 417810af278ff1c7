/*
 * Builds one login-log record when constructed and writes it later on a pooled worker thread. The
 * constructor fills a FrameLoginLog with a new random rowguid and maps the success flag to
 * FrameLogManagerImpl's SUCCESS or FAILED state. run() then opens a DAO, using the sharding config
 * for Frame_login_log when one exists and the log data source otherwise, inserts the record and
 * closes the DAO.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.thread.async.AEpointAsyncRun;
import com.quaralia.core.utils.thread.async.ThreadPoolConfig;
import com.quaralia.database.jdbc.config.SplitTableConfig;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.log.datasource.LogDaoFactory;
import com.quaralia.frame.service.metadata.sharding.util.ShardingUtil;
import com.quaralia.sso.frame.domain.FrameLoginLog;

import java.util.Date;
import java.util.UUID;

public class LoginLogAsyncRun extends AEpointAsyncRun
{
    /**
     * Static, so every instance submits to this single fixed pool built with the arguments 1 and
     * 20.
     */
    private static final ThreadPoolConfig LOG_POOL_CONFIG = ThreadPoolConfig.buildFixed("LOG_POOL_CONFIG", 1, 20);

    private FrameLoginLog log = new FrameLoginLog();

    private ICommonDao dao;

    public LoginLogAsyncRun(String runGuid, String description, String loginid, String userguid, String clientIp, String errorDescription, Date accessTime, boolean isSuccess, String platform)
    {
        super(runGuid, description, LOG_POOL_CONFIG);
        log.setRowGuid(UUID.randomUUID().toString());
        log.setLoginId(loginid);
        log.setUserGuid(userguid);
        log.setClientIp(clientIp);
        log.setErrorDescription(errorDescription);
        log.setAccessTime(accessTime);
        log.setPlatform(platform);
        if (isSuccess)
            log.setLoginState(FrameLogManagerImpl.SUCCESS);
        else
            log.setLoginState(FrameLogManagerImpl.FAILED);
    }

    @Override
    public void run() {
        DataSourceConfig dsc = LogDaoFactory.getLogConfig();
        String tablename = "Frame_login_log";
        // A non-null sharding config takes precedence over the log data source read just above.
        SplitTableConfig conf = ShardingUtil.getSplitTableConfig(tablename);
        if (conf != null) {
            dao = CommonDao.getInstance(conf);
        } else {
            dao = CommonDao.getInstance(dsc);
        }
        // The DAO is closed even when the insert throws; the exception itself is not caught here.
        try{
            dao.insert(log);
        }finally{
            dao.close();
        }
    }
}
