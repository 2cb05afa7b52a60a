package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * A drug entry of the old store list (StoreBean, DataType, DrugDetial); no screen reads its fields.
 */
public class DrugStoreBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
