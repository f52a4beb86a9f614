/*
 * Shows the coupons stored for one store, refreshes them from the server when asked, and records
 * each opening of the screen as a coupon click. onCreate reads the launch extras in getBundle,
 * which starts CheckCouponDataTask. That task reads the local coupon table, may replace rows with
 * the server's list, fills couponList, and then calls displayCoupons on the UI thread, which
 * inflates one item view per coupon. Meanwhile the click record is posted by
 * sendCouponInfoToServer, or queued in DataApplication when offline or when the post fails. A
 * LocationManager listener writes two static fields that every instance shares, and those fields
 * supply the click record's gps value.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DataBaseCommon;
import com.draledor.traveldoor.parser.CouponTable;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements LocationListener, View.OnClickListener {
    private static final String TAG = CouponActivity.class.getName();
	private Context context;
	public DataApplication dataApplication;
	/**
	 * Store whose coupons are shown. It comes from the LCO_Store_id extra and is 0 when absent,
	 * and it keys the database queries, the server fetch, the analytics events and the click
	 * record.
	 */
	private int lcoStoreId;
	private ImageView imageCoupon; 
	private TextView tvTitle, tvTitleStore;
	private String titleStore = "";
	/**
	 * Starts as the couponImage extra without its extension. displayCoupons then overwrites it
	 * with the first coupon's image name, and that value is passed on when the local-language view
	 * is opened.
	 */
	private String imageCouponName = ""; 
	private LocationManager locationManager;
	/**
	 * Static, so a fix received by any instance is kept for later ones. A value of 0 in both
	 * fields means no fix yet: onCreate then registers for updates, and the click record's gps
	 * field stays empty.
	 */
	public static double gpsLocationLatitude = 0;
	public static double gpsLocationLongitude = 0;
	/**
	 * True when this instance was opened from the local-language button. It limits the list to one
	 * coupon, shows the coupon_info_to_show text and hides that button.
	 */
	private boolean showCouponInLocalLang = false;
	/**
	 * The background task fetches the store's coupons from the server before reading the table
	 * only when this is true.
	 */
	private boolean checkCouponUpdates = false;
    private String cityCode;
	/**
	 * Language code from DataApplication. "002" selects the _en string resources and the
	 * expiry-only date line; any other value selects the _jp ones.
	 */
	String languageFlag = "001";
	private ArrayList<CouponBean> couponList;
	private boolean fromSlideMenu = false;
	/**
	 * Passed to CouponTable.jObjToBean for server rows, and also used as the flag of every bean
	 * read in getCouponsFromDB.
	 */
	private int coupon_flg = 1;
	private boolean isCampaignCategory=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		super.loadController();
		context = CouponActivity.this;
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        languageFlag = dataApplication.getFlagLan("lan");
    	cityCode = dataApplication.getCityCode("CityCode");
		super.changeImageMenu(2);

		// Read before init, because init hides the bottom menu bar when the screen was opened from
		// the slide menu.
		fromSlideMenu =getIntent().getBooleanExtra("fromSlideMenu",false);
		init();

		// Registers for location only when no instance has a fix yet. If a fix exists,
		// locationManager stays null here, so onResume will not register either.
		if (gpsLocationLatitude == 0 && gpsLocationLongitude == 0) {
			setLocation();
		}

		// couponList must exist before getBundle, because getBundle starts the task that fills it.
		couponList = new ArrayList<>();
		getBundle();
		// Without a connection the click is queued at once; otherwise it is posted in the
		// background and queued only if the post fails.
		if (!TravelDoorUtils.checkInternetStatus(context))
		{
			saveCouponInfoToDataApplication();
		}else
		{
			new sendCouponInfoToServer().execute("");
		}
		// Sets the tag title at once. displayCoupons sets the title again after loading and keeps
		// this tag title unless the language branch for "002" or local language applies.
		if(isCampaignCategory){
			tvTitle.setText(R.string.store_detail_coupon_tag_jp);

		}
	}

	public void init() {
		tvTitle = (TextView) findViewById(R.id.coupon_text_title);
		tvTitleStore = (TextView) findViewById(R.id.coupon_text_title_store);
		imageCoupon = (ImageView) findViewById(R.id.coupon_image);
		ImageView back_button = (ImageView) findViewById(R.id.coupon_back);
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.driver_info_menu_bottom);

		if(fromSlideMenu)
		{
			bottom.setVisibility(View.GONE);
		}


		back_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.coupon_back:
			onBackPressed();
		default:
			break;
		}
	}

	@Override
	public void onLocationChanged(Location arg0) {
		// Each update from either provider overwrites the shared static coordinates.
		System.out.println("gps location latitude " + arg0.getLatitude());
		gpsLocationLatitude = arg0.getLatitude();
		System.out.println("gps location longitude " + arg0.getLongitude());
		gpsLocationLongitude = arg0.getLongitude();

	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	public void setLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (TravelDoorUtils.canAccessLocation(context)) {
			// Updates arrive at most every 5000 ms and only after 10 m of movement. The network
			// provider is added only while internet is reachable, and nothing is registered
			// without location access.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					5000, 10, this);
			if (TravelDoorUtils.checkInternetStatus(context)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						5000, 10, this);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates are removed on pause and registered again on resume.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// locationManager is non-null only if setLocation ran once for this instance, so a screen
		// that started with a known fix never registers here.
		if (locationManager != null && TravelDoorUtils.canAccessLocation(this)) {
			setLocation();
		}
	}

	@Override
	protected void onStart() {
		// Logs a page event and a language event before the base class's onStart. lcoStoreId is
		// already set by onCreate, and showCouponInLocalLang picks the Eng or Jap label.
		trackFirebaseAnalyticsEvent("coupon","pages", lcoStoreId +"");
		if(showCouponInLocalLang){
			trackFirebaseAnalyticsEvent("coupon","Eng", lcoStoreId +"");
		}else{
			trackFirebaseAnalyticsEvent("coupon","Jap", lcoStoreId +"");
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads the first coupon row for the store and the current app id, and returns it only while
	 * it is still valid. Columns are read by position 0 to 14, so the query's column order must
	 * match the CouponBean constructor order.
	 */
	public CouponBean getCouponFromDB(){
		CreateDatabase createDB = new CreateDatabase(CouponActivity.this);
		SQLiteDatabase sqDB = createDB.open();
		CouponDAO couponDAO = new CouponDAO(sqDB);
		Cursor couponCursor = couponDAO.getCouponWithStoreId(lcoStoreId,dataApplication.getCurrentAppId("CurrentAppId"));
		CouponBean couponBean = null;
		if(couponCursor.getCount() > 0){
			try{
				couponCursor.moveToFirst();
				int id = couponCursor.getInt(0);
				String store_id = couponCursor.getString(1);
				String pin_code = couponCursor.getString(2);
				String expire_date = couponCursor.getString(3);
				String application_id = couponCursor.getString(4);
				String inserted_date = couponCursor.getString(5);
				String last_updated_date = couponCursor.getString(6);
				String coupon_image = couponCursor.getString(7);
				String coupon_info = couponCursor.getString(8);
				int point = couponCursor.getInt(9);
				String coupon_info_to_show = couponCursor.getString(10);
				String coupon_start_date = couponCursor.getString(11);
				String f_fetch = couponCursor.getString(12);
				String label = couponCursor.getString(13);
				int couponFlg = couponCursor.getInt(14);
				Log.i("StoreActivity", "coupon bean get pin_code "+pin_code);
				couponBean = new CouponBean(id, store_id, pin_code, expire_date,
						application_id, inserted_date, last_updated_date,
						coupon_image, coupon_info, point, coupon_info_to_show,
						coupon_start_date, f_fetch, label, couponFlg);
			
				// Dropping the dashes turns yyyy-MM-dd into an eight-digit number whose numeric
				// order is date order. The comparison is strict, so a coupon expiring today gives
				// null. A null or malformed date throws, the catch logs it, and the method reaches
				// the final return null.
				long expire = Long.parseLong(expire_date.replaceAll("-", ""));
				long current = Long.parseLong(getTimeDate().replaceAll("-", ""));
				
				Log.i("Store:Coupon", "expire: "+expire+" current: "+current);
				if(expire > current){
					return couponBean;
				}else{
					return null;
				}
			
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				couponCursor.close();
				createDB.close();
			}
			
		}else{
			couponCursor.close();
			createDB.close();
			return null;
		}
		
		// Reached only after an exception inside the try block.
		return null;
	}
	
	/**
	 * Appends every row from getValidCouponsWithStoreId to couponList without clearing it, so each
	 * call adds to what is already there. The flag column is not read; coupon_flg is used for each
	 * bean instead.
	 */
	public void getCouponsFromDB(){
		CreateDatabase createDB = null;
		try{
			createDB = new CreateDatabase(CouponActivity.this);
			SQLiteDatabase sqDB = createDB.open();
			CouponDAO couponDAO = new CouponDAO(sqDB);
			Cursor couponCursor = couponDAO.getValidCouponsWithStoreId(lcoStoreId);
			if(couponCursor.moveToFirst()){
				do{
						CouponBean couponBean = new CouponBean(couponCursor.getInt(0),
								couponCursor.getString(1),
								couponCursor.getString(2),
								couponCursor.getString(3),
								couponCursor.getString(4),
								couponCursor.getString(5),
								couponCursor.getString(6),
								couponCursor.getString(7),
								couponCursor.getString(8),
								couponCursor.getInt(9),
								couponCursor.getString(10),
								couponCursor.getString(11),
								couponCursor.getString(12),
								couponCursor.getString(13),
								coupon_flg);
						couponList.add(couponBean);

				 }while(couponCursor.moveToNext());
			}
			couponCursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(createDB != null)
				createDB.close();
		}
	}
	
	/**
	 * Today's date in the device's default time zone, in the same yyyy-MM-dd form as the stored
	 * expire dates.
	 */
	public String getTimeDate() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * Runs the database and network work off the UI thread and passes its result to displayCoupons
	 * in onPostExecute.
	 */
	private class CheckCouponDataTask extends AsyncTask<String, Void, CouponBean>{

		@Override
		protected void onPreExecute() {	
		}
		
		@Override
		protected CouponBean doInBackground(String... arg0) {
			// Read before the optional server update, so this coupon reflects the table as it was
			// when the screen opened.
			CouponBean couponBean = getCouponFromDB();
			
			if(TravelDoorUtils.checkInternetStatus(context)){
				if(checkCouponUpdates){
					String couponString = TravelDoorUtils.getCouponFromServer(lcoStoreId+"", "" );
					Log.i("CouponActivity", "couponFromServer: "+ couponString);
					CreateDatabase createDB = null;
					try{
						createDB = new CreateDatabase(CouponActivity.this);
						SQLiteDatabase sqDB = createDB.open();
						CouponDAO couponDAO = new CouponDAO(sqDB);
						
						// Only a reply containing the Coupons key is parsed; any other reply
						// leaves the table untouched. Each array entry is mapped by
						// CouponTable.jObjToBean, its image name goes through cutString, and it is
						// written with insertReplaceCoupon. Entries that map to null are skipped.
						if(couponString.contains("Coupons")){
							JSONObject couponJsonObj = new JSONObject(couponString);
							JSONArray couponJsonArray = couponJsonObj.getJSONArray("Coupons");
							for(int i = 0; i < couponJsonArray.length(); i++){
								CouponBean jObjToBean = CouponTable.jObjToBean(couponJsonArray.getJSONObject(i), "0", coupon_flg);
								if(jObjToBean != null){
									String cleanedCouponImg = new TravelDoorUtils().cutString(jObjToBean.getCoupon_image()); 
									
									couponDAO.insertReplaceCoupon(jObjToBean.get_id(), 
										jObjToBean.getStore_id(), 
										jObjToBean.getPin_code(), 
										jObjToBean.getExpire_date(), 
										jObjToBean.getApplication_id(), 
										jObjToBean.getInserted_date(), 
										jObjToBean.getLast_updated_date(), 
										cleanedCouponImg, 
										jObjToBean.getCoupon_info(), 
										jObjToBean.getPoint(), 
										jObjToBean.getCoupon_info_to_show(), 
										jObjToBean.getCoupon_start_date(), 
										jObjToBean.getCoupon_type(),
										jObjToBean.getCoupon_label(),
										jObjToBean.getCoupon_flg());
								}
								
							}
						}
						
					}catch(Exception e){
						// A JSON or database error stops the remaining entries but still closes
						// the database, and the rows already in the table are shown anyway.
						e.printStackTrace();
					}finally{
						if(createDB != null)
							createDB.close();
					}
				}
			}
			
            // Runs after the update, so the displayed list includes any rows just written.
            getCouponsFromDB();
			return couponBean;
		}
		
		@Override
		protected void onPostExecute(CouponBean couponBean) {
		displayCoupons(couponBean);
		}
		
	}
	
	/**
	 * Builds the coupon list on the UI thread from couponList. The header strings and language
	 * code are chosen first because every item uses them.
	 */
	private void displayCoupons(CouponBean couponBean){
		tvTitleStore.setText(titleStore);
		String couponExpireDateTitle = "";
		String languageCode = "";
		if (showCouponInLocalLang || languageFlag.equals("002")) {
			tvTitle.setText(getResources().getString(R.string.store_detail_coupon_en));
			couponExpireDateTitle = getResources().getString(R.string.coupon_expiry_en);
			tvTitleStore.setVisibility(View.INVISIBLE);
			languageCode = "002";
		} else {
			if(isCampaignCategory){
				tvTitle.setText(R.string.store_detail_coupon_tag_jp);
			}else{
				tvTitle.setText(getResources().getString(R.string.store_detail_coupon_jp));
			}
			couponExpireDateTitle = getResources().getString(R.string.coupon_expiry_jp);
			tvTitleStore.setVisibility(View.VISIBLE);
			languageCode = "001";
		}

		LinearLayout couponItemsLayout = (LinearLayout) findViewById(R.id.coupon_items_layout);
		int couponCountToDisplay = couponList.size();
		// The local-language view shows only the first coupon.
		if (showCouponInLocalLang && couponCountToDisplay > 1) {
			couponCountToDisplay = 1;
		}

		for (int i=0; i<couponCountToDisplay; i++) {
			final CouponBean newCoupon = couponList.get(i);
			// Inflated with a null parent and added to couponItemsLayout at the end of the loop,
			// giving one view per coupon.
			View couponItemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.coupon_item, null);
			LinearLayout expireDateLayout = (LinearLayout) couponItemView.findViewById(R.id.expire_date_linear);
			TextView expireDateTitle = (TextView) couponItemView.findViewById(R.id.expire_title_text);
			TextView tvCouponExpiryDate = (TextView) couponItemView.findViewById(R.id.coupon_expiry_date);
			final TextView couponTextInfo = (TextView) couponItemView.findViewById(R.id.coupon_text_info); 
			WebView couponWebView = (WebView) couponItemView.findViewById(R.id.coupon_text_webview);
			Button couponToLocalLang = (Button) couponItemView.findViewById(R.id.coupon_to_local_lang_btn);

			expireDateTitle.setText(couponExpireDateTitle);

			final String couponStartDate = newCoupon.getCoupon_start_date();
			final String expire_date = newCoupon.getExpire_date();
			final String coupon_info = newCoupon.getCoupon_info();
			final String coupon_info_to_show = newCoupon.getCoupon_info_to_show();

			// Drives the greyed look: an item whose start date has not come gets grey backgrounds
			// and greyed colours in its text.
			boolean isCouponStarted = TravelDoorUtils.hasCouponStarted(couponStartDate);
			// The header image and the local-language button are handled for the first coupon
			// only.
			if (i==0) {
				imageCouponName = newCoupon.getCoupon_image();
                Log.d(TAG, "imageCouponName: " + imageCouponName);

				// Image choice falls through four cases. With an empty coupon image name, the
				// store's first image is used if that file exists; otherwise the coupon image file
				// is used if present, then the store's first image, then noimage_small. The store
				// image list is comma-separated, and only its first entry is tried.
				if (imageCouponName.equals("")) {
                    Log.d(TAG, "[Case 1] Image Name is empty!.. ");

                    CreateDatabase createDB = null;
                    try {
                        createDB = new CreateDatabase(CouponActivity.this);
                        SQLiteDatabase sqDB = createDB.open();
                        DataBaseCommon database = new DataBaseCommon(sqDB);

						Log.d(TAG, "Store Id: " + newCoupon.getStore_id());
						// A non-numeric store id throws here; the catch logs it and the image
						// stays unset.
						Cursor storeInfo = database.getLCO_StoreInfo(Integer.parseInt(newCoupon.getStore_id()));
						String storeImageFile = "";
						if (storeInfo.moveToFirst()) {
							String storeImg = storeInfo.getString(1);
							String[] storeImgs = storeImg.split(",");
							storeImageFile = new TravelDoorConstant().path_lco_store(cityCode, languageFlag) + storeImgs[0];

							File checkFile = new File(storeImageFile);
							if (checkFile.exists()) {
								imageCoupon.setImageBitmap(BitmapFactory.decodeFile(storeImageFile));
							}
						}
						storeInfo.close();
					} catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (createDB != null) {
                            createDB.close();
                        }
                    }
				} else {
					String couponImgFile = new TravelDoorConstant().path_coupon(cityCode, languageFlag) + imageCouponName;
					File checkCouponFile = new File(couponImgFile);
					if (checkCouponFile.exists()) {
						Log.d(TAG, "[Case 2] Coupon Image Found!.. ");
						imageCoupon.setImageBitmap(BitmapFactory.decodeFile(couponImgFile));
					} else {
						String storeImageFile = "";
						CreateDatabase createDB = null;
						try {
							createDB = new CreateDatabase(CouponActivity.this);
							SQLiteDatabase sqDB = createDB.open();
							DataBaseCommon database = new DataBaseCommon(sqDB);

							Log.d(TAG, "Store Id: " + newCoupon.getStore_id());
							Cursor storeInfo = database.getLCO_StoreInfo(Integer.parseInt(newCoupon.getStore_id()));
							Log.d(TAG, "Cursor count: " + storeInfo.getCount());
							if (storeInfo.moveToFirst()) {
								String storeImg = storeInfo.getString(1);
								String[] storeImgs = storeImg.split(",");
								storeImageFile = new TravelDoorConstant().path_lco_store(cityCode, languageFlag) + storeImgs[0];
							}
							storeInfo.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							if (createDB != null) {
								createDB.close();
							}
						}

                        Log.d(TAG, "storeImageFile: " + storeImageFile);
                        File checkStoreImageFile = new File(storeImageFile);
						if (checkStoreImageFile.exists()) {
							Log.d(TAG, "[Case 3] Store Image Found!.. ");
                            imageCoupon.setImageBitmap(BitmapFactory.decodeFile(storeImageFile));
                        } else {
							Log.d(TAG, "[Case 4] Store Image not found!.. ");
                            imageCoupon.setImageResource(R.drawable.noimage_small);
                        }
                    }
                }

				// The button appears only in the normal view and only when there is local-language
				// text. Before the start date it gets a grey background and, further down, no
				// click listener.
				if (!showCouponInLocalLang && coupon_info_to_show.length() > 0) {
					couponToLocalLang.setVisibility(View.VISIBLE);
					if (!isCouponStarted) {
						couponToLocalLang.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_grey_roundedcorner, null));
					}
				} else {
					couponToLocalLang.setVisibility(View.GONE);
				}
			}

			int greyBGColor = ContextCompat.getColor(context, R.color.coupon_expire_date_greybg);

			// A null expiry hides the date row. With code 002 only the formatted expiry is shown;
			// otherwise the line reads start ~ expiry.
			if (expire_date == null) {
				expireDateLayout.setVisibility(View.GONE);
			} else {
				String expireDateEn = TravelDoorUtils.getFullDateFormat(expire_date, languageCode, getResources());
				String startDateEn = TravelDoorUtils.getFullDateFormat(couponStartDate, languageCode, getResources());
				String couponPeriod = startDateEn + " ~ " + expireDateEn;

				if (languageCode.equals("002")) {
					tvCouponExpiryDate.setText(expireDateEn);
				} else {
					tvCouponExpiryDate.setText(couponPeriod);
				}

				if (!isCouponStarted) {
					expireDateLayout.setBackgroundColor(greyBGColor);
					expireDateTitle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.coupon_expire_greybg, null));
				}
			}

			WebSettings webViewSetting = couponWebView.getSettings();
			webViewSetting.setDefaultTextEncodingName("utf-8");
			webViewSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

			// Before the start date the HTML is wrapped in a grey div and both text views get the
			// same grey, so the content matches the greyed date row.
			String startContentTag = "<html><body>";
			String endContentTag = "</body></html>";
			if (!isCouponStarted) {
				String bgColor = "#cccccc";
				startContentTag = "<html><body><div style=background:" + bgColor + ">";
				endContentTag = "</div>" + "</body></html>";

				couponTextInfo.setBackgroundColor(Color.parseColor(bgColor));
				couponWebView.setBackgroundColor(Color.parseColor(bgColor));
			}

			// The local-language view shows coupon_info_to_show: as HTML in the WebView if it
			// contains both < and >, and as plain text otherwise.
			if (showCouponInLocalLang) {
				if (coupon_info_to_show.contains("<") && coupon_info_to_show.contains(">")) {
					startContentTag += coupon_info_to_show;
					startContentTag += endContentTag;

					couponWebView.loadDataWithBaseURL("", startContentTag,"text/html; charset=utf-8", "UTF-8", "");
					couponWebView.setVisibility(View.VISIBLE);
					couponTextInfo.setVisibility(View.GONE);
				} else {
					couponTextInfo.setText(coupon_info_to_show);
					couponWebView.setVisibility(View.GONE);
					couponTextInfo.setVisibility(View.VISIBLE);
				}
			} else {
				// For a coupon that has not started and has # in its text, each # plus six
				// characters that Color.parseColor accepts becomes the grey background colour.
				// Each color: value up to the next ; becomes black.
				if (!isCouponStarted && coupon_info.contains("#")) {
					// coupon not started yet: grey out the colours used in its HTML
					String replaceStr = "#" + Integer.toHexString(greyBGColor).substring(2);

					String tempCouponInfo = coupon_info;
					// Positions are searched in the unchanged coupon_info; while each replacement
					// keeps the length at seven, the same indices hold in tempCouponInfo. A # too
					// near the end, or a token such as #abc;xy that is not a colour, throws, is
					// logged and is left as it is.
					int i_findColor = coupon_info.indexOf("#");
					while (i_findColor >= 0) {
						int i_pos0 = i_findColor;
						int i_pos7 = i_findColor + 7;

						try {
							Color.parseColor(coupon_info.substring(i_pos0, i_pos7));

							tempCouponInfo = tempCouponInfo.substring(0, i_pos0) + replaceStr + tempCouponInfo.substring(i_pos0 + 7);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// The next search starts just after the seven characters already checked.
						i_findColor = coupon_info.indexOf("#", i_pos7);
					}

					int i_findColorStr = coupon_info.indexOf("color:");
					// colorShift holds how much longer tempCouponInfo has grown than coupon_info
					// before the current position, since black may differ in length from the value
					// it replaces. Example: for color: red; the slice is " red", four characters,
					// so black adds one and later positions move by 1.
					int colorShift = 0;
					while (i_findColorStr >= 0) {
						int i_pos0 = i_findColorStr + 6; // start of the colour value
						int i_pos1 = coupon_info.indexOf(";", i_pos0);

						if (i_pos1 >= 0) {
							try {
								Color.parseColor(coupon_info.substring(i_pos0, i_pos1).replaceAll(" ", ""));

								tempCouponInfo = tempCouponInfo.substring(0, i_pos0 + colorShift) + "black" + tempCouponInfo.substring(i_pos1 + colorShift);
								colorShift += 5 - (i_pos1 - i_pos0);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							// The search continues after the semicolon; a color: with no following
							// ; ends the loop.
							i_findColorStr = coupon_info.indexOf("color:", i_pos1);
						} else {
							break;
						}
					}

					startContentTag += tempCouponInfo;
					startContentTag += endContentTag;

					couponWebView.loadDataWithBaseURL("", startContentTag,"text/html; charset=utf-8", "UTF-8", "");
					couponWebView.setVisibility(View.VISIBLE);
					couponTextInfo.setVisibility(View.GONE);
				} else {
					// Text with both < and > goes to the WebView as a full HTML page; other text
					// goes through Html.fromHtml into the TextView.
					if (coupon_info.contains("<") && coupon_info.contains(">")) {
						startContentTag += coupon_info;
						startContentTag += endContentTag;

						couponWebView.loadDataWithBaseURL("", startContentTag,"text/html; charset=utf-8", "UTF-8", "");
						couponWebView.setVisibility(View.VISIBLE);
						couponTextInfo.setVisibility(View.GONE);
					} else {
						couponTextInfo.setText(Html.fromHtml(coupon_info));
						couponWebView.setVisibility(View.GONE);
						couponTextInfo.setVisibility(View.VISIBLE);
					}
				}

				// Every item after the first shows its divider. This happens only in the normal
				// view, the only view where more than one item can appear.
				if (i > 0) {
					View coupon_item_divider = couponItemView.findViewById(R.id.coupon_item_divider);
					coupon_item_divider.setVisibility(View.VISIBLE); //reset visible, use for divider
				}
			}

			// The listener is attached only once the coupon has started, so the grey button does
			// nothing before then. A click opens a new CouponActivity with the same store and
			// coupon data, couponInLocalLang true and checkCouponUpdates false, so the new screen
			// skips the server fetch.
			if (couponToLocalLang.getVisibility() == View.VISIBLE) {
				if (isCouponStarted) {
					couponToLocalLang.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent couponIntent = new Intent(CouponActivity.this, CouponActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("LCO_Store_id", lcoStoreId);
							bundle.putString("nameStore", titleStore);
							bundle.putString("couponInfo", coupon_info);
							bundle.putString("couponImage", imageCouponName);
							bundle.putString("couponExpiry", expire_date);
							bundle.putString("couponStartDate", couponStartDate);
							bundle.putString("couponInfoToShow", coupon_info_to_show);
							bundle.putBoolean("couponInLocalLang", true);
							bundle.putBoolean("checkCouponUpdates", false);

							couponIntent.putExtras(bundle);
							startActivity(couponIntent);
						}
					});
				}
			}
			couponItemsLayout.addView(couponItemView);
		}

		// The local-language view shows coupon_jcb_img and hides the two smcc views.
		if (showCouponInLocalLang) {
			View couponJCBImg = findViewById(R.id.coupon_jcb_img);
			couponJCBImg.setVisibility(View.VISIBLE);

			View titleSMCC = findViewById(R.id.smcc_coupon_title);
			titleSMCC.setVisibility(View.GONE);

			View body1SMCC = findViewById(R.id.smcc_coupon_body1);
			body1SMCC.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts one click record off the UI thread.
	 */
	private class sendCouponInfoToServer extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			sendCouponInfo(params);
			return null;
		}

		protected Void sendCouponInfo(String... strings){
			String gpsLocation="";
			// The gps value stays empty unless both coordinates are nonzero; with 1.5 and 2.5 it
			// becomes "1.5,2.5".
			if(gpsLocationLatitude != 0 && gpsLocationLongitude != 0) {
				gpsLocation = gpsLocationLatitude + "," + gpsLocationLongitude;
			}
			Date todayDate = new Date();
			// "HH" is the 0-23 hour field, so a click half an hour after midnight is stamped
			// "00:30".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss");
			String clickDateTime = formatter.format(todayDate);
			// The body is {"coupon_count":[record]}, a one-element array, while only the record
			// itself is ever queued.
			JSONObject finalJson = new JSONObject();
			JSONArray couponArray = new JSONArray();
			JSONObject couponJsonOne = new JSONObject();
			try {
				couponJsonOne.put("store_id", lcoStoreId);
				couponJsonOne.put("uuid", TravelDoorUtils.getUUID(dataApplication));
				couponJsonOne.put("os_type", TravelDoorConstant.COUPON_COUNT_OS_TYPE);
				couponJsonOne.put("gps", gpsLocation);
				couponJsonOne.put("click_datetime",clickDateTime);
				couponArray.put(couponJsonOne);
				finalJson.put("coupon_count",couponArray);

			}catch (JSONException e){
				e.printStackTrace();
			}
			// On a failed post only the record, not the whole body, is appended to the queue, so
			// it takes the same form as the records queued offline.
			boolean success = TravelDoorUtils.sendCouponCountByHttpPost(finalJson.toString());
			if (!success){
				String jsonOneString = couponJsonOne.toString();
				setCouponJson(jsonOneString);
			}
			return null;
		}
	}

	//save the coupon count data to data application in json format
	private void saveCouponInfoToDataApplication() {
		// Offline path: a fresh fix is also saved into DataApplication, and without one the last
		// saved coordinates are used, so a queued record can still carry a location.
		String gpsLocation="";
		if(gpsLocationLatitude != 0 && gpsLocationLongitude != 0) {
			gpsLocation = gpsLocationLatitude + "," + gpsLocationLongitude;
			dataApplication.setGpsLocationLatitude(String.valueOf(gpsLocationLatitude));
			dataApplication.setGpsLocationLongitude(String.valueOf(gpsLocationLongitude));
		} else {
			String latitudeStr=dataApplication.getGpsLocationLatitude();
			String longitudeStr=dataApplication.getGpsLocationLongitude();
			// Saved coordinates are used only when both strings are non-empty.
			if(latitudeStr.length()>0 && longitudeStr.length()>0){
				gpsLocation=latitudeStr + "," + longitudeStr;
			}
		}
		Date todayDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd HH':'mm':'ss");
		String clickDateTime = formatter.format(todayDate);
		JSONArray couponArray = new JSONArray();
		JSONObject couponJsonOne = new JSONObject();
		try{
			couponJsonOne.put("store_id",lcoStoreId);
			couponJsonOne.put("uuid",TravelDoorUtils.getUUID(dataApplication));
			couponJsonOne.put("os_type",TravelDoorConstant.COUPON_COUNT_OS_TYPE);
			couponJsonOne.put("gps",gpsLocation);
			couponJsonOne.put("click_datetime",clickDateTime);
			couponArray.put(couponJsonOne);
		}catch (JSONException e){
			e.printStackTrace();
		}
		String jsonOneString = couponJsonOne.toString();
		System.out.println("save Coupon Info jsonOneString " + jsonOneString);
		setCouponJson(jsonOneString);
	}

	//set the json in Data Application
	private void setCouponJson(String jsonOneString) {
		// The queue is one string of JSON objects joined by commas, without brackets: an empty
		// queue becomes {a}, and a later record makes it {a},{b}.
		String jsonStr = dataApplication.getUnregisterdCouponCount();
		if(jsonStr.equals("")) {
			dataApplication.setUnregisterdCouponCount(jsonOneString);
		} else {
			jsonStr += "," + jsonOneString;
			dataApplication.setUnregisterdCouponCount(jsonStr);
		}
	}

	//get bundle
	private void getBundle(){
		// Without a bundle every default stays in place, including store id 0, but the task is
		// still started at the end.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			lcoStoreId = bundle.getInt("LCO_Store_id", 0);
			titleStore = bundle.getString("nameStore");
			// The extension is cut at the last dot, so sale.png becomes sale and a.b.jpg becomes
			// a.b; a name without a dot is unchanged.
			imageCouponName =  bundle.getString("couponImage", "");
			if(imageCouponName.contains(".")){
				imageCouponName =  imageCouponName.substring(0, imageCouponName.lastIndexOf("."));
			}
			checkCouponUpdates = bundle.getBoolean("checkCouponUpdates", false);
			// containsKey keeps the field defaults when the key is absent.
			if(bundle.containsKey("couponInLocalLang")){
				showCouponInLocalLang = bundle.getBoolean("couponInLocalLang", false);
			}
			if(bundle.containsKey("isCampaignCategory")){
				isCampaignCategory = bundle.getBoolean("isCampaignCategory", false);
			}
		}
		Log.d(TAG, "isCampaignCategory: " + isCampaignCategory);
		// Started only after the fields above are set, because the task reads lcoStoreId and
		// checkCouponUpdates.
		new CheckCouponDataTask().execute("");
	}
}
