package com.fenbetor.egodrug.drugstore.model;

/**
 * A recommended drug class the shop can put on sale at once.
 */
public class SuggestType {
    private long recommendedMedicineClassId;
    private String className;
    private String remark;
    private String imgUrl;

    public long getRecommendedMedicineClassId() {
        return recommendedMedicineClassId;
    }

    public String getClassName() {
        return className;
    }

    public String getRemark() {
        return remark;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
