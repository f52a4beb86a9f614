/*
 * Holds one journey leg as a mutable value object: an identifier, origin and destination stations
 * as ints, departure and arrival as text, a duration, the journey mode, stops, carrier data and
 * directionality. Values come in through one positional constructor and are then read or replaced
 * by plain accessors, with no checks.
 */
package com.draledor.traveldoor.bean;

public class LegsBean {
    /**
     * The identifier here is a String, unlike the int identifiers in most other beans.
     */
    private String _id ;
    /**
     * carriers is an int while operating_carriers, declared below, is a String. The two are never
     * cross-checked.
     */
    private int origin_station,destination_station,duration,carriers;
    private String departure,arrival,journey_mode,stops,operating_carriers,directionality;

    /**
     * The argument order differs from the field declarations: departure and arrival come between
     * destination_station and duration, and stops comes between journey_mode and carriers. Many
     * neighbouring parameters share a type, so a swap compiles silently.
     */
    public LegsBean(String _id, int origin_station, int destination_station, String departure, String arrival, int duration, String journey_mode, String stops, int carriers, String operating_carriers, String directionality) {
        this._id = _id;
        this.origin_station = origin_station;
        this.destination_station = destination_station;
        this.departure = departure;
        this.arrival = arrival;
        this.duration = duration;
        this.journey_mode = journey_mode;
        this.stops = stops;
        this.carriers = carriers;
        this.operating_carriers = operating_carriers;
        this.directionality = directionality;
    }

    public String getArrival() {
        return arrival;
    }

    public int getCarriers() {
        return carriers;
    }

    public String getDeparture() {
        return departure;
    }

    /**
     * Accessors use camel-case names such as getDestinationStation, although the fields are named
     * with underscores.
     */
    public int getDestinationStation() {
        return destination_station;
    }

    public String getDirectionality() {
        return directionality;
    }

    /**
     * No unit is attached to duration. The method returns whatever int the constructor or setter
     * stored.
     */
    public int getDuration() {
        return duration;
    }

    public String getJourneyMode() {
        return journey_mode;
    }

    public String getOperatingCarriers() {
        return operating_carriers;
    }

    public int getOriginStation() {
        return origin_station;
    }

    public String getStops() {
        return stops;
    }

    public String get_id() {
        return _id;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public void setCarriers(int carriers) {
        this.carriers = carriers;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public void setDestinationStation(int destination_station) {
        this.destination_station = destination_station;
    }

    public void setDirectionality(String directionality) {
        this.directionality = directionality;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setJourneyMode(String journey_mode) {
        this.journey_mode = journey_mode;
    }

    public void setOperatingCarriers(String operating_carriers) {
        this.operating_carriers = operating_carriers;
    }

    public void setOriginStation(int origin_station) {
        this.origin_station = origin_station;
    }

    public void setStops(String stops) {
        this.stops = stops;
    }

    /**
     * Replaces the String identifier after construction. No other field changes.
     */
    public void set_id(String _id) {
        this._id = _id;
    }
}
