/*
 * Extends BaseBean with a list of DrugImageInfo records in data, storing and returning the same
 * list reference the caller supplies.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

import java.util.List;

public class DrugImageBean extends BaseBean {

	private static final long serialVersionUID = -8666402720993120984L;
	private List<DrugImageInfo> data;

	public List<DrugImageInfo> getData() {
		return data;
	}

	public void setData(List<DrugImageInfo> data) {
		this.data = data;
	}

}
