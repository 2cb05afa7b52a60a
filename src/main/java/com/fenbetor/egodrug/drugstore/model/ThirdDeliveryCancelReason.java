/*
 * Pairs a cancel-reason id with its text, read through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 配送平台接受的取消配送原因。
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
