/*
 * Wraps one SocialQuery as the data payload of a BaseBean-derived response; getData returns null
 * until setData is called.
 */
package com.fenbetor.egodrug.drugstore.model;

import com.fenbetor.android.base.BaseBean;

public class SocialQueryInfo extends BaseBean{

	private static final long serialVersionUID = -106418419175774017L;
	
	
	private SocialQuery data;


	public SocialQuery getData() {
		return data;
	}


	public void setData(SocialQuery data) {
		this.data = data;
	}


	public static Long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	

}
