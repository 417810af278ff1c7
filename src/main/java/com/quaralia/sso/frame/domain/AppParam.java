/*
 * Exposes only paramvalue. In the tests, a row found by its app rowguid and paramname is returned
 * as that app's private key.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 应用参数app_param表实体类
 */
@Entity(table = "app_param", id = "rowguid")
public class AppParam extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getParamvalue() {
        return (String) super.get("paramvalue");
    }
}
