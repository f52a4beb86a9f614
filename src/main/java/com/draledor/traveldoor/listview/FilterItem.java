/*
 * Mutable filter list node built by PopupSearchFilter.add; a non-null sublist forms a second level
 * that the popup opens only for filter type 1.
 */
package com.draledor.traveldoor.listview;

import java.util.ArrayList;

public class FilterItem {
    private int itemId;
    private String itemName;
    /**
     * May be null; the row shows its check mark only when non-null and true.
     */
    private Boolean checked;
    private ArrayList<FilterItem> subFilterItemList;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public ArrayList<FilterItem> getSubFilterItemList() {
        return subFilterItemList;
    }

    public void setSubFilterItemList(ArrayList<FilterItem> subFilterItemList) {
        this.subFilterItemList = subFilterItemList;
    }
}
