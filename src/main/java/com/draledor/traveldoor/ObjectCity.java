/*
 * Holds one city record as plain mutable fields: ids, counters and flags as ints, most dates and
 * URLs as strings, and one Date. An instance is either built empty and filled through setters, or
 * filled in one call through the full constructor, whose argument order must match its parameter
 * list exactly because many neighbouring parameters share a type.
 */
package com.draledor.traveldoor;

import java.util.Date;

/**
 * No validation or derived state: each getter returns exactly what was last stored, which is null
 * for unset references and 0 for unset ints.
 */
public class ObjectCity {
	/**
	 * Numeric flags and counters; nothing here limits their range, so any int is accepted.
	 */
	private int _id;
	private int download_flag;
	private int downloading;
	private int update_number;
	private int is_light_flg;
	/**
	 * Dates are kept as strings here and in registed_date, while inserted_date alone is a Date, so
	 * callers convert between the two forms themselves.
	 */
	private String updated_date;
	private String name;
	private String country;
	private String language;
	private String platform;
	private String registed_date;
	private String dl_number;
	private Date inserted_date;
	private String application_icon;
	private String city_code;
	private String icon_url;
	private String image;
	
	/**
	 * Leaves every int at 0 and every reference at null until setters fill them.
	 */
	public ObjectCity ()
	{
		
	}
	
	/**
	 * Java cannot catch swapped arguments among the five leading ints or the long run of Strings,
	 * so a misordered call still compiles and stores values in the wrong fields.
	 */
	public ObjectCity (int _id, int download_flag, int downloading, int update_number, 
			int is_light_flg, String updated_date, String name, String country, 
			String language, String platform, String registed_date, String dl_number, 
			Date inserted_date, String application_icon, String city_code, String icon_url,
			String image)
	{
		this._id = _id;
		this.download_flag = download_flag;
		this.downloading = downloading;
		this.update_number = update_number;
		this.is_light_flg = is_light_flg;
		this.updated_date = updated_date;		
		this.name = name;		
		this.country = country;
		this.language = language;
		this.platform = platform;		
		this.registed_date = registed_date;		
		this.dl_number = dl_number;
		// Stores the caller's Date reference itself, so later changes to that object show through
		// this record.
		this.inserted_date = inserted_date;
		this.application_icon = application_icon;		
		this.city_code = city_code;
		this.icon_url = icon_url;
		this.image = image;	
	}
	

	public String getApplication_icon() {
		return application_icon;
	}	
	public String getCity_code() {
		return city_code;
	}
	public String getCountry() {
		return country;
	}	
	public String getDl_number() {
		return dl_number;
	}	
	public int getDownload_flag() {
		return download_flag;
	}
	public int getDownloading() {
		return downloading;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public String getImage() {
		return image;
	}
	/**
	 * Returns the stored Date reference, so a caller that mutates it also changes this record.
	 */
	public Date getInserted_date() {
		return inserted_date;
	}	
	public int getIs_light_flg() {
		return is_light_flg;
	}
	public String getLanguage() {
		return language;
	}
	public String getName() {
		return name;
	}
	public String getPlatform() {
		return platform;
	}	
	public String getRegisted_date() {
		return registed_date;
	}
	public int getUpdate_number() {
		return update_number;
	}
	public String getUpdated_date() {
		return updated_date;
	}
	/**
	 * Accessor names follow the field names as written, as with get_id here, rather than usual
	 * bean capitalisation.
	 */
	public int get_id() {
		return _id;
	}
	public void setApplication_icon(String application_icon) {
		this.application_icon = application_icon;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setDl_number(String dl_number) {
		this.dl_number = dl_number;
	}
	public void setDownload_flag(int download_flag) {
		this.download_flag = download_flag;
	}
	public void setDownloading(int downloading) {
		this.downloading = downloading;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setInserted_date(Date inserted_date) {
		this.inserted_date = inserted_date;
	}
	public void setIs_light_flg(int is_light_flg) {
		this.is_light_flg = is_light_flg;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setRegisted_date(String registed_date) {
		this.registed_date = registed_date;
	}
	public void setUpdate_number(int update_number) {
		this.update_number = update_number;
	}
	public void setUpdated_date(String updated_date) {
		this.updated_date = updated_date;
	}
	public void set_id(int _id) {
		this._id = _id;
	}	
	
}
