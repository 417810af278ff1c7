/*
 * Resolves a client's logout address by looking up its APP_INFO row by appkey. The address comes
 * from the row's description column, not from a dedicated URL field.
 */
package com.quaralia.sso.frame.mgt;

import com.quaralia.authenticator.datamgt.IClientManagerExtend;
import com.quaralia.authenticator.log.SSOLogCode;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.log.LogUtil;
import com.quaralia.sso.frame.domain.AppInfo;

import org.slf4j.Logger;

public class FrameClientManagerExtendImpl implements IClientManagerExtend
{
    private static Logger log = LogUtil.getSLF4JLog(SSOLogCode.getInstance().getFlagName());

    @Override
    public String getLogoutUrl(String id) {

        ICommonDao dao = CommonDao.getInstance();
        AppInfo info = null;

        try
        {
            info = dao.find("select * from APP_INFO where appkey = ?", AppInfo.class, new Object[] { id });
            // Null is returned both when no application matches the key and when the query throws,
            // so callers cannot tell the two apart; the finally block still closes the DAO in
            // either case.
            if (info == null) {
                return null;
            }

            return info.getAppdesc();
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
        finally {
            dao.close();
        }

    }
}
