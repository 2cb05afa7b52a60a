/*
 * Response holder extending BaseBean whose data field carries the URL string, with a getter only.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

/**
 * logo 上传的应答：存储后图片的 url。
 */
public class HeadLogoBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
