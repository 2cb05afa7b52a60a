/*
 * Holds one blood-pressure reading of a member, linked to that member by shopMemberId and read
 * through getters only.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 会员的一次血压测量。
 */
public class MemberBloodPressureModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long shopMemberBloodPressureId;
    private long shopMemberId;
    private String measureDate;
    /**
     * sbp, dbp and heartRate are boxed Integer values, so each can be null. Assigning a null one
     * to an int throws NullPointerException.
     */
    private Integer sbp;
    private Integer dbp;
    private Integer heartRate;

    public long getShopMemberBloodPressureId() {
        return shopMemberBloodPressureId;
    }

    public long getShopMemberId() {
        return shopMemberId;
    }

    public String getMeasureDate() {
        return measureDate;
    }

    public Integer getSbp() {
        return sbp;
    }

    public Integer getDbp() {
        return dbp;
    }

    public Integer getHeartRate() {
        return heartRate;
    }
}
