/*
 * Records one location sample: latitude and longitude as doubles, plus log time, language code,
 * city code and network status as text. The class has getters only, so the values stay fixed once
 * the constructor runs.
 */
package com.draledor.traveldoor.bean;

public class LocationBean {
    /**
     * There is no range check, so any double, including NaN, is accepted and returned as given.
     */
    private double lat,lon;
    private String log_time,language_code,city_code,network_status;

    public LocationBean(double lat, double lon, String log_time, String language_code, String city_code, String network_status) {
        this.lat = lat;
        this.lon = lon;
        this.log_time = log_time;
        this.language_code = language_code;
        this.city_code = city_code;
        this.network_status = network_status;
    }

    public String getCity_code() {
        return city_code;
    }

    public String getLanguage_code() {
        return language_code;
    }

    public double getLat() {
        return lat;
    }

    public String getLog_time() {
        return log_time;
    }

    public double getLon() {
        return lon;
    }

    public String getNetwork_status() {
        return network_status;
    }

}
