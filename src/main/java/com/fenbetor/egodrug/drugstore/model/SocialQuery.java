/*
 * Holds one person's social insurance record entirely as strings: identity, employer, insurance
 * type, card state, account balance and zoning. Dates, money and the year are text too, so any
 * arithmetic or formatting must parse them first. The object is Serializable and, as
 * SocialQueryInfo shows, travels as the data payload of a response bean. Its toString lists all
 * seventeen fields.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class SocialQuery implements Serializable{

	/**
	 * Fixed version number for Java serialization; changing it makes instances serialized under
	 * the old value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 2417891359613394998L;
	/**
	 * The fields are public and the accessors below add no checks, so reading or writing a field
	 * directly has the same effect as going through its getter or setter.
	 */
	public String medicalId;//个人编号
	public String identity;//身份证号
	public String name;//姓名
	public String companyName;//单位名称
	public String companyTypeName;//单位性质（公费，事业等）
	public String workTypeName;//工作类别（干部，合同等）
	public String personalIdentityName;//人员身份
	public String birthday;//出生日期
	public String telephone;//办公电话
	public String address;//地址
	/**
	 * Kept as a string amount, so a value such as "3500" is stored as-is; numeric use needs an
	 * explicit parse, which throws NumberFormatException on empty or non-numeric text.
	 */
	public String paymentSalary;//上期缴费工资(单位:元)
	public String healthTypeName;//险种
	public String cardStateName;//卡状态
	public String ssid;//社保卡号
	/**
	 * Held as text rather than a number, so code needing the year as an integer must parse it and
	 * handle any non-digit characters.
	 */
	public String carriedForwardYear;//结转年度(XXXX年)

	/**
	 * The balance is also text; every getter and setter here passes strings through unchanged,
	 * with no trimming, null check or validation.
	 */
	public String healthAccountBalance;//帐户余额
	public String zoningCode;//统筹区
	
	public String getMedicalId() {
		return medicalId;
	}
	public void setMedicalId(String medicalId) {
		this.medicalId = medicalId;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyTypeName() {
		return companyTypeName;
	}
	public void setCompanyTypeName(String companyTypeName) {
		this.companyTypeName = companyTypeName;
	}
	public String getWorkTypeName() {
		return workTypeName;
	}
	public void setWorkTypeName(String workTypeName) {
		this.workTypeName = workTypeName;
	}
	public String getPersonalIdentityName() {
		return personalIdentityName;
	}
	public void setPersonalIdentityName(String personalIdentityName) {
		this.personalIdentityName = personalIdentityName;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPaymentSalary() {
		return paymentSalary;
	}
	public void setPaymentSalary(String paymentSalary) {
		this.paymentSalary = paymentSalary;
	}
	public String getHealthTypeName() {
		return healthTypeName;
	}
	public void setHealthTypeName(String healthTypeName) {
		this.healthTypeName = healthTypeName;
	}
	public String getCardStateName() {
		return cardStateName;
	}
	public void setCardStateName(String cardStateName) {
		this.cardStateName = cardStateName;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getCarriedForwardYear() {
		return carriedForwardYear;
	}
	public void setCarriedForwardYear(String carriedForwardYear) {
		this.carriedForwardYear = carriedForwardYear;
	}
	public String getHealthAccountBalance() {
		return healthAccountBalance;
	}
	public void setHealthAccountBalance(String healthAccountBalance) {
		this.healthAccountBalance = healthAccountBalance;
	}
	public String getZoningCode() {
		return zoningCode;
	}
	public void setZoningCode(String zoningCode) {
		this.zoningCode = zoningCode;
	}
	/**
	 * Static accessor that returns the serialization version boxed as a Long; it reads the
	 * constant, not any instance state.
	 */
	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
		// Built by string concatenation, so a null field prints as the literal "null" instead of
		// throwing.
		return "SocialQuery [medicalId=" + medicalId + ", identity=" + identity
				+ ", name=" + name + ", companyName=" + companyName
				+ ", companyTypeName=" + companyTypeName + ", workTypeName="
				+ workTypeName + ", personalIdentityName="
				+ personalIdentityName + ", birthday=" + birthday
				+ ", telephone=" + telephone + ", address=" + address
				+ ", paymentSalary=" + paymentSalary + ", healthTypeName="
				+ healthTypeName + ", cardStateName=" + cardStateName
				+ ", ssid=" + ssid + ", carriedForwardYear="
				+ carriedForwardYear + ", healthAccountBalance="
				+ healthAccountBalance + ", zoningCode=" + zoningCode + "]";
	}
	
	

}
