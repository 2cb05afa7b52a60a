/*
 * Holds a turnover summary: total money, a total count, a rate, a loss count and loss rate, plus a
 * list of MoneyOrderSummaryModel rows. Nothing here computes the totals from the list, so callers
 * must keep them consistent.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.util.List;

public class SummyDetailTurnOver {
	private float allMoney;
	private long allComCount;
	private float rate;
	/**
	 * Boxed, unlike the other figures, so it can be null; unboxing it into an int without a check
	 * throws NullPointerException.
	 */
	private Integer lossCount;
	private float lossRate;
	private List<MoneyOrderSummaryModel> resultList;

	public Integer getLossCount() {
		return lossCount;
	}

	public void setLossCount(Integer lossCount) {
		this.lossCount = lossCount;
	}

	public float getLossRate() {
		return lossRate;
	}

	public void setLossRate(float lossRate) {
		this.lossRate = lossRate;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public List<MoneyOrderSummaryModel> getResultList() {
		return resultList;
	}

	public void setResultList(List<MoneyOrderSummaryModel> resultList) {
		this.resultList = resultList;
	}

	public float getAllMoney() {
		return allMoney;
	}

	public void setAllMoney(float allMoney) {
		this.allMoney = allMoney;
	}

	public long getAllComCount() {
		return allComCount;
	}

	public void setAllComCount(long allComCount) {
		this.allComCount = allComCount;
	}

}
