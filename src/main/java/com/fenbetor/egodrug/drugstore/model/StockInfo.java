/*
 * Keeps four stock counts for one item and derives their total on demand.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * @Description: 现存库存
 *
 */
public class StockInfo implements Serializable {

	private int nextEffectiveCount;// 次效县内库存

	private int hasEffectiveCount;// 在效内库存

	private int marginCount;// 边际效益库存

	/**
	 * Has no label, but getTotalCount adds it in like the other three.
	 */
	private int outAisleCount;
	
	/**   
	* @Description: 总库存
	* @return int  
	*/
	public int getTotalCount() {
		// Recomputed on each call from the four fields and never stored; for example 5, 3, 2 and 1
		// give 11. Plain int addition, so a sum past Integer.MAX_VALUE wraps negative.
		return nextEffectiveCount+hasEffectiveCount+marginCount+outAisleCount;
	}

	public int getNextEffectiveCount() {
		return nextEffectiveCount;
	}

	public void setNextEffectiveCount(int nextEffectiveCount) {
		this.nextEffectiveCount = nextEffectiveCount;
	}

	public int getHasEffectiveCount() {
		return hasEffectiveCount;
	}

	public void setHasEffectiveCount(int hasEffectiveCount) {
		this.hasEffectiveCount = hasEffectiveCount;
	}

	public int getMarginCount() {
		return marginCount;
	}

	public void setMarginCount(int marginCount) {
		this.marginCount = marginCount;
	}

	public int getOutAisleCount() {
		return outAisleCount;
	}

	public void setOutAisleCount(int outAisleCount) {
		this.outAisleCount = outAisleCount;
	}

}
