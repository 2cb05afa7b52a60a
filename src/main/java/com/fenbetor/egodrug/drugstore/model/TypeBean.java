/*
 * Has no fields beyond serialVersionUID, so every instance serializes with no data.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 旧门店轮播图（StoreBean）的条目；没有界面读取其字段。
 */
public class TypeBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
