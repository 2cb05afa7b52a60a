/*
 * Holds one refund request for an order as a plain serializable bean. It carries refund
 * identifiers, reason, amount, status, evidence images and timestamps, plus order amounts, order
 * status and the shop's response stored alongside. Every member is a private field with a matching
 * getter and setter, and no method checks, converts or links values, so the code that fills the
 * object decides what each field means. Object-typed fields stay null until set, while the four
 * float fields read as 0 when never set, so an unset amount cannot be told apart from a real zero.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

//退款信息
public class OrderRefundInfo implements Serializable{

	/**
	 * Boxed Integer ids and codes here are null until set, unlike the primitive float amounts
	 * further down.
	 */
	private Integer	 orderRefundId;//退款id	
	private Integer orderId;//订单号	integer
	private Integer	userid;//用户id	integer
	private Integer	shopInfoId;//门店id	integer
	/**
	 * The refund serial number is a String kept apart from the numeric orderRefundId, and nothing
	 * in this class relates the two.
	 */
	private String	refundNo;//退款流水号	String
	private Integer	refundReasonCode;//退款原因代码	integer,10,90-其他
	private String	refundReasonName;//退款原因名称	String
	/**
	 * A float stores the amount in binary, so a value such as 0.1 is held only approximately, and
	 * sums built from these fields can differ by small fractions.
	 */
	private float	refundMoney;//退款金额	float
	/**
	 * Dates throughout this class are plain Strings with no parsing, so their format is whatever
	 * the producer supplies, and ordering them needs parsing outside this class.
	 */
	private String	expectRefundDate;//期望的退款日期	String
	/**
	 * This is a single String, not a list, so if several images are carried, their separator is
	 * set by the producer rather than by this class.
	 */
	private String	certificateImages;//证明图片（疾病证明）	String
	/**
	 * Code and name are two independent fields, and setRefundStatusCode does not update
	 * refundStatusName, so code that changes the status has to set both to keep them consistent.
	 */
	private Integer	refundStatusCode;//退款状态码（10-待审核，20-待退货，30-待退款，40-退款成功， 50-退款驳回，60-退款失败，70-退货失败	integer
	private String	refundStatusName;//退款状态名称（待审核，待退货，待退款，退款成功，退款失败）	String
	private String	createDate;//创建时间	String
	private String	updateDate;//修改时间	String
	private Integer isDelete;//逻辑删除	integer
	private String refundGoodsName;
	private String refundApplyDesc;
	private String userRefundApplyDate;
	private String userPhoneNumber;
	/**
	 * orderPrice, orderTotalFee and deliveryFee are set independently and the class never computes
	 * the total from the other two, so a price of 20 with delivery of 5 gives a total of 25 only
	 * if the caller stores 25.
	 */
	private float orderPrice;
	private float orderTotalFee;
	private float deliveryFee;
	/**
	 * Like the refund status, the order status code and its name are two fields that the setters
	 * never keep in step.
	 */
	private Integer orderStatus;
	private String orderStatusName;
	/**
	 * Both stay null until a setter is called, so a missing refusal reason reads as null, not as
	 * an empty string.
	 */
	private String shopRefuseReason;
	private String shopOpDate;
	
	public Integer getOrderRefundId() {
		return orderRefundId;
	}
	public void setOrderRefundId(Integer orderRefundId) {
		this.orderRefundId = orderRefundId;
	}
	public Integer getOrderId() {
		return orderId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	public Integer getUserid() {
		return userid;
	}
	public void setUserid(Integer userid) {
		this.userid = userid;
	}
	public Integer getShopInfoId() {
		return shopInfoId;
	}
	public void setShopInfoId(Integer shopInfoId) {
		this.shopInfoId = shopInfoId;
	}
	public String getRefundNo() {
		return refundNo;
	}
	public void setRefundNo(String refundNo) {
		this.refundNo = refundNo;
	}
	public Integer getRefundReasonCode() {
		return refundReasonCode;
	}
	public void setRefundReasonCode(Integer refundReasonCode) {
		this.refundReasonCode = refundReasonCode;
	}
	public String getRefundReasonName() {
		return refundReasonName;
	}
	public void setRefundReasonName(String refundReasonName) {
		this.refundReasonName = refundReasonName;
	}
	public float getRefundMoney() {
		return refundMoney;
	}
	public void setRefundMoney(float refundMoney) {
		this.refundMoney = refundMoney;
	}
	public String getExpectRefundDate() {
		return expectRefundDate;
	}
	public void setExpectRefundDate(String expectRefundDate) {
		this.expectRefundDate = expectRefundDate;
	}
	public String getCertificateImages() {
		return certificateImages;
	}
	public void setCertificateImages(String certificateImages) {
		this.certificateImages = certificateImages;
	}
	public Integer getRefundStatusCode() {
		return refundStatusCode;
	}
	public void setRefundStatusCode(Integer refundStatusCode) {
		this.refundStatusCode = refundStatusCode;
	}
	public String getRefundStatusName() {
		return refundStatusName;
	}
	public void setRefundStatusName(String refundStatusName) {
		this.refundStatusName = refundStatusName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public Integer getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}
	public String getRefundGoodsName() {
		return refundGoodsName;
	}
	public void setRefundGoodsName(String refundGoodsName) {
		this.refundGoodsName = refundGoodsName;
	}
	public String getRefundApplyDesc() {
		return refundApplyDesc;
	}
	public void setRefundApplyDesc(String refundApplyDesc) {
		this.refundApplyDesc = refundApplyDesc;
	}
	public String getUserRefundApplyDate() {
		return userRefundApplyDate;
	}
	public void setUserRefundApplyDate(String userRefundApplyDate) {
		this.userRefundApplyDate = userRefundApplyDate;
	}
	public String getUserPhoneNumber() {
		return userPhoneNumber;
	}
	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}
	public float getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(float orderPrice) {
		this.orderPrice = orderPrice;
	}
	public float getOrderTotalFee() {
		return orderTotalFee;
	}
	public void setOrderTotalFee(float orderTotalFee) {
		this.orderTotalFee = orderTotalFee;
	}
	public float getDeliveryFee() {
		return deliveryFee;
	}
	public void setDeliveryFee(float deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
	public Integer getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderStatusName() {
		return orderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	public String getShopRefuseReason() {
		return shopRefuseReason;
	}
	public void setShopRefuseReason(String shopRefuseReason) {
		this.shopRefuseReason = shopRefuseReason;
	}
	public String getShopOpDate() {
		return shopOpDate;
	}
	public void setShopOpDate(String shopOpDate) {
		this.shopOpDate = shopOpDate;
	}
	
	
	
	
	
	
	
}
