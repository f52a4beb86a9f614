/*
 * Mutable holder for one car rental result, with all eleven values given to the constructor in
 * field declaration order.
 */
package com.draledor.traveldoor.bean;

public class CarResultBean {

	/**
	 * Boolean wrappers, like manual, may hold null, and unboxing a null into a boolean throws
	 * NullPointerException.
	 */
	private Boolean air_conditioning;
	private int bags;
	private int car_class_id;
	private String deeplink_url;
	private int doors;
	private int image_id;
	private Boolean manual;
	/**
	 * A double, so a price may carry rounding error from binary floating point.
	 */
	private double price_all_days;
	private int seats;
	private String vehicle;
	/**
	 * A String, while image_id and car_class_id are ints.
	 */
	private String website_id;

	/**
	 * Adjacent int pairs such as bags and car_class_id, or doors and image_id, still compile when
	 * swapped, so callers must keep this order.
	 */
	public CarResultBean(Boolean air_conditioning, int bags, int car_class_id,
			String deeplink_url, int doors, int image_id, Boolean manual,
			double price_all_days, int seats, String vehicle, String website_id) {
		super();
		this.air_conditioning = air_conditioning;
		this.bags = bags;
		this.car_class_id = car_class_id;
		this.deeplink_url = deeplink_url;
		this.doors = doors;
		this.image_id = image_id;
		this.manual = manual;
		this.price_all_days = price_all_days;
		this.seats = seats;
		this.vehicle = vehicle;
		this.website_id = website_id;
	}

	public Boolean getAirConditioning() {
		return air_conditioning;
	}

	public int getBags() {
		return bags;
	}

	public int getCarClassId() {
		return car_class_id;
	}

	public String getDeeplinkUrl() {
		return deeplink_url;
	}

	public int getDoors() {
		return doors;
	}

	public int getImageId() {
		return image_id;
	}

	public Boolean getManual() {
		return manual;
	}

	/**
	 * The getter is spelled getPriceAlLDays, unlike the setter setPriceAllDays, so a search for
	 * one name misses the other.
	 */
	public double getPriceAlLDays() {
		return price_all_days;
	}

	public int getSeats() {
		return seats;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getWebsiteId() {
		return website_id;
	}

	public void setAirConditioning(Boolean air_conditioning) {
		this.air_conditioning = air_conditioning;
	}

	public void setBags(int bags) {
		this.bags = bags;
	}

	public void setCarClassId(int car_class_id) {
		this.car_class_id = car_class_id;
	}

	/**
	 * The setter is setDeeplink_Url while the getter is getDeeplinkUrl.
	 */
	public void setDeeplink_Url(String deeplink_url) {
		this.deeplink_url = deeplink_url;
	}

	public void setDoors(int doors) {
		this.doors = doors;
	}

	public void setImageId(int image_id) {
		this.image_id = image_id;
	}

	public void setManual(Boolean manual) {
		this.manual = manual;
	}

	public void setPriceAllDays(double price_all_days) {
		this.price_all_days = price_all_days;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public void setWebsiteId(String website_id) {
		this.website_id = website_id;
	}
}
