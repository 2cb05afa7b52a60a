/*
 * Bundles a user consultation with the medicines prescribed for it as a serializable bean with
 * plain accessors; the list is stored and returned by reference and is null until set.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;
import java.util.List;

public class PrescriptionQuoteHistory implements Serializable{
	
	private UserConsultation userConsultation;
	private List<OutpatientMedicine> outpatientMedicineList;
	public UserConsultation getUserConsultation() {
		return userConsultation;
	}
	public void setUserConsultation(UserConsultation userConsultation) {
		this.userConsultation = userConsultation;
	}
	public List<OutpatientMedicine> getOutpatientMedicineList() {
		return outpatientMedicineList;
	}
	public void setOutpatientMedicineList(List<OutpatientMedicine> outpatientMedicineList) {
		this.outpatientMedicineList = outpatientMedicineList;
	}
	
	

}
