/*
 * Holds one received coupon: coupon and application ids as ints, and store id, user id, draft and
 * store name as strings. Getters and setters read and replace them with no checks.
 */
package com.draledor.traveldoor.bean;

public class GotCouponBean {
    private int coupon_id, application_id;
    private String store_id, user_id, draft, store_name;

    /**
     * application_id is the last argument although it is declared second among the fields.
     * store_id is text here while coupon_id is an int.
     */
    public GotCouponBean(int coupon_id, String store_id, String user_id, String draft, String store_name, int application_id) {
        this.coupon_id = coupon_id;
        this.store_id = store_id;
        this.user_id = user_id;
        this.draft = draft;
        this.store_name = store_name;
        this.application_id = application_id;
    }

    public int getApplication_id() {
        return application_id;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public String getDraft() {
        return draft;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setApplication_id(int application_id) {
        this.application_id = application_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    /**
     * store_name is stored next to store_id, and setting one does not update the other.
     */
    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
