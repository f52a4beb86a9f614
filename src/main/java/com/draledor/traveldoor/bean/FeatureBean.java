/*
 * Holds one feature entry of two ints and six strings. The constructor takes them all at once, and
 * per-field getters and setters read or replace them, with no validation.
 */
package com.draledor.traveldoor.bean;

public class FeatureBean {

    /**
     * application_id is an int here and in GotCouponBean, while CommentsBean, CouponBean and
     * several others keep it as a String, so values moved between them need a conversion.
     */
    private int feature_id,application_id;
    /**
     * date is kept separately from inserted_date and updated_date, and all three are plain text
     * with no parsing or format check.
     */
    private String date,title,description,image,inserted_date,updated_date;

    /**
     * The parameters follow the field declaration order. The six strings sit next to each other,
     * so a swapped pair still compiles.
     */
    public FeatureBean(int feature_id, int application_id, String date, String title, String description, String image, String inserted_date, String updated_date) {
        this.feature_id = feature_id;
        this.application_id = application_id;
        this.date = date;
        this.title = title;
        this.description = description;
        this.image = image;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
    }

    public int getApplication_id() {
        return application_id;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getFeature_id() {
        return feature_id;
    }

    public String getImage() {
        return image;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public void setApplication_id(int application_id) {
        this.application_id = application_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeature_id(int feature_id) {
        this.feature_id = feature_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }
}
