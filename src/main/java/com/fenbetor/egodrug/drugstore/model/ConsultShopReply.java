/*
 * Read-only, Serializable store reply on a medicine demand: its text, its images joined with ";"
 * and its creation date, as found in ConsultInfo's offer list.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 门店对求药需求的回复。
 */
public class ConsultShopReply implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String imgUrls; // 图片 url，以 ";" 连接
    private String createDate;

    public String getContent() {
        return content;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public String getCreateDate() {
        return createDate;
    }
}
