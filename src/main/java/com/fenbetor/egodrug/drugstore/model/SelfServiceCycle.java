/*
 * Carries order and refund totals for five periods: today, yesterday, seven days, thirty days and
 * one year. The turnover getters subtract each period's refund money from its order money on every
 * call. The date getters pass currentDate to StringUtils.parseDate with pattern yyyyMMdd, shift
 * the date with Calendar, and format it with yyyy.MM.dd. The range getters append the formatted
 * current date after a tilde, giving start~end text. currentDate is the one piece of state every
 * date getter reads, so setCurrentDate must run before any of them.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class SelfServiceCycle {
    /**
     * Raw text in yyyyMMdd form; getCurrentDate reformats it rather than returning it as stored.
     */
    private String currentDate;
    // 今日
    private Integer todayOrderNum;// 今日新增订单
    private float todayMoney;// 今日订单金额
    private Integer todayRefundOrderNum;// 今日退款订单数量
    private float todayRefundMoney;// 今日退款金额
    // 昨日
    private String yesterdayDate;
    private Integer yesterdayOrderNum;
    private float yesterdayMoney;
    private Integer yesterdayRefundOrderNum;
    private float yesterdayRefundMoney;
    // 七天
    private String sevenDayDate;
    private float sevenDayMoney;// 七天订单金额
    private Integer sevenDayOrderNum;// 七天新增订单数量
    private Integer sevenDayRefundOrderNum;// 七天退款订单数量
    private float sevenDayRefundMoney;// 七天退款金额
    // 三十天
    private String thirtyDayDate;
    private float thirtyDayMoney;// 三十天订单金额
    private Integer thirtyDayOrderNum;// 三十天新增订单数量
    private Integer thirtyDayRefundOrderNum;// 三十天退款订单数量
    private float thirtyDayRefundMoney;// 三十天退款金额
    // 一年
    private String yearDate;
    private float yearMoney;// 一年订单金额
    private Integer yearOrderNum;// 一年新增订单数量
    private Integer yearRefundOrderNum;// 一年退款订单数量
    private float yearRefundMoney;// 一年退款金额

    private float todayTurnover;// 今日营业额 （今日订单金额 - 今日退款金额）
    private float yesterdayTurnover;// 昨日营业额 （昨日订单金额 - 昨日退款金额）
    private float sevenDayTurnover;// 七日营业额 （七日订单金额 - 七日退款金额）
    private float thirtyDayTurnover;// 三十天营业额 （三十天订单金额 - 三十天退款金额）
    private float yearTurnover;// 一年营业额 （一年订单金额 - 一年退款金额）

    /**
     * Count fields are boxed Integer and stay null until set, so unboxing one to int before its
     * setter runs throws NullPointerException.
     */
    public Integer getTodayOrderNum() {
        return todayOrderNum;
    }

    public void setTodayOrderNum(Integer todayOrderNum) {
        this.todayOrderNum = todayOrderNum;
    }

    public float getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(float todayMoney) {
        this.todayMoney = todayMoney;
    }

    public Integer getTodayRefundOrderNum() {
        return todayRefundOrderNum;
    }

    public void setTodayRefundOrderNum(Integer todayRefundOrderNum) {
        this.todayRefundOrderNum = todayRefundOrderNum;
    }

    public float getTodayRefundMoney() {
        return todayRefundMoney;
    }

    public void setTodayRefundMoney(float todayRefundMoney) {
        this.todayRefundMoney = todayRefundMoney;
    }

    public Integer getYesterdayOrderNum() {
        return yesterdayOrderNum;
    }

    public void setYesterdayOrderNum(Integer yesterdayOrderNum) {
        this.yesterdayOrderNum = yesterdayOrderNum;
    }

    public float getYesterdayMoney() {
        return yesterdayMoney;
    }

    public void setYesterdayMoney(float yesterdayMoney) {
        this.yesterdayMoney = yesterdayMoney;
    }

    public Integer getYesterdayRefundOrderNum() {
        return yesterdayRefundOrderNum;
    }

    public void setYesterdayRefundOrderNum(Integer yesterdayRefundOrderNum) {
        this.yesterdayRefundOrderNum = yesterdayRefundOrderNum;
    }

    public float getYesterdayRefundMoney() {
        return yesterdayRefundMoney;
    }

    public void setYesterdayRefundMoney(float yesterdayRefundMoney) {
        this.yesterdayRefundMoney = yesterdayRefundMoney;
    }

    public float getSevenDayMoney() {
        return sevenDayMoney;
    }

    public void setSevenDayMoney(float sevenDayMoney) {
        this.sevenDayMoney = sevenDayMoney;
    }

    public Integer getSevenDayOrderNum() {
        return sevenDayOrderNum;
    }

    public void setSevenDayOrderNum(Integer sevenDayOrderNum) {
        this.sevenDayOrderNum = sevenDayOrderNum;
    }

    public Integer getSevenDayRefundOrderNum() {
        return sevenDayRefundOrderNum;
    }

    public void setSevenDayRefundOrderNum(Integer sevenDayRefundOrderNum) {
        this.sevenDayRefundOrderNum = sevenDayRefundOrderNum;
    }

    public float getSevenDayRefundMoney() {
        return sevenDayRefundMoney;
    }

    public void setSevenDayRefundMoney(float sevenDayRefundMoney) {
        this.sevenDayRefundMoney = sevenDayRefundMoney;
    }

    public float getThirtyDayMoney() {
        return thirtyDayMoney;
    }

    public void setThirtyDayMoney(float thirtyDayMoney) {
        this.thirtyDayMoney = thirtyDayMoney;
    }

    public Integer getThirtyDayOrderNum() {
        return thirtyDayOrderNum;
    }

    public void setThirtyDayOrderNum(Integer thirtyDayOrderNum) {
        this.thirtyDayOrderNum = thirtyDayOrderNum;
    }

    public Integer getThirtyDayRefundOrderNum() {
        return thirtyDayRefundOrderNum;
    }

    public void setThirtyDayRefundOrderNum(Integer thirtyDayRefundOrderNum) {
        this.thirtyDayRefundOrderNum = thirtyDayRefundOrderNum;
    }

    public float getThirtyDayRefundMoney() {
        return thirtyDayRefundMoney;
    }

    public void setThirtyDayRefundMoney(float thirtyDayRefundMoney) {
        this.thirtyDayRefundMoney = thirtyDayRefundMoney;
    }

    public float getYearMoney() {
        return yearMoney;
    }

    public void setYearMoney(float yearMonthMoney) {
        this.yearMoney = yearMonthMoney;
    }

    public Integer getYearOrderNum() {
        return yearOrderNum;
    }

    public void setYearOrderNum(Integer yearMonthOrderNum) {
        this.yearOrderNum = yearMonthOrderNum;
    }

    public Integer getYearRefundOrderNum() {
        return yearRefundOrderNum;
    }

    public void setYearRefundOrderNum(Integer yearMonthRefundOrderNum) {
        this.yearRefundOrderNum = yearMonthRefundOrderNum;
    }

    public float getYearRefundMoney() {
        return yearRefundMoney;
    }

    public void setYearRefundMoney(float yearMonthRefundMoney) {
        this.yearRefundMoney = yearMonthRefundMoney;
    }

    /**
     * Computed on each call from the money fields rather than read from todayTurnover; for
     * example, 120.5 order money and 20.5 refunds give 100.0, and float rounding can show on
     * values with many decimals.
     */
    public float getTodayTurnover() {
        return todayMoney - todayRefundMoney;
    }

    /**
     * Each period uses the same subtraction; a refund total larger than the order total yields a
     * negative turnover.
     */
    public float getYesterdayTurnover() {
        return yesterdayMoney - yesterdayRefundMoney;
    }

    public float getSevenDayTurnover() {
        return sevenDayMoney - sevenDayRefundMoney;
    }

    public float getThirtyDayTurnover() {
        return thirtyDayMoney - thirtyDayRefundMoney;
    }

    public float getYearTurnover() {
        return yearMoney - yearRefundMoney;
    }

    /**
     * Parses with yyyyMMdd and formats with yyyy.MM.dd, so the stored digits come back separated
     * by dots; the range getters reuse this as their end date.
     */
    public String getCurrentDate() {
        return StringUtils.formatDate(StringUtils.parseDate(currentDate,"yyyyMMdd"),"yyyy.MM.dd");
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getYesterdayDate() {
        Date date = StringUtils.parseDate(currentDate,"yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Lowers the day-of-month by one and relies on Calendar's default lenient mode: on the
        // first of a month, day 0 rolls back to the last day of the previous month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);

        return StringUtils.formatDate(calendar.getTime(),"yyyy.MM.dd");
    }

    public String getSevenDate() {
        Date date = StringUtils.parseDate(currentDate,"yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting 6, not 7, gives a seven-day window that includes the current date; on day 3,
        // 3 - 6 = -3, which lenient Calendar resolves into the previous month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);

        return StringUtils.formatDate(calendar.getTime(),"yyyy.MM.dd") + "~" + getCurrentDate();
    }

    public String getThirtyDate() {
        Date date = StringUtils.parseDate(currentDate,"yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting 29 gives a thirty-day window that includes the current date, resolved across
        // month ends the same way.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 29);

        return StringUtils.formatDate(calendar.getTime(),"yyyy.MM.dd") + "~" + getCurrentDate();
    }

    public String getYearDate() {
        Date date = StringUtils.parseDate(currentDate,"yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Going back one year and then forward one day makes the window start the day after the
        // same calendar day a year earlier, so that day is not counted twice.
        calendar.add(Calendar.YEAR,-1);
        calendar.add(Calendar.DATE,1);
        return StringUtils.formatDate(calendar.getTime(),"yyyy.MM.dd") + "~" + getCurrentDate();
    }

    /**
     * Returns dNow moved back n days with its time of day kept; a negative n moves forward. Unlike
     * the getters above, it reads no instance state.
     */
    public static Date getDateBefore(Date dNow, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dNow);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - n);

        return calendar.getTime();
    }
}
