/*
 * Pairs one self-service product with its summed sales amount and sold count, exposed through
 * getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 自助设备的热销商品。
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
