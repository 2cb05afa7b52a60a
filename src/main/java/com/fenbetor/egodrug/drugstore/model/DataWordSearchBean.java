/*
 * Extends BaseBean with an ArrayList of StoreBean in data; the setter requires the concrete
 * ArrayList type, so a plain List must be copied into one first.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

import java.util.ArrayList;

public class DataWordSearchBean extends BaseBean {
	
	private static final long serialVersionUID = -8885073438635764688L;
	private ArrayList<StoreBean> data;

	public ArrayList<StoreBean> getData() {
		return data;
	}

	public void setData(ArrayList<StoreBean> data) {
		this.data = data;
	}

}
