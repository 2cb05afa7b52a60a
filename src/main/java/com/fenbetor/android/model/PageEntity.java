/*
 * Serializable page of results from the server: a list plus next-page and first-page flags, with
 * getters for all three.
 */
package com.fenbetor.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据：{list, hasNextPage, firstPage}
 */
public class PageEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private List list;
    private boolean hasNextPage;
    private boolean firstPage;

    public List getList() {
        return list;
    }

    /**
     * 设置列表数据（由请求解析时换成具体类型的List）
     */
    public void setList(Object list) {
        // Takes Object and casts it, so a non-List argument throws ClassCastException; null is
        // stored as is.
        this.list = (List) list;
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public boolean getFirstPage() {
        return firstPage;
    }
}
