/*
 * Reads, updates and inserts frame_login_statistics rows, which hold success and failure counts
 * per account and platform. Each method works through a dao that the caller supplies and closes.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.sso.frame.domain.FrameLoginStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * sso级别登录频次管理类
 */
public class FrameLoginStatisticsManagerImpl
{

    /*
     * 获取登录Login统计对象信息
     */
    public FrameLoginStatistics getLoginStatistics(ICommonDao dao, String loginId, String platform)
    {
        // Each filter is added only for a non-blank argument, and params are appended in the same
        // order as the placeholders; blank loginId and platform leave no filter at all.
        String sql = "select * from frame_login_statistics where 1=1 ";
        List<Object> params = new ArrayList<Object>();
        if (StringUtil.isNotBlank(loginId)) {
            sql += " and loginid =?";
            params.add(loginId);
        }
        if (StringUtil.isNotBlank(platform)) {
            sql += " and platform =?";
            params.add(platform);
        }
        return dao.find(sql, FrameLoginStatistics.class, params.toArray());
    }

    /*
     * 更新为基础对象信息
     */
    public void updateLoginStatisticsNum(ICommonDao dao, FrameLoginStatistics frameLoginStatistics)
    {
        dao.update(frameLoginStatistics);
    }

    /**
     * 插入对象
     */
    public void inerstLoginStatistics(ICommonDao dao, FrameLoginStatistics frameLoginStatistics)
    {
        if (frameLoginStatistics != null) {
            dao.insert(frameLoginStatistics);
        }
    }
}
