/*
 * Read-only, Serializable record of one customer comment on an order and the store's reply. It
 * holds ids, the author's nickname, the score, the text, images, a reply flag, the reply text and
 * date, and the order's medicines.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 顾客对订单的评价，及门店的回复。
 */
public class Comment implements Serializable {
    /**
     * Kept fixed so that serialized instances stay readable while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    private long orderCommentId;
    private long orderId;
    private long drugstoreInfoId;
    private String nickName;
    private String createDate; // yyyy-MM-dd HH:mm:ss
    /**
     * The score is a float, so fractional values are possible.
     */
    private float scoreVal;
    private String commentContent;
    private String commentImages; // 图片 url，以 ";" 连接
    private int shopIsComment; // 1：门店已回复
    /**
     * Holds the store's reply; it is read together with shopIsComment and shopReplyDate.
     */
    private String shopReplyContent;
    private String shopReplyDate;
    /**
     * Medicines of the commented order, as OrderMedicine entries.
     */
    private List<OrderMedicine> medicines;

    public long getOrderCommentId() {
        return orderCommentId;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public float getScoreVal() {
        return scoreVal;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentImages() {
        return commentImages;
    }

    public int getShopIsComment() {
        return shopIsComment;
    }

    public String getShopReplyContent() {
        return shopReplyContent;
    }

    public String getShopReplyDate() {
        return shopReplyDate;
    }

    public List<OrderMedicine> getMedicines() {
        return medicines;
    }
}
