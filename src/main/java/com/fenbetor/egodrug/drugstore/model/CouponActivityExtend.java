/*
 * Holds the figures of a coupon activity in three groups: order amounts, counts and totals
 * reported after coupons are issued, and the settings the coupon was created with. It is a plain
 * mutable holder with one getter and setter per field and no checks, so any value, including
 * negative numbers or null, is kept exactly as given.
 */
package com.fenbetor.egodrug.drugstore.model;

/*
 * 
 * 优惠券活动各种信息
 */
public class CouponActivityExtend {
	/*
	 * 优惠券订单信息
	 * */
	private float orderFee;//订单金额
	/**
	 * The float amounts start at 0.0 when never set, while every Integer field below starts as
	 * null, so callers must null-check those before unboxing them into int.
	 */
	private float discountFee;//优惠金额
	/*
	 * 优惠券发放后反馈信息
	 * */
	private Integer issuedVoucherNums;//发行的优惠券数
	private Integer takenVoucherNums;//领取的优惠券数
	private Integer usedVoucherNums;//使用的优惠券数
	private float usedSaleFee;//使用总金额
	/**
	 * A float keeps only about seven significant digits, so large totals held here can lose their
	 * last decimal places.
	 */
	private float saleFee;
	/*
	 * 优惠券设置信息
	 * */
	private Integer applyTypeCode;//适用范围代码
	private String applyTypeName;//适用范围
	private Integer joinEquipmenCode;
	private Integer userReceiveCode;//用户领取code
	private Integer deliveryRuleCode;//送货规则
	private String deliveryRuleName;
	/**
	 * deliveryDayNums and userReceiveValidDays are plain day counts held as Integer; no unit
	 * conversion or range check is done on them here.
	 */
	private Integer deliveryDayNums;// 送货天数
	private Integer userReceiveValidDays;//用户领取优惠券有效时间
	
	public Integer getUserReceiveValidDays() {
		return userReceiveValidDays;
	}
	public void setUserReceiveValidDays(Integer userReceiveValidDays) {
		this.userReceiveValidDays = userReceiveValidDays;
	}
	public float getOrderFee() {
		return orderFee;
	}
	public void setOrderFee(float orderFee) {
		this.orderFee = orderFee;
	}
	public float getDiscountFee() {
		return discountFee;
	}
	public void setDiscountFee(float discountFee) {
		this.discountFee = discountFee;
	}
	public Integer getIssuedVoucherNums() {
		return issuedVoucherNums;
	}
	public void setIssuedVoucherNums(Integer issuedVoucherNums) {
		this.issuedVoucherNums = issuedVoucherNums;
	}
	public Integer getTakenVoucherNums() {
		return takenVoucherNums;
	}
	public void setTakenVoucherNums(Integer takenVoucherNums) {
		this.takenVoucherNums = takenVoucherNums;
	}
	public Integer getUsedVoucherNums() {
		return usedVoucherNums;
	}
	public void setUsedVoucherNums(Integer usedVoucherNums) {
		this.usedVoucherNums = usedVoucherNums;
	}
	public float getUsedSaleFee() {
		return usedSaleFee;
	}
	public void setUsedSaleFee(float usedSaleFee) {
		this.usedSaleFee = usedSaleFee;
	}
	public float getSaleFee() {
		return saleFee;
	}
	public void setSaleFee(float saleFee) {
		this.saleFee = saleFee;
	}
	public Integer getApplyTypeCode() {
		return applyTypeCode;
	}
	public void setApplyTypeCode(Integer applyTypeCode) {
		this.applyTypeCode = applyTypeCode;
	}
	public String getApplyTypeName() {
		return applyTypeName;
	}
	public void setApplyTypeName(String applyTypeName) {
		this.applyTypeName = applyTypeName;
	}
	public Integer getJoinEquipmenCode() {
		return joinEquipmenCode;
	}
	public void setJoinEquipmenCode(Integer joinEquipmenCode) {
		this.joinEquipmenCode = joinEquipmenCode;
	}
	public Integer getUserReceiveCode() {
		return userReceiveCode;
	}
	public void setUserReceiveCode(Integer userReceiveCode) {
		this.userReceiveCode = userReceiveCode;
	}
	public Integer getDeliveryRuleCode() {
		return deliveryRuleCode;
	}
	public void setDeliveryRuleCode(Integer deliveryRuleCode) {
		this.deliveryRuleCode = deliveryRuleCode;
	}
	public String getDeliveryRuleName() {
		return deliveryRuleName;
	}
	public void setDeliveryRuleName(String deliveryRuleName) {
		this.deliveryRuleName = deliveryRuleName;
	}
	public Integer getDeliveryDayNums() {
		return deliveryDayNums;
	}
	public void setDeliveryDayNums(Integer deliveryDayNums) {
		this.deliveryDayNums = deliveryDayNums;
	}
	
	
}
