/*
 * Wraps one UpdateResponse as the data payload of a BaseBean-derived response; data stays null
 * until set.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class UpdateBean extends BaseBean{

	private static final long serialVersionUID = 7928542757627394258L;
	
	private UpdateResponse data;

	public UpdateResponse getData() {
		return data;
	}

	public void setData(UpdateResponse data) {
		this.data = data;
	};
	
}
