/*
 * Holds the ordering customer's user id, username, nickname, phone, logo and huanxinid, read
 * through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 下单的顾客。
 */
public class WebUser implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an absent id reads as 0.
     */
    private long userid;
    private String username;
    private String nickname;
    private String phoneNumber;
    private String logo;
    private String huanxinid;

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLogo() {
        return logo;
    }

    public String getHuanxinid() {
        return huanxinid;
    }
}
