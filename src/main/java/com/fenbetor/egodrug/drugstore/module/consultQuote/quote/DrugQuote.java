/*
 * Holds one quoted drug: the constructor copies the id, name and specification from a DrugBean and
 * takes the price from its second argument. The getters expose these values.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote;

import com.fenbetor.egodrug.drugstore.model.DrugBean;

/**
 * 单个报价药品信息Model
 *
 */
public class DrugQuote {
    private long shopMedicineId;
    private String medicineName;
    private String specification;
    private float price;

    public DrugQuote(DrugBean drug, float tempPrice) {
        this.shopMedicineId = drug.getShopMedicineId().intValue();
        this.medicineName = drug.getMedicineName();
        this.specification = drug.getSpecification();
        // The price comes from the caller, not from the bean, so a quote can carry a price
        // different from the drug's stored one.
        this.price = tempPrice;
    }

    public String getMedicineName() {
        return this.medicineName;
    }

    public String getSpecification() {
        return this.specification;
    }

    public long getShopMedicineId() {
        return shopMedicineId;
    }

    public float getPrice() {
        return price;
    }
}
