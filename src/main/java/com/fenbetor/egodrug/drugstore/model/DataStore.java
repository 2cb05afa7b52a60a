/*
 * Extends BaseBean with one StoreBean payload in data, which stays null until setData is called.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class DataStore extends BaseBean {

	private static final long serialVersionUID = 57778000936978430L;

	private StoreBean data;

	
	public StoreBean getData() {
		return data;
	}

	public void setData(StoreBean data) {
		this.data = data;
	}
}
