package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * A customer's review of an order, with the shop's reply.
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long orderCommentId;
    private long orderId;
    private long drugstoreInfoId;
    private String nickName;
    private String createDate; // yyyy-MM-dd HH:mm:ss
    private float scoreVal;
    private String commentContent;
    private String commentImages; // image urls joined with ";"
    private int shopIsComment; // 1: the shop has replied
    private String shopReplyContent;
    private String shopReplyDate;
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
