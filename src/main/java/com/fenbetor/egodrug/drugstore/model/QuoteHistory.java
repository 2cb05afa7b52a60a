/*
 * Represents one entry in a consultation or quote history. It holds consultation id, user, type,
 * message content and attached resources, voice length, start and end dates, status, delivery
 * flag, sender, message id, coordinates and order id, followed by a prescription id, an offer
 * flag, a quote detail and the prescribed medicines. Fields and accessors are declared in three
 * groups, but all behave the same way: plain storage with no checks. Boxed Integers stay null
 * until set, while lat and lng are primitive doubles that read 0.0 when never set.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

public class QuoteHistory implements Serializable {
	private Integer userConsultationId;
	private Integer userid;
	private Integer	consultationTypeCode;
	private String	consultationTypeName;
	private String	content;
	/**
	 * Resources are held three ways as Strings in resources, resourcesLocal and downloadPath;
	 * nothing here derives one from another, so each must be set by the producer.
	 */
	private String resourceTypeCode;
	private String resources;
	private String resourcesLocal;
	private String downloadPath;
	private Integer voiceLen;
	private String	startDate;
	private String endDate;
	private Integer	statusCode;
	private String	statusName;
	/**
	 * isdelivery and isOffer are Integer flags, not booleans, so a check should handle null as
	 * well as each numeric value.
	 */
	private Integer isdelivery;
	

	private SenderInfo user; 
	private String msgId;
	
	/**
	 * Coordinates default to 0.0 when unset, which is also a valid position, so 0.0,0.0 cannot be
	 * told apart from missing coordinates.
	 */
	private double lat;
	private double lng;
	private Integer orderId;
	
	public Integer getUserConsultationId() {
		return userConsultationId;
	}
	public void setUserConsultationId(Integer userConsultationId) {
		this.userConsultationId = userConsultationId;
	}
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}
	public Integer getConsultationTypeCode() {
		return consultationTypeCode;
	}
	public void setConsultationTypeCode(Integer consultationTypeCode) {
		this.consultationTypeCode = consultationTypeCode;
	}
	public String getConsultationTypeName() {
		return consultationTypeName;
	}
	public void setConsultationTypeName(String consultationTypeName) {
		this.consultationTypeName = consultationTypeName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getResourceTypeCode() {
		return resourceTypeCode;
	}
	public void setResourceTypeCode(String resourceTypeCode) {
		this.resourceTypeCode = resourceTypeCode;
	}
	public String getResources() {
		return resources;
	}
	public void setResources(String resources) {
		this.resources = resources;
	}
	public String getResourcesLocal() {
		return resourcesLocal;
	}
	public void setResourcesLocal(String resourcesLocal) {
		this.resourcesLocal = resourcesLocal;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	public Integer getVoiceLen() {
		return voiceLen;
	}
	public void setVoiceLen(Integer voiceLen) {
		this.voiceLen = voiceLen;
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
	public Integer getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}
	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public Integer getIsdelivery() {
		return isdelivery;
	}
	public void setIsdelivery(Integer isdelivery) {
		this.isdelivery = isdelivery;
	}
	public SenderInfo getUser() {
		return user;
	}
	public void setUser(SenderInfo user) {
		this.user = user;
	}
	public Integer getOrderId() {
		return orderId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	/**
	 * These two fields are declared in the middle of the class after earlier accessors; Java
	 * initialises all instance fields regardless of where they appear, so their placement has no
	 * effect.
	 */
	private Integer prescriptionInfoId;
	private Integer isOffer;
	public Integer getPrescriptionInfoId() {
		return prescriptionInfoId;
	}
	public void setPrescriptionInfoId(Integer prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}
	public Integer getIsOffer() {
		return isOffer;
	}
	public void setIsOffer(Integer isOffer) {
		this.isOffer = isOffer;
	}
	/**
	 * The quote detail and medicine list are stored and returned by reference, so edits made
	 * through the getters change this object.
	 */
	private QuoteDetail shopOfferVO;
	private List<OutpatientMedicine> outpatientMedicineList;
	public QuoteDetail getShopOfferVO() {
		return shopOfferVO;
	}
	public void setShopOfferVO(QuoteDetail shopOfferVO) {
		this.shopOfferVO = shopOfferVO;
	}
	public List<OutpatientMedicine> getOutpatientMedicineList() {
		return outpatientMedicineList;
	}
	public void setOutpatientMedicineList(List<OutpatientMedicine> outpatientMedicineList) {
		this.outpatientMedicineList = outpatientMedicineList;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	
}
