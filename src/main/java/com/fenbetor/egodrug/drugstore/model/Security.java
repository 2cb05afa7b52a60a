/*
 * Serializable holder of sixteen String fields describing one user record, read and written
 * through plain getters and setters, plus a toString that prints every field.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class Security implements Serializable{

	/**
	 * Fixed explicitly, so serialized instances still load after class changes that Java treats as
	 * compatible.
	 */
	private static final long serialVersionUID = -1974407891221121909L;
private  String clientUser;
private String userInfoId;
private String userid;
private String name;
private String sexName;
private String sexCode;
/**
 * Kept as a String rather than a boolean, so callers compare text; like every field here it is
 * null until set.
 */
private String isAuth;
private String authTypeCode;
private String authTypeName;
private String idTypeCode;
private String idTypeName;
private String identity;
private String ssid;
private String medicareId;
private String companyName;
private String zoningCode;

public String getUserInfoId() {
return userInfoId;
}
/**
 * Builds a bracketed name=value list of all sixteen fields in declaration order; unset fields
 * print as the text null.
 */
@Override
public String toString() {
	return "Security [clientUser=" + clientUser + ", userInfoId="
			+ userInfoId + ", userid=" + userid + ", name=" + name
			+ ", sexName=" + sexName + ", sexCode=" + sexCode + ", isAuth="
			+ isAuth + ", authTypeCode=" + authTypeCode + ", authTypeName="
			+ authTypeName + ", idTypeCode=" + idTypeCode + ", idTypeName="
			+ idTypeName + ", identity=" + identity + ", ssid=" + ssid
			+ ", medicareId=" + medicareId + ", companyName=" + companyName
			+ ", zoningCode=" + zoningCode + "]";
}

public String getClientUser() {
	return clientUser;
}
public void setClientUser(String clientUser) {
	this.clientUser = clientUser;
}
public void setUserInfoId(String userInfoId) {
this.userInfoId = userInfoId;
}
public String getUserid() {
return userid;
}
public void setUserid(String userid) {
this.userid = userid;
}
public String getName() {
return name;
}
public void setName(String name) {
this.name = name;
}
public String getSexName() {
return sexName;
}
public void setSexName(String sexName) {
this.sexName = sexName;
}
public String getSexCode() {
return sexCode;
}
public void setSexCode(String sexCode) {
this.sexCode = sexCode;
}
public String getIsAuth() {
return isAuth;
}
public void setIsAuth(String isAuth) {
this.isAuth = isAuth;
}
public String getAuthTypeCode() {
return authTypeCode;
}
public void setAuthTypeCode(String authTypeCode) {
this.authTypeCode = authTypeCode;
}
public String getAuthTypeName() {
return authTypeName;
}
public void setAuthTypeName(String authTypeName) {
this.authTypeName = authTypeName;
}
public String getIdTypeCode() {
return idTypeCode;
}
public void setIdTypeCode(String idTypeCode) {
this.idTypeCode = idTypeCode;
}
public String getIdTypeName() {
return idTypeName;
}
public void setIdTypeName(String idTypeName) {
this.idTypeName = idTypeName;
}
public String getIdentity() {
return identity;
}
public void setIdentity(String identity) {
this.identity = identity;
}
public String getSsid() {
return ssid;
}
public void setSsid(String ssid) {
this.ssid = ssid;
}
public String getMedicareId() {
return medicareId;
}
public void setMedicareId(String medicareId) {
this.medicareId = medicareId;
}
public String getCompanyName() {
return companyName;
}
public void setCompanyName(String companyName) {
this.companyName = companyName;
}
public String getZoningCode() {
return zoningCode;
}
public void setZoningCode(String zoningCode) {
this.zoningCode = zoningCode;
}
/**
 * Returns the serialVersionUID constant autoboxed to a Long.
 */
public static Long getSerialversionuid() {
return serialVersionUID;
}



}
