/*
 * Holds one coupon record made of three int values and twelve strings. The constructor fills them
 * all, and getters and setters read or replace them one by one. Store id, codes and every date are
 * kept as text, and none is parsed or checked here.
 */
package com.draledor.traveldoor.bean;

public class CouponBean {
    /**
     * _id is filled from the constructor's coupon_id argument, so that value is read and written
     * through get_id and set_id, not through a coupon-id pair.
     */
    private int _id, point, coupon_flg;
    /**
     * store_id is a String here, while CommentsBean keeps its store_id as an int, so matching the
     * two needs a conversion.
     */
    private String store_id, pin_code, coupon_image, coupon_info, expire_date, application_id, inserted_date, last_updated_date,
            coupon_info_to_show, coupon_start_date, coupon_type, coupon_label;

    /**
     * The arguments do not follow the field order: coupon_image and coupon_info come after the
     * dates, point follows them, and coupon_flg comes last. A positional caller must follow this
     * signature, not the declarations. Nothing is validated, and null strings are stored as given.
     */
    public CouponBean(int coupon_id, String store_id, String pin_code, String expire_date, String application_id, String inserted_date, String last_updated_date, String coupon_image, String coupon_info, int point, String coupon_info_to_show, String coupon_start_date, String coupon_type, String coupon_label, int coupon_flg) {
        this._id = coupon_id;
        this.store_id = store_id;
        this.pin_code = pin_code;
        this.coupon_image = coupon_image;
        this.coupon_info = coupon_info;
        this.expire_date = expire_date;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this.last_updated_date = last_updated_date;
        this.point = point;
        this.coupon_info_to_show = coupon_info_to_show;
        this.coupon_start_date = coupon_start_date;
        this.coupon_type = coupon_type;
        this.coupon_label = coupon_label;
        this.coupon_flg = coupon_flg;
    }

    public String getApplication_id() {
        return application_id;
    }

    public int getCoupon_flg() {
        return coupon_flg;
    }

    public String getCoupon_image() {
        return coupon_image;
    }

    public String getCoupon_info() {
        return coupon_info;
    }

    /**
     * coupon_info_to_show is stored apart from coupon_info, and neither is derived from the other
     * here.
     */
    public String getCoupon_info_to_show() {
        return coupon_info_to_show;
    }

    public String getCoupon_label() {
        return coupon_label;
    }

    public String getCoupon_start_date() {
        return coupon_start_date;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public String getLast_updated_date() {
        return last_updated_date;
    }

    public String getPin_code() {
        return pin_code;
    }

    /**
     * point is a plain int with no range check, so a negative or zero value passes through
     * unchanged.
     */
    public int getPoint() {
        return point;
    }

    public String getStore_id() {
        return store_id;
    }

    public int get_id() {
        return _id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public void setCoupon_flg(int coupon_flg) {
        this.coupon_flg = coupon_flg;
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

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setLast_updated_date(String last_updated_date) {
        this.last_updated_date = last_updated_date;
    }

    public void setPin_code(String pin_code) {
        this.pin_code = pin_code;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
