/*
 * Bundles a store member's identity, contact and body data with a health record: lists of past
 * illnesses and allergies, plus one EGMemberSugar and one EGMemberBP object. All fields are read
 * through getters only. Because the class is Serializable, every object these fields reference
 * must be serializable too, or writing a MemberModel throws NotSerializableException.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 门店的会员及其健康档案。
 */
public class MemberModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long shopMemberId;
    private long drugstoreInfoId;
    private long userid;
    private String huanxinid;
    private String headimg;
    private String name;
    private String nickname;
    private String phoneNumber;
    /**
     * This is a String, so compare it with "1" or "2" as text, not as numbers.
     */
    private String sexCode; // 1 男，2 女
    private String sexName;
    private String birthday; // yyyyMMdd
    /**
     * Stored separately from birthday, and nothing here keeps the two consistent.
     */
    private int age;
    private int height; // cm
    private float weight; // kg
    /**
     * isSlowDisease and isFocusTrack are int flags rather than booleans, so callers compare them
     * against numeric codes.
     */
    private int isSlowDisease;
    private int isFocusTrack;
    private int orderCount;
    private String localCardNumber;
    private String address;
    private String jobType;
    private String remark;
    /**
     * Both lists default to null when absent. The getters return the stored reference itself, so a
     * caller that changes a list changes this member's data.
     */
    private List<MemberIllnessModel> smShopMemberPastHistoryList;
    private List<MemberAllergyModel> smShopMemberAllergyHistoryList;
    private EGMemberSugar smShopMemberBloodSugarDTO;
    private EGMemberBP smShopMemberBloodPressureDTO;

    public long getShopMemberId() {
        return shopMemberId;
    }

    public long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public long getUserid() {
        return userid;
    }

    public String getHuanxinid() {
        return huanxinid;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSexCode() {
        return sexCode;
    }

    public String getSexName() {
        return sexName;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public int getIsSlowDisease() {
        return isSlowDisease;
    }

    public int getIsFocusTrack() {
        return isFocusTrack;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public String getLocalCardNumber() {
        return localCardNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getJobType() {
        return jobType;
    }

    public String getRemark() {
        return remark;
    }

    public List<MemberIllnessModel> getSmShopMemberPastHistoryList() {
        return smShopMemberPastHistoryList;
    }

    public List<MemberAllergyModel> getSmShopMemberAllergyHistoryList() {
        return smShopMemberAllergyHistoryList;
    }

    public EGMemberSugar getSmShopMemberBloodSugarDTO() {
        return smShopMemberBloodSugarDTO;
    }

    public EGMemberBP getSmShopMemberBloodPressureDTO() {
        return smShopMemberBloodPressureDTO;
    }
}
