/*
 * Exposes an app_info row keyed by rowguid. Getters read and cast single columns, and setRowguid
 * writes the key. The tests store several comma-separated URLs in callbackurl and an encrypted
 * value in appsecret.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 应用信息app_info表实体类
 */
@Entity(table = "app_info", id = "rowguid")
public class AppInfo extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public String getAppname() {
        return (String) super.get("appname");
    }

    public String getAppsecret() {
        return (String) super.get("appsecret");
    }

    public String getCallbackurl() {
        return (String) super.get("callbackurl");
    }

    public String getRedirectIntranetUrl() {
        return (String) super.get("redirectintraneturl");
    }

    public String getMobilePageUrl() {
        return (String) super.get("mobilepageurl");
    }

    /**
     * The tests expect the client extension manager's logout URL to come from this column.
     */
    public String getAppdesc() {
        return (String) super.get("appdesc");
    }
}
