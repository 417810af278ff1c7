/*
 * Maps a Frame_User row, keyed by userGuid, as a user account with login id, password,
 * organisational unit, contact details, name parts, locale settings and sync flags. Values live in
 * BaseEntity under lowercase keys, and each getter and setter pair names the same key. Most
 * accessors pass values straight through. getDisplayName builds a name from first, middle and last
 * name when none is stored, using the session locale to choose the order. getUserExtendInfo
 * converts a stored JSONObject into FrameUserExtendInfo on read.
 */
package com.quaralia.sso.frame.domain;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.SessionUtil;

import java.util.Date;

/**
 * 用户管理Frame_User表实体类
 */
@Entity(table = "Frame_User", id = "userGuid", 
        ignore_field = { "oldOuGuid", "userExtendInfo", "updatePassword", "currentSecondOu", "pinyinInitials",
        "forcesavetosoa" , "compressImage"}, 
        basic_field = { "userguid", "ouguid", "loginid", "password", "displayName",
        "isEnabled", "title", "leaderGuid", "orderNumber", "telephoneOffice", "mobile", "email", "description",
        "telephoneHome", "fax", "allowUseEmail", "sex", "oucodeLevel", "upDateTime", "firstname", "middlename",
        "lastname", "timezone", "prelang", "adloginid", "timezone", "updatepwd", "md5id", "issyncthirdparty"})
public class FrameUser extends BaseEntity implements Cloneable
{

    private static final long serialVersionUID = 1L;

    // userguid is the id column that the annotation names as userGuid.
    public String getUserGuid() {
        return (String) super.get("userguid");
    }

    public void setUserGuid(String userGuid) {
        super.set("userguid", userGuid);
    }

    public String getOuGuid() {
        return (String) super.get("ouguid");
    }

    public void setOuGuid(String ouGuid) {
        super.set("ouguid", ouGuid);
    }

    public String getLoginId() {
        return (String) super.get("loginid");
    }

    public void setLoginId(String loginId) {
        super.set("loginid", loginId);
    }

    // Returns whatever string was stored; no hashing or checking happens in this class.
    public String getPassword() {
        return (String) super.get("password");
    }

    public void setPassword(String password) {
        super.set("password", password);
    }

    // A stored display name always wins. Only when it is blank and firstname is not blank is a
    // name built, and that result is returned without being stored.
    public String getDisplayName() {
        String displayName = (String) super.get("displayname");
        String firstname = getFirstname();
        String lastname = getLastname();
        String middlename = getMiddlename();

        if (StringUtil.isBlank(displayName) && StringUtil.isNotBlank(firstname)) {
            // The session locale decides the order, and a null locale counts as zh_cn, compared
            // ignoring case.
            Object local = SessionUtil.getInstance().getLocal();
            // A missing last name becomes empty so the joins never produce the text null. A null
            // middle name never reaches them, because a blank middle name takes the shorter
            // branch.
            if (lastname == null) {
                lastname = "";
            }
            // Example with firstname Wei, lastname Zhang and no middle name: a null or zh_CN
            // locale gives ZhangWei with no space, and with middlename Da it gives ZhangDaWei.
            if (local == null || "zh_cn".equalsIgnoreCase(local.toString())) {
                if (StringUtil.isBlank(middlename)) {
                    return lastname + firstname;
                }
                else {
                    return lastname + middlename + firstname;
                }
            }
            else {
                if (StringUtil.isBlank(middlename)) {
                    return firstname + " " + lastname;
                }
                else {
                    return firstname + " " + middlename + " " + lastname;
                }
            }
        }
        // Reached when firstname is blank as well, so the stored value comes back as is, even if
        // blank or null.
        return displayName;
    }

    public void setDisplayName(String displayName) {
        super.set("displayname", displayName);
    }

    public Integer getIsEnabled() {
        return super.getInt("isenabled");
    }

    public void setIsEnabled(Integer isEnabled) {
        super.set("isenabled", isEnabled);
    }

    public String getTitle() {
        return (String) super.get("title");
    }

    public void setTitle(String title) {
        super.set("title", title);
    }

    public String getLeaderGuid() {
        return (String) super.get("leaderguid");
    }

    public void setLeaderGuid(String leaderGuid) {
        super.set("leaderguid", leaderGuid);
    }

    public Integer getOrderNumber() {
        return super.getInt("ordernumber");
    }

    public void setOrderNumber(Integer orderNumber) {
        super.set("ordernumber", orderNumber);
    }

    public String getTelephoneOffice() {
        return (String) super.get("telephoneoffice");
    }

    public void setTelephoneOffice(String telephoneOffice) {
        super.set("telephoneoffice", telephoneOffice);
    }

    public String getMobile() {
        return (String) super.get("mobile");
    }

    public void setMobile(String mobile) {
        super.set("mobile", mobile);
    }

    public String getEmail() {
        return (String) super.get("email");
    }

    public void setEmail(String email) {
        super.set("email", email);
    }

    public String getDescription() {
        return (String) super.get("description");
    }

    public void setDescription(String description) {
        super.set("description", description);
    }

    public String getTelephoneHome() {
        return (String) super.get("telephonehome");
    }

    public void setTelephoneHome(String telephoneHome) {
        super.set("telephonehome", telephoneHome);
    }

    public String getFax() {
        return (String) super.get("fax");
    }

    public void setFax(String fax) {
        super.set("fax", fax);
    }

    public Integer getAllowUseEmail() {
        return super.getInt("allowuseemail");
    }

    public void setAllowUseEmail(Integer allowUseEmail) {
        super.set("allowuseemail", allowUseEmail);
    }

    public String getSex() {
        return (String) super.get("sex");
    }

    public void setSex(String sex) {
        super.set("sex", sex);
    }

    public String getOucodeLevel() {
        return (String) super.get("oucodelevel");
    }

    public void setOucodeLevel(String oucodeLevel) {
        super.set("oucodelevel", oucodeLevel);
    }

    public Date getUpDateTime() {
        return super.getDate("updatetime");
    }

    public void setUpDateTime(Date upDateTime) {
        super.set("updatetime", upDateTime);
    }

    // A second unit guid beside ouguid, kept under its own key oldouguid; oldOuGuid is listed in
    // ignore_field.
    public String getOldOuGuid() {
        return (String) super.get("oldouguid");
    }

    public void setOldOuGuid(String oldOuGuid) {
        super.set("oldouguid", oldOuGuid);
    }

    // A JSONObject value is converted through BaseEntity's typed get. Any other value is cast
    // directly, so null returns null and a value of another type throws ClassCastException.
    public FrameUserExtendInfo getUserExtendInfo() {
        Object obj = super.get("userextendinfo");
        if (obj instanceof JSONObject) {
            return super.get("userextendinfo", FrameUserExtendInfo.class);
        }
        else {
            return (FrameUserExtendInfo) obj;
        }
    }

    public void setUserExtendInfo(FrameUserExtendInfo userExtendInfo) {
        super.set("userextendinfo", userExtendInfo);
    }

    public String getFirstname() {
        return (String) super.get("firstname");
    }

    public void setFirstname(String firstname) {
        super.set("firstname", firstname);
    }

    public String getMiddlename() {
        return (String) super.get("middlename");
    }

    public void setMiddlename(String middlename) {
        super.set("middlename", middlename);
    }

    public String getLastname() {
        return (String) super.get("lastname");
    }

    public void setLastname(String lastname) {
        super.set("lastname", lastname);
    }

    public String getTimezone() {
        return (String) super.get("timezone");
    }

    public void setTimezone(String timezone) {
        super.set("timezone", timezone);
    }

    public String getPrelang() {
        return (String) super.get("prelang");
    }

    public void setPrelang(String prelang) {
        super.set("prelang", prelang);
    }

    public String getAdloginid() {
        return (String) super.get("adloginid");
    }

    public void setAdloginid(String adloginid) {
        super.set("adloginid", adloginid);
    }

    // Returns the Boolean as getBoolean gives it, with no default, unlike isCompressImage, which
    // maps null to false.
    public Boolean getupdatePassword() {
        return super.getBoolean("updatepassword");
    }

    public void setUpdatePassword(boolean updatePassword) {
        super.set("updatepassword", updatePassword);
    }

    public String getCurrentSecondOu() {
        return (String) super.get("currentsecondou");
    }

    public void setCurrentSecondOu(String currentSecondOu) {
        super.set("currentsecondou", currentSecondOu);
    }

    // Narrows the return type to FrameUser so callers need no cast; the copy itself comes from
    // BaseEntity's clone.
    @Override
    public FrameUser clone() {
        return (FrameUser) super.clone();
    }

    public String getPinyinInitials() {
        return (String) super.get("pinyininitials");
    }

    public void setPinyinInitials(String pinyinInitials) {
        super.set("pinyininitials", pinyinInitials);
    }

    // updatepwd is a Date held apart from the updatepassword Boolean above; it is in basic_field,
    // while updatePassword is in ignore_field.
    public Date getUpdatePwd() {
        return super.getDate("updatepwd");
    }

    public void setUpdatePwd(Date updatepwd) {
        super.set("updatepwd", updatepwd);
    }

    public String getOpenId() {
        return (String) super.get("openid");
    }

    public void setOpenId(String openid) {
        super.set("openid", openid);
    }
    
    // Stored as a String, not a Boolean like the compression flag below, and listed in
    // ignore_field.
    public String getForceSaveToSoa() {
        return (String) super.get("forcesavetosoa");
    }
    
    public void setForceSaveToSoa(String forcesavetosoa) {
        super.set("forcesavetosoa", forcesavetosoa);
    }
    

    public String getMd5Id() {
        return (String) super.get("md5id");
    }
    
    public void setMd5Id(String Md5Id) {
        super.set("md5id", Md5Id);
    }
    
    /**
     * [描述] 用于同步图片时，压缩图片标识
     */
    public boolean isCompressImage() {
        // A missing or null flag reads as false, so callers get a primitive without an unboxing
        // NullPointerException.
        Boolean compress = super.getBoolean("compressimage");
        if (compress == null) {
            compress = false;
        }
        return compress;
    }
    
    /**
     * [描述] 用于同步图片时，压缩图片标识
     */
    public void setCompressImage(boolean compressImage) {
        // Takes a primitive, so this setter cannot store null.
        super.set("compressimage", compressImage);
    }   
    
    // framemj is in neither annotation list, while issyncthirdparty below is in basic_field.
    public Integer getFrameMj() {
        return super.getInt("framemj");
    }
    
    public void setFrameMj(Integer framemj) {
        super.set("framemj", framemj);
    }
    
    public Integer getIsSyncThirdParty() {
        return super.getInt("issyncthirdparty");
    }
    
    public void setIsSyncThirdParty(Integer issyncthirdparty) {
        super.set("issyncthirdparty", issyncthirdparty);
    }

}
