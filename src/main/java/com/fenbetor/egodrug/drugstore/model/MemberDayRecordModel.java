/*
 * Groups one day's member records: a date string plus the blood sugar, blood pressure and medicine
 * purchase lists for that date, passed in and read out through setters and getters.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.util.List;

public class MemberDayRecordModel {
	private String date;

	/**
	 * Each list field holds the reference given to its setter and is null until set, so a caller
	 * must check for null before iterating.
	 */
	private List<MemberBloodSugarModel> sugarDTOList;
	private List<MemberBloodPressureModel> pressureDTOList;
	private List<MemberMedicinePurchaseModel> purchaseRecordDTOList;
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<MemberBloodSugarModel> getSugarDTOList() {
		return sugarDTOList;
	}

	public void setSugarDTOList(
			List<MemberBloodSugarModel> sugarDTOList) {
		this.sugarDTOList = sugarDTOList;
	}

	public List<MemberBloodPressureModel> getPressureDTOList() {
		return pressureDTOList;
	}

	public void setPressureDTOList(
			List<MemberBloodPressureModel> pressureDTOList) {
		this.pressureDTOList = pressureDTOList;
	}

	public List<MemberMedicinePurchaseModel> getPurchaseRecordDTOList() {
		return purchaseRecordDTOList;
	}

	public void setPurchaseRecordDTOList(
			List<MemberMedicinePurchaseModel> purchaseRecordDTOList) {
		this.purchaseRecordDTOList = purchaseRecordDTOList;
	}
}
