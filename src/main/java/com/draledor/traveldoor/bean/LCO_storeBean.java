/*
 * Holds one store record as a mutable value object, with sixty fields covering identity, contact
 * details, category and area, images, descriptive text, coupon and PIN data, user content,
 * timestamps, display flags, feature grouping, schedule dates and geo-notification settings. The
 * single constructor fills every field by position, and plain getters and setters then read and
 * overwrite them with no checking, conversion or copying. No method checks one field against
 * another, so keeping related values consistent is up to the code that builds or edits the bean.
 * toString prints only a few identifying fields.
 */
package com.draledor.traveldoor.bean;

/**
 * There is no no-argument constructor, because declaring the sixty-argument one removes Java's
 * default, so any code creating an instance must supply every value at once.
 */
public class LCO_storeBean {
    private int _id;
    /**
     * These fields are declared with store_name first, but the constructor takes password second
     * and store_name sixth, so follow the parameter list, not this declaration order, when
     * building an instance.
     */
    private String store_name, password, funder_name, funder_email, tel_number, store_comment;
    private int category_id;
    /**
     * The coordinate is kept as one String and never split or parsed here, so any code that needs
     * separate numeric parts must parse it itself.
     */
    private String coordinate;
    private int area_id;
    /**
     * Image fields hold text, not loaded images. The four small image slots are separate fields
     * rather than an array, so adding a fifth means a new field, constructor parameter, getter and
     * setter.
     */
    private String city, wide_image, small_image1, small_image2, small_image3;
    private String small_image4, store_summary, store_detail, store_rank;
    /**
     * facebook_share_flg and coupon_flg are Strings, while wifi_flg, store_hidden_flg and
     * is_nearby are ints, so each flag has to be tested against the type it actually has.
     */
    private String store_flash_news, facebook_url, website_url, facebook_share_flg, coupon_flg, coupon_image_url;
    /**
     * PINCODE_use_number and PINCODE are held as plain Strings, exactly as passed in, with no
     * formatting or parsing.
     */
    private String coupon_information, coupon_info_to_show, PINCODE_use_number, PINCODE;
    private String user_message, user_image, user_wide_image, user_description;
    private int application_id;
    /**
     * All three timestamps are Strings and this class never parses or orders them, so any date
     * comparison needs parsing by the caller.
     */
    private String inserted_date, updated_date, last_updated_date;
    /**
     * show_top and must_place are also String flags, unlike the int flag on the next line.
     */
    private String show_top, must_place;
    private int wifi_flg;
    private String expire_date;
    /**
     * feature_id, feature_title and feature_type are three independent fields, and nothing here
     * keeps them in step with each other.
     */
    private int feature_id;
    private String feature_title;
    private int feature_type;
    /**
     * disp_priority and priority are two separate ints. No method reads one to set the other.
     */
    private int disp_priority;
    /**
     * Its accessors are named getStoreHiddenFlg and setStoreHiddenFlg, not in the underscore
     * pattern of the other accessors, so search for those names when tracing its use.
     */
    private int store_hidden_flg;
    private int priority;
    private String small_category, coupon_label, coupon_type;
    private String store_start_date, store_end_date, coupon_start_date;
    /**
     * The geo fields mix types: radius and type are ints, while title, message and static page are
     * Strings.
     */
    private int geo_radius;
    private String geo_title, geo_message;
    private int geo_type;
    /**
     * is_nearby is an int, so "nearby" has to be tested by comparing numbers, not with a boolean.
     */
    private int is_nearby;
    private String nearby_message;
    private String geo_staticpage;

    /**
     * Copies each of the 60 parameters into the field of the same name, with no null checks,
     * trimming or defaults, so a null String stays null. Arguments are positional, and many
     * neighbours share the type String or int, so swapping two compiles without error and silently
     * mixes fields. For example, the 2nd argument is password, the 6th is store_name, and the 40th
     * is wifi_flg, sitting between must_place at 39 and expire_date at 41.
     */
    public LCO_storeBean(int _id, String password, String funder_name, String funder_email, String tel_number, String store_name, String store_comment, int category_id, String coordinate, int area_id, String city,
             String wide_image, String small_image1, String small_image2, String small_image3, String small_image4,
             String store_summary, String store_detail, String store_rank, String store_flash_news, String facebook_url, String website_url, String facebook_share_flg, String coupon_flg, String coupon_image_url,
             String coupon_information, String coupon_info_to_show, String PINCODE_use_number, String PINCODE,
             String user_message, String user_image, String user_wide_image, String user_description, int application_id,
             String inserted_date, String updated_date, String last_updated_date, String show_top, String must_place,int wifi_flg, String expire_date, int feature_id, String feature_title, int feature_type, int disp_priority, int store_hidden_flg, int priority, String small_category, String coupon_label, String coupon_type, String store_start_date, String store_end_date, String coupon_start_date, int geo_radius, String geo_title, String geo_message, int geo_type, int is_nearby, String nearby_message, String geo_staticpage) {
        // The assignments follow the parameter order, not the field declaration order, which makes
        // it easy to check them against the call site.
        this._id = _id;
        this.password = password;
        this.funder_name = funder_name;
        this.funder_email = funder_email;
        this.tel_number = tel_number;
        this.store_name = store_name;
        this.store_comment = store_comment;
        this.category_id = category_id;
        this.coordinate = coordinate;
        this.area_id = area_id;
        this.city = city;
        this.wide_image = wide_image;
        this.small_image1 = small_image1;
        this.small_image2 = small_image2;
        this.small_image3 = small_image3;
        this.small_image4 = small_image4;
        this.store_summary = store_summary;
        this.store_detail = store_detail;
        this.store_rank = store_rank;
        this.store_flash_news = store_flash_news;
        this.facebook_url = facebook_url;
        this.website_url = website_url;
        this.facebook_share_flg = facebook_share_flg;
        this.coupon_flg = coupon_flg;
        this.coupon_image_url = coupon_image_url;
        this.coupon_information = coupon_information;
        this.coupon_info_to_show = coupon_info_to_show;
        this.PINCODE_use_number = PINCODE_use_number;
        this.PINCODE = PINCODE;
        this.user_message = user_message;
        this.user_image = user_image;
        this. user_wide_image = user_wide_image;
        this. user_description = user_description;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this. updated_date = updated_date;
        this.last_updated_date = last_updated_date;
        this.show_top = show_top;
        this.must_place = must_place;
        this.wifi_flg = wifi_flg;
        this.expire_date = expire_date;
        this.feature_id = feature_id;
        this.feature_title = feature_title;
        this.feature_type = feature_type;
        this.disp_priority = disp_priority;
        this.store_hidden_flg = store_hidden_flg;
        this.priority = priority;
        this.small_category = small_category;
        this.coupon_label = coupon_label;
        this.coupon_type = coupon_type;
        this.store_start_date = store_start_date;
        this.store_end_date = store_end_date;
        this.coupon_start_date = coupon_start_date;
        this.geo_radius = geo_radius;
        this.geo_title = geo_title;
        this.geo_message = geo_message;
        this.geo_type = geo_type;
        this.is_nearby = is_nearby;
        this.nearby_message = nearby_message;
        this.geo_staticpage = geo_staticpage;

    }

    /**
     * Each getter returns the stored value directly. For Strings the result is the same reference
     * the bean holds, which does no harm because Java Strings are immutable.
     */
    public int getApplication_id() {
        return application_id;
    }

    public int getArea_id() {
        return area_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCity() {
        return city;
    }

    public String getCoordinate() {
        return coordinate;
    }

    /**
     * Returns the flag as a String, not a boolean, so callers must compare the text themselves.
     */
    public String getCoupon_flg() {
        return coupon_flg;
    }

    public String getCoupon_image_url() {
        return coupon_image_url;
    }

    public String getCoupon_info_to_show() {
        return coupon_info_to_show;
    }

    public String getCoupon_information() {
        return coupon_information;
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

    public int getDisp_priority() {
        return disp_priority;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public String getFacebook_share_flg() {
        return facebook_share_flg;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public int getFeature_id() {
        return feature_id;
    }

    public String getFeature_title() {
        return feature_title;
    }

    public int getFeature_type() {
        return feature_type;
    }

    public String getFunder_email() {
        return funder_email;
    }

    public String getFunder_name() {
        return funder_name;
    }

    public String getGeo_message() {
        return geo_message;
    }

    public int getGeo_radius() {
        return geo_radius;
    }

    public String getGeo_staticpage() {
        return geo_staticpage;
    }

    public String getGeo_title() {
        return geo_title;
    }

    public int getGeo_type() {
        return geo_type;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public int getIs_nearby() {
        return is_nearby;
    }

    public String getLast_updated_date() {
        return last_updated_date;
    }

    public String getMust_place() {
        return must_place;
    }

    public String getNearby_message() {
        return nearby_message;
    }

    /**
     * Returns the PIN text exactly as stored. toString never includes this field.
     */
    public String getPINCODE() {
        return PINCODE;
    }

    public String getPINCODE_use_number() {
        return PINCODE_use_number;
    }

    /**
     * Returns the stored password text unchanged. toString never includes this field.
     */
    public String getPassword() {
        return password;
    }

    public int getPriority() {
        return priority;
    }

    public String getShow_top() {
        return show_top;
    }

    public String getSmall_category() {
        return small_category;
    }

    public String getSmall_image1() {
        return small_image1;
    }

    public String getSmall_image2() {
        return small_image2;
    }

    public String getSmall_image3() {
        return small_image3;
    }

    public String getSmall_image4() {
        return small_image4;
    }

    /**
     * Returns the hidden flag as an int, under the camel-case accessor name rather than the
     * underscore pattern.
     */
    public int getStoreHiddenFlg() {
        return store_hidden_flg;
    }

    public String getStore_comment() {
        return store_comment;
    }

    public String getStore_detail() {
        return store_detail;
    }

    public String getStore_end_date() {
        return store_end_date;
    }

    public String getStore_flash_news() {
        return store_flash_news;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_rank() {
        return store_rank;
    }

    public String getStore_start_date() {
        return store_start_date;
    }

    public String getStore_summary() {
        return store_summary;
    }

    public String getTel_number() {
        return tel_number;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public String getUser_description() {
        return user_description;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUser_message() {
        return user_message;
    }

    public String getUser_wide_image() {
        return user_wide_image;
    }

    public String getWebsite_url() {
        return website_url;
    }

    public String getWide_image() {
        return wide_image;
    }

    public int getWifi_flg() {
        return wifi_flg;
    }

    /**
     * Returns the int identifier set by the constructor or by set_id.
     */
    public int get_id() {
        return _id;
    }

    /**
     * Setters overwrite the field with no validation, so for example setArea_id(-1) stores -1 and
     * a later getArea_id() returns -1.
     */
    public void setApplication_id(int application_id) {
        this.application_id = application_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public void setCoupon_flg(String coupon_flg) {
        this.coupon_flg = coupon_flg;
    }

    public void setCoupon_image_url(String coupon_image_url) {
        this.coupon_image_url = coupon_image_url;
    }

    public void setCoupon_info_to_show(String coupon_info_to_show) {
        this.coupon_info_to_show = coupon_info_to_show;
    }

    public void setCoupon_information(String coupon_information) {
        this.coupon_information = coupon_information;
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

    public void setDisp_priority(int disp_priority) {
        this.disp_priority = disp_priority;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public void setFacebook_share_flg(String facebook_share_flg) {
        this.facebook_share_flg = facebook_share_flg;
    }

    public void setFacebook_url(String facebook_url) {
        this.facebook_url = facebook_url;
    }

    public void setFeature_id(int feature_id) {
        this.feature_id = feature_id;
    }

    public void setFeature_title(int feature_type) {
        this.feature_type = feature_type;
    }

    public void setFeature_title(String feature_title) {
        this.feature_title = feature_title;
    }

    /**
     * Writes feature_type only and leaves feature_id and feature_title untouched.
     */
    public void setFeature_type(int feature_type) {
        this.feature_type = feature_type;
    }

    public void setFunder_email(String funder_email) {
        this.funder_email = funder_email;
    }

    public void setFunder_name(String funder_name) {
        this.funder_name = funder_name;
    }

    public void setGeo_message(String geo_message) {
        this.geo_message = geo_message;
    }

    public void setGeo_radius(int geo_radius) {
        this.geo_radius = geo_radius;
    }

    public void setGeo_staticpage(String geo_staticpage) {
        this.geo_staticpage = geo_staticpage;
    }

    public void setGeo_title(String geo_title) {
        this.geo_title = geo_title;
    }

    public void setGeo_type(int geo_type) {
        this.geo_type = geo_type;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setIs_nearby(int is_nearby) {
        this.is_nearby = is_nearby;
    }

    public void setLast_updated_date(String last_updated_date) {
        this.last_updated_date = last_updated_date;
    }

    public void setMust_place(String must_place) {
        this.must_place = must_place;
    }

    public void setNearby_message(String nearby_message) {
        this.nearby_message = nearby_message;
    }

    public void setPINCODE(String PINCODE) {
        this.PINCODE = PINCODE;
    }

    public void setPINCODE_use_number(String PINCODE_use_number) {
        this.PINCODE_use_number = PINCODE_use_number;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShow_top(String show_top) {
        this.show_top = show_top;
    }

    public void setSmall_category(String small_category) {
        this.small_category = small_category;
    }

    public void setSmall_image1(String small_image1) {
        this.small_image1 = small_image1;
    }

    public void setSmall_image2(String small_image2) {
        this.small_image2 = small_image2;
    }

    public void setSmall_image3(String small_image3) {
        this.small_image3 = small_image3;
    }

    public void setSmall_image4(String small_image4) {
        this.small_image4 = small_image4;
    }

    /**
     * Stores any int unchecked, and getStoreHiddenFlg returns that exact value.
     */
    public void setStoreHiddenFlg(int store_hidden_flg) {
        this.store_hidden_flg = store_hidden_flg;
    }

    public void setStore_comment(String store_comment) {
        this.store_comment = store_comment;
    }

    public void setStore_detail(String store_detail) {
        this.store_detail = store_detail;
    }

    public void setStore_end_date(String store_end_date) {
        this.store_end_date = store_end_date;
    }

    public void setStore_flash_news(String store_flash_news) {
        this.store_flash_news = store_flash_news;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setStore_rank(String store_rank) {
        this.store_rank = store_rank;
    }

    public void setStore_start_date(String store_start_date) {
        this.store_start_date = store_start_date;
    }

    public void setStore_summary(String store_summary) {
        this.store_summary = store_summary;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public void setUser_description(String user_description) {
        this.user_description = user_description;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setUser_message(String user_message) {
        this.user_message = user_message;
    }

    public void setUser_wide_image(String user_wide_image) {
        this.user_wide_image = user_wide_image;
    }

    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
    }

    public void setWide_image(String wide_image) {
        this.wide_image = wide_image;
    }

    public void setWifi_flg(int wifi_flg) {
        this.wifi_flg = wifi_flg;
    }

    /**
     * Changes the identifier after construction. No other field is updated to match.
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Prints only _id, store_name, category_id, store_start_date, store_end_date and coupon_label,
     * so password, PINCODE and every other field stay out of logs built from it. A null String
     * prints as the text null through string concatenation.
     */
    @Override
    public String toString() {
        return "LCO_storeBean{" +
                "_id=" + _id +
                ", store_name='" + store_name + '\'' +
                "category_id=" + category_id +
                ", store_start_date='" + store_start_date + '\'' +
                ", store_end_date='" + store_end_date + '\'' +
                ", coupon_label='" + coupon_label + '\'' +
                '}';
    }
}
