package com.fenbetor.android.model;

import java.io.Serializable;

/**
 * 当前登录用户信息（单例），同时是用户信息接口返回的实体
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 账号类型：连锁管理员、门店管理员、店长、店员
     */
    public enum AccountType {
        /**
         * Serialization stores enum constants by name, so renaming one breaks data serialized
         * earlier.
         */
        TYPEChainAdmin, TYPEShopAdmin, TYPEShopManager, TYPEStaff
    }

    private static UserInfo instance;

    private long userid;
    private String username;
    private String nickname;
    private String telMobile;
    private String pushid;
    private AccountType accountType;
    private String userTypeName;
    private boolean hasShop;
    /** 是否为咨询客服：1是 0否 */
    private int isAdvisory;
    /** 登录次数 */
    private long logonNo;
    private DrugStoreInfoDTO drugstoreInfo;

    /**
     * A single shared object; reset replaces its fields, so references to it stay valid.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 用接口返回的用户信息替换当前用户信息，传入null时清空
     */
    public void reset(UserInfo info) {
        // null clears every field to its default: 0, false or null.
        if (info == null) {
            info = new UserInfo();
        }
        // Fields are copied one by one; a new field must be added here, or reset keeps its old
        // value.
        userid = info.userid;
        username = info.username;
        nickname = info.nickname;
        telMobile = info.telMobile;
        pushid = info.pushid;
        accountType = info.accountType;
        userTypeName = info.userTypeName;
        hasShop = info.hasShop;
        isAdvisory = info.isAdvisory;
        logonNo = info.logonNo;
        // The same drugstoreInfo object is shared with info.
        drugstoreInfo = info.drugstoreInfo;
    }

    public AccountType getAccountType() {
        // Never returns null: an unset type reads as TYPEStaff.
        return accountType == null ? AccountType.TYPEStaff : accountType;
    }

    public DrugStoreInfoDTO getDrugstoreInfo() {
        // Never returns null; the empty object created here is kept, so later calls return the
        // same one.
        if (drugstoreInfo == null) {
            drugstoreInfo = new DrugStoreInfoDTO();
        }
        return drugstoreInfo;
    }

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTelMobile() {
        return telMobile;
    }

    public void setTelMobile(String telMobile) {
        this.telMobile = telMobile;
    }

    public String getPushid() {
        return pushid;
    }

    public String getUserTypeName() {
        return userTypeName;
    }

    public boolean getHasShop() {
        return hasShop;
    }

    public int getIsAdvisory() {
        return isAdvisory;
    }

    public long getLogonNo() {
        return logonNo;
    }
}
