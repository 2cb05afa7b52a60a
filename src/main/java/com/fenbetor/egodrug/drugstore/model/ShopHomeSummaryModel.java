/*
 * Holds four summary figures for a shop home page, two float money totals and two long counts,
 * with plain getters and setters.
 */
package com.fenbetor.egodrug.drugstore.model;

public class ShopHomeSummaryModel {
    /**
     * 累计营业额
     */
    private float accumulativeMoney;
    /**
     * 会员总数
     */
    private long memberCount;
    /**
     * 历史订单完成数
     */
    private long completeOrderCount;
    /**
     * 同期营业额
     */
    private float sameDayBusinessMoney;

    public float getAccumulativeMoney() {
        return accumulativeMoney;
    }

    public void setAccumulativeMoney(float accumulativeMoney) {
        this.accumulativeMoney = accumulativeMoney;
    }

    /**
     * Counts are long and read 0 until set, which looks the same as a real zero.
     */
    public long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Stored as given; this class does not compute it from accumulativeMoney or any other field.
     */
    public float getSameDayBusinessMoney() {
        return sameDayBusinessMoney;
    }

    public void setSameDayBusinessMoney(float sameDayBusinessMoney) {
        this.sameDayBusinessMoney = sameDayBusinessMoney;
    }

    public long getCompleteOrderCount() {
        return completeOrderCount;
    }

    public void setCompleteOrderCount(long completeOrderCount) {
        this.completeOrderCount = completeOrderCount;
    }
}
