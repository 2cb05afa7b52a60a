/*
 * Carries one medicine purchase record of a shop member as a serializable bean: record, shop and
 * member ids, medicine name, number, dosage, purchase and creation dates, and a total fee.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class MemberMedicinePurchaseModel implements Serializable {
	private static final long serialVersionUID = -7920645674218543072L;
	private long shopMemberPurchaseRecordId;
	private long shopInfoId;
	private long shopMemberId;
	private String medicineName;
	/**
	 * Kept as a String, so any text is accepted and no arithmetic is done on it here.
	 */
	private String number;
	private String purchaseDate;
	private String dosage;
	
	
	
	public long getShopMemberPurchaseRecordId() {
		return shopMemberPurchaseRecordId;
	}
	public void setShopMemberPurchaseRecordId(long shopMemberPurchaseRecordId) {
		this.shopMemberPurchaseRecordId = shopMemberPurchaseRecordId;
	}
	public long getShopInfoId() {
		return shopInfoId;
	}
	public void setShopInfoId(long shopInfoId) {
		this.shopInfoId = shopInfoId;
	}
	public long getShopMemberId() {
		return shopMemberId;
	}
	public void setShopMemberId(long shopMemberId) {
		this.shopMemberId = shopMemberId;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getMedicineName() {
		return medicineName;
	}
	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public float getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(float totalFee) {
		this.totalFee = totalFee;
	}
	/**
	 * Declared after the accessors that use them; Java allows field use anywhere in the class, so
	 * the order has no effect. totalFee is a primitive float and reads 0.0 when unset.
	 */
	private String createDate;
	private float totalFee;
	public String getDosage() {
		return dosage;
	}
	public void setDosage(String dosage) {
		this.dosage = dosage;
	}
	public String getPurchaseDate() {
		return purchaseDate;
	}
	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
}
