/*
 * Read-only, Serializable record of a customer's request for a medicine, used as the list item
 * type of DemandApi.getDemandList. It carries the requester, the medicine details, the images, the
 * distance and the store offers already made.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 顾客的求药需求，门店可报价回应。
 */
public class ConsultInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id of this demand record.
     */
    private long userMedicineDemandId;
    private String username;
    private String logoImg;
    private String createDate;
    private double distance; // 距门店的米数
    private String medicineName;
    private String specification;
    private String manufacturerName;
    private String remark;
    private String imgUrls; // 图片 url，以 ";" 连接
    /**
     * Offers already made on this demand, one ConsultShopReply each.
     */
    private List<ConsultShopReply> userMedicineDemandOffers;

    public long getUserMedicineDemandId() {
        return userMedicineDemandId;
    }

    public String getUsername() {
        return username;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public String getCreateDate() {
        return createDate;
    }

    public double getDistance() {
        return distance;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getRemark() {
        return remark;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public List<ConsultShopReply> getUserMedicineDemandOffers() {
        return userMedicineDemandOffers;
    }
}
