/*
 * Holds a store's unit price, quantity and total for one prescription line, with a setter for each
 * field.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 门店对处方某行的报价。
 */
public class ShopOfferDetailDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private float price;
    /**
     * A boxed Integer, so it can be null.
     */
    private Integer quantity;
    private float totalPrice;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    /**
     * Stored exactly as given; setting the price or the quantity does not recompute totalPrice, so
     * callers must keep the three in step.
     */
    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }
}
