// Stand-in for the SSO server's ILogManager: the login log.
package com.quaralia.authenticator.datamgt;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ILogManager
{
    void recordLoginAccessLog(String loginid, String userguid, String clientIp, String errorDescription,
            Date accessTime, boolean isSuccess, String platform);

    List<? extends Map<String, Object>> queryLoginAccessLog(Date start, Date end, String loginid, String type,
            String platform);

    boolean isExistLoginData(String loginid, int daysNum);
}
