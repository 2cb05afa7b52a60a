/*
 * Holds per-cabinet sales totals for a statistics list: identifiers, order and refund counts and
 * amounts, and an overall turnover, each with a plain getter and setter.
 */
package com.fenbetor.egodrug.drugstore.model;

public class SelfServiceStatisticsPreView {
    // 柜机主键
    private long deviceInfoId;
    // 柜机编号
    private String deviceCode;
    // 柜机名称
    private String deviceName;
    // 总销售额
    private float sumTotalFee;
    // 总订单数
    private long sumCount;
    // 退款单
    private long refundNum;
    // 退款金额
    private float refundMoney;
    // 总营业额
    private float sumTurnoverFee;

    /**
     * Keyed by a long id that defaults to 0; deviceCode and deviceName are null until set.
     */
    public long getDeviceInfoId() {
        return deviceInfoId;
    }

    public void setDeviceInfoId(long deviceInfoId) {
        this.deviceInfoId = deviceInfoId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public float getSumTotalFee() {
        return sumTotalFee;
    }

    public void setSumTotalFee(float sumTotalFee) {
        this.sumTotalFee = sumTotalFee;
    }

    /**
     * Counts are long and read 0 until set.
     */
    public long getSumCount() {
        return sumCount;
    }

    public void setSumCount(long sumCount) {
        this.sumCount = sumCount;
    }

    public long getRefundNum() {
        return refundNum;
    }

    public void setRefundNum(long refundNum) {
        this.refundNum = refundNum;
    }

    /**
     * Stored as given rather than computed from sumTotalFee and refundMoney, so nothing here keeps
     * it equal to their difference.
     */
    public float getSumTurnoverFee() {
        return sumTurnoverFee;
    }

    public void setSumTurnoverFee(float sumTurnoverFee) {
        this.sumTurnoverFee = sumTurnoverFee;
    }

    public float getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(float refundMoney) {
        this.refundMoney = refundMoney;
    }
}
