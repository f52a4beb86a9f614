/*
 * Holds a place with an int place id and country, city and admin_level1 strings, all set by the
 * constructor. Accessors use camelCase names over the snake_case fields; for example getPlaceId
 * reads place_id and getAdminLevel1 reads admin_level1.
 */
package com.draledor.traveldoor.bean;

public class HotelLocationBean {
    private int place_id;
    private String country_name;
    private String city_name;
    /**
     * Stored and returned as given, with no link checked against country_name or city_name.
     */
    private String admin_level1;

    public HotelLocationBean(int place_id, String country_name, String city_name, String admin_level1) {
        this.place_id = place_id;
        this.country_name = country_name;
        this.city_name = city_name;
        this.admin_level1 = admin_level1;
    }

    public int getPlaceId() {
        return place_id;
    }

    public void setPlaceId(int place_id) {
        this.place_id = place_id;
    }

    public String getCountryName() {
        return country_name;
    }

    public void setCountryName(String country_name) {
        this.country_name = country_name;
    }

    public String getCityName() {
        return city_name;
    }

    public void setCityName(String city_name) {
        this.city_name = city_name;
    }

    public String getAdminLevel1() {
        return admin_level1;
    }

    public void setAdminLevel1(String admin_level1) {
        this.admin_level1 = admin_level1;
    }
}
