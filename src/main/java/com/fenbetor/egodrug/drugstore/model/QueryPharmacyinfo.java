/*
 * Wraps one QueryPharmacy as the data payload of a BaseBean subclass, and it keeps its own fixed
 * serialVersionUID.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class QueryPharmacyinfo extends BaseBean{
	private static final long serialVersionUID = -7188473928804309745L;
	private QueryPharmacy data;
	public QueryPharmacy getData() {
		return data;
	}
	public void setData(QueryPharmacy data) {
		this.data = data;
	}
	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
}
