/*
 * Holds one medicine line of an order: its id, description, image, quantity and price. Only price
 * has a setter, so it is the one field callers can change afterwards.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 订单中的一行药品。
 */
public class OrderMedicine implements Serializable {
    private static final long serialVersionUID = 1L;

    private long orderMedicineId;
    private String medicineName;
    private String specification;
    private String dosageForm;
    private String manufacturerName;
    private String imgUrl;
    /**
     * Primitive int, so an absent quantity reads as 0.
     */
    private int number;
    private float price;

    public long getOrderMedicineId() {
        return orderMedicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getDosageForm() {
        return dosageForm;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getNumber() {
        return number;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Replaces the price in place; nothing here recomputes any value that was derived from the old
     * price.
     */
    public void setPrice(float price) {
        this.price = price;
    }
}
