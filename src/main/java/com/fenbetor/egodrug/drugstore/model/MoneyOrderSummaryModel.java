/*
 * Collects order, member and payment totals for one date as a report row. Most members are plain
 * getter and setter pairs; two are not: getDate strips dashes from the stored date and writes the
 * result back, and getBussinessMoney derives a net figure from the order total and the refund
 * amount instead of storing one.
 */
package com.fenbetor.egodrug.drugstore.model;

public class MoneyOrderSummaryModel {
	private String date;//日期
	private long sumCount;//订单总数
	private long completeOrderCount;//已完成订单
	private long sameDayOrderCount;//当日订单数
	private long closeOrderCount;//关闭订单数
	private long measureCount;//测量订单数
	private long addMemberCount;//新增会员数
	private long memberCount;//线下会员
	private long ucNums;//接单数
	private long measurePurchaseCount;//测量且购药
	private long lineMemberCount;//线下注册会员
	/**
	 * The first two amounts are double and the rest float; code that mixes them in one expression
	 * gets a double result.
	 */
	private double onlinePayMoney;//线上支付金额（已完成的）
	private double sameDayBusinessMoney;//当日成交金额
	private float sumTotalFee;//订单总金额
	private float refundMoney;//退款金额
	private float aliPay;//支付宝支付
	private float wxPay;//微信支付
	private float rate;//全平台点评次数
	
	public float getSumTotalFee() {
		return sumTotalFee;
	}
	public void setSumTotalFee(float sumTotalFee) {
		this.sumTotalFee = sumTotalFee;
	}
	
	public float getRefundMoney() {
		return refundMoney;
	}
	public void setRefundMoney(float refundMoney) {
		this.refundMoney = refundMoney;
	}
	public long getSumCount() {
		return sumCount;
	}
	public void setSumCount(long sumCount) {
		this.sumCount = sumCount;
	}
	
	
	public long getOfferSendNums() {
		return offerSendNums;
	}
	public void setOfferSendNums(long offerSendNums) {
		this.offerSendNums = offerSendNums;
	}
	public long getOfferOrderNums() {
		return offerOrderNums;
	}
	public void setOfferOrderNums(long offerOrderNums) {
		this.offerOrderNums = offerOrderNums;
	}
	/**
	 * Declared below their accessors; field order in the class has no effect on the getters above.
	 */
	private long offerOrderNums;
	private long offerSendNums;
	
	private long refundNum;//退款单数（已完全退款完成）
	
	
	public double getSameDayBusinessMoney() {
		return sameDayBusinessMoney;
	}
	public void setSameDayBusinessMoney(double sameDayBusinessMoney) {
		this.sameDayBusinessMoney = sameDayBusinessMoney;
	}
	public double getOnlinePayMoney() {
		return onlinePayMoney;
	}
	public void setOnlinePayMoney(double onlinePayMoney) {
		this.onlinePayMoney = onlinePayMoney;
	}
	public long getCompleteOrderCount() {
		return completeOrderCount;
	}
	public void setCompleteOrderCount(long completeOrderCount) {
		this.completeOrderCount = completeOrderCount;
	}
	public long getSameDayOrderCount() {
		return sameDayOrderCount;
	}
	public void setSameDayOrderCount(long sameDayOrderCount) {
		this.sameDayOrderCount = sameDayOrderCount;
	}
	public long getCloseOrderCount() {
		return closeOrderCount;
	}
	public void setCloseOrderCount(long closeOrderCount) {
		this.closeOrderCount = closeOrderCount;
	}
	public long getUcNums() {
		return ucNums;
	}
	public void setUcNums(long ucNums) {
		this.ucNums = ucNums;
	}

	public long getAddMemberCount() {
		return addMemberCount;
	}
	public void setAddMemberCount(long addMemberCount) {
		this.addMemberCount = addMemberCount;
	}
	public long getLineMemberCount() {
		return lineMemberCount;
	}
	public void setLineMemberCount(long lineMemberCount) {
		this.lineMemberCount = lineMemberCount;
	}
	public String getDate() {
		// date must be set before this call, since indexOf is called on it. When a dash is present
		// every dash is removed and the field itself is overwritten, so, for example, 12-34 is
		// stored and returned as 1234 and later calls see no dash.
		if(date.indexOf("-")!=-1){
			date=date.replace("-","");
		}
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public long getMeasurePurchaseCount() {
		return measurePurchaseCount;
	}
	public void setMeasurePurchaseCount(long measurePurchaseCount) {
		this.measurePurchaseCount = measurePurchaseCount;
	}
	public float getRate() {
		return rate;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	public long getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
	}
	public long getMeasureCount() {
		return measureCount;
	}
	public void setMeasureCount(long measureCount) {
		this.measureCount = measureCount;
	}
	/**
	 * Computed on every call rather than stored, with no setter: for sumTotalFee 100.0 and
	 * refundMoney 20.5 it returns 79.5. It can go negative if refunds exceed the total, since no
	 * floor is applied.
	 */
	public float getBussinessMoney() {
		return sumTotalFee-refundMoney;
	}
	public float getAliPay() {
		return aliPay;
	}
	public void setAliPay(float aliPay) {
		this.aliPay = aliPay;
	}
	public float getWxPay() {
		return wxPay;
	}
	public void setWxPay(float wxPay) {
		this.wxPay = wxPay;
	}
	public long getRefundNum() {
		return refundNum;
	}
	public void setRefundNum(long refundNum) {
		this.refundNum = refundNum;
	}
}
