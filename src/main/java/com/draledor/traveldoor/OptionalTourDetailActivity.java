/*
 * Shows the detail screen for one store row read from the local SQLite database by LCO_Store_id.
 * onCreate reads the city code, app id and language from DataApplication, binds the views, fills
 * the text and the swipeable image flow from the database, and then starts a background coupon
 * sync with the server. Every registered click is routed through the single onClick switch, which
 * opens the map, review, comment, web, share and booking flows and toggles the bookmark row.
 * Coupon state is shared between two tasks: ProcessCouponTask loads or refreshes the coupon and
 * sets stateCoupon and the myCoupon fields, and ProcessAddPointTask claims the coupon after the
 * PIN step. LCO_Store_id must be set from the intent extras before any lookup, because every query
 * is keyed on it.
 */
package com.draledor.traveldoor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.draledor.traveldoor.viewflow.CircleFlowIndicator;
import com.draledor.traveldoor.viewflow.ImageAdapter;
import com.draledor.traveldoor.viewflow.ViewFlow;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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

/**
 * Implements OnKeyListener to move focus across the four PIN boxes, and OnTouchListener so the
 * image flow can keep swipes away from the enclosing ScrollView. Clicks arrive through the
 * overridden onClick of the base class, because each view registers this activity as its click
 * listener.
 */
public class OptionalTourDetailActivity extends BaseActivity implements
		View.OnKeyListener, View.OnTouchListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult reloads the screen for each code;
	 * the _2 code also takes a new store id from the result, and STORE_COUPON also reruns
	 * processCoupon.
	 */
	private static final int REQUEST_CODE_STORE_ACTIVITY = 211;
	private static final int REQUEST_CODE_STORE_ACTIVITY_2 = 212;
	private static final int REQUEST_CODE_STORE_COUPON = 213;

	/**
	 * PIN of the cached unexpired coupon, or empty when no coupon is cached. The value "0000"
	 * makes the coupon button claim the coupon directly, without showing the PIN dialog.
	 */
	private String pin_code;
	/**
	 * onCreate replaces this with the current app id as text. It is passed to getBean as the
	 * application id of coupons that come from the server.
	 */
	private String app_id = "2";
	/**
	 * The four one-character PIN fields of the dialog built in pinDialog. They are null until that
	 * dialog is first shown, which is why onKey checks them before moving focus.
	 */
	private EditText edit1;
	private EditText edit2;
	private EditText edit3;
	private EditText edit4;
	/**
	 * Set from the store row by showScreenContent. An empty value hides the matching button and
	 * leaves out that line of the share message.
	 */
	private String web_url;
	private String face_url;
	private TextView goToMapText;
	private TextView bookmarkText;
	private TextView reviewText;
	private TextView addressText;
	private TextView descriptionText;

	private ImageView back;
	private ImageView share_img;
	private TextView title;
	private TextView categoryText;

	/**
	 * A long press on the share icon shows a localized hint toast. getStringWithLan completes the
	 * key prefix using the current lan value.
	 */
	public View.OnLongClickListener shareHintLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			Toast.makeText(
					OptionalTourDetailActivity.this,
					TravelDoorUtils.getStringWithLan(
							OptionalTourDetailActivity.this,
							"store_detail_share_", lan), Toast.LENGTH_SHORT)
					.show();
			return true;
		}
	};

	private Button store_url_btn;
	private Button store_facebook_btn;
	private Button store_all_review_btn;

	private RelativeLayout addressRelative;

	private Button feature_btn;

	private RelativeLayout shareGreyBgRelative;
	private LinearLayout shareEmailRelative;
	private LinearLayout shareLineRelative;

	private LinearLayout store_bookmark_linear;

	private LinearLayout store_review_linear;
	private LinearLayout store_go_to_map_linear;

	private TextView shareBgText;
	private TextView shareEmailText;
	private TextView shareLineText;

	private ImageView store_map_icon;
	private ImageView store_bookmark_icon;
	private ImageView store_review_icon;

	public DataApplication dataApplication;
	/**
	 * Application filter for the coupon and got-coupon queries; it is also stored with a claimed
	 * coupon.
	 */
	private int myApplicationId = 0;

	/**
	 * Store position as text, with ':' between its two parts. getMessageBody turns the ':' into
	 * ',' to build the map link, and an empty value marks a store without map data.
	 */
	private String coordinate;
	private String store_detail;

	/**
	 * Key for every store, bookmark, comment and coupon query. It stays 0 when the intent has no
	 * extras and can become -1 after a map result that returns no id.
	 */
	private int LCO_Store_id;

	/**
	 * Progress dialog shared by both tasks. Whichever task starts creates it in onPreExecute and
	 * dismisses it when its result is posted.
	 */
	private ProgressDialog prog;
	/**
	 * Language flag. "001" selects the _jp string resources, and any other value selects the _en
	 * ones.
	 */
	private String lan;

	private String image;

	private String cityCode;
	private Button coupon_btn;
	private int categoryId;
	private String name;
	private String store_summary;
	private int areaId;
	private String categoryName;

	private ScrollView scl;
	public Context context;

	/**
	 * Booking overlay inflated by book_btn and added to store_ml. Both this field and
	 * optionTourBook are non-null only while the overlay is shown, and onBackPressed relies on
	 * that to decide whether to close it.
	 */
	private LinearLayout book_with_layout;
	private View optionTourBook;
	private RelativeLayout store_ml;

	/**
	 * Starts at three quarters of the screen width. It may shrink to the first image's scaled
	 * height, and every later image is drawn into this fixed box.
	 */
	int viewFlowHeight;
	private int flowViewWidth;
	private ViewFlow viewFlow;

	/**
	 * Marker extra for arrival from the map. When it equals "map_to_detail", the back arrow
	 * returns the store id with result code 0.
	 */
	private String map_to_detail = "";
	boolean heightFixed = false;

	/**
	 * Working values of resizeBitmap. They are kept in fields and carry over from one call to the
	 * next; offsetX is only reset in the branches that set it.
	 */
	int offsetY = 0;
	int offsetX = 0;
	float scale = 1;
	int scaledHeight = 0;
	private TextView store_distance_text;

	/**
	 * True when a got-coupon row exists for this store, account and app. Only ProcessCouponTask
	 * sets it, and it decides whether the coupon button opens the coupon directly or asks for the
	 * PIN.
	 */
	private boolean stateCoupon = false;
	/**
	 * Coupon values handed to CouponActivity. ProcessCouponTask fills them from the server bean or
	 * the cached bean, and they keep these defaults when no coupon is found.
	 */
	private int myCouponId = -1;
	private String myCouponImage = "";
	private String myCouponExpiry = "";
	private String myCouponStart = "";

	private String myCouponInfo = "";
	private String myCouponInfoToShow = "";
	/**
	 * Raw feature id column from the store row. The values "null", "" and "0" all mean there is no
	 * feature, and each of them hides feature_btn.
	 */
	private String feature_id;

	/**
	 * The order of the calls below matters, because each step reads fields that an earlier step
	 * sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);

		// The city, app id and language come from DataApplication. The same app id is kept both as
		// an int and as text for the different callers.
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		context = this;

		cityCode = dataApplication.getCityCode("CityCode");
		myApplicationId = dataApplication.getCurrentAppId("CurrentAppId");
		app_id = "" + dataApplication.getCurrentAppId("CurrentAppId");
		lan = dataApplication.getFlagLan("lan");

		// setBundle runs first because initIconFixed and showScreenContent both query the database
		// by LCO_Store_id.
		setBundle();
		// initIconFixed binds viewFlow, whose layout params resizeBitmap changes while
		// showScreenContent decodes the images.
		initIconFixed();
		// Width and height of the box must be known before showScreenContent resizes any image.
		calViewFlowWidthHeight();
		showScreenContent(dataApplication.getCityCode("CityCode"), lan);
		// Reads feature_id, which only showScreenContent fills, so it has to follow that call.
		initFeatureBtn();
		// Starts the coupon sync only after the store id and name are loaded.
		processCoupon();
		// Builds the adapter from dBg, which showScreenContent has just filled.
		setViewFlow();
		setStarView();
		setTimer();

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(storeReceiver, storeActivityFilter);
	}

	IntentFilter storeActivityFilter = new IntentFilter("StoreActivity");
	/**
	 * Handles the "StoreActivity" action by printing a marker line only.
	 */
	BroadcastReceiver storeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("StoreActivity")) {
				System.out
						.println("--------------jdoe----------------");

			}
		}
	};

	/**
	 * Sends one "BookMarkActivity" broadcast after the delay, in milliseconds, taken from the
	 * timer_recycle_bitmap integer resource.
	 */
	private void setTimer() {
		Resources res = getResources();
		int timer = res.getInteger(R.integer.timer_recycle_bitmap);
		final Timer timerObj = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				Intent intent = new Intent("BookMarkActivity");
				sendBroadcast(intent);
				// The task cancels its own Timer, so the broadcast is sent once and the timer
				// thread ends.
				timerObj.cancel();
			}
		};

		timerObj.schedule(timerTask, timer);

	}

	/**
	 * Looks up this store's average rating in the map from TravelDoorUtils; a missing entry shows
	 * 0 stars. The value is kept in storeRank, which is sent to the map screen and returned on
	 * back.
	 */
	private void setStarView() {
		storeRank = TravelDoorUtils
				.getDefaultSpotAvgStoreRatingHashMap(OptionalTourDetailActivity.this)
				.get(LCO_Store_id);
		if (storeRank == null)
			storeRank = 0.0f;
		RatingBar ratBar = (RatingBar) findViewById(R.id.item_rating);
		ratBar.setRating(storeRank);
	}

	/**
	 * Attaches the drawables as pages under a circle indicator and routes touches on the flow
	 * through onTouch.
	 */
	private void setViewFlow() {
		// set view flow
		viewFlow = (ViewFlow) findViewById(R.id.store_viewflow);
		scl = (ScrollView) findViewById(R.id.store_scroll);
		ImageAdapter adapter = new ImageAdapter(this, dBg);
		viewFlow.setAdapter(adapter, 0);

		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.store_viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setOnTouchListener(this);
	}

	/**
	 * Integer division runs first. For example, a width of 1080 gives 1080/4 = 270 and then 270*3
	 * = 810, and a width of 1082 also gives 810.
	 */
	private void calViewFlowWidthHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		flowViewWidth = dm.widthPixels;
		viewFlowHeight = (flowViewWidth / 4) * 3;
	}

	Bitmap resizedBitmap;

	// Scales the image to the view flow width; the first image fixes the view flow height
	private Bitmap resizeBitmap(Bitmap origin) {
		int width = origin.getWidth();
		int height = origin.getHeight();

		// Each image is first scaled so its width fills the screen. For example, a 540x480 image
		// on a 1080-wide screen gives scale 2.0 and scaledHeight 960.
		scale = ((float) flowViewWidth) / width;
		scaledHeight = (int) (height * scale);

		// Only the first image decides the box height. If it is shorter than the 3:4 box, the box
		// shrinks to fit it; otherwise the box keeps its height and the image moves up by half the
		// overflow. For example, box 810 and scaledHeight 960 give offsetY = (810-960)/2 = -75.
		if (!heightFixed) {
			if (scaledHeight <= viewFlowHeight) {
				viewFlowHeight = scaledHeight;
			} else {
				offsetY = (viewFlowHeight - scaledHeight) / 2;
			}

			ViewGroup.LayoutParams lp = viewFlow.getLayoutParams();
			lp.height = viewFlowHeight;
			viewFlow.setLayoutParams(lp);
			heightFixed = true;
		} else {
			// Later images that are taller than the box keep the width fit and are centred
			// vertically. Shorter ones are rescaled to the box height and centred horizontally: a
			// 1000x500 image in a 1080x810 box gives scale 1.62, width 1620 and offsetX -270.
			if (scaledHeight >= viewFlowHeight) {
				Log.i("", "Scale Height Larger");
				offsetX = 0;
				offsetY = (viewFlowHeight - scaledHeight) / 2;
			} else {
				scale = ((float) viewFlowHeight) / height;
				int scaledWidth = (int) (width * scale);
				offsetX = (flowViewWidth - scaledWidth) / 2;
				offsetY = 0;

				Log.i("", "Scale Height Smaller : position " + offsetY);
			}

		}
		// The output always has the box size, flowViewWidth by viewFlowHeight, and keeps the
		// source config. Any part of the image outside the box is cropped by the canvas.
		resizedBitmap = Bitmap.createBitmap(flowViewWidth, viewFlowHeight,
				origin.getConfig());

		Canvas canvas = new Canvas(resizedBitmap);
		Matrix matrix = new Matrix();
		// Scaling is applied before translating, so the offsets are measured in output pixels.
		matrix.postScale(scale, scale);
		matrix.postTranslate(offsetX, offsetY);

		canvas.drawBitmap(origin, matrix, null);

		return resizedBitmap;
	}

	/**
	 * Decoded source bitmaps, one slot per comma-separated image name. A slot is null when its
	 * file fails to decode, and recycleAll frees the bitmaps on destroy.
	 */
	private Bitmap[] bitmapBg;
	/**
	 * Drawables shown by the view flow, each built from the resized bitmap or from the noimage
	 * resource.
	 */
	private Drawable[] dBg;

	/**
	 * Binds every view and registers this activity as the click listener for each action. It then
	 * greys the map row when the store has no coordinate, writes the localized labels, and sets
	 * the bookmark row's state.
	 */
	public void initIconFixed() {
		// image
		viewFlow = (ViewFlow) findViewById(R.id.store_viewflow);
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
		store_ml = (RelativeLayout) findViewById(R.id.store_ml);
		title = (TextView) findViewById(R.id.store_text);
		categoryText = (TextView) findViewById(R.id.store_category_text);
		goToMapText = (TextView) findViewById(R.id.store_go_to_map_text);
		bookmarkText = (TextView) findViewById(R.id.store_bookmark_text);
		reviewText = (TextView) findViewById(R.id.store_review_text);
		addressText = (TextView) findViewById(R.id.store_address_text);
		descriptionText = (TextView) findViewById(R.id.store_description_text);
		shareEmailText = (TextView) findViewById(R.id.share_email_text);
		shareLineText = (TextView) findViewById(R.id.share_line_text);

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

		store_map_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.store_icon_map_red));
		store_bookmark_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.store_icon_bookmark_red));
		store_review_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.store_icon_writereview_red));
		// check mapdata
		CreateDatabase helper = new CreateDatabase(context);
		SQLiteDatabase db = null;
		db = helper.open();
		LCO_storeDAO dao = new LCO_storeDAO(db);
		Cursor cursor = dao.getExistLCO_StoreById(LCO_Store_id);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (cursor.getString(8).equals("")) {
				store_go_to_map_linear
						.setBackgroundColor(ContextCompat
								.getColor(this, R.color.store_button_grey));
				store_map_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.store_icon_map_grey));
				goToMapText.setTextColor(ContextCompat.getColor(this,
						R.color.go_to_map_text_grey));

			}
		}
		cursor.close();
		helper.close();

		// The booking row is always shown on this screen, and its button opens the mail or LINE
		// overlay.
		RelativeLayout bookRelative = (RelativeLayout) findViewById(R.id.book_relative);
		bookRelative.setVisibility(View.VISIBLE);
		Button countBtn = (Button) findViewById(R.id.book_btn);
		countBtn.setOnClickListener(this);

		if (lan.equals("001")) {
			goToMapText.setText(getText(R.string.store_detail_go_to_map_jp));
			bookmarkText.setText(getText(R.string.store_detail_bookmark_jp));
			reviewText.setText(getText(R.string.store_detail_review_jp));
			store_url_btn.setText(getText(R.string.store_detail_url_jp));
			store_facebook_btn
					.setText(getText(R.string.store_detail_facebook_jp));
			store_all_review_btn
					.setText(getText(R.string.store_detail_comment_jp));
			shareEmailText.setText(getText(R.string.store_detail_share_email_jp));
			shareLineText.setText(getText(R.string.store_detail_share_line_jp));
			countBtn.setText(getText(R.string.optional_tour_detail_book_jp));
		} else {
			goToMapText.setText(getText(R.string.store_detail_go_to_map_en));
			bookmarkText.setText(getText(R.string.store_detail_bookmark_en));
			reviewText.setText(getText(R.string.store_detail_review_en));
			store_url_btn.setText(getText(R.string.store_detail_url_en));
			store_facebook_btn
					.setText(getText(R.string.store_detail_facebook_en));
			store_all_review_btn
					.setText(getText(R.string.store_detail_comment_en));
			shareEmailText.setText(getText(R.string.store_detail_share_email_en));
			shareLineText.setText(getText(R.string.store_detail_share_line_en));
			countBtn.setText(getText(R.string.optional_tour_detail_book_en));
		}
		shareGreyBgRelative.setVisibility(View.GONE);

		// Only changes the row when a bookmark exists; the red defaults set above stay otherwise.
		setBookmarkRegisterBg();
		// For one hard-coded package name, the share icon is hidden and loses its listener; for
		// every other package, a long press shows the share hint.
		if (getApplicationContext().getPackageName().equalsIgnoreCase(
				"jp.otokuguide.android")) {
			share_img.setVisibility(View.GONE);
			share_img.setOnClickListener(null);
		} else {
			share_img.setOnLongClickListener(shareHintLongClick);
		}

	}

	/**
	 * Returns today's date in the default time zone as yyyy-MM-dd. getCouponFromDB strips the
	 * dashes so it can compare this date with the expiry as a number.
	 */
	public String getTimeDate() {

		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date now = c.getTime();
		return dateFormat.format(now);
	}

	/**
	 * A store row that was not found leaves feature_id empty, which also hides the button.
	 */
	private void initFeatureBtn() {

		if (!feature_id.equals("null") && !feature_id.equals("")
				&& !feature_id.equals("0")) {
			feature_btn.setVisibility(View.VISIBLE);
		} else {
			feature_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * One switch handles every view registered with this activity, including the root and rows of
	 * the booking overlay, after the base class has handled the click.
	 */
	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// A tap on the overlay root closes the booking overlay.
		case R.id.optional_tour_book:
			closeBookLayout();
			break;

		// Mail booking: an empty address for the current city shows an alert; otherwise the tour
		// name and address are passed to OptionalTourEmailActivity. Any exception shows the
		// no-client dialog, and the overlay is closed in every case.
		case R.id.optional_tour_book_mail_layout:
			try {

				String mailAddress = getMailAddress();

				if (mailAddress.equals("")) {
					int alertResId = R.string.optional_tour_detail_not_mail_alert_en;
					if (lan.equals("001"))
						alertResId = R.string.optional_tour_detail_not_mail_alert_jp;
					TravelDoorUtils.showDialog((String) getText(alertResId),
							OptionalTourDetailActivity.this);

				} else {

					Intent intent = new Intent(this,
							OptionalTourEmailActivity.class);
					intent.putExtra("tour_name", name);
					intent.putExtra("mail_address", mailAddress);
					startActivity(intent);
				}

			} catch (Exception e) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("No email client is installed!");
				builder.setNegativeButton(
						getResources().getString(R.string.general_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
								dialog.cancel();
							}
						});

				builder.show();

			}
			closeBookLayout();
			break;

		// LINE booking needs both the LINE app and a LINE id for the city. Pressing OK copies the
		// id to the clipboard and opens LINE's text-message screen with a URL-encoded single space
		// as the message.
		case R.id.optional_tour_book_line_layout:
				if (hasLineApp()) {
					final String lineId = getLineId();
					if (lineId.equals("")) {
						int alertResId = R.string.optional_tour_detail_not_line_alert_en;
						if (lan.equals("001"))
							alertResId = R.string.optional_tour_detail_not_line_alert_jp;
					 	TravelDoorUtils.showDialog((String) getText(alertResId),
								OptionalTourDetailActivity.this);
					} else {

						// The message puts the LINE id between two localized fragments, followed
						// by a space.
						String lineTitle = "", lineMsg = "";
						if (lan.equals("001")) {
							lineTitle = (String) getText(R.string.optional_tour_detail_book_line_title_jp);
							lineMsg = getText(
									R.string.optional_tour_detail_book_line_message1_jp)
									+ lineId
									+ " "
									+ getText(R.string.optional_tour_detail_book_line_message2_jp);
						} else {
							lineTitle = (String) getText(R.string.optional_tour_detail_book_line_title_en);
							lineMsg = getText(
									R.string.optional_tour_detail_book_line_message1_en)
									+ lineId
									+ " "
									+ getText(R.string.optional_tour_detail_book_line_message2_en);
						}

						AlertDialog alertDialog = new AlertDialog.Builder(this)
								.setTitle(lineTitle)
								.setMessage(lineMsg)
								.setPositiveButton(
										getResources().getString(
												R.string.general_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												ClipboardManager clipManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												clipManager.setText(lineId);
												// Line's share to text style
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												String msg = "";
												try {
													msg = URLEncoder.encode(
															" ", "utf-8");
												} catch (UnsupportedEncodingException
														e1) {
													e1.printStackTrace();
												}
												Uri uri = Uri
														.parse("line://msg/text/"
																+ msg);
												intent.setData(uri);
												startActivity(intent);

											}
										}).show();

					}
				} else {

					showLineAlert();

				}
			closeBookLayout();
			break;

		// Back arrow: when opened from the tour list it defers to onBackPressed, which returns the
		// rating. When opened from the map it returns the store id with result code 0; in every
		// other case it returns RESULT_OK.
		case R.id.store_back:
			if (getIntent().getBooleanExtra("FromOptionalTourActivity", false)){
				onBackPressed();
				break;
			}
			if (map_to_detail.equals("map_to_detail")) {
				Intent intent = new Intent();
				intent.putExtra("LCO_Store_id", LCO_Store_id);
				intent.putExtra("storeOrLCO_Store", "LCO_Store");
				setResult(0, intent);
				finish();
				return;
			}
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.share_img:
			shareGreyBgRelative.setVisibility(View.VISIBLE);
			break;
		// When stateCoupon is true the coupon was already got, so CouponActivity opens directly.
		// Otherwise a PIN of "0000" claims the coupon without asking, and any other PIN, including
		// an empty one, opens the PIN dialog.
		case R.id.coupon_btn:
			System.out.println("stateCoupon------:" + stateCoupon);
			if (stateCoupon) {

				Intent nextScreen_coupon = new Intent(this,
						CouponActivity.class);
				Bundle args = new Bundle();
				args.putInt("LCO_Store_id", LCO_Store_id);
				args.putString("nameStore", name);
				args.putInt("couponId", myCouponId);
				args.putString("couponInfo", myCouponInfo);
				System.out.println("myCouponInfo---------:" + myCouponInfo);
				args.putString("couponImage", myCouponImage);
				args.putString("couponExpiry", myCouponExpiry);
				args.putString("couponStartDate", myCouponStart);
				args.putString("couponInfoToShow", myCouponInfoToShow);
				nextScreen_coupon.putExtras(args);
				startActivityForResult(nextScreen_coupon,
						REQUEST_CODE_STORE_ACTIVITY);

			} else {
				if (pin_code.equals("0000")) {
					String tmp = pin_code;
					new ProcessAddPointTask(tmp).execute("");

				} else {
					pinDialog();
				}
			}
			break;
		case R.id.feature_btn:
			try {
				Intent feature_intent = new Intent(this,
						FeatureDetailActivity.class);
				feature_intent.putExtra("store_id", LCO_Store_id);
				feature_intent.putExtra("from_store", true);
				startActivityForResult(feature_intent,
						REQUEST_CODE_STORE_ACTIVITY);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// Reads the coordinate again from column 8 of the LCO_storeDAO row, overwriting the value
		// set by showScreenContent. An empty value shows the map alert and leaves after closing
		// the cursor and helper. When no row exists, the map still opens with the current
		// coordinate.
		case R.id.store_go_to_map_linear:
			CreateDatabase helper = new CreateDatabase(context);
			SQLiteDatabase db = helper.open();
			LCO_storeDAO dao = new LCO_storeDAO(db);
			Cursor cursor1 = dao.getExistLCO_StoreById(LCO_Store_id);
			if (cursor1.getCount() > 0) {
				cursor1.moveToFirst();
				coordinate = cursor1.getString(8);
				if (coordinate.equals("")) {
					String error = lan.equals("001") ? (String) getText(R.string.store_detail_map_alert_jp)
							: (String) getText(R.string.store_detail_map_alert_en);
					TravelDoorUtils.showDialog(error, this);

					cursor1.close();
					helper.close();
					break;
				}
			}
			cursor1.close();
			helper.close();
			// Sets the map flag to 2, then opens MapActivity with the store id, category,
			// coordinate, rating and name. The result comes back under
			// REQUEST_CODE_STORE_ACTIVITY_2.
			dataApplication.setFlagMap("flagMap", 2);
			Intent nextScreen_map = new Intent(this, MapActivity.class);
			nextScreen_map.putExtra("LCO_Store_id", LCO_Store_id);
			nextScreen_map.putExtra("storeOrLCO_Store", "LCO_Store");
			nextScreen_map.putExtra("detail_to_map", "detail_to_map");
			nextScreen_map.putExtra("justMapView", true);
			nextScreen_map.putExtra("category_id", categoryId);
			nextScreen_map.putExtra("coordinate", coordinate);
			nextScreen_map.putExtra("rating", storeRank);
			nextScreen_map.putExtra("storeName", name);
			startActivityForResult(nextScreen_map,
					REQUEST_CODE_STORE_ACTIVITY_2);
			break;
		// Toggles the bookmark. An existing bookmark is deleted and the row turns red again.
		// Otherwise a bookmark is inserted with the store's category id (0 when none is found) and
		// the current app id, the row is greyed, and the store id is queued for the favourite
		// count.
		case R.id.store_bookmark_linear:

			helper = new CreateDatabase(OptionalTourDetailActivity.this);
			db = helper.open();
			BookMarkDAO bookmarkDAO = new BookMarkDAO(db);

			// decide bookmark here
			if (isExistBookmark()) { // already bookmark
				bookmarkDAO.deleteBookMarkByLCO_store_id(LCO_Store_id);
				helper.close();
				setBookmarkUnregisterBg();
			} else { // no bookmark yet
				int category_id = 0;
				DataBaseCommon dataBaseCommon = new DataBaseCommon(db);
				Cursor cate_id = dataBaseCommon.getCate_idFromLCO_id(LCO_Store_id);
				// getInt is only reached when the cursor has a row, so a store without a category
				// keeps 0.
				cate_id.moveToFirst();
				if (cate_id.getCount() > 0) {
					category_id = cate_id.getInt(0);
				}
				cate_id.close();
				bookmarkDAO.insertBookMark(category_id, 0, LCO_Store_id, 0,
						dataApplication.getCurrentAppId("CurrentAppId"));
				System.out.println("category_id = " + category_id);
				helper.close();
				setBookmarkRegisterBg();
				setStoreIdForFavoriteStoreCount();
			}
			break;
		case R.id.store_review_linear:
			Intent addComment = new Intent();
			addComment.setClass(OptionalTourDetailActivity.this,
					AddCommentActivity.class);
			addComment.putExtra("LCO_Store_id", LCO_Store_id);
			startActivityForResult(addComment, REQUEST_CODE_STORE_ACTIVITY);
			break;

		case R.id.store_address_relative:
			Intent intent = new Intent();
			intent.setClass(OptionalTourDetailActivity.this,
					StoreMoreInfoActivity.class);
			intent.putExtra("LCO_Store_id", LCO_Store_id);
			startActivity(intent);
			break;

		// Website button: an empty URL shows an alert. Otherwise the browser opens only when
		// TravelDoorUtils reports a connection; without one, a localized network dialog is shown.
		// The browser is started for a result, so returning to this screen reloads it.
		case R.id.store_url_btn:

			if (web_url.equals("")) {
				int alertResId = R.string.store_url_alert_en;
				if (lan.equals("001"))
					alertResId = R.string.store_url_alert_jp;
				TravelDoorUtils.showDialog((String) getText(alertResId),
						context);
			} else {
				try {
					boolean network_connect = TravelDoorUtils
							.checkInternetStatus(context);
					if (network_connect) {
						Intent storeUrl = new Intent(Intent.ACTION_VIEW,
								Uri.parse(web_url));
						startActivityForResult(storeUrl,
								REQUEST_CODE_STORE_ACTIVITY);
					} else {
						String error = lan.equals("001") ? (String) getText(R.string.slide_network_alert_jp)
								: (String) getText(R.string.slide_network_alert_en);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);

						builder.setMessage(error)
								.setPositiveButton(
										getResources().getString(
												R.string.general_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// User clicked OK button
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

		// Same flow as the website button, using the Facebook URL and its own alert.
		case R.id.store_facebook_btn:
			if (face_url.equals("")) {
				int alertResId = R.string.store_facebook_alert_en;
				if (lan.equals("001"))
					alertResId = R.string.store_facebook_alert_jp;
				TravelDoorUtils.showDialog((String) getText(alertResId),
						context);
			} else {
				try {
					boolean network_connect = TravelDoorUtils
							.checkInternetStatus(context);
					if (network_connect) {
						Intent storeFacebook = new Intent(Intent.ACTION_VIEW,
								Uri.parse(face_url));
						startActivityForResult(storeFacebook,
								REQUEST_CODE_STORE_ACTIVITY);
					} else {
						String error = lan.equals("001") ? (String) getText(R.string.slide_network_alert_jp)
								: (String) getText(R.string.slide_network_alert_en);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);

						builder.setMessage(error)
								.setPositiveButton(
										getResources().getString(
												R.string.general_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// User clicked OK button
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

		// Counts the rating rows that have comments. Zero shows the review alert, and any other
		// count opens StoreCommentActivity for this store.
		case R.id.store_all_review_btn:
			helper = new CreateDatabase(this);
			db = helper.open();
			CommentsDAO comDAO = new CommentsDAO(db);
			Cursor ratingAndComments = comDAO
					.getRatingCountsWithComments(LCO_Store_id);
			ratingAndComments.moveToLast();
			int numberOfComments = ratingAndComments.getCount();

			Log.i("OptionalTourActivity",
					"There are " + numberOfComments + " Rating with Comments ");
			if (numberOfComments == 0) {
				String error = lan.equals("001") ? (String) getText(R.string.store_review_alert_jp)
						: (String) getText(R.string.store_review_alert_en);
				TravelDoorUtils.showDialog(error, context);
			} else {
				Intent store_all_comment = new Intent();
				store_all_comment.setClass(this, StoreCommentActivity.class);
				store_all_comment.putExtra("LCO_Store_id", LCO_Store_id);
				startActivity(store_all_comment);
			}
			ratingAndComments.close();
			helper.close();
			break;

		// Inflates the booking overlay each time it is opened. A row is kept only when its app is
		// installed and a contact is set for the current city; if both rows are hidden, an alert
		// is shown and nothing is added.
		case R.id.book_btn:
			String inflaterString = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater inflater = (LayoutInflater) getSystemService(inflaterString);
			optionTourBook = inflater.inflate(R.layout.optional_tour_book,
					(ViewGroup) findViewById(R.id.optional_tour_book));
			book_with_layout = (LinearLayout) optionTourBook
					.findViewById(R.id.book_with_layout);
			// set text
			TextView mailLineText = (TextView) optionTourBook
					.findViewById(R.id.optional_tour_book_with_text);
			LinearLayout mailLayout = (LinearLayout) optionTourBook
					.findViewById(R.id.optional_tour_book_mail_layout);
			TextView mailText = (TextView) optionTourBook
					.findViewById(R.id.optional_tour_book_mail_text);
			LinearLayout lineLayout = (LinearLayout) optionTourBook
					.findViewById(R.id.optional_tour_book_line_layout);

			mailLineText.setText(TravelDoorUtils.getStringWithLan(context,
					"optional_tour_detail_book_with_", lan));
			mailText.setText(TravelDoorUtils.getStringWithLan(context,
					"optional_tour_detail_book_mail_", lan));

			if (hasMailApp() && !getMailAddress().equals("")) {
				mailLayout.setOnClickListener(this);
			} else {
				mailLayout.setVisibility(View.GONE);
			}

			if (hasLineApp() && !getLineId().equals("")) {
				lineLayout.setOnClickListener(this);
			} else {
				lineLayout.setVisibility(View.GONE);
			}

			// Picks the alert: an address with no mail app gives the no-mail alert, a LINE id with
			// no LINE app gives the LINE alert, and no contact at all gives the
			// booking-unavailable alert.
			if (mailLayout.getVisibility() == View.GONE
					&& lineLayout.getVisibility() == View.GONE) {
				String alert = "";
				if (!getMailAddress().equals(""))
					alert = TravelDoorUtils.getStringWithLan(context,
							"optional_tour_detail_nomail_alert_", lan);
				else if (!getLineId().equals(""))
					alert = TravelDoorUtils.getStringWithLan(context,
							"optional_tour_detail_line_alert_", lan);
				else
					alert = TravelDoorUtils
							.getStringWithLan(
									context,
									"optional_tour_detail_booking_unavailable_alert_",
									lan);
				TravelDoorUtils.showDialog(alert, context);
				break;
			}

			// The overlay root is made clickable and routed to onClick, where case
			// optional_tour_book closes the overlay.
			optionTourBook.setOnClickListener(this);
			optionTourBook.setClickable(true);
			store_ml.addView(optionTourBook);

			// set animation
			Animation slide_in = AnimationUtils.loadAnimation(this,
					R.anim.abc_slide_in_bottom);
			slide_in.setDuration(300);
			slide_in.setFillBefore(true);
			Animation fade_in = AnimationUtils
					.loadAnimation(this, R.anim.abc_fade_in);
			fade_in.setDuration(300);
			fade_in.setFillAfter(true);

			optionTourBook.setVisibility(View.VISIBLE);
			optionTourBook.startAnimation(fade_in);
			book_with_layout.setVisibility(View.VISIBLE);
			book_with_layout.startAnimation(slide_in);
			break;

		case R.id.share_grey_bg_relative:
			shareGreyBgRelative.setVisibility(View.GONE);
			break;
		// Email share opens a chooser with the name as subject and the text from getMessageBody.
		// Any failure shows the no-client dialog.
		case R.id.share_email_relative:
			try {
				String message = getMessageBody();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("plain/text");
				share.putExtra(Intent.EXTRA_SUBJECT, name);
				share.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(share, "Send mail..."));
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("No email client is installed!");
				builder.setNegativeButton(
						getResources().getString(R.string.general_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
								dialog.cancel();
							}
						});
				builder.show();
			}
			break;
		case R.id.share_line_relative:
			if (hasLineApp()) {
				Intent intent_line = new Intent();
				intent_line.setAction(Intent.ACTION_VIEW);
				String msg = getMessageBody();
				String unicode = "";
				try {
					unicode = URLEncoder.encode(msg, "utf-8");
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				Uri uri = Uri.parse("line://msg/text/" + unicode);
				intent_line.setData(uri);
				startActivity(intent_line);
			} else {
				showLineAlert();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when the package manager finds the LINE package; NameNotFoundException means it
	 * is not installed.
	 */
	private boolean hasLineApp() {
		// check line installed
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo("jp.naver.line.android",
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when at least one activity can handle ACTION_SEND with the message/rfc822 type.
	 */
	private boolean hasMailApp() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		return context.getPackageManager()
				.queryIntentActivities(intent, 0).size() != 0;
	}

	/**
	 * Reads the store id and the map_to_detail marker from the extras; null or the text "null"
	 * becomes empty. When a distance is present it is shown as given. Without extras the store id
	 * stays 0.
	 */
	private void setBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			LCO_Store_id = bundle.getInt("LCO_Store_id");
			map_to_detail = bundle.getString("map_to_detail");
			if (map_to_detail == null || map_to_detail.equals("null"))
				map_to_detail = "";
			// store distance
			if (bundle.containsKey("distance")) {
				store_distance_text = (TextView) findViewById(R.id.store_distance_text);
				store_distance_text.setText(bundle.getString("distance"));
			}
		}
	}

	/**
	 * Frees the decoded bitmaps and removes the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleAll();

		unregisterReceiver(storeReceiver);
	}

	/**
	 * Starts the slide-out and fade-out animations, then hides and removes the overlay at once. It
	 * clears both fields so onBackPressed and the next book_btn press see the overlay as closed.
	 * The overlay must be open when this is called, because both fields are dereferenced.
	 */
	private void closeBookLayout() {
		Animation fade_out_book = AnimationUtils.loadAnimation(this,
				R.anim.abc_fade_out);
		fade_out_book.setFillAfter(true);
		Animation slide_out_book = AnimationUtils.loadAnimation(this,
				R.anim.abc_slide_out_bottom);
		slide_out_book.setFillBefore(true);
		book_with_layout.startAnimation(slide_out_book);
		book_with_layout.setVisibility(View.GONE);
		optionTourBook.startAnimation(fade_out_book);
		optionTourBook.setVisibility(View.GONE);
		store_ml.removeView(optionTourBook);
		book_with_layout = null;
		optionTourBook = null;
	}

	/**
	 * Back closes the share panel first, then the booking overlay, and leaves only when neither is
	 * open. When opened from the tour list it returns the store id and current rating with
	 * RESULT_OK; otherwise it broadcasts "TopActivity_back" before finishing.
	 */
	@Override
	public void onBackPressed() {
		Log.i("", "total child on back press" + store_ml.getChildCount());
		if (shareGreyBgRelative.getVisibility() == View.VISIBLE)
			shareGreyBgRelative.setVisibility(View.GONE);
		else if (optionTourBook != null) {
			closeBookLayout();
		} else {
			boolean optionalFlag = getIntent().getBooleanExtra("FromOptionalTourActivity",false);
			if (optionalFlag){
				Intent intent = new Intent();
				intent.putExtra("LCO_Store_id", LCO_Store_id);
				intent.putExtra("store_rating", storeRank);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				// Broadcast here
				Intent setResultIntent = new Intent("TopActivity_back");
				sendBroadcast(setResultIntent);
				finish();
				super.onBackPressed();
			}
			
		}
	}

	/**
	 * Looks up the current city code in a fixed table of booking mail addresses. Cities not in the
	 * table give an empty string, which callers treat as no mail booking.
	 */
	private String getMailAddress() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, TravelDoorConstant.TOUR_SINGAPORE);// singapore
		map.put(2, TravelDoorConstant.TOUR_PENANG);// penang
		map.put(77, TravelDoorConstant.TOUR_VENICE);// venice
		map.put(34, TravelDoorConstant.TOUR_ROME);// rome
		map.put(35, TravelDoorConstant.TOUR_FLORENCE);// florence
		map.put(65, TravelDoorConstant.TOUR_BARCELONA);// barcelona
		map.put(28, TravelDoorConstant.TOUR_ATHENS);// athens
		map.put(3, TravelDoorConstant.TOUR_BANGKOK);// bangkok
		map.put(47, TravelDoorConstant.TOUR_BHUTAN);// bhutan
		map.put(46, TravelDoorConstant.TOUR_BRUNEI);// brunei
		map.put(6, TravelDoorConstant.TOUR_BEIJING);// beijing
		map.put(73, TravelDoorConstant.TOUR_MIAMI);// miami
		map.put(74, TravelDoorConstant.TOUR_ORLANDO);// orlando
		map.put(69, TravelDoorConstant.TOUR_VANCOVER);// vancover
		map.put(72, TravelDoorConstant.TOUR_LOSANGELES);// los angeles
		map.put(70, TravelDoorConstant.TOUR_SANFRANCISCO);// san francisco
		map.put(7, TravelDoorConstant.TOUR_HONGKONG);// hong kong
		map.put(19, TravelDoorConstant.TOUR_HOCHIMINH);// hochiminh
		map.put(18, TravelDoorConstant.TOUR_HANOI);// hanoi
		map.put(55, TravelDoorConstant.TOUR_GOLDCOAST);// gold coast
		map.put(11, TravelDoorConstant.TOUR_JAKARTA);// jakarta
		map.put(12, TravelDoorConstant.TOUR_BALI);// bali
		map.put(45, TravelDoorConstant.TOUR_JOGYAKARTA);// Joga yakata
		map.put(23, TravelDoorConstant.TOUR_YANGON);// Yangon
		map.put(25, TravelDoorConstant.TOUR_LONDON);// london
		map.put(10, TravelDoorConstant.TOUR_CEBU);// cebu
		map.put(9, TravelDoorConstant.TOUR_MANILA);// manila
		map.put(54, TravelDoorConstant.TOUR_CAIRNS);
		map.put(52, TravelDoorConstant.TOUR_MALDIVES);
		map.put(49, TravelDoorConstant.TOUR_KATOMANDU);
		map.put(31, TravelDoorConstant.TOUR_SEOUL);
		map.put(75, TravelDoorConstant.TOUR_PUSAN);
		map.put(48, TravelDoorConstant.TOUR_COLOMBO);
		map.put(13, TravelDoorConstant.TOUR_DELHI);
		map.put(40, TravelDoorConstant.TOUR_KOTAKINABALU);
		map.put(61, TravelDoorConstant.TOUR_PERTH);
		map.put(4, TravelDoorConstant.TOUR_SIEMREAP);
		map.put(32, TravelDoorConstant.TOUR_PHNOMPENH);
		map.put(33, TravelDoorConstant.TOUR_SIHANOUKVILLE);
		map.put(24, TravelDoorConstant.TOUR_TAIPEI);
		map.put(16, TravelDoorConstant.TOUR_PHUKET);
		map.put(36, TravelDoorConstant.TOUR_LUANGPRABANG);
		map.put(30, TravelDoorConstant.TOUR_CHIANGMAI);
		map.put(60, TravelDoorConstant.TOUR_PALAU);
		map.put(58, TravelDoorConstant.TOUR_OAKLAND);
		map.put(5, TravelDoorConstant.TOUR_SHANGHAI);
		map.put(57, TravelDoorConstant.TOUR_QUEENSTOWN);
		map.put(29, TravelDoorConstant.TOUR_TURKEY);
		map.put(56, TravelDoorConstant.TOUR_TAHITI);
		map.put(39, TravelDoorConstant.TOUR_LUANGPRABANG);
		map.put(27, TravelDoorConstant.TOUR_SYDNEY);

		// cityCode must parse as an integer, or parseInt throws NumberFormatException.
		int current_city = Integer.parseInt(cityCode);

		if (map.get(current_city) != null) {
			return map.get(current_city);
		} else {
			return "";
		}
	}

	/**
	 * Same kind of lookup for LINE ids, over a shorter table. Codes 18 and 19 return the shared
	 * value early, so their map entries are never reached, and cities not in the table give an
	 * empty string.
	 */
	private String getLineId() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(1, TravelDoorConstant.TOUR_LINEID_SINGAPORE);// singapore
		map.put(2, TravelDoorConstant.TOUR_LINEID_MALAYSIA);// penang
		map.put(3, TravelDoorConstant.TOUR_LINEID_BANGKOK);// bangkok
		map.put(18, TravelDoorConstant.TOUR_LINEID_VIETNAM);// hanoi
		map.put(19, TravelDoorConstant.TOUR_LINEID_VIETNAM);// hochiminh
		map.put(39, TravelDoorConstant.TOUR_LINEID_MALAYSIA);

		Log.i("", "citycode: " + cityCode + " travelDoorConstant: 19");
		int city_code = Integer.parseInt(cityCode);
		if (city_code == 18 || city_code == 19) {
			Log.i("", "Return vietnam city code for line id");
			return TravelDoorConstant.TOUR_LINEID_VIETNAM;
		}

		if (map.get(city_code) != null) {
			return map.get(city_code);
		} else {
			return "";
		}
	}

	/**
	 * Alert shown when the LINE app is missing, in the current language.
	 */
	private void showLineAlert() {
		int alertResId = R.string.optional_tour_detail_line_alert_en;
		if (lan.equals("001"))
			alertResId = R.string.optional_tour_detail_line_alert_jp;

		TravelDoorUtils.showDialog(getString(alertResId),
				OptionalTourDetailActivity.this);
	}

	/**
	 * Builds the share text. The area name comes from AreaDAO by areaId and is empty when not
	 * found. Name, area, category, detail and summary are always included; the website, Facebook
	 * and map lines are added only when their values are non-empty.
	 */
	private String getMessageBody() {
		CreateDatabase helper;
		SQLiteDatabase db;

		// get area name
		helper = new CreateDatabase(this);
		db = helper.open();
		AreaDAO areaDao = new AreaDAO(db);
		Cursor areaCursor = areaDao.getAreaNameByAreaId(areaId);
		areaCursor.moveToFirst();

		String areaName = "";
		if (areaCursor.getCount() > 0) {
			areaName = areaCursor.getString(0);
		}
		areaCursor.close();

		helper.close();

		// For example, a coordinate "1.5:2.5" becomes "1.5,2.5", which is used both as the search
		// query and as the map centre at zoom 17.
		String coords = coordinate.replaceAll(":", ",");

		String gg_url = "http://maps.google.com/maps?q=" + coords + "&ll="
				+ coords + "&z=17";
		String shareMsg = "";
		if (lan.equals("001")) {
			shareMsg = getText(R.string.share_spot_name_jp) + name + "\n"
					+ getText(R.string.share_area_jp) + areaName + "\n"
					+ getText(R.string.share_category_jp) + categoryName
					+ "\n\n" + getText(R.string.share_spot_info_jp)
					+ store_detail + "\n\n"
					+ getText(R.string.share_overview_jp) + store_summary
					+ "\n\n";

			if (!web_url.equals("")) {
				shareMsg += getText(R.string.share_website_jp) + web_url
						+ "\n\n";
			}
			if (!face_url.equals("")) {
				shareMsg += getText(R.string.share_facebook_jp) + face_url
						+ "\n\n";
			}
			if (!coordinate.equals("")) {
				shareMsg += getText(R.string.share_map_jp) + gg_url + "\n\n";

			}
		} else {
			shareMsg = getText(R.string.share_spot_name_en) + name + "\n"
					+ getText(R.string.share_area_en) + areaName + "\n"
					+ getText(R.string.share_category_en) + categoryName
					+ "\n\n" + getText(R.string.share_spot_info_en)
					+ store_detail + "\n\n"
					+ getText(R.string.share_overview_en) + store_summary
					+ "\n\n";

			if (!web_url.equals("")) {
				shareMsg += getText(R.string.share_website_en) + web_url
						+ "\n\n";
			}
			if (!face_url.equals("")) {
				shareMsg += getText(R.string.share_facebook_en) + face_url
						+ "\n\n";
			}
			if (!coordinate.equals("")) {
				shareMsg += getText(R.string.share_map_en) + gg_url + "\n\n";
			}
		}

		return shareMsg;
	}

	/**
	 * Recycles each decoded bitmap and clears the matching drawable. The catch covers a null array
	 * or a null slot from a failed decode; in that case the loop stops at that slot.
	 */
	private void recycleAll() {
		try {
			for (int i = 0; i < bitmapBg.length; i++) {
				bitmapBg[i].recycle();
				dBg[i] = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every handled request reloads the screen. REQUEST_CODE_STORE_ACTIVITY_2 reloads on any
	 * result, and on RESULT_OK it first takes the store id from the returned intent (-1 when
	 * missing). REQUEST_CODE_STORE_COUPON also reruns the coupon sync.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_STORE_ACTIVITY:

			if (resultCode == RESULT_OK) {
				System.out.println("-----------onActivityResult-------------");
				showScreenContent(dataApplication.getCityCode("CityCode"), lan);
			}
			break;
		case REQUEST_CODE_STORE_ACTIVITY_2:

			if (resultCode == RESULT_OK) {
				System.out.println("-----------onActivityResult-------------");
				LCO_Store_id = data.getIntExtra("LCO_Store_id", -1);
				showScreenContent(dataApplication.getCityCode("CityCode"), lan);
			} else {
				showScreenContent(dataApplication.getCityCode("CityCode"), lan);
			}
			break;

		case REQUEST_CODE_STORE_COUPON:
			if (resultCode == RESULT_OK) {
				System.out.println("-----------onActivityResult-------------");
				showScreenContent(dataApplication.getCityCode("CityCode"), lan);
				processCoupon();
			}
			break;
		}
	}

	/**
	 * Length limit used in the store_detail check of showScreenContent.
	 */
	private static final int MIN_CHARACTER = 5;
	/**
	 * Average rating set by setStarView; null until that first runs.
	 */
	private Float storeRank;

	/**
	 * Reloads everything that depends on the store row: the text fields, the image drawables, the
	 * category label, the visibility of the URL, Facebook and review buttons, and the stars. A
	 * missing row resets the text fields to "", while categoryId and areaId keep their old values.
	 * The parameters shadow the cityCode and lan fields and select the image directory.
	 */
	public void showScreenContent(String cityCode, String lan) {
		CreateDatabase helper = new CreateDatabase(OptionalTourDetailActivity.this);
		SQLiteDatabase db = helper.open();
        DataBaseCommon dataBaseCommon = new DataBaseCommon(db);
        Cursor cursor = dataBaseCommon.getLCO_StoreInfo(LCO_Store_id);
        cursor.moveToFirst();
		System.out.println("test_id_lco = "+LCO_Store_id);
		System.out.println("cursor = "+cursor.getCount());
        if (cursor.getCount() > 0) {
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
        } else {
            name = "";
            image = "";
            store_summary = "";
            store_detail = "";
            coordinate = "";

            face_url = "";
            web_url = "";
            feature_id = "";
        }

		cursor.close();

		// Removes CR-LF pairs, then strips tags with a simple <...> pattern before the detail goes
		// into the address text.
		if (!store_detail.equals("null") || store_detail.length()>MIN_CHARACTER){
			try {
				store_detail = store_detail.replaceAll("\\r\\n","");
				if (store_detail.contains("<") && store_detail.contains(">")){
					addressText.setText(store_detail.replaceAll("<[^>]*>",""));
				}else {
					addressText.setText(store_detail);
				}

				// Cut the address to four lines once it has been laid out
				addressText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ViewTreeObserver obs = addressText.getViewTreeObserver();

						// The listener removes itself on the first layout pass, so it runs only
						// once. Systems older than Jelly Bean use the older method name.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							obs.removeGlobalOnLayoutListener(this);
						} else {
							obs.removeOnGlobalLayoutListener(this);
						}

						// Keeps the first four lines. getLineEnd(3) is the end offset of the
						// fourth line, and three characters are dropped to make room for "...".
						// For example, an end offset of 120 keeps characters 0 to 116 and then
						// appends the dots.
						if(addressText.getLineCount() > 4 ) {
							Log.d("","Line["+addressText.getLineCount()+"]"+addressText.getText());
							int index = addressText.getLayout().getLineEnd(3);
							String tempText = addressText.getText().subSequence(0, index - 3) + "...";
							addressText.setText(tempText);
							Log.d("","NewText:"+tempText);
						}
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (!store_summary.equals("null")){
			try {
				// A summary that contains both < and > is parsed as HTML with clickable links; any
				// other summary is shown as plain text.
				if (store_summary.contains("<") && store_summary.contains(">")){
					descriptionText.setText(Html.fromHtml(store_summary));
					descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
				}else {
					descriptionText.setText(store_summary);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		title.setText(name);
		// After layout, a title that takes more than two lines is shrunk to 12sp.
		title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = addressText.getViewTreeObserver();

				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeGlobalOnLayoutListener(this);
				} else {
					obs.removeOnGlobalLayoutListener(this);
				}

				if(title.getLineCount() > 2 ) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				}
			}
		});

		Log.i("store_summary",store_summary);
		Log.i("store_detail",store_detail);
		Log.e("LCO_STORE",image);
        // The image column is a comma-separated list of file names inside the directory returned
        // by path_lco_store. An empty column still gives one empty name, which fails to decode and
        // shows noimage.
        String[] imgBg = image.split(",");
        Bitmap newBitmap = null;
        int size = imgBg.length;
        if (size > 0) {
            bitmapBg = new Bitmap[size];
            dBg = new Drawable[size];


            TravelDoorConstant travelDoorConstant = new TravelDoorConstant();
            for (int j = 0; j < size; j++) {
                String path = travelDoorConstant.path_lco_store(cityCode, lan)
                        + imgBg[j];
                Log.e("StoreActivity", "path : " + path);
                // A file that fails to decode leaves its bitmap slot null, and the noimage
                // resource is used without resizing.
                bitmapBg[j] = BitmapFactory.decodeFile(path);
                if (bitmapBg[j] != null) {
                    newBitmap = resizeBitmap(bitmapBg[j]);
                } else {
                    newBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
                }
                dBg[j] = TravelDoorUtils.getDrawableFromBitmap(getResources(),newBitmap);
            }
        }

        // Get category name
        CategoriesDAO categoriesDAO = new CategoriesDAO(db);
        // The label is column 1, a full-width space, and then column 0. If column 1 cannot be
        // read, the label is column 0 alone.
        Cursor categoryCursor = categoriesDAO.getCategoryNameByCategoryId(categoryId);
        categoryCursor.moveToFirst();
        categoryName = "";
		System.out.println("test_id_lco = "+LCO_Store_id);
		System.out.println("cursor = "+cursor.getCount());
        if (categoryCursor.getCount() > 0) {
			try {
				categoryName = categoryCursor.getString(1) + "　";
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            categoryName += categoryCursor.getString(0);
			categoryText.setText(categoryName);
        }
        categoryCursor.close();

		// An empty link hides its button.
		if (web_url.equals("")) {
            store_url_btn.setVisibility(View.GONE);
        }
        if (face_url.equals("")) {
            store_facebook_btn.setVisibility(View.GONE);
        }

        // The full-review button is shown when at least one rating with a comment exists and
        // hidden otherwise.
        CommentsDAO comDAO = new CommentsDAO(db);
        Cursor ratingAndComments = comDAO
                .getRatingCountsWithComments(LCO_Store_id);
        ratingAndComments.moveToLast();
        int numberOfComments = ratingAndComments.getCount();
        if (numberOfComments == 0) {
            store_all_review_btn.setVisibility(View.GONE);
        } else {
            store_all_review_btn.setVisibility(View.VISIBLE);
        }

        ratingAndComments.close();

		//set star view
		setStarView();

		helper.close();
	}
	
	// method to check exist record
	private boolean isValidateRecord(String uStoreIds, String rStoreIds){
		boolean flag = true;
		
		if (uStoreIds.length() > 0){
			String[] strs = uStoreIds.split(",");
			for (String s : strs){
				if (s.equals(""+LCO_Store_id)){
					flag = false;
				}
			}
		}
		if (rStoreIds.length() > 0){
			String[] strs = rStoreIds.split(",");
			for (String s : strs){
				if (s.equals(""+LCO_Store_id)){
					flag = false;
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * Opens its own connection and reports whether any bookmark row exists for this store.
	 */
	public boolean isExistBookmark(){
		boolean flag = true;
		CreateDatabase helper = new CreateDatabase(OptionalTourDetailActivity.this);
		SQLiteDatabase db = helper.open();
		BookMarkDAO bookmarkDAO = new BookMarkDAO(db);		
		Cursor existBookmark = bookmarkDAO.getExistBookMarkFromLCO_Store(LCO_Store_id);
		existBookmark.moveToFirst();
		if (existBookmark.getCount() > 0){
			flag = true;
		}else{
			flag = false;
		}
		existBookmark.close();
		helper.close();
		return flag;
	}
	/**
	 * Adds the store id to the unregistered favourite list once. For example, "3,8" with id 15
	 * becomes "3,8,15", and an id already in either list is not added.
	 */
	private void setStoreIdForFavoriteStoreCount(){
			String unregisterdFavoriteStoreIds = dataApplication.getUnregisterdFavoriteStoreIds();
			if (isValidateRecord(unregisterdFavoriteStoreIds, dataApplication.getRegisterdFavoriteStoreIds())){
				if (unregisterdFavoriteStoreIds.length() > 0){
					unregisterdFavoriteStoreIds = unregisterdFavoriteStoreIds + "," + LCO_Store_id;
				}else{
					unregisterdFavoriteStoreIds = "" + LCO_Store_id;
				}
				dataApplication.setUnregisterdFavoriteStoreIds(unregisterdFavoriteStoreIds);
			}
	}
	/**
	 * Greys the bookmark row and shows the done label only when a bookmark exists; with no
	 * bookmark the row is left as it is.
	 */
	private void setBookmarkRegisterBg(){
		CreateDatabase helper = new CreateDatabase(context);
		SQLiteDatabase db = helper.open();
		BookMarkDAO bookmarkDAO = new BookMarkDAO(db);		
		Cursor existBookmark = bookmarkDAO.getExistBookMarkFromLCO_Store(LCO_Store_id);
		existBookmark.moveToFirst();
		if (existBookmark.getCount() > 0){				
			store_bookmark_linear.setBackgroundColor(ContextCompat
					.getColor(this, R.color.store_button_grey));
			store_bookmark_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.store_icon_bookmarked));
			bookmarkText.setTextColor(ContextCompat
					.getColor(this, R.color.go_to_map_text_grey));
			if (lan.equals("001"))
				bookmarkText.setText(getText(R.string.store_detail_register_done_jp));
			else
				bookmarkText.setText(getText(R.string.store_detail_register_done_en));
		}
		existBookmark.close();
		helper.close();
	}
	
	/**
	 * The reverse step: restores the white row, red icon and bookmark label, but only once no
	 * bookmark exists.
	 */
	private void setBookmarkUnregisterBg(){
		CreateDatabase helper = new CreateDatabase(context);
		SQLiteDatabase db = helper.open();
		BookMarkDAO bookmarkDAO = new BookMarkDAO(db);		
		Cursor existBookmark = bookmarkDAO.getExistBookMarkFromLCO_Store(LCO_Store_id);
		existBookmark.moveToFirst();
		if (existBookmark.getCount() == 0){
			store_bookmark_linear.setBackgroundColor(ContextCompat
					.getColor(this, R.color.white));
			store_bookmark_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.store_icon_bookmark_red));
			bookmarkText.setTextColor(ContextCompat
					.getColor(this, R.color.store_medium_grey_text));
			if (lan.equals("001"))
				bookmarkText.setText(getText(R.string.store_detail_bookmark_jp));
			else
				bookmarkText.setText(getText(R.string.store_detail_bookmark_en));
		}
		existBookmark.close();
		helper.close();
	}

	 /**
	  * With more than one image, the ScrollView is told not to intercept, so swipes reach the
	  * flow. Returning false lets the flow handle the event itself.
	  */
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
	 if (dBg.length > 1)
	 scl.requestDisallowInterceptTouchEvent(true);
	 return false;
	 }

	/**
	 * Returns column 1 of the applications row for the current app id, or an empty string when
	 * there is no row.
	 */
	public String getNameFromCity() {
		int currentAppId = dataApplication.getCurrentAppId("CurrentAppId");
		CreateDatabase helper = new CreateDatabase(context);
		SQLiteDatabase db = helper.open();
		ApplicationsDAO applicationsDAO = new ApplicationsDAO(db);
		Cursor applicationCursor = applicationsDAO.getAllApplicationsById(currentAppId);
		applicationCursor.moveToFirst();

		String cityName = "";
		if (applicationCursor.getCount() > 0) {
			cityName = applicationCursor.getString(1);
		}
		applicationCursor.close();
		helper.close();
		return cityName;
	}

	/**
	 * Takes the cached unexpired coupon, or null, and keeps its PIN. A null bean throws inside the
	 * try, which leaves the PIN empty. It then starts ProcessCouponTask to sync with the server,
	 * passing the bean so the task knows whether to insert or update.
	 */
	public void processCoupon() {
		CouponBean couponBean = getCouponFromDB();
		try {
			pin_code = couponBean.getPin_code();
			Log.e("PIN", "pin code length " + pin_code.length());
		} catch (Exception e) {
			pin_code = "";
		}
		// pass the bean to AsyncTask
		ProcessCouponTask task = new ProcessCouponTask(couponBean);
		task.execute("");
	}

	/**
	 * Builds the four-box PIN dialog with the store's coupon info text. OK joins the boxes and
	 * starts ProcessAddPointTask; Cancel only dismisses the dialog.
	 */
	public void pinDialog() {
		pinInputDialog = new Dialog(context);

		pinInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pinInputDialog.setContentView(R.layout.pin);

		TextView text_title = (TextView) pinInputDialog
				.findViewById(R.id.pin_text_title);
		TextView text1 = (TextView) pinInputDialog.findViewById(R.id.pin_text1);
		TextView text2 = (TextView) pinInputDialog.findViewById(R.id.pin_text2);

		Button btn1 = (Button) pinInputDialog.findViewById(R.id.pin_btn1);
		Button btn2 = (Button) pinInputDialog.findViewById(R.id.pin_btn2);

		text_title.setText(TravelDoorUtils.getStringWithLan(context,
				"store_info_inputpincode_", lan));
		text1.setText(TravelDoorUtils.getStringWithLan(context,
				"store_info_pincode_top_msg_", lan));
		btn1.setText(getResources().getString(R.string.general_ok));
		btn2.setText(TravelDoorUtils
				.getStringResIdWithLan(context, "general_cancel_", lan));

		edit1 = (EditText) pinInputDialog.findViewById(R.id.pin_edit_text1);
		edit2 = (EditText) pinInputDialog.findViewById(R.id.pin_edit_text2);
		edit3 = (EditText) pinInputDialog.findViewById(R.id.pin_edit_text3);
		edit4 = (EditText) pinInputDialog.findViewById(R.id.pin_edit_text4);

		edit1.setOnKeyListener(this);
		edit2.setOnKeyListener(this);
		edit3.setOnKeyListener(this);
		edit4.setOnClickListener(this);

		text2.setText(couponInfo());

		btn2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pinInputDialog.dismiss();
			}
		});

		btn1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the boxes in order, so boxes 1, 2, 3, 4 give "1234". Empty boxes add
				// nothing, so a short PIN is compared exactly as entered.
				String tmp = "" + edit1.getText() + edit2.getText()
						+ edit3.getText() + edit4.getText();
				ProcessAddPointTask task = new ProcessAddPointTask(tmp);
				task.execute("");
			}

		});

		pinInputDialog.show();
	}

	/**
	 * Stores a new coupon row. The image value is shortened with cutString before it is saved, and
	 * the other fields are stored unchanged.
	 */
	public void insertCoupon(CouponBean couponBean) {
		CreateDatabase helper = new CreateDatabase(context);
		SQLiteDatabase db = helper.open();
		CouponDAO couponDAO = new CouponDAO(db);

		String shortImg = new TravelDoorUtils().cutString(couponBean
				.getCoupon_image());
		Log.i("OptionalTourDetails", "CouponDAO: bean couponId "
				+ couponBean.get_id() + " bean got CouponInfo:"
				+ couponBean.getCoupon_info());
		couponDAO.insertCoupon(couponBean.get_id(), couponBean.getStore_id(),
				couponBean.getPin_code(), couponBean.getExpire_date(),
				couponBean.getApplication_id(), couponBean.getInserted_date(),
				couponBean.getLast_updated_date(), shortImg,
				couponBean.getCoupon_info(), couponBean.getPoint(),
				couponBean.getCoupon_info_to_show(),
				couponBean.getCoupon_start_date(),
				couponBean.getCoupon_type(),
				couponBean.getCoupon_label(), couponBean.getCoupon_flg());

		helper.close();
	}

	/**
	 * Records that this account got the coupon. tmp, the claim result, goes in the status
	 * position, together with the store name and app id.
	 */
	public void insertGotCoupon(CouponBean couponBean, String tmp) {
		int account_ID = dataApplication.getAccount_ID("Account_ID");

		CreateDatabase helper = new CreateDatabase(context);
		SQLiteDatabase db = helper.open();
		GotCouponDAO gotcouponDAO = new GotCouponDAO(db);

		gotcouponDAO.insertGotCoupon(couponBean.get_id(),
				couponBean.getStore_id(), "" + account_ID, tmp, name,
				myApplicationId);

		helper.close();
	}

	/**
	 * Overwrites the cached coupon with server data. Unlike insertCoupon, the image value is saved
	 * without cutString.
	 */
	public void updateCoupon(CouponBean couponBean) {

		CreateDatabase helper = new CreateDatabase(context);
		SQLiteDatabase db = helper.open();
		CouponDAO couponDAO = new CouponDAO(db);

		couponDAO.updateCoupon(couponBean.get_id(), couponBean.getStore_id(),
				couponBean.getPin_code(), couponBean.getExpire_date(),
				couponBean.getApplication_id(), couponBean.getInserted_date(),
				couponBean.getLast_updated_date(),
				couponBean.getCoupon_image(), couponBean.getCoupon_info(),
				couponBean.getPoint(), couponBean.getCoupon_info_to_show(),
				couponBean.getCoupon_start_date(), couponBean.getCoupon_type(),
				couponBean.getCoupon_label(), couponBean.getCoupon_flg());

		helper.close();
	}

	/**
	 * Reads the first coupon row for this store and app into a bean. Returns null when there is no
	 * row, when a column or date fails to read, or when the coupon has expired.
	 */
	public CouponBean getCouponFromDB() {
		CouponBean couponBean = null;
		CreateDatabase helper = new CreateDatabase(this);
		SQLiteDatabase db = helper.open();
		CouponDAO couponDAO = new CouponDAO(db);

		Cursor couponCursor = couponDAO.getCouponWithStoreId(LCO_Store_id,
				myApplicationId);

		if (couponCursor.getCount() > 0) {

			try {
				couponCursor.moveToFirst(); // move to first row in returned
											// result

				int couponId = couponCursor.getInt(0);
				String storeId = couponCursor.getString(1);
				int couponFlag = 0;
				String pinCode = couponCursor.getString(2);
				String expireDate = couponCursor.getString(3);
				String applicationId = couponCursor.getString(4);
				String insertedDate = couponCursor.getString(5);
				String lastUpdatedDate = couponCursor.getString(6);
				String couponImage = couponCursor.getString(7);
				String couponInfo = couponCursor.getString(8);
				int point = couponCursor.getInt(9);
				String couponInfoToShow = couponCursor.getString(10);
				String couponStartDate = couponCursor.getString(11);
				String couponType = couponCursor.getString(12);

				String couponLabel = couponCursor.getString(13);
				couponFlag = couponCursor.getInt(14);
				couponCursor.close(); // close sqlite cursor
				helper.close(); // close database helper

				couponBean = new CouponBean(couponId, storeId, pinCode,
						expireDate, applicationId, insertedDate,
						lastUpdatedDate, couponImage, couponInfo, point,
						couponInfoToShow, couponStartDate, couponType,
						couponLabel, couponFlag);

				// yyyy-MM-dd with the dashes removed is an eight-digit number, so a later day
				// always compares larger. Because the test is <=, a coupon whose expiry is today
				// counts as expired.
				long exDate = Long.parseLong(expireDate.replaceAll("-", ""));
				long curDate = Long.parseLong(getTimeDate().replaceAll("-", ""));
				Log.e("TIME", "expire : " + exDate + " current : " + curDate);

				// expired coupons are not used
				if (exDate <= curDate) {

					couponBean = null;
				}

			} catch (Exception e) {

				e.printStackTrace();
				couponBean = null;
			}
		} else {

			couponCursor.close(); // close sqlite cursor
			helper.close(); // close database helper
		}

		return couponBean;
	}

	/**
	 * Parses the server reply. The "Coupon_data" member holds a JSON object as a string, so it is
	 * parsed a second time. An empty Coupon_data or any missing required key returns null.
	 */
	public CouponBean getBean(String jSonString, String appId) {
		CouponBean couponBean = null;
		String coupon_data_detail = "";
		try {

			int couponId = 0;
			String storeId = "";
			// Server coupons always get flag 1, and the application id is the appId argument.
			int couponFlag = 1;
			String pinCode = "";
			String expireDate = "";

			String insertedDate = "";
			String lastUpdatedDate = "";
			String couponImage = "";
			String couponInfo = "", defVal = "";
			int point = 0;
			String couponInfoToShow = "";
			String couponStartDate = "";

			String couponType = "";
			String couponLabel = "";

			JSONObject jObject = new JSONObject(jSonString);
			coupon_data_detail = jObject.getString("Coupon_data");
			if (coupon_data_detail != null
					&& !coupon_data_detail.equals("")) {

				jObject = new JSONObject(coupon_data_detail);

				couponId = jObject.getInt("id");
				storeId = jObject.getString("store_id");

				couponImage = jObject.getString("coupon_image");
				couponInfo = jObject.getString("coupon_info");
				expireDate = jObject.getString("expire_date");
				pinCode = jObject.getString("pin_code");
				point = jObject.getInt("point");
				insertedDate = jObject.getString("inserted_date");
				lastUpdatedDate = jObject.getString("updated_date");

				// optional coupon_info_to_show
				try {
					couponInfoToShow = defVal;
					if (jObject.has("coupon_info_to_show")) {
						couponInfoToShow = jObject
								.getString("coupon_info_to_show");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// optional coupon_start_date
				defVal = "0000-00-00";
				try {
					couponStartDate = defVal;
					if (jObject.has("coupon_start_date")) {
						couponStartDate = jObject
								.getString("coupon_start_date");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				couponType = jObject.getString("coupon_type");
				couponLabel = jObject.getString("coupon_label");

				couponBean = new CouponBean(couponId, storeId, pinCode,
						expireDate, appId, insertedDate, lastUpdatedDate,
						couponImage, couponInfo, point, couponInfoToShow,
						couponStartDate, couponType, couponLabel, couponFlag);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return couponBean;
	}

	// get got coupon
	public GotCouponBean getGotCoupon() {
		int myAccountId = dataApplication.getAccount_ID("Account_ID");

		CreateDatabase helper = new CreateDatabase(this);
		SQLiteDatabase db = helper.open();
		GotCouponDAO couponDAO = new GotCouponDAO(db);

		Cursor couponCursor = couponDAO.getCouponWithStoreId(LCO_Store_id,
				myAccountId, myApplicationId);
		GotCouponBean gotCouponBean = null;
		if (couponCursor.getCount() > 0) {
			couponCursor.moveToFirst(); // move to first row in returned result

			String gotCouponId = couponCursor.getString(0);
			String gotStoreId = couponCursor.getString(1);
			String gotAccountId = couponCursor.getString(2);
			String gotStatus = couponCursor.getString(3);

			String gotStoreName = couponCursor.getString(4);

			int gotAppId = couponCursor.getInt(5);
			couponCursor.close(); // close sqlite cursor
			helper.close(); // close database helper
			gotCouponBean = new GotCouponBean(Integer.parseInt(gotCouponId),
					gotStoreId, gotAccountId, gotStatus, gotStoreName, gotAppId);

		} else {

			couponCursor.close(); // close sqlite cursor
			helper.close(); // close database helper
		}

		return gotCouponBean;
	}

	/**
	 * Coupon info text from the store table, shown under the PIN fields; it is empty when there is
	 * no row.
	 */
	public String couponInfo() {

		CreateDatabase helper = new CreateDatabase(this);
		SQLiteDatabase db = helper.open();
		LCO_storeDAO couponDAO = new LCO_storeDAO(db);
		Cursor couponCursor = couponDAO.getCouponInfo(LCO_Store_id);
		couponCursor.moveToFirst(); // move to first row in returned result

		String storeCouponInfo;
		if (couponCursor.getCount() > 0) {
			storeCouponInfo = couponCursor.getString(0);

			couponCursor.close(); // close sqlite cursor
			helper.close(); // close database helper
		} else {
			storeCouponInfo = "";
			couponCursor.close(); // close sqlite cursor
			helper.close(); // close database helper
		}
		return storeCouponInfo;
	}

	// put val point
	public String addPoint(String iduse, String idcoup) {
		String jsRe = "";

		HttpClient httpclient = new DefaultHttpClient();
		String url = ApiTravelDoor.ADD_POINT;

		HttpPost httppost = new HttpPost(url);

		try {
			MultipartEntity mpEntity = new MultipartEntity();
			StringBody acc_id = new StringBody(iduse);
			StringBody id_coup = new StringBody(idcoup);

			mpEntity.addPart("user_id", acc_id);
			mpEntity.addPart("coupon_id", id_coup);

			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {

				jsRe = TravelDoorUtils.convertStreamToString(resEntity
						.getContent());
				System.out.println("add point-----========:" + jsRe);
			}
		} catch (ClientProtocolException e) {
			jsRe = "you must check internet or server again";
		} catch (IOException e) {
			jsRe = "you must check internet or server again";
		} finally {
			// The connection manager is shut down on every path, so each call uses a fresh client.
			httpclient.getConnectionManager().shutdown();
		}
		return jsRe;
	}

	/**
	 * Returns "1" only when the reply parses and its Status is "OK". Anything else, including
	 * invalid JSON, gives "0".
	 */
	public String processJsonAddPoint(String jSonString) {
		String ret = "0";
		try {

			JSONObject jObject = new JSONObject(jSonString);

			String res = jObject.getString("Status");

			if (res.equals("OK"))
				ret = "1";

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Claims the coupon in the background. A PIN that does not match the cached coupon, or no
	 * cached coupon at all, gives "". No account gives "0". Otherwise the result is the server's
	 * "1" or "0".
	 */
	class ProcessAddPointTask extends AsyncTask {
		private String tmp;

		public ProcessAddPointTask(String pinCode) {
			tmp = pinCode;
		}

		@Override
		protected Object doInBackground(final Object... params) {
			boolean rightPass = false;
			CouponBean cb = getCouponFromDB();
			if (cb != null) {
				String code = cb.getPin_code();
				rightPass = tmp.equals(code);
			}

			String processJSON = "";

			if (!rightPass)
				processJSON = "";
			else {

				int accountId = dataApplication.getAccount_ID("Account_ID");
				if (accountId == 0) {
					processJSON = "0";
				} else {
					try {
						int idCoupon = cb.get_id();

						String responseAddPoint = addPoint("" + accountId, ""
								+ idCoupon);

						processJSON = processJsonAddPoint(responseAddPoint);
					} catch (Exception e) {
						e.printStackTrace();
						processJSON = "0";
					}
				}
			}
			return processJSON;
		}

		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(""
					+ TravelDoorUtils.getStringWithLan(context,
							"general_loading_", lan));
			prog.show();
		}

		/**
		 * 処理結果通知.
		 * 
		 * @param processResultMessage
		 *            処理結果メッセージ
		 */
		@Override
		protected void onPostExecute(final Object processResultMessage) {
			String re = (String) processResultMessage;

			// Any non-empty result, "0" included, leads to this branch. The got-coupon row is
			// stored with that result as its status, and CouponActivity opens; only an empty
			// result shows the invalid-PIN alert.
			if (re != null && !re.equals("")) {

				// The coupon is read again here because the bean from doInBackground is not kept.
				CouponBean couponBean = getCouponFromDB();
				insertGotCoupon(couponBean, re);
				Intent nextScreen_coupon = new Intent(
						OptionalTourDetailActivity.this,
						CouponActivity.class);

				Bundle args = new Bundle();
				args.putInt("LCO_Store_id", LCO_Store_id);
				args.putString("nameStore", name);

				args.putInt("couponId", myCouponId);
				args.putString("couponInfo", myCouponInfo);
				args.putString("couponImage", myCouponImage);

				args.putString("couponExpiry", myCouponExpiry);
				args.putString("couponStartDate", myCouponStart);
				args.putString("couponInfoToShow", myCouponInfoToShow);
				// Open coupon
				nextScreen_coupon.putExtras(args);
				startActivityForResult(nextScreen_coupon,
						REQUEST_CODE_STORE_COUPON);

			} else {
				// not display coupon

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(
						TravelDoorUtils.getStringWithLan(context,
								"store_message_pincode_invalid_", lan))
						.setPositiveButton(
								getResources().getString(R.string.general_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										// User clicked OK button
										dialog.cancel();
									}
								});
				builder.show();
			}

			// The direct "0000" claim starts without building the dialog, so that value skips the
			// dismiss.
			prog.dismiss();
			if (!tmp.equals("0000")) {
				pinInputDialog.dismiss();
			}

		}

	}

	/**
	 * Fetches the store's coupon from the server. When a coupon is cached it sends that coupon's
	 * store id and last-updated time; otherwise it sends this store id with an empty time. No
	 * connection gives an empty result.
	 */
	class ProcessCouponTask extends AsyncTask {

		private CouponBean couponBean;
		public ProcessCouponTask(CouponBean cb) {
			couponBean = cb;
		}

		@Override
		protected Object doInBackground(final Object... params) {
			System.out.println("LCO_Store_id  -coupon   = "+LCO_Store_id);


			String jSonResult_coupon = "";
			boolean networkConnect = TravelDoorUtils.checkInternetStatus(context);
			if (!networkConnect) {
				jSonResult_coupon = "";
			} else {

				if (couponBean != null) {
					String shopId = couponBean.getStore_id();
					String lastUpdatedTime = couponBean
							.getLast_updated_date();
					jSonResult_coupon = TravelDoorUtils.getCouponFromServer(
							shopId, lastUpdatedTime);
				} else {

					jSonResult_coupon = TravelDoorUtils.getCouponFromServer(LCO_Store_id
							+ "", "");
				}
			}
			return jSonResult_coupon;
		}

		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(""
					+ TravelDoorUtils.getStringWithLan(context,
							"general_loading_", lan) + "...");
			prog.show();

		}

		/**
		 * 処理結果通知.
		 * 
		 * @param processResultMessage
		 *            処理結果メッセージ
		 */
		@Override
		protected void onPostExecute(final Object processResultMessage) {
			String re = (String) processResultMessage;

			try {
				boolean isExist = false;
				// process and show coupon
				if (re.contains("Coupon_data")) {
					CouponBean couponBeanJson = getBean(re, app_id);
					if (couponBeanJson != null) {
						if (couponBean == null) {

							insertCoupon(couponBeanJson);
						} else {
							updateCoupon(couponBeanJson);
						}
						myCouponId = couponBeanJson.get_id();
						myCouponImage = couponBeanJson.getCoupon_image();
						myCouponExpiry = couponBeanJson.getExpire_date();
						myCouponStart = couponBeanJson
								.getCoupon_start_date();
						myCouponInfo = couponBeanJson.getCoupon_info();
						myCouponInfoToShow = couponBeanJson
								.getCoupon_info_to_show();

						coupon_btn.setVisibility(View.VISIBLE);
					} else {
						// no coupon
						coupon_btn.setVisibility(View.GONE);
						coupon_btn.setOnClickListener(null);
					}

				} else {
					// no coupon
					if (couponBean == null) {
						coupon_btn.setVisibility(View.GONE);
						coupon_btn.setOnClickListener(null);
					} else {

						myCouponId = couponBean.get_id();
						myCouponImage = couponBean.getCoupon_image();
						myCouponExpiry = couponBean.getExpire_date();
						myCouponStart = couponBean.getCoupon_start_date();
						myCouponInfo = couponBean.getCoupon_info();
						myCouponInfoToShow = couponBean
								.getCoupon_info_to_show();

						coupon_btn.setVisibility(View.VISIBLE);

					}
				}

				// stateCoupon is recomputed from the got-coupon table after each sync.
				GotCouponBean getCouponBean = getGotCoupon();
				if (getCouponBean != null) {

					isExist = true;
				} else {

					isExist = false;
				}

				stateCoupon = isExist;
				prog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				prog.dismiss();
			}

		}

	}

	/**
	 * Moves focus to the next PIN box once the current box has text and the next one is empty.
	 * Returning false lets the key event reach the field as usual.
	 */
	@Override
	public boolean onKey(View v, int arg1, KeyEvent arg2) {

		if (edit1 != null && edit2 != null && edit3 != null && edit4 != null) {
			if (v == edit1 && edit1.getText().length() > 0
					&& edit2.getText().length() == 0)
				edit2.requestFocus();

			if (v == edit2 && edit2.getText().length() > 0
					&& edit3.getText().length() == 0)
				edit3.requestFocus();

			if (v == edit3 && edit3.getText().length() > 0
					&& edit4.getText().length() == 0)
				edit4.requestFocus();

		}
		return false;
	}

	/**
	 * Created by pinDialog; it is null until the dialog is first shown.
	 */
	Dialog pinInputDialog;

	@Override
	protected void onPause() {
		super.onPause();
	}
}
