/*
 * Read-only holder of a device coupon activity. It has a name, a status label, a nullable type
 * code, an extension object, two pairs of date strings, a count of participating devices, and its
 * creator and creation date.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 在门店自助设备上开展的优惠券活动。
 */
public class Coupon {
    private long deviceActivityId;
    private String name;
    private String statusName;
    /**
     * An Integer rather than an int, so a missing value stays null and callers must check for it
     * before unboxing.
     */
    private Integer typeCode; // 1：设备端发放，2：发送给用户
    private CouponActivityExtend syjDeviceActivityExtend;
    private String validStartDate; // yyyyMMdd
    private String validEndDate; // yyyyMMdd
    /**
     * These are separate from validStartDate and validEndDate, and no format is noted for them.
     */
    private String startDate;
    private String endDate;
    /**
     * Counts devices, not users.
     */
    private int joinCountNum; // 参与的设备数
    private String createDate;
    private String userName;

    public long getDeviceActivityId() {
        return deviceActivityId;
    }

    public String getName() {
        return name;
    }

    public String getStatusName() {
        return statusName;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public CouponActivityExtend getSyjDeviceActivityExtend() {
        return syjDeviceActivityExtend;
    }

    public String getValidStartDate() {
        return validStartDate;
    }

    public String getValidEndDate() {
        return validEndDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getJoinCountNum() {
        return joinCountNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUserName() {
        return userName;
    }
}
