/*
 * Gathers a full prescription for display: status, issue and validity dates, code, id, audit
 * opinion and auditor, the outpatient visit and the list of prescribed medicines, plus allocation
 * and review names and an audit status code. Unlike most neighbouring models it does not implement
 * Serializable, so Java serialization of it throws NotSerializableException. Its accessors store
 * and return values as given, with no checks.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.util.List;

/**
 * 处方详细信息
 */
public class PrescriptionDetailInfo {
	
	
    
    /**
     * 状态名称
     */
    private String statusName;
    
    /**
     * 状态代码
     */
    private int statusCode;
    
    /**
     * 处方开出日期
     */
    private String prescriptionDate;
    
    /**
     * 有效期
     */
    private String validDate;
    
    /**
     * 处方代码
     */
    private String prescriptionCode;
    
    /**
     * 处方信息id
     */
    private Integer prescriptionInfoId;
	
    /**
     * 审核意见
     */
    private String auditOpinion;
    
    /**
     * 审核人员姓名
     */
    private String auditName;
	
	/**
	 * 门诊基本信息
	 */
	private OutpatientDTO outpatient;
	
	/**
	 * 处方药品
	 */
	private List<OutpatientMedicine> outpatientMedicines;
	/**
	 * allocateName and reviewName are free text, and auditStatusCode is a String unlike the int
	 * statusCode, so comparisons against it must use string equality.
	 */
	private String allocateName;
	private String reviewName;
	private String auditStatusCode;

	

	public Integer getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public void setPrescriptionInfoId(Integer prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}

	public String getPrescriptionCode() {
		return prescriptionCode;
	}

	public void setPrescriptionCode(String prescriptionCode) {
		this.prescriptionCode = prescriptionCode;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	/**
	 * statusCode is a primitive int, so an unset status reads as 0 rather than null.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getPrescriptionDate() {
		return prescriptionDate;
	}

	public void setPrescriptionDate(String prescriptionDate) {
		this.prescriptionDate = prescriptionDate;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getAuditOpinion() {
		return auditOpinion;
	}

	public void setAuditOpinion(String auditOpinion) {
		this.auditOpinion = auditOpinion;
	}

	public String getAuditName() {
		return auditName;
	}

	public void setAuditName(String auditName) {
		this.auditName = auditName;
	}

	public OutpatientDTO getOutpatient() {
		return outpatient;
	}

	public void setOutpatient(OutpatientDTO outpatient) {
		this.outpatient = outpatient;
	}

	/**
	 * Returns the stored list itself, so adding or removing through it changes this object; the
	 * list is null until setOutpatientMedicines is called.
	 */
	public List<OutpatientMedicine> getOutpatientMedicines() {
		return outpatientMedicines;
	}

	/**
	 * Keeps the caller's list by reference without copying, so later edits to that list are seen
	 * here.
	 */
	public void setOutpatientMedicines(List<OutpatientMedicine> outpatientMedicineList) {
		this.outpatientMedicines = outpatientMedicineList;
	}

	public String getAllocateName() {
		return allocateName;
	}

	public void setAllocateName(String allocateName) {
		this.allocateName = allocateName;
	}

	public String getReviewName() {
		return reviewName;
	}

	public void setReviewName(String reviewName) {
		this.reviewName = reviewName;
	}

	public String getAuditStatusCode() {
		return auditStatusCode;
	}

	public void setAuditStatusCode(String auditStatusCode) {
		this.auditStatusCode = auditStatusCode;
	}
	
	


}
