package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shop's quote sent in a chat, with its drugs.
 */
public class QuoteDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private int statusCode; // 1-3
    private String statusName;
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
