package com.fenbetor.egodrug.drugstore.model;

/**
 * A staff member who can accept stock into a device.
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
