/*
 * Extends BaseBean with one Drugdiz store profile in data, which is null until setData is called.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class Druginfdiz extends BaseBean {
	
	private static final long serialVersionUID = 7813096129151621229L;

	private Drugdiz data;

	public Drugdiz getData() {
		return data;
	}

	public void setData(Drugdiz data) {
		this.data = data;
	}
	
	
}
