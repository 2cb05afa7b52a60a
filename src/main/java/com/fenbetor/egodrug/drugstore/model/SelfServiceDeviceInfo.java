/*
 * Serializable description of one self-service cabinet: identifiers, address, aisle count,
 * contact, cabinet and printer status, and a nested StockInfo. Each field has a plain getter and
 * setter with no checks.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it, and older serialized copies then fail to load.
 */
public class SelfServiceDeviceInfo implements Serializable {
    // ID
    private long deviceInfoId;
    // 柜机编号
    private String deviceCode;
    // 柜机名
    private String deviceName;
    // 注册码
    private String registerCode;
    // 地址
    private String address;
    // 货道数量
    private int deviceGoodsAisleNum;
    // 维护密码
    private String maintainPwd;
    // 联系电话
    private String telphone;
    // 状态码
    private int statusCode;
    // 状态名
    private String statusName;
    // 时间
    private String updateDate;
    // 打印机状态码
    private int printerStatusCode;
    // 打印机状态名
    private String printerStatusName;
    // 运行状态
    private int runningStatus;
    // 库存信息msg
    private StockInfo stockCountMsg;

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

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Defaults to 0 until set; nothing here checks it against any aisle data.
     */
    public int getDeviceGoodsAisleNum() {
        return deviceGoodsAisleNum;
    }

    public void setDeviceGoodsAisleNum(int deviceGoodsAisleNum) {
        this.deviceGoodsAisleNum = deviceGoodsAisleNum;
    }

    public String getMaintainPwd() {
        return maintainPwd;
    }

    public void setMaintainPwd(String maintainPwd) {
        this.maintainPwd = maintainPwd;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    /**
     * Each status is an int code paired with a separate name String; the setters update them
     * independently, and an unset code reads as 0.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * The timestamp is kept as plain text, with no parsing or format check here.
     */
    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getPrinterStatusCode() {
        return printerStatusCode;
    }

    public void setPrinterStatusCode(int printerStatusCode) {
        this.printerStatusCode = printerStatusCode;
    }

    public String getPrinterStatusName() {
        return printerStatusName;
    }

    public void setPrinterStatusName(String printerStatusName) {
        this.printerStatusName = printerStatusName;
    }

    public int getRunningStatus() {
        return runningStatus;
    }

    public void setRunningStatus(int runningStatus) {
        this.runningStatus = runningStatus;
    }

    public StockInfo getStockCountMsg() {
        return stockCountMsg;
    }

    /**
     * stockCountMsg is serialized with this object, so a non-null StockInfo must itself be
     * Serializable or writing the device throws NotSerializableException.
     */
    public void setStockCountMsg(StockInfo stockCountMsg) {
        this.stockCountMsg = stockCountMsg;
    }
}
