/*
 * Holds the name, price and image link of a drug found by scanning its barcode, read through
 * getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 扫描条码查到的药品。
 */
public class ScanDrugBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String medicineName;
    /**
     * Price is text, so it must be parsed before any arithmetic.
     */
    private String price;
    private String imgurl;

    public String getMedicineName() {
        return medicineName;
    }

    public String getPrice() {
        return price;
    }

    public String getImgurl() {
        return imgurl;
    }
}
