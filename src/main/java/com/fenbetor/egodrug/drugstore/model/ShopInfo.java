/*
 * Holds store profile data: the id, name and logo, the address split into province, city, district
 * and street, and a nested DrugStoreInfoDTO. Only the logo can be changed after the object is
 * created.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.model.DrugStoreInfoDTO;
import java.io.Serializable;

/**
 * 门店资料。
 */
public class ShopInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long drugstoreInfoId;
    private String shopName;
    private String logoImg;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String streetAddr;
    /**
     * Because ShopInfo is Serializable, this nested object must be serializable too, or writing a
     * ShopInfo throws NotSerializableException.
     */
    private DrugStoreInfoDTO shopInfoDTO;

    public long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLogoImg() {
        return logoImg;
    }

    /**
     * Replaces the logo in place, for example after a new one is uploaded.
     */
    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getStreetAddr() {
        return streetAddr;
    }

    public DrugStoreInfoDTO getShopInfoDTO() {
        return shopInfoDTO;
    }
}
