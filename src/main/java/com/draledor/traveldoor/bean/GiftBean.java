/*
 * Holds one gift entry in public fields. Its three constructors differ in how many values they
 * take, and the class has no getters or setters.
 */
package com.draledor.traveldoor.bean;

public class GiftBean {
    public String city_code, store_id, title, description, image_name, image_path, inserted_date, updated_date, lan_Code;
    public int _id, point;

    public GiftBean(int _id, String city_code, String store_id, String title, String description, String image_name, int point, String inserted_date, String updated_date, String lan_Code) {
        this._id = _id;
        this.city_code = city_code;
        this.store_id = store_id;
        this.title = title;
        this.description = description;
        this.image_name = image_name;
        this.point = point;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
        this.lan_Code = lan_Code;
    }

    /**
     * Does the same as the ten-argument constructor but also sets image_path. The ten-argument
     * form leaves image_path null.
     */
    public GiftBean(int _id, String city_code, String store_id, String title, String description, String image_name, int point, String inserted_date, String updated_date, String lan_Code, String image_path) {
        this._id = _id;
        this.city_code = city_code;
        this.store_id = store_id;
        this.title = title;
        this.description = description;
        this.image_name = image_name;
        this.point = point;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
        this.lan_Code = lan_Code;
        this.image_path = image_path;
    }

    /**
     * Takes only id, city code, image name and language code. Every other string is set to empty
     * and point to 0, so no field is null unless a passed argument is null.
     */
    public GiftBean(int _id, String city_code, String image_name, String lan_Code) {
        this._id = _id;
        this.city_code = city_code;
        this.store_id = "";
        this.title = "";
        this.description = "";
        this.image_name = image_name;
        this.point = 0;
        this.inserted_date = "";
        this.updated_date = "";
        this.lan_Code = lan_Code;
        this.image_path = "";
    }
}
