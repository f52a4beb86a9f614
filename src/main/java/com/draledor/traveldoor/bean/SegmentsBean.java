/*
 * Holds one travel segment as plain mutable state: its own _id, origin and destination stations,
 * departure and arrival times, carriers, duration, flight number, journey mode and directionality.
 * The constructor sets every field, and each getter and setter reads or replaces a single field
 * without validation. Stations and carriers are int codes, while the two date-times are strings
 * that are never parsed or compared here.
 */
package com.draledor.traveldoor.bean;

public class SegmentsBean {
    private int _id;
    private int originStation;
    private int destinationStation;
    /**
     * Kept as an unparsed string, so nothing here checks that it is earlier than arrivalDateTime
     * or that it agrees with duration.
     */
    private String departureDateTime;
    private String arrivalDateTime;
    private int carrier;
    /**
     * Separate from carrier; the constructor takes it as the very next int, so the two are easy to
     * swap without a compile error.
     */
    private int operationCarrier;
    private int duration;
    private int flightNumber;
    private String journeyMode;
    private String directionality;

    /**
     * Takes eleven positional values. The origin and destination stations, carrier and
     * operationCarrier, and duration and flightNumber sit next to each other as ints, so a mix-up
     * compiles and stores the values under the wrong fields.
     */
    public SegmentsBean(int _id, int originStation, int destinationStation, String departureDateTime, String arrivalDateTime, int carrier, int operationCarrier, int duration, int flightNumber, String journeyMode, String directionality){
        this._id = _id;
        this.originStation = originStation;
        this.destinationStation = destinationStation;
        this.departureDateTime = departureDateTime;
        this.arrivalDateTime = arrivalDateTime;
        this.carrier = carrier;
        this.operationCarrier = operationCarrier;
        this.duration = duration;
        this.flightNumber = flightNumber;
        this.journeyMode = journeyMode;
        this.directionality = directionality;
    }

    public String getArrivalDateTime() {
        return arrivalDateTime;
    }

    public int getCarrier() {
        return carrier;
    }

    public String getDepartureDateTime() {
        return departureDateTime;
    }

    public int getDestinationStation() {
        return destinationStation;
    }

    public String getDirectionality() {
        return directionality;
    }

    public int getDuration() {
        return duration;
    }

    public int getFlightNumber() {
        return flightNumber;
    }

    public String getJourneyMode() {
        return journeyMode;
    }

    public int getOperationCarrier() {
        return operationCarrier;
    }

    public int getOriginStation() {
        return originStation;
    }

    public int get_id() {
        return _id;
    }

    public void setArrivalDateTime(String arrivalDateTime) {
        this.arrivalDateTime = arrivalDateTime;
    }

    public void setCarrier(int carrier) {
        this.carrier = carrier;
    }

    public void setDepartureDateTime(String departureDateTime) {
        this.departureDateTime = departureDateTime;
    }

    public void setDestinationStation(int destinationStation) {
        this.destinationStation = destinationStation;
    }

    public void setDirectionality(String directionality) {
        this.directionality = directionality;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFlightNumber(int flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setJourneyMode(String journeyMode) {
        this.journeyMode = journeyMode;
    }

    public void setOperationCarrier(int operationCarrier) {
        this.operationCarrier = operationCarrier;
    }

    public void setOriginStation(int originStation) {
        this.originStation = originStation;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
