/*
 * Describes a recommended medicine category by id, name, remark and image. It is read through
 * getters only and is not Serializable.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 门店可一键上架的推荐药品分类。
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
