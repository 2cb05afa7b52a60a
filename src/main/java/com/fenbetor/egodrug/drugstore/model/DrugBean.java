/*
 * A Serializable medicine entry, used as the item type by MedicineApi's shop list and its paged bm
 * list. Ids and the prescription flag are boxed so they can be null. Name, text, price and the
 * in-sale flag have setters, so a copy can be edited locally. The int flags are read through
 * boolean accessors.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 平台药品目录或门店自有列表中的药品。
 */
public class DrugBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both ids are Long, so either can be null when the entry lacks it.
     */
    private Long medicineId;
    private Long shopMedicineId;
    private String medicineName;
    private String commonName;
    private String manufacturerName;
    private String specification;
    private String approvalNumber;
    private String dosageForm;
    private String medicineTypeName;
    private String medicineClassName;
    private String indications;
    private String imgUrl;
    /**
     * The price is a float, so values carry float rounding.
     */
    private float price;
    private int isAdded; // 1：门店在售
    private Integer isPrescription; // 1：处方药

    public Long getMedicineId() {
        return medicineId;
    }

    public Long getShopMedicineId() {
        return shopMedicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    public void setApprovalNumber(String approvalNumber) {
        this.approvalNumber = approvalNumber;
    }

    public String getDosageForm() {
        return dosageForm;
    }

    public String getMedicineTypeName() {
        return medicineTypeName;
    }

    public String getMedicineClassName() {
        return medicineClassName;
    }

    public String getIndications() {
        return indications;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Only the value 1 counts as added; 0, 2 or any other number gives false.
     */
    public boolean isAdded() {
        return isAdded == 1;
    }

    /**
     * Takes the raw int, so a caller passes 1 to mark the drug as on sale.
     */
    public void setAdded(int isAdded) {
        this.isAdded = isAdded;
    }

    public boolean isPrescription() {
        // The null check comes first because unboxing a null Integer would throw a
        // NullPointerException. null, 0 and 2 all give false.
        return isPrescription != null && isPrescription == 1;
    }
}
