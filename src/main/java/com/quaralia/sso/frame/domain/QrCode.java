/*
 * Maps a frame_qrcode row keyed by rowguid, carrying a code, a token, an integer status and a scan
 * time, each kept in BaseEntity under its lowercase column name.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

@Entity(table = "frame_qrcode", id = "rowguid")
public class QrCode extends BaseEntity
{
    
    private static final long serialVersionUID = 1L;
    
    public String getRowGuid() {
        return (String) super.get("rowguid");
    }
    
    public void setRowGuid(String rowguid) {
        super.set("rowguid", rowguid);
    }
    
    public String getCode() {
        return (String) super.get("code");
    }
    
    public void setCode(String code) {
        super.set("code", code);
    }
    
    public String getToken() {
        return (String) super.get("token");
    }
    
    public void setToken(String token) {
        super.set("token", token);
    }

    /**
     * Unlike the getInt reads in the other entities, this is a direct cast, so the stored value
     * must be an Integer or null. setStatus takes a primitive and so never stores null.
     */
    public Integer getStatus() {
        return (Integer) super.get("status");
    }

    public void setStatus(int status) {
        super.set("status", status);
    }

    
    public Date getScanTime() {
        return super.getDate("scantime");
    }
    
    public void setScanTime(Date scantime) {
        super.set("scantime", scantime);
    }
}
