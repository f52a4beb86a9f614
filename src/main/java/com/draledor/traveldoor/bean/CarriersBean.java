/*
 * Holds one carrier record as four values that the constructor sets together and that the getters
 * and setters then read or replace one at a time, with no checks on any of them.
 */
package com.draledor.traveldoor.bean;

public class CarriersBean {
    private int _id;
    private String code;
    private String name;
    private String image_url;

    /**
     * Each argument is stored as given, with no null or empty check, so any of the three strings
     * can come back from its getter as null.
     */
    public CarriersBean(int _id, String code, String name, String image_url) {
        this._id = _id;
        this.code = code;
        this.name = name;
        this.image_url = image_url;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public int get_id() {
        return _id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
