package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * An entry of the old store carousel (StoreBean); no screen reads its fields.
 */
public class TypeBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
