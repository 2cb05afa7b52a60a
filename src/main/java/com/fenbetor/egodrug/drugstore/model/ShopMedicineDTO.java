/*
 * Describes a medicine that a store offers for a prescription line. Every field has both a getter
 * and a setter, so the object can be built up or edited in place.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 门店为处方某行提供的药品。
 */
public class ShopMedicineDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so it can be null, which is distinct from an id of 0.
     */
    private Long shopMedicineId;
    private String commonName;
    private String specification;
    private String manufacturer;
    private String imgUrl;
    /**
     * A boxed Integer that can be null; a check such as getIsPrescription() == 1 unboxes it and
     * throws NullPointerException when it is null.
     */
    private Integer isPrescription;

    public Long getShopMedicineId() {
        return shopMedicineId;
    }

    public void setShopMedicineId(Long shopMedicineId) {
        this.shopMedicineId = shopMedicineId;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getIsPrescription() {
        return isPrescription;
    }

    public void setIsPrescription(Integer isPrescription) {
        this.isPrescription = isPrescription;
    }
}
