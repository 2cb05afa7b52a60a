package com.fenbetor.egodrug.drugstore.model;

/**
 * A reason the courier platform accepts for cancelling a delivery.
 */
public class ThirdDeliveryCancelReason {
    private long id;
    private String reason;

    public long getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
