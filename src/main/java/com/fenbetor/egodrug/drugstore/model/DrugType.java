/*
 * Describes one category entry with an id, a name, a parentId and a levelDeep, plus two counts, a
 * fold flag and an image address. Every field has a plain getter and setter with no checks.
 */
package com.fenbetor.egodrug.drugstore.model;

import java.io.Serializable;

public class DrugType implements Serializable {

	private Integer medicineClassId;
	private String medicineClassName;
	private Integer parentId;
	private Integer levelDeep;
	/**
	 * The two counts start at 0 and the fold flag at false, unlike the id, parent and level
	 * fields, which start as null.
	 */
	private Integer medicineNums = 0;
	private Integer shopMedicineNums = 0;
	/**
	 * The accessors for isFlold are named getFlold and setFlold, so JavaBeans-style tools see a
	 * property called flold rather than isFlold.
	 */
	private Boolean isFlold = false;
	private String imgUrl;
	

	public Integer getMedicineClassId() {
		return medicineClassId;
	}

	public void setMedicineClassId(Integer medicineClassId) {
		this.medicineClassId = medicineClassId;
	}

	public String getMedicineClassName() {
		return medicineClassName;
	}

	public void setMedicineClassName(String medicineClassName) {
		this.medicineClassName = medicineClassName;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getLevelDeep() {
		return levelDeep;
	}

	public void setLevelDeep(Integer levelDeep) {
		this.levelDeep = levelDeep;
	}

	public Integer getMedicineNums() {
		return medicineNums;
	}

	public void setMedicineNums(Integer medicineNums) {
		this.medicineNums = medicineNums;
	}

	public Integer getShopMedicineNums() {
		return shopMedicineNums;
	}

	public void setShopMedicineNums(Integer shopMedicineNums) {
		this.shopMedicineNums = shopMedicineNums;
	}

	public Boolean getFlold() {
		return isFlold;
	}

	public void setFlold(Boolean flold) {
		isFlold = flold;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	
}
