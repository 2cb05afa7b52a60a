/*
 * Wraps one Security record as the data field of a BaseBean subclass, null until setData.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class Securityinfo extends BaseBean{
	private static final long serialVersionUID = -3376070021775728398L;
	private Security data;
	public Security getData() {
		return data;
	}
	public void setData(Security data) {
		this.data = data;
	}
}
