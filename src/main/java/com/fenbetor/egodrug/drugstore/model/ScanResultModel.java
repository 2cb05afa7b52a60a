/*
 * Holds the result of one scan as an int type tag plus a DrugBean and a shop id, each set
 * independently through plain setters.
 */
package com.fenbetor.egodrug.drugstore.model;

public class ScanResultModel {

    public final static int TYPE_MEDICINE = 0;//药品
    public final static int TYPE_SHOP = 1;//网点

    /**
     * Defaults to 0, the value of TYPE_MEDICINE, so an instance whose type was never set reads as
     * a medicine result.
     */
    private int scanType;
    private DrugBean medicine;
    /**
     * Reads 0 until set; nothing in this class ties it to scanType.
     */
    private long shopInfoId;

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public DrugBean getMedicine() {
        return medicine;
    }

    public void setMedicine(DrugBean medicine) {
        this.medicine = medicine;
    }

    public long getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(long shopInfoId) {
        this.shopInfoId = shopInfoId;
    }
}
