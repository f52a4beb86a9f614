/*
 * Holds one point record: an int id plus account, store, coupon, point value, application, two
 * timestamps and language, all as Strings. The single constructor fills every field, and setters
 * overwrite them without validation or parsing.
 */
package com.draledor.traveldoor.bean;

public class PointBean {
    private int _id ;
    /**
     * Every field here is text, including point and the ids, so numeric work needs parsing first.
     * Compared as Strings, "10" sorts before "9" because the character '1' is less than '9'.
     */
    private String account_id,store_id, coupon_id, point, application_id,inserted_date,updated_date, language_id;

    /**
     * After the int _id come eight String parameters in a row, so a swap between any two of them
     * compiles unnoticed. Match the order account, store, coupon, point, application, inserted,
     * updated, language.
     */
    public PointBean(int _id, String account_id, String store_id, String coupon_id, String point, String application_id, String inserted_date, String updated_date, String language_id) {
        this._id = _id;
        this.account_id = account_id;
        this.store_id = store_id;
        this.coupon_id = coupon_id;
        this.point = point;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
        this.language_id = language_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getApplication_id() {
        return application_id;
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public String getPoint() {
        return point;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    /**
     * Only _id is an int. The other id accessors in this class return Strings.
     */
    public int get_id() {
        return _id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    /**
     * Stores any text, including null or non-numeric strings, as the point value.
     */
    public void setPoint(String point) {
        this.point = point;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public void set_id(int _id) {
        this._id = _id;
    }


}
