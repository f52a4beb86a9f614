/*
 * Holds a store_id with an int rank and count as plain mutable state; the accessors expose
 * store_id under the property name storeId, while rank and count keep their field names.
 */
package com.draledor.traveldoor.bean;

public class WishBean {
    private int store_id;
    private int rank;
    private int count;

    public WishBean(int store_id, int rank, int count){
        this.store_id = store_id;
        this.rank = rank;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getRank() {
        return rank;
    }

    public int getStoreId() {
        return store_id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStoreId(int store_id) {
        this.store_id = store_id;
    }

}
