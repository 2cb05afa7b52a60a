/*
 * Carries one notification sent to a store, with its type, read state, creation time and text. It
 * is read through getters only and, unlike most of its sibling models, is not Serializable.
 */
package com.fenbetor.egodrug.drugstore.model;

/**
 * 发给门店的通知。
 */
public class NotifyMessage {
    private long shopMessageId;
    private long drugstoreInfoId;
    private int messageTypeCode; // 1-4
    private String messageTypeName;
    /**
     * An int flag, not a boolean; an unset value reads as 0.
     */
    private int isRead;
    /**
     * Kept as text; no parsing or time-zone handling happens here.
     */
    private String createDate;
    private String content;

    public long getShopMessageId() {
        return shopMessageId;
    }

    public long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public int getMessageTypeCode() {
        return messageTypeCode;
    }

    public String getMessageTypeName() {
        return messageTypeName;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }
}
