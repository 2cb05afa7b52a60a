/*
 * Extends BaseBean with a list of DrugStoreBean in data; the setter keeps the caller's list
 * reference and the getter returns that same list.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

import java.util.List;

public class DataType extends BaseBean {
	
	private static final long serialVersionUID = 1810668194366979467L;

	private List<DrugStoreBean> data;

	public List<DrugStoreBean> getData() {
		return data;
	}

	public void setData(List<DrugStoreBean> data) {
		this.data = data;
	}
}
