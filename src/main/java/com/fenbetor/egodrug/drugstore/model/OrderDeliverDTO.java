/*
 * Describes one courier delivery of an order: platform, status, distance, fees, store and courier
 * positions, courier contact, the time of each stage and any cancel reason. It is read through
 * getters only and is Serializable.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 订单的快递配送（顺丰或达达）。
 */
public class OrderDeliverDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private long tradeNo;
    private int platformCode; // 1 顺丰，2 达达
    private int statusCode;
    private String statusName;
    /**
     * Measured in metres and held as a double, so it can be fractional.
     */
    private double distance; // 米
    /**
     * fee, deliverFee and deductFee are floats, which keep only about seven significant digits, so
     * large or summed amounts can round.
     */
    private float fee;
    private float deliverFee;
    private float deductFee;
    private double shopLat;
    private double shopLng;
    /**
     * The courier's coordinates are Strings while the store's are doubles, so any maths needs
     * Double.parseDouble, which throws NumberFormatException on non-numeric text.
     */
    private String transporterLat;
    private String transporterLng;
    private String transporterName;
    private String transporterPhone;
    private String createTime; // yyyyMMddHHmmss
    /**
     * No format is noted for acceptTime, fetchTime or finishTime; each is null when absent.
     */
    private String acceptTime;
    private String fetchTime;
    private String finishTime;
    private String cancelReason;

    public long getTradeNo() {
        return tradeNo;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public double getDistance() {
        return distance;
    }

    public float getFee() {
        return fee;
    }

    public float getDeliverFee() {
        return deliverFee;
    }

    public float getDeductFee() {
        return deductFee;
    }

    public double getShopLat() {
        return shopLat;
    }

    public double getShopLng() {
        return shopLng;
    }

    public String getTransporterLat() {
        return transporterLat;
    }

    public String getTransporterLng() {
        return transporterLng;
    }

    public String getTransporterName() {
        return transporterName;
    }

    public String getTransporterPhone() {
        return transporterPhone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getFetchTime() {
        return fetchTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getCancelReason() {
        return cancelReason;
    }
}
