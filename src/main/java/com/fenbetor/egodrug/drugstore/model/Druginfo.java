/*
 * Holds a store profile with the same eighteen fields, types, constructor order and toString
 * layout as Drugdiz, but as a separate type with its own serialVersionUID. Values move between the
 * two classes only by copying field by field. The lone all-field constructor means the class has
 * no no-arg constructor, and every field has an unchecked getter and setter.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class Druginfo implements Serializable {
	private static final long serialVersionUID = -4057049687982664135L;

	/**
	 * Each argument is assigned to the field of the same name in declaration order; the boxed lat,
	 * lng and flag parameters may be null, whereas opened and deliveryMoney are primitives that
	 * always carry a number.
	 */
	public Druginfo(String nickname, String phonenumber, String fixnumber,
			String headimg, Double lat, Double lng, String huanxinid,
			String huanxinpassword, Integer isdelivery, Integer ismedicnecard,
			Integer isbankcard, int opened, String serviceStartTime,
			String serviceEndTime, String address, String notice,
			String promotion, int deliveryMoney) {
		// An explicit call to Object's constructor, identical to the implicit one Java inserts
		// when the line is left out.
		super();
		this.nickname = nickname;
		this.phonenumber = phonenumber;
		this.fixnumber = fixnumber;
		this.headimg = headimg;
		this.lat = lat;
		this.lng = lng;
		this.huanxinid = huanxinid;
		this.huanxinpassword = huanxinpassword;
		this.isdelivery = isdelivery;
		this.ismedicnecard = ismedicnecard;
		this.isbankcard = isbankcard;
		this.opened = opened;
		this.serviceStartTime = serviceStartTime;
		this.serviceEndTime = serviceEndTime;
		this.address = address;
		this.notice = notice;
		this.promotion = promotion;
		this.deliveryMoney = deliveryMoney;
	}



	private String nickname;
	private String phonenumber;
	private String fixnumber;
	private String headimg;
	private Double lat;
	private Double lng;
	private String huanxinid;
	private String huanxinpassword;
	/**
	 * isdelivery, ismedicnecard and isbankcard each use 1 for supported and 2 for not supported;
	 * null or any other number is neither.
	 */
	private Integer isdelivery;// '门店是否支持配送 1支持，2不支持',
	private Integer ismedicnecard;//医保卡支付1支持，2不支持',
	private Integer isbankcard;//'银行卡支付1支持，2不支持',
	/**
	 * opened uses the opposite sense from the flags above: 0 is open for business and 1 is closed,
	 * so reading 1 as yes here gives the wrong answer.
	 */
	private int opened;// '是否营业（0 ：营业，1：停止营业）',
	/**
	 * Start and end times are stored as free text; nothing here checks their format or that the
	 * start comes before the end.
	 */
	private String serviceStartTime;// '开始营业时间',
	private String serviceEndTime; //'结束营业时间',
	private String address;//'门店地址',
	private String notice;//'公告',
	private String promotion; //'促销活动',
	/**
	 * The delivery fee is a whole int, so a fee with a fractional part cannot be stored.
	 */
	private int deliveryMoney;//配送费用',



	@Override
	public String toString() {
		// Builds a one-line dump of all eighteen fields in declaration order, prefixed with
		// Druginfo [; a null String or boxed field prints as the word null.
		return "Druginfo [nickname=" + nickname + ", phonenumber="
				+ phonenumber + ", fixnumber=" + fixnumber + ", headimg="
				+ headimg + ", lat=" + lat + ", lng=" + lng + ", huanxinid="
				+ huanxinid + ", huanxinpassword=" + huanxinpassword
				+ ", isdelivery=" + isdelivery + ", ismedicnecard="
				+ ismedicnecard + ", isbankcard=" + isbankcard + ", opened="
				+ opened + ", serviceStartTime=" + serviceStartTime
				+ ", serviceEndTime=" + serviceEndTime + ", address=" + address
				+ ", notice=" + notice + ", promotion=" + promotion
				+ ", deliveryMoney=" + deliveryMoney + "]";
	}



	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public String getPhonenumber() {
		return phonenumber;
	}
	
	
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	
	
	public String getFixnumber() {
		return fixnumber;
	}
	
	
	public void setFixnumber(String fixnumber) {
		this.fixnumber = fixnumber;
	}
	
	
	public String getHeadimg() {
		return headimg;
	}
	
	
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	
	
	/**
	 * lat and lng are boxed Double; unboxing a null one into double throws NullPointerException,
	 * so callers must check before doing arithmetic.
	 */
	public Double getLat() {
		return lat;
	}
	
	
	public void setLat(Double lat) {
		this.lat = lat;
	}
	
	
	public Double getLng() {
		return lng;
	}
	
	
	public void setLng(Double lng) {
		this.lng = lng;
	}
	
	
	public String getHuanxinid() {
		return huanxinid;
	}


	public void setHuanxinid(String huanxinid) {
		this.huanxinid = huanxinid;
	}


	public String getHuanxinpassword() {
		return huanxinpassword;
	}


	public void setHuanxinpassword(String huanxinpassword) {
		this.huanxinpassword = huanxinpassword;
	}


	public Integer getIsdelivery() {
		return isdelivery;
	}
	
	
	public void setIsdelivery(Integer isdelivery) {
		this.isdelivery = isdelivery;
	}
	
	
	public Integer getIsmedicnecard() {
		return ismedicnecard;
	}
	
	
	public void setIsmedicnecard(Integer ismedicnecard) {
		this.ismedicnecard = ismedicnecard;
	}
	
	
	public Integer getIsbankcard() {
		return isbankcard;
	}
	
	
	public void setIsbankcard(Integer isbankcard) {
		this.isbankcard = isbankcard;
	}
	
	
	/**
	 * Returns 0 for an open store and 1 for a closed one, following the field's inverted
	 * convention.
	 */
	public int getOpened() {
		return opened;
	}
	
	
	public void setOpened(int opened) {
		this.opened = opened;
	}
	
	
	public String getServiceStartTime() {
		return serviceStartTime;
	}
	
	
	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}
	
	
	public String getServiceEndTime() {
		return serviceEndTime;
	}
	
	
	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}
	
	
	public String getAddress() {
		return address;
	}
	
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	
	public String getNotice() {
		return notice;
	}
	
	
	public void setNotice(String notice) {
		this.notice = notice;
	}
	
	
	public String getPromotion() {
		return promotion;
	}
	
	
	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}
	
	
	public int getDeliveryMoney() {
		return deliveryMoney;
	}
	
	
	public void setDeliveryMoney(int deliveryMoney) {
		this.deliveryMoney = deliveryMoney;
	}
	
	
	/**
	 * Returns the class's serialVersionUID autoboxed into a Long.
	 */
	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
