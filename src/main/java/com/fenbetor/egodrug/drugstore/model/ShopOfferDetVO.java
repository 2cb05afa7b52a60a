/*
 * Holds one priced medicine line of a quote: name, specification, maker, image, quantity and line
 * sum, read through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 报价中的一行药品。
 */
public class ShopOfferDetVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String medicineName;
    private String specification;
    private String manufacturer;
    private String imgUrl;
    /**
     * A boxed Integer, so it can be null.
     */
    private Integer quantity;
    /**
     * A primitive float, so an absent sum reads as 0.
     */
    private float sumPrice;

    public String getMedicineName() {
        return medicineName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public float getSumPrice() {
        return sumPrice;
    }
}
