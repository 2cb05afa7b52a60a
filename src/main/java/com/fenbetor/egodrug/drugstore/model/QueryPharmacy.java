/*
 * Carries one record whose fields are named for department, hospital and hospital level,
 * registration date, time, code and fee, clearing date, visit number, medicare and other ids,
 * patient name and sex, sub-centre, cashier and total fee. Every field is a public String and also
 * has a getter and setter, so callers can read or write a field either way with the same effect.
 * toString lists all seventeen fields in a fixed bracketed form for logging.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class QueryPharmacy implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms compatible across builds as long as it is
	 * left unchanged; changing it makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -761020941045748642L;
	public String deptName;
	public String clearingDate;
	public String visitNum;
	public String regDate;
	public String regCode;
	public String medicareId;
	public String ssid;
	public String userid;
	public String regTime;
	public String hospName;
	/**
	 * Fees are Strings, so no arithmetic happens here; a caller must parse regFee and totalFee
	 * before summing or comparing them, and a null or non-numeric string fails at that parse.
	 */
	public String regFee;
	public String totalFee;
	public String sexName;
	public String subcenterName;
	public String name;
	public String hospLevelName;
	public String cashierName;
	@Override
	public String toString() {
		// String concatenation turns null fields into the text null, so an unset name prints as
		// name=null rather than throwing.
		return "QueryPharmacy [deptName=" + deptName + ", clearingDate=" + clearingDate + ", visitNum=" + visitNum
				+ ", regDate=" + regDate + ", regCode=" + regCode + ", medicareId=" + medicareId + ", ssid=" + ssid
				+ ", userid=" + userid + ", regTime=" + regTime + ", hospName=" + hospName + ", regFee=" + regFee
				+ ", totalFee=" + totalFee + ", sexName=" + sexName + ", subcenterName=" + subcenterName + ", name="
				+ name + ", hospLevelName=" + hospLevelName + ", cashierName=" + cashierName + "]";
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getClearingDate() {
		return clearingDate;
	}
	public void setClearingDate(String clearingDate) {
		this.clearingDate = clearingDate;
	}
	public String getVisitNum() {
		return visitNum;
	}
	public void setVisitNum(String visitNum) {
		this.visitNum = visitNum;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	public String getRegCode() {
		return regCode;
	}
	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
	public String getMedicareId() {
		return medicareId;
	}
	public void setMedicareId(String medicareId) {
		this.medicareId = medicareId;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getRegTime() {
		return regTime;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public String getHospName() {
		return hospName;
	}
	public void setHospName(String hospName) {
		this.hospName = hospName;
	}
	public String getRegFee() {
		return regFee;
	}
	public void setRegFee(String regFee) {
		this.regFee = regFee;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public String getSexName() {
		return sexName;
	}
	public void setSexName(String sexName) {
		this.sexName = sexName;
	}
	public String getSubcenterName() {
		return subcenterName;
	}
	public void setSubcenterName(String subcenterName) {
		this.subcenterName = subcenterName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHospLevelName() {
		return hospLevelName;
	}
	public void setHospLevelName(String hospLevelName) {
		this.hospLevelName = hospLevelName;
	}
	public String getCashierName() {
		return cashierName;
	}
	public void setCashierName(String cashierName) {
		this.cashierName = cashierName;
	}
	/**
	 * Boxes the private constant into a Long so its value can be read outside the class.
	 */
	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
}
