/*
 * Pairs an order status code with the number of orders in it; getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 某一状态下的订单数。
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
