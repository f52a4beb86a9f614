/*
 * Mutable holder for one account record, with every field as text except the integer id and no
 * checks on any value.
 */
package com.draledor.traveldoor.bean;

public class AccountBean {

	private String name;
	private String place;
	private String language;
	/**
	 * Dates are kept as the strings given; nothing here parses or formats them.
	 */
	private String inserted_date;
	private String account;
	private String birthday;
	private String updated_date;
	/**
	 * Set from the app_id parameter in the constructor and setter. It is stored as text here,
	 * while BookMarkBean keeps application_id as an int.
	 */
	private String application_id;
	/**
	 * Held as one string; this class does not split it into entries.
	 */
	private String friendlist;
	private String email;
	private String user_type;
	private int _id;
	
	
	/**
	 * Parameter order differs from the field declarations: id, name, email, account, user type,
	 * birthday, language, place, app id, friend list, then the two dates. All values but the id
	 * are Strings, so swapping two of them still compiles, and callers must follow this list
	 * exactly.
	 */
	public AccountBean(int _id, String name, String email, String account, String user_type, 
			String birthday, String language, String place, String app_id, String friendlist,
			String inserted_date, String updated_date) {
		super();
		this._id = _id;
		this.name = name;
		this.email = email;
		this.account = account;
		this.user_type = user_type;
		this.birthday = birthday;
		this.language = language;
		this.place = place;
		this.application_id = app_id;
		this.friendlist = friendlist;
		this.inserted_date = inserted_date;
		this.updated_date = updated_date;
	}

	public String getAccount() {
		return account;
	}

	public String getApplication_id() {
		return application_id;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}


	public String getFriendlist() {
		return friendlist;
	}

	public String getInserted_date() {
		return inserted_date;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}
	
	public String getPlace() {
		return place;
	}
	
	public String getUpdated_date() {
		return updated_date;
	}
	
	public String getUser_type() {
		return user_type;
	}

	public int get_id() {
		return _id;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setApplication_id(String app_id) {
		this.application_id = app_id;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setEmail(String email) {
		this.email = email;
	}


	public void setFriendlist(String friendlist) {
		this.friendlist = friendlist;
	}

	public void setInserted_date(String inserted_date) {
		this.inserted_date = inserted_date;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPlace(String place) {
		this.place = place;
	}
	
	public void setUpdated_date(String updated_date) {
		this.updated_date = updated_date;
	}
	
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
	
}
