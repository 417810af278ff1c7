/*
 * Writes and reads one lock row for a login id on a platform through named columns. In the tests,
 * lockeditem "0" marks a login-frequency lock and "1" a failed-login lock. A lock ends once
 * clearlockedtime has passed or ishandunlock is "1"; an ended lock's row is then deleted.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 登录锁定frame_login_lockinfo表实体类
 */
@Entity(table = "frame_login_lockinfo", id = "rowguid")
public class FrameLoginLockinfo extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }

    public void setLockedLoginId(String lockedLoginId) {
        super.set("lockedloginid", lockedLoginId);
    }

    public void setLockedUserGuid(String lockedUserGuid) {
        super.set("lockeduserguid", lockedUserGuid);
    }

    public void setLockedTime(Date lockedTime) {
        super.set("lockedtime", lockedTime);
    }

    /**
     * Read through getDate rather than a cast, unlike the string getter below.
     */
    public Date getClearLockedTime() {
        return super.getDate("clearlockedtime");
    }

    public void setClearLockedTime(Date clearLockedTime) {
        super.set("clearlockedtime", clearLockedTime);
    }

    public String getIsHandUnLock() {
        return (String) super.get("ishandunlock");
    }

    public void setIsHandUnLock(String isHandUnLock) {
        super.set("ishandunlock", isHandUnLock);
    }

    public void setLockedItem(String lockedItem) {
        super.set("lockeditem", lockedItem);
    }

    public void setPlatform(String platform) {
        super.set("platform", platform);
    }
}
