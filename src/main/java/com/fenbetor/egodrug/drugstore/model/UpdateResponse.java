package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

/**
 * The payload of the old update check (UpdateBean); no screen reads its fields.
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
