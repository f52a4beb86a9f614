package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.FeatureDAO;
import com.draledor.traveldoor.database.GiftDAO;
import com.draledor.traveldoor.database.GotCouponDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.PostGeofenceLogsToServer;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

/**
 * Top menu screen. init decides which entries show from appId, the package name and the language
 * flag. The helpers below count, read or delete local database rows.
 */
public class TopActivity extends BaseActivity implements View.OnClickListener,PopUpDialogFragment.PopUpDialogListener{
    private TextView optionalTourText;
    private TextView cityNameText;
    private TextView couponText;
    private TextView sightseeingText;
    private TextView featureText;
    private RelativeLayout optionalTourRelativeLayout;
    private RelativeLayout sightseeingRelativeLayout;
    private RelativeLayout couponRelativeLayout;
    private RelativeLayout hotel_relative;
    private RelativeLayout carhire_relative;
    private RelativeLayout nearbyRelativeLayout;
    private RelativeLayout rankingRelativeLayout;
    private RelativeLayout overviewRelativeLayout;
    private RelativeLayout flightRelativeLayout;
    private RelativeLayout featureRelativeLayout;
    private RelativeLayout slideMenu;
    private ImageView top_update;
    private RelativeLayout conciergeRelativeLayout;
    private TextView conciergeText;
    private TextView carhire_text;
    private TextView hotel_text;
    public DataApplication dataApplication;
    private TextView flightText;
    private TextView nearbyText;
    private TextView rankingText;
    private TextView overviewText;
    private RelativeLayout campaignRelativeLayout;
    /**
     * While appId stays 0, every switch in init takes its default branch, and changeImageButtonTop
     * is still called.
     */
    private int appId = 0;
    CreateDatabase database = null ;
    private TextView jcb_english_phrase_text;

    private ProgressBar loading_progressbar;
    private SQLiteDatabase dbForDraftOpen;
    PostDataCommentToServerSync postCommentTask; // sends comments
    String cityCode;
    private Context context;
    /**
     * Number of dismissProgressDialog calls needed before the loading indicator is hidden.
     */
    private int totalPd = 2;
    String downloadDate;
    ProgressDialog legacyLoadingDialog;
    private boolean showAdv = false;
    String cityName;
    /**
     * Counts comment rows with share flag 2, using a connection opened and closed in this method.
     * Returns 0 if the open or the query fails.
     */
    public int getCommentNotShare() {
        int a = 0;
        CreateDatabase database = new CreateDatabase(context);
        try {
            CommentsDAO daoComment = new CommentsDAO(database.open());
            Cursor cursorA = daoComment.getCommentNotShareByShare_Flag(2);
            a = cursorA.getCount();
            cursorA.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return a;
    }
    /**
     * Counts store rows with shared flag 2. Unlike getCommentNotShare, an exception from close is
     * not caught here and reaches the caller.
     */
    public int getStoreNotShare() {
        int a = 0;
        CreateDatabase database = new CreateDatabase(context);
        try {
            StoreDAO daoStore = new StoreDAO(database.open());
            Cursor cursor = daoStore.getStoreNotShareByShared_Flg(2);
            a = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return a;
    }
    public void init() {
        top_update = (ImageView) findViewById(R.id.top_update);
        top_update.setOnClickListener(this);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        optionalTourRelativeLayout = (RelativeLayout) findViewById(R.id.optional_tour_relative);
        sightseeingRelativeLayout = (RelativeLayout) findViewById(R.id.sightseeing_relative);
        couponRelativeLayout = (RelativeLayout) findViewById(R.id.coupon_relative);
        featureRelativeLayout = (RelativeLayout) findViewById(R.id.feature_relative);
        flightRelativeLayout = (RelativeLayout) findViewById(R.id.flight_relative);
        hotel_relative = (RelativeLayout) findViewById(R.id.hotel_relative);
        carhire_relative = (RelativeLayout) findViewById(R.id.carhire_relative);
        nearbyRelativeLayout = (RelativeLayout) findViewById(R.id.nearby_relative);
        rankingRelativeLayout = (RelativeLayout) findViewById(R.id.ranking_relative);
        overviewRelativeLayout = (RelativeLayout) findViewById(R.id.overview_relative);
        conciergeRelativeLayout = (RelativeLayout) findViewById(R.id.concierge_relative);
        // The concierge entry is always hidden, although its label text is still set below.
        conciergeRelativeLayout.setVisibility(View.GONE);
        slideMenu = (RelativeLayout)findViewById(R.id.slide_menu);

        optionalTourText = (TextView) findViewById(R.id.optional_tour_text);
        cityNameText = (TextView) findViewById(R.id.city_name);
        sightseeingText = (TextView) findViewById(R.id.sightseeing_text);
        couponText = (TextView) findViewById(R.id.coupon_text);
        featureText = (TextView) findViewById(R.id.feature_text);
        flightText = (TextView) findViewById(R.id.flight_text);
        hotel_text = (TextView) findViewById(R.id.hotel_text);
        carhire_text = (TextView) findViewById(R.id.carhire_text);
        nearbyText = (TextView) findViewById(R.id.nearby_text);
        rankingText = (TextView) findViewById(R.id.ranking_text);
        overviewText = (TextView) findViewById(R.id.overview_text);
        conciergeText = (TextView) findViewById(R.id.concierge_text);
        TextView titleOrgin = (TextView) findViewById(R.id.jcb_origin_text);
        RelativeLayout jcb_map_store_relative = (RelativeLayout) findViewById(R.id.jcb_map_store_relative);
        RelativeLayout jcb_plaza_lounge_relative = (RelativeLayout) findViewById(R.id.jcb_plaza_lounge_relative);
        RelativeLayout jcb_plaza_info_relative = (RelativeLayout) findViewById(R.id.jcb_plaza_info_relative);
        RelativeLayout jcb_waikiki_trolley_relative = (RelativeLayout) findViewById(R.id.jcb_waikiki_trolley_relative);
        RelativeLayout jcb_origin_relative = (RelativeLayout) findViewById(R.id.jcb_origin_relative);
        RelativeLayout jcb_tip_calculator_relative = (RelativeLayout) findViewById(R.id.jcb_tip_calculator_relative);
        RelativeLayout jcb_english_phrase_relative = (RelativeLayout) findViewById(R.id.jcb_english_phrase_relative);
        jcb_map_store_relative.setOnClickListener(this);
        jcb_plaza_lounge_relative.setOnClickListener(this);
        jcb_plaza_info_relative.setOnClickListener(this);
        jcb_waikiki_trolley_relative.setOnClickListener(this);
        jcb_tip_calculator_relative.setOnClickListener(this);
        jcb_english_phrase_relative.setOnClickListener(this);
        jcb_origin_relative.setOnClickListener(this);
        ImageView jcb_origin_image = (ImageView) findViewById(R.id.jcb_origin_image);
        // Only for appId 175 are the lounge, info and trolley entries hidden; otherwise they keep
        // their layout visibility.
        if(appId == 175) {
            jcb_plaza_lounge_relative.setVisibility(View.GONE);
            jcb_plaza_info_relative.setVisibility(View.GONE);
            jcb_waikiki_trolley_relative.setVisibility(View.GONE);
        }
        jcb_english_phrase_text = (TextView) findViewById(R.id.jcb_english_phrase_text);

        // appId picks the origin banner. For 176 to 180 it is shown with jcb_citytop_us. For 184
        // it is shown with jcb_citytop_tha and the second phrase label. For 182 and 183 it is
        // hidden but they take the second phrase label. Any other id hides it.
        switch (appId) {
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
                titleOrgin.setText("お店でカードを断られたら");
                jcb_origin_image.setImageResource(R.drawable.jcb_citytop_us);
                jcb_origin_relative.setVisibility(View.VISIBLE);
            break;
            case 182 :
            case 183 :
                jcb_origin_relative.setVisibility(View.GONE);
                jcb_english_phrase_text.setText(getResources().getString(R.string.top_jcb_english_phrase2));
            break;
            case 184:
                jcb_english_phrase_text.setText(getResources().getString(R.string.top_jcb_english_phrase2));
                titleOrgin.setText("ピックアップ優待情報");
                jcb_origin_image.setImageResource(R.drawable.jcb_citytop_tha);
                jcb_origin_relative.setVisibility(View.VISIBLE);
                break;
            default:
                jcb_origin_relative.setVisibility(View.GONE);
            break;
        }
        ImageView imageItem1 = (ImageView) findViewById(R.id.item1_other);
        ImageView imageItem2 = (ImageView) findViewById(R.id.item2_other);
        ImageView imageItem3 = (ImageView) findViewById(R.id.item3_other);
        ImageView imageItem4 = (ImageView) findViewById(R.id.item4_other);
        ImageView imageItem5 = (ImageView) findViewById(R.id.item5_other);
        ImageView imageItem6 = (ImageView) findViewById(R.id.item6_other);

        LinearLayout citytop_forecast_layout = (LinearLayout)findViewById(R.id.citytop_forecast_layout);
        // These ids show the six extra item images. The forecast is made INVISIBLE rather than
        // GONE, so it still takes up its space in the layout.
        switch (appId){
            case 181:
            case 185:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
                imageItem1.setVisibility(View.VISIBLE);
                imageItem2.setVisibility(View.VISIBLE);
                imageItem3.setVisibility(View.VISIBLE);
                imageItem4.setVisibility(View.VISIBLE);
                imageItem5.setVisibility(View.VISIBLE);
                imageItem6.setVisibility(View.VISIBLE);
                citytop_forecast_layout.setVisibility(View.INVISIBLE);
            break;
            default:
            break;
        }
        // Which entries are hidden here depends on appId; ids not listed hide nothing in this
        // switch.
        switch (appId) {
            case 181:
            case 190:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
                overviewRelativeLayout.setVisibility(View.GONE);
                sightseeingRelativeLayout.setVisibility(View.GONE);
            break;
            case 182:
            case 183:
            case 184:
                jcb_tip_calculator_relative.setVisibility(View.GONE);
            break;
            case 185:
            case 186:
            case 188:
            case 189:
            case 191:
                overviewRelativeLayout.setVisibility(View.GONE);
                sightseeingRelativeLayout.setVisibility(View.GONE);
                jcb_tip_calculator_relative.setVisibility(View.GONE);
            break;
            case 187:
                overviewRelativeLayout.setVisibility(View.GONE);
                sightseeingRelativeLayout.setVisibility(View.GONE);
            break;
            default:
            break;
        }
        // appId 174 skips the button images. For any other app, cityCode must hold a decimal
        // integer, or parseInt throws.
        if (appId != 174) {
            changeImageButtonTop(Integer.parseInt(cityCode), appId);
        }
        couponRelativeLayout.setVisibility(View.VISIBLE);
        if(hasValidCoupon()){
            couponRelativeLayout.setVisibility(View.VISIBLE);
        }

        // cityName holds the package name here, not a city. Packages in this list keep flight,
        // hotel and car hire at their layout visibility, and every other package shows them.
        cityName = getApplicationContext().getPackageName();
        if( cityName.equalsIgnoreCase("com.draledor.chala") ||
                cityName.equalsIgnoreCase("com.draledor.imap") ||
                cityName.equalsIgnoreCase("jp.vja.hawaiianair") ||
                cityName.equalsIgnoreCase("jp.co.jaldevik.portal") ||
                cityName.equalsIgnoreCase("jp.co.jaldevik.portaltest") ||
                cityName.equalsIgnoreCase("jp.otokuguide.android")
                ){

        } else {
            flightRelativeLayout.setVisibility(View.VISIBLE);
            hotel_relative.setVisibility(View.VISIBLE);
            carhire_relative.setVisibility(View.VISIBLE);
        }

        // show the optional tour entry only when one is available
        if (hasAvailOptionalTour()) {
            optionalTourRelativeLayout.setVisibility(View.VISIBLE);
        }
        else{
            optionalTourRelativeLayout.setVisibility(View.GONE);
        }

        // For these three packages the feature, ranking and nearby entries are hidden.
        if(cityName.equalsIgnoreCase("jp.otokuguide.android") || cityName.equalsIgnoreCase("jp.co.jaldevik.portaltest") || cityName.equalsIgnoreCase("jp.co.jaldevik.portal") ) {
            featureRelativeLayout.setVisibility(View.GONE);
            rankingRelativeLayout.setVisibility(View.GONE);
            nearbyRelativeLayout.setVisibility(View.GONE);
        }
        // Only "001" selects the Japanese labels, and any other value falls back to English.
        // getFlagLan must not return null here, or equals throws.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            sightseeingText.setText(getText(R.string.top_sightseeing_jp));
            couponText.setText(getText(R.string.top_coupon_jp));
            featureText.setText(getText(R.string.top_feature_jp));
            optionalTourText.setText(getText(R.string.top_optional_tour_jp));
            flightText.setText(getText(R.string.top_flight_jp));
            hotel_text.setText(getText(R.string.top_hotel_jp));
            carhire_text.setText(getText(R.string.top_carhire_jp));
            nearbyText.setText(getText(R.string.top_nearby_jp));
            rankingText.setText(getText(R.string.top_ranking_jp));
            overviewText.setText(getText(R.string.top_overview_jp));
            conciergeText.setText(getText(R.string.top_concierge_jp));
        } else {
            sightseeingText.setText(getText(R.string.top_sightseeing_en));
            couponText.setText(getText(R.string.top_coupon_en));
            featureText.setText(getText(R.string.top_feature_en));
            optionalTourText.setText(getText(R.string.top_optional_tour_en));
            flightText.setText(getText(R.string.top_flight_en));
            hotel_text.setText(getText(R.string.top_hotel_en));
            carhire_text.setText(getText(R.string.top_carhire_en));
            nearbyText.setText(getText(R.string.top_nearby_en));
            rankingText.setText(getText(R.string.top_ranking_en));
            overviewText.setText(getText(R.string.top_overview_en));
            conciergeText.setText(getText(R.string.top_concierge_en));
        }

        // send geofence analytics data to the server
        if (TravelDoorUtils.checkInternetStatus(context)) {
            // The geofence log is posted only when online; when offline nothing is sent from here.
            String geofenceAnalytics = dataApplication.getGeofenceAnalytics();
            new PostGeofenceLogsToServer(dataApplication,geofenceAnalytics).execute();
        }

        campaignRelativeLayout = (RelativeLayout) findViewById(R.id.campaign_relative);
        campaignRelativeLayout.setOnClickListener(this);
    }

    /**
     * Reads through dbForDraftOpen, which must already be open; this method neither opens nor
     * closes it. Returns an empty list when no rows match.
     */
    public ArrayList<CommentsBean> getListCommentNotShare(int flagLan) {
        ArrayList<CommentsBean> array = new ArrayList<>();

        CommentsDAO a = new CommentsDAO(dbForDraftOpen);
        Cursor cursor = a.getCommentNotShareByShare_Flag(flagLan);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                System.out.println("cursor.getInt(0)  = " + cursor.getInt(0));
                // The column order 0 to 14 must match the constructor's parameter order. Each
                // column uses the int or string getter that its parameter needs.
                CommentsBean commentsBean = new CommentsBean(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getString(13), cursor.getString(14));
                array.add(commentsBean);
            }
            while (cursor.moveToNext() && !postCommentTask.isCancelled());
        }
        return array;
    }

    /**
     * Uses the same row mapping and cancellation rule as getListCommentNotShare, but on the rows
     * returned by getAllCommentById.
     */
    public ArrayList<CommentsBean> getListCommentNotShareItemById(int idItem) {
        ArrayList<CommentsBean> array = new ArrayList<>();

        CommentsDAO a = new CommentsDAO(dbForDraftOpen);
        Cursor cursor = a.getAllCommentById(idItem);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                System.out.println("cursor.getInt(0)  = " + cursor.getInt(0));
                CommentsBean commentsBean = new CommentsBean(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getString(13), cursor.getString(14));
                array.add(commentsBean);
            }
            while (cursor.moveToNext() && !postCommentTask.isCancelled());
        }
        return array;
    }

    public void displayInterstitial()
    {
        if(showAdv&&TravelDoorUtils.checkInternetStatus(context)) {
        }
    }

    /**
     * Deletes one store's image files, then its rows for store, coupon, comment, bookmark,
     * got-coupon and gift, all on one connection that is closed in finally. Errors are printed,
     * not thrown.
     */
    public void deleteStore(int store_id, String downloadDateNew2, String downloadDateOld2) {
        String image_wide = "";
        String image_small = "";
        String image_user_wide = "";
        String image_user = "";
        CreateDatabase database = null;
        try {
            Log.d("", "------------------start delete store ("+ store_id + ") ------------------");

            database = new CreateDatabase(context);
            SQLiteDatabase db = database.open();

            LCO_storeDAO daoLCO_store = new LCO_storeDAO(db);
            CouponDAO daoCoupon = new CouponDAO(db);
            CommentsDAO daoComments = new CommentsDAO(db);
            BookMarkDAO daoBookMark = new BookMarkDAO(db);
            GotCouponDAO daoGotCoupon = new GotCouponDAO(db);
            GiftDAO daoGift = new GiftDAO(db);
            Cursor cursor = daoLCO_store.getInforLCO_StoreById(store_id);
            // The image names are read before the store row is deleted below, because reversing
            // the order would lose them. When no row matches, only these four images are skipped
            // and the rest still runs.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                image_wide = cursor.getString(0);
                image_small = cursor.getString(1);
                image_user_wide = cursor.getString(2);
                image_user = cursor.getString(3);
                // These paths are prefixed with the downloadDate field, not with either date
                // passed in. The two dates are used only for the coupon and comment images below.
                image_wide = downloadDate+image_wide ;
                image_small = downloadDate+image_small;
                image_user_wide = downloadDate+image_user_wide;
                image_user = downloadDate+image_user;

                Log.i("TopActivity", ">> Delete wide_image = " + image_wide);
                Log.i("TopActivity", ">> Delete small_image = " + image_small);
                Log.i("TopActivity", ">> Delete user_wide_image = " + image_user_wide);
                Log.i("TopActivity", ">> Delete user_image = " + image_user);

                deleteImage(image_wide);
                deleteImage(image_small);
                deleteImage(image_user_wide);
                deleteImage(image_user);
            }
            cursor.close();

            deleteCouponImage(daoCoupon, store_id, downloadDateNew2, downloadDateOld2);
            deleteCommentImage(daoComments, store_id, downloadDateNew2, downloadDateOld2);

            Log.i("TopActivity", ">> delete Data ... ");

            // Rows are removed only after the image helpers, which are given the coupon and
            // comment DAOs, have run. An exception at any step stops the remaining steps, and
            // deletions already done stay in place.
            daoLCO_store.deleteLCO_StoreTemp(store_id);
            daoCoupon.deleteLCO_StoreCoupon(store_id);
            daoComments.deleteLCO_storeCommentAll(store_id);
            daoBookMark.deleteBookMarkByLCO_store_id(store_id);
            daoGotCoupon.deleteGotCouponByLCO_store_id(store_id);
            // This DAO takes the store id as a string.
            daoGift.deleteGiftByStoreID(Integer.toString(store_id));

            Log.d("", "------------------finish delete store------------------");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // If the CreateDatabase constructor threw, database is still null here, and the
            // resulting exception is caught below.
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first column of the first row of the feature query for the current app id, or 0
     * when there are no rows or the query fails. It passes this activity as the context, not the
     * context field.
     */
    public int getFeatureId_2(){
        CreateDatabase createDatabase = new CreateDatabase(this);
        int id = 0;
        try {
            Cursor cursor;
            FeatureDAO featureDAO = new FeatureDAO(createDatabase.open());
            cursor = featureDAO.getAllByApplicationIdOrderByDateDescLimit(dataApplication.getCurrentAppId("CurrentAppId"));
            cursor.moveToFirst();
            if(cursor.getCount()>0){
                id = cursor.getInt(0);
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            createDatabase.close();
        }
        return id;
    }

    /**
     * Each call marks one pending load as done. The indicator is hidden only when totalPd reaches
     * zero, so with the starting value 2 the first call leaves it visible and the second hides it.
     * Later calls keep taking this branch.
     */
    public void dismissProgressDialog() {
        totalPd--;
        if(totalPd<=0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loading_progressbar.setVisibility(View.GONE);
            }
            else if(legacyLoadingDialog!=null){
                legacyLoadingDialog.dismiss();
                legacyLoadingDialog =null;
            }
        }
    }
}
