/*
 * Holds one rating record: an int id, a float rank, store and lco store ids, an account id, an
 * application id and two timestamps. One positional constructor sets them all, and plain accessors
 * read and replace them with no range or consistency checks.
 */
package com.draledor.traveldoor.bean;

public class RankBean {
    /**
     * store_id and lco_store_id are kept side by side as separate ints, and nothing here keeps
     * them related.
     */
    private int _id,store_id,application_id,lco_store_id;
    /**
     * A float keeps about seven significant decimal digits, so a rank stored and read back may
     * differ slightly from a decimal literal in its last digits.
     */
    private float rank;
    private String inserted_date, updated_date, account_id;

    /**
     * rank is the second argument, and account_id sits between lco_store_id and application_id,
     * which does not match the field declaration order. store_id and lco_store_id are adjacent
     * ints, so swapping them compiles silently.
     */
    public RankBean(int _id, float rank,int store_id,int lco_store_id,String account_id, int application_id, String inserted_date, String updated_date) {
        this._id = _id;
        this.rank = rank;
        this.store_id = store_id;
        this.lco_store_id = lco_store_id;
        this.account_id = account_id;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
    }

    /**
     * account_id is a String, while the other ids in this class are ints.
     */
    public String getAccount_id() {
        return account_id;
    }

    public int getApplication_id() {
        return application_id;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public int getLco_store_id() {
        return lco_store_id;
    }

    public float getRank() {
        return rank;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public int get_id() {
        return _id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setApplication_id(int application_id) {
        this.application_id = application_id;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setLco_store_id(int lco_store_id) {
        this.lco_store_id = lco_store_id;
    }

    /**
     * Accepts any float, including negative values or NaN, with no clamping.
     */
    public void setRank(float rank) {
        this.rank = rank;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
