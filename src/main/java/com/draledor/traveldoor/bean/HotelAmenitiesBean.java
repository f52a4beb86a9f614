/*
 * Holds one amenity with an int id, a name, a key and an int parent id. It can be built empty with
 * the no-argument constructor and filled through setters, or filled in one step with the full
 * constructor.
 */
package com.draledor.traveldoor.bean;

public class HotelAmenitiesBean {
    private int amenities_id;
    private String amenities_name;
    private String amenities_key;
    /**
     * An int, so "no parent" cannot be null. An object built with the no-argument constructor
     * reports 0 here until setParent_id runs.
     */
    private int parent_id;

    /**
     * Leaves both ints at 0 and both strings null until the setters assign them.
     */
    public HotelAmenitiesBean() {
    }

    public HotelAmenitiesBean(int amenities_id, String amenities_name, String amenities_key, int parent_id) {
        this.amenities_id = amenities_id;
        this.amenities_name = amenities_name;
        this.amenities_key = amenities_key;
        this.parent_id = parent_id;
    }

    public int getAmenities_id() {
        return amenities_id;
    }

    public void setAmenities_id(int amenities_id) {
        this.amenities_id = amenities_id;
    }

    public String getAmenities_name() {
        return amenities_name;
    }

    public void setAmenities_name(String amenities_name) {
        this.amenities_name = amenities_name;
    }

    public String getAmenities_key() {
        return amenities_key;
    }

    public void setAmenities_key(String amenities_key) {
        this.amenities_key = amenities_key;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

}
