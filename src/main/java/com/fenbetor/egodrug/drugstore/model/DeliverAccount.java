/*
 * Holds a deliverer's account figures, two float balances and a notify address string, each read
 * and written through plain accessors with no validation.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 配送员账户类
 */
public class DeliverAccount {

	// 当前贝塔币
	private float deliverBalance;
	// 返回的地址
	private String notifyUrl;
	// 当前收到的红包
	private float redPacketBalance;

	/**
	 * Both balances are floats that start at 0.0, so an account whose balances were never set
	 * reads as empty rather than unknown.
	 */
	public float getDeliverBalance() {
		return deliverBalance;
	}

	public void setDeliverBalance(float deliverBalance) {
		this.deliverBalance = deliverBalance;
	}

	public float getRedPacketBalance() {
		return redPacketBalance;
	}

	public void setRedPacketBalance(float redPacketBalance) {
		this.redPacketBalance = redPacketBalance;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	
}
