/*
 * Extends BaseBean with a list of DrugBean in data; the setter stores the caller's list reference
 * and the getter hands back that same list.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

import java.util.List;

public class DrugData extends BaseBean {
	
	private static final long serialVersionUID = 4976821835811940496L;

	private List<DrugBean> data;

	public List<DrugBean> getData() {
		return data;
	}

	public void setData(List<DrugBean> data) {
		this.data = data;
	}
	
}
