/*
 * Describes one image record: its own id, a shopMedicineId, an image address, a sort position and
 * a creation date string, all boxed or text so any of them can be null.
 */
package com.fenbetor.egodrug.drugstore.model;

public class DrugImageInfo {

	private Long shopMedicineImgId;
	private Long shopMedicineId;
	private String imgurl;
	/**
	 * sort is an Integer with no default, so any ordering by it must handle null before unboxing.
	 */
	private Integer sort;
	/**
	 * createDate is kept as text; no date parsing or format check happens here.
	 */
	private String createDate;

	public Long getShopMedicineImgId() {
		return shopMedicineImgId;
	}

	public void setShopMedicineImgId(Long shopMedicineImgId) {
		this.shopMedicineImgId = shopMedicineImgId;
	}

	public Long getShopMedicineId() {
		return shopMedicineId;
	}

	public void setShopMedicineId(Long shopMedicineId) {
		this.shopMedicineId = shopMedicineId;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
