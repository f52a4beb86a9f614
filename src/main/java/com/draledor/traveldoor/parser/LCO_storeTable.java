/*
 * Converts a JSON response whose "lco_store" array holds store records into a list of
 * LCO_storeBean objects, one per array element and in array order. parse reads each element's
 * fields and replaces "null" text, missing keys or unparsable values with defaults for the
 * optional fields. It stamps every bean with the same local timestamp from
 * TravelDoorUtils.getNameByTime. A JSONException anywhere is caught once for the whole run, so the
 * caller gets the beans built before the failure instead of an exception.
 */
package com.draledor.traveldoor.parser;

import android.util.Log;

import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCO_storeTable {

    /**
     * Returns a list that is never null: it is empty for empty input or an immediately failing
     * parse, and partial when a later record fails.
     */
    public static ArrayList<LCO_storeBean> parse(String str1) {

        // The list is created outside the try, so beans added before a JSONException are still
        // returned.
        ArrayList<LCO_storeBean> list_lco_storeBean = new ArrayList<LCO_storeBean>();

        try {
            // An empty string skips all parsing and returns the empty list.
            if (str1.length() > 0) {
                // Taken once before the loop, so every bean in this batch gets the same inserted
                // and last-updated date.
                String currentDate = TravelDoorUtils.getNameByTime();

                JSONObject obj = new JSONObject(str1);
                // getJSONArray throws JSONException when "lco_store" is absent, which leaves the
                // list empty.
                JSONArray jArr = obj.getJSONArray("lco_store");
                Log.i("LCO_storeTable", "Total LCO Store jArray " + jArr.length());

                for (int i = 0; i < jArr.length(); i++) {

                    JSONObject jsonObj = jArr.getJSONObject(i);

                    // area_id is required, because getString throws when the key is missing. Empty
                    // or literal "null" text becomes "0" so that the later Integer.parseInt
                    // succeeds; for example "null" gives "0", which gives areaID 0.
                    String region_id = jsonObj.getString("area_id");
                    if (region_id.equals("") || region_id.equals("null"))
                        region_id = "0";

                    int category_id = 0;
                    // The per-field try catches any Exception, so a missing key or text such as
                    // "abc" leaves category_id at 0 without dropping the record.
                    try {
                        category_id = Integer.parseInt(jsonObj.getString("category_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A JSON null value comes back from getString as the text "null", which is
                    // mapped to an empty string here. A missing key still throws and ends the
                    // whole parse.
                    String user_image = jsonObj.getString("user_image");
                    if (user_image.equals("null"))
                        user_image = "";

                    String user_wide_image = jsonObj.getString("user_wide_image");
                    if (user_wide_image.equals("null"))
                        user_wide_image = "";

                    String user_description = jsonObj.getString("user_description");
                    if (user_description.equals("null"))
                        user_description = "";

                    int feature_id = 0;
                    try {
                        feature_id = Integer.parseInt(jsonObj.getString("feature_id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String feature_title = "";
                    try {
                        feature_title = jsonObj.getString("feature_title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int feature_type = 0;
                    try {
                        feature_type = Integer.parseInt(jsonObj.getString("feature_type"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int disp_priority = 0;
                    try {
                        disp_priority = Integer.parseInt(jsonObj.getString("disp_priority"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int store_hidden_flg = 0;
                    try {
                        store_hidden_flg = Integer.parseInt(jsonObj.getString("store_hidden_flg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int priority = 0;
                    try {
                        // Unlike the fields above, priority is read with getInt, which accepts a
                        // JSON number or numeric text; an absent key keeps 0.
                        if (jsonObj.has("priority")) {
                            priority = jsonObj.getInt("priority");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String small_category = "";
                    try {
                        if (jsonObj.has("small_category")) {
                            small_category = jsonObj.getString("small_category");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both dates default to "0000-00-00" when the key is absent.
                    String store_start_date = "0000-00-00";
                    try {
                        if (jsonObj.has("store_start_date")) {
                            store_start_date = jsonObj.getString("store_start_date");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String store_end_date = "0000-00-00";
                    try {
                        if (jsonObj.has("store_end_date")) {
                            store_end_date = jsonObj.getString("store_end_date");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Arguments are positional: null and "" fill bean columns that this response
                    // does not supply. Keys read with getString are required, and a missing one
                    // throws JSONException, which stops the loop. id, application_id and wifi_flg
                    // go through Integer.parseInt, so a non-numeric value throws
                    // NumberFormatException, which is not caught here. The trailing geo and nearby
                    // values use optInt/optString, so absent keys give 0 or "".
                    list_lco_storeBean.add(new LCO_storeBean(
                            Integer.parseInt(jsonObj.getString("id")), // Integer id,
                            null, // Integer store_id,
                            null, // String area_id,
                            null, // String representative_flg,
                            null, // String category_id,
                            jsonObj.getString("store_name"), // String storeName,
                            jsonObj.getString("store_comment"), // String comment,
                            category_id, // Integer categoryID,
                            jsonObj.getString("coordinate"), // String coordinate,
                            Integer.parseInt(region_id), // Integer areaID,
                            null, // String address,
                            jsonObj.getString("wide_image"), // String wideImage,
                            jsonObj.getString("small_image"), // String smallImage,
                            null, // String wideImageFileName,
                            null, // String smallImageFileName,
                            null, // String orgFileLocation,
                            jsonObj.getString("store_summary"), // String summary,
                            jsonObj.getString("store_detail"), // String details,
                            jsonObj.getString("average_rank"), // String averageRank,
                            jsonObj.getString("store_flash_news"), // String flashNews,
                            jsonObj.getString("facebook_url"), // String facebookUrl,
                            jsonObj.getString("website_url"), // String websiteUrl,
                            jsonObj.getString("facebook_share_flg"), // String facebookShareFlg,
                            jsonObj.getString("coupon_flg"), // String couponFlg,
                            "", // String couponFileName,
                            "", // String couponStartYmd,
                            "", // String couponEndYmd,
                            jsonObj.getString("PINCODE_use_number"), // String PINCODEUseNumber,
                            "", // String PINCODESuccessFlg,
                            "", // String usePincode,
                            user_image, // String userImage,
                            user_wide_image, // String userWideImage,
                            user_description, // String userDescription,
                            Integer.parseInt(jsonObj.getString("application_id")), // Integer applicationID,
                            currentDate, // String insertedDate,
                            currentDate, // String lastUpdatedDate,
                            jsonObj.getString("last_updated_date"), // String server_lastUpdatedDate,
                            jsonObj.getString("show_top"), // String showTop,
                            jsonObj.getString("must_place"), // String mustPlace,
                            Integer.parseInt(jsonObj.getString("wifi_flg")), // int wifiFlg,
                            "",
                            feature_id,
                            feature_title,
                            feature_type,
                            disp_priority,
                            store_hidden_flg,
                            priority,
                            small_category,
                            "",
                            "",
                            store_start_date,
                            store_end_date,
                            "",
                            jsonObj.optInt("geo_radius", 0),
                            jsonObj.optString("geo_title", ""),
                            jsonObj.optString("geo_message", ""),
                            jsonObj.optInt("geo_type", 0),
                            jsonObj.optInt("is_nearby", 0),
                            jsonObj.optString("nearby_message", ""),
                            jsonObj.optString("geo_staticpage", "")

                    ));


                }
            }
        } catch (JSONException e) {
            // Only JSONException is handled; the list returned holds the records parsed before the
            // failing one.
            e.printStackTrace();
        }

        return list_lco_storeBean;
    }
}
