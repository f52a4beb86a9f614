/*
 * Holds one store record as plain mutable state: ids, name, category and area, contact and opening
 * details, picture and thumbnail paths, location, creator and editor details, timestamps, sharing
 * flags and a wifi flag. The constructor fills all 30 fields in declaration order, and each getter
 * and setter reads or replaces one field with no validation or side effects. Several values that
 * look numeric or temporal, such as updated_cnt, price, rank and the dates, are kept as strings
 * and never parsed here.
 */
package com.draledor.traveldoor.bean;

public class StoreBean {
    /**
     * A separate int from store_id; the two are set from the first two constructor arguments, and
     * nothing here keeps them in step.
     */
    private int _id;
    private int store_id;
    private String name;
    private int category_id;
    private String employee_no;
    private String open_hour;
    private String fund_no;
    private String image_path;
    private String thumb_path;
    private String coordinate;
    private String city;
    private String recomment_no;
    private String creator_id;
    private String application_id;
    /**
     * A String, so callers who want to count with it must parse it; setUpdated_cnt replaces it
     * outright and nothing here increments it.
     */
    private String updated_cnt;
    /**
     * An int flag rather than a boolean, so any value is stored exactly as given; this class
     * attaches no meaning to particular values.
     */
    private int shared_flg;
    private String inserted_date;
    private String updated_date;
    private int area_id;
    private String price;
    private String memo;
    /**
     * Held independently of shared_flg; setting one never changes the other.
     */
    private int all_share_flg;
    private String create_avatar;
    private String create_name;
    private String create_date;
    private String edit_name;
    private String edit_date;
    private String fax;
    private String rank;
    /**
     * Like the other _flg fields, an int that setWifi_flg stores without limiting it to 0 or 1.
     */
    private int wifi_flg;

    /**
     * Takes 30 positional arguments in the same order as the fields. Long runs of adjacent String
     * parameters, such as create_avatar, create_name, create_date, edit_name, edit_date, fax and
     * rank, mean that an argument placed one slot off still compiles and lands in the neighbouring
     * field, so callers must match this order exactly.
     */
    public StoreBean(int _id, int store_id, String name, int category_id, String employee_no, String open_hour, String fund_no, String image_path, String thumb_path, String coordinate, String city, String recomment_no, String creator_id, String application_id, String updated_cnt, int shared_flg, String inserted_date, String updated_date, int area_id, String price, String memo, int all_share_flg, String create_avatar, String create_name, String create_date, String edit_name, String edit_date, String fax, String rank, int wifi_flg){
        this._id = _id;
        this.store_id = store_id;
        this.name = name;
        this.category_id = category_id;
        this.employee_no = employee_no;
        this.open_hour = open_hour;
        this.fund_no = fund_no;
        this.image_path = image_path;
        this.thumb_path = thumb_path;
        this.coordinate = coordinate;
        this.city = city;
        this.recomment_no = recomment_no;
        this.creator_id = creator_id;
        this.application_id = application_id;
        this.updated_cnt = updated_cnt;
        this.shared_flg = shared_flg;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
        this.area_id = area_id;
        this.price = price;
        this.memo = memo;
        this.all_share_flg = all_share_flg;
        this.create_avatar = create_avatar;
        this.create_name = create_name;
        this.create_date = create_date;
        this.edit_name = edit_name;
        this.edit_date = edit_date;
        this.fax = fax;
        this.rank = rank;
        this.wifi_flg = wifi_flg;
    }

    public int getAll_share_flg() {
        return all_share_flg;
    }

    public String getApplication_id() {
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

    /**
     * Returns the coordinate exactly as stored; nothing in this class parses it into numbers.
     */
    public String getCoordinate() {
        return coordinate;
    }

    public String getCreate_avatar() {
        return create_avatar;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getCreate_name() {
        return create_name;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public String getEdit_date() {
        return edit_date;
    }

    public String getEdit_name() {
        return edit_name;
    }

    public String getEmployee_no() {
        return employee_no;
    }

    public String getFax() {
        return fax;
    }

    public String getFund_no() {
        return fund_no;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public String getMemo() {
        return memo;
    }

    public String getName() {
        return name;
    }

    public String getOpen_hour() {
        return open_hour;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns a String, whereas the rank held by WishBean is an int, so comparing the two needs a
     * conversion by the caller.
     */
    public String getRank() {
        return rank;
    }

    public String getRecomment_no() {
        return recomment_no;
    }

    public int getShared_flg() {
        return shared_flg;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public String getUpdated_cnt() {
        return updated_cnt;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public int getWifi_flg() {
        return wifi_flg;
    }

    public int get_id() {
        return _id;
    }

    public void setAll_share_flg(int all_share_flg) {
        this.all_share_flg = all_share_flg;
    }

    public void setApplication_id(String application_id) {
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

    public void setCreate_avatar(String create_avatar) {
        this.create_avatar = create_avatar;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setCreate_name(String create_name) {
        this.create_name = create_name;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public void setEdit_date(String edit_date) {
        this.edit_date = edit_date;
    }

    public void setEdit_name(String edit_name) {
        this.edit_name = edit_name;
    }

    public void setEmployee_no(String employee_no) {
        this.employee_no = employee_no;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFund_no(String fund_no) {
        this.fund_no = fund_no;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen_hour(String open_hour) {
        this.open_hour = open_hour;
    }

    /**
     * Stores the price as text with no format or sign check.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRecomment_no(String recomment_no) {
        this.recomment_no = recomment_no;
    }

    public void setShared_flg(int shared_flg) {
        this.shared_flg = shared_flg;
    }

    /**
     * Changes only store_id; _id keeps its old value.
     */
    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public void setUpdated_cnt(String updated_cnt) {
        this.updated_cnt = updated_cnt;
    }

    /**
     * Does not touch updated_cnt or edit_date; each timestamp and counter field is set only
     * through its own setter or through the constructor.
     */
    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public void setWifi_flg(int wifi_flg) {
        this.wifi_flg = wifi_flg;
    }

    /**
     * Overwrites the _id given to the constructor; nothing here checks it against other records
     * for duplicates.
     */
    public void set_id(int _id) {
        this._id = _id;
    }
}
