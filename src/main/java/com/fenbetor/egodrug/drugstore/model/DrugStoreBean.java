/*
 * A Serializable type with no fields beyond its serial version id.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * 旧门店列表（StoreBean、DataType、DrugDetial）的药品条目；没有界面读取其字段。
 */
public class DrugStoreBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
