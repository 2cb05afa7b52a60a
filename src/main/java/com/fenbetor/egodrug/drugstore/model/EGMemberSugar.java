/*
 * Records one blood glucose reading for a member: the member id, the measured value with its unit
 * text, a code and name for the measuring time, and a status flag. Every field has a plain getter
 * and setter with no validation.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 用户血糖信息类
 * 
 */
public class EGMemberSugar implements Serializable {

	/**
	 * Numeric fields are primitives, so a reading that was never filled in has shopMemberId 0,
	 * measureValue 0.0 and both codes 0 rather than null.
	 */
	private long shopMemberId;// 病人id
	private float measureValue;// 测量值
	private int measureTimeCode;// 测量时间代码
	private String measureTimeName;// 测量时间名称
	/**
	 * sugarStatus is 1 for abnormal and 2 for normal; the default 0 matches neither, so a reading
	 * whose status was never set is neither abnormal nor normal.
	 */
	private int sugarStatus;// 状态1异常，2正常
	/**
	 * unit is free text stored beside measureValue and nothing converts between units, so two
	 * values compare directly only when their unit strings match.
	 */
	private String unit;// 单位

	public long getShopMemberId() {
		return shopMemberId;
	}

	public void setShopMemberId(long shopMemberId) {
		this.shopMemberId = shopMemberId;
	}

	public float getMeasureValue() {
		return measureValue;
	}

	public void setMeasureValue(float measureValue) {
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

	public int getSugarStatus() {
		return sugarStatus;
	}

	public void setSugarStatus(int sugarStatus) {
		this.sugarStatus = sugarStatus;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
