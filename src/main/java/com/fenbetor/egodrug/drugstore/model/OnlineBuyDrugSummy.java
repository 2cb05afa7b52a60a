/*
 * Holds an online drug order count with its total and average fee; averageFee is set on its own
 * and is not derived from the other two fields.
 */
package com.fenbetor.egodrug.drugstore.model;

public class OnlineBuyDrugSummy {
	private Integer orderCount;
	private float totalFee;
	
	public Integer getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(Integer orderCount) {
		this.orderCount = orderCount;
	}
	public float getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(float totalFee) {
		this.totalFee = totalFee;
	}
	public float getAverageFee() {
		return averageFee;
	}
	public void setAverageFee(float averageFee) {
		this.averageFee = averageFee;
	}
	private float averageFee;
}
