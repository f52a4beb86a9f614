/*
 * Mutable holder for one grid entry; PopupGrid.add sets its id and title, and the clicked instance
 * itself is passed to the selection listener.
 */
package com.draledor.traveldoor.listview;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CategoryItem {
    /**
     * Optional; when null the grid cell hides its icon view instead of showing it.
     */
    private Drawable icon;
    private String title;
    private int itemId;
    private Intent intent;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
