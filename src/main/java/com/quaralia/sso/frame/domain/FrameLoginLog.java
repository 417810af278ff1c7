/*
 * Fills one frame_login_log row through setters over named columns. There are no getters, so
 * readers use the inherited get. The log tests expect loginstate "1" for a success and "0" for a
 * failure, with errordescription set only on failures.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 登录日志frame_login_log表实体类
 */
@Entity(table = "frame_login_log", id = "rowguid")
public class FrameLoginLog extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }

    public void setLoginId(String loginId) {
        super.set("loginid", loginId);
    }

    public void setUserGuid(String userGuid) {
        super.set("userguid", userGuid);
    }

    public void setClientIp(String clientIp) {
        super.set("clientip", clientIp);
    }

    public void setErrorDescription(String errorDescription) {
        super.set("errordescription", errorDescription);
    }

    public void setAccessTime(Date accessTime) {
        super.set("accesstime", accessTime);
    }

    public void setPlatform(String platform) {
        super.set("platform", platform);
    }

    public void setLoginState(String loginState) {
        super.set("loginstate", loginState);
    }
}
