/*
 * Mutable holder of six integer ids for one bookmark record.
 */
package com.draledor.traveldoor.bean;

public class BookMarkBean {

	private int store_id;
	/**
	 * Kept apart from store_id; the two are set and read independently.
	 */
	private int lco_store_id;
	private int category_id;
	private int _id;
	/**
	 * An int here, while AccountBean and AreaBean hold application_id as a String.
	 */
	private int application_id;
	private int area_id;
	
	
	/**
	 * Parameter order is id, category, store, lco store, area, application, which differs from the
	 * field declaration order. All six are ints, so a swapped pair compiles and silently mixes
	 * ids.
	 */
	public BookMarkBean(int _id, int category_id, int store_id,
			int lco_store_id, int area_id, int application_id) {
		super();
		this._id = _id;
		this.category_id = category_id;
		this.store_id = store_id;
		this.lco_store_id = lco_store_id;
		this.area_id = area_id;
		this.application_id = application_id;
	}


	public int getApplication_id() {
		return application_id;
	}

	public int getArea_id() {
		return area_id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public int getLco_store_id() {
		return lco_store_id;
	}
		
	public int getStore_id() {
		return store_id;
	}
	public int get_id() {
		return _id;
	}
	
	public void setApplication_id(int application_id) {
		this.application_id = application_id;
	}
	
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	
	public void setLco_store_id(int lco_store_id) {
		this.lco_store_id = lco_store_id;
	}

	public void setStore_id(int store_id) {
		this.store_id = store_id;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
}
