/*
 * Pairs a drug with a platform price as a serializable bean; price is a primitive float that reads
 * 0 until set.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class PlatformQuote implements Serializable{
	DrugBean drugBean;
	float price;
	public DrugBean getDrugBean() {
		return drugBean;
	}
	public void setDrugBean(DrugBean drugBean) {
		this.drugBean = drugBean;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	
	
	

}
