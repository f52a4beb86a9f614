/*
 * Holds one comment record of seven int and eight String values. The constructor takes all fifteen
 * at once, and matching getters and setters then read or replace them field by field. Nothing is
 * validated or derived, so each getter returns whatever was last stored.
 */
package com.draledor.traveldoor.bean;

public class CommentsBean {
    /**
     * The constructor overwrites every int field, so a 0 read back here means a caller passed 0,
     * not that the value was left unset.
     */
    private int _id, comment_id, store_id, lco_store_id, share_flag, rank_temp, recommended_temp;
    /**
     * Each String field keeps the reference the caller passed, null included, and the dates stay
     * plain text with no parsing or format check.
     */
    private String comment, account_id, application_id, inserted_date, updated_date, image_name, user_name, user_avatar;

    /**
     * The parameters mix ints and strings: comment sits between comment_id and store_id, and
     * share_flag sits between the date strings and image_name. Any caller passing values by
     * position must follow this exact order. Swapping two adjacent int arguments, such as
     * rank_temp and recommended_temp, still compiles without any warning.
     */
    public CommentsBean(int _id, int comment_id, String comment, int store_id, int lco_store_id,
                        String account_id, String application_id, String inserted_date,
                        String updated_date, int share_flag, String image_name, int rank_temp,
                        int recommended_temp, String user_name, String user_avatar) {
        this._id = _id;
        this.comment_id = comment_id;
        this.comment = comment;
        this.store_id = store_id;
        this.lco_store_id = lco_store_id;
        this.account_id = account_id;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
        this.share_flag = share_flag;
        this.image_name = image_name;
        this.rank_temp = rank_temp;
        this.recommended_temp = recommended_temp;
        this.user_name = user_name;
        this.user_avatar = user_avatar;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getApplication_id() {
        return application_id;
    }

    public String getComment() {
        return comment;
    }

    public int getComment_id() {
        return comment_id;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public int getLco_store_id() {
        return lco_store_id;
    }

    public int getRank_temp() {
        return rank_temp;
    }

    public int getRecommended_temp() {
        return recommended_temp;
    }

    public int getShare_flag() {
        return share_flag;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public int get_id() {
        return _id;
    }

    /**
     * Each setter replaces exactly one value and leaves the others alone, so an object updated
     * part way can hold old and new values side by side.
     */
    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setLco_store_id(int lco_store_id) {
        this.lco_store_id = lco_store_id;
    }

    public void setRank_temp(int rank_temp) {
        this.rank_temp = rank_temp;
    }

    public void setRecommended_temp(int recommended_temp) {
        this.recommended_temp = recommended_temp;
    }

    public void setShare_flag(int share_flag) {
        this.share_flag = share_flag;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
