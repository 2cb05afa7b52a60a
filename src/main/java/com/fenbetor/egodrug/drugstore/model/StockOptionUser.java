/*
 * Pairs a staff member's acceptance user id with a display name, read through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 可向设备入库的店员。
 */
public class StockOptionUser {
    private long acceptanceUserId;
    private String name;

    public long getAcceptanceUserId() {
        return acceptanceUserId;
    }

    public String getName() {
        return name;
    }
}
