/*
 * Holds one refund record for a self-service cabinet order. It links order, store, cabinet and
 * aisle ids with the refund number, amount, reasons, status and timestamps, and every member is a
 * plain getter or setter.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 退货订单
 *
 */
public class SelfServiceOrderRefund {
    // ID
    private long orderRefundId;
    // 订单ID
    private long orderId;
    // 零售店ID
    private long drugstoreInfoId;
    // 柜机ID
    private long deviceInfoId;
    // 货道ID
    private long deviceGoodsAisleId;
    // 退货编号
    private String refundNo;
    // 退费金额
    private float refundMoney;
    // 退货申请理由
    private String refundApplyDesc;
    // 退货失败理由
    private String refundFailDesc;
    // 退货状态
    private int refundStatusCode;
    // 退货状态
    private String refundStatusName;
    // 创建时间
    private String createDate;
    // 修改时间
    private String updateDate;

    /**
     * The id fields are primitive long, so an unset id reads as 0 and cannot be told apart from a
     * stored 0.
     */
    public long getOrderRefundId() {
        return orderRefundId;
    }

    public void setOrderRefundId(long orderRefundId) {
        this.orderRefundId = orderRefundId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public void setDrugstoreInfoId(long drugstoreInfoId) {
        this.drugstoreInfoId = drugstoreInfoId;
    }

    public long getDeviceInfoId() {
        return deviceInfoId;
    }

    public void setDeviceInfoId(long deviceInfoId) {
        this.deviceInfoId = deviceInfoId;
    }

    public long getDeviceGoodsAisleId() {
        return deviceGoodsAisleId;
    }

    public void setDeviceGoodsAisleId(long deviceGoodsAisleId) {
        this.deviceGoodsAisleId = deviceGoodsAisleId;
    }

    public String getRefundNo() {
        return refundNo;
    }

    public void setRefundNo(String refundNo) {
        this.refundNo = refundNo;
    }

    public float getRefundMoney() {
        return refundMoney;
    }

    /**
     * The amount is stored as given, with no sign or range check, and a float cannot hold every
     * decimal cent exactly.
     */
    public void setRefundMoney(float refundMoney) {
        this.refundMoney = refundMoney;
    }

    public String getRefundApplyDesc() {
        return refundApplyDesc;
    }

    /**
     * The apply reason and the fail reason are separate texts; setting one does not clear the
     * other.
     */
    public void setRefundApplyDesc(String refundApplyDesc) {
        this.refundApplyDesc = refundApplyDesc;
    }

    public String getRefundFailDesc() {
        return refundFailDesc;
    }

    public void setRefundFailDesc(String refundFailDesc) {
        this.refundFailDesc = refundFailDesc;
    }

    /**
     * Status is kept twice, as an int code and a name; each setter changes only its own field, so
     * callers must set both to keep them matching.
     */
    public int getRefundStatusCode() {
        return refundStatusCode;
    }

    public void setRefundStatusCode(int refundStatusCode) {
        this.refundStatusCode = refundStatusCode;
    }

    public String getRefundStatusName() {
        return refundStatusName;
    }

    public void setRefundStatusName(String refundStatusName) {
        this.refundStatusName = refundStatusName;
    }

    /**
     * Create and update times stay as unparsed Strings.
     */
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
}
