/*
 * Holds a person's extended record as an entity that the @Entity annotation maps to table
 * Frame_User_ExtendInfo, with userGuid named as its id. No field is declared here: each getter and
 * setter pair meets only through one lowercase key string in the storage inherited from
 * BaseEntity. So a key must be spelled the same on both sides, or the getter will not see what the
 * setter stored. Text values are cast from the raw stored value, while dates, bytes, integers and
 * flags go through getDate, getBytes, getInt and getBoolean.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 人员扩展表实体类
 */
 
@Entity(table = "Frame_User_ExtendInfo", id = "userGuid", ignore_field = "hideInConList")
public class FrameUserExtendInfo extends BaseEntity implements Cloneable
{
    public FrameUserExtendInfo() {
        super();
    }

    /**
     * The key "userguid" is the lowercase form of the id named in the annotation. Each String
     * getter below casts the raw value, so a non-String stored under its key fails with
     * ClassCastException rather than being converted.
     */
    public String getUserGuid() {
        return (String) super.get("userguid");
    }

    public void setUserGuid(String userGuid) {
        super.set("userguid", userGuid);
    }

    /**
     * The birthday is read through getDate instead of a cast, leaving any conversion of the stored
     * value to BaseEntity.
     */
    public Date getBirthday() {
        return super.getDate("birthday");
    }

    public void setBirthday(Date birthday) {
        super.set("birthday", birthday);
    }

    public String getQqnumber() {
        return (String) super.get("qqnumber");
    }

    public void setQqnumber(String qqnumber) {
        super.set("qqnumber", qqnumber);
    }

    public String getMsnnumber() {
        return (String) super.get("msnnumber");
    }

    public void setMsnnumber(String msnnumber) {
        super.set("msnnumber", msnnumber);
    }

    /**
     * The picture is kept as raw bytes under "piccontent", and its type is kept separately under
     * "piccontenttype". The two values are set independently, so nothing here keeps them
     * consistent.
     */
    public byte[] getPicContent() {
        return super.getBytes("piccontent");
    }

    public void setPicContent(byte[] picContent) {
        super.set("piccontent", picContent);
    }

    public String getPicContentType() {
        return (String) super.get("piccontenttype");
    }

    public void setPicContentType(String picContentType) {
        super.set("piccontenttype", picContentType);
    }

    public String getPostalAddress() {
        return (String) super.get("postaladdress");
    }

    public void setPostalAddress(String postalAddress) {
        super.set("postaladdress", postalAddress);
    }

    public String getPostalCode() {
        return (String) super.get("postalcode");
    }

    public void setPostalCode(String postalCode) {
        super.set("postalcode", postalCode);
    }

    public String getIdentityCardNum() {
        return (String) super.get("identitycardnum");
    }

    public void setIdentityCardNum(String identityCardNum) {
        super.set("identitycardnum", identityCardNum);
    }

    /**
     * This returns Integer rather than int, so an unset value can come back as null instead of
     * failing on unboxing.
     */
    public Integer getIsDisable() {
        return super.getInt("isdisable");
    }

    public void setIsDisable(Integer isDisable) {
        super.set("isdisable", isDisable);
    }

    /**
     * Keys such as "ntx_extnumber" keep their underscore, unlike the setter's camel-case
     * parameter. Both accessors must use this exact string.
     */
    public String getNtxExtnumber() {
        return (String) super.get("ntx_extnumber");
    }

    public void setNtxExtnumber(String ntxExtnumber) {
        super.set("ntx_extnumber", ntxExtnumber);
    }

    public String getNtxPassword() {
        return (String) super.get("ntx_password");
    }

    public void setNtxPassword(String ntxPassword) {
        super.set("ntx_password", ntxPassword);
    }

    public String getEpassRnd() {
        return (String) super.get("epassrnd");
    }

    public void setEpassRnd(String epassRnd) {
        super.set("epassrnd", epassRnd);
    }

    public String getEpassSerial() {
        return (String) super.get("epassserial");
    }

    public void setEpassSerial(String epassSerial) {
        super.set("epassserial", epassSerial);
    }

    public String getEpassGuid() {
        return (String) super.get("epassguid");
    }

    public void setEpassGuid(String epassGuid) {
        super.set("epassguid", epassGuid);
    }

    public String getEpassPwd() {
        return (String) super.get("epasspwd");
    }

    public void setEpassPwd(String epassPwd) {
        super.set("epasspwd", epassPwd);
    }

    /**
     * "ad_account" is another underscored key, and it must match in both accessors.
     */
    public String getAdAccount() {
        return (String) super.get("ad_account");
    }

    public void setAdAccount(String adAccount) {
        super.set("ad_account", adAccount);
    }

    public String getUsbkey() {
        return (String) super.get("usbkey");
    }

    public void setUsbkey(String usbkey) {
        super.set("usbkey", usbkey);
    }

    public String getShortMobile() {
        return (String) super.get("shortmobile");
    }

    public void setShortMobile(String shortMobile) {
        super.set("shortmobile", shortMobile);
    }

    public String getLoginIp() {
        return (String) super.get("loginip");
    }

    public void setLoginIp(String loginIp) {
        super.set("loginip", loginIp);
    }

    /**
     * hideInConList is the field named in the annotation's ignore_field, yet it is still stored
     * and read here like any other key, as a Boolean through getBoolean.
     */
    public Boolean getHideInConList() {
        return super.getBoolean("hideinconlist");
    }

    public void setHideInConList(Boolean hideInConList) {
        super.set("hideinconlist", hideInConList);
    }

    /**
     * This narrows the return type to FrameUserExtendInfo by casting BaseEntity's clone, so
     * callers need no cast. How deep the copy goes is up to BaseEntity.
     */
    @Override
    public FrameUserExtendInfo clone() {
        return (FrameUserExtendInfo) super.clone();
    }
    
    /**
     * carnum's setter comes before its getter; the order has no effect, because both use the key
     * "carnum".
     */
    public void setCarnum(String carnum) {
        super.set("carnum", carnum);
    }
    
    public String getCarnum() {
        return (String) super.get("carnum");
    }
}
