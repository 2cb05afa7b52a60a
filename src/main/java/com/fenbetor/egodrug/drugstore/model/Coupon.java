package com.fenbetor.egodrug.drugstore.model;

/**
 * A coupon campaign run on the shop's self-service devices.
 */
public class Coupon {
    private long deviceActivityId;
    private String name;
    private String statusName;
    private Integer typeCode; // 1: handed out at the device, 2: sent to users
    private CouponActivityExtend syjDeviceActivityExtend;
    private String validStartDate; // yyyyMMdd
    private String validEndDate; // yyyyMMdd
    private String startDate;
    private String endDate;
    private int joinCountNum; // devices taking part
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
