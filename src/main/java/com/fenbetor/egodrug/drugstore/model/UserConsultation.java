/*
 * Describes one user's consultation record. It holds ids linking to a user, outpatient visit,
 * prescription and order, and keeps the type and status each as a code plus a display name. It
 * also holds start and update dates as text, a location, a message id and two shop counts. Values
 * pass through the accessors unchanged.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * @Description: 在线会诊用户，中心分组
 *
 */
public class UserConsultation implements Serializable {

	/**
	 * Ids and counts are boxed Integer, so absent values are null and must be checked before
	 * unboxing.
	 */
	private Integer userConsultationId;
	private Integer userid;
	/**
	 * Code and name are stored independently; nothing keeps consultationTypeName matching
	 * consultationTypeCode, and the same holds for statusCode and statusName.
	 */
	private Integer consultationTypeCode;
	private String consultationTypeName;
	private Integer statusCode;
	private String statusName;
	/**
	 * An Integer rather than a boolean, so it can be null, and its value meanings are not defined
	 * in this class.
	 */
	private Integer isdelivery;
	/**
	 * Dates are strings, so ordering or comparing them needs parsing in whatever format the source
	 * uses.
	 */
	private String startDate;
	private String updateDate;
	/**
	 * lat and lng are primitive doubles, so an unset location reads as 0.0 rather than null.
	 */
	private double lat;
	private double lng;
	/**
	 * Primitive long, unlike the other ids, so a missing message id reads as 0 rather than null.
	 */
	private long msgId;
	private Integer outpatientId;
	private Integer prescriptionInfoId;
	private Integer shopNum;
	private Integer shopOfferNum;
	/**
	 * An Integer here, while StoreBean holds orderId as Long, so passing one to the other needs a
	 * conversion.
	 */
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

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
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

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public Integer getOutpatientId() {
		return outpatientId;
	}

	public void setOutpatientId(Integer outpatientId) {
		this.outpatientId = outpatientId;
	}

	public Integer getPrescriptionInfoId() {
		return prescriptionInfoId;
	}

	public void setPrescriptionInfoId(Integer prescriptionInfoId) {
		this.prescriptionInfoId = prescriptionInfoId;
	}

	public Integer getShopNum() {
		return shopNum;
	}

	public void setShopNum(Integer shopNum) {
		this.shopNum = shopNum;
	}

	public Integer getShopOfferNum() {
		return shopOfferNum;
	}

	public void setShopOfferNum(Integer shopOfferNum) {
		this.shopOfferNum = shopOfferNum;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}


}
