/*
 * Mutable holder for one agent record, built with every value at once and read back through
 * getters.
 */
package com.draledor.traveldoor.bean;

public class AgentsBean {

	private int _id;
	private String name;
	private String image_url;
	private String status;
	/**
	 * Kept as text, not a boolean, as status is.
	 */
	private String optimised_for_mobile;
	private String type;
	private String bookingNumber;

	/**
	 * Arguments follow the field declaration order. All values but the id are Strings, so a
	 * swapped pair still compiles.
	 */
	public AgentsBean(int _id, String name, String image_url, String status,
			String optimised_for_mobile, String type, String bookingNumber) {
		super();
		this._id = _id;
		this.name = name;
		this.image_url = image_url;
		this.status = status;
		this.optimised_for_mobile = optimised_for_mobile;
		this.type = type;
		this.bookingNumber = bookingNumber;
	}

	public String getBookingNumber() {
		return bookingNumber;
	}

	/**
	 * Getter and setter names are camelCase while the fields use underscores, and the same holds
	 * for optimised_for_mobile.
	 */
	public String getImageUrl() {
		return image_url;
	}

	public String getName() {
		return name;
	}

	public String getOptimisedForMobile() {
		return optimised_for_mobile;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public int get_id() {
		return _id;
	}

	public void setBookingNumber(String bookingNumber) {
		this.bookingNumber = bookingNumber;
	}

	public void setImageUrl(String image_url) {
		this.image_url = image_url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOptimisedForMobile(String optimised_for_mobile) {
		this.optimised_for_mobile = optimised_for_mobile;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
}
