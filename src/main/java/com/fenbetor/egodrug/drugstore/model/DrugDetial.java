/*
 * Bundles one DrugStoreBean with a StoreBean so a single object carries both; either part is null
 * until its setter is called.
 */
package com.fenbetor.egodrug.drugstore.model;

public class DrugDetial {

	private DrugStoreBean drug;
	private StoreBean store;

	public DrugStoreBean getDrug() {
		return drug;
	}

	public void setDrug(DrugStoreBean drug) {
		this.drug = drug;
	}

	public StoreBean getStore() {
		return store;
	}

	public void setStore(StoreBean store) {
		this.store = store;
	}
}
