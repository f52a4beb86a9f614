/*
 * Mutable holder for one area record whose values are all text except the integer id.
 */
package com.draledor.traveldoor.bean;

public class AreaBean {

	private int _id;
	private String area_name;
	/**
	 * A single string; this class does not split it or parse it into numbers.
	 */
	private String coordinate;
	private String application_id;
	/**
	 * Both dates are stored as the strings given and never parsed.
	 */
	private String inserted_date;
	private String updated_date;
	
	
	/**
	 * The app_id parameter is stored in application_id, which is a String here.
	 */
	public AreaBean(int _id, String area_name, String coordinate, String app_id,
			String inserted_date, String updated_date) {
		super();
		this._id = _id;
		this.area_name = area_name;
		this.coordinate = coordinate;
		this.application_id = app_id;
		this.inserted_date = inserted_date;
		this.updated_date = updated_date;
	}

	public String getApplication_id() {
		return application_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public String getInserted_date() {
		return inserted_date;
	}

	public String getUpdated_date() {
		return updated_date;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * Takes app_id like the constructor and writes it to application_id.
	 */
	public void setApplication_id(String app_id) {
		this.application_id = app_id;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public void setInserted_date(String inserted_date) {
		this.inserted_date = inserted_date;
	}

	public void setUpdated_date(String updated_date) {
		this.updated_date = updated_date;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
	
}
