/*
 * Holds one record of twenty values: an int id, an account id, fifteen numbered tracking strings,
 * an application id and two date strings. The constructor takes every value in one positional call
 * and stores each argument in its matching field. After that, each field has a getter and setter
 * pair that reads or replaces it with no checks, so nulls and empty strings are kept exactly as
 * given. No field is derived from another, and no order of calls is required after construction.
 */
package com.draledor.traveldoor.bean;

public class GpsBean {

    /**
     * The only primitive field, so unlike the other nineteen it can never hold null.
     */
    private int _id;
    private String account_id;
    /**
     * tracking1 through tracking15 are independent slots: nothing here fills them in sequence or
     * links one to another, so tracking3 may be set while tracking2 stays null.
     */
    private String tracking1;
    private String tracking2;
    private String tracking3;
    private String tracking4;
    private String tracking5;
    private String tracking6;
    private String tracking7;
    private String tracking8;
    private String tracking9;
    private String tracking10;
    private String tracking11;
    private String tracking12;
    private String tracking13;
    private String tracking14;
    private String tracking15;
    private String application_id;
    /**
     * Both dates are plain text; nothing here parses them, compares them, or refreshes
     * updated_date when another setter runs.
     */
    private String inserted_date;
    private String updated_date;

    /**
     * All parameters after the first are Strings in a fixed order: account, tracking1 to
     * tracking15, application, inserted date, updated date. Swapping two of them at a call site
     * still compiles and silently stores the values in the wrong fields, for example passing
     * tracking2 before tracking1 puts it in tracking1.
     */
    public GpsBean(int _id, String account_id, String tracking1, String tracking2,
                   String tracking3, String tracking4, String tracking5, String tracking6,
                   String tracking7, String tracking8, String tracking9, String tracking10,
                   String tracking11, String tracking12, String tracking13, String tracking14,
                   String tracking15, String application_id, String inserted_date, String updated_date) {
        this._id = _id;
        this.account_id = account_id;
        this.tracking1 = tracking1;
        this.tracking2 = tracking2;
        this.tracking3 = tracking3;
        this.tracking4 = tracking4;
        this.tracking5 = tracking5;
        this.tracking6 = tracking6;
        this.tracking7 = tracking7;
        this.tracking8 = tracking8;
        this.tracking9 = tracking9;
        this.tracking10 = tracking10;
        this.tracking11 = tracking11;
        this.tracking12 = tracking12;
        this.tracking13 = tracking13;
        this.tracking14 = tracking14;
        this.tracking15 = tracking15;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
    }

    /**
     * Accessor names keep the underscored field names, such as get_id and getAccount_id, rather
     * than camelCase.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getTracking1() {
        return tracking1;
    }

    public void setTracking1(String tracking1) {
        this.tracking1 = tracking1;
    }

    public String getTracking2() {
        return tracking2;
    }

    public void setTracking2(String tracking2) {
        this.tracking2 = tracking2;
    }

    public String getTracking3() {
        return tracking3;
    }

    public void setTracking3(String tracking3) {
        this.tracking3 = tracking3;
    }

    public String getTracking4() {
        return tracking4;
    }

    public void setTracking4(String tracking4) {
        this.tracking4 = tracking4;
    }

    public String getTracking5() {
        return tracking5;
    }

    public void setTracking5(String tracking5) {
        this.tracking5 = tracking5;
    }

    public String getTracking6() {
        return tracking6;
    }

    public void setTracking6(String tracking6) {
        this.tracking6 = tracking6;
    }

    public String getTracking7() {
        return tracking7;
    }

    public void setTracking7(String tracking7) {
        this.tracking7 = tracking7;
    }

    public String getTracking8() {
        return tracking8;
    }

    public void setTracking8(String tracking8) {
        this.tracking8 = tracking8;
    }

    public String getTracking9() {
        return tracking9;
    }

    public void setTracking9(String tracking9) {
        this.tracking9 = tracking9;
    }

    public String getTracking10() {
        return tracking10;
    }

    public void setTracking10(String tracking10) {
        this.tracking10 = tracking10;
    }

    public String getTracking11() {
        return tracking11;
    }

    public void setTracking11(String tracking11) {
        this.tracking11 = tracking11;
    }

    public String getTracking12() {
        return tracking12;
    }

    public void setTracking12(String tracking12) {
        this.tracking12 = tracking12;
    }

    public String getTracking13() {
        return tracking13;
    }

    public void setTracking13(String tracking13) {
        this.tracking13 = tracking13;
    }

    public String getTracking14() {
        return tracking14;
    }

    public void setTracking14(String tracking14) {
        this.tracking14 = tracking14;
    }

    public String getApplication_id() {
        return application_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    public String getInserted_date() {
        return inserted_date;
    }

    public void setInserted_date(String inserted_date) {
        this.inserted_date = inserted_date;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    /**
     * The tracking15 pair sits after the date accessors but reads and writes its field just like
     * the other tracking pairs.
     */
    public String getTracking15() {
        return tracking15;
    }

    public void setTracking15(String tracking15) {
        this.tracking15 = tracking15;
    }
}
