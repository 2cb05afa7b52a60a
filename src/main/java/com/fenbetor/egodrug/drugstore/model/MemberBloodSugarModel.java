/*
 * Carries one blood sugar reading for a shop member as a plain serializable bean: three numeric
 * ids, a measurement date and value, a time-slot code with its display name, a unit and a creation
 * date, each reached only through its getter and setter.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class MemberBloodSugarModel implements Serializable {
	private static final long serialVersionUID = -7920648674218852172L;
	private long shopMemberBloodSugarId;
	private long shopInfoId;
	private long shopMemberId;
	private String measureDate;
	/**
	 * Float rather than float, so a reading with no value stays null; callers that unbox it to a
	 * primitive throw on null.
	 */
	private Float measureValue;
	/**
	 * Code and name are set separately; nothing here keeps measureTimeName matching
	 * measureTimeCode.
	 */
	private int measureTimeCode;
	private String measureTimeName;
	private String unite;
	private String createDate;
	public long getShopMemberBloodSugarId() {
		return shopMemberBloodSugarId;
	}
	public void setShopMemberBloodSugarId(long shopMemberBloodSugarId) {
		this.shopMemberBloodSugarId = shopMemberBloodSugarId;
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
	public String getMeasureDate() {
		return measureDate;
	}
	public void setMeasureDate(String measureDate) {
		this.measureDate = measureDate;
	}
	public Float getMeasureValue() {
		return measureValue;
	}
	public void setMeasureValue(Float measureValue) {
		this.measureValue = measureValue;
	}
	public int getMeasureTimeCode() {
		return measureTimeCode;
	}
	public void setMeasureTimeCode(int measureTimeCode) {
		this.measureTimeCode = measureTimeCode;
	}
	public String getMeasureTimeName() {
		return measureTimeName;
	}
	public void setMeasureTimeName(String measureTimeName) {
		this.measureTimeName = measureTimeName;
	}
	public String getUnite() {
		return unite;
	}
	public void setUnite(String unite) {
		this.unite = unite;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	
}
