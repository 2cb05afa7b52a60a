package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

/**
 * The answer to a logo upload: the url of the stored image.
 */
public class HeadLogoBean extends BaseBean {
    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
