/*
 * Holds a flat set of summary figures: several long counters, two float money totals and a float
 * rate. Every field is primitive, so an unset value reads as 0 or 0.0 rather than null. The class
 * derives nothing itself; totals and the rate are whatever the caller stores.
 */
package com.fenbetor.egodrug.drugstore.model;

public class StatisticPrewModel {
	/**
	 * Counters are long, so large totals stay exact well beyond the range of an int.
	 */
	private long todayCount;
	private long slowCount;
	private long allCount;
	private long lineCount;
	private long measurePurchaseCount;
	/**
	 * Stored, not computed from the counts, so it can disagree with them if the two are set
	 * separately.
	 */
	private float rate;
	private long memberCount;
	private long measureCount;
	private long offerCount;
	private long comCount;
	private long newCount;
	/**
	 * Money is held as float, so amounts such as 0.1 are stored inexactly and summing many of them
	 * accumulates rounding error.
	 */
	private float allMoney;
	private float todayMoney;

	public long getTodayCount() {
		return todayCount;
	}

	public void setTodayCount(long todayCount) {
		this.todayCount = todayCount;
	}

	public long getSlowCount() {
		return slowCount;
	}

	public void setSlowCount(long slowCount) {
		this.slowCount = slowCount;
	}

	public long getAllCount() {
		return allCount;
	}

	public void setAllCount(long allCount) {
		this.allCount = allCount;
	}

	public long getLineCount() {
		return lineCount;
	}

	public void setLineCount(long lineCount) {
		this.lineCount = lineCount;
	}

	public long getMeasurePurchaseCount() {
		return measurePurchaseCount;
	}

	public void setMeasurePurchaseCount(long measurePurchaseCount) {
		this.measurePurchaseCount = measurePurchaseCount;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public long getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
	}

	public long getMeasureCount() {
		return measureCount;
	}

	public void setMeasureCount(long measureCount) {
		this.measureCount = measureCount;
	}

	public long getOfferCount() {
		return offerCount;
	}

	public void setOfferCount(long offerCount) {
		this.offerCount = offerCount;
	}

	public long getComCount() {
		return comCount;
	}

	public void setComCount(long comCount) {
		this.comCount = comCount;
	}

	public long getNewCount() {
		return newCount;
	}

	public void setNewCount(long newCount) {
		this.newCount = newCount;
	}

	public float getAllMoney() {
		return allMoney;
	}

	public void setAllMoney(float allMoney) {
		this.allMoney = allMoney;
	}

	public float getTodayMoney() {
		return todayMoney;
	}

	public void setTodayMoney(float todayMoney) {
		this.todayMoney = todayMoney;
	}

}
