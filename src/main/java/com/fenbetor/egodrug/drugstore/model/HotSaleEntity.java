package com.fenbetor.egodrug.drugstore.model;

/**
 * A best-selling product of the self-service devices.
 */
public class HotSaleEntity {
    private SYJProduct syjProduct;
    private float sumTotalFee;
    private int sumCount;

    public SYJProduct getSyjProduct() {
        return syjProduct;
    }

    public float getSumTotalFee() {
        return sumTotalFee;
    }

    public int getSumCount() {
        return sumCount;
    }
}
