package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * The shop's answer to a drug request.
 */
public class ConsultShopReply implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String imgUrls; // image urls joined with ";"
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
