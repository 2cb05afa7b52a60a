/*
 * Mutable, Serializable batch of goods for a device aisle: batch number, production and effective
 * dates, count, accepting user id and delivery number. It differs from GoodstSockDetail in three
 * ways. It has setters, it holds the accepting user's id rather than a name, and it has no stock
 * detail id or remaining days.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 放入设备货道的一批商品。
 */
public class GoodAisleStockInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String batchNumber;
    /**
     * The dates are plain Strings, and no format is checked here.
     */
    private String productionDate;
    private String effectiveDate;
    /**
     * The count of items in this batch, as an int.
     */
    private int number;
    /**
     * An id, whereas GoodstSockDetail carries the accepting user's name.
     */
    private long acceptanceUserId;
    private String deliveryNumber;

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getAcceptanceUserId() {
        return acceptanceUserId;
    }

    public void setAcceptanceUserId(long acceptanceUserId) {
        this.acceptanceUserId = acceptanceUserId;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }
}
