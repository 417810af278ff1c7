/*
 * Exposes one IP list entry. In the tests, ipmanagertype "1" marks a blacklist entry and "0" a
 * whitelist one, and clientip holds an address, a from-to range or an address/mask.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * IP黑白名单frame_ip_lockinfo表实体类
 */
@Entity(table = "frame_ip_lockinfo", id = "rowguid")
public class FrameIpLockinfo extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getClientIp() {
        return (String) super.get("clientip");
    }

    public String getIpManagerType() {
        return (String) super.get("ipmanagertype");
    }
}
