/*
 * Describes a store for map display by id, name, rating, category and parent category, through one
 * constructor and plain getters and setters.
 */
package com.draledor.traveldoor.bean;

public class MapStoreBean {
    private int store_id,category_id,category_parentid;
    private String store_name;
    /**
     * The rating is a boxed Float, so it can be null. Assigning a null result of getStore_rating
     * to a float variable throws NullPointerException on unboxing.
     */
    private Float store_rating;

    /**
     * The argument order (id, name, rating, category, parent category) differs from the field
     * declarations, where the three ints come first. Use this list when calling it.
     */
    public MapStoreBean(int store_id, String store_name, Float store_rating, int category_id, int category_parentid) {
        this.store_id = store_id;
        this.store_name = store_name;
        this.store_rating = store_rating;
        this.category_id = category_id;
        this.category_parentid = category_parentid;

    }

    public int getCategory_id() {
        return category_id;
    }

    public int getCategory_parentid() {
        return category_parentid;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public Float getStore_rating() {
        return store_rating;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_parentid(int category_parentid) {
        this.category_parentid = category_parentid;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setStore_rating(Float store_rating) {
        this.store_rating = store_rating;
    }
}
