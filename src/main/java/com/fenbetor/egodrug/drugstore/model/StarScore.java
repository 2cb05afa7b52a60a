/*
 * Carries a rating summary: good, middle and bad comment counts, three float scores and the number
 * of orders that received comments. Counts are boxed Integer and may be null, while scores are
 * primitive floats that default to 0.0.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 推荐星级数据
 *
 */
public class StarScore implements Serializable{

	/**
	 * Boxed, so unboxing a missing count into an int throws NullPointerException; check for null
	 * before arithmetic.
	 */
	private Integer countGood;//好评数
	private Integer countBad;//差评数
	private float overallScore;//整体评分
	private float serviceScore;//服务评分
	private Integer countMiddle;//中评数
	private float describeScore;//描述相符评分
	/**
	 * Nothing here ties this total to countGood plus countMiddle plus countBad; each count is set
	 * independently.
	 */
	private Integer allOrderCommentNum;//所有评论订单数
	
	public Integer getCountGood() {
		return countGood;
	}
	public void setCountGood(Integer countGood) {
		this.countGood = countGood;
	}
	public Integer getCountBad() {
		return countBad;
	}
	public void setCountBad(Integer countBad) {
		this.countBad = countBad;
	}
	public float getOverallScore() {
		return overallScore;
	}
	public void setOverallScore(float overallScore) {
		this.overallScore = overallScore;
	}
	public float getServiceScore() {
		return serviceScore;
	}
	public void setServiceScore(float serviceScore) {
		this.serviceScore = serviceScore;
	}
	public Integer getCountMiddle() {
		return countMiddle;
	}
	public void setCountMiddle(Integer countMiddle) {
		this.countMiddle = countMiddle;
	}
	public float getDescribeScore() {
		return describeScore;
	}
	public void setDescribeScore(float describeScore) {
		this.describeScore = describeScore;
	}
	public Integer getAllOrderCommentNum() {
		return allOrderCommentNum;
	}
	public void setAllOrderCommentNum(Integer allOrderCommentNum) {
		this.allOrderCommentNum = allOrderCommentNum;
	}
		
	
}
