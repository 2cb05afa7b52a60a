/*
 * Mutable, Serializable store card with the same IMGURL, NICKNAME and PHONE fields as the customer
 * card. In place of userid it has SHOPINFOID, also a String. Every setter stores its value
 * unchanged.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 附在聊天消息上的门店名片。
 */
public class ExtChatShopInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String IMGURL;
    private String NICKNAME;
    private String PHONE;
    /**
     * The store id is a String here, not a numeric type.
     */
    private String SHOPINFOID;

    public String getIMGURL() {
        return IMGURL;
    }

    public void setIMGURL(String IMGURL) {
        this.IMGURL = IMGURL;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public void setNICKNAME(String NICKNAME) {
        this.NICKNAME = NICKNAME;
    }

    public String getPHONE() {
        return PHONE;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public String getSHOPINFOID() {
        return SHOPINFOID;
    }

    public void setSHOPINFOID(String SHOPINFOID) {
        this.SHOPINFOID = SHOPINFOID;
    }
}
