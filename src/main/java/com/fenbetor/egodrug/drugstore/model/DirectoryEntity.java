/*
 * Pairs a DrugType heading with an untyped array payload; because array is Object, readers must
 * cast it to whatever type the producer stored.
 */
package com.fenbetor.egodrug.drugstore.model;

public class DirectoryEntity {

	private DrugType title;
	private Object array;

	public DrugType getTitle() {
		return title;
	}

	public void setTitle(DrugType title) {
		this.title = title;
	}

	public Object getArray() {
		return array;
	}

	public void setArray(Object array) {
		this.array = array;
	}

}
