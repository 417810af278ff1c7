/*
 * Exposes an api_info row keyed by apiguid through typed getters: string columns are read with get
 * and cast, and the four flag columns go through getBoolean.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 服务信息api_info表实体类
 */
@Entity(table = "api_info", id = "apiguid")
public class ApiInfo extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getApiguid() {
        return (String) super.get("apiguid");
    }

    /**
     * The column is api_id with an underscore, unlike every other column name read here.
     */
    public String getApiId() {
        return (String) super.get("api_id");
    }

    public String getApiRealUrl() {
        return (String) super.get("apirealurl");
    }

    public Boolean getStatus() {
        return super.getBoolean("status");
    }

    public Boolean getUserAuth() {
        return super.getBoolean("userauth");
    }

    public Boolean getClientAuth() {
        return super.getBoolean("clientauth");
    }

    public Boolean getStripuri() {
        return super.getBoolean("stripuri");
    }
}
