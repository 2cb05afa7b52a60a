/*
 * Extends BaseBean with a single data payload, a DrugDetial holding a drug and a store, which
 * stays null until set.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class DataDrug extends BaseBean {

	private static final long serialVersionUID = -8174896609396140735L;

	private DrugDetial data;

	public DrugDetial getData() {
		return data;
	}

	public void setData(DrugDetial data) {
		this.data = data;
	}
}
