/*
 * Shows a list of optional tours: it loads every LCO store for the current app id and keeps those
 * whose category id is in the optional tour sub-category list. For each store it inflates one row
 * with rating, category, area, image, distance and, when the coupon has not expired, a promo
 * button. Tapping a row opens the detail screen for a result, and an OK result rebuilds the whole
 * list. The device position is kept in static fields shared by every instance and updated by
 * onLocationChanged, and distances are computed from them. Location updates are registered in
 * onResume and removed in onPause, and the decoded row bitmaps are recycled on back.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draledor.traveldoor.bean.AreaBean;
import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.utils.ArrayListUtils;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.HashMapUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

public class OptionalTourActivity extends BaseActivity implements LocationListener, View.OnClickListener {
	/**
	 * Request code for the detail screen; onActivityResult reacts only to this code combined with
	 * RESULT_OK.
	 */
	private final static int REQUEST_CODE_BOOKMARK_ACTIVITY = 1;

	/**
	 * context of this class
	 */
	public Context context;

	/**
	 * instance of DataApplication
	 */
	public DataApplication dataApplication;

	/**
	 * init binds this field and listLCO_store to the same view, so removeAllViews here clears the
	 * rows that were added through listLCO_store.
	 */
	private LinearLayout listLinearLayout;

	/**
	 * list the lco_store spots
	 */
	private LinearLayout listLCO_store;
	/**
	 * current GPS location Latitude
	 */
	public static double gpsLocationLatitude = 0.0;

	/**
	 * current GPS location Longitude
	 */
	public static double gpsLocationLongitude = 0.0;
	/**
	 * LocationManager's GPS location manager
	 */
	private LocationManager locationManager;

	/**
	 * LCO_Store id
	 */
	private int[] lco_store_id;

	/**
	 * list of LCO_Store
	 */
	private ArrayList<LCO_storeBean> LCO_storeArrayList;

	/**
	 * Indexed like the rows: entry i holds the image of the row whose view id is i, and
	 * recycleBitmap frees it.
	 */
	private Bitmap[] bitmapIcon_LCO;
	
	/**
	 * A value of -1 makes onActivityResult fall back to firstCate_id; nothing in this class
	 * assigns either field.
	 */
	private int idCateCurrent = -1;
    
    private int firstCate_id;

	@Override
	public void onBackPressed() {
		// The bitmaps are recycled before finish so their pixel memory is released as soon as the
		// screen is left.
		recycleBitmap();
		finish();
	}

	@Override
	public void onClick(View v) {
		// The click is passed to BaseActivity before this class handles its own back button id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.optional_tour_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optional_tour);
		dataApplication = (DataApplication) this.getApplication();
		dataApplication.setHomeActivity(false);

		context = this;
		
		// Because the coordinates are static, a fix kept from an earlier instance skips this call;
		// locationManager then stays null, and onResume registers no updates for this instance.
		if (OptionalTourActivity.gpsLocationLatitude == 0.0
		        && OptionalTourActivity.gpsLocationLongitude == 0.0) {
		    // check for Latitude and Longitude permission
		    checkLocation();
		}
		// init must run first, since showOptionalTourList uses the list container that init binds.
		init();
		// set UI for LCO store list
		showOptionalTourList();
		// LCO_storeArrayList is assigned inside showOptionalTourList after filtering, so the alert
		// appears only when no optional tour matched.
		if (LCO_storeArrayList.size() == 0) {
		    showAlert();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		System.out.println("gps location latitude " + location.getLatitude());
		// The values go into the statics only, so rows already shown keep their old distance text
		// until the list is rebuilt.
		OptionalTourActivity.gpsLocationLatitude = location
				.getLatitude();
		System.out.println("gps location longitude "
				+ location.getLongitude());
		OptionalTourActivity.gpsLocationLongitude = location
				.getLongitude();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the updates registered in setLocation. They are registered again in onResume.
		if (locationManager != null) {
			// Stops both GPS and network updates registered to this listener.
			locationManager.removeUpdates(OptionalTourActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers only if setLocation already created the manager and the permission is still
		// granted.
		if (locationManager != null && TravelDoorUtils.canAccessLocation(this)) {
			setLocation();
		}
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

	/**
	 * calculate distance between Android device to each spot
	 *
	 * @param coordinate
	 * @return
	 */
	public String calculateDistance(String coordinate) {
		String distanceForm = "";
		// A 0.0 coordinate means no fix, so an empty string is returned; for example lat 35.6 with
		// lon 0.0 gives "".
		if (OptionalTourActivity.gpsLocationLatitude != 0.0
		        && OptionalTourActivity.gpsLocationLongitude != 0.0) {
			// The store coordinate string is parsed into latitude and longitude; a null result
			// also leaves the distance empty.
			double[] pointB = TravelDoorUtils.coordinateToDouble(coordinate);
			if (pointB != null) {
				double distance = TravelDoorUtils.distanceBetweenTwoPoints(
				        pointB[0], pointB[1],
				        OptionalTourActivity.gpsLocationLatitude,
				        OptionalTourActivity.gpsLocationLongitude);
				distanceForm = TravelDoorUtils.formatDistance(distance,
				        getResources());
			}
		}
		return distanceForm;
	}

	/**
	 * Starts location updates if location access is granted, otherwise
	 * requests the location permission
	 */
	public void checkLocation() {
		if (TravelDoorUtils.canAccessLocation(this)) {
			// setLocation runs before the saved values are read, so the saved position fills the
			// statics at once and rows get a distance before the first fix arrives.
			setLocation();
			// initialize latitude and longitude
			try {
				String gpsLatitude = dataApplication.getGpsLocationLatitude();
				String gpsLongitude = dataApplication.getGpsLocationLongitude();
				// Empty saved strings leave the statics as they are; if only the longitude fails
				// to parse, the latitude is already set and the longitude stays 0.0.
				if (gpsLatitude.length() > 0)
					OptionalTourActivity.gpsLocationLatitude = Double
			                .parseDouble(gpsLatitude);
				if (gpsLongitude.length() > 0)
					OptionalTourActivity.gpsLocationLongitude = Double
			                .parseDouble(gpsLongitude);
			} catch (Exception e) {
				e.printStackTrace();
            }
		} else {
			// The permission result arrives with REQUEST_LOCATION_PERMS. Location updates are not
			// started on this path.
			ActivityCompat.requestPermissions(this,
			        TravelDoorConstant.LOCATION_PERMS,
			        TravelDoorConstant.REQUEST_LOCATION_PERMS);
		}
	}

	/**
	 * get Optional Tour Arraylist items
	 */
	public ArrayList<LCO_storeBean> getOptionalTourArrayList() {
		Resources resources = getResources();
		int optionalTourCategoryId = TravelDoorUtils
				.getOptionalTourCategoryId(dataApplication, context, resources);
		ArrayList<LCO_storeBean> tourArrayList = new ArrayList<LCO_storeBean>();
		ArrayList<Integer> subCategoryIds = TravelDoorUtils
				.getOptionalTourSubCategoryIdList(dataApplication, context,
						optionalTourCategoryId);
		// The bean is added once for each matching entry, so an id that appears twice in
		// subCategoryIds gives two rows for the same store.
		for (int i = 0; i < LCO_storeArrayList.size(); i++) {
			LCO_storeBean bean = LCO_storeArrayList.get(i);
			int categoryId = bean.getCategory_id();
			for (int j = 0; j < subCategoryIds.size(); j++) {
				if (categoryId == subCategoryIds.get(j)) {
					Log.i("", "LCO storebean ID: " + categoryId);
					tourArrayList.add(bean);
				}
			}
		}
		return tourArrayList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_BOOKMARK_ACTIVITY:
			// Only RESULT_OK from the detail screen leads to a rebuild of the list; any other
			// result leaves it as it is.
			if (resultCode == RESULT_OK) {
				View view = new View(this);
				if (idCateCurrent != -1) {
			        view.setId(idCateCurrent);
		        } else {
			        view.setId(firstCate_id);
		        }
				System.out.println("v.getID() = " + view.getId());
				showOptionalTourList();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * initialize UI
	 */
	private void init() {
		listLinearLayout = (LinearLayout) findViewById(R.id.optional_tour_list1);
	    
		TextView title = (TextView) findViewById(R.id.optional_tour_text);
		ImageView back = (ImageView) findViewById(R.id.optional_tour_back);
		back.setOnClickListener(this);

		listLCO_store = (LinearLayout) findViewById(R.id.optional_tour_list1);

		// The flag "001" selects the Japanese title; any other value selects the English one.
		if (dataApplication.getFlagLan("lan")
		        .equals("001")) {
			title.setText(getText(R.string.optional_tour_title_jp));
		} else {
			title.setText(getText(R.string.optional_tour_title_en));
		}
	}

	/**
	 * This method is using for showing each optional tour item
	 */
	public void showOptionalTourList() {
		// Old rows are removed so that a rebuild after onActivityResult does not add duplicates.
		listLinearLayout.removeAllViews();
		int appId = dataApplication.getCurrentAppId("CurrentAppId");
		HashMap<Integer, CategoriesBean> mapBean = HashMapUtils
		        .getCategoryWrapHashMapByApplicationId(this, appId);
		HashMap<Integer, CouponBean> couponHashMap = HashMapUtils.getCouponWrapWithStoreIdHashMapByApplicationId(this, appId);
		
		HashMap<Integer, AreaBean> areaWrapHashMap = HashMapUtils.getAreaWrapHashMap(this); 
		
		HashMap<Integer, Float> rateHashMap = TravelDoorUtils
		        .getDefaultSpotAvgStoreRatingHashMap(this);

		// The full list must be assigned before the next line, because getOptionalTourArrayList
		// filters the contents of this field.
		LCO_storeArrayList = ArrayListUtils.getAllLCO_storeArrayList(this,
				appId, null);
		LCO_storeArrayList = getOptionalTourArrayList();
		// Both arrays are sized to the filtered count, so index i links the row view id, its
		// bitmap and its store id.
		lco_store_id = new int[LCO_storeArrayList.size()];
		bitmapIcon_LCO = new Bitmap[LCO_storeArrayList.size()];
		
		LayoutInflater myInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// path prefix of the LCO store images
		String path_lco_store_image = null;

		for (int i = 0; i < LCO_storeArrayList.size(); i++) {

			// The row is inflated without attaching it to the parent, and addView attaches it
			// further down.
			View snapupsItemView = myInflater.inflate(R.layout.search_item,
			        listLCO_store, false);

			RatingBar ratingBar = (RatingBar) snapupsItemView
			        .findViewById(R.id.item_rating);

			TextView tvCategory = (TextView) snapupsItemView
					.findViewById(R.id.item_category);
			TextView tvTitle = (TextView) snapupsItemView
					.findViewById(R.id.item_title);
			TextView distance = (TextView) snapupsItemView
					.findViewById(R.id.item_distance);
			TextView area = (TextView) snapupsItemView
					.findViewById(R.id.item_area);

			ImageView imageView = (ImageView) snapupsItemView
					.findViewById(R.id.item_image);

			// get LCO_store tourism object
			LCO_storeBean LCO_storeBean = LCO_storeArrayList.get(i);

			CategoriesBean catebean = mapBean
			        .get(LCO_storeBean.getCategory_id());
			CouponBean couponBean = couponHashMap.get(LCO_storeBean.get_id());
			AreaBean areaBean = areaWrapHashMap.get(LCO_storeBean.getArea_id());
			
            Float rate = rateHashMap.get(LCO_storeBean.get_id());
            // A store with no rating entry shows zero stars.
            if (rate == null) {
                rate = (float) 0;
            }
            ratingBar.setRating(rate);
			if (catebean != null) {
				tvCategory.setText(catebean.getName());
			}

			tvTitle.setText(LCO_storeBean.getStore_name());

			// Only the first comma-separated entry is used; for example "a.jpg,b.jpg" loads a.jpg.
			String[] images = LCO_storeBean.getSmall_image1().split(
			        ",");

			// The image path prefix is built from the current city code and language flag.
			path_lco_store_image = new TravelDoorConstant().path_lco_store(
			        dataApplication
			                .getCityCode("CityCode"),
			        dataApplication
			                .getFlagLan("lan"));
			// The image is decoded at a reduced sample size near 350 by 350 to limit memory use.
			bitmapIcon_LCO[i] = TravelDoorUtils.decodeSampledBitmapFromFile(
			        path_lco_store_image + images[0],
			        350,
			        350);
			imageView.setImageBitmap(bitmapIcon_LCO[i]);

			// A store whose area is not known shows none, as in the bookmark list.
			area.setText(areaBean == null ? "" : " \u2022 " +  areaBean.getArea_name());

			// The current time is in seconds, matching the unix time returned for the coupon
			// expiry.
			final long curTime = System.currentTimeMillis() / 1000L;
			final Bundle bundle = new Bundle();
			bundle.putInt("LCO_Store_id",
			        LCO_storeBean.get_id());
			bundle.putString("nameStore", LCO_storeBean.getStore_name());
			if (couponBean != null) {
				bundle.putInt("couponId", couponBean.get_id());
            }
			bundle.putString("couponInfo",
			        LCO_storeBean.getCoupon_information());
			bundle.putString("couponImage",
			        LCO_storeBean.getCoupon_image_url());
			bundle.putString("couponExpiry",
			        LCO_storeBean.getExpire_date());
			bundle.putString("couponStartDate",
			        LCO_storeBean.getCoupon_start_date());
			bundle.putString("couponInfoToShow",
			        LCO_storeBean.getCoupon_info_to_show());
			
			// Without a coupon expireLong stays 0, so curTime is always greater and the promo
			// button is not set up.
			long expireLong = 0;
			if (couponBean != null) {
				 expireLong = TravelDoorUtils.getExpireUnixTime(couponBean.getExpire_date());
            }
			// A coupon is shown while the current time is at or before its expiry; for example
			// 1000 <= 1500 shows it.
			if (curTime <= expireLong) {
				Button btnCoupon = (Button) snapupsItemView.findViewById(R.id.item_coupon);
				if (dataApplication.getFlagLan("lan").equals("001")) {
					btnCoupon.setText(getText(R.string.promo_jp));
				} else {
					btnCoupon.setText(getText(R.string.promo_en));
				}
				btnCoupon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each listener captures its own final bundle, so each button opens the
						// coupon screen with its own store data.
						Intent intent = new Intent(getBaseContext(),
								CouponActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			
			distance.setText(calculateDistance(LCO_storeBean.getCoordinate()));

			// The row id is the index used by the click handler to look up lco_store_id.
			snapupsItemView.setId(i);
			listLCO_store.addView(snapupsItemView);

			lco_store_id[i] = LCO_storeBean.get_id();
			
			snapupsItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent detailIntent = new Intent();
					detailIntent.setClass(getApplicationContext(),
							OptionalTourDetailActivity.class);
					detailIntent
							.putExtra("LCO_Store_id", lco_store_id[v.getId()]);
					detailIntent.putExtra("FromOptionalTourActivity", true);
					// The detail screen is started for a result so that an OK result rebuilds the
					// list in onActivityResult.
					startActivityForResult(detailIntent,
							REQUEST_CODE_BOOKMARK_ACTIVITY);
				}

			});
			
		}

	}

	/**
	 * This method is using for recycling bitmap
	 */
    public void recycleBitmap() {
		// The child count equals the number of rows built, which matches the bitmap array length
		// after a build.
		if (listLCO_store.getChildCount() > 0) {
			int lcoCount = listLCO_store.getChildCount();
			for (int i = 0; i < lcoCount; i++) {
				// Each recycle is caught on its own, so one failing entry does not stop the
				// remaining bitmaps from being freed.
				try {
					bitmapIcon_LCO[i].recycle();
					System.out.println("---Recycle---BookMarkActivity--LCO---");
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}

	/**
	 * This method is initializing location if WIFI or GPS of Android device is
	 * open
	 */
	public void setLocation() {
		// Get the location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	// Updates arrive at most every 5000 ms and after 10 m of movement; these limits apply to
    	// both providers.
    	int gpsMinTime = 5000;
    	int netMinDistance = 10;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				gpsMinTime, netMinDistance, this);
        // The network provider is added only when the internet status check reports a connection.
        if (TravelDoorUtils.checkInternetStatus(context)) {
			locationManager.requestLocationUpdates(
			        LocationManager.NETWORK_PROVIDER, gpsMinTime, netMinDistance,
			        this);
        }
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
	 * This method is showing of there is empty content dialog
	 */
	private void showAlert() {
		String message = "";
		// The flag "001" selects the Japanese message and any other value the English one.
		if (dataApplication.getFlagLan("lan").equals("001")) {
			message = getString(R.string.optional_tour_alert_jp);
		} else {
			message = getString(R.string.optional_tour_alert_en);
		}
		TravelDoorUtils.showDialog(message, context);
	}
}
