/*
 * Wraps one ScanDrugBean as the data field of a BaseBean subclass; data stays null until setData
 * is called.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class ScanDrugData extends BaseBean {

    private static final long serialVersionUID = -4509036465062054654L;

	private ScanDrugBean data;

	public ScanDrugBean getData() {
        return data;
    }

    public void setData(ScanDrugBean data) {
        this.data = data;
    }
}
