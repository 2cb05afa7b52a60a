/*
 * Read-only, Serializable batch of stock in a device aisle. It carries an id, batch number, date
 * strings, count, remaining days, the accepting user's name and the delivery number.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 设备货道中的一批库存。
 */
public class GoodstSockDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private long stockDetailId;
    private String batchNumber;
    private String productionDate;
    private String effectiveDate;
    private int number;
    /**
     * Remaining days are stored as an int, and nothing here derives them from effectiveDate.
     */
    private int remainDayNum;
    /**
     * The name of the accepting user rather than an id.
     */
    private String acceptanceUserName;
    private String deliveryNumber;

    public long getStockDetailId() {
        return stockDetailId;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public int getNumber() {
        return number;
    }

    public int getRemainDayNum() {
        return remainDayNum;
    }

    public String getAcceptanceUserName() {
        return acceptanceUserName;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }
}
