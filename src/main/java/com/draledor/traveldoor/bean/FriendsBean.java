/*
 * Holds one friends record of an int id and six strings. The constructor sets them, and getters
 * and setters then read or replace them.
 */
package com.draledor.traveldoor.bean;

public class FriendsBean {
    private int _id;
    /**
     * friend_list is a single String, not a collection. Nothing here splits it into separate
     * friends, and whatever text is given is kept, null included.
     */
    private String account_id, friend_list, application_id, inserted_date, updated_date, language_id;

    /**
     * The argument order matches the field declarations, with language_id last, and no argument is
     * checked.
     */
    public FriendsBean(int _id, String account_id, String friend_list, String application_id, String inserted_date, String updated_date, String language_id) {
        this._id = _id;
        this.account_id = account_id;
        this.friend_list = friend_list;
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

    public String getFriend_list() {
        return friend_list;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public String getLanguage_id() {
        return language_id;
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

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    /**
     * Replaces the whole list text at once, since there is no way to add or remove a single entry.
     */
    public void setFriend_list(String friend_list) {
        this.friend_list = friend_list;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
