/*
 * Records one step of an order's history as a numeric status and a creation-time string, read
 * through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 订单历史中的一步。
 */
public class OrderStatuses implements Serializable {
    private static final long serialVersionUID = 1L;

    private int status;
    private String createDate;

    public int getStatus() {
        return status;
    }

    public String getCreateDate() {
        return createDate;
    }
}
