/*
 * Maps one row of the frame_login_statistics table, keyed by rowguid, holding a login id, its
 * failed and successful login counts, the last login time, a last frequency-record time and a
 * platform. It keeps no fields of its own: every accessor reads or writes a lowercase column key
 * through BaseEntity's get, getInt, getDate and set, so a getter and its setter must name the same
 * key string.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 登录统计frame_login_statistics下的实体类
 */
@Entity(table = "frame_login_statistics", id = "rowguid")
public class FrameLoginStatistics extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;


    public FrameLoginStatistics() {
    }

    public String getRowGuid() {
        return (String) super.get("rowguid");
    }

    public void setRowGuid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public String getLoginId() {
        return (String) super.get("loginid");
    }

    public void setLoginId(String loginid) {
        super.set("loginid", loginid);
    }

    /**
     * 
     * [描述] 获得失败登录次数
     */
    public Integer getFailNum() {
        return super.getInt("failnum");
    }

    /**
     * [描述] 设置失败登录次数
     */
    public void setFailNum(Integer failnum) {
        super.set("failnum", failnum);
    }

    /**
     * Read through getInt like the failure count, so both counts go through BaseEntity's
     * conversion to Integer rather than a plain cast.
     */
    public Integer getSuccessNum() {
        return super.getInt("successnum");
    }

    public void setSuccessNum(Integer successnum) {
        super.set("successnum", successnum);
    }

    public Date getLastlogintime() {
        return super.getDate("lastlogintime");
    }

    public void setLastlogintime(Date lastlogintime) {
        super.set("lastlogintime", lastlogintime);
    }

    public Date getLastFreqRecordTime() {
        return super.getDate("lastfreqrecordtime");
    }

    public void setLastFreqRecordTime(Date lastfreqrecordtime) {
        super.set("lastfreqrecordtime", lastfreqrecordtime);
    }

    public String getPlatform() {
        return (String) super.get("platform");
    }

    public void setPlatform(String platform) {
        super.set("platform", platform);
    }
}
