/*
 * Holds one hotel search result: id, name, popularity, star rating, latitude and longitude, image
 * URL, agent count and an amenities string. The constructor fills every field, and camelCase
 * accessors read or replace each one with no checks or derived values.
 */
package com.draledor.traveldoor.bean;

public class HotelResultBean {
    /**
     * Declared with no access modifier, so other classes in the same package can read or write it
     * directly, bypassing getImageUrl and setImageUrl.
     */
    String imageUrl;
    private int hotel_id;
    private String hotel_name;
    private int popularity;
    private int star_rating;
    /**
     * Both coordinates are Double objects and may be null. Unboxing either one into a double then
     * throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private int no_of_agent;
    /**
     * A single String, not an array. Nothing here splits or parses it.
     */
    private String amenities_array;

    /**
     * The parameter order differs from the field order: imageUrl comes seventh, after longitude,
     * and amenitiesArray comes last. Longitude and the amenities string are stored through their
     * setters, which only assign, so the result matches direct assignment. If a subclass overrides
     * either setter, its version runs during this constructor.
     */
    public HotelResultBean(int hotel_id, String hotel_name, int popularity, int star_rating, Double latitude, Double longitude, String imageUrl, int no_of_agent, String amenitiesArray) {
        this.hotel_id = hotel_id;
        this.hotel_name = hotel_name;
        this.popularity = popularity;
        this.star_rating = star_rating;
        this.latitude = latitude;
        this.setLongitude(longitude);
        this.imageUrl = imageUrl;
        this.no_of_agent = no_of_agent;
        this.setAmenitiesArray(amenitiesArray);
    }

    public int getHotelId() {
        return hotel_id;
    }

    public void setHotelId(int hotel_id) {
        this.hotel_id = hotel_id;
    }

    public String getHotelName() {
        return hotel_name;
    }

    public void setHotelName(String hotel_name) {
        this.hotel_name = hotel_name;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getStarRating() {
        return star_rating;
    }

    public void setStarRating(int star_rating) {
        this.star_rating = star_rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getNoOfAgent() {
        return no_of_agent;
    }

    public void setNoOfAgent(int no_of_agent) {
        this.no_of_agent = no_of_agent;
    }

    public String getAmenitiesArray() {
        return amenities_array;
    }

    public void setAmenitiesArray(String amenities_array) {
        this.amenities_array = amenities_array;
    }
}
