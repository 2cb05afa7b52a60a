/*
 * Holds a quote's status code and name plus its medicine lines as ShopOfferDetVO items, read
 * through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 门店在聊天中发送的报价及其药品。
 */
public class QuoteDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private int statusCode; // 1-3
    private String statusName;
    /**
     * Defaults to null, so callers should check it before iterating.
     */
    private List<ShopOfferDetVO> shopOfferDetVOList;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public List<ShopOfferDetVO> getShopOfferDetVOList() {
        return shopOfferDetVOList;
    }
}
