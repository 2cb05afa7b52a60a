/*
 * Holds the contact details of the customer who starts a consultation. Most fields have setters,
 * so the object can be filled in field by field as data arrives.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 发起咨询的顾客。
 */
public class SenderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Uses the same huanxinid field name as WebUser and MemberModel.
     */
    private String huanxinid;
    private String nickname;
    private String phonenumber;
    /**
     * Has a getter but no setter, so none of the setters here can fill it.
     */
    private String contactPhoneNumber;
    private String headimg;
    private String logo;

    public String getHuanxinid() {
        return huanxinid;
    }

    public void setHuanxinid(String huanxinid) {
        this.huanxinid = huanxinid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
