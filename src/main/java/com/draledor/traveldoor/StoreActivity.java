/*
 * Shows one store's detail screen: it reads the store row, images, category, rating and bookmark
 * state from the local SQLite database, and offers map, bookmark, review, web link, share and
 * coupon actions. loadStoreInformation runs on a worker thread, fills the string fields and posts
 * numbered messages to uiHandler, which applies them to the views on the main thread. A second,
 * nested worker decodes or downloads the images, scales them with resizeBitmap and hands them to
 * the ViewFlow. onCreate must set context and LCO_Store_id before initIconFixed and
 * loadStoreInformation, because both query the database by that id. Coupon handling starts from
 * handler message 8: processCoupon reads the stored coupon, ProcessCouponTask refreshes it from
 * the server, ProcessAddPointTask records a claim, and an OK return from any child screen reloads
 * the store through onActivityResult.
 */
package com.draledor.traveldoor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.GotCouponBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.AreaDAO;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.database.GotCouponDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DownloadPdf;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.draledor.traveldoor.viewflow.CircleFlowIndicator;
import com.draledor.traveldoor.viewflow.ImageAdapter;
import com.draledor.traveldoor.viewflow.ViewFlow;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends BaseActivity implements OnKeyListener,
		OnTouchListener {
	/**
	 * Request code for child screens (coupon, feature detail, review, web links) whose OK result
	 * makes onActivityResult reload the store.
	 */
	private static final int REQUEST_CODE_STORE_ACTIVITY = 211;
	/**
	 * Used only for the map screen; on an OK result onActivityResult also takes a store id from
	 * the returned intent before reloading.
	 */
	private static final int REQUEST_CODE_STORE_ACTIVITY_2 = 212;
	/**
	 * Used when the coupon screen is opened after ProcessAddPointTask has recorded a claimed
	 * coupon.
	 */
	private static final int REQUEST_CODE_STORE_COUPON = 213;
	
	/**
	 * Application object shared across screens; the language flag, app id, city code, account id
	 * and the favorite-id lists are all read from or written to it.
	 */
	public DataApplication dataApplication; // for saving some data
	public Context context;

	private ScrollView scl;
	/**
	 * Id of the shown store, set from the intent in getBundle and possibly replaced by a map
	 * result; every database query in this class keys on it.
	 */
	private int LCO_Store_id;
	private int myApplicationId = 0; // for app id
	private String cityCode = "";
	private String lanCode = "";

	private Intent thisIntent;
	/**
	 * Read from the fromFeatureStore extra in onCreate; when true, onBackPressed simply finishes.
	 */
	boolean fromFeatureStore = false;
	private int categoryId;
	private int areaId;

	private String image;
	/**
	 * Holds the intent's map_to_detail extra, normalized by getBundle so it is never null;
	 * onBackPressed compares it to "map_to_detail".
	 */
	private String map_to_detail = "";
	/**
	 * Set by handler message 7 once the ViewFlow height is fixed; resizeBitmap uses it to choose
	 * between lowering finalHeight and fitting images into it.
	 */
	private boolean setflowViewHeight = false;

	private String cityName = "";
	

	//Viewflow
	private ImageAdapter imageAdapter;
	CircleFlowIndicator flowIndicator;
	private ViewFlow viewFlow;

	//Button
	private Button coupon_btn;
	private Button feature_btn;
	private LinearLayout store_go_to_map_linear;
	private LinearLayout store_bookmark_linear;
	private LinearLayout store_review_linear;
	private RelativeLayout addressRelative;
	private Button store_url_btn;
	private Button store_facebook_btn;
	private Button store_all_review_btn;
	private ImageView share_img;
	private ImageView  store_map_icon;
	private ImageView  store_bookmark_icon;
	private ImageView  store_review_icon;
	//Back
	private ImageView back;

	private TextView title;
	private TextView categoryText;
	private TextView goToMapText;
	private TextView bookmarkText;
	private TextView reviewText;
	private TextView addressText;
	private TextView descriptionText;
	private TextView store_distance_text;

	// pin code edit
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private EditText edit4;
	

	//Progress Dialog
	private ProgressDialog prog;

	// share
	private TextView shareBgText;
	private TextView shareLineText;
	private TextView shareEmailText;
	private RelativeLayout shareGreyBgRelative;
	private LinearLayout shareLineRelative;
	private LinearLayout shareEmailRelative;

	//String
	private String name;
	private String store_summary; // short summary
	private String store_detail; // full information
	private String coordinate;
	private String face_url;
	private String web_url;
	private String feature_id;
	private String categoryName;
	private String pin_code;
	/**
	 * Store flag read from column 14 of the store row; "0", which is also set when no row exists,
	 * hides the coupon button after ProcessCouponTask finishes.
	 */
	private String coupon_flg;
	private String myCouponInfo = "";
	private String myCouponExpiry = "";
	private String myCouponStart = "";
	private String myCouponInfoToShow ="";
	/**
	 * Coupon id passed to CouponActivity; stays -1 until ProcessCouponTask copies an id from a
	 * bean.
	 */
	private int myCouponId = -1;
	private String myCouponImage = "";
	int scaledHeight = 0;
	/**
	 * Full-size decoded images, held only while the image worker resizes them and dropped
	 * afterwards.
	 */
	private Bitmap[] bitmapBg;
	/**
	 * Scaled drawables handed to ImageAdapter, one slot per image name; a slot stays null when the
	 * file is missing and cannot be downloaded.
	 */
	private Drawable[] dBg;
	private int flowViewWidth;
	/**
	 * Target ViewFlow height in pixels: three quarters of the width at first, possibly lowered by
	 * resizeBitmap before the height is fixed.
	 */
	private int finalHeight;
	Bitmap resizedBitmap;
	/**
	 * Translations written by resizeBitmap; negative values crop the scaled image evenly on both
	 * sides.
	 */
	int offsetY = 0;
	int offsetX = 0;
	/**
	 * Scale factor shared with resizeBitmap, which overwrites it on every call before using it.
	 */
	float scale = 1;
	private Float storeRank;
	/**
	 * True when a got-coupon record exists for this store, account and app; onClick then opens the
	 * coupon directly instead of claiming it.
	 */
	private boolean stateCoupon = false;
	/**
	 * Length threshold used in loadStoreInformation's test on store_detail.
	 */
	private static final int MIN_CHARACTER = 5; 
	
	/**
	 * Created with the activity on the main thread, so its messages run there; worker threads send
	 * numbered messages here instead of touching views. Messages are handled in the order sent: 0
	 * title, 1 detail and summary, 2 shortened address, 3 category, 4 to 6 hide buttons, 7
	 * ViewFlow height, 8 feature button and coupon, 9 show the all-reviews button.
	 */
	Handler uiHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch(msg.what) {
	        case 0:
	        	title.setText(name);
	        	
	        	// The line count is only known after layout, so the drop to 12sp for a title
	        	// wrapping past two lines happens in a global layout callback.
	        	title.getViewTreeObserver().addOnGlobalLayoutListener(
	        		    new ViewTreeObserver.OnGlobalLayoutListener() {

	        		        @SuppressWarnings("deprecation")
							@Override 
	        		        public void onGlobalLayout() {
	        		            ViewTreeObserver obs = addressText.getViewTreeObserver();

	        		            if (Build.VERSION.SDK_INT < 16)
	        		                obs.removeGlobalOnLayoutListener(this);
	        		            else
	        		                obs.removeOnGlobalLayoutListener(this);

	        		            if (title.getLineCount() > 2) {
	        		            	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	        		            }
	        		        }
	        		    });
	            
	            break;
	        // Tags are stripped from the detail by a regex rather than rendered, so the address
	        // box shows plain text; the summary is rendered as HTML with clickable links only when
	        // it contains both angle brackets.
	        case 1:
	        	//Display the summary and detail
	        	if (store_detail.contains("<") && store_detail.contains(">")) {
	        		//strip tags
	        		addressText.setText(store_detail.replaceAll("<[^>]*>", ""));
	        	} else {
	            	addressText.setText(store_detail);
	        	}

	        	// The database may hold the literal text "null"; in that case the description view
	        	// keeps the text it already had.
	        	if (!store_summary.equals("null")) {
	        		try {
		        		Log.i("", "store_summary " + store_summary);
		        		if (store_summary.contains("<") && store_summary.contains(">")) {
		        			descriptionText.setText(Html.fromHtml(store_summary));
		        			descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
		        		} else {
		        			descriptionText.setText(store_summary);
		        		}
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        	}

	        	
	        	// After layout, an address longer than four lines is cut, and the cut text is sent
	        	// as message 2, whose case sets it on the view.
	        	addressText.getViewTreeObserver().addOnGlobalLayoutListener(
	        		    new ViewTreeObserver.OnGlobalLayoutListener() {

	        		        @SuppressWarnings("deprecation")
							@Override 
	        		        public void onGlobalLayout() {
	        		            ViewTreeObserver obs = addressText.getViewTreeObserver();

	        		            // The listener removes itself on its first call so the cut runs
	        		            // once; the removal method has a different name before API level
	        		            // 16, hence the version check.
	        		            if (Build.VERSION.SDK_INT < 16)
	        		                obs.removeGlobalOnLayoutListener(this);
	        		            else
	        		                obs.removeOnGlobalLayoutListener(this);

	        		            if (addressText.getLineCount() > 4) {
	        		            	// cut the text at the end of the fourth line
	        		            	Log.d("", "Line[" + addressText.getLineCount() + "]" + addressText.getText());
	        		                // getLineEnd(3) is the end offset of the fourth line, since
	        		                // lines count from 0. Example: if the fourth line ends at
	        		                // offset 120, characters 0 to 116 are kept and "..." is
	        		                // appended.
	        		                int lineEndIndex = addressText.getLayout().getLineEnd(3);
	        		                String address_3 = addressText.getText().subSequence(0, lineEndIndex-3) + "..."; // room for "..."
	        		                // pass address to Handler below
	        		                Bundle bundle = new Bundle();
	        		                bundle.putString("address", address_3);
	        		                Message msg = new Message();
	        		                msg.what = 2;
	        		                msg.setData(bundle);
	        		                uiHandler.sendMessage(msg); // send msg to handler!
	        		                
	        		            }
	        		        }
	        		    });

	            
	            break;
	        case 2:
	            //************* set Address just 4 Line + "..." *****************
	            // get address and assign it to address Text
	            Bundle data = msg.getData();
	            addressText.setText(data.getString("address", store_detail)); // fall back to store_detail if missing
	            break;
	        case 3:
	        	categoryText.setText(categoryName);
	            break;
	        case 4:
	        	store_url_btn.setVisibility(View.GONE);
	            break;
	        case 5:
	        	store_facebook_btn.setVisibility(View.GONE);
	            break;
	        case 6:
	        	store_all_review_btn.setVisibility(View.GONE);
	            break;
	        case 7:
	            // Sets the ViewFlow's layout height to the finalHeight chosen by resizeBitmap, and
	            // marks it fixed so later images are fitted to that height.
	            ViewGroup.LayoutParams lp = viewFlow.getLayoutParams();
	            lp.height = finalHeight;
	            viewFlow.setLayoutParams(lp);
	            setflowViewHeight = true;
	            break;
	        case 8:
	        	initFeatureBtn();
	        	processCoupon();
	            break;
	        case 9:
	        	store_all_review_btn.setVisibility(View.VISIBLE);
	            break;
	        }
	    }
	};
	
	/**
	 * Example: a 1080 px wide display gives (1080/4)*3 = 810 px; the integer division drops the
	 * remainder first, so 1081 px also gives 810. Must run before the image worker calls
	 * resizeBitmap, which reads both fields.
	 */
	private void calViewFlowWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		flowViewWidth = dm.widthPixels;
		finalHeight = (flowViewWidth / 4) * 3;
	}
	
	/**
	 * Runs on the main thread once the image worker has built imageAdapter; the touch listener set
	 * here is what lets onTouch keep the scroll view from taking horizontal swipes.
	 */
	private void setViewFlow() {
    	viewFlow.setAdapter(imageAdapter, 0);
    	viewFlow.invalidate();
        viewFlow.setFlowIndicator(flowIndicator);
        viewFlow.setOnTouchListener(this);
	}

	/**
	 * Reads the store id, the map_to_detail flag and an optional distance label from the launch
	 * intent; with no extras the id stays 0 and map_to_detail stays "".
	 */
	private void getBundle() {
		// get the stored value
		Bundle b = thisIntent.getExtras();
		if (b != null) {
			try {
				Log.i("test" , "Store ID (String) " + LCO_Store_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getInt returns 0 when the key is missing.
			LCO_Store_id = b.getInt("LCO_Store_id");
			map_to_detail = b.getString("map_to_detail");
			// The text "null" is treated the same as a missing extra.
			if (map_to_detail == null || map_to_detail.equals("null")) {
				map_to_detail = "";
			}
			Log.i("Store:getBundle", "LCO_Store_id = " + LCO_Store_id);
			// get distance from intent
			if (b.containsKey("distance")) {
				store_distance_text = (TextView) findViewById(R.id.store_distance_text);
				store_distance_text.setText(b.getString("distance"));
			}

		}
	}

	/**
	 * Called from the loading worker thread; a store with no ratings gets 0.0 instead of null so
	 * setRating receives a number. The 0.1 step lets an average such as 3.7 show as a partly
	 * filled star instead of snapping to the default half-star step.
	 */
	private void setStarView() {
		storeRank = TravelDoorUtils.getSpotAvgRating(StoreActivity.this, LCO_Store_id);
		if (storeRank == null) {
			storeRank = 0.0f;
		}
		Log.i("", "*** rating review " + storeRank);
		RatingBar ratemy = (RatingBar) findViewById(R.id.item_rating);
		ratemy.setStepSize((float) 0.1);
		ratemy.setRating(storeRank);
	}
	
	/**
	 * feature_id comes from column 11 of the store row; the text "null", an empty value or "0" all
	 * mean no feature. Runs from message 8, after loadStoreInformation has set the field.
	 */
	private void initFeatureBtn() {
    	if (feature_id.equals("null") || feature_id.equals("") || feature_id.equals("0")) {
    		feature_btn.setVisibility(View.GONE);
    	} else {
    		feature_btn.setVisibility(View.VISIBLE);
    	}		
	}
	
	/**
	 * Binds the views, wires their clicks to onClick, greys the map button when column 8 of the
	 * store row is empty, and applies language text and bookmark styling. Needs context,
	 * dataApplication and LCO_Store_id to be set already.
	 */
	public void initIconFixed() {
		viewFlow = (ViewFlow) findViewById(R.id.store_viewflow);
		flowIndicator = (CircleFlowIndicator) findViewById(R.id.store_viewflowindic);
		scl = (ScrollView) findViewById(R.id.store_scroll);
		
		coupon_btn = (Button) findViewById(R.id.coupon_btn);
		feature_btn = (Button) findViewById(R.id.feature_btn);
		store_go_to_map_linear = (LinearLayout) findViewById(R.id.store_go_to_map_linear);
		store_bookmark_linear = (LinearLayout) findViewById(R.id.store_bookmark_linear);
		store_review_linear = (LinearLayout) findViewById(R.id.store_review_linear);
		addressRelative = (RelativeLayout) findViewById(R.id.store_address_relative);
		store_url_btn = (Button) findViewById(R.id.store_url_btn);
		store_facebook_btn = (Button) findViewById(R.id.store_facebook_btn);
		store_all_review_btn = (Button) findViewById(R.id.store_all_review_btn);
		
		shareGreyBgRelative = (RelativeLayout) findViewById(R.id.share_grey_bg_relative);
		shareEmailRelative = (LinearLayout) findViewById(R.id.share_email_relative);
		shareLineRelative = (LinearLayout) findViewById(R.id.share_line_relative);
		
		back = (ImageView) findViewById(R.id.store_back);			
		share_img = (ImageView) findViewById(R.id.share_img);
		store_map_icon = (ImageView) findViewById(R.id.store_map_icon);
		store_bookmark_icon = (ImageView) findViewById(R.id.store_bookmark_icon);
		store_review_icon = (ImageView) findViewById(R.id.store_review_icon);
		
		
		
		title = (TextView) findViewById(R.id.store_text);			
		categoryText = (TextView) findViewById(R.id.store_category_text);			
		goToMapText = (TextView) findViewById(R.id.store_go_to_map_text);			
		bookmarkText= (TextView) findViewById(R.id.store_bookmark_text);			
		reviewText= (TextView) findViewById(R.id.store_review_text);			
		addressText= (TextView) findViewById(R.id.store_address_text);
		descriptionText = (TextView) findViewById(R.id.store_description_text);
		
		
		shareBgText = (TextView) findViewById(R.id.share_bg_text);
		shareEmailText = (TextView) findViewById(R.id.share_email_text);		
		shareLineText = (TextView) findViewById(R.id.share_line_text);		
		
		//Set listener
		back.setOnClickListener(this);
		share_img.setOnClickListener(this);

		coupon_btn.setOnClickListener(this);
		feature_btn.setOnClickListener(this);
		store_go_to_map_linear.setOnClickListener(this);
		store_bookmark_linear.setOnClickListener(this);
		store_review_linear.setOnClickListener(this);
		addressRelative.setOnClickListener(this);
		store_url_btn.setOnClickListener(this);
		store_facebook_btn.setOnClickListener(this);
		store_all_review_btn.setOnClickListener(this);

		shareGreyBgRelative.setOnClickListener(this);
		shareEmailRelative.setOnClickListener(this);
		shareLineRelative.setOnClickListener(this);
		
		// Buttons start with their red icons; the database check below and setBookmarkRegisterBg
		// switch them to grey where needed.
		store_map_icon.setImageDrawable(getResources().getDrawable(R.drawable.store_icon_map_red));
		store_bookmark_icon.setImageDrawable(getResources().getDrawable(R.drawable.store_icon_bookmark_red));
		store_review_icon.setImageDrawable(getResources().getDrawable(R.drawable.store_icon_writereview_red));
		
		CreateDatabase dbHandler = new CreateDatabase(context);
		SQLiteDatabase database = dbHandler.open();
		LCO_storeDAO lco_dao = new LCO_storeDAO(database);
		Cursor cursorLCO_store = lco_dao.getExistLCO_StoreById(LCO_Store_id);
		// Only the first matching row is checked; with no row the map button keeps its red style.
		if (cursorLCO_store.getCount() > 0) {
			cursorLCO_store.moveToFirst();
			// grey out the map button when the store has no map data
			if (cursorLCO_store.getString(8).equals("")) {
				store_go_to_map_linear.setBackgroundColor(ContextCompat.getColor(this, R.color.store_button_grey));
				store_map_icon.setImageDrawable(getResources().getDrawable(R.drawable.store_icon_map_grey));
				goToMapText.setTextColor(ContextCompat.getColor(this, R.color.go_to_map_text_grey));
			}
		}
		cursorLCO_store.close();
		dbHandler.close();

		// Flag "001" selects the _jp string resources; any other value falls back to the _en ones.
		if (dataApplication.getFlagLan("lan").equals("001")) {
			coupon_btn.setText(getText(R.string.store_detail_coupon_jp));
			feature_btn.setText(getText(R.string.store_detail_featured_jp));
			goToMapText.setText(getText(R.string.store_detail_go_to_map_jp));
			bookmarkText.setText(getText(R.string.store_detail_bookmark_jp));
			reviewText.setText(getText(R.string.store_detail_review_jp));
			store_url_btn.setText(getText(R.string.store_detail_url_jp));
			store_facebook_btn.setText(getText(R.string.store_detail_facebook_jp));
			store_all_review_btn.setText(getText(R.string.store_detail_comment_jp));
			shareBgText.setText(getText(R.string.store_detail_share_jp));
			shareEmailText.setText(getText(R.string.store_detail_share_email_jp));
			shareLineText.setText(getText(R.string.store_detail_share_line_jp));
		} else {
			feature_btn.setText(getText(R.string.store_detail_featured_en));
			coupon_btn.setText(getText(R.string.store_detail_coupon_en));
			goToMapText.setText(getText(R.string.store_detail_go_to_map_en));
			bookmarkText.setText(getText(R.string.store_detail_bookmark_en));
			reviewText.setText(getText(R.string.store_detail_review_en));
			store_url_btn.setText(getText(R.string.store_detail_url_en));
			store_facebook_btn.setText(getText(R.string.store_detail_facebook_en));
			store_all_review_btn.setText(getText(R.string.store_detail_comment_en));
			shareBgText.setText(getText(R.string.store_detail_share_en));
			shareEmailText.setText(getText(R.string.store_detail_share_email_en));
			shareLineText.setText(getText(R.string.store_detail_share_line_en));
		}
		
		// Flag "002" gets smaller 10dip text on the two buttons, independent of the string choice
		// above.
		if (dataApplication.getFlagLan("lan").equals("002")) {
			feature_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			coupon_btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}

		// The share panel starts closed; share_img opens it, and the backdrop or the back key
		// closes it.
		shareGreyBgRelative.setVisibility(View.GONE);
		
		// set bookmark Register background here
		setBookmarkRegisterBg();

        // Disable otokuGuide share button 
		if (getApplicationContext().getPackageName().equalsIgnoreCase("jp.otokuguide.android")){
			share_img.setVisibility(View.GONE);
			share_img.setOnClickListener(null);
		}else{
			share_img.setOnLongClickListener(shareHintLongClick);
		}		
	} 
	
	/**
	 * Each of the two bookmark-style methods acts only in its own case, this one when no bookmark
	 * row remains, so either can be called after a toggle without a prior check. Opens and closes
	 * its own database handle.
	 */
	private void setBookmarkUnregisterBg() {
		//check book mark in database if it exists make background button here
		CreateDatabase dbHandler = new CreateDatabase(context);
		SQLiteDatabase database = dbHandler.open();
		
		BookMarkDAO bookMarkDAO = new BookMarkDAO(database);
		Cursor cursorBookMark_exist = bookMarkDAO.getExistBookMarkFromLCO_Store(LCO_Store_id);
		cursorBookMark_exist.moveToFirst();
		if (cursorBookMark_exist.getCount() == 0) {
			store_bookmark_linear.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			store_bookmark_icon.setImageDrawable(getResources().getDrawable(R.drawable.store_icon_bookmark_red));
			bookmarkText.setTextColor(ContextCompat.getColor(this, R.color.store_medium_grey_text));
			if (dataApplication.getFlagLan("lan").equals("001")) {
				bookmarkText.setText(getText(R.string.store_detail_bookmark_jp));
			} else {
				bookmarkText.setText(getText(R.string.store_detail_bookmark_en));
			}
		} 
		cursorBookMark_exist.close();
		dbHandler.close();
	}
	
	/**
	 * Switches the bookmark button to the grey registered look and text when at least one bookmark
	 * row exists for this store.
	 */
	private void setBookmarkRegisterBg() {
		//check book mark in database if it exists make background button here
		CreateDatabase dbHandler = new CreateDatabase(context);
		SQLiteDatabase database = dbHandler.open();
		
		BookMarkDAO bookMarkDAO = new BookMarkDAO(database);
		Cursor cursorBookMark_exist = bookMarkDAO.getExistBookMarkFromLCO_Store(LCO_Store_id);
		cursorBookMark_exist.moveToFirst();
		if (cursorBookMark_exist.getCount() > 0) {
			store_bookmark_linear.setBackgroundColor(ContextCompat.getColor(this, R.color.store_button_grey));
			store_bookmark_icon.setImageDrawable(getResources().getDrawable(R.drawable.store_icon_bookmarked));
			bookmarkText.setTextColor(ContextCompat.getColor(this, R.color.go_to_map_text_grey));
			if (dataApplication.getFlagLan("lan").equals("001")) {
				bookmarkText.setText(getText(R.string.store_detail_register_done_jp));
			} else {
				bookmarkText.setText(getText(R.string.store_detail_register_done_en));
			}
		} 
		cursorBookMark_exist.close();
		dbHandler.close();
	}

	/**
	 * Returns true when a bookmark row exists; the database handle is opened and closed within the
	 * call.
	 */
	public boolean isExistBookmark(int LCO_Store_id) {
		boolean is_bookMark = false;
		CreateDatabase dbHandler = new CreateDatabase(StoreActivity.this);
		SQLiteDatabase database = dbHandler.open();
		BookMarkDAO bookMarkDAO = new BookMarkDAO(database);
		// looks up the currently shown store
		Cursor cursor = bookMarkDAO.getExistBookMarkFromLCO_Store(this.LCO_Store_id);
		cursor.moveToFirst();

		if(cursor.getCount() > 0) {	
			 is_bookMark = true;
		} else {
			 is_bookMark = false;
		}
		cursor.close();
		dbHandler.close();
		return is_bookMark;
	}

	/**
	 * Loads the store on a new worker thread each call, so onActivityResult can call it again to
	 * refresh. View changes go through uiHandler messages, and image decoding runs on a second,
	 * nested thread. Any exception is printed, and the database is closed in finally.
	 */
	public void loadStoreInformation() {
		Thread thread = new Thread() {
			public void run() {
				SQLiteDatabase database = null;
				// get store detail from database and load address
				CreateDatabase dbHandler = null;

				try {
					dbHandler = new CreateDatabase(StoreActivity.this);
					database = dbHandler.open();

					DataBaseCommon dbCommon = new DataBaseCommon(database);
					Cursor cursorStoreCommon = dbCommon.getLCO_StoreInfo(LCO_Store_id);
					cursorStoreCommon.moveToFirst();
					if (cursorStoreCommon.getCount() > 0) {
						// Column positions follow the DataBaseCommon store query; columns 5, 8, 9
						// and 10 are not read here.
						name = cursorStoreCommon.getString(0);
						image = cursorStoreCommon.getString(1);
						store_summary = cursorStoreCommon.getString(2);
						store_detail = cursorStoreCommon.getString(3);
						coordinate = cursorStoreCommon.getString(4);
						face_url = cursorStoreCommon.getString(6);
						web_url = cursorStoreCommon.getString(7);
						feature_id = cursorStoreCommon.getString(11);
						categoryId = cursorStoreCommon.getInt(12); // category id
						areaId = cursorStoreCommon.getInt(13);
						coupon_flg = cursorStoreCommon.getString(14);
					} else {
						// With no row, the fields get empty text so later equals calls work, and
						// coupon_flg "0" hides the coupon button; categoryId and areaId keep their
						// earlier values.
						name = "";
						image = "";
						store_summary = "";
						store_detail = "";
						coordinate = "";
						face_url = "";
						web_url = "";
						feature_id = "";
						coupon_flg = "0";
					}

					cursorStoreCommon.close();

					// The title is posted first; the handler applies it while this thread carries
					// on.
					uiHandler.sendEmptyMessage(0);


					// check if the store directory contains each image, download missing ones
					/*****************************************************************
					 *  Display Store Bitmap
					 *****************************************************************/
					final String aImages[] = image.split(","); // image names are separated by ","
					// split drops trailing empty entries, so "a.jpg,b.jpg," gives a count of 2,
					// while an empty string gives one empty entry.
					final int imageCount = aImages.length; //

					// Indicator and ViewFlow counts are set from the names before any drawable
					// exists, so the dots match the name count even if some images fail.
					flowIndicator.setIndicatorCount(imageCount);
					viewFlow.setViewflowCount(imageCount);

					//check image exist
					if (imageCount > 0) {


						// When storage cannot be accessed, no images are loaded and this call
						// attaches no adapter to the ViewFlow.
						if (TravelDoorUtils.canAccessStorage(context)) {
							new Thread() {
								public void run() {

									bitmapBg = new Bitmap[imageCount];
									dBg = new Drawable[imageCount];

									Bitmap tmp_bmp = null;
									// For each name: use the cached file if present, otherwise
									// download it into the store folder when online and check
									// again. A file that exists but does not decode shows the
									// noimage resource instead.
									for (int i = 0; i < imageCount; i++) {
										String dir = new TravelDoorConstant().path_lco_store(cityCode, lanCode)
												+ aImages[i];
										Log.i("StoreActivity Images", " > Image[" + i + "] dir: " + dir);
										if (new File(dir).exists()) {
											// if exist meaning it downloaded
											// from this POI before
											bitmapBg[i] = BitmapFactory
													.decodeFile(dir);
											if (bitmapBg[i] != null) {
												tmp_bmp = resizeBitmap(bitmapBg[i]);
											} else {
												tmp_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
											}
											dBg[i] = TravelDoorUtils
													.getDrawableFromBitmap(getResources(),
															tmp_bmp);

										} else {
											// not exists, download bg
											Log.i("StoreActivity Images",
													" >> Image "
															+ aImages[i]
															+ " doesn't Exist!");
											// Offline, this slot of dBg stays null.
											boolean isInternet = TravelDoorUtils.checkInternetStatus(context);
											if (isInternet) {
												// Already off the UI thread: the download is done
												// here, so the file can be read right after it.
												DownloadPdf.DownloadFile(
																new ApiTravelDoor()
																		.path_download_store(cityCode,
																				lanCode,
																				aImages[i]),
																new File(new TravelDoorConstant()
																		.path_lco_store(cityCode,
																				lanCode)
																		+ new TravelDoorUtils()
																				.cutString(aImages[i])));

												if (new File(dir).exists()) {
													bitmapBg[i] = BitmapFactory
															.decodeFile(dir);
													if (bitmapBg[i] != null) {
														tmp_bmp = resizeBitmap(bitmapBg[i]);
													} else {
														tmp_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
													}
													dBg[i] = TravelDoorUtils
															.getDrawableFromBitmap(getResources(),
																	tmp_bmp);
												}
											}
										}
									}
									// Built off the main thread, but setViewFlow, which attaches
									// it, is posted to the main thread.
									imageAdapter = new ImageAdapter(StoreActivity.this, dBg);
									runOnUiThread(new Runnable() {
										public void run() {
											setViewFlow();
										}
									});
									// Releases the originals once every slot has been resized.
									bitmapBg = null;
								}
							}.start();
						}
					}

					// detail goes to the address text, summary to the description text
					if (!store_detail.equals("null") || store_detail.length() > MIN_CHARACTER) {
						try {
							// Each \r\n pair becomes a space before message 1 shows the detail and
							// cuts it to four lines.
							store_detail = store_detail.replaceAll("\\r\\n", " ");
							uiHandler.sendEmptyMessage(1);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Log.i("StoreActivity", " > SUMMARY: " + store_summary);
					Log.i("StoreActivity", " > DETAILS: " + store_detail);

					CategoriesDAO catdao = new CategoriesDAO(database);
					Cursor cursorCategory = catdao.getCategoryNameByCategoryId(categoryId);
					cursorCategory.moveToFirst();  
					categoryName = "";
					if (cursorCategory.getCount() > 0) {
						Log.i("StoreActivity", "Category Name: " + cursorCategory.getString(0));
						try {							
							categoryName = cursorCategory.getString(1) + "\u3000";
						} catch (Exception e) {
							e.printStackTrace();
						}
						categoryName = categoryName + cursorCategory.getString(0);
						uiHandler.sendEmptyMessage(3);
					}
					cursorCategory.close();

					// Empty links hide their buttons through messages 4 and 5; onClick still
					// guards the same empty cases.
					if (web_url.equals("")) {
						uiHandler.sendEmptyMessage(4);
					}

					if (face_url.equals("")) {
						uiHandler.sendEmptyMessage(5);
					}

					// The all-reviews button is hidden (6) when no rating with a comment exists
					// and shown (9) otherwise, so it follows the data on every reload.
					CommentsDAO comDao = new CommentsDAO(database);
					Cursor cursor = comDao.getRatingCountsWithComments(LCO_Store_id);
					cursor.moveToLast();
					// hide see all comment button if there is no comment for this store
					
					if (cursor.getCount() == 0) {
						uiHandler.sendEmptyMessage(6);
					} else {
						uiHandler.sendEmptyMessage(9);
					}
					cursor.close();

					// Message 8 goes out after feature_id and coupon_flg are set, so
					// initFeatureBtn and processCoupon see them; the timer then broadcasts once
					// after its delay.
					uiHandler.sendEmptyMessage(8);
					setStarView();				
					setTimer();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dbHandler != null) {
						try {
							dbHandler.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		thread.start();
	}
	
	
	/**
	 * Scales a bitmap to flowViewWidth and draws it centred into a flowViewWidth by finalHeight
	 * frame, changing the shared fields scale, offsetX, offsetY and finalHeight. Before the height
	 * is fixed, a short image lowers finalHeight to its own scaled height and a tall one is
	 * cropped. Example: width 1080, finalHeight 810, a 1000x1000 image scales by 1.08 to 1080
	 * high, so offsetY = (810-1080)/2 = -135 and 135 px is cut from top and bottom.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		scale = ((float) flowViewWidth) / width;
		scaledHeight = (int) (scale * height);

		// First time
		if (!setflowViewHeight) {
			// Example: an 800x600 image at width 1080 scales by 1.35 to 810, equal to finalHeight,
			// so finalHeight stays 810 with no offset.
			if (scaledHeight <= finalHeight) {
			 finalHeight = scaledHeight;
			 offsetY = 0;
			} else {
				offsetY = (finalHeight - scaledHeight) / 2;
			}
			// Message 7 sizes the ViewFlow to the height chosen here.
			uiHandler.sendEmptyMessage(7);
		} else {
			// Once the height is fixed, a shorter image is scaled to fill the height and cropped
			// at the sides. Example: 2000x1000 at width 1080 is 540 high, under 810; scale becomes
			// 0.81, width 1620, so offsetX = (1080-1620)/2 = -270.
			if (scaledHeight < finalHeight) {
				// height is less than finalHeight need to resize with finalHeight
				scale = ((float) finalHeight) / height;
				int scaledWidth = (int) (width * scale);

				int diffX = flowViewWidth - scaledWidth;
				offsetX = diffX / 2;
				offsetY = 0;
			} else if (scaledHeight >= finalHeight) {
				int diffY = finalHeight - scaledHeight;
				offsetX = 0;
				offsetY = diffY / 2;
			}
		}
		// The output is sized to the frame, not to the scaled image; whatever falls outside after
		// the transform is clipped by the canvas.
		resizedBitmap = Bitmap.createBitmap(flowViewWidth, finalHeight, bitmap.getConfig());
		Canvas canvas = new Canvas(resizedBitmap);
		Matrix transformation = new Matrix();
		// Scaling is applied before translation, so the offsets are in output pixels.
		transformation.postScale(scale, scale);
		transformation.postTranslate(offsetX, offsetY);
		canvas.drawBitmap(bitmap, transformation, null);
		return resizedBitmap;
	}
	

	/**
	 * Routes every click registered in initIconFixed; the base class handler runs first.
	 */
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent intent;
		switch (view.getId()) {
		case R.id.store_back://btn_back
			onBackPressed();
			break;
			
		case R.id.share_img://share
			shareGreyBgRelative.setVisibility(View.VISIBLE);
			break;
			
		case R.id.coupon_btn:
			System.out.println("stateCoupon------:" + stateCoupon);
			// When the user already holds this coupon, CouponActivity opens with the coupon fields
			// copied by ProcessCouponTask. Otherwise ProcessAddPointTask checks the pin and
			// records the claim; pin_code was set by processCoupon from the stored coupon, or ""
			// when none was found.
			if (stateCoupon) {
				Intent i = new Intent(this, CouponActivity.class);	
				Bundle bu = new Bundle();
				bu.putInt("LCO_Store_id", LCO_Store_id);
				bu.putString("nameStore", name);
				bu.putInt("couponId", myCouponId);
				bu.putString("couponInfo", myCouponInfo);
				System.out.println("myCouponInfo---------:" + myCouponInfo);
				bu.putString("couponImage", myCouponImage);
				bu.putString("couponExpiry", myCouponExpiry);
				bu.putString("couponStartDate", myCouponStart);
				bu.putString("couponInfoToShow", myCouponInfoToShow);
				i.putExtras(bu);
				startActivityForResult(i, REQUEST_CODE_STORE_ACTIVITY);
			} else {
				Log.i("StoreActivity", "pin code is " + pin_code);
				new ProcessAddPointTask(pin_code).execute("");
			}
			break;

		case R.id.feature_btn:
			Intent featureIntent;
			try {
				featureIntent = new Intent(this, FeatureDetailActivity.class);
				featureIntent.putExtra("store_id", LCO_Store_id);
				featureIntent.putExtra("from_store", true);
				startActivityForResult(featureIntent, REQUEST_CODE_STORE_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.store_go_to_map_linear:
			CreateDatabase dbHandler = new CreateDatabase(context);
			SQLiteDatabase database = dbHandler.open();
			LCO_storeDAO lco_dao = new LCO_storeDAO(database);
			Cursor cursorLCO_store = lco_dao.getExistLCO_StoreById(LCO_Store_id);
			// Same empty column 8 test as in initIconFixed; when it hits, the cursor and database
			// are closed before the early break, since the break skips the closes below.
			if (cursorLCO_store.getCount() > 0) {
				cursorLCO_store.moveToFirst();
				if (cursorLCO_store.getString(8).equals("")) {
					String alertMessage;
					
					if (dataApplication.getFlagLan("lan").equals("001")) {
						alertMessage = (String) getText(R.string.store_detail_map_alert_jp);
					} else { 
						alertMessage = (String) getText(R.string.store_detail_map_alert_en);
					}
					TravelDoorUtils.showDialog(alertMessage, this);
					cursorLCO_store.close();
					dbHandler.close();
					break;
				}
			}
			cursorLCO_store.close();
			dbHandler.close();
			
			// flagMap 2 is stored in the shared application object before MapActivity starts; the
			// result returns under REQUEST_CODE_STORE_ACTIVITY_2.
			dataApplication.setFlagMap("flagMap", 2);
			intent = new Intent(this, MapActivity.class);
			intent.putExtra("LCO_Store_id", LCO_Store_id);
			intent.putExtra("storeOrLCO_Store", "LCO_Store");
			intent.putExtra("detail_to_map", "detail_to_map");
			intent.putExtra("justMapView", true);
			intent.putExtra("category_id", categoryId);
			intent.putExtra("coordinate", coordinate);
			intent.putExtra("rating", storeRank);
			intent.putExtra("storeName", name);
			startActivityForResult(intent, REQUEST_CODE_STORE_ACTIVITY_2);
			break;
		case R.id.store_bookmark_linear:
			CreateDatabase dbHandler1 = new CreateDatabase(StoreActivity.this);
			SQLiteDatabase database1 = dbHandler1.open();
			BookMarkDAO bookMarkDAO = new BookMarkDAO(database1);
			int category_id;
			// Toggles the bookmark: an existing one is deleted; otherwise one is inserted with the
			// store's category id, 0 when none is found, and the current app id.
			if (isExistBookmark(LCO_Store_id)) {
				bookMarkDAO.deleteBookMarkByLCO_store_id(LCO_Store_id);
				dbHandler1.close();
				setBookmarkUnregisterBg();
			} else {
				DataBaseCommon dbCommon = new DataBaseCommon(database1);
				Cursor cursor =  dbCommon.getCate_idFromLCO_id(LCO_Store_id);
				cursor.moveToFirst();
				category_id = 0;
				if (cursor.getCount() > 0) {
					category_id = cursor.getInt(0);
				}
				cursor.close();

				bookMarkDAO.insertBookMark(category_id, 0, LCO_Store_id, 0,
						dataApplication.getCurrentAppId("CurrentAppId"));

				System.out.println("category_id = " + category_id);
				dbHandler1.close();
						
				setBookmarkRegisterBg();
			
				// Also records the id as a newly added favorite, unless either favorite list
				// already holds it.
				setStoreIdForFavoriteStoreCount();
				
			}
			
			break;
		case R.id.store_review_linear:
			intent = new Intent();
			intent.setClass(this, AddCommentActivity.class);
			intent.putExtra("LCO_Store_id", LCO_Store_id);
			// Returning OK under REQUEST_CODE_STORE_ACTIVITY reloads the store, which refreshes
			// its rating.
			startActivityForResult(intent, REQUEST_CODE_STORE_ACTIVITY);
			break;
		case R.id.store_address_relative: // Add "See more" on address
			intent = new Intent();
			intent.setClass(this, StoreMoreInfoActivity.class);
			intent.putExtra("LCO_Store_id", LCO_Store_id);
			startActivity(intent);
			break;
		case R.id.store_url_btn: // add web URL
			//show alert here if url is not set
			String url2 = "";
			// An empty URL shows an alert; otherwise the page opens in a viewer only when online.
			// The try catches launch failures such as no app able to handle the URI.
			if (web_url.equals("")) {
				//show alert
				String alertMessage;
				if (dataApplication.getFlagLan("lan").equals("001")) {
					alertMessage = (String) getText(R.string.store_url_alert_jp);
				} else { 
					alertMessage = (String) getText(R.string.store_url_alert_en);
				}
				TravelDoorUtils.showDialog(alertMessage, context);
			} else {
				url2 = web_url;
				try {
					boolean isInternet = TravelDoorUtils.checkInternetStatus(context);
					if (isInternet) {
						startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)), REQUEST_CODE_STORE_ACTIVITY);
					} else {							
						String alertMessage;
						if (dataApplication.getFlagLan("lan").equals("001")) {
							alertMessage = (String) getText(R.string.slide_network_alert_jp);
						} else { 
							alertMessage = (String) getText(R.string.slide_network_alert_en);
						}
						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						alert.setMessage(alertMessage)
						.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
						         public void onClick(DialogInterface dialog, int id) {
						             dialog.cancel();
						         }
						     });
						alert.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Same flow as the web button, using face_url.
		case R.id.store_facebook_btn: // add Facebook
			String url3 = "";
			//show alert here if facebook url is not set
			if (face_url.equals("")) {
				String alertMessage;
				if (dataApplication.getFlagLan("lan").equals("001")) {
					alertMessage = (String) getText(R.string.store_facebook_alert_jp);
				} else { 
					alertMessage = (String) getText(R.string.store_facebook_alert_en);
				}
				TravelDoorUtils.showDialog(alertMessage, context);
			} else {
				url3 = face_url;
				try {
					boolean isInternet = TravelDoorUtils.checkInternetStatus(context);
					if (isInternet) {
						startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url3)), REQUEST_CODE_STORE_ACTIVITY);
					}  else {							
						String alertMessage;
						if (dataApplication.getFlagLan("lan").equals("001")) {
							alertMessage = (String) getText(R.string.slide_network_alert_jp);
						} else { 
							alertMessage = (String) getText(R.string.slide_network_alert_en);
						}
						AlertDialog.Builder alert = new AlertDialog.Builder(context);
						alert.setMessage(alertMessage)
						.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
						         public void onClick(DialogInterface dialog, int id) {
						             dialog.cancel();
						         }
						     });
						alert.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.store_all_review_btn:
			CreateDatabase dbHandler2 = new CreateDatabase(this);
			SQLiteDatabase database2 = dbHandler2.open();
			CommentsDAO comDao = new CommentsDAO(database2);
			// Counted again at tap time, since the button's visibility comes from an earlier load.
			Cursor cursor = comDao.getRatingCountsWithComments(LCO_Store_id);
			cursor.moveToLast();
			Log.i("StoreActivity", "There are " + cursor.getCount() + " Rating with Comments "); 
			if (cursor.getCount() == 0) { // display alert if there is no comment
				String alertMessage;
				if (dataApplication.getFlagLan("lan").equals("001")) {					
					alertMessage = (String) getText(R.string.store_review_alert_jp);
				}else {
					alertMessage = (String) getText(R.string.store_review_alert_en);
				}
				TravelDoorUtils.showDialog(alertMessage, context);
			} else {
				intent = new Intent();
				intent.setClass(this, StoreCommentActivity.class);
				intent.putExtra("LCO_Store_id", LCO_Store_id);
				startActivity(intent);
			}
			cursor.close();
			dbHandler2.close();
			break;

		// Tapping the grey backdrop closes the share panel.
		case R.id.share_grey_bg_relative:
			shareGreyBgRelative.setVisibility(View.GONE);
			break;
			
		case R.id.share_email_relative:
			try {
				String message = getMessageBody();
				
				// The body comes from getMessageBody and the store name is the subject; any
				// failure, including no app to send with, shows an alert.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				
			} catch (Exception activitynotfound) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("No email client is installed!");
				alert.setNegativeButton(getResources().getString(
						R.string.general_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alert.show();
			} 
			break;
			
		case R.id.share_line_relative:
			if (hasLineApp()) {
				try {
					Intent lineIntent = new Intent();
					lineIntent.setAction(Intent.ACTION_VIEW);
					
					String message2send = getMessageBody();
					
					String encodedMessage = "";
					try {
						// URLEncoder uses form encoding, so a space becomes "+"; if encoding fails
						// the message is sent empty.
						encodedMessage = URLEncoder.encode(message2send, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Opens the text URI of the app checked by hasLineApp; a launch failure or a
					// missing app shows the same alert.
					lineIntent.setData(Uri.parse("line://msg/text/" + encodedMessage));
					startActivity(lineIntent);		
				} catch (Exception e) {
					e.printStackTrace();
					showLineAlert();
				}
			} else {
				showLineAlert();
			}
			
			break;
		}
	}
	
	/**
	 * Sends one "BookMarkActivity" broadcast after the delay held in the timer_recycle_bitmap
	 * resource, taken in milliseconds by Timer.schedule. Cancelling inside the task ends the
	 * timer's thread; each load creates a new timer.
	 */
	private void setTimer() {
		int adsInerVal = getResources().getInteger(R.integer.timer_recycle_bitmap);	
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {		
			@Override
			public void run() {
				Intent intent = new Intent("BookMarkActivity");
				sendBroadcast(intent);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, adsInerVal);
	}

	/**
	 * Appends the store id to the comma-separated unregistered-favorite list unless either list
	 * already holds it. Example: lists "12,15" and "20" with id 18 give "12,15,18"; id 15 leaves
	 * them unchanged; an empty list becomes "18".
	 */
	private void setStoreIdForFavoriteStoreCount() {
		String tmpStoreIds = dataApplication.getUnregisterdFavoriteStoreIds();
		
		String registedStoreIds = dataApplication.getRegisterdFavoriteStoreIds();
		boolean isValideRecord = isValidateRecord(tmpStoreIds, registedStoreIds);
		if (isValideRecord) {
			if (tmpStoreIds.length() > 0) {
				String tmpId = tmpStoreIds + "," + LCO_Store_id;
				dataApplication.setUnregisterdFavoriteStoreIds(tmpId);
			} else {
				dataApplication.setUnregisterdFavoriteStoreIds(LCO_Store_id + "");
			}
		}
	}
	
	/**
	 * Returns false when the store id matches any entry of either list. Entries are compared as
	 * whole strings, so id 5 does not match "15".
	 */
	private boolean isValidateRecord(String tmpId, String registedId) {
		boolean idValidate = true;
		
		if (tmpId.length() > 0) {
			String[] tmpids = tmpId.split(",");
			for (String id : tmpids) {
				if (id.equals(LCO_Store_id + "")) {
					idValidate = false;
				}
			}
		}
		
		if (registedId.length() > 0) {
			String[] tmpids = registedId.split(",");
			for (String id : tmpids) {
				if (id.equals(LCO_Store_id + "")) {
					idValidate = false;
				}
			}
		}
		return idValidate;
	}

	/**
	 * Builds the share text in the app language: name, area, category, detail and summary, then
	 * website, face_url and map lines only when their values are non-empty. The area name is
	 * looked up by areaId in its own database session.
	 */
	private String getMessageBody() {
		// get area name 
		CreateDatabase dbHandler1 = new CreateDatabase(this);
		AreaDAO ad = new AreaDAO(dbHandler1.open());
		Cursor cursorArea = ad.getAreaNameByAreaId(areaId);
		cursorArea.moveToFirst();
		String areaCaption = "";
		if (cursorArea.getCount() > 0) {
			areaCaption = cursorArea.getString(0); // area_name
		}
		cursorArea.close();
		dbHandler1.close();
		
		// The colon separator becomes a comma; for example "35.1:139.2" becomes "35.1,139.2", used
		// as both query and centre of a Google Maps link at zoom 17.
		String coord = coordinate.replaceAll(":", ",");
		String google_map = "http://maps.google.com/maps?q=" + coord + "&ll=" + coord + "&z=17";
		String share_subject = "";
		
		if (dataApplication.getFlagLan("lan").equals("001")) {
			share_subject = getText(R.string.share_spot_name_jp) + name + "\n"
					+ getText(R.string.share_area_jp) + areaCaption + "\n"
					+ getText(R.string.share_category_jp) + categoryName + "\n\n"
					+ getText(R.string.share_spot_info_jp) + store_detail + "\n\n"
					+ getText(R.string.share_overview_jp) + store_summary + "\n\n";
			
			if (!web_url.equals("")) {
				share_subject += getText(R.string.share_website_jp) + web_url + "\n\n";
			}
			
			if (!face_url.equals("")) {
				share_subject += getText(R.string.share_facebook_jp) + face_url + "\n\n";
			}
			
			if (!coordinate.equals("")) {
				share_subject += getText(R.string.share_map_jp) + google_map + "\n\n";
			}
		} else{
			share_subject = getText(R.string.share_spot_name_en) + name + "\n"
					+ getText(R.string.share_area_en) + areaCaption + "\n"
					+ getText(R.string.share_category_en) + categoryName + "\n\n"
					+ getText(R.string.share_spot_info_en) + store_detail + "\n\n"
					+ getText(R.string.share_overview_en) + store_summary + "\n\n";
			
			if (!web_url.equals("")) {
				share_subject += getText(R.string.share_website_en) + web_url + "\n\n";
			}
			
			if (!face_url.equals("")) {
				share_subject += getText(R.string.share_facebook_en) + face_url + "\n\n";
			}
			
			if (!coordinate.equals("")) {
				share_subject += getText(R.string.share_map_en) + google_map + "\n\n";
			}
		}
		
		return share_subject;
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed, which leaves
	 * the result false.
	 */
	private boolean hasLineApp() {
		boolean hasApp = false;
		
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("jp.naver.line.android", PackageManager.GET_ACTIVITIES);
			hasApp = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return hasApp;
	}

	/**
	 * Chooses the text by lanCode read in onCreate, not by the current language flag.
	 */
	private void showLineAlert() {
		String alertMessage = "";
		if (lanCode.equals("001")) {
			alertMessage = getString(R.string.optional_tour_detail_line_alert_jp);
		} else {
			alertMessage = getString(R.string.optional_tour_detail_line_alert_en);
		}

		TravelDoorUtils.showDialog(alertMessage, context);
	}

	/**
	 * Checks in order: an open share panel only closes; a launch from a feature store just
	 * finishes; a launch from the bookmark screen opens the map screen with info; a map launch
	 * either reopens the map, when fromActivity is present, or returns RESULT_OK with a loading
	 * toast; otherwise the store id and rating are returned.
	 */
	@Override
	public void onBackPressed() {
		if (shareGreyBgRelative.getVisibility() == View.VISIBLE) {
			shareGreyBgRelative.setVisibility(View.GONE);
		} else if(fromFeatureStore) {
			finish();
		} else if (thisIntent.getBooleanExtra("fromBookMark", false)) {
			// Back from bookmarkActivity
			startActivity(TravelDoorUtils.BackToMapWithInfo(thisIntent,
					getApplication()));
			finish();
		} else if (map_to_detail.equals("map_to_detail")) {
			if(thisIntent.hasExtra("fromActivity")) {
				startActivity(TravelDoorUtils.BackToMapWithInfo(thisIntent, getApplication()));
			} else {
				this.setResult(RESULT_OK);
			}
			
			Toast.makeText(context, TravelDoorUtils.getStringWithLan(context, "general_loading_",
					dataApplication.getFlagLan("lan")), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("LCO_Store_id", LCO_Store_id);
			intent.putExtra("store_rating", storeRank);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Claims the coupon: compares the pin with the stored coupon on a background thread and, for a
	 * logged-in account, posts the claim to the server. The result is "" for no coupon or a wrong
	 * pin, "0" for no account or a failed call, and "1" when the server answers OK.
	 */
	class ProcessAddPointTask extends AsyncTask<String, String, Object> {
		private String enteredPinCode;

		public ProcessAddPointTask(String pinCode) {
			enteredPinCode = pinCode;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, showing a loading message in the app
			// language.
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_",
					dataApplication.getFlagLan("lan")));
			prog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			return addPointForCoupon(params);
		}

		protected String addPointForCoupon(String... params) {
			boolean correctPin = true;
			CouponBean cb = getCouponFromDB();
			
			// Without an unexpired stored coupon the claim fails the same way as a wrong pin.
			if (cb == null) {
				correctPin = false;
			} else {
				try {
					String mPin = cb.getPin_code();
					correctPin = enteredPinCode.equals(mPin);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			
			if (correctPin == false) {
				return "";
			}
			
			int user_id = dataApplication.getAccount_ID("Account_ID");
			String add_point = "0"; // if user account failed then add_point = 0 or false
			// Account id 0 means no account, so the server is not called; onAddPointResult still
			// treats "0" as success.
			if (user_id == 0) {
				return add_point;
			}

			int coupon_id;
			try {
				coupon_id = cb.get_id();
				String responseAddPoint = addPoint(user_id + "", coupon_id + "");
				add_point = processJsonAddPoint(responseAddPoint);
			}catch (Exception e) {
				e.printStackTrace();
				return "0";
			}	
			return add_point;
		}

		@Override
		protected void onPostExecute(Object result) {
			onAddPointResult((String) result);
		}
		
		/**
		 * Only null or "" counts as failure; "0" and "1" both record a got-coupon row, with the
		 * value passed as patent_coupon_id, and open CouponActivity.
		 */
		protected void onAddPointResult(String addpoint) {
			if (addpoint == null || addpoint.equals("")) { //Failed
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setMessage(TravelDoorUtils.getStringWithLan(context, "store_message_pincode_invalid_",
						dataApplication.getFlagLan("lan")))
						.setPositiveButton(getResources().getString(
								R.string.general_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
				alert.show();
			} else { // Coupon
				CouponBean cb = getCouponFromDB();
				insertGotCoupon(cb, addpoint);
				Intent i = new Intent(StoreActivity.this, CouponActivity.class);
				Bundle bu = new Bundle();
				bu.putInt("LCO_Store_id", LCO_Store_id);
				bu.putString("nameStore", name);
				bu.putInt("couponId", myCouponId);
				bu.putString("couponInfo", myCouponInfo);
				bu.putString("couponImage", myCouponImage);
				bu.putString("couponExpiry", myCouponExpiry);
				bu.putString("couponInfoToShow", myCouponInfoToShow);
				i.putExtras(bu);
				startActivityForResult(i, REQUEST_CODE_STORE_COUPON);
			}
			// The dialog is closed after either branch.
			prog.dismiss();
		}
	}
	
	/**
	 * Returns "1" only for a JSON reply whose Status is "OK"; any other status, a missing key or
	 * non-JSON text such as addPoint's error message gives "0".
	 */
	public String processJsonAddPoint(String response) {
		//{ "Status":"OK"} 
		String addPoint = "0";
		try {
			JSONObject json = new JSONObject(response);	
            String status =	json.getString("Status"); 
			if (status.equals("OK")) {
				addPoint = "1";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addPoint;
	}
	
	/**
	 * Posts user_id and coupon_id as multipart form fields to ApiTravelDoor.ADD_POINT and returns
	 * the body text; an empty body gives "", and a protocol or I/O error gives a fixed message.
	 * Runs on ProcessAddPointTask's background thread; the connection manager is shut down in
	 * finally whatever happens.
	 */
	public String addPoint(String user_id, String coupon_id) {
		String response = "";
		// new HttpClient
		HttpClient httpClient = new DefaultHttpClient();
		String url = ApiTravelDoor.ADD_POINT;
		// new HttpPost with url
		HttpPost post = new HttpPost(url);
		// set the value with MultipartEntity
		try {
			// add data
			MultipartEntity reqEntity = new MultipartEntity();			
			reqEntity.addPart("user_id", new StringBody(user_id));
			reqEntity.addPart("coupon_id", new StringBody(coupon_id));
			post.setEntity(reqEntity);

			// Send request
			HttpResponse httpResponse = httpClient.execute(post);
			HttpEntity resEntity = httpResponse.getEntity();

			if (resEntity != null) {
				response = TravelDoorUtils.convertStreamToString(resEntity.getContent());
				System.out.println("add point-----========:" + response);
			}
			
		} catch (ClientProtocolException e) {
			response = "you must check internet or server again";
		} catch (IOException e) {
			response = "you must check internet or server again";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
        return response;
    }
	
	/**
	 * Records that this account holds the coupon, with the store name and current app id;
	 * getGotCoupon reads these rows back.
	 */
	public void insertGotCoupon(CouponBean cb, String patent_coupon_id) {
		int account_id = dataApplication.getAccount_ID("Account_ID");
		
		CreateDatabase dbHandler = new CreateDatabase(context);
		SQLiteDatabase database = dbHandler.open();
		GotCouponDAO ad = new GotCouponDAO(database);
		ad.insertGotCoupon(cb.get_id(), cb.getStore_id(), account_id + "", patent_coupon_id, name, myApplicationId);

		dbHandler.close();  
	}
	
	/**
	 * Refreshes the store's coupon; cb is the stored unexpired coupon or null. Online, the server
	 * is asked using the stored store id and last update date, or this store id and an empty date
	 * when nothing is stored; offline the response is "".
	 */
	class ProcessCouponTask extends AsyncTask<String, String, Object> {
		private CouponBean cb;

		public ProcessCouponTask(CouponBean cb) {
			this.cb = cb;
		}

		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_",
					dataApplication.getFlagLan("lan")) + "...");
			prog.show();
		}

		@Override
		protected Object doInBackground(String... params) {
			return fetchCouponInBackground(params);
		}

		protected String fetchCouponInBackground(String... params) {
			Log.i("Store:ProcessCouponTask", "LCO_Store_id  -coupon   = " + LCO_Store_id);
			String response="";
			boolean isInternet = TravelDoorUtils.checkInternetStatus(context);

			if (isInternet) {
				response = cb != null ? TravelDoorUtils.getCouponFromServer(cb.getStore_id(), cb.getLast_updated_date())
						: TravelDoorUtils.getCouponFromServer(LCO_Store_id + "", "");
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object result) {
			onCouponResult((String) result);
		}

		/**
		 * A response containing "Coupon_data" is parsed; a valid bean is inserted when nothing was
		 * stored and updated otherwise, and its fields feed the coupon extras. Without that text
		 * the stored coupon is used if there is one. The button is hidden when no coupon is
		 * available.
		 */
		protected void onCouponResult(String couponString) {
			try {
				// contains is a substring test on the raw response text, not a JSON key check.
				if (couponString.contains("Coupon_data")) {
					// 1. convert string to bean
					CouponBean bean = getBean(couponString);
					if (bean != null) { 
						// 2. save coupon to database here
						if (cb == null) {
							insertCoupon(bean);
						} else {
							updateCoupon(bean);
						}
						 myCouponId = bean.get_id();
						 myCouponImage = bean.getCoupon_image();
						 myCouponInfo = bean.getCoupon_info();
						 myCouponExpiry = bean.getExpire_date();
						 myCouponStart = bean.getCoupon_start_date();
						 myCouponInfoToShow = bean.getCoupon_info_to_show();
						 
						 coupon_btn.setVisibility(View.VISIBLE);
					} else {
						coupon_btn.setVisibility(View.GONE);
						coupon_btn.setOnClickListener(null);
					}
				} else {
					if (cb == null) {
						coupon_btn.setVisibility(View.GONE);
						coupon_btn.setOnClickListener(null);
					} else {
						 myCouponId = cb.get_id();
						 myCouponImage = cb.getCoupon_image();
						 myCouponInfo = cb.getCoupon_info();
						 myCouponExpiry = cb.getExpire_date();
						 myCouponStart = cb.getCoupon_start_date();
						 myCouponInfoToShow = cb.getCoupon_info_to_show();
						 coupon_btn.setVisibility(View.VISIBLE);
					}
				}
	
				GotCouponBean gcb = getGotCoupon();
				// Decides what a tap on the coupon button does; see onClick.
				stateCoupon = (gcb != null) ? true : false;
	
				// Checked last, so it overrides any visibility set above; the click listener stays
				// attached.
				if (coupon_flg.equals("0")) {
					coupon_btn.setVisibility(View.GONE);
				}
				prog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				prog.dismiss();
			}
		}
	}
	
	/**
	 * Runs on the main thread from message 8, as AsyncTask.execute requires. A null stored coupon
	 * makes getPin_code throw, which is caught and leaves pin_code "".
	 */
	public void processCoupon() { // process local database and update
		CouponBean gotCoupon = getCouponFromDB();
		try {
			pin_code = gotCoupon.getPin_code();
			Log.i("PIN", pin_code);
		} catch (Exception e) {
			pin_code = "";
		}

		ProcessCouponTask myTask = new ProcessCouponTask(gotCoupon);
		myTask.execute(""); 
	}
	
	/**
	 * Returns column 0 of the store's coupon-info query, or "" when no row exists; the handle is
	 * closed in both branches.
	 */
	public String couponInfo() {
			String couponInfo = "";
			// load from local store database
			CreateDatabase dbHandler = new CreateDatabase(this);
			SQLiteDatabase database = dbHandler.open();
			LCO_storeDAO lDao = new LCO_storeDAO(database);

			Cursor cursorCouponInfo = lDao.getCouponInfo(LCO_Store_id);
			cursorCouponInfo.moveToFirst();
			if (cursorCouponInfo.getCount() > 0) {
				couponInfo = cursorCouponInfo.getString(0);
				cursorCouponInfo.close();
				dbHandler.close();
			}else{
				cursorCouponInfo.close();
				dbHandler.close();
			}

			return couponInfo;
		}
	
	/**
	 * Returns column 1 of the application row for myApplicationId, or "" when there is no row or
	 * on error; onStart uses it as the city name.
	 */
	public String getNameFromCity() {
		String areaName = "";
		CreateDatabase dbHandler = null;
		try {
			dbHandler = new CreateDatabase(context);
			SQLiteDatabase database = dbHandler.open();
			ApplicationsDAO qd = new ApplicationsDAO(database);
			Cursor cursor = qd.getAllApplicationsById(myApplicationId);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				areaName = cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
		   e.printStackTrace();
		}finally{
			if(dbHandler != null){
				dbHandler.close();
			}
		}
		return areaName;
	}

	/**
	 * Today's date as a four-digit year, month and day joined by hyphens, in the default time
	 * zone.
	 */
	public String getTimeDate() {
		Calendar calendar = Calendar.getInstance();
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
	
	/**
	 * Saves a coupon received from the server; the image value is first passed through cutString.
	 */
	public void insertCoupon(CouponBean cb) {
		CreateDatabase dbHandler = new CreateDatabase(context);
		SQLiteDatabase database = dbHandler.open() ;
		CouponDAO cDao = new CouponDAO(database); 
		String bitmapString = new TravelDoorUtils().cutString(cb.getCoupon_image());

		Log.i("StoreActivity", "CouponDAO: bean couponId " + cb.get_id() + " bean got CouponInfo:" + cb.getCoupon_info());
		cDao.insertCoupon(cb.get_id(), cb.getStore_id(), cb.getPin_code(), cb.getExpire_date(), 
				cb.getApplication_id(), cb.getInserted_date(), cb.getLast_updated_date(), bitmapString,
				cb.getCoupon_info(), cb.getPoint(), cb.getCoupon_info_to_show(), cb.getCoupon_start_date(),
				cb.getCoupon_type(), cb.getCoupon_label(), cb.getCoupon_flg());
		dbHandler.close();
	}
	
	/**
	 * Overwrites the stored coupon row with the fields of cb.
	 */
	public void updateCoupon(CouponBean cb) {
		CreateDatabase dbHandler = new CreateDatabase(context);
		SQLiteDatabase database = dbHandler.open();
		CouponDAO cDao = new CouponDAO(database);

		cDao.updateCoupon(cb.get_id(), cb.getStore_id(), cb.getPin_code(), cb.getExpire_date(),
				cb.getApplication_id(), cb.getInserted_date(), cb.getLast_updated_date(),
				cb.getCoupon_image(), cb.getCoupon_info(), cb.getPoint(), cb.getCoupon_info_to_show(),
				cb.getCoupon_start_date(), cb.getCoupon_type(), cb.getCoupon_label(), cb.getCoupon_flg());
		dbHandler.close();
	}
	
	// get bean from updated String
	public CouponBean getBean(String response) {
		// Parses the Coupon_data value as a nested JSON object. Every field except
		// coupon_info_to_show, default "", and coupon_start_date, default "0000-00-00", is
		// required; a missing one throws JSONException and yields null, as does an empty
		// Coupon_data. coupon_flg is always 1, and the user id slot holds myApplicationId.
		CouponBean cb = null;
		try {
			JSONObject json = new JSONObject(response);
			String couponString = json.getString("Coupon_data");
			if (couponString == null || couponString.equals("")) {

			} else {
				json = new JSONObject(couponString);

				int _id =  json.getInt("id");
				String store_id = json.getString("store_id");
				String coupon_image = json.getString("coupon_image");
				String coupon_info = json.getString("coupon_info");
				String expire_date = json.getString("expire_date");
				String pin_code = json.getString("pin_code");
				int point = json.getInt("point");
				String inserted_date = json.getString("inserted_date");
				String last_updated_date = json.getString("updated_date");
				String coupon_info_to_show = "";
				try {
					if (json.has("coupon_info_to_show")) {
						coupon_info_to_show = json.getString("coupon_info_to_show");
					}

				} catch(Exception e) {
					e.printStackTrace();
				}

				String coupon_start_date = "0000-00-00";
				try {
					if(json.has("coupon_start_date")){
						coupon_start_date = json.getString("coupon_start_date");
					}

				} catch(Exception e) {
					e.printStackTrace();
				}
				String coupon_type = json.getString("coupon_type");
				String coupon_label = json.getString("coupon_label");				
				String user_id = myApplicationId + "";
				int coupon_flg = 1; 

				cb = new CouponBean(_id, store_id, pin_code, expire_date ,
						 user_id, inserted_date, last_updated_date, coupon_image,
				                 coupon_info, point, coupon_info_to_show, coupon_start_date, coupon_type, coupon_label, coupon_flg);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cb;
	}
	
	/**
	 * Reads the first coupon row for this store and app; columns 0 to 14 map in order to the
	 * bean's constructor arguments. A coupon whose expiry in Unix seconds is at or before now
	 * counts as absent, as does any read error; an expiry equal to the current second already
	 * gives null.
	 */
	public CouponBean getCouponFromDB() {
		CouponBean cb = null;

		// load from local store database
		CreateDatabase dbHandler = new CreateDatabase(this);
		SQLiteDatabase database = dbHandler.open();
		CouponDAO cDao = new CouponDAO(database);

		// Get bean
		Cursor cursorCoupon = cDao.getCouponWithStoreId(LCO_Store_id, myApplicationId);
		if (cursorCoupon.getCount() > 0) {
			try {
				cursorCoupon.moveToFirst();
				int coupon_id = cursorCoupon.getInt(0);
				String store_id = cursorCoupon.getString(1);
                String pin_code = cursorCoupon.getString(2);
                String expire_date = cursorCoupon.getString(3); 
				String user_id = cursorCoupon.getString(4);
				String inserted_date = cursorCoupon.getString(5);
				String last_updated_date = cursorCoupon.getString(6);
				String coupon_image = cursorCoupon.getString(7);
				String coupon_info = cursorCoupon.getString(8);
				int point = cursorCoupon.getInt(9);
				String coupon_info_to_show = cursorCoupon.getString(10);
				String coupon_start_date = cursorCoupon.getString(11);
				String coupon_type = cursorCoupon.getString(12);
				String coupon_label = cursorCoupon.getString(13);
				int coupon_flg = cursorCoupon.getInt(14);

				Log.i("StoreActivity","coupon bean get pin_code " + pin_code);

				cb = new CouponBean(coupon_id, store_id, pin_code, expire_date,
						user_id, inserted_date, last_updated_date,
						coupon_image, coupon_info, point, coupon_info_to_show, coupon_start_date,
						coupon_type, coupon_label, coupon_flg);
				
				long coupon_expire = TravelDoorUtils.getExpireUnixTime(expire_date);
				long currentTime = System.currentTimeMillis() / 1000;
				Log.i("Store:Coupon", "expire: " + coupon_expire + " current: " + currentTime);
				if (coupon_expire <= currentTime) {
					cb = null; // Make it null when expire
				}
			} catch (Exception e) {
				e.printStackTrace();
				cb = null;
			}finally{
				cursorCoupon.close();
				dbHandler.close();
			}
		} else {
			cursorCoupon.close();
			dbHandler.close();
		}

		return cb;
	}
	
	/**
	 * Returns the first got-coupon row for this store, account and app, or null. Column 0 must
	 * hold digits, since Integer.parseInt throws otherwise.
	 */
	public GotCouponBean getGotCoupon() {
		GotCouponBean gcb = null;

		// load from local store database
		CreateDatabase dbHandler = new CreateDatabase(this);
		SQLiteDatabase database = dbHandler.open();
		GotCouponDAO cDao = new GotCouponDAO(database);

		// Get bean
		int user_id = dataApplication.getAccount_ID("Account_ID");
		Cursor cursorGotCoupon = cDao.getCouponWithStoreId(LCO_Store_id, user_id, myApplicationId);
		if (cursorGotCoupon.getCount() > 0) {
			cursorGotCoupon.moveToFirst();
			String _id = cursorGotCoupon.getString(0);
			String coupon_id = cursorGotCoupon.getString(1);			
			String date_used = cursorGotCoupon.getString(2);
			String expire_date = cursorGotCoupon.getString(3);
			String coupon_info = cursorGotCoupon.getString(4);
			int point = cursorGotCoupon.getInt(5);
			cursorGotCoupon.close();
			dbHandler.close();

			gcb = new GotCouponBean(Integer.parseInt(_id), coupon_id, date_used,
					expire_date, coupon_info, point);
		} else {
			cursorGotCoupon.close();
			dbHandler.close();
		}	
		return gcb;
	}

	/**
	 * -1 equals Activity.RESULT_OK. A map result reloads the store on any result code, taking a
	 * new store id only on OK; the other two codes reload only on OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_STORE_ACTIVITY_2:
			if (resultCode == -1) {
				System.out.println("-----------onActivityResult:REQUEST_CODE_STORE_ACTIVITY_2-------------");
				// A missing extra gives -1, and the store is then loaded with that id.
				LCO_Store_id = data.getIntExtra("LCO_Store_id", -1);
				loadStoreInformation();
			} else {
				loadStoreInformation();
			}
			break;
		case REQUEST_CODE_STORE_ACTIVITY:
			if (resultCode == -1) {
				System.out.println("-----------onActivityResult:REQUEST_CODE_STORE_ACTIVITY-------------");
				loadStoreInformation();
			}
			break;
		case REQUEST_CODE_STORE_COUPON:

			if (resultCode == RESULT_OK)   {
				System.out.println("-----------onActivityResult:REQUEST_CODE_STORE_COUPON-------------");
				loadStoreInformation();
			} 
			break;

		default:
			break;
		}
	}

	/**
	 * Order matters: context and LCO_Store_id must be set before initIconFixed queries the
	 * database, and calViewFlowWidthHeight must run before loadStoreInformation starts resizing
	 * images.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);

		dataApplication = (DataApplication) super.getApplication();
		dataApplication.setHomeActivity(false);
		context = this;

		thisIntent = getIntent();
		myApplicationId = dataApplication.getCurrentAppId("CurrentAppId");
		cityCode = dataApplication.getCityCode("CityCode");
		lanCode = dataApplication.getFlagLan("lan");

		// get the stored value
		fromFeatureStore = thisIntent.getBooleanExtra("fromFeatureStore", false);
		getBundle();

        // Add other Component for Store Display
		initIconFixed();
		
		calViewFlowWidthHeight();
		loadStoreInformation();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(recycleReceiver, receiverFilter);
	}
	
	/**
	 * Both are field initializers, so they exist before onCreate registers the receiver; the
	 * receiver only logs when the action is "StoreActivity".
	 */
	IntentFilter receiverFilter = new IntentFilter("StoreActivity");
	BroadcastReceiver recycleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("StoreActivity")) {
				System.out.println("-------recycle at storeActivity-------");
			}
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// recycle all resources here!!
		super.onDestroy();
		// Runs after super.onDestroy; recycleAll clears the drawable slots so the array no longer
		// holds them.
		recycleAll();
		unregisterReceiver(recycleReceiver);
	}

	/**
	 * Nulls each drawable reference; the array itself and the adapter are kept.
	 */
	private void recycleAll() {
		try {
	        if(dBg!=null){
	        	for (int i = 0; i < dBg.length; i++) {				
					dBg[i] = null;
				}
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Moves focus from one pin field to the next when the current one has text and the next is
	 * empty, and does nothing if any field is null. Returns false so the key is still handled
	 * normally.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// pin code edit
		// once a field is filled, move focus to the next empty one
		if (edit1 == null || edit2 == null || edit3 == null || edit4 == null) {
		} else {
			if (v == edit1) {
				if (edit1.getText().length() > 0
						&& edit2.getText().length() == 0) {
					edit2.requestFocus();
				}
			}
			if (v == edit2) {
				if (edit2.getText().length() > 0
						&& edit3.getText().length() == 0) {
					edit3.requestFocus();
				}
			}
			if (v == edit3) {
				if (edit3.getText().length() > 0
						&& edit4.getText().length() == 0) {
					edit4.requestFocus();
				}
			}
		}
		return false;
	}

	/**
	 * The city name is looked up once and then kept; three analytics events (city, store id,
	 * language) are sent every time the screen starts, before super.onStart.
	 */
	@Override
	protected void onStart() {
		// set city name here
		// get city name from database based on application id
		if (cityName.length() < 1) {
			cityName = getNameFromCity();
		}
		trackFirebaseAnalyticsEvent("city", "Select_Store", cityName);
		trackFirebaseAnalyticsEvent("store", "store", LCO_Store_id + "");
		trackFirebaseAnalyticsEvent("language", "code", lanCode);

		super.onStart();
	}

	/**
	 * With more than one image, the ScrollView is told not to intercept this gesture, so
	 * horizontal swipes reach the ViewFlow. Returning false lets the ViewFlow handle the touch
	 * itself.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (dBg.length > 1) {
			scl.requestDisallowInterceptTouchEvent(true); // if detect more than 1 image then set Intercept
		}
		return false;
	}
	
	/**
	 * Returning true consumes the long press, so the share icon's click does not also run.
	 */
	public OnLongClickListener shareHintLongClick = new OnLongClickListener() {
	     
	    public boolean onLongClick(View v) {
	    	Toast.makeText(StoreActivity.this,
					TravelDoorUtils.getStringWithLan(StoreActivity.this,
							"store_detail_share_", dataApplication
									.getFlagLan("lan")), Toast.LENGTH_SHORT)
					.show();
	        return true;
	    }
	};
}
