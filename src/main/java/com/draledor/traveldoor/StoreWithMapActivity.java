/*
 * Shows one store's detail screen: a photo gallery, the name, category, address, description,
 * rating, bookmark heart, coupon row, website and social rows, and a small offline map with a
 * marker. onCreate reads the launching intent and application preferences into fields, finds the
 * views in init, then starts LoadStoreInfo. Its background pass reads the local SQLite tables, may
 * refresh coupons from the server, and hands each finished section to the UI thread through
 * numbered progress codes. The map is drawn only when the map library reports its surface, using
 * the coordinate and parent icon name that pass filled in. Clicks route through onClick to
 * sharing, bookmarking and the coupon, map, review and external-link screens, most of which
 * receive the context extras built by NextIntent.
 */
package com.draledor.traveldoor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.AreaDAO;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.parser.CouponTable;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.draledor.traveldoor.viewflow.CircleFlowIndicator;
import com.draledor.traveldoor.viewflow.ImageAdapter;
import com.draledor.traveldoor.viewflow.ViewFlow;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.packages.SKPackageManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the click handler it inherits, the activity listens for touches on the gallery and for
 * map library and map surface callbacks. Most of its state lives in fields written by
 * LoadStoreInfo on worker threads and read later by UI callbacks and click handlers.
 */
@SuppressLint("DefaultLocale")
public class StoreWithMapActivity extends BaseActivity implements
		OnTouchListener, SKMapsInitializationListener, SKMapSurfaceCreatedListener {

	/* constant */
	private static final String TAG = StoreWithMapActivity.class.getSimpleName();
    /**
     * Request codes 211 to 214 identify screens started from here. The external-link screens use
     * EXT_LINK_STORE_WEBSITE and EXT_LINK_STORE_BLOG.
     */
    private static final int REQUEST_CODE_STORE_ACTIVITY = 211;
    private static final int REQUEST_CODE_STORE_ACTIVITY_2 = 212;
    /**
     * Threshold used in doInBackground's check on store_detail before progress code 1 is
     * published.
     */
    private static final int MIN_CHARACTER = 5;
    private static final int REQUEST_CODE_STORE_COUPON = 213;
    private static final int REQUEST_CODE_STORE_TO_HTML = 214;

    /* Data */
    private int appId = 0;
    /**
     * Comma-separated offline map codes read from preferences under "Code" plus appId, for example
     * "Code180" when appId is 180. They are read in onCreate and again in doInBackground, because
     * getBundle can change appId between those two points.
     */
    private String mapCode;
	/**
	 * cityCode and lanCode together pick the local folder that store photos are loaded from. A
	 * lanCode of "001" also selects the resources whose names end in _jp all over this screen.
	 */
	private String cityCode = "";
	private String lanCode = "";
    /**
     * name is the store title and image its comma-separated list of photo file names, taken from
     * columns 0 and 1 of the store row.
     */
    private String name = "", image = "";

    /* Bitmaps & Image */
    Bitmap resizedBitmap;
    /**
     * Raw decoded photos and their gallery drawables, one slot per name in image. onTouch checks
     * the length of dBg to decide whether there is more than one photo to swipe.
     */
    private Bitmap[] bitmapBg;
    private Drawable[] dBg;
    /**
     * flowViewWidth is the screen width in pixels. finalHeight is the gallery image height, first
     * set to three quarters of that width and lowered by resizeBitmap when a photo comes out
     * shorter.
     */
    private int flowViewWidth;
    private int finalHeight;
    /**
     * Filled in doInBackground and reused in onSurfaceCreated to turn the marker's dp sizes into
     * pixels.
     */
    private DisplayMetrics metrics;
    /**
     * Coupon shown in the coupon row, or null to hide that row. It is set near the end of the
     * background pass and read by progress code 9 and by the coupon click.
     */
    private CouponBean couponBean;
    private ImageAdapter imageAdapter;
    /**
     * Average review score shown by the rating bar, returned to the caller on a plain back press
     * and passed on to the map screen.
     */
    private Float store_avg_rating = 0f;
    /**
     * coordinate is the store position as stored text, parsed by stringToSKCoord for the map and
     * reused in the share message. When it is empty the map overlay click shows an alert instead.
     * feature_id decides whether the feature button is shown.
     */
    private String coordinate = "", feature_id = "";
    private String categoryName = "";
    private int commentCount = 0;
    /**
     * An empty web_url hides the website row, and a click on that row then shows an alert.
     */
    private String web_url = "";
    /**
     * The parent category id is saved with each bookmark. The parent icon name picks the map
     * marker image and, when empty, leaves the marker at the library's built-in type.
     */
    private int parentCatId = 0;
    private String parentCatIconName = "";
    /**
     * smallCategory is the text under the title. coupon_label is written by getValidCouponFromDB
     * and, when non-empty, replaces the default coupon row text.
     */
    private String smallCategory = "";
    private String coupon_label = "";

	/* Other */
    private DataApplication dataApplication;
	/**
	 * Cached in onCreate; getBundle, onBackPressed, NextIntent and onSurfaceCreated all read
	 * extras from it.
	 */
	private Intent thisIntent;
	/**
	 * Loading dialog, shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog prog;
	private Context context;

	/* View */
	private WebView store_description_webview;
	private Button store_all_review, feature_btn;
	private TextView store_text, store_distance_text, store_address_text, store_description_text, 
		store_website_url, store_category_text, store_facebook_header, store_facebook_url, store_coupon_text;
	private ImageView store_bookmark;
	private CircleFlowIndicator store_viewflowindic;
	private ViewFlow store_viewflow;	
	/**
	 * Mirrors whether a bookmark row exists for this store. It is read once in the background pass
	 * and flipped by each heart click before the table is changed.
	 */
	private boolean bookmarked = false;	
	private SKMapSurfaceView mapView;
	private SKMapViewHolder store_map;
	private FrameLayout store_map_layout;
	private View store_map_overlay;
	private RatingBar store_rating;
	private ScrollView store_scroll;
	private RelativeLayout share_grey_bg_relative, store_facebook_layout, store_website_layout, store_coupon_layout;

    /* Common Intent data */
    private boolean setflowViewHeight = false;
	/**
	 * LCO_Store_id keys every store query and is 0 when the extra is missing. areaId and
	 * categoryId come from the store row.
	 */
	private int LCO_Store_id, areaId, categoryId;
	/**
	 * store_summary may hold HTML and is shown either in the WebView or in a TextView.
	 * store_detail is the address text. For both, the literal string "null" is treated as no
	 * value.
	 */
	private String store_summary = "", store_detail = "";
    private String face_url = "";
	private String cityName = "";
	/**
	 * Holds "map_to_detail" when the screen was opened from the map and is empty otherwise. It
	 * chooses the back-press path and is forwarded by NextIntent.
	 */
	private String map_to_detail = "";
	/**
	 * These keep the scale and offsets from the last resizeBitmap call. They are reused between
	 * images.
	 */
	int bgOffsetY=0, bgOffsetX=0;
	float bgScale=1;
	int scaledHeight=0;
    /**
     * Becomes true once a server coupon response has been stored during this visit. CouponActivity
     * then receives checkCouponUpdates as false.
     */
    private boolean updatedCoupon = false;
    /**
     * Read from the extras. For campaign stores the distance is not shown, the map is hidden, the
     * social row is relabelled and the coupon tag is recoloured.
     */
    private boolean isCampaignCategory = false;

	/*
	 * Loading data from SQLite and initialize view's data (Async Task)
	 * If Internet available, this process will try to update view
	 * data from server by using Api and store data in DB
	 * */
	public class LoadStoreInfo extends AsyncTask<String, Integer, String>{

        /**
         * Width of 1.5 dp in pixels, computed from the display metrics at the start of
         * doInBackground.
         */
        int strokeWidth;

        /**
         * Builds a coupon from a server response whose "Coupon_data" member is itself a JSON
         * string, which is parsed a second time. It returns null when that member is empty, or
         * when a required key is missing or has the wrong type, because the JSONException is
         * caught by the outer catch. The optional keys fall back to "" and "0000-00-00". The
         * application id comes from appId and the flag is fixed at 1.
         */
        public CouponBean getBean(String json) {
            CouponBean bean1 = null ;
            String coupon = "";
            try {
                JSONObject json_para = new JSONObject(json);

                coupon = json_para.getString("Coupon_data");
                if (coupon != null && !coupon.equals("")) {
                    JSONObject coupon_data =  new JSONObject(coupon);
                    int Id = coupon_data.getInt("id");
                    String store_Id = coupon_data.getString("store_id");
                    String couponimage = coupon_data.getString("coupon_image");
                    String couponinfo = coupon_data.getString("coupon_info");
                    String exdate = coupon_data.getString("expire_date");
                    String pincode = coupon_data.getString("pin_code");
                    int point = coupon_data.getInt("point");
                    String indatetime = coupon_data.getString("inserted_date");
                    String updatedatetime = coupon_data.getString("updated_date");

                    String coupon_info_to_show = "";
                    try {
                        if (coupon_data.has("coupon_info_to_show"))
                            coupon_info_to_show = coupon_data.getString("coupon_info_to_show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String coupon_start_date = "0000-00-00";
                    try {
                        if (coupon_data.has("coupon_start_date"))
                            coupon_start_date = coupon_data.getString("coupon_start_date");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String coupon_type = coupon_data.getString("coupon_type");
                    String coupon_label = coupon_data.getString("coupon_label");

                    bean1 = new CouponBean(Id, store_Id, pincode, exdate, appId + "", indatetime, updatedatetime, couponimage, couponinfo, point, coupon_info_to_show, coupon_start_date, coupon_type, coupon_label, 1);
                }

            } catch (JSONException exception){
                exception.printStackTrace();
            }
            return bean1;
        }

        /**
         * Reads the first coupon row for this store and app, mapping columns 0 to 14 in the order
         * of CouponBean's constructor. It returns null when there is no row, when any column read
         * or date parse throws, or when the coupon has expired. Times are compared in whole
         * seconds, so an expiry equal to the current second already counts as expired; for
         * example, expiry 1000 and now 1000 gives null.
         */
        public CouponBean getCouponFromDB(SQLiteDatabase readableDB) {
            CouponBean couponBean = null;
            CouponDAO couponDAO = new CouponDAO(readableDB);
            Cursor cursor = couponDAO.getCouponWithStoreId(LCO_Store_id, appId);
            int couponCount = cursor.getCount();
            if (couponCount > 0) {
                try {
                    cursor.moveToFirst();
                    int _id = cursor.getInt(0);
                    String store_id = cursor.getString(1);
                    String pin_code = cursor.getString(2);
                    String expire_date = cursor.getString(3);
                    String application_id = cursor.getString(4);
                    String inserted_date = cursor.getString(5);
                    String last_updated_date = cursor.getString(6);
                    String coupon_image = cursor.getString(7);
                    String coupon_info = cursor.getString(8);
                    int point = cursor.getInt(9);
                    String coupon_info_to_show = cursor.getString(10);
                    String coupon_start_date = cursor.getString(11);
                    String coupon_type = cursor.getString(12);
                    String coupon_label = cursor.getString(13);
                    int coupon_flg = cursor.getInt(14);

                    Log.i(TAG, "coupon bean get pin_code " + pin_code);

                    couponBean = new CouponBean(_id, store_id, pin_code, expire_date, application_id, inserted_date, last_updated_date, coupon_image, coupon_info,
                            point, coupon_info_to_show, coupon_start_date, coupon_type, coupon_label, coupon_flg);

                    long expireTime = TravelDoorUtils.getExpireUnixTime(expire_date);
                    long nowTime = System.currentTimeMillis() / 1000L;
                    Log.i("Store:Coupon", "expire: " + expireTime + " current: " + nowTime);
                    if (expireTime <= nowTime) {
                        couponBean = null;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    couponBean = null;
                }
            }
            cursor.close();
            return couponBean;
        }

        /**
         * Takes the first row from the display-coupon query and builds a bean from columns 0 to
         * 14, without any expiry check of its own. Column 13 is written into the activity's
         * coupon_label field rather than a local, so progress code 9 can show it. Any exception is
         * logged and the result is null.
         */
        public CouponBean getValidCouponFromDB(SQLiteDatabase readableDB) {
            CouponBean couponBean = null;
            try {
                CouponDAO couponDAO = new CouponDAO(readableDB);
                Cursor cursor = couponDAO.getToShowCouponByStoreId(LCO_Store_id);
                if (cursor.moveToFirst()) {
                    int _id = cursor.getInt(0);
                    String store_id = cursor.getString(1);
                    String pin_code = cursor.getString(2);
                    String expire_date = cursor.getString(3);
                    String application_id = cursor.getString(4);
                    String inserted_date = cursor.getString(5);
                    String last_updated_date = cursor.getString(6);
                    String coupon_image = cursor.getString(7);
                    String coupon_info = cursor.getString(8);
                    int point = cursor.getInt(9);
                    String coupon_info_to_show = cursor.getString(10);
                    String coupon_start_date = cursor.getString(11);
                    String coupon_type = cursor.getString(12);
                    coupon_label = cursor.getString(13);
                    int coupon_flg = cursor.getInt(14);

                    couponBean = new CouponBean(_id, store_id, pin_code, expire_date, application_id, inserted_date, last_updated_date, coupon_image, coupon_info,
                            point, coupon_info_to_show, coupon_start_date, coupon_type, coupon_label, coupon_flg);
                }
                cursor.close();
            } catch (Exception e){
                e.printStackTrace();
            }
            return couponBean;
        }

        /**
         * Draws the photo into a new bitmap of flowViewWidth by finalHeight, scaled to fill the
         * width and centred vertically. Take width 1080 and finalHeight 810. An 800x600 photo
         * scales by 1.35 to 810 pixels high, fits exactly and gets offset 0. An 800x800 photo
         * scales to 1080 high, so bgOffsetY is (810-1080)/2 = -135 and the top and bottom are
         * cropped. A photo that comes out shorter than finalHeight lowers finalHeight itself, so
         * every later photo in the loop is cut to that smaller height.
         */
        private Bitmap resizeBitmap(Bitmap bitmap) {

            // get bitmap size
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // calculate scale and ajust if needed
            bgScale = (float)flowViewWidth/bitmapWidth;
            scaledHeight = (int)(bgScale * bitmapHeight);

            if(!setflowViewHeight) {
                if(scaledHeight <= finalHeight){
                    finalHeight = scaledHeight;
                    bgOffsetY = 0;
                } else {
                    bgOffsetY = (finalHeight - scaledHeight)/2;
                }
            } else {
                // With a fixed height, a photo that would come out too short is scaled to fill the
                // height and centred horizontally instead. For example, an 800x400 photo at width
                // 1080 and height 810 scales by 2.025 to 1620 pixels wide, which gives bgOffsetX =
                // (1080-1620)/2 = -270.
                if(scaledHeight >= finalHeight){
                    bgOffsetX = 0;
                    bgOffsetY = (finalHeight - scaledHeight)/2;
                } else {
                    bgScale = (float)finalHeight/bitmapHeight;
                    int scaledWidth = (int)(bgScale * bitmapWidth);
                    bgOffsetX = (flowViewWidth - scaledWidth)/2;
                    bgOffsetY = 0;
                }
            }
            // The output uses the source bitmap's config. The matrix applies the scale first and
            // then the offsets, so the offsets are measured in output pixels.
            resizedBitmap =	Bitmap.createBitmap(flowViewWidth, finalHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(resizedBitmap);
            // Draw background
            Matrix m = new Matrix();
            m.postScale(bgScale, bgScale);
            m.postTranslate(bgOffsetX, bgOffsetY);
            canvas.drawBitmap(bitmap, m, null);
            return resizedBitmap;
        }

		/**
		 * Steps run in a fixed order, and each publishProgress call comes after the fields it
		 * shows have been written: store row, gallery thread, bookmark, address and summary,
		 * category, links, rating, coupon refresh and display, then the map decision. Any
		 * exception skips all remaining steps but still reaches the finally block that closes the
		 * database.
		 */
		@Override
		protected String doInBackground(String... urlData) {

            // Gallery size comes from the display metrics. A 1080 pixel wide screen gives
            // finalHeight 1080/4*3 = 810. The integer division runs first, so a width of 1081 also
            // gives 810.
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            flowViewWidth = metrics.widthPixels;
            finalHeight = flowViewWidth / 4 * 3;

            strokeWidth = ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, metrics));


    		CreateDatabase createDatabase = null;
    		try {
    			createDatabase = new CreateDatabase(context);
                SQLiteDatabase readableDB = createDatabase.open();
    			DataBaseCommon dataBaseCommon = new DataBaseCommon(readableDB);
    			// Store row columns used: 0 name, 1 image names, 2 summary, 3 address text, 4
    			// coordinate, 6 social link, 7 website, 11 feature id, 12 category id, 13 area id,
    			// 14 small category, 15 coupon flag. With no row the fields keep their defaults
    			// and couponFlag stays "0", which later hides any coupon.
    			Cursor cursor = dataBaseCommon.getLCO_StoreInfo(LCO_Store_id);
                cursor.moveToFirst();
                int c = cursor.getCount();

                String couponFlag = "0";

                if (c > 0) {
                    name = cursor.getString(0);
                    image = cursor.getString(1);
                    store_summary = cursor.getString(2);
                    store_detail = cursor.getString(3);
                    coordinate = cursor.getString(4);
                    face_url = cursor.getString(6);
                    web_url = cursor.getString(7);
                    feature_id = cursor.getString(11);
                    categoryId = cursor.getInt(12);
                    areaId = cursor.getInt(13);
                    smallCategory = cursor.getString(14);
                    couponFlag = cursor.getString(15);
                    Log.i("Store", "Store " + name + " has coordinate " + coordinate);
                }
                cursor.close();

                publishProgress(0); // Update Store Name
                publishProgress(3); // Update Store Category

                // Load images
                final String[] imageStr = image.split(",");
                // Splitting on commas gives one name per photo, so "a.jpg,b.jpg" gives two slots.
                // An empty image string still yields one empty name and therefore one slot.
                final int imageCount = imageStr.length;

                store_viewflowindic.setIndicatorCount(imageCount);
                store_viewflow.setViewflowCount(imageCount);

                Thread t;
                // Photos are decoded on a separate plain thread, so doInBackground carries on to
                // the bookmark, category and coupon steps without waiting. When storage access is
                // refused no thread starts and the gallery gets no adapter.
                if(imageCount > 0) {
                    if (TravelDoorUtils.canAccessStorage(context)) {
                        t = new Thread() {

                            public void run() {
                                bitmapBg = new Bitmap[imageCount];
                                dBg = new Drawable[imageCount];
                                Bitmap newBitmap = null;
                                for (int i = 0; i < imageCount; i++) {
                                    // Each file is looked up under the folder for the current city
                                    // and language. A missing file, or one BitmapFactory cannot
                                    // decode, gets the noimage drawable in its slot.
                                    String directory = new TravelDoorConstant().path_lco_store(cityCode, lanCode) + imageStr[i];
                                    Log.i(TAG + " Images", " > Image[" + i + "] dir: " + directory);

                                    if (new File(directory).exists()) {
                                        bitmapBg[i] = BitmapFactory.decodeFile(directory);
                                        if (bitmapBg[i] != null) {
                                            newBitmap = resizeBitmap(bitmapBg[i]);
                                            dBg[i] = TravelDoorUtils.getDrawableFromBitmap(getResources(), newBitmap);
                                        } else {
                                            dBg[i] = ResourcesCompat.getDrawable(getResources(), R.drawable.noimage, null);
                                        }
                                    } else {
                                        Log.i(TAG + " Images", " >> Image " + imageStr[i] + " doesn't Exist!");
                                        dBg[i] = ResourcesCompat.getDrawable(getResources(), R.drawable.noimage, null);
                                    }
                                }


                                // The adapter is built on the worker thread but attached by
                                // setViewFlow on the UI thread. The raw bitmap array is released
                                // afterwards, since only the drawables are kept.
                                imageAdapter = new ImageAdapter(context, dBg);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setViewFlow();
                                    }
                                });

                                bitmapBg = null;
                            }
                        };
                        t.start();
                    }
                }


    			// The store counts as bookmarked when at least one bookmark row refers to it.
    			BookMarkDAO bookMarkDAO = new BookMarkDAO(readableDB);
    			Cursor cursor_bookmark = bookMarkDAO.getExistBookMarkFromLCO_Store(LCO_Store_id);
    			cursor_bookmark.moveToFirst();
    			c = cursor_bookmark.getCount();
    			bookmarked = c > 0;
                cursor_bookmark.close();
                publishProgress(2); // Update BookMark Icon

                if (!store_detail.equals("null") || store_detail.length() > MIN_CHARACTER) {
                	try {
                		// Windows-style line breaks in the address become single spaces before
                		// code 1 shows the address and summary.
                		store_detail = store_detail.replaceAll("\\r\\n", " ");
                        publishProgress(1); // Update Address, Summary and WebView
                	}catch (Exception e){
                		e.printStackTrace();
                	}
                }
                
                // The category row gives the name in column 0, the parent icon name in column 2
                // and the parent id in column 3. If reading the parent columns fails, they keep ""
                // and 0, so the marker uses its built-in type and bookmarks save parent 0.
                CategoriesDAO categoriesDAO = new CategoriesDAO(readableDB);
                Cursor cat_cursor = categoriesDAO.getCategoryNameByCategoryId(categoryId);
                cat_cursor.moveToFirst();
                c = cat_cursor.getCount();
                if (c > 0){
                	Log.i(TAG, "Category Name: " + cat_cursor.getString(0));
                	categoryName = cat_cursor.getString(0);
                	try {
                		// Parent category id
                		parentCatIconName = cat_cursor.getString(2);
                		parentCatId = cat_cursor.getInt(3);
                	}catch (Exception e){
                		e.printStackTrace();
                	}
                }
                cat_cursor.close();

                publishProgress(4); // Update Web && Facebook url

                // commentCount is the number of rating rows that carry a comment. When it is zero,
                // code 6 greys out the all-reviews button and a click on it shows an alert instead
                // of opening the list.
                CommentsDAO commentsDAO = new CommentsDAO(readableDB);
                Cursor comment_cursor = commentsDAO.getRatingCountsWithComments(LCO_Store_id);
                commentCount = comment_cursor.getCount();
                comment_cursor.close();
                Cursor rating_cursor = commentsDAO.getSpotAvgRankComments(LCO_Store_id);
                // A store without reviews averages NULL, which reads as 0.
                store_avg_rating = rating_cursor.moveToFirst() ? rating_cursor.getFloat(0) : 0f;
                rating_cursor.close();
                publishProgress(5); // Update Rating
                if (commentCount == 0) {
                    publishProgress(6); // Grey out "all reviews"
                }


                String state_code;
                // Coupons are refreshed only with a network connection, and the raw response is
                // parsed only when it contains the text "Coupons". Each array entry is converted
                // using the store's coupon flag, falling back to 1 if that text is not a number.
                // It is then inserted or replaced in the coupon table, with its image value passed
                // through cutString.
                if(TravelDoorUtils.checkInternetStatus(context)){
                    state_code = TravelDoorUtils.getCouponFromServer(LCO_Store_id + "", "");
                    if (state_code.contains("Coupons")) {
                        JSONObject coupon = new JSONObject(state_code);
                        JSONArray coupon_array = coupon.getJSONArray("Coupons");
                        int json_size = coupon_array.length();
                        for (int i = 0; i < json_size; i++) {
                            JSONObject objectcoupon = coupon_array.getJSONObject(i);

                            int flg = 1;
                            try {
                                flg = Integer.parseInt(couponFlag);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            CouponBean bean = CouponTable.jObjToBean(objectcoupon, "0", flg);
                            if (bean != null) {
                                CouponDAO couponDAO = new CouponDAO(readableDB);
                                String coupon_image_now = new TravelDoorUtils().cutString(bean.getCoupon_image());
                                couponDAO.insertReplaceCoupon(bean.get_id(), bean.getStore_id(), bean.getPin_code(), bean.getExpire_date(), bean.getApplication_id(),
                                        bean.getInserted_date(), bean.getLast_updated_date(), coupon_image_now, bean.getCoupon_info(),
                                        bean.getPoint(), bean.getCoupon_info_to_show(), bean.getCoupon_start_date(), bean.getCoupon_type(), bean.getCoupon_label(),
                                        bean.getCoupon_flg());

                            }
                        }
                        // Set only after the whole array has been stored. A parse error earlier
                        // jumps to the outer catch, which also skips the coupon display and map
                        // steps below.
                        updatedCoupon = true;
                    }
                }
                // The coupon is read back from the table whether or not the refresh ran. A store
                // flag of "0" hides it even when the table has one; with no store row the flag
                // stays "0" and the row is hidden.
                couponBean = getValidCouponFromDB(readableDB);
                if (couponBean != null && couponFlag.equals("0")) {
                    couponBean = null;
                }
                publishProgress(8); // Update Feature button and Coupon Icon

                // Read again here because getBundle may have replaced appId after onCreate's first
                // read.
                mapCode = dataApplication.getSKPreinstalledMapCode("Code" + appId);

                // The non-short-circuit & evaluates both lengths. If either the map codes or the
                // coordinate are empty, code 11 hides the map section.
                boolean hasDataForMap = (mapCode.length() > 0) & (coordinate.length() > 0);

                if(!hasDataForMap) { // If not all data for map exist then remove map
                    publishProgress(11);
                }else{
                    if(isCampaignCategory) {
                        publishProgress(11);
                    }else{
                        // Each comma-separated code is registered as an offline package before the
                        // holder's surface listener is set again.
                        String[] mapcodeGroup = mapCode.split(",");
                        for (int i = 0; i < mapcodeGroup.length; i++) {
                            SKPackageManager.getInstance().addOfflinePackage(TravelDoorConstant.MAP_DOWNLOAD, mapcodeGroup[i]);
                        }

                        store_map = (SKMapViewHolder) findViewById(R.id.store_map);
                        store_map.setMapSurfaceCreatedListener(StoreWithMapActivity.this);

                        Log.i("test", "Added surface listener");
                    }
                }

                // ---------------------- End Parsing -----------------------------
    		} catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is closed on every exit from the try, including after a caught
                // exception.
                if (createDatabase != null) {
                    createDatabase.close();
                }
            }
    		
    		// The result is always null. onPostExecute only uses the call to dismiss the dialog.
    		return null;
		}

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background pass. The dialog text is the localized
            // "general_loading_" string followed by "...".
            prog = new ProgressDialog(context);
            prog.setMessage(TravelDoorUtils.getStringWithLan(
                    context,
                    "general_loading_",
                    dataApplication.getFlagLan("lan")
            ) + "...");
            prog.show();

            Log.i("test", "enter LoadStoreInfo ");
        }

		/**
		 * Runs on the UI thread once per publishProgress call, in call order, so a view set by an
		 * earlier code can be changed again by a later one.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Progress codes from doInBackground: 0 store name, 1 address and summary, 2 bookmark
			// icon, 3 category, 4 web and social links, 5 rating, 6 no reviews, 8 feature button and
			// coupon row, 9 coupon row, 11 hide map.
			switch (progress[0]) {
                case 0:
                    store_text.setText(name);
                    // This layout listener runs once: it removes itself on the first layout and
                    // then counts lines, and a title that wraps past two lines shrinks to 12sp.
                    // The SDK check picks the removal method that exists on the running version.
                    store_text.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewTreeObserver obs = store_text.getViewTreeObserver();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeGlobalOnLayoutListener(this);
                            } else {
                                obs.removeOnGlobalLayoutListener(this);
                            }
                            if (store_text.getLineCount() > 2) {
                                store_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                            }
                        }
                    });
                    break;
                case 1:
                    // Check is it a HTML or not.
                    if (store_detail.contains("<") && store_detail.contains(">")) {
                        // Text containing both '<' and '>' is treated as HTML and its tags are
                        // stripped with a regex. For example, "<b>Main St</b> 5" becomes "Main St
                        // 5".
                        String text = store_detail.replaceAll("<[^>]*>", "");

                        store_address_text.setText(text);
                    } else {
                        store_address_text.setText(store_detail);
                    }

                    // A summary of "null" leaves both description views as they are. An HTML
                    // summary goes into the WebView wrapped in html and body tags, with MyBrowser
                    // catching its links; plain text goes into the TextView. Either way the other
                    // view is hidden.
                    if (!store_summary.equals("null")) {
                        try {
                            Log.i("", "store_summary " + store_summary);

                            if (store_summary.contains("<") && store_summary.contains(">")) {

                                store_description_text.setVisibility(View.GONE);

                                WebSettings ws;
                                store_description_webview.setWebViewClient(new MyBrowser(StoreWithMapActivity.this));

                                ws = store_description_webview.getSettings();

                                // Set default encoding for the page
                                ws.setDefaultTextEncodingName("utf-8");

                                ws.setJavaScriptEnabled(true);

                                StringBuilder htmlData = new StringBuilder().append("<html><body>")
                                        .append(store_summary).append("</body></html>");
                                // Loaded from a string with an empty base URL, with UTF-8 declared
                                // in both the MIME type and the encoding argument.
                                store_description_webview.loadDataWithBaseURL("", htmlData.toString(),
                                        "text/html; charset=utf-8", "UTF-8", "");
                                store_description_webview.setVisibility(View.VISIBLE);
                            } else {
                                store_description_webview.setVisibility(View.GONE);
                                store_description_text.setText(store_summary);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                /*
                 * Truncate the address text to four lines
                 */
                    store_address_text.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // One-shot listener, like the title's: it removes itself before the
                            // setText below, so that call does not run it again.
                            ViewTreeObserver obs = store_address_text.getViewTreeObserver();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeGlobalOnLayoutListener(this);
                            } else {
                                obs.removeOnGlobalLayoutListener(this);
                            }

                            if (store_address_text.getLineCount() > 4) {

                                Log.d("", "Line[" + store_address_text.getLineCount() + "]" + store_address_text.getText());

                                // getLineEnd(3) is the offset just past the fourth line. Three
                                // characters before it are dropped and "..." is appended, so a
                                // fourth line ending at offset 120 keeps characters 0 to 116.
                                int lineEndIndex = store_address_text.getLayout().getLineEnd(3);
                                String text = store_address_text.getText().subSequence(0, lineEndIndex - 3) + "...";

                                store_address_text.setText(text);
                            }

                        }
                    });
                    break;
                case 2:
                    // Setup Bookmark

                    if (bookmarked) {
                        // The heart icon shows red when bookmarked and grey otherwise; the heart
                        // click sets the same icons.
                        store_bookmark.setImageDrawable(TravelDoorUtils.getDrawable(getResources(), R.drawable.store_ic_heart_red, null));
                    } else {
                        store_bookmark.setImageDrawable(TravelDoorUtils.getDrawable(getResources(), R.drawable.store_ic_heart_grey, null));
                    }
                    break;
                case 3:
                    store_category_text.setText(smallCategory);
                    break;
                case 4:
                	// An empty link hides its row; otherwise the row shows the URL text. For
                	// campaign stores the social header and icon are replaced as well.
                	if (web_url.equals("")) {
                			store_website_layout.setVisibility(View.GONE);
                	} else
                		store_website_url.setText(web_url);
                	if (face_url.equals("")) {
                			store_facebook_layout.setVisibility(View.GONE);
                	} else {
                		store_facebook_url.setText(face_url);
                	}

                	if (isCampaignCategory) {
                        store_facebook_header.setText(R.string.store_detail_facebook_campaign_jp);
                        ImageView store_facebook_icon = (ImageView) findViewById(R.id.store_facebook_icon);
                        store_facebook_icon.setImageResource(R.drawable.store_ic_website);
                    }
                    break;
                case 5:
                    // A step of 0.1 lets the bar show averages such as 3.7 instead of rounding
                    // them to the default step.
                    store_rating.setStepSize((float) 0.1);
                    store_rating.setRating(store_avg_rating);
                    break;
                case 6:
                    // Grey background and text tell the user there are no reviews yet; the click
                    // handler checks commentCount separately.
                    GradientDrawable buttonBackgroundGrey = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.store_rect_btn_grey, null);
                    store_all_review.setBackground(buttonBackgroundGrey);
                    store_all_review.setTextColor(ContextCompat.getColor(context, R.color.store_button_grey));
                    break;
                case 8:
                    // The feature button is hidden when the id text is "null", empty or "0", and
                    // shown for any other value.
                    if (feature_id.equals("null") || feature_id.equals("") || feature_id.equals("0")) {
                        feature_btn.setVisibility(View.GONE);
                    } else {
                        feature_btn.setVisibility(View.VISIBLE);
                    }
                    // falls through to refresh the coupon views
                case 9:
                    if (couponBean != null) {
                        // Starts from the default coupon text and uses coupon_label instead when
                        // it is non-empty. The background is tinted by whether the start date has
                        // passed. The cast assumes the label's background is a GradientDrawable.
                        // Any exception in this block skips the setVisibility below, leaving the
                        // row as it was.
                        store_coupon_text.setText(getResources().getString(R.string.store_detail_coupon_jp));

                        try {
                            if (coupon_label.length() > 0) {
                                store_coupon_text.setText(coupon_label);
                            }
                        GradientDrawable buttonBackground = (GradientDrawable) store_coupon_text.getBackground();
                        if (TravelDoorUtils.hasCouponStarted(couponBean.getCoupon_start_date())) {
                            buttonBackground.setColor(ContextCompat.getColor(context, R.color.coupon_label_bg));
                        } else {
                            buttonBackground.setColor(ContextCompat.getColor(context, R.color.coupon_expire_date_greybg));
                        }


                            store_coupon_layout.setVisibility(View.VISIBLE);
                            if(isCampaignCategory) {
                                TextView textLabelTag = (TextView) findViewById(R.id.textview_label_tag);
                                textLabelTag.setText(R.string.store_detail_coupon_tag_jp);
                                textLabelTag.setBackgroundResource(R.color.jcb_campaign_tag);
                                textLabelTag.setTextColor(ContextCompat.getColor(context, R.color.black));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        // With no coupon the row is hidden and its click listener removed. onClick
                        // also returns early when couponBean is null.
                        store_coupon_layout.setVisibility(View.GONE);
                        store_coupon_layout.setOnClickListener(null);
                    }

                    break;
                case 11: // Missing map, remove all map related
                    // Hides both the map frame and the transparent overlay that would otherwise
                    // open the full map on a click.
                    store_map_layout.setVisibility(View.GONE);
                    store_map_overlay.setVisibility(View.GONE);
                    break;
            }
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog; the null check covers a dialog that was never created.
			dismissProgressDialog(result);
		}
		
		private void dismissProgressDialog(String result) {
			if (prog != null)
				prog.dismiss();
		}

        /**
         * Every link tapped in the description WebView returns true, so the WebView never loads it
         * itself. The URL is sent to ExternalSiteAlertActivity, and onActivityResult opens the URL
         * that screen returns. The constructor ignores its context.
         */
        private class MyBrowser extends WebViewClient {
            public MyBrowser(Context context) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Intent intent = new Intent(StoreWithMapActivity.this, ExternalSiteAlertActivity.class);
                    intent.putExtra("url", url);
                    startActivityForResult(intent, REQUEST_CODE_STORE_TO_HTML);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        }
	}

	/**
	 * Reads the store id, entry flags and distance from the extras; LCO_Store_id becomes 0 when
	 * the extra is absent. It runs before init, so it looks up the distance view on its own.
	 */
	private void getBundle() {
		Bundle bundle = thisIntent.getExtras();
		if (bundle != null) {
            LCO_Store_id = bundle.getInt("LCO_Store_id");

            map_to_detail = bundle.getString("map_to_detail");
            if (map_to_detail == null || map_to_detail.equals("null")) {
                map_to_detail = "";
            }


            Log.i("Store:getBundle", "LCO_Store_id = "+LCO_Store_id);

            isCampaignCategory = bundle.getBoolean("isCampaignCategory", false);
            Log.i(TAG, "isCampaignCategory = " + isCampaignCategory);

            if (bundle.containsKey("distance")) {
                if (!isCampaignCategory) {
                    store_distance_text = (TextView) findViewById(R.id.store_distance_text);
                    store_distance_text.setText(bundle.getString("distance"));
                }
            }
            // Check if it has Notification ID then Update Click Count to Server
            if (thisIntent.hasExtra("push_notification_id")) {
                // The notification id is read as an int extra and appId as a char-sequence extra
                // parsed to an int; a failure leaves 0 or the previous appId. The count request is
                // sent only for a non-zero id with network access. The id and the current time in
                // seconds are then stored in the application object.
                int push_notification_id = 0;
                try {
                    push_notification_id = thisIntent.getIntExtra("push_notification_id", 0);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (thisIntent.hasExtra("appId"))
                        appId = Integer.parseInt(thisIntent.getCharSequenceExtra("appId").toString());
                }catch (Exception e) {
                    e.printStackTrace();
                }

                if (push_notification_id != 0 && TravelDoorUtils.checkInternetStatus(getBaseContext())) {
                    // Request Push Count to Server
                    String urlNortification = ApiTravelDoor.URL_PUSH_NORTIFICATION_COUNT + "?"
                            + "push_notification_id=" + push_notification_id
                            + "&uuid=" + TravelDoorUtils.getUUID(dataApplication)
                            + "&os_type=" + TravelDoorConstant.PUSH_NOTIFICATION_OS_TYPE;
                    new PushClickToServer().execute(urlNortification);
                    Log.i("AddInActivity", ">>> Update Server that Notification had been Clicked!");

                    dataApplication.setPushNortificationId(push_notification_id);
                    dataApplication.setPushNortificationSojournTime(System.currentTimeMillis() / 1000L);
                }
            }
		}
	}

    /*
         * Method for Share process!
         * It provide Information
         * and create URI for posting
         * in List of Messaging message
         */
	private String getMessageBody() {
        // The area name comes from a short-lived connection. The nested finally blocks close the
        // cursor and the database even when the query throws, and the name stays empty when there
        // is no row.
        CreateDatabase database2 = new CreateDatabase(this);
        String areaName = "";
        try {
            AreaDAO areaDAO = new AreaDAO (database2.open());
            Cursor result = areaDAO.getAreaNameByAreaId(areaId);
            try {
                result.moveToFirst();
                int c = result.getCount();
                if (c > 0)
                    areaName = result.getString(0);
            } finally {
                result.close();
            }
        } finally {
            database2.close();
        }

        // Each colon becomes a comma, so "35.6:139.7" becomes "35.6,139.7". That value is used as
        // both the query and the map centre, at zoom 17.
        String coordinate_fixed = coordinate.replaceAll(":", ",");
        String geo_url = "http://maps.google.com/maps?q=" + coordinate_fixed + "&ll=" + coordinate_fixed + "&z=17";

        String message = "";
        // Language "001" picks the _jp labels. The website, social and map lines are added only
        // when their values are non-empty, and each section ends with a blank line.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            message =
                getText(R.string.share_spot_name_jp) + name + "\n"
                +getText(R.string.share_area_jp) + areaName + "\n"
                +getText(R.string.share_category_jp) + categoryName + "\n\n"
                +getText(R.string.share_spot_info_jp) + store_detail + "\n\n"
                +getText(R.string.share_overview_jp) + store_summary + "\n\n";

            if (!web_url.equals(""))
                message += getText(R.string.share_website_jp) + web_url + "\n\n";

            if (!face_url.equals(""))
                    message += getText(R.string.share_facebook_jp) + face_url + "\n\n";

            if (!coordinate.equals(""))
                message += getText(R.string.share_map_jp) + geo_url + "\n\n";

        } else {
            message =
                getText(R.string.share_spot_name_en) + name + "\n"
                +getText(R.string.share_area_en) + areaName + "\n"
                +getText(R.string.share_category_en) + categoryName + "\n\n"
                +getText(R.string.share_spot_info_en) + store_detail + "\n\n"
                +getText(R.string.share_overview_en) + store_summary + "\n\n";

            if (!web_url.equals(""))
                message += getText(R.string.share_website_en) + web_url + "\n\n";

            if (!face_url.equals(""))
                    message += getText(R.string.share_facebook_en) + face_url + "\n\n";

            if (!coordinate.equals(""))
                message += getText(R.string.share_map_en) + geo_url + "\n\n";

        }

        return message;
	}
	
	/*
	 * Check if line application had been installed
	 * in User's device or not
	 */
	private boolean hasLineApp() {
        // getPackageInfo throws NameNotFoundException when the package is not installed, which
        // leaves the result false. Otherwise the result is true.
        Boolean app_found = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("jp.naver.line.android", PackageManager.GET_ACTIVITIES);
            app_found = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return app_found;
    }
	
	/**
	 * Runs on the UI thread once the drawables are ready. The gallery container height is three
	 * quarters of the screen width in dp, converted to pixels, so a 360dp wide screen gives 270dp.
	 * The adapter and indicator are attached before the touch listener, so onTouch never runs
	 * before dBg is filled.
	 */
	private void setViewFlow() {
		final int sw = getResources().getConfiguration().screenWidthDp;
        final int swAllocate = (int) (Double.valueOf(sw) * 0.75);
        final int swpx = TravelDoorUtils.convertDpToPixels(swAllocate, context);
		final RelativeLayout store_background = (RelativeLayout) findViewById(R.id.store_background);
		final ViewGroup.LayoutParams store_background_params = store_background.getLayoutParams();
		store_background_params.height = swpx;
		store_viewflow.setAdapter(imageAdapter, 0);
		store_viewflow.invalidate();
		store_viewflow.setFlowIndicator(store_viewflowindic);
		store_viewflow.setOnTouchListener(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results do anything. A null data intent throws inside each try and is
        // only logged, and the HTML link case also ignores an empty url.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_STORE_TO_HTML:
                    try {
                        if (data.hasExtra("url")) {
                            String url = data.getStringExtra("url");
                            if (url.length() > 0) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // EXT_LINK_STORE_WEBSITE comes from the website row and EXT_LINK_STORE_BLOG from the
                // social row. Both open the URL returned by ExternalSiteAlertActivity.
                case TravelDoorConstant.EXT_LINK_STORE_WEBSITE:
                    try {
                        if (data.hasExtra("url")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getStringExtra("url"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TravelDoorConstant.EXT_LINK_STORE_BLOG:
                    try {
                        if (data.hasExtra("url")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getStringExtra("url"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back handling in priority order: a geofence launch restarts the top screen, a visible
        // share overlay is closed, feature or bookmark launches just finish, a map launch returns
        // to the map, and any other launch returns the store id and rating to the caller.
        Log.d("StoreWithMapActivity", "fromFeatureStore: " + thisIntent.getBooleanExtra("fromFeatureStore", false));
        Log.d("StoreWithMapActivity", "fromBookMark: " + thisIntent.getBooleanExtra("fromBookMark", false));
        Log.d("StoreWithMapActivity", "map_to_detail: " + map_to_detail);

        if (thisIntent.getBooleanExtra("geofenceToMap", false)) {
            Intent resultIntent = new Intent(getApplicationContext(), TopActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //List of mapping city code and app id
            Map<String, String> mapping = new HashMap<String, String>();
            // App ids 176 to 197 are mapped to zero-padded city codes "003" to "024", so 180 maps
            // to "007". The matching city code and app id are saved before TopActivity is started
            // with CLEAR_TOP. With no match, TopActivity starts without a cityCode extra.
            int k = 176;
            for (int i = 3; i <= 24; i++) {
                String iStr = i + "";
                if (i < 10)
                    iStr = "00" + iStr;
                else if (i < 100)
                    iStr = "0" + iStr;
                mapping.put(k + "", iStr);
                k++;
            }
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key.equalsIgnoreCase(thisIntent.getStringExtra("appId"))){
                    resultIntent.putExtra("cityCode", value);
                    dataApplication.setCityCode("CityCode", value);
                    dataApplication.setCurrentAppId("CurrentAppId", Integer.parseInt(key));
                    break;
                }
            }
            startActivity(resultIntent);
            finish();
        } else if(share_grey_bg_relative.getVisibility() == View.VISIBLE) {
            share_grey_bg_relative.setVisibility(View.GONE);
        } else {
            if (thisIntent.getBooleanExtra("fromFeatureStore", false) == true) {
                finish();
            } else if (thisIntent.getBooleanExtra("fromBookMark", false) == true) {
                finish();
            } else if (map_to_detail.equals("map_to_detail")){
                if(thisIntent.hasExtra("fromActivity")) {
                    Intent resultIntent = TravelDoorUtils.BackToMapWithInfo(thisIntent, getApplication());
                    startActivity(resultIntent);
                } else
                    setResult(RESULT_OK);

                Toast.makeText(context,
                        TravelDoorUtils.getStringWithLan(
                                context,
                                "general_loading_",
                                dataApplication.getFlagLan("lan")
                        ),
                        Toast.LENGTH_SHORT
                ).show();

                finish();
            } else {
                // then back will go back to top screen with store id
                Intent resultIntent = new Intent();
                // The caller receives the store id and the current average rating.
                resultIntent.putExtra("LCO_Store_id", LCO_Store_id);
                resultIntent.putExtra("store_rating", store_avg_rating);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

	/**
	 * Builds an intent to nextClass carrying the extras that later screens and their own back
	 * handling read. fromStoreActivity, the store id and fromFeatureStore are always copied.
	 * fromBookMark is added only when true, and distance and map_to_detail only when present.
	 */
	public Intent NextIntent(Class nextClass) {
        Log.d("StoreWithMapActivity", "NextIntent: " + nextClass.getName());;
        Intent intentNext = null;
		if (nextClass != null){
            intentNext = new Intent(this, nextClass);
        } else {
            intentNext = getIntent();
        }

        intentNext.putExtra("fromStoreActivity", true);
        intentNext.putExtra("LCO_Store_id", LCO_Store_id);
        intentNext.putExtra("fromFeatureStore", thisIntent.getBooleanExtra("fromFeatureStore", false));
        if (thisIntent.getBooleanExtra("fromBookMark", false)) {
            intentNext.putExtra("fromBookMark", thisIntent.getBooleanExtra("fromBookMark", false));
        }
        if (thisIntent.hasExtra("distance"))
            intentNext.putExtra("distance", thisIntent.getStringExtra("distance"));
        if (map_to_detail.length() > 0)
            intentNext.putExtra("map_to_detail", map_to_detail);

		return intentNext;
	}
	
	/**
	 * Returns column 1 of the application row for appId. It returns "" when there is no row or any
	 * error, and closes the database in finally.
	 */
	public String getNameFromCity() {
        String citiName = "";
        CreateDatabase database = null;
        try {
            database = new CreateDatabase(context);
            SQLiteDatabase readableDB = database.open();
            ApplicationsDAO appDAO = new ApplicationsDAO(readableDB);
            Cursor cursor = appDAO.getAllApplicationsById(appId);
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                citiName = cursor.getString(1);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

		return citiName;

	}
	
	/**
	 * Returns today's date as a four-digit year, month and day joined by hyphens, in the device's
	 * default time zone and locale.
	 */
	public String getTimeDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Map library setup is requested, only when it is not already initialized, before the
		// layout holding the map holder is inflated.
		if (!SKMaps.getInstance().isSKMapsInitialized()) {
	        // Initialize SKMapsInitSettings
			TravelDoorUtils.initializeSKMapLibrary(getApplication(), TravelDoorConstant.MAP_RES, (byte) 2, this);
	    }
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_with_map);

        context = this;
        thisIntent = getIntent();
        dataApplication = ((DataApplication)getApplication());
        dataApplication.setHomeActivity(false);
        appId = dataApplication.getCurrentAppId("CurrentAppId");
        cityCode = dataApplication.getCityCode("CityCode");
        // A geofence launch replaces the stored city code and app id with the values from the
        // extras and saves the new app id.
        if (thisIntent.hasExtra("geofenceToMap"))
            if (thisIntent.getBooleanExtra("geofenceToMap", false)) {
                cityCode = thisIntent.getStringExtra("cityCodeGeo");
                String appIdStr = thisIntent.getStringExtra("appId");
                appId = Integer.parseInt(appIdStr);
                dataApplication.setCurrentAppId("CurrentAppId", appId);
            }
        lanCode = dataApplication.getFlagLan("lan");
        // The surface listener is registered here, so onSurfaceCreated can run even if the
        // background pass later hides the map or fails; doInBackground sets it again.
        store_map = (SKMapViewHolder) findViewById(R.id.store_map);
        store_map.setMapSurfaceCreatedListener(this);

        mapCode = dataApplication.getSKPreinstalledMapCode("Code" + appId);

		// Order matters here. getBundle needs thisIntent and dataApplication, init needs lanCode
		// for its labels, and LoadStoreInfo needs the views found in init and the store id from
		// getBundle.
		getBundle();
		init();
        
        SKMaps.getInstance().setConnectivityMode((byte) 2);

		// LoadStoreInfo shows the loading dialog, reads and refreshes data on a worker thread,
		// fills each section through its progress codes, and dismisses the dialog when done.
		new LoadStoreInfo().execute("");

	}

    /**
     * Requests the notification click-count URL off the UI thread. The response is logged and
     * passed to onPushCountResult, and any exception leaves the result empty.
     */
    private class PushClickToServer extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... url) {
            String result = "";
            try {
                result = TravelDoorUtils.getDataFromInternet(url);
                Log.i("AddInActivity", "Push Count to Server Response: " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onPushCountResult(result);
        }

        protected void onPushCountResult(String result) {

        }

    }

	/**
	 * Finds the views and routes their clicks, including the share overlay rows, through this
	 * activity's onClick. Labels follow lanCode, and the English layout shrinks the feature button
	 * text to 10sp.
	 */
	public void init() {
        store_text = (TextView) findViewById(R.id.store_text);
		ImageView store_back = (ImageView) findViewById(R.id.store_back);

		ImageView store_share = (ImageView) findViewById(R.id.share_img);

		store_scroll = (ScrollView) findViewById(R.id.store_scroll);
		store_viewflow = (ViewFlow) findViewById(R.id.store_viewflow);
		store_viewflowindic = (CircleFlowIndicator) findViewById(R.id.store_viewflowindic);
		store_bookmark = (ImageView) findViewById(R.id.store_bookmark);
		store_rating = (RatingBar) findViewById(R.id.store_rating);
		store_category_text = (TextView) findViewById(R.id.store_category_text);
        store_coupon_layout = (RelativeLayout) findViewById(R.id.store_coupon_layout);
        store_coupon_text = (TextView) findViewById(R.id.store_coupon_text);

		feature_btn = (Button) findViewById(R.id.feature_btn);
		store_distance_text = (TextView) findViewById(R.id.store_distance_text);
        RelativeLayout store_address_relative = (RelativeLayout) findViewById(R.id.store_address_relative);
		store_address_text = (TextView) findViewById(R.id.store_address_text);
		store_map_layout = (FrameLayout) findViewById(R.id.store_map_layout);
		store_map_overlay = findViewById(R.id.store_map_overlay);
		store_map = (SKMapViewHolder) findViewById(R.id.store_map);
		store_description_text = (TextView) findViewById(R.id.store_description_text);
        store_description_webview = (WebView) findViewById(R.id.store_description_webview);

        Button add_review_btn = (Button) findViewById(R.id.store_add_review);
		store_all_review = (Button) findViewById(R.id.store_all_review);

        store_website_layout = (RelativeLayout) findViewById(R.id.store_website_layout);
        TextView store_website_header = (TextView) findViewById(R.id.store_website_header);
		store_website_url = (TextView) findViewById(R.id.store_website_url);
		store_facebook_layout = (RelativeLayout) findViewById(R.id.store_facebook_layout);
		store_facebook_header = (TextView) findViewById(R.id.store_facebook_header);
		store_facebook_url = (TextView) findViewById(R.id.store_facebook_url);
		
		store_back.setOnClickListener(this);
		store_share.setOnClickListener(this);
		store_bookmark.setOnClickListener(this);
        store_coupon_layout.setOnClickListener(this);
		feature_btn.setOnClickListener(this);
        store_address_relative.setOnClickListener(this);
		store_map_overlay.setOnClickListener(this);
		add_review_btn.setOnClickListener(this);
		store_all_review.setOnClickListener(this);
        store_website_layout.setOnClickListener(this);
		store_facebook_layout.setOnClickListener(this);

		share_grey_bg_relative = (RelativeLayout) findViewById(R.id.share_grey_bg_relative);
		LinearLayout share_email_layout = (LinearLayout) findViewById(R.id.share_email_relative);
        LinearLayout share_line_layout = (LinearLayout) findViewById(R.id.share_line_relative);
        TextView share_bg_text = (TextView) findViewById(R.id.share_bg_text);
		TextView share_email_text = (TextView) findViewById(R.id.share_email_text);
		TextView share_line_text = (TextView) findViewById(R.id.share_line_text);
		
		share_grey_bg_relative.setOnClickListener(this);		
		share_email_layout.setOnClickListener(this);
        share_line_layout.setOnClickListener(this);
		
		if (lanCode.equals("001")) {
			feature_btn.setText(getText(R.string.store_detail_featured_jp));
			add_review_btn.setText(getText(R.string.store_detail_review_jp));
			store_website_header.setText(getText(R.string.store_detail_url_jp));
			store_facebook_header.setText(getText(R.string.store_detail_facebook_jp));
			store_all_review.setText(getText(R.string.store_detail_comment_jp));
			share_bg_text.setText(getText(R.string.store_detail_share_jp));
			share_email_text.setText(getText(R.string.store_detail_share_email_jp));
            share_line_text.setText(getText(R.string.store_detail_share_line_jp));
		} else {
			feature_btn.setText(getText(R.string.store_detail_featured_en));
			add_review_btn.setText(getText(R.string.store_detail_review_en));
			store_website_header.setText(getText(R.string.store_detail_url_en));
			store_facebook_header.setText(getText(R.string.store_detail_facebook_en));
			store_all_review.setText(getText(R.string.store_detail_comment_en));
			share_bg_text.setText(getText(R.string.store_detail_share_en));
			share_email_text.setText(getText(R.string.store_detail_share_email_en));
            share_line_text.setText(getText(R.string.store_detail_share_line_en));
			feature_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
		}

        // disable sharing feature id JP app
        if (getApplicationContext().getPackageName().equalsIgnoreCase("jp.otokuguide.android")) {
            store_share.setVisibility(View.GONE);
            store_share.setOnClickListener(null);
        }else {
            // In every other package the share icon shows a localized hint on long press.
            store_share.setOnLongClickListener(shareHintLongClick);
        }
	}

	/**
	 * Shows the localized share hint as a toast. Returning true consumes the long press, so no
	 * click follows it.
	 */
	public OnLongClickListener shareHintLongClick = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			Toast.makeText(context, TravelDoorUtils.getStringWithLan(context, "store_detail_share_", dataApplication.getFlagLan("lan")), Toast.LENGTH_SHORT).show();
			return true;
		}
	};

	/**
	 * The inherited click handling runs first, then each view id is handled. Several branches
	 * start the next screen and then finish this one.
	 */
	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		super.onClick(v);
        Intent intentNext;
        switch (v.getId()) {
            case R.id.store_back:
                onBackPressed();
                break;
            case R.id.share_img:
                // The overlay is hidden again by tapping its background or pressing back.
                share_grey_bg_relative.setVisibility(View.VISIBLE);
                break;
            case R.id.feature_btn:
                try {
                    // Adds store_id and from_store to the shared extras before this screen
                    // finishes.
                    intentNext = NextIntent(FeatureDetailActivity.class);
                    intentNext.putExtra("store_id", LCO_Store_id);
                    intentNext.putExtra("from_store", true);
                    startActivityForResult(intentNext, REQUEST_CODE_STORE_ACTIVITY);
                    finish();
                }catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.store_address_relative:
                startActivity(NextIntent(StoreMoreInfoActivity.class));
                break;
            case R.id.share_grey_bg_relative:
                share_grey_bg_relative.setVisibility(View.GONE);
                break;
            case R.id.share_email_relative:
                try {
                    // The subject is the store name and the body the share message. Any exception,
                    // including having no app to handle the chooser, shows an alert instead.
                    String email_text = getMessageBody();

                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(Intent.EXTRA_SUBJECT, name);
                    email.putExtra(Intent.EXTRA_TEXT, email_text);
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (Exception e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage("No email client is installed!");
                    alert.setNegativeButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
                break;
            case R.id.share_line_relative:
                if (hasLineApp()) {
                    try {
                        // The share message is URL-encoded as UTF-8 and appended to the app's
                        // message URI. If the package is missing or the activity cannot start, a
                        // localized alert is shown.
                        Intent iLine = new Intent();
                        iLine.setAction(Intent.ACTION_VIEW);

                        String email_text = getMessageBody();

                        String encodedText;
                        try {
                            encodedText = URLEncoder.encode(email_text,"utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            encodedText = "";
                        }
                        iLine.setData(Uri.parse("line://msg/text/" + encodedText));

                        startActivity(iLine);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLineAlert();
                    }
                } else {
                    showLineAlert();
                }
                break;
            case R.id.store_bookmark:
                // The flag is flipped first, then the row is inserted or deleted, then the icon is
                // updated. A database error is only logged, so the icon still changes.
                bookmarked = !bookmarked;
                if (bookmarked) {
                    bookmarkStore();
                    store_bookmark.setImageDrawable(TravelDoorUtils.getDrawable(getResources(), R.drawable.store_ic_heart_red, null));
                } else {
                    unBookmarkStore();
                    store_bookmark.setImageDrawable(TravelDoorUtils.getDrawable(getResources(), R.drawable.store_ic_heart_grey, null));
                }
                break;
            case R.id.store_coupon_layout:
                if (couponBean == null) {
                    return;
                }
                // Bundles the coupon fields CouponActivity needs. checkCouponUpdates is true only
                // when the coupon refresh did not complete on this screen.
                intentNext = NextIntent(CouponActivity.class);

                Bundle bCoupon = null;
                try {
                    // Coupon information to switch between Coupon Activity
                    bCoupon = new Bundle();
                    bCoupon.putInt("LCO_Store_id", LCO_Store_id);
                    bCoupon.putString("nameStore", name);

                    bCoupon.putInt("couponId", couponBean.get_id());
                    bCoupon.putString("couponInfo", couponBean.getCoupon_info());
                    bCoupon.putString("couponImage", couponBean.getCoupon_image());
                    bCoupon.putString("couponExpiry", couponBean.getExpire_date());
                    bCoupon.putString("couponStartDate", couponBean.getCoupon_start_date());

                    bCoupon.putString("couponInfoToShow", couponBean.getCoupon_info_to_show());
                    bCoupon.putBoolean("checkCouponUpdates", !updatedCoupon);
                    bCoupon.putBoolean("isCampaignCategory", isCampaignCategory);

                    // send bundle to Coupon Activity
                    intentNext.putExtras(bCoupon);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startActivityForResult(intentNext, REQUEST_CODE_STORE_ACTIVITY);

                break;
            case R.id.store_map_overlay:
                // An empty coordinate shows a localized alert instead of opening the map.
                if (coordinate.equals("")) {
                    // Show pop-up alert, inform user that no mapspot
                    String text = (String) getText(R.string.store_detail_map_alert_en);
                    if (dataApplication.getFlagLan("lan").equals("001")) {
                        text = (String) getText(R.string.store_detail_map_alert_jp);
                    }
                    TravelDoorUtils.showDialog(text, context);
                } else {
                    // The map flag is set to 2 before MapActivity opens in map-only mode with the
                    // coordinate, category, rating and name.
                    dataApplication.setFlagMap("flagMap", 2);
                    intentNext = NextIntent(MapActivity.class);
                    intentNext.putExtra("LCO_Store_id", LCO_Store_id);
                    intentNext.putExtra("storeOrLCO_Store", "LCO_Store");
                    intentNext.putExtra("detail_to_map", "detail_to_map");
                    intentNext.putExtra("justMapView", true);
                    intentNext.putExtra("category_id", categoryId);
                    intentNext.putExtra("coordinate", coordinate);
                    intentNext.putExtra("rating", store_avg_rating);
                    intentNext.putExtra("storeName", name);
                    startActivityForResult(intentNext, REQUEST_CODE_STORE_ACTIVITY_2);
                    finish();
                }
                break;

            case R.id.store_add_review:
                startActivityForResult(NextIntent(AddCommentActivity.class), REQUEST_CODE_STORE_ACTIVITY);
                finish();
                break;
            case R.id.store_all_review:
                Log.i(TAG, "There are " + commentCount + " Rating with Comments ");

                // With no commented reviews a localized alert is shown; otherwise the review list
                // opens and this screen finishes.
                if (commentCount == 0) {
                    // Show pop-up alert, inform user that no review
                    String text = (String) getText(R.string.store_review_alert_en);
                    if (dataApplication.getFlagLan("lan").equals("001")) {
                        text = (String) getText(R.string.store_review_alert_jp);
                    }
                    TravelDoorUtils.showDialog(text, context);
                } else {
                    // Go to Store Comment
                    startActivity(NextIntent(StoreCommentActivity.class));
                    finish();
                }

                break;
            case R.id.store_facebook_layout:

                // An empty social link shows an alert. Otherwise, with a network connection, the
                // link goes through ExternalSiteAlertActivity under EXT_LINK_STORE_BLOG; without
                // one, a localized network alert appears.
                if (face_url.equals("")) {
                    // Show pop-up alert, inform user that no Facebook URL
                    String text = (String) getText(R.string.store_facebook_alert_en);
                    if (dataApplication.getFlagLan("lan").equals("001")) {
                        text = (String) getText(R.string.store_facebook_alert_jp);
                    }
                    TravelDoorUtils.showDialog(text, context);
                } else {
                    // Open the URL through the external site alert screen
                    try {
                        //Need to check internet first
                        if (TravelDoorUtils.checkInternetStatus(context)) {
                            try {
                                Intent intent = new Intent(this, ExternalSiteAlertActivity.class);
                                intent.putExtra("url", face_url);
                                startActivityForResult(intent, TravelDoorConstant.EXT_LINK_STORE_BLOG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Make text according to Language
                            String text = (String) getText(R.string.slide_network_alert_en);
                            if (dataApplication.getFlagLan("lan").equals("001")) {
                                text = (String) getText(R.string.slide_network_alert_jp);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(text)
                                    .setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // just press OK then do nothing
                                            dialog.cancel();
                                        }
                                    });
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.store_website_layout:

                // Same flow as the social row, but the result comes back under
                // EXT_LINK_STORE_WEBSITE so onActivityResult can tell the two apart.
                if (web_url.equals("")) {
                    // Show pop-up alert, inform user that no website URL
                    String text = (String) getText(R.string.store_url_alert_en);
                    if (dataApplication.getFlagLan("lan").equals("001")) {
                        text = (String) getText(R.string.store_url_alert_jp);
                    }
                    TravelDoorUtils.showDialog(text, context);
                } else {
                    // Open the URL through the external site alert screen
                    try {
                        //Need to check internet first
                        if (TravelDoorUtils.checkInternetStatus(context)) {
                            try {
                                Intent intent = new Intent(this, ExternalSiteAlertActivity.class);
                                intent.putExtra("url", web_url);
                                startActivityForResult(intent, TravelDoorConstant.EXT_LINK_STORE_WEBSITE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Make text according to Language
                            String text = (String) getText(R.string.slide_network_alert_en);
                            if (dataApplication.getFlagLan("lan").equals("001")) {
                                text = (String) getText(R.string.slide_network_alert_jp);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(text)
                                    .setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // just press OK then do nothing
                                            dialog.cancel();
                                        }
                                    });
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
	}
	
	/**
	 * Inserts a bookmark with the parent category id, the store id and the current app id read
	 * again from preferences, passing 0 for the other two columns. Errors are only logged and the
	 * connection is closed in finally.
	 */
	private void bookmarkStore() {
		//Bookmark the store
		CreateDatabase insertBookMark = null;
		try {
			insertBookMark = new CreateDatabase(this);
			BookMarkDAO bookMarkDAO = new BookMarkDAO(insertBookMark.open());
			bookMarkDAO.insertBookMark(parentCatId, 0, LCO_Store_id, 0, dataApplication.getCurrentAppId("CurrentAppId"));
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (insertBookMark != null) {
                insertBookMark.close();
            }
        }
	}
	
	/**
	 * Deletes the bookmark rows matched by this store id and closes the connection in finally.
	 */
	private void unBookmarkStore() {
		//Unbookmark the store
		CreateDatabase unBookmarkStore = null;
		try {
			unBookmarkStore = new CreateDatabase(this);
			BookMarkDAO cBookMarkDao = new BookMarkDAO(unBookmarkStore.open());
			cBookMarkDao.deleteBookMarkByLCO_store_id(LCO_Store_id);		
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (unBookmarkStore != null) {
                unBookmarkStore.close();
            }
        }
	}
	
	/**
	 * With more than one photo, the ScrollView is told not to intercept, so horizontal swipes
	 * reach the gallery. Returning false lets ViewFlow still handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dBg.length > 1)
			store_scroll.requestDisallowInterceptTouchEvent(true);
		return false;
	}
	

	@Override
    protected void onResume(){
        super.onResume();
        // Forwards the lifecycle to the map holder, which is null-checked.
        if (store_map != null) store_map.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (store_map != null) store_map.onPause();
    }

    /**
     * The city name is loaded once, and analytics events are sent before super.onStart. App ids
     * from 176 upward index listCityName at appId-176, so 180 uses index 4.
     */
    @Override
    protected void onStart() {
        if (cityName.length() < 1)
            cityName = getNameFromCity();
        if (appId >= 176) {
            trackFirebaseAnalyticsEvent("city",
                    "Select_Store",
                    getResources().getStringArray(R.array.listCityName)[appId-176]);
        }
        trackFirebaseAnalyticsEvent("store",
                "store",
                LCO_Store_id+"");
        trackFirebaseAnalyticsEvent("language",
                "code", lanCode);
        super.onStart();
    }

    @Override
    public void onLibraryAlreadyInitialized() {

    }

    @Override
	public void onLibraryInitialized(boolean isSuccess) {
    	
    }


    /**
     * Does nothing when mapCode is empty. With a coordinate the map is shown; without one it is
     * shown only if the offline map already exists. The placeholder background is hidden, the
     * current position marker is turned off and old annotations are cleared.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        Log.i("Store Map", "enter onSurfaceCreated");

        boolean showMap = true;
        if (mapCode.length() != 0) {
            if ((mapCode.length() > 0) & (coordinate.length() > 0)) {
                // map data available, show the map
            } else {
                showMap = TravelDoorUtils.offlineMapExist(mapCode);
            }
            if (showMap) {
                Log.i("Store Map", "onSurfaceCreated");

                mapView = mapHolder.getMapSurfaceView();

                final RelativeLayout map_bg = (RelativeLayout) findViewById(R.id.store_map_bg);
                map_bg.setVisibility(View.GONE);

                mapView.getMapSettings().setCurrentPositionShown(false);
                mapView.deleteAllAnnotationsAndCustomPOIs();

                int zoom = 14;
                // An unparseable coordinate gives null, and then the map is neither centred nor
                // marked.
                final SKCoordinate coord = TravelDoorUtils.stringToSKCoord(coordinate);

                if (coord != null) {

                    mapView.animateToLocation(coord, 0);
                    // The zoom comes from the MapZoom extra, defaulting to 14.
                    mapView.setZoom(thisIntent.getFloatExtra("MapZoom", zoom));

                    //add marker on the map
                    final SKAnnotation annotation = new SKAnnotation(LCO_Store_id);
                    annotation.setLocation(coord);
                    // The custom marker is a 64dp container holding a 40dp icon chosen from the
                    // parent category icon name. It falls back to pin_ca_others when that lookup
                    // returns 0, and without an icon name the built-in annotation type is used.
                    if (parentCatIconName.length() > 0) {

                        SKAnnotationView fullAnnotationView = new SKAnnotationView();

                        int circleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, metrics);
                        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
                        RelativeLayout viewRelativeLayout = new RelativeLayout(context);

                        ViewGroup.LayoutParams rlParams = new ViewGroup.LayoutParams(circleSize, circleSize);
                        viewRelativeLayout.setLayoutParams(rlParams);

                        ImageView imageView = new ImageView(context);
                        int catImage = TravelDoorUtils.getCatDrawableFromParentIcon(context, false, parentCatIconName);
                        if (catImage == 0)
                            catImage = R.drawable.pin_ca_others;
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageResource(catImage);

                        viewRelativeLayout.addView(imageView, iconSize, iconSize);
                        fullAnnotationView.setView(viewRelativeLayout);
                        annotation.setAnnotationView(fullAnnotationView);
                    } else {
                        annotation.setAnnotationType(39);
                    }

                    // The marker is added after a 1000 ms delay on the timer's thread. The task
                    // cancels the timer, so the timer runs only once.
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
                            t.cancel();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Shows the localized alert used when sharing through the messaging app is not possible.
     */
    private void showLineAlert() {
        String message = null;
        if(lanCode.equals("001")){
            message = getString(R.string.optional_tour_detail_line_alert_jp);
        }else{
            message = getString(R.string.optional_tour_detail_line_alert_en);
        }

        TravelDoorUtils.showDialog(message, context);
        return;
    }
}
