package com.draledor.traveldoor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.bean.GiftBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.GiftDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.parser.CategoryTable;
import com.draledor.traveldoor.utils.CouponUtils;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Screen that pulls server updates into the local database, downloads the images they reference,
 * and keeps the geofence preferences in step with the stores.
 */
public class TopActivity extends BaseActivity implements View.OnClickListener, PopUpDialogFragment.PopUpDialogListener {
    private Context context;
    private int appId = 0;
    CreateDatabase database = null;
    private static final String TAG = TopActivity.class.getSimpleName();
    private String update_date = "";

    /**
     * SimpleDateFormat is not thread-safe. This instance must not be shared with background
     * threads.
     */
    private final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd");



    // Asynctask update
    UpdateFeature updateFeatureTask;
    UpdateLcoStore updateLcoStoreTask;
    GetWishRankingListFromServer getWishRankingListTask;
    CalculateRankStore calculateRankTask;
    PostDataCommentToServerSync postCommentTask;
    RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;
    RegisterCouponCountToServer registerCouponCountTask;

    String languageCode,cityCode;
    public DataApplication dataApplication;
    ProcessAddPointTask addPointTask;

    private ArrayList<GiftBean> serverGiftUpdates;
    private ArrayList<CommentsBean> serverCommentsUpdates;
    private ArrayList<CouponBean> serverCouponUpdates;

    /**
     * Stop all running Async tasks
     */
    public void stopAllAsyncTasks() {
        if (addPointTask != null)
            addPointTask.cancel(true);

        if (postCommentTask != null)
            postCommentTask.cancel(true);

        if (calculateRankTask != null)
            calculateRankTask.cancel(true);

        if (getWishRankingListTask != null)
            getWishRankingListTask.cancel(true);

        if (updateFeatureTask != null)
            updateFeatureTask.cancel(true);

        if (updateLcoStoreTask != null)
            updateLcoStoreTask.cancel(true);

        if (registerCouponCountTask != null)
            registerCouponCountTask.cancel(true);

        if (registerFavoriteStoreIdsTask != null)
            registerFavoriteStoreIdsTask.cancel(true);

    }

    //Update Categories
    public void updateCategories(CategoriesDAO categoriesDAO) {
        // Retrieve all updates since last visit from server
        String listCategoriesJson = null;
        try {
            listCategoriesJson = TravelDoorUtils.GetListCategories(getApplicationContext(), appId + "", update_date);
            Log.d(TAG, ">> updateCategories > listCategoriesJson: " + listCategoriesJson);

            // A null response throws at length() and ends up in the catch below. Every error is
            // only logged, and callers cannot tell that the update failed.
            if (listCategoriesJson.length() > 0) {
                JSONObject jsonUpdate = new JSONObject(listCategoriesJson);

                HashMap<Integer, CategoriesBean> listCatBean = CategoryTable.parseListCategories(jsonUpdate);
                // HashMap iteration order is unspecified, so categories are not written in any
                // particular order.
                for (Integer keyCat : listCatBean.keySet()) {
                    categoriesDAO.insertUpdateCategory(listCatBean.get(keyCat));
                }
            }
        } catch (Exception e1) {
            Log.e(TAG, "updateCategories() Exception: " + e1.toString());
            e1.printStackTrace();
        }
    }

    //Update comments from the server into the local database
    public void updateComment(CommentsDAO commentDAO) {
        // serverCommentsUpdates must be set before this is called. Unlike updateCoupon, nothing
        // here catches a failure.
        Log.i("TopActivity", "> Updating " + serverCommentsUpdates.size() + " comments ...");
        for (int i = 0; i < serverCommentsUpdates.size(); i++) {
            CommentsBean commentObj = serverCommentsUpdates.get(i);

            // 1 when the comment has no LCO store id (0), otherwise 0. It is passed as the third
            // argument to checkDownloadImage.
            int store_account = commentObj.getLco_store_id() == 0 ? 1 : 0;

            int result = 0;
            // The first column of the first row decides insert or update. No row, or a value of 0,
            // inserts the comment.
            Cursor commentsCursor = commentDAO.getAllCommentByCommentId(commentObj.getComment_id());
            if (commentsCursor.moveToFirst())
                result = commentsCursor.getInt(0);

            // Only the stored name is cut. checkDownloadImage below still gets the full image
            // name.
            String imageName = new TravelDoorUtils().cutString(commentObj.getImage_name());

            if (result == 0) {// Insert record
                commentDAO.insertComments(commentObj.getComment_id(), commentObj.getComment(), commentObj.getStore_id(), commentObj.getLco_store_id(),
                        commentObj.getAccount_id(), commentObj.getApplication_id(), commentObj.getInserted_date(), commentObj
                                .getUpdated_date(), commentObj.getShare_flag(), imageName, commentObj.getRank_temp(), commentObj.getRecommended_temp(),
                        commentObj.getUser_name(), commentObj.getUser_avatar());
            } else {//Update record
                commentDAO.updateComments(commentObj.getComment_id(), commentObj.getComment(), imageName, commentObj.getRank_temp(),
                        commentObj.getRecommended_temp(), commentObj.getUpdated_date());
            }

            checkDownloadImage(commentObj.getImage_name(), 5, store_account);
        }
    }

    //Update coupons from the server into the local database
    public void updateCoupon(CouponDAO couponDAO) {

        try {
            for (int i = 0; i < serverCouponUpdates.size(); i++) {
                // The inner catch lets one bad coupon be skipped without stopping the rest of the
                // list.
                try {
                    CouponBean couponObj = serverCouponUpdates.get(i);

                    String coupon_img = new TravelDoorUtils().cutString(couponObj.getCoupon_image());

                    couponDAO.insertReplaceCoupon(couponObj.get_id(), couponObj.getStore_id(), couponObj.getPin_code(), couponObj.getExpire_date(),
                            couponObj.getApplication_id(), couponObj.getInserted_date(), couponObj.getLast_updated_date(), coupon_img,
                            couponObj.getCoupon_info(), couponObj.getPoint(), couponObj.getCoupon_info_to_show(), couponObj.getCoupon_start_date(), couponObj.getCoupon_type(), couponObj.getCoupon_label(), couponObj.getCoupon_flg());

                    checkDownloadImage(couponObj.getCoupon_image(), 3, 0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected HashMap<String, GeofenceBean> geofenceBeans = new HashMap<String, GeofenceBean>();


    //Load geofencing stores from the local database and save them to shared preferences
    public void updateGeoFencing() {
        Log.i(TAG, "updateGeoFencing");
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);

        Gson gson = new Gson();

        CreateDatabase database = null;
        try {
            database = new CreateDatabase(this.context);
            LCO_storeDAO lco_storeDAO = new LCO_storeDAO(database.open());
            Cursor stores = lco_storeDAO.getGeofencingStores(appId);
            Log.d(TAG, "Count: " + stores.getCount());

            if (stores.moveToFirst()) {
                do {
                    GeofenceBean bean = null;
                    int _id = -1;
                    try {
                        _id = stores.getInt(0);
                        // Column 4 holds both coordinates separated by a colon. A value without a
                        // colon, or with a part that is not a number, throws here. The per-row
                        // catch below then skips only this store.
                        String coords[] = stores.getString(4).split(":");
                        bean = new GeofenceBean(_id, stores.getString(1),
                                stores.getString(2), stores.getString(3),
                                Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), stores.getInt(5), stores.getInt(6), stores.getString(7));

                        // Check if the geofence is in sharedpreferences to recover restore impressed, clicked and dismissed timestamp.
                        if (sharedPreferences.contains("" + _id)) {
                            GeofenceBean readBean = null;
                            try {
                                readBean = gson.fromJson(sharedPreferences.getString("" + _id, ""), GeofenceBean.class);
                                bean.setImpressed_time(readBean.impressed_time);
                                bean.setClicked_time(readBean.clicked_time);
                                bean.setDismissed_time(readBean.dismissed_time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.i(TAG, bean.id + ": " + bean.name + ": " + bean.title
                                + " " + bean.latitude + "," + bean.longitude);

                        // geofenceBeans is a field and is not emptied in this method, so beans
                        // from earlier calls stay in the map and are written back to the
                        // preferences with this run's beans.
                        geofenceBeans.put(_id + "", bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (stores.moveToNext());
            }

            // Update the shared preferences, as we got the beans object from DB
            try {
                SharedPreferences.Editor ed = sharedPreferences.edit();
                // This clear is committed synchronously on its own editor before any of the puts
                // below are applied, so the rebuilt entries are not wiped afterwards. Timestamps
                // from the old entries were already copied into the beans above, so they survive
                // the clear.
                sharedPreferences.edit().clear().commit();
                for (GeofenceBean gbean : geofenceBeans.values()) {
                    // Update shared preferences
                    String jsonString = gson.toJson(gbean);
                    ed.putString("" + gbean.id, jsonString);
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once. Readers of the same preferences therefore see each
                    // entry before the write finishes.
                    ed.apply();

                    Log.i(TAG, "GeofenceBean added: " + jsonString);
                }
                // The app id is stored next to the geofence entries, whose keys are store ids.
                ed.putInt("appId", appId).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Update the GeofenceService with the latest beans
            dataApplication.refreshGeofenceService();

            Log.i(TAG, "updateGeoFencing DONE!");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the database on every path, including when opening the DAO or the cursor
            // throws.
            if (database != null) {
                database.close();
            }
        }
    }

    //Update gifts from the server into the local database
    public void updateGift(GiftDAO giftDAO) {
        // serverGiftUpdates must be set before this is called. An exception from the DAO ends the
        // loop for all remaining gifts.
        Log.i("TopActivity", "> Updating " + serverGiftUpdates.size() + " Gift ...");
        for (int i = 0; i < serverGiftUpdates.size(); i++) {
            GiftBean giftObj = serverGiftUpdates.get(i);


            String gift_img = new TravelDoorUtils().cutString(giftObj.image_name);

            giftDAO.insertGift(giftObj._id, giftObj.city_code, giftObj.store_id, giftObj.title,
                    giftObj.description, gift_img, giftObj.point, giftObj.inserted_date, giftObj.updated_date, giftObj.lan_Code);

            checkDownloadImage(giftObj.image_name, 4, 0);
        }
    }


    //Update image by store_id
    public void updateImage(String imageSmallAll[], String imgLCOURL, String wide_image, String user_image) {
        // check LCO stores image
        for (int i = 0; i < imageSmallAll.length; i++) {
            // The second argument is 2 for store images and 1 for account images, as below.
            checkDownloadImage(imageSmallAll[i], 2, 0);
        }

        checkDownloadImage(imgLCOURL, 2, 0);
        // check Account images
        checkDownloadImage(user_image, 1, 0);
        checkDownloadImage(wide_image, 1, 0);
    }

    //Update local database LCO store table
    public void updateLCO_StoreTable(LCO_storeDAO lco_storeDAO, LCO_storeBean lco_storeBean, CouponDAO couponDAO) {
        Cursor store = lco_storeDAO.getExistLCO_StoreById2(lco_storeBean.get_id());
        store.moveToFirst();

        try {
            String imgLCOURL = new TravelDoorUtils().cutString(lco_storeBean.getWide_image());
            String user_image = new TravelDoorUtils().cutString(lco_storeBean.getUser_image());
            String user_wide_image = new TravelDoorUtils().cutString(lco_storeBean.getUser_wide_image());
            String coupon_img = new TravelDoorUtils().cutString(lco_storeBean.getCoupon_image_url());

            // Each comma-separated entry is cut on its own and the results are re-joined with
            // commas in the same order. For "p,q,r" the stored value is cut(p) + "," + cut(q) +
            // "," + cut(r). The uncut list is what updateImage receives.
            String[] list_small_image = lco_storeBean.getSmall_image1().split(",");
            String small_img_1 = "";
            for (int i = 0; i < list_small_image.length; i++) {
                String small_img = list_small_image[i];
                small_img = new TravelDoorUtils().cutString(small_img);

                if (i == list_small_image.length - 1)
                    small_img_1 += small_img;
                else
                    small_img_1 += small_img + ",";
            }
            Log.i("TopActivity", ">> UpdateLCO_StoreTable  small_image: " + small_img_1);


            // The row count of the lookup cursor decides between update and insert. The cursor is
            // opened before the try and closed after the catch, so it is released even when the
            // update throws.
            if (store.getCount() > 0) {// Update record
                try {
                    String coupon_flg = store.getString(store.getColumnIndex("coupon_flg"));

                    // Local coupons and their images are removed only when the server now reports
                    // coupon_flg "0" and the local row still has "1". Any other combination leaves
                    // them in place.
                    if (lco_storeBean.getCoupon_flg().equalsIgnoreCase("0") && coupon_flg.equalsIgnoreCase("1")) {

                        Cursor cursor_Coupon = couponDAO.getCouponWithStoreId(lco_storeBean.get_id(), appId);
                        if (cursor_Coupon.moveToFirst()) {
                            do {
                                if (cursor_Coupon.getString(7).length() > 0) {
                                    String path = new TravelDoorConstant().path_coupon(cityCode, languageCode) + cursor_Coupon.getString(7);
                                    deleteImage(path);
                                }

                                //remove old coupon
                                Log.i("updateLCO_StoreTable", "Delete Couopn from LCO_Store name" + lco_storeBean.getStore_name() + " (" + lco_storeBean.get_id()
                                        + ") with " + cursor_Coupon.getCount() + " CouponId=" + cursor_Coupon.getInt(0));
                                // Deletion is keyed by store id, not coupon id, so the first pass
                                // removes every coupon of this store. Each row's image file is
                                // still deleted by the loop.
                                couponDAO.deleteLCO_StoreCoupon(lco_storeBean.get_id());
                            } while (cursor_Coupon.moveToNext());
                        }
                        cursor_Coupon.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lco_storeDAO.updateLCO_Store(lco_storeBean.get_id(), lco_storeBean.getPassword(), lco_storeBean.getFunder_name(), lco_storeBean.getFunder_email(),
                        lco_storeBean.getTel_number(), lco_storeBean.getStore_name(), lco_storeBean.getStore_comment(), lco_storeBean.getCategory_id(),
                        lco_storeBean.getCoordinate(), lco_storeBean.getArea_id(), lco_storeBean.getCity(), imgLCOURL, small_img_1, lco_storeBean.getSmall_image2(), lco_storeBean.getSmall_image3(),
                        lco_storeBean.getSmall_image4(), lco_storeBean.getStore_summary(), lco_storeBean.getStore_detail(),lco_storeBean.getStore_rank(), lco_storeBean.getStore_flash_news(), lco_storeBean.getFacebook_url(),
                        lco_storeBean.getWebsite_url(), lco_storeBean.getFacebook_share_flg(), lco_storeBean.getCoupon_flg(), coupon_img, lco_storeBean.getCoupon_information(),
                        lco_storeBean.getCoupon_info_to_show(), lco_storeBean.getPINCODE_use_number(), lco_storeBean.getPINCODE(), lco_storeBean.getUser_message(),
                        user_image, user_wide_image, lco_storeBean.getUser_description(), lco_storeBean.getApplication_id(), lco_storeBean.getInserted_date(), lco_storeBean.getUpdated_date()
                        , lco_storeBean.getLast_updated_date(), lco_storeBean.getShow_top(), lco_storeBean.getMust_place(), lco_storeBean.getWifi_flg(), lco_storeBean.getExpire_date(), lco_storeBean.getFeature_id(),
                        lco_storeBean.getFeature_title(), lco_storeBean.getFeature_type(), lco_storeBean.getDisp_priority(),  lco_storeBean.getStoreHiddenFlg(), lco_storeBean.getPriority(),
                        lco_storeBean.getSmall_category(),lco_storeBean.getCoupon_label(), lco_storeBean.getCoupon_type(),lco_storeBean.getStore_start_date(),lco_storeBean.getStore_end_date(), lco_storeBean.getCoupon_start_date(),
                        lco_storeBean.getGeo_radius(), lco_storeBean.getGeo_title(), lco_storeBean.getGeo_message(),lco_storeBean.getGeo_type(), lco_storeBean.getIs_nearby(), lco_storeBean.getNearby_message(),lco_storeBean.getGeo_staticpage());

            } else {// Insert new record

                lco_storeDAO.insertLCO_store(lco_storeBean.get_id(), lco_storeBean.getPassword(), lco_storeBean.getFunder_name(), lco_storeBean.getFunder_email(),
                        lco_storeBean.getTel_number(), lco_storeBean.getStore_name(), lco_storeBean.getStore_comment(), lco_storeBean.getCategory_id(),
                        lco_storeBean.getCoordinate(), lco_storeBean.getArea_id(), lco_storeBean.getCity(), imgLCOURL, small_img_1, lco_storeBean.getSmall_image2(), lco_storeBean.getSmall_image3(),
                        lco_storeBean.getSmall_image4(), lco_storeBean.getStore_summary(), lco_storeBean.getStore_detail(),lco_storeBean.getStore_rank(), lco_storeBean.getStore_flash_news(), lco_storeBean.getFacebook_url(),
                        lco_storeBean.getWebsite_url(), lco_storeBean.getFacebook_share_flg(), lco_storeBean.getCoupon_flg(), coupon_img, lco_storeBean.getCoupon_information(),
                        lco_storeBean.getCoupon_info_to_show(), lco_storeBean.getPINCODE_use_number(), lco_storeBean.getPINCODE(), lco_storeBean.getUser_message(),
                        user_image, user_wide_image, lco_storeBean.getUser_description(), lco_storeBean.getApplication_id(), lco_storeBean.getInserted_date(), lco_storeBean.getUpdated_date()
                        , lco_storeBean.getLast_updated_date(), lco_storeBean.getShow_top(), lco_storeBean.getMust_place(), lco_storeBean.getWifi_flg(), lco_storeBean.getExpire_date(), lco_storeBean.getFeature_id(),
                        lco_storeBean.getFeature_title(), lco_storeBean.getFeature_type(),lco_storeBean.getDisp_priority(),  lco_storeBean.getStoreHiddenFlg(), lco_storeBean.getPriority(),
                        lco_storeBean.getSmall_category(),lco_storeBean.getCoupon_label(), lco_storeBean.getCoupon_type(),lco_storeBean.getStore_start_date(),lco_storeBean.getStore_end_date(), lco_storeBean.getCoupon_start_date(),
                        lco_storeBean.getGeo_radius(), lco_storeBean.getGeo_title(), lco_storeBean.getGeo_message(),lco_storeBean.getGeo_type(), lco_storeBean.getIs_nearby(), lco_storeBean.getNearby_message(), lco_storeBean.getGeo_staticpage());
            }

            //Get images from server
            updateImage(list_small_image, lco_storeBean.getWide_image(), lco_storeBean.getUser_wide_image(),
                    lco_storeBean.getUser_image());
        } catch (Exception e) {
            Log.e("TopActivity", "updateLCO_StoreTable() Exception: " + e.toString());
        }
        store.close();
    }

    //Update last shown alert
    public void updateLastShownUpdateAlert() {
        Date now = new Date();
        // Day precision only. Every update on the same day stores the same value, under a key per
        // app; appId 12 gives "lastUpdate12".
        String nowDate = updateDateFormat.format(now);
        dataApplication.setLastAutoUpdateAlert("lastUpdate" + appId, nowDate);
    }

    private class ProcessAddPointTask extends AsyncTask<String, Integer, String> {

        public ProcessAddPointTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            return processDraftCouponInBackground(params);
        }

        protected String processDraftCouponInBackground(String params[]) {
            // Cancellation is checked only once, before processing starts. A cancel that arrives
            // during processDraftCoupon does not stop it.
            if (!isCancelled()) {
                CouponUtils couponUtils = new CouponUtils(context, appId);
                couponUtils.processDraftCoupon("" + dataApplication.getAccount_ID("Account_ID"));
            }

            // Always returns an empty string, whatever happened.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            onPostResult(result);
        }

        protected void onPostResult(String result) {
        }
    }

    BroadcastReceiver topActivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {// Back to the top

            // Compares the action with the two names this receiver handles. Neither branch does
            // any work.
            if ((intent.getAction().equals("TopActivity"))) {// Top


            }
            if ((intent.getAction().equals("TopActivity_back"))) {// BackTop

            }

        }
    };
}
