/*
 * Summary row for one electronic prescription record: code, doctor, patient name, sex, age,
 * hospital, visit date, diagnosis text, prescription id and a validity status. It does not
 * implement Serializable, and its accessors store values as given.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 查看电子处方记录
 */
public class PrescriptionRecord {
	private String prescriptionCode;
	private String doctorName;
	private String name;
	private String sexName;
	private String age;
	private String hospName;
	private String seeDate;
	/**
	 * The id is a primitive long here while other models hold prescriptionInfoId as an Integer, so
	 * copying from them throws NullPointerException on a null id, copying back needs a narrowing
	 * cast, and an unset id reads as 0.
	 */
	private long prescriptionInfoId;
	/**
	 * This is a primitive int, so 0 is both the default and a possible real status.
	 */
	private int validStatus;
	
	private String icdDesc;
	
	

	public int getValidStatus() {
		return validStatus;
	}

	public void setValidStatus(int validStatus) {
		this.validStatus = validStatus;
	}

	public String getPrescriptionCode() {
		return prescriptionCode;
	}

	public void setPrescriptionCode(String prescriptionCode) {
		this.prescriptionCode = prescriptionCode;
	}

	public String getSeeDate() {
		return seeDate;
	}

	public void setSeeDate(String seeDate) {
		this.seeDate = seeDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getIcdDesc() {
		return icdDesc;
	}

	public void setIcdDesc(String icdDesc) {
		this.icdDesc = icdDesc;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

	public String getHospName() {
		return hospName;
	}

	public void setHospName(String hospName) {
		this.hospName = hospName;
	}

	public long getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public void setPrescriptionInfoId(long prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}
	

}
