/*
 * Holds one row of store-search output as plain mutable state: a store's identity, name, location
 * text, rating, category and picture path, plus the details of one coupon and several display
 * flags. The constructor fills every field at once. Each getter and setter then reads or replaces
 * a single field with no checks, conversion or side effects, so a value comes back exactly as it
 * was passed in. Dates, distance, area and ranking are kept as strings and never parsed here.
 */
package com.draledor.traveldoor.bean;

public class SearchStoreBean {
    /**
     * Declared first but set by the last constructor argument, so the field order here does not
     * match the parameter order.
     */
    private String store_start_date;
    private int store_id;
    private String store_name;
    private String coordinate;
    private String distance_text;
    private String area_text;
    /**
     * A boxed Float, unlike the int ids, so it can hold null; a caller unboxing getStore_rating()
     * to a float would then throw NullPointerException.
     */
    private Float store_rating;
    private String image_path;
    private int category_id;
    private String category_text;
    /**
     * Stored independently of the other coupon fields: nothing here clears or checks coupon_id,
     * coupon_image or the coupon dates when this is false, so callers must keep them consistent.
     */
    private boolean coupon_display;
    private int coupon_id;
    private String coupon_image;
    private String coupon_expiry;
    private String coupon_info;
    /**
     * Kept alongside coupon_info as a separate string; this class never derives either one from
     * the other.
     */
    private String coupon_info_to_show;
    private boolean is_new_coupon;
    private boolean is_new_store;
    private String ranking;
    private String coupon_label;
    private String coupon_start_date;

    /**
     * Takes all 21 values positionally, with many neighbouring String and boolean parameters.
     * Swapping two of them, for example coupon_expiry and coupon_info, or is_new_coupon and
     * is_new_store, still compiles and silently stores the wrong value. The last argument goes to
     * store_start_date, not to coupon_start_date, which comes just before it.
     */
    public SearchStoreBean(int store_id, String store_name, String coordinate, String distance_text, String area_text, Float store_rating, String image_path, int category_id, String category_text, boolean coupon_display, int coupon_id, String coupon_image, String coupon_expiry, String coupon_info, String coupon_info_to_show, boolean is_new_coupon, boolean is_new_store, String ranking, String coupon_label, String coupon_start_date, String store_start_date){
        this.store_start_date = store_start_date;
        this.store_id = store_id;
        this.store_name = store_name;
        this.coordinate = coordinate;
        this.distance_text = distance_text;
        this.area_text = area_text;
        this.store_rating = store_rating;
        this.image_path = image_path;
        this.category_id = category_id;
        this.category_text = category_text;
        this.coupon_display = coupon_display;
        this.coupon_id = coupon_id;
        this.coupon_image = coupon_image;
        this.coupon_expiry = coupon_expiry;
        this.coupon_info = coupon_info;
        this.coupon_info_to_show = coupon_info_to_show;
        this.is_new_coupon = is_new_coupon;
        this.is_new_store = is_new_store;
        this.ranking = ranking;
        this.coupon_label = coupon_label;
        this.coupon_start_date = coupon_start_date;
    }

    public String getArea_text() {
        return area_text;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_text() {
        return category_text;
    }

    public String getCoordinate() {
        return coordinate;
    }

    /**
     * Uses the get prefix rather than is for a boolean, so any code that looks this property up by
     * accessor name must use getCoupon_display.
     */
    public boolean getCoupon_display() {
        return coupon_display;
    }

    public String getCoupon_expiry() {
        return coupon_expiry;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public String getCoupon_image() {
        return coupon_image;
    }

    public String getCoupon_info() {
        return coupon_info;
    }

    public String getCoupon_info_to_show() {
        return coupon_info_to_show;
    }

    public String getCoupon_label() {
        return coupon_label;
    }

    public String getCoupon_start_date() {
        return coupon_start_date;
    }

    public String getDistance_text() {
        return distance_text;
    }

    public String getImage_path() {
        return image_path;
    }

    public boolean getIs_new_coupon() {
        return is_new_coupon;
    }

    public boolean getIs_new_store() {
        return is_new_store;
    }

    public String getRanking() {
        return ranking;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    /**
     * May return null, since the field is a Float and both the constructor and the setter accept
     * null.
     */
    public Float getStore_rating() {
        return store_rating;
    }

    public String getStore_start_date() {
        return store_start_date;
    }

    public void setArea_text(String area_text) {
        this.area_text = area_text;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_text(String category_text) {
        this.category_text = category_text;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public void setCoupon_display(boolean coupon_display) {
        this.coupon_display = coupon_display;
    }

    public void setCoupon_expiry(String coupon_expiry) {
        this.coupon_expiry = coupon_expiry;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setCoupon_image(String coupon_image) {
        this.coupon_image = coupon_image;
    }

    public void setCoupon_info(String coupon_info) {
        this.coupon_info = coupon_info;
    }

    public void setCoupon_info_to_show(String coupon_info_to_show) {
        this.coupon_info_to_show = coupon_info_to_show;
    }

    public void setCoupon_label(String coupon_label) {
        this.coupon_label = coupon_label;
    }

    public void setCoupon_start_date(String coupon_start_date) {
        this.coupon_start_date = coupon_start_date;
    }

    public void setDistance_text(String distance_text) {
        this.distance_text = distance_text;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setIs_new_coupon(boolean is_new_coupon) {
        this.is_new_coupon = is_new_coupon;
    }

    public void setIs_new_store(boolean is_new_store) {
        this.is_new_store = is_new_store;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    /**
     * Replaces the rating with no range check, so any Float is accepted, including null or NaN.
     */
    public void setStore_rating(Float store_rating) {
        this.store_rating = store_rating;
    }

    public void setStore_start_date(String store_start_date) {
        this.store_start_date = store_start_date;
    }
}
