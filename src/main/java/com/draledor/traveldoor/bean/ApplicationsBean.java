/*
 * Mutable holder for one application record, with sixteen values fixed by the constructor and each
 * readable and writable afterwards. Most accessors keep the underscore field name, but the light
 * flag uses camelCase accessors.
 */
package com.draledor.traveldoor.bean;

public class ApplicationsBean {

	private int _id;
	private String name;
	private String country;
	private String language;
	private String platform;
	private String registed_date;
	/**
	 * Text, while update_number and the flags are ints.
	 */
	private String dl_number;
	private String updated_date;
	private String inserted_date;
	/**
	 * download_flag, downloading and is_light_flg are ints, and the class sets no range and
	 * attaches no meaning to their values.
	 */
	private int download_flag ;
	private String application_icon;
	private int downloading;
	private String city_code;
	/**
	 * Separate from application_icon; the two are set independently.
	 */
	private String icon_url;
	private int update_number;
	private int is_light_flg;

	/**
	 * Takes sixteen arguments in field declaration order, with updated_date before inserted_date.
	 * Adjacent same-type pairs, such as those two dates or update_number and isLightFlg, still
	 * compile when swapped, so the order must match exactly.
	 */
	public ApplicationsBean(int _id, String name, String country, String language,
			String platform, String registed_date, String dl_number,
			String updated_date, String inserted_date, int download_flag,
			String application_icon,int downloading, String city_code, String icon_url, int update_number, int isLightFlg) {
		super();
		this._id = _id;
		this.name = name;
		this.country = country;
		this.language = language;
		this.platform = platform;
		this.registed_date = registed_date;
		this.dl_number = dl_number;
		this.updated_date = updated_date;
		this.inserted_date = inserted_date;
		this.download_flag = download_flag;
		this.application_icon = application_icon;
		this.downloading = downloading;
		this.city_code = city_code;
		this.icon_url = icon_url;
		this.update_number = update_number;
		// The camelCase parameter isLightFlg is stored in the underscore field is_light_flg.
		this.is_light_flg = isLightFlg;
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


	public String getInserted_date() {
		return inserted_date;
	}

	/**
	 * Named getIsLightFlg though the field is is_light_flg, and setIsLightFlg pairs with it.
	 */
	public int getIsLightFlg() {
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


	/**
	 * The spelling registed_date is used in the field, getter and setter alike, so searches must
	 * use it.
	 */
	public String getRegisted_date() {
		return registed_date;
	}
	public int getUpdate_number() {
		return update_number;
	}
	public String getUpdated_date() {
		return updated_date;
	}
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

	public void setInserted_date(String inserted_date) {
		this.inserted_date = inserted_date;
	}

	public void setIsLightFlg(int is_light_flg) {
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
