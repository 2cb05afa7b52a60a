/*
 * Holds four float totals for the self-service home summary, stored and returned exactly as set.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * Describe: 自助柜首页
 */
public class SelfServiceHomeSummary {
    // 累计营业额
    private float sumTurnoverFee;
    // 今日营业额
    private float todayTurnoverFee;
    // 今日订单额
    private float todayTotalFee;
    // 今日退款额
    private float todayRefundMoney;

    public float getSumTurnoverFee() {
        return sumTurnoverFee;
    }

    public void setSumTurnoverFee(float sumTurnoverFee) {
        this.sumTurnoverFee = sumTurnoverFee;
    }

    /**
     * Stored as its own value, not derived from todayTotalFee minus todayRefundMoney the way
     * SelfServiceCycle derives turnover, so the three values can disagree if they are set
     * inconsistently.
     */
    public float getTodayTurnoverFee() {
        return todayTurnoverFee;
    }

    public void setTodayTurnoverFee(float todayTurnoverFee) {
        this.todayTurnoverFee = todayTurnoverFee;
    }

    public float getTodayTotalFee() {
        return todayTotalFee;
    }

    public void setTodayTotalFee(float todayTotalFee) {
        this.todayTotalFee = todayTotalFee;
    }

    public float getTodayRefundMoney() {
        return todayRefundMoney;
    }

    public void setTodayRefundMoney(float todayRefundMoney) {
        this.todayRefundMoney = todayRefundMoney;
    }
}
