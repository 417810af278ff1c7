/*
 * Writes one grant row linking a loginid and an app to a single scopeguid, so a set of granted
 * scopes takes one row per scope. Only scopeguid can be read back.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 用户对应用授权域user_app_scope表实体类
 */
@Entity(table = "user_app_scope", id = "rowguid")
public class UserAppScope extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public void setLoginid(String loginid) {
        super.set("loginid", loginid);
    }

    public void setAppguid(String appguid) {
        super.set("appguid", appguid);
    }

    public String getScopeguid() {
        return (String) super.get("scopeguid");
    }

    public void setScopeguid(String scopeguid) {
        super.set("scopeguid", scopeguid);
    }
}
