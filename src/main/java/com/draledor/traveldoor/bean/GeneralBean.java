/*
 * Holds one general row of an int id and four strings (application id, category, item and item
 * name), with getters and setters and no checks.
 */
package com.draledor.traveldoor.bean;

public class GeneralBean {
    private int _id;
    private String application_id, category, item, item_name;

    /**
     * item and item_name are stored separately and neither is derived from the other, so changing
     * one through its setter leaves the other as it was.
     */
    public GeneralBean(int _id, String application_id, String category, String item, String item_name) {
        this._id = _id;
        this.application_id = application_id;
        this.category = category;
        this.item = item;
        this.item_name = item_name;
    }

    public String getApplication_id() {
        return application_id;
    }

    public String getCategory() {
        return category;
    }

    public String getItem() {
        return item;
    }

    public String getItem_name() {
        return item_name;
    }

    public int get_id() {
        return _id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
