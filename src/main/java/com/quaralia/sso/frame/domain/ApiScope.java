/*
 * Exposes an api_scope row keyed by scopeguid. scopekey is what users grant and scopename its
 * display text; the server tests map k1 to "Name One".
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 服务域api_scope表实体类
 */
@Entity(table = "api_scope", id = "scopeguid")
public class ApiScope extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getScopeguid() {
        return (String) super.get("scopeguid");
    }

    public String getScopekey() {
        return (String) super.get("scopekey");
    }

    public String getScopename() {
        return (String) super.get("scopename");
    }
}
