/*
 * Maps an sso_token_info row keyed by rowguid, holding a token's key string, client id, principal,
 * user and session ids, a long exin value, creation time, scope, refresh token, apis, platform and
 * token type. Plain accessors map straight to lowercase keys in BaseEntity. The exinfo column
 * holds a JSON object: getExInfo parses it, and the lessee system name accessors read or rewrite
 * one entry in it, so that value has no column of its own.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.lessee.LesseeContextManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Sso_token_info 表实体类
 */
@Entity(table = "sso_token_info", id = "rowguid")
public class SSoTokenInfo extends BaseEntity implements Cloneable
{

    private static final long serialVersionUID = 1L;


    public SSoTokenInfo() {
    }

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public String getKeystr() {
        return (String) super.get("keystr");
    }

    public void setKeystr(String keystr) {
        super.set("keystr", keystr);
    }

    public String getClientid() {
        return (String) super.get("clientid");
    }

    public void setClientid(String clientid) {
        super.set("clientid", clientid);
    }

    public String getPrincipal() {
        return (String) super.get("principal");
    }

    public void setPrincipal(String principal) {
        super.set("principal", principal);
    }

    public String getUserguid() {
        return (String) super.get("userguid");
    }

    public void setUserguid(String userguid) {
        super.set("userguid", userguid);
    }

    public String getSessionid() {
        return (String) super.get("sessionid");
    }

    public void setSessionid(String sessionid) {
        super.set("sessionid", sessionid);
    }

    public long getExin() {
        return super.getLong("exin");
    }

    public void setExin(long exin) {
        super.set("exin", exin);
    }

    public Date getCreateTime() {
        return super.getDate("createtime");
    }

    public void setCreateTime(Date createtime) {
        super.set("createtime", createtime);
    }

    public String getScope() {
        return (String) super.get("scope");
    }

    public void setScope(String scope) {
        super.set("scope", scope);
    }

    public String getRefreshToken() {
        return (String) super.get("refreshtoken");
    }

    public void setRefreshToken(String refreshtoken) {
        super.set("refreshtoken", refreshtoken);
    }

    public String getApis() {
        return (String) super.get("apis");
    }

    public void setApis(String apis) {
        super.set("apis", apis);
    }

    public String getPlatform() {
        return (String) super.get("platform");
    }

    public void setPlatform(String platform) {
        super.set("platform", platform);
    }

    public String getTokenType() {
        return (String) super.get("tokentype");
    }

    public void setTokenType(String tokenType) {
        super.set("tokentype", tokenType);
    }

    /**
     * A missing flag reads as false. getBoolean is called twice, and the second result is returned
     * when the first was non-null.
     */
    public Boolean getMobileKickout() {
        if (super.getBoolean("mobilekickout") == null) {
            return false;
        }
        else {
            return super.getBoolean("mobilekickout");

        }
    }

    public void setMobileKickout(boolean mobilekickout) {
        super.set("mobilekickout", mobilekickout);
    }

    /**
     * Like the other keys, exinfo is lowercase, as rows come back. It holds a JSON string that
     * is parsed on every call. When jsonToMap yields null, a fresh empty map is returned so
     * callers can put into it.
     */
    private Map<String, Object> getExInfo() {
        Map<String, Object> exInfoMap = JsonUtil.jsonToMap((String) super.get("exinfo"));
        if (exInfoMap == null) {
            exInfoMap = new HashMap<>();
        }
        return exInfoMap;
    }

    /**
     * Private, so exinfo is written only through setLesseeSysName, which passes serialized JSON.
     */
    private void setExInfo(String exInfo) {
        super.set("exinfo", exInfo);
    }

    /**
     * 租户系统名称，保存在扩展信息exInfo中
     */
    public String getLesseeSysName() {
        // Returns null when exinfo is unset or lacks the key, because the empty map from getExInfo
        // yields null for any lookup. A non-String value under that key throws ClassCastException.
        return (String) getExInfo().get(LesseeContextManager.LESSEESYSNAME);
    }

    /**
     * Read-modify-write on the whole JSON: the current map is parsed, one entry is replaced, and
     * all of it is serialized back, so other keys survive. For example, exinfo holding {"a":1}
     * ends up holding both a and the lessee key. The fresh empty map from getExInfo lets this work
     * when exinfo is unset.
     */
    public void setLesseeSysName(String lesseeSysName) {
        Map<String, Object> exInfoMap = getExInfo();
        exInfoMap.put(LesseeContextManager.LESSEESYSNAME, lesseeSysName);
        setExInfo(JsonUtil.objectToJson(exInfoMap));
    }

}
