package com.fenbetor.egodrug.drugstore.model;

/**
 * The number of orders in one status.
 */
public class OrderSummary {
    private int status;
    private int orderCount;

    public int getStatus() {
        return status;
    }

    public int getOrderCount() {
        return orderCount;
    }
}
