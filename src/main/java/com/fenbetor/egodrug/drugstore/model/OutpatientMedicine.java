/*
 * Describes one medicine line of a prescription as a serializable bean. It holds the name, form,
 * specification, total and per-dose quantities with units, usage method and frequency, start and
 * end of use, and ids linking it to the outpatient record, prescription and organisation. It also
 * carries two nested objects, a shop offer detail and a shop medicine, so a single line can travel
 * with its quote and shop data attached. All members are private fields reached only through plain
 * getters and setters with no checks, and every numeric field is a boxed Integer that stays null
 * when absent.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 处方信息
 */
public class OutpatientMedicine implements Serializable{
	
	/**
	 * 通用名称
	 */
	private String commonName;
	
	/**
	 * 剂型
	 */
	private String dosageForm;
	
	/**
	 * 规格
	 */
	private String specification;
	
	/**
	 * 总量
	 */
	private Integer totalQuantity;
	
	/**
	 * 总量单位
	 */
	private String totalUnit;
	/**
	 * The per-dose amount is a boxed Integer, so a fractional dose cannot be stored here and an
	 * absent value is null; its unit is held separately in doseUnit.
	 */
	private Integer doseQuantity;
	/**
	 * 单次剂量单位
	 */
	private String doseUnit;
	
	/**
	 * 药品类型名称
	 */
	private String medicineTypeName;
	
	/**
	 * 总共天数
	 */
	private String totalDay;
	
	/**
	 * 用法方式
	 */
	private String methodDetail;
	
	/**
	 * 频率
	 */
	private String freqName;
	
	/**
	 * 开始使用时间
	 */
	private String startDate;
	/**
	 * 停止使用时间
	 */
	private String endDate;
	
	/**
	 * 报价信息
	 */
	private ShopOfferDetailDTO shopOfferDetailDTO;
	/**
	 * freqCode sits beside the descriptive freqName, and method sits beside methodDetail; the
	 * setters keep neither pair in step, so a caller changing one should also set its partner.
	 */
	private String freqCode;
	private Integer method;
	/**
	 * orgId, outpatientId, outpatientMedicineId and prescriptionInfoId are boxed ids that are null
	 * until set. prescriptionInfoId has the same Integer type as in PrescriptionDetailInfo and
	 * QuoteHistory, so values copy across directly, while PrescriptionRecord holds it as a long.
	 */
	private Integer orgId;
	private Integer outpatientId;
	private Integer outpatientMedicineId;
	
	private Integer prescriptionInfoId;
	
	/**
	 * getShopMedicineDTO hands back the stored instance itself, so changes made through it show up
	 * in this medicine line.
	 */
	private ShopMedicineDTO shopMedicineDTO;

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public String getDosageForm() {
		return dosageForm;
	}

	public void setDosageForm(String dosageForm) {
		this.dosageForm = dosageForm;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public Integer getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public String getTotalUnit() {
		return totalUnit;
	}

	public void setTotalUnit(String totalUnit) {
		this.totalUnit = totalUnit;
	}

	public Integer getDoseQuantity() {
		return doseQuantity;
	}

	public void setDoseQuantity(Integer doseQuantity) {
		this.doseQuantity = doseQuantity;
	}

	public String getDoseUnit() {
		return doseUnit;
	}

	public void setDoseUnit(String doseUnit) {
		this.doseUnit = doseUnit;
	}

	public String getMedicineTypeName() {
		return medicineTypeName;
	}

	public void setMedicineTypeName(String medicineTypeName) {
		this.medicineTypeName = medicineTypeName;
	}

	public String getTotalDay() {
		return totalDay;
	}

	public void setTotalDay(String totalDay) {
		this.totalDay = totalDay;
	}

	public String getMethodDetail() {
		return methodDetail;
	}

	public void setMethodDetail(String methodDetail) {
		this.methodDetail = methodDetail;
	}

	public String getFreqName() {
		return freqName;
	}

	public void setFreqName(String freqName) {
		this.freqName = freqName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public ShopOfferDetailDTO getShopOfferDetailDTO() {
		return shopOfferDetailDTO;
	}

	public void setShopOfferDetailDTO(ShopOfferDetailDTO shopOfferDetailDTO) {
		this.shopOfferDetailDTO = shopOfferDetailDTO;
	}

	public String getFreqCode() {
		return freqCode;
	}

	public void setFreqCode(String freqCode) {
		this.freqCode = freqCode;
	}

	public Integer getMethod() {
		return method;
	}

	public void setMethod(Integer method) {
		this.method = method;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public Integer getOutpatientId() {
		return outpatientId;
	}

	public void setOutpatientId(Integer outpatientId) {
		this.outpatientId = outpatientId;
	}

	public Integer getOutpatientMedicineId() {
		return outpatientMedicineId;
	}

	public void setOutpatientMedicineId(Integer outpatientMedicineId) {
		this.outpatientMedicineId = outpatientMedicineId;
	}

	public Integer getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public void setPrescriptionInfoId(Integer prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}

	public ShopMedicineDTO getShopMedicineDTO() {
		return shopMedicineDTO;
	}

	public void setShopMedicineDTO(ShopMedicineDTO shopMedicineDTO) {
		this.shopMedicineDTO = shopMedicineDTO;
	}

	
	
	
	

}
