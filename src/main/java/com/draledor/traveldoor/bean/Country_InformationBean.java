/*
 * Holds one country information record, an int id plus seven strings. The constructor sets them,
 * and plain getters and setters expose them with no checks or conversion.
 */
package com.draledor.traveldoor.bean;

public class Country_InformationBean {
    private int _id;
    /**
     * Every value except _id is text, including parent_id and both dates, and nothing here parses
     * them or checks their format.
     */
    private String code, name, discription, parent_id, application_id, inserted_date, updated_date;

    /**
     * The seven string arguments follow the field declaration order on the line above. Because
     * they all have one type, the compiler cannot catch two of them passed in the wrong place.
     */
    public Country_InformationBean(int _id, String code, String name, String discription, String parent_id, String application_id, String inserted_date, String updated_date) {
        this._id = _id;
        this.code = code;
        this.name = name;
        this.discription = discription;
        this.parent_id = parent_id;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
    }

    public String getApplication_id() {
        return application_id;
    }

    public String getCode() {
        return code;
    }

    public String getDiscription() {
        return discription;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public String getName() {
        return name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    /**
     * Returns the only numeric value in the record exactly as the constructor or set_id last
     * stored it.
     */
    public int get_id() {
        return _id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
