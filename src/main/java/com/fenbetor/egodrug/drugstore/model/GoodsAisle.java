/*
 * Read-only, Serializable aisle of a self-service device. It holds the aisle's ids and position,
 * the product in it, how many items remain against its capacity, a stock warning code, two prices
 * and its batch list.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 自助设备的一个货道及其中的商品。
 */
public class GoodsAisle implements Serializable {
    private static final long serialVersionUID = 1L;

    private long deviceGoodsAisleId;
    private long productId;
    private String statusCode; // "03"：冻结
    /**
     * The position is an int, while cabinetNumber and goodsAisleCode are Strings.
     */
    private int positionCode;
    private String cabinetNumber;
    private String goodsAisleCode;
    private String imgUrl;
    private String productName;
    private String specification;
    private String manufacturerName;
    private String productCode;
    /**
     * Remainder and capacity are both item counts; for example, 3 left of 10 slots.
     */
    private int goodsAisleRemainder;
    private int goodsAisleCapacity;
    private int outStockStatus; // 1 缺货，2 临期，3 过期
    /**
     * Two separate prices are kept, and nothing here derives one from the other.
     */
    private float salePrice;
    private float sellPrice;
    /**
     * Batch stock in this aisle, one GoodstSockDetail per batch.
     */
    private List<GoodstSockDetail> syjStockDetailList;

    public long getDeviceGoodsAisleId() {
        return deviceGoodsAisleId;
    }

    public long getProductId() {
        return productId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public int getPositionCode() {
        return positionCode;
    }

    public String getCabinetNumber() {
        return cabinetNumber;
    }

    public String getGoodsAisleCode() {
        return goodsAisleCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getSpecification() {
        return specification;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getGoodsAisleRemainder() {
        return goodsAisleRemainder;
    }

    public int getGoodsAisleCapacity() {
        return goodsAisleCapacity;
    }

    public int getOutStockStatus() {
        return outStockStatus;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public float getSellPrice() {
        return sellPrice;
    }

    public List<GoodstSockDetail> getSyjStockDetailList() {
        return syjStockDetailList;
    }
}
