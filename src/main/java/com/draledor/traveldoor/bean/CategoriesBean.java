/*
 * Carries one category row in nine public fields that the constructor fills once. Callers read
 * them directly or through getters. There are no setters, so changing a value after construction
 * means writing the public field itself.
 */
package com.draledor.traveldoor.bean;

public class CategoriesBean {
    public String name;
    public int sort_priority;
    public int _id;
    public String wide_image;
    public String icon;
    public String parent;
    public String application_id;
    public String inserted_date;
    public String updated_date;

    /**
     * The int sort priority is the last argument, after both date strings, although it is declared
     * second among the fields. The eight string-typed arguments sit side by side, so a swapped
     * pair still compiles and lands in the wrong field.
     */
    public CategoriesBean(int _id, String name, String wide_image, String icon, String parent, String application_id, String inserted_date, String updated_date, int sort_priority) {
        this._id = _id;
        this.name = name;
        this.wide_image = wide_image;
        this.icon = icon;
        this.parent = parent;
        this.application_id = application_id;
        this.inserted_date = inserted_date;
        this.updated_date = updated_date;
        this.sort_priority = sort_priority;
    }

    public String getApplicationId() {
        return application_id;
    }

    public String getIcon() {
        return icon;
    }

    public String getInsertedDate() {
        return inserted_date;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public int getSortPriority() {
        return sort_priority;
    }

    public String getUpdatedDate() {
        return updated_date;
    }

    public String getWideImage() {
        return wide_image;
    }

    public int get_id() {
        return _id;
    }
}
