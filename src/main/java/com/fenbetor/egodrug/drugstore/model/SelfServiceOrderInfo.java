/*
 * Records one self-service device order: the product, batch, amounts and order time, then status
 * code and name pairs for the order, its shipment and its refund. It also keeps the cabinet and
 * aisle it came from, the payment channel, the device, and any error handling. Fields are read
 * through getters only, and the class is not Serializable.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 自助设备的订单。
 */
public class SelfServiceOrderInfo {
    private long orderId;
    private String orderNo;
    /**
     * Null when absent, so callers must check it before reading product details.
     */
    private SYJProduct syjProduct;
    private String batchNumber;
    /**
     * price, fee and discountFee are separate floats; nothing here computes one from the others.
     */
    private float price;
    private float fee;
    private float discountFee;
    private String orderDate;
    /**
     * Each status code arrives apart from its name, so nothing here keeps the two in agreement.
     */
    private int statusCode;
    private String statusName;
    private int shipmentsStatusCode;
    private String shipmentsStatusName;
    private int refundsStatusCode;
    private String refundsStatusName;
    private String refundsDate;
    private String refundApplyDesc;
    private int positionCode;
    private String cabinetNumber;
    private String goodsAisleCode;
    /**
     * Only prefixes are noted, so checks by channel should match with startsWith, for example
     * startsWith("WX_").
     */
    private String paymentChannelCode; // ALI_、WX_ 或 UP_...
    private String deviceName;
    /**
     * Primitive int, so an unset type reads as 0.
     */
    private int errorHandleType;
    private String errorHandleDate;
    private String errorHandleRemark;

    public long getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public SYJProduct getSyjProduct() {
        return syjProduct;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public float getPrice() {
        return price;
    }

    public float getFee() {
        return fee;
    }

    public float getDiscountFee() {
        return discountFee;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public int getShipmentsStatusCode() {
        return shipmentsStatusCode;
    }

    public String getShipmentsStatusName() {
        return shipmentsStatusName;
    }

    public int getRefundsStatusCode() {
        return refundsStatusCode;
    }

    public String getRefundsStatusName() {
        return refundsStatusName;
    }

    public String getRefundsDate() {
        return refundsDate;
    }

    public String getRefundApplyDesc() {
        return refundApplyDesc;
    }

    public int getPositionCode() {
        return positionCode;
    }

    public String getCabinetNumber() {
        return cabinetNumber;
    }

    public String getGoodsAisleCode() {
        return goodsAisleCode;
    }

    public String getPaymentChannelCode() {
        return paymentChannelCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getErrorHandleType() {
        return errorHandleType;
    }

    public String getErrorHandleDate() {
        return errorHandleDate;
    }

    public String getErrorHandleRemark() {
        return errorHandleRemark;
    }
}
