/*
 * Describes a drugstore together with data reused by order and self-service views: identity,
 * location, contact, delivery settings, drug lists, order state and review status. The same bean
 * serves several screens, so in any one use many fields are left unset. Primitive ints and doubles
 * then read as 0, while storeId, orderId, strings and lists read as null. Accessors pass values
 * through with no validation.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreBean implements Serializable {

	private static final long serialVersionUID = 8270134392896355615L;
	private Long storeId;//店铺ID
	private String storeName;//店名
	/**
	 * An int, so any fractional distance must be rounded before it is stored; the unit is not
	 * fixed by this class.
	 */
	private int distance;//距离
	private String logoImg;
	private String storeShow;
	private String phoneNum;
	private String huanxinId;//环信ID
	private int send;
	/**
	 * sendPrice is text while deliveryMoney is an int, so comparing the two needs a parse first.
	 */
	private String sendPrice;
	private int medicineCard;
	private int bankCard;
	private boolean collect;//表示店铺是否被收藏
	/**
	 * lat and lng are primitive doubles, so an unset location reads as 0.0, 0.0 rather than null;
	 * check for that before using the coordinates.
	 */
	private double lat;//药店坐标(y)
	private double lng;//药店坐标(x)
	//orderDetail
	private List<DrugStoreBean> drugs;//订单药品
	private String address;//药店地址
	/**
	 * The existing note lists two code sets on one int, so the same number, for example 0, means
	 * different things depending on which screen set it.
	 */
	private int state;//个人中心订单设置：0正在配送,1订单热,2等待付款,3等待评论,4已完成,未同意：0,已同意：1,7退款,8拒绝,9调配
	private String time;//订单时间
	private String userName;//取药人
	private int isNearData;//周边药店
	//selfDrug
	private Long orderId;
	private String nickName;//昵称
	private List<DrugStoreBean> drugList;
	/**
	 * Declared as ArrayList rather than List, so setShopDrugList accepts only that concrete type.
	 */
	private ArrayList<TypeBean> shopDrugList;//自动轮播
	private String consignee;//收货人
	private String notice;//公告
	private String promotion;//推广通知
	/**
	 * Held as an int, so the minimum cannot carry a fractional part.
	 */
	private int deliveryMoney;//最低配送金额
	/**
	 * Only 0 and 1 are described; other values have no meaning defined in this class.
	 */
	private int confirm;//0:未确认——红色   1:确认——绿色
	/**
	 * Codes 0, 1, 2, 4 and 5 are listed; 3 has no meaning given here.
	 */
	private int opened;//审核状态：0:审核过——绿色,1:审核2:审核中黄色、4冻结、5：禁用
	public int getConfirm() {
		return confirm;
	}
	public void setConfirm(int confirm) {
		this.confirm = confirm;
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
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getIsNearData() {
		return isNearData;
	}
	public void setIsNearData(int isNearData) {
		this.isNearData = isNearData;
	}	
	public Long getStoreId() {
		return storeId;
	}
	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}	
	
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	public String getLogoImg() {
		return logoImg;
	}
	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}
	
	public String getStoreShow() {
		return storeShow;
	}
	public void setStoreShow(String storeShow) {
		this.storeShow = storeShow;
	}
	
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	public int getSend() {
		return send;
	}
	public void setSend(int send) {
		this.send = send;
	}
	
	public String getSendPrice() {
		return sendPrice;
	}
	public void setSendPrice(String sendPrice) {
		this.sendPrice = sendPrice;
	}
	
	public int getMedicineCard() {
		return medicineCard;
	}
	public void setMedicineCard(int medicineCard) {
		this.medicineCard = medicineCard;
	}
	
	public int getBankCard() {
		return bankCard;
	}
	public void setBankCard(int bankCard) {
		this.bankCard = bankCard;
	}	
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	
	public List<DrugStoreBean> getDrugs() {
		return drugs;
	}
	public void setDrugs(List<DrugStoreBean> drugs) {
		this.drugs = drugs;
	}
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public ArrayList<TypeBean> getShopDrugList() {
		return shopDrugList;
	}
	public void setShopDrugList(ArrayList<TypeBean> shopDrugList) {
		this.shopDrugList = shopDrugList;
	}
	public List<DrugStoreBean> getDrugList() {
		return drugList;
	}
	public void setDrugList(List<DrugStoreBean> drugList) {
		this.drugList = drugList;
	}
	public String getHuanxinId() {
		return huanxinId;
	}
	public void setHuanxinId(String huanxinId) {
		this.huanxinId = huanxinId;
	}
	
	public boolean isCollect() {
		return collect;
	}
	public void setCollect(boolean collect) {
		this.collect = collect;
	}
	public int getOpened() {
		return opened;
	}
	public void setOpened(int opened) {
		this.opened = opened;
	}

	@Override
	public String toString() {
		// Concatenation prints null fields as "null", and the three lists appear through their own
		// toString, so large lists make long output.
		return "StoreBean [storeId=" + storeId + ", storeName=" + storeName + ", distance=" + distance + ", logoImg="
				+ logoImg + ", storeShow=" + storeShow + ", phoneNum=" + phoneNum + ", huanxinId=" + huanxinId
				+ ", send=" + send + ", sendPrice=" + sendPrice + ", medicineCard=" + medicineCard + ", bankCard="
				+ bankCard + ", collect=" + collect + ", lat=" + lat + ", lng=" + lng + ", shopDrugList="
				+ shopDrugList + ", drugs=" + drugs + ", drugList=" + drugList + ", address=" + address + ", state="
				+ state + ", time=" + time + ", userName=" + userName + ", isNearData=" + isNearData + ", orderId="
				+ orderId + ", nickName=" + nickName + ", consignee=" + consignee + ", notice=" + notice
				+ ", promotion=" + promotion + ", deliveryMoney=" + deliveryMoney + ", opened=" + opened + "]";
	}

	
}
