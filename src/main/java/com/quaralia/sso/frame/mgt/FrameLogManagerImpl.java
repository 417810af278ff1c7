/*
 * Writes and reads login audit records in the frame_login_log table of the log database. Writes
 * are handed to an async runner, so recordLoginAccessLog returns before the row is stored. Reads
 * use a sharded-table DAO when a split-table config exists for the table and the default log
 * datasource otherwise, and close the DAO in a finally block. Login state is stored as SUCCESS "1"
 * or FAILED "0".
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.datamgt.ILogManager;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.thread.async.EpointAsyncRunUtil;
import com.quaralia.database.jdbc.config.SplitTableConfig;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.log.datasource.LogDaoFactory;
import com.quaralia.frame.service.metadata.sharding.util.ShardingUtil;
import com.quaralia.sso.frame.domain.FrameLoginLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 登录日志管理实现类
 *
 */
public class FrameLogManagerImpl implements ILogManager
{

    public final static String SUCCESS = "1";

    public final static String FAILED = "0";

    public final static String tablename = "frame_login_log";

    @Override
    public void recordLoginAccessLog(String loginid, String userguid, String clientIp, String errorDescription,
            Date accessTime, boolean isSuccess, String platform) {
        // 异步写入登录日志
        EpointAsyncRunUtil.execute(new LoginLogAsyncRun(UUID.randomUUID().toString(),
                "日志记录【accessTime:" + accessTime + "; loginid:" + loginid + "; errorDescription:" + errorDescription
                        + "; isSuccess:" + isSuccess + "】",
                loginid, userguid, clientIp, errorDescription, accessTime, isSuccess, platform));
    }

    @Override
    public List<FrameLoginLog> queryLoginAccessLog(Date start, Date end, String loginid, String type, String platform) {
        List<FrameLoginLog> logs = new ArrayList<>();
        DataSourceConfig dsc = LogDaoFactory.getLogConfig();// dao指向日志库
        // 日志分表
        SplitTableConfig conf = ShardingUtil.getSplitTableConfig(tablename);// 获取分表配置信息
        ICommonDao dao;
        // A non-null split-table config takes precedence over the plain log datasource, so queries
        // go through the sharding layer when the table is split.
        if (conf != null) {
            dao = CommonDao.getInstance(conf);
        }
        else {
            dao = CommonDao.getInstance(dsc);// 默认日志库
        }
        try {
            String sql = "select * from " + tablename + " where 1 = 1";
            List<Object> params = new ArrayList<>();
            // Platform and login id are always bound as filters. The time range is added only when
            // both ends are given, the state filter only when type is non-blank, and results come
            // back newest first.
            sql += " and platform = ?";
            params.add(platform);
            sql += " and loginid = ?";
            params.add(loginid);
            if (start != null && end != null) {
                sql += " and accesstime  between ? and ? ";
                params.add(start);
                params.add(end);
            }
            //loginstate 成功:1 失败:0
            if (StringUtil.isNotBlank(type)) {
                sql += " and loginstate = ?";
                params.add(type);
            }
            sql += " order by accesstime desc";
            logs = dao.findList(sql, FrameLoginLog.class, params.toArray());
        }
        finally {
            dao.close();// 防止数据库连接没有释放
        }
        return logs;
    }
    
    @Override
    public boolean isExistLoginData(String loginid, int daysNum) {
        boolean isExist = false;
        DataSourceConfig dsc = LogDaoFactory.getLogConfig();// dao指向日志库
        // 日志分表
        SplitTableConfig conf = ShardingUtil.getSplitTableConfig(tablename);// 获取分表配置信息
        ICommonDao dao;
        if (conf != null) {
            dao = CommonDao.getInstance(conf);
        }
        else {
            dao = CommonDao.getInstance(dsc);// 默认日志库
        }
        try {
            String sql = "select * from " + tablename
                    + " where Loginstate=1  and AccessTime between ? and ? ";
            List<Object> params = new ArrayList<>();
            // The window runs from daysNum days before now until now, so daysNum 30 covers the
            // last 30 days. Only successful logins (state 1) count, and a blank loginid checks
            // across all users.
            params.add(EpointDateUtil.addDay(new Date(), daysNum * -1));
            params.add(new Date());
            if (StringUtil.isNotBlank(loginid)) {
                sql += " and Loginid =?";
                params.add(loginid);
            }
            
            List<FrameLoginLog> logs = dao.findList(sql, FrameLoginLog.class, params.toArray());
            // Any matching row makes the answer true; the whole list is loaded only to test
            // whether it is empty.
            if (!logs.isEmpty()) {
                isExist = true;
            }
        }
        finally {
            dao.close();// 防止数据库连接没有释放
        }
        return isExist;
    }

}
