package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * The drug found for a scanned bar code.
 */
public class ScanDrugBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String medicineName;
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
