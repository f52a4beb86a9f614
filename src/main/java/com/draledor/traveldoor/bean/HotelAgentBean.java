/*
 * Holds an agent entry with an int id, a name, an image URL and an in-progress flag, all set
 * together by the constructor and changed through plain setters. Serializable is declared, and
 * every field is an int, String or Boolean, so Java serialization can write the whole object.
 */
package com.draledor.traveldoor.bean;

import java.io.Serializable;

public class HotelAgentBean implements Serializable {
    private int _id;
    private String name;
    private String image_url;
    /**
     * A Boolean object rather than a primitive, so it may be null. A caller that unboxes the
     * result of getInProgress into a boolean gets a NullPointerException in that case.
     */
    private Boolean in_progress;

    public HotelAgentBean(int _id, String name, String image_url, Boolean in_progress) {
        this._id = _id;
        this.name = name;
        this.image_url = image_url;
        this.in_progress = in_progress;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public Boolean getInProgress() {
        return in_progress;
    }

    public void setInProgress(Boolean in_progress) {
        this.in_progress = in_progress;
    }
}
