/*
 * Holds a named location: a string location id, a name, a geo_type string, a bookable flag and an
 * int parent place id. The constructor sets all five, and camelCase accessors read or replace each
 * one without checks.
 */
package com.draledor.traveldoor.bean;

public class HotelNameBean {
    /**
     * Kept as a String, while parent_place_id is an int. Comparing the two needs a conversion on
     * one side.
     */
    private String location_id;
    private String location_name;
    private String geo_type;
    /**
     * A Boolean object, so it may be null. Unboxing the result of getIsBookable into a boolean
     * then throws NullPointerException.
     */
    private Boolean is_bookable;
    private int parent_place_id;

    public HotelNameBean(String location_id, String location_name, String geo_type, Boolean is_bookable, int parent_place_id) {
        this.location_id = location_id;
        this.location_name = location_name;
        this.geo_type = geo_type;
        this.is_bookable = is_bookable;
        this.parent_place_id = parent_place_id;
    }

    public String getLocationId() {
        return location_id;
    }

    public void setLocationId(String location_id) {
        this.location_id = location_id;
    }

    public String getLocationName() {
        return location_name;
    }

    public void setLocationName(String location_name) {
        this.location_name = location_name;
    }

    public String getGeoType() {
        return geo_type;
    }

    public void setGeoType(String geo_type) {
        this.geo_type = geo_type;
    }

    public Boolean getIsBookable() {
        return is_bookable;
    }

    public void setIsBookable(Boolean is_bookable) {
        this.is_bookable = is_bookable;

    }

    public int getParentPlaceId() {
        return parent_place_id;
    }

    public void setParentPlaceId(int parent_place_id) {
        this.parent_place_id = parent_place_id;
    }
}
