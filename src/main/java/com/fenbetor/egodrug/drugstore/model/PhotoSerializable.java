package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * A list of photos carried in a Bundle.
 */
public class PhotoSerializable implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PhotoInfo> list;

    public List<PhotoInfo> getList() {
        return list;
    }

    public void setList(List<PhotoInfo> list) {
        this.list = list;
    }
}
