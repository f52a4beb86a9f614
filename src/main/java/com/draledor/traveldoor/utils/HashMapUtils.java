/*
 * Loads rows from the app's local SQLite database through the DAO classes and copies them into
 * HashMaps keyed by an integer column, so callers can look up beans by key instead of walking a
 * cursor. Each map method opens its own database through CreateDatabase and runs one DAO query. It
 * then turns every row into a bean, advancing with moveToFirst/moveToNext, and closes the helper
 * in a finally block. The area and store methods let exceptions escape after that cleanup; the
 * category and coupon methods print them and return whatever was filled so far.
 * lcoStoreCursorToBean converts a single store row that the caller has already positioned.
 */
package com.draledor.traveldoor.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draledor.traveldoor.bean.AreaBean;
import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.AreaDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;

import java.util.HashMap;

/**
 * Only static methods; no state is shared between calls, since each one opens and closes its own
 * database helper.
 */
public class HashMapUtils {

    //get Area data with hashMap
    public static HashMap<Integer, AreaBean> getAreaWrapHashMap(Context context){
        // There is no catch block here, so an exception from the query or a column read propagates
        // to the caller.
        CreateDatabase dbHelper = new CreateDatabase(context);
        SQLiteDatabase db = dbHelper.open();
        // Starts as null and is declared outside the try so the finally block can tell whether the
        // query produced a cursor before closing it.
        Cursor cursor = null;
        try {

        AreaDAO areaDAO = new AreaDAO(db);
        //get area data
        cursor = areaDAO.getAllArea();
        HashMap<Integer, AreaBean> areaHashMap = new HashMap<Integer, AreaBean>();

        // moveToFirst returns false for an empty result, so the loop never runs and an empty map
        // is returned.
        boolean ifAtFirst = cursor.moveToFirst();
        while (ifAtFirst) {
            // Columns are read by position 0 to 5, so the bean depends on the column order that
            // getAllArea selects; column 0 is also used as the map key.
            AreaBean areaBean = new AreaBean(cursor.getInt(0),cursor.getString(1),
                    cursor.getString(2),cursor.getString(3),cursor.getString(4),
                    cursor.getString(5));
            // HashMap.put overwrites, so a later row with the same column-0 value replaces the
            // earlier bean.
            areaHashMap.put(cursor.getInt(0), areaBean);
            ifAtFirst = cursor.moveToNext();
        }
        return areaHashMap;
        } finally {
            // Runs on both the normal return and an exception, closing the cursor first and then
            // the helper that opened the database.
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
    }

    //get category data with hashMap
    public static HashMap<Integer, CategoriesBean> getCategoryWrapHashMapByApplicationId(Context context,int
                                                                                                 applicationId){
        // Created before the try so the method can still return it, empty or partly filled, when
        // the query or a column read fails.
        HashMap<Integer, CategoriesBean> categoriesHashMap = new HashMap<Integer, CategoriesBean>();
        // Declared outside the try so the finally block can reach it.
        CreateDatabase dbHelper = null;

        try {
            dbHelper = new CreateDatabase(context);
            SQLiteDatabase db = dbHelper.open();
            CategoriesDAO categoriesDAO = new CategoriesDAO(db);
            //fillter and get categories data
            Cursor cursor = categoriesDAO.getAllCategoriesByApplicationId(applicationId);

            boolean ifAtFirst = cursor.moveToFirst();
            while (ifAtFirst) {
                // Nine columns are read by position, with 0 and 8 as ints and 1 to 7 as strings,
                // so the DAO query's column order must match this constructor.
                CategoriesBean categoriesBean = new CategoriesBean(cursor.getInt(0),cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),cursor.getString(4),
                        cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getInt(8));
                // Keyed by column 0, so duplicate keys keep the last row read.
                categoriesHashMap.put(cursor.getInt(0), categoriesBean);
                ifAtFirst = cursor.moveToNext();
            }
            // Closed inside the try, before the helper itself is closed in finally.
            cursor.close();
        }
        catch(Exception ex){
            // Failures are only printed, and the caller receives the partial map with no sign that
            // an error happened.
            ex.printStackTrace();
        } finally{
            try{
                dbHelper.close();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return categoriesHashMap;
    }

    //get coupon data with hashMap
    public static HashMap<Integer, CouponBean> getCouponWrapWithStoreIdHashMapByApplicationId(Context context,int
                                                                                                       applicationId){
        // Fetched once, before the database work, and passed together with the application id to
        // getToShowCouponByApplicationId.
        String currentDate = TravelDoorUtils.getCurrentDate();
        HashMap<Integer, CouponBean> couponHashMap = new HashMap<Integer, CouponBean>();
        CreateDatabase dbHelper = null;

        try {
            dbHelper = new CreateDatabase(context);
            SQLiteDatabase db = dbHelper.open();
            CouponDAO couponDAO = new CouponDAO(db);

            Cursor cursor = couponDAO.getToShowCouponByApplicationId(applicationId, currentDate);
            boolean ifAtFirst = cursor.moveToFirst();
            while (ifAtFirst) {

                // Fifteen columns are read by position, with 0, 9 and 14 as ints and the rest as
                // strings.
                CouponBean couponBean = new CouponBean(cursor.getInt(0),cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),cursor.getString(4),
                        cursor.getString(5),cursor.getString(6),cursor.getString(7),
                        cursor.getString(8),cursor.getInt(9),cursor.getString(10),
                        cursor.getString(11), cursor.getString(12),cursor.getString(13),
                        cursor.getInt(14));

                // Keyed by column 1 read as an int, not by column 0 as in the other maps. Rows
                // that share a column-1 value collapse to the last one read: two rows both holding
                // 7 there leave one entry under 7, holding the second row.
                couponHashMap.put(cursor.getInt(1),couponBean);
                ifAtFirst = cursor.moveToNext();
            }
            cursor.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
        } finally{
            try{
                // The null check covers a constructor failure that happens before dbHelper is
                // assigned.
                if(null != dbHelper)
                    dbHelper.close();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return couponHashMap;
    }

    //get store data with hashMap
    public static HashMap<Integer, LCO_storeBean> getLCO_storeWrapHashMapByIds(Context context, String storeIds){
        CreateDatabase dbHelper = new CreateDatabase(context);
        SQLiteDatabase db = dbHelper.open();
        Cursor cursor = null;
        try {
        LCO_storeDAO LCO_storeDAO = new LCO_storeDAO(db);
        //fillter and get lco_store data
        cursor = LCO_storeDAO.getExistLCO_StoreByIds(storeIds);
        HashMap<Integer, LCO_storeBean> lco_storeMap = new HashMap<Integer, LCO_storeBean>();
        boolean ifAtFirst = cursor.moveToFirst();
        while (ifAtFirst) {
            // Every field is looked up by column name, so the query's column order does not matter
            // here. This list matches the one in lcoStoreCursorToBean, so a schema change has to
            // be made in both places.
            LCO_storeBean lco_storeBean = new LCO_storeBean(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("password")),
                    cursor.getString(cursor.getColumnIndex("funder_name")),
                    cursor.getString(cursor.getColumnIndex("funder_email")),
                    cursor.getString(cursor.getColumnIndex("tel_number")),
                    cursor.getString(cursor.getColumnIndex("store_name")),
                    cursor.getString(cursor.getColumnIndex("store_comment")),
                    cursor.getInt(cursor.getColumnIndex("category_id")),
                    cursor.getString(cursor.getColumnIndex("coordinate")),
                    cursor.getInt(cursor.getColumnIndex("area_id")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("wide_image")),
                    cursor.getString(cursor.getColumnIndex("small_image1")),
                    cursor.getString(cursor.getColumnIndex("small_image2")),
                    cursor.getString(cursor.getColumnIndex("small_image3")),
                    cursor.getString(cursor.getColumnIndex("small_image4")),
                    cursor.getString(cursor.getColumnIndex("store_summary")),
                    cursor.getString(cursor.getColumnIndex("store_detail")),
                    cursor.getString(cursor.getColumnIndex("store_rank")),
                    cursor.getString(cursor.getColumnIndex("store_flash_news")),
                    cursor.getString(cursor.getColumnIndex("facebook_url")),
                    cursor.getString(cursor.getColumnIndex("website_url")),
                    cursor.getString(cursor.getColumnIndex("facebook_share_flg")),
                    cursor.getString(cursor.getColumnIndex("coupon_flg")),
                    cursor.getString(cursor.getColumnIndex("coupon_image_url")),
                    cursor.getString(cursor.getColumnIndex("coupon_information")),
                    cursor.getString(cursor.getColumnIndex("coupon_info_to_show")),
                    cursor.getString(cursor.getColumnIndex("PINCODE_use_number")),
                    cursor.getString(cursor.getColumnIndex("PINCODE")),
                    cursor.getString(cursor.getColumnIndex("user_message")),
                    cursor.getString(cursor.getColumnIndex("user_image")),
                    cursor.getString(cursor.getColumnIndex("user_wide_image")),
                    cursor.getString(cursor.getColumnIndex("user_description")),
                    cursor.getInt(cursor.getColumnIndex("application_id")),
                    cursor.getString(cursor.getColumnIndex("inserted_date")),
                    cursor.getString(cursor.getColumnIndex("updated_date")),
                    cursor.getString(cursor.getColumnIndex("last_updated_date")),
                    cursor.getString(cursor.getColumnIndex("show_top")),
                    cursor.getString(cursor.getColumnIndex("must_place")),
                    cursor.getInt(cursor.getColumnIndex("wifi_flg")),
                    cursor.getString(cursor.getColumnIndex("expire_date")),
                    cursor.getInt(cursor.getColumnIndex("feature_id")),
                    cursor.getString(cursor.getColumnIndex("feature_title")),
                    cursor.getInt(cursor.getColumnIndex("feature_type")),
                    cursor.getInt(cursor.getColumnIndex("disp_priority")),
                    cursor.getInt(cursor.getColumnIndex("store_hidden_flg")),
                    cursor.getInt(cursor.getColumnIndex("priority")),
                    cursor.getString(cursor.getColumnIndex("small_category")),
                    cursor.getString(cursor.getColumnIndex("coupon_label")),
                    cursor.getString(cursor.getColumnIndex("coupon_type")),
                    cursor.getString(cursor.getColumnIndex("store_start_date")),
                    cursor.getString(cursor.getColumnIndex("store_end_date")),
                    cursor.getString(cursor.getColumnIndex("coupon_start_date")),
                    cursor.getInt(cursor.getColumnIndex("geo_radius")),
                    cursor.getString(cursor.getColumnIndex("geo_title")),
                    cursor.getString(cursor.getColumnIndex("geo_message")),
                    cursor.getInt(cursor.getColumnIndex("geo_type")),
                    cursor.getInt(cursor.getColumnIndex("is_nearby")),
                    cursor.getString(cursor.getColumnIndex("nearby_message")),
                    cursor.getString(cursor.getColumnIndex("geo_staticpage")));
            // The key is taken from column position 0, while the bean's id is read from "_id" by
            // name; the two agree only when "_id" is the first selected column.
            lco_storeMap.put(cursor.getInt(0),lco_storeBean);
            ifAtFirst= cursor.moveToNext();
        }
        return lco_storeMap;
        } finally {
            // Runs whether the loop finished or a read threw, so the cursor and database are
            // closed before any exception reaches the caller.
            if (cursor != null)
                cursor.close();
            dbHelper.close();
        }
    }

    /**
     * Builds a bean from the cursor's current row without moving or closing it; the caller
     * positions the cursor and keeps ownership of it.
     */
    public static LCO_storeBean lcoStoreCursorToBean(Cursor cursor) {
        LCO_storeBean lco_storeBean = null;
        try {
            // Reads the same columns by name, in the same constructor order, as
            // getLCO_storeWrapHashMapByIds.
            lco_storeBean = new LCO_storeBean(cursor.getInt(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("password")),
                    cursor.getString(cursor.getColumnIndex("funder_name")),
                    cursor.getString(cursor.getColumnIndex("funder_email")),
                    cursor.getString(cursor.getColumnIndex("tel_number")),
                    cursor.getString(cursor.getColumnIndex("store_name")),
                    cursor.getString(cursor.getColumnIndex("store_comment")),
                    cursor.getInt(cursor.getColumnIndex("category_id")),
                    cursor.getString(cursor.getColumnIndex("coordinate")),
                    cursor.getInt(cursor.getColumnIndex("area_id")),
                    cursor.getString(cursor.getColumnIndex("city")),
                    cursor.getString(cursor.getColumnIndex("wide_image")),
                    cursor.getString(cursor.getColumnIndex("small_image1")),
                    cursor.getString(cursor.getColumnIndex("small_image2")),
                    cursor.getString(cursor.getColumnIndex("small_image3")),
                    cursor.getString(cursor.getColumnIndex("small_image4")),
                    cursor.getString(cursor.getColumnIndex("store_summary")),
                    cursor.getString(cursor.getColumnIndex("store_detail")),
                    cursor.getString(cursor.getColumnIndex("store_rank")),
                    cursor.getString(cursor.getColumnIndex("store_flash_news")),
                    cursor.getString(cursor.getColumnIndex("facebook_url")),
                    cursor.getString(cursor.getColumnIndex("website_url")),
                    cursor.getString(cursor.getColumnIndex("facebook_share_flg")),
                    cursor.getString(cursor.getColumnIndex("coupon_flg")),
                    cursor.getString(cursor.getColumnIndex("coupon_image_url")),
                    cursor.getString(cursor.getColumnIndex("coupon_information")),
                    cursor.getString(cursor.getColumnIndex("coupon_info_to_show")),
                    cursor.getString(cursor.getColumnIndex("PINCODE_use_number")),
                    cursor.getString(cursor.getColumnIndex("PINCODE")),
                    cursor.getString(cursor.getColumnIndex("user_message")),
                    cursor.getString(cursor.getColumnIndex("user_image")),
                    cursor.getString(cursor.getColumnIndex("user_wide_image")),
                    cursor.getString(cursor.getColumnIndex("user_description")),
                    cursor.getInt(cursor.getColumnIndex("application_id")),
                    cursor.getString(cursor.getColumnIndex("inserted_date")),
                    cursor.getString(cursor.getColumnIndex("updated_date")),
                    cursor.getString(cursor.getColumnIndex("last_updated_date")),
                    cursor.getString(cursor.getColumnIndex("show_top")),
                    cursor.getString(cursor.getColumnIndex("must_place")),
                    cursor.getInt(cursor.getColumnIndex("wifi_flg")),
                    cursor.getString(cursor.getColumnIndex("expire_date")),
                    cursor.getInt(cursor.getColumnIndex("feature_id")),
                    cursor.getString(cursor.getColumnIndex("feature_title")),
                    cursor.getInt(cursor.getColumnIndex("feature_type")),
                    cursor.getInt(cursor.getColumnIndex("disp_priority")),
                    cursor.getInt(cursor.getColumnIndex("store_hidden_flg")),
                    cursor.getInt(cursor.getColumnIndex("priority")),
                    cursor.getString(cursor.getColumnIndex("small_category")),
                    cursor.getString(cursor.getColumnIndex("coupon_label")),
                    cursor.getString(cursor.getColumnIndex("coupon_type")),
                    cursor.getString(cursor.getColumnIndex("store_start_date")),
                    cursor.getString(cursor.getColumnIndex("store_end_date")),
                    cursor.getString(cursor.getColumnIndex("coupon_start_date")),
                    cursor.getInt(cursor.getColumnIndex("geo_radius")),
                    cursor.getString(cursor.getColumnIndex("geo_title")),
                    cursor.getString(cursor.getColumnIndex("geo_message")),
                    cursor.getInt(cursor.getColumnIndex("geo_type")),
                    cursor.getInt(cursor.getColumnIndex("is_nearby")),
                    cursor.getString(cursor.getColumnIndex("nearby_message")),
                    cursor.getString(cursor.getColumnIndex("geo_staticpage")));
        } catch (Exception e) {
            // Any read failure is printed and leaves the bean null, so callers must handle a null
            // result.
            e.printStackTrace();
        }

        return lco_storeBean;
    }

}
