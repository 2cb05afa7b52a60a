/*
 * Describes a product sold by a self-service device, with its identifiers, catalogue text, image
 * and two prices. It is read through getters only and is not Serializable.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 自助设备出售的商品。
 */
public class SYJProduct {
    private long productId;
    private String productName;
    private String specification;
    private String manufacturerName;
    /**
     * productCode and approvalNumber are Strings, so leading zeros are kept.
     */
    private String productCode;
    private String approvalNumber;
    private String imgUrl;
    /**
     * salePrice and sellPrice are separate floats; nothing here relates one to the other.
     */
    private float salePrice;
    private float sellPrice;

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public float getSellPrice() {
        return sellPrice;
    }
}
