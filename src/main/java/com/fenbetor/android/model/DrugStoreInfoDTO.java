/*
 * Holds one drugstore's profile as a flat set of private fields, each with a plain getter and
 * setter, and carries no logic, validation or rules across fields. Values go in only through the
 * setters and come out only through the getters. Until a setter runs, Java supplies the defaults:
 * zero for the numeric fields and null for the strings. The class is Serializable and declares no
 * transient fields, so every value here, text or number, is written out and read back with the
 * object.
 */
package com.fenbetor.android.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or retyping a field changes it, and instances serialized before the change then fail to
 * deserialize.
 */
public class DrugStoreInfoDTO implements Serializable{
    /**
     * Both ids are primitive long, so an id that was never set reads as 0 rather than null. Code
     * reading it cannot tell a missing id from a real 0.
     */
    private long shopInfoId;
    private long drugstoreInfoId;
    private String shopName;
    /**
     * 简称
     */
    private String shortShopName;
    /**
     * Kept as a raw int; nothing in this class limits its range or maps it to a meaning, so
     * callers decide what each value stands for.
     */
    private int openStatus;
    private String signboardImg;
    private String logoImg;
    private String contactName;
    private String contactPhone;
    private String fixNumber;
    private String address;
    private String componentAddr;
    /**
     * Start and end times are plain strings with no parsing or format check. Nothing here orders
     * them, so an end earlier than the start is stored as given.
     */
    private String serviceStartTime;
    private String serviceEndTime;
    private String huanxinid;
    private String huanxinpassword;
    /**
     * These is-prefixed fields are int, not boolean, and their setters accept any int. Because the
     * default is 0, an object never given a value looks the same as one explicitly set to 0.
     */
    private int isAlldayopen;
    private int isChain;
    private int isDecoction;
    private int isOnlinePayment;
    private int isBankcard;
    private int isDelivery;
    private int isMedicareCard;
    /**
     * Counts are signed, medicineCount as a long and the rest as int, and their setters accept
     * negatives; nothing here keeps the counts consistent with one another.
     */
    private int syjDeviceNum;
    private int drugstoreNum;
    private long medicineCount;
    private int syjBannerCount;
    /**
     * Coordinates are held as text, so any map or distance code must parse them. They stay null
     * until set and are not checked for being numeric.
     */
    private String lat;
    private String lng;
    private String notice;
    private String promotion;
    private String qrCode;
    /**
     * The province, city, district and street parts sit beside the single address and
     * componentAddr strings. No method here builds one from the others, so each must be set on its
     * own.
     */
    private String provinceCode;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String streetAddr;
    /**
     * The numeric code and its display name are set through separate setters, so nothing here
     * keeps the pair in step.
     */
    private int statusCode;
    private String statusName;
    /**
     * These amounts are float, a binary type, so a value such as 0.1 is not held exactly. Sums and
     * equality checks on them can be off in the last digits.
     */
    private float deliveryFree;
    private float deliveryPrice;
    private float fullReductionPrice;
    /**
     * Like the status pair, the scope code and scope name are independent fields that callers must
     * update together.
     */
    private int deliveryScopeCode;
    private String deliveryScopeName;
    /**
     * The default-prefixed fields are separate from drugstoreInfoId and shopName above. Setting
     * one group never updates the other.
     */
    private long defaultDrugstoreInfoId;
    private String defaultShopName;
    private long defaultDeviceInfoId;
    private String defaultDeviceCode;
    private String defaultDeviceName;

    public long getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(long shopInfoId) {
        this.shopInfoId = shopInfoId;
    }

    public long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public void setDrugstoreInfoId(long drugstoreInfoId) {
        this.drugstoreInfoId = drugstoreInfoId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShortShopName() {
        return shortShopName;
    }

    public void setShortShopName(String shortShopName) {
        this.shortShopName = shortShopName;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public String getSignboardImg() {
        return signboardImg;
    }

    public void setSignboardImg(String signboardImg) {
        this.signboardImg = signboardImg;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getFixNumber() {
        return fixNumber;
    }

    public void setFixNumber(String fixNumber) {
        this.fixNumber = fixNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getComponentAddr() {
        return componentAddr;
    }

    public void setComponentAddr(String componentAddr) {
        this.componentAddr = componentAddr;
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

    public int getIsAlldayopen() {
        return isAlldayopen;
    }

    public void setIsAlldayopen(int isAlldayopen) {
        this.isAlldayopen = isAlldayopen;
    }

    public int getIsChain() {
        return isChain;
    }

    public void setIsChain(int isChain) {
        this.isChain = isChain;
    }

    public int getIsDecoction() {
        return isDecoction;
    }

    public void setIsDecoction(int isDecoction) {
        this.isDecoction = isDecoction;
    }

    public int getIsOnlinePayment() {
        return isOnlinePayment;
    }

    public void setIsOnlinePayment(int isOnlinePayment) {
        this.isOnlinePayment = isOnlinePayment;
    }

    public int getIsBankcard() {
        return isBankcard;
    }

    public void setIsBankcard(int isBankcard) {
        this.isBankcard = isBankcard;
    }

    public int getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(int isDelivery) {
        this.isDelivery = isDelivery;
    }

    public int getIsMedicareCard() {
        return isMedicareCard;
    }

    public void setIsMedicareCard(int isMedicareCard) {
        this.isMedicareCard = isMedicareCard;
    }

    public int getSyjDeviceNum() {
        return syjDeviceNum;
    }

    public void setSyjDeviceNum(int syjDeviceNum) {
        this.syjDeviceNum = syjDeviceNum;
    }

    public int getDrugstoreNum() {
        return drugstoreNum;
    }

    public void setDrugstoreNum(int drugstoreNum) {
        this.drugstoreNum = drugstoreNum;
    }

    public long getMedicineCount() {
        return medicineCount;
    }

    public void setMedicineCount(long medicineCount) {
        this.medicineCount = medicineCount;
    }

    public int getSyjBannerCount() {
        return syjBannerCount;
    }

    public void setSyjBannerCount(int syjBannerCount) {
        this.syjBannerCount = syjBannerCount;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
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

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getStreetAddr() {
        return streetAddr;
    }

    public void setStreetAddr(String streetAddr) {
        this.streetAddr = streetAddr;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public float getDeliveryFree() {
        return deliveryFree;
    }

    public void setDeliveryFree(float deliveryFree) {
        this.deliveryFree = deliveryFree;
    }

    public int getDeliveryScopeCode() {
        return deliveryScopeCode;
    }

    public void setDeliveryScopeCode(int deliveryScopeCode) {
        this.deliveryScopeCode = deliveryScopeCode;
    }

    public String getDeliveryScopeName() {
        return deliveryScopeName;
    }

    public void setDeliveryScopeName(String deliveryScopeName) {
        this.deliveryScopeName = deliveryScopeName;
    }

    public long getDefaultDrugstoreInfoId() {
        return defaultDrugstoreInfoId;
    }

    public void setDefaultDrugstoreInfoId(long defaultDrugstoreInfoId) {
        this.defaultDrugstoreInfoId = defaultDrugstoreInfoId;
    }

    public String getDefaultShopName() {
        return defaultShopName;
    }

    public void setDefaultShopName(String defaultShopName) {
        this.defaultShopName = defaultShopName;
    }

    public long getDefaultDeviceInfoId() {
        return defaultDeviceInfoId;
    }

    public void setDefaultDeviceInfoId(long defaultDeviceInfoId) {
        this.defaultDeviceInfoId = defaultDeviceInfoId;
    }

    public String getDefaultDeviceCode() {
        return defaultDeviceCode;
    }

    public void setDefaultDeviceCode(String defaultDeviceCode) {
        this.defaultDeviceCode = defaultDeviceCode;
    }

    public String getDefaultDeviceName() {
        return defaultDeviceName;
    }

    public void setDefaultDeviceName(String defaultDeviceName) {
        this.defaultDeviceName = defaultDeviceName;
    }

    /**
     * The accessors for deliveryPrice and fullReductionPrice come last, after the default-device
     * ones, although both fields are declared beside deliveryFree.
     */
    public float getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(float deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public float getFullReductionPrice() {
        return fullReductionPrice;
    }

    public void setFullReductionPrice(float fullReductionPrice) {
        this.fullReductionPrice = fullReductionPrice;
    }
}
