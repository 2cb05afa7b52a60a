/*
 * Carries one order as a serializable bean for display and transfer: ids and numbers, shop
 * details, timestamps as strings, consignee data, status and its history, payment and delivery
 * choices, fees, prescription and outpatient links, medicine lines, refund, user and delivery
 * objects, and the user's coordinates. Every method is a plain getter or setter that reads or
 * writes one field; nothing is computed, checked or kept in sync between fields, so callers must
 * keep codes, names and amounts consistent themselves.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 3359288272036637543L;
	/**
	 * orderId is a numeric key while orderNo and tradeNo are free text; the primitive ids read 0
	 * when never set.
	 */
	private long orderId;
	private String orderNo;
	private String tradeNo;
	/**
	 * shopid and shopInfoId are separate fields with separate setters; nothing here ties one to
	 * the other.
	 */
	private long shopid;
	private long shopInfoId;
	private String shopName;
	private String imgUrl;
	
	/**
	 * All timestamps are plain strings; no format is parsed or enforced, so comparing them relies
	 * on whatever format the caller stored.
	 */
	private String createDate;
	private String updateDate;
	private String completeTime;
	/**
	 * An int with no range check; an unset order reads 0.
	 */
	private int isDelete;
	
	//收货人信息
	private String consigneeName;
	private long consigneeAddrId;
	private String consigneeAddress;
	private String consigneePhone;
	
	/**
	 * The setter accepts any int and does not restrict it to the two listed values.
	 */
	private int noticed;		//0-未通知，1-已通知
	/**
	 * status is an Integer and stays null until set, so unboxing it into an int throws; statusName
	 * is a separate field and is not looked up from the code.
	 */
	private Integer status;
	private String statusName;
	private String opUserType;
	private String opDate;		//订单状态变更时间
	/**
	 * Holds whatever list reference was set, null by default; getOrderStatuses returns that same
	 * list, so changes through it are seen by this order.
	 */
	private List<OrderStatuses> orderStatuses;
	
	//支付方式
	private float price;
	/**
	 * Payment and delivery codes are nullable Integer wrappers paired with name strings that the
	 * setters never fill in from the codes.
	 */
	private Integer paymentMethodCode;
	private String paymentMethodName;
	
	//配送方式
	private Integer deliveryMethodCode;
	private String deliveryMethodName;
	private float deliveryFee;		//配送费
	
	/**
	 * totalFee, discountFee, voucherDiscountFee, deliveryFee and price are stored independently;
	 * no getter adds or subtracts them, so any net amount must be worked out by the caller.
	 */
	private float totalFee;			//总价
	private float discountFee;		//优惠金额
	private float voucherDiscountFee;//处方券优惠金额
	
	//零售药店
	private String drugstoreInfoName;
	
	//备注
	private String remark;
	
	/**
	 * serialNumber and prescriptionInfoId are primitive longs and read 0 when not set.
	 */
	private long serialNumber;
	private long prescriptionInfoId;
	/**
	 * Filled only through setOutpatient, whose parameter name differs from the field; the getter
	 * returns the same object reference.
	 */
	private OutpatientDTO outpatient;

	/**
	 * Same list reference as passed to setMedicines, null until set.
	 */
	private List<OrderMedicine> medicines;
	private OrderRefundInfo orderRefund;
	
	/**
	 * The only instance field given an initial value: it starts false, but as a Boolean it can be
	 * set to null through setFold, and getFold then returns null.
	 */
	private Boolean isFold = false;
	private WebUser webUser;
	private OrderDeliverDTO ebOrderDeliverDTO;
	/**
	 * Refund and prescription audit states are String code and name pairs, unlike the Integer
	 * order status; neither pair is validated.
	 */
	private String rfStatus;//退款状态的代码
	private String rfStatusName;//退款状态的名称
	private String prescriptionAuditStatus;//处方审核状态代码
	private String prescriptionAuditStatusName;//处方审核状态
	
	/**
	 * Coordinates are primitive doubles, so an order without a location reads 0.0 for both rather
	 * than null.
	 */
	private double userLat;
	private double userLng;
	
	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public long getShopid() {
		return shopid;
	}

	public void setShopid(long shopid) {
		this.shopid = shopid;
	}

	public long getShopInfoId() {
		return shopInfoId;
	}

	public void setShopInfoId(long shopInfoId) {
		this.shopInfoId = shopInfoId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public String getCompleteTime() {
    	return completeTime;
    }

	public void setCompleteTime(String completeTime) {
    	this.completeTime = completeTime;
    }

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public long getConsigneeAddrId() {
    	return consigneeAddrId;
    }

	public void setConsigneeAddrId(long consigneeAddrId) {
    	this.consigneeAddrId = consigneeAddrId;
    }

	public String getConsigneeAddress() {
    	return consigneeAddress;
    }

	public void setConsigneeAddress(String consigneeAddress) {
    	this.consigneeAddress = consigneeAddress;
    }

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public int getNoticed() {
    	return noticed;
    }

	public void setNoticed(int noticed) {
    	this.noticed = noticed;
    }

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	public String getOpUserType() {
		return opUserType;
	}
	public void setOpUserType(String opUserType) {
		this.opUserType = opUserType;
	}
	public String getOpDate() {
    	return opDate;
    }
	public void setOpDate(String opDate) {
    	this.opDate = opDate;
    }
	public float getPrice() {
    	return price;
    }
	public void setPrice(float price) {
    	this.price = price;
    }

	public Integer getPaymentMethodCode() {
    	return paymentMethodCode;
    }

	public void setPaymentMethodCode(Integer paymentMethodCode) {
    	this.paymentMethodCode = paymentMethodCode;
    }

	public String getPaymentMethodName() {
    	return paymentMethodName;
    }

	public void setPaymentMethodName(String paymentMethodName) {
    	this.paymentMethodName = paymentMethodName;
    }

	public Integer getDeliveryMethodCode() {
    	return deliveryMethodCode;
    }

	public void setDeliveryMethodCode(Integer deliveryMethodCode) {
    	this.deliveryMethodCode = deliveryMethodCode;
    }

	public String getDeliveryMethodName() {
    	return deliveryMethodName;
    }

	public void setDeliveryMethodName(String deliveryMethodName) {
    	this.deliveryMethodName = deliveryMethodName;
    }

	public float getDeliveryFee() {
    	return deliveryFee;
    }

	public void setDeliveryFee(float deliveryFee) {
    	this.deliveryFee = deliveryFee;
    }

	public float getTotalFee() {
    	return totalFee;
    }

	public void setTotalFee(float totalFee) {
    	this.totalFee = totalFee;
    }

	public float getDiscountFee() {
		return discountFee;
	}

	public void setDiscountFee(float discountFee) {
		this.discountFee = discountFee;
	}

	public String getDrugstoreInfoName() {
		return drugstoreInfoName;
	}

	public void setDrugstoreInfoName(String drugstoreInfoName) {
		this.drugstoreInfoName = drugstoreInfoName;
	}

	public String getRemark() {
    	return remark;
    }

	public void setRemark(String remark) {
    	this.remark = remark;
    }

	public long getSerialNumber() {
    	return serialNumber;
    }

	public void setSerialNumber(long serialNumber) {
    	this.serialNumber = serialNumber;
    }

	public long getPrescriptionInfoId() {
    	return prescriptionInfoId;
    }

	public void setPrescriptionInfoId(long prescriptionInfoId) {
    	this.prescriptionInfoId = prescriptionInfoId;
    }

	public OutpatientDTO getOutpatient() {
    	return outpatient;
    }

	public void setOutpatient(OutpatientDTO outpatientDTO) {
    	this.outpatient = outpatientDTO;
    }

	public List<OrderMedicine> getMedicines() {
		return medicines;
	}

	public void setMedicines(List<OrderMedicine> medicines) {
		this.medicines = medicines;
	}

	public List<OrderStatuses> getOrderStatuses() {
		return orderStatuses;
	}

	public void setOrderStatuses(List<OrderStatuses> orderStatuses) {
		this.orderStatuses = orderStatuses;
	}

	public OrderRefundInfo getOrderRefund() {
		return orderRefund;
	}

	public float getVoucherDiscountFee() {
		return voucherDiscountFee;
	}

	public void setVoucherDiscountFee(float voucherDiscountFee) {
		this.voucherDiscountFee = voucherDiscountFee;
	}

	public void setOrderRefund(OrderRefundInfo orderRefund) {
		this.orderRefund = orderRefund;
	}

	public Boolean getFold() {
		return isFold;
	}

	public void setFold(Boolean fold) {
		isFold = fold;
	}

	public WebUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUser webUser) {
		this.webUser = webUser;
	}

	public OrderDeliverDTO getEbOrderDeliverDTO() {
		return ebOrderDeliverDTO;
	}

	public void setEbOrderDeliverDTO(OrderDeliverDTO ebOrderDeliverDTO) {
		this.ebOrderDeliverDTO = ebOrderDeliverDTO;
	}

	public String getRfStatus() {
		return rfStatus;
	}

	public void setRfStatus(String rfStatus) {
		this.rfStatus = rfStatus;
	}

	public String getRfStatusName() {
		return rfStatusName;
	}

	public void setRfStatusName(String rfStatusName) {
		this.rfStatusName = rfStatusName;
	}

	public String getPrescriptionAuditStatus() {
		return prescriptionAuditStatus;
	}

	public void setPrescriptionAuditStatus(String prescriptionAuditStatus) {
		this.prescriptionAuditStatus = prescriptionAuditStatus;
	}

	public String getPrescriptionAuditStatusName() {
		return prescriptionAuditStatusName;
	}

	public void setPrescriptionAuditStatusName(String prescriptionAuditStatusName) {
		this.prescriptionAuditStatusName = prescriptionAuditStatusName;
	}

	/**
	 * Latitude and longitude have separate setters, so setting only one leaves the other at its
	 * previous value.
	 */
	public double getUserLat() {
		return userLat;
	}

	public void setUserLat(double userLat) {
		this.userLat = userLat;
	}

	public double getUserLng() {
		return userLng;
	}

	public void setUserLng(double userLng) {
		this.userLng = userLng;
	}
}
