/*
 * Extends BaseBean with a list of DrugType categories in data, kept and returned by reference.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

import java.util.List;

public class DrugTypeBean extends BaseBean {

	private List<DrugType> data;

	public List<DrugType> getData() {
		return data;
	}

	public void setData(List<DrugType> data) {
		this.data = data;
	}

}
