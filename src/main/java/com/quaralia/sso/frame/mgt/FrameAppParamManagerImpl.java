/*
 * Reads the App_Param row for the given application whose parameter name is the SM2 private key
 * entry and returns that row's value. It opens a DAO for each call and closes it in a finally
 * block before returning.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.datamgt.IAppParamManager;
import com.quaralia.authenticator.log.SSOLogCode;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.log.LogUtil;
import com.quaralia.sso.frame.domain.AppParam;

import org.slf4j.Logger;

/**
 * 应用参数管理
 *
 */
public class FrameAppParamManagerImpl implements IAppParamManager
{
    private static Logger log = LogUtil.getSLF4JLog(SSOLogCode.getInstance().getFlagName());

    @Override
    public String getPrivateKey(String appGuid) {
        ICommonDao dao = CommonDao.getInstance();
        // Starts as the empty string, which is what callers get when no row exists or the query
        // throws; errors are only logged.
        String info = "";
        try
        {
            AppParam param = dao.find("select * from App_Param where appGuid = ? and paramname=? ", AppParam.class,
                    new Object[] { appGuid, "sm2-private-key" });
            if (param != null) {
                info = param.getParamvalue();
            }
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
        return info;
    }

}
