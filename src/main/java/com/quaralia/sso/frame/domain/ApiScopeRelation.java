/*
 * Each row ties one API to one scope, and an API may appear in several rows. The tests allow a
 * user API only when every tied scope is granted.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 服务与域关系api_scope_relation表实体类
 */
@Entity(table = "api_scope_relation", id = "rowguid")
public class ApiScopeRelation extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getApiguid() {
        return (String) super.get("apiguid");
    }

    public String getScopeguid() {
        return (String) super.get("scopeguid");
    }
}
