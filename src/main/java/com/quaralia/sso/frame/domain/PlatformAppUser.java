/*
 * Holds a platform application user as an entity stored in table platform_app_user, keyed by
 * userguid, and it is Serializable as well as Cloneable. Each accessor pair goes through one
 * lowercase key in the BaseEntity storage. Text values are cast from the raw value, while times,
 * the image bytes and the verified level are read through getDate, getBytes and getInt.
 */
package com.quaralia.sso.frame.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;
import java.util.Date;

@Entity(table="platform_app_user",id="userguid")
public class PlatformAppUser extends BaseEntity implements Cloneable, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompiles, as long as
	 * this number is left unchanged.
	 */
	private static final long serialVersionUID = -17992212579290128L;
 
	public PlatformAppUser() {
		super();
	}

	public String getUserGuid() {
		return (String) super.get("userguid");
	}

	public void setUserGuid(String userGuid) {
		super.set("userguid", userGuid);
	}

	public String getLoginId() {
		return (String) super.get("loginid");
	}

	public void setLoginId(String loginId) {
		super.set("loginid", loginId);
	}

	public String getDisplayName() {
		return (String) super.get("displayname");
	}

	public void setDisplayName(String displayName) {
		super.set("displayname", displayName);
	}

	public String getPassword() {
		return (String) super.get("password");
	}

	public void setPassword(String password) {
		super.set("password", password);
	}

	public String getMobile() {
		return (String) super.get("mobile");
	}

	public void setMobile(String mobile) {
		super.set("mobile", mobile);
	}
	
	public String getIDCard() {
		return (String) super.get("idcard");
	}

	public void setIDCard(String idCard) {
		super.set("idcard", idCard);
	}

	/**
	 * This returns primitive int, unlike getIsDisable in the extension entity, so it can never
	 * report an absent level as null.
	 */
	public int getVerifiedLevel() {
		return  super.getInt("verifiedlevel");
	}

	public void setVerifiedLevel(int verifiedLevel) {
        super.set("verifiedlevel", verifiedLevel);
	}

	public String getEmail() {
		return (String) super.get("email");
	}

	public void setEmail(String email) {
		super.set("email", email);
	}
	
	public String getAddress() {
		return (String) super.get("address");
	}
	
	public void setAddress(String address) {
		super.set("address", address);
	}

	public String getPostcode() {
		return (String) super.get("postcode");
	}

	public void setPostcode(String postcode) {
		super.set("postcode", postcode);
	}

	public String getAreaCode() {
		return (String) super.get("areacode");
	}

	public void setAreaCode(String areaCode) {
		super.set("areacode", areaCode);
	}

	public String getAreaName() {
		return (String) super.get("areaname");
	}

	public void setAreaName(String areaName) {
		super.set("areaname", areaName);
	}

	public String getCityName() {
		return (String) super.get("cityname");
	}

	public void setCityName(String cityName) {
		super.set("cityname", cityName);
	}

	public String getPostAddress() {
		return (String) super.get("postaddress");
	}

	public void setPostAddress(String postAddress) {
		super.set("postaddress", postAddress);
	}

	public String getAlipayUserId() {
		return (String) super.get("alipayuserid");
	}

	/**
	 * setaAlipayUserId pairs with getAlipayUserId only through the key "alipayuserid". Callers
	 * must use the setter's name as it stands.
	 */
	public void setaAlipayUserId(String alipayUserId) {
		super.set("alipayuserid", alipayUserId);
	}
	
	public String getRealName() {
		return (String) super.get("realname");
	}

	/**
	 * setaRealName likewise pairs with getRealName through the key "realname".
	 */
	public void setaRealName(String realName) {
		super.set("realname", realName);
	}
	
	/**
	 * The image bytes ("userimage") and their type ("imagetype") are separate keys with
	 * interleaved accessors. Setting one leaves the other unchanged.
	 */
	public byte[] getUserImage() {
		return super.getBytes("userimage");
	}
	
	public void setImageType(String imageType) {
		super.set("imagetype", imageType);
	}
	
	public String getImageType() {
		return (String) super.get("imagetype");
	}
	
	public void setUserImage(byte[] userImage) {
		super.set("userimage", userImage);
	}
	
	/**
	 * The creation and modification times are stored as the Date passed in. No time-zone
	 * conversion happens in this class, whatever the GMT prefix suggests.
	 */
	public Date getGMTCreateTime() {
		return super.getDate("gmtcreatetime");
	}

	public void setGMTCreateTime(Date gmtCreateTime) {
		super.set("gmtcreatetime", gmtCreateTime);
	}

	public Date getGMTModifiedTime() {
		return super.getDate("gmtmodifiedtime");
	}

	public void setGMTModifiedTime(Date gmtModifiedTime) {
		super.set("gmtmodifiedtime", gmtModifiedTime);
	}

}
