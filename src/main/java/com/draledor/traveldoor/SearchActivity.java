/*
 * Lists the current city's stores as filtered, sorted rows. onCreate reads the city, language and
 * extras from the application and intent, starts location only when the static fix is unset, then
 * calls init, loadHashMap and showStoreList in that order, because showStoreList needs both the
 * views and the lookups. Each filter popup changes areaId, categoryId, subCategoryId or sort and
 * calls showStoreList again; the first location update and a RESULT_OK from the store screen
 * rebuild it too. storeList and distanceHash are rebuilt together on each pass: the comparator
 * reads distances from distanceHash, and the adapter and click handlers index storeList by
 * position.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draledor.traveldoor.bean.AreaBean;
import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.bean.SearchStoreBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.listview.FilterItem;
import com.draledor.traveldoor.listview.PopupSearchFilter;
import com.draledor.traveldoor.utils.ArrayListUtils;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.HashMapUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.jaldevik.portal.R;

/**
 * Store search, the second tab. Lists the current city's stores, narrowed by area, category and
 * sub category and ordered by the chosen sort; the three filter buttons open a PopupSearchFilter
 * each. Extras: "sort" (SORT_COUPON or SORT_NEARBY), "category" (a parent category id, 0 for
 * all), "sub_category" (0 for all), "campaignBoxFilter" (campaign stores only), "plazalounge"
 * (card plaza lounge stores only), "fromTabbar" (back goes to the top screen instead of
 * returning to the caller).
 */
public class SearchActivity extends BaseActivity implements LocationListener {
	/**
	 * Matched in onActivityResult to know the store screen returned.
	 */
	private final static int REQUEST_CODE_STORE_ACTIVITY = 1;
	/** Stores with a valid coupon first, otherwise in database order. */
	private final static int SORT_COUPON = 5;
	/** Nearest store first; stores with no distance last. */
	private final static int SORT_NEARBY = 6;

	/**
	 * Static like the other store lists' fix, so it survives the screen. 0 on both means no fix.
	 */
	public static double gpsLocationLatitude = 0.0;
	public static double gpsLocationLongitude = 0.0;
	/**
	 * Null until setLocation runs; onPause and onResume skip location work while it is null.
	 */
	private LocationManager locationManager;
	/** Whether this screen has had a location update yet. */
	private boolean locationUpdated = false;

	public Context context;
	public DataApplication dataApplication;
	private int appId;
	private String cityCode;
	private String lang;

	private int sort;
	/**
	 * No extra sets the area, so each screen starts with all areas.
	 */
	private int areaId = 0;
	private int categoryId;
	private int subCategoryId;
	private boolean fromTabbar;
	private boolean campaignBoxFilter;
	private boolean plazaLounge;

	private TextView filterArea, filterCategory, filterSort;
	private TextView emptyText;
	private ListView storeListView;
	private StoreListAdapter storeListAdapter;
	/**
	 * Replaced on each showStoreList; the adapter and listeners read this field when used.
	 */
	private ArrayList<SearchStoreBean> storeList = new ArrayList<SearchStoreBean>();
	/** Distance in kilometres by store id, for the stores whose distance is known. */
	private HashMap<Integer, Double> distanceHash = new HashMap<Integer, Double>();

	private HashMap<Integer, CategoriesBean> categoryHash;
	private HashMap<Integer, CouponBean> couponHash;
	private HashMap<Integer, AreaBean> areaHash;
	private HashMap<Integer, Float> avgRatingHash;
	/** Parent categories that hold stores, in the database's order, with their names. */
	private LinkedHashMap<Integer, String> parentCategoriesHashMap;
	/**
	 * Sub category ids found by the campaign and lounge names; they drive the campaign and lounge
	 * tests.
	 */
	private int campaignCategoryId;
	private int loungeCategoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		super.loadController();
		super.changeImageMenu(2);
		super.setSlideMenu(this, false);
		context = this;
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		appId = dataApplication.getCurrentAppId("CurrentAppId");
		cityCode = dataApplication.getCityCode("CityCode");
		lang = dataApplication.getFlagLan("lan");

		Intent intent = getIntent();
		// The coupon sort is the default when the caller passes none.
		sort = intent.getIntExtra("sort", SORT_COUPON);
		categoryId = intent.getIntExtra("category", 0);
		subCategoryId = intent.getIntExtra("sub_category", 0);
		fromTabbar = intent.getBooleanExtra("fromTabbar", false);
		campaignBoxFilter = intent.getBooleanExtra("campaignBoxFilter", false);
		plazaLounge = intent.getBooleanExtra("plazalounge", false);

		// When an earlier screen left a fix in the static fields, no updates start here:
		// locationManager stays null, so onResume does not start them either and distances use
		// that older fix.
		if (gpsLocationLatitude == 0.0 && gpsLocationLongitude == 0.0) {
			checkLocation();
		}
		// init must come before showStoreList, which uses emptyText and the adapter, and
		// loadHashMap before it too, since the filters and rows read its lookups.
		init();
		loadHashMap();
		showStoreList();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.search_title);
		title.setText(TravelDoorUtils.getStringWithLan(context, "menu_search_", lang));
		filterArea = (TextView) findViewById(R.id.search_filter_area);
		filterCategory = (TextView) findViewById(R.id.search_filter_category);
		filterSort = (TextView) findViewById(R.id.search_filter_sort);
		emptyText = (TextView) findViewById(R.id.search_empty_text);
		emptyText.setText(TravelDoorUtils.getStringWithLan(context, "search_no_result_", lang));
		storeListView = (ListView) findViewById(R.id.search_listview);
		storeListAdapter = new StoreListAdapter();
		storeListView.setAdapter(storeListAdapter);
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item ids are positions, so the tapped position indexes storeList
				// directly.
				SearchStoreBean item = storeList.get(position);
				Intent storeIntent = new Intent(getApplicationContext(), StoreWithMapActivity.class);
				storeIntent.putExtra("store_name", item.getStore_name());
				storeIntent.putExtra("LCO_Store_id", item.getStore_id());
				storeIntent.putExtra("category_id", item.getCategory_id());
				storeIntent.putExtra("distance", item.getDistance_text());
				storeIntent.putExtra("map_to_detail", "");
				// A narrower campaign test than isCampaignStore: a name that starts with the
				// campaign text, or the campaign category, with no check of the detail.
				storeIntent.putExtra("isCampaignCategory",
						item.getStore_name().startsWith(getString(R.string.campaign_query))
								|| item.getCategory_id() == campaignCategoryId);
				// Started for a result so that a new review can refresh the ratings.
				startActivityForResult(storeIntent, REQUEST_CODE_STORE_ACTIVITY);
			}
		});
		findViewById(R.id.slide_menu).setOnClickListener(this);
		filterArea.setOnClickListener(this);
		filterCategory.setOnClickListener(this);
		filterSort.setOnClickListener(this);
	}

	/**
	 * Loads the lookups the rows and filters read, once per screen.
	 */
	private void loadHashMap() {
		categoryHash = HashMapUtils.getCategoryWrapHashMapByApplicationId(this, appId);
		couponHash = HashMapUtils.getCouponWrapWithStoreIdHashMapByApplicationId(this, appId);
		areaHash = HashMapUtils.getAreaWrapHashMap(this);
		avgRatingHash = TravelDoorUtils.getDefaultSpotAvgStoreRatingHashMap(this);
		campaignCategoryId = TravelDoorUtils.getSubCategoryId(dataApplication, this, getResources(),
				null, getString(R.string.campaign_jp), appId);
		loungeCategoryId = TravelDoorUtils.getSubCategoryId(dataApplication, this, getResources(),
				null, getString(R.string.top_jcb_plaza_lounge), appId);

		parentCategoriesHashMap = new LinkedHashMap<Integer, String>();
		CreateDatabase database = new CreateDatabase(this);
		try {
			Cursor cursor = new LCO_storeDAO(database.open()).getAllLcoStoreUniqueParentCatId(appId);
			while (cursor.moveToNext()) {
				// Column 0 is the parent category id; ids missing from categoryHash are dropped,
				// so they never show in the category popup or in row labels.
				CategoriesBean parent = categoryHash.get(cursor.getInt(0));
				if (parent != null) {
					parentCategoriesHashMap.put(cursor.getInt(0), parent.getName());
				}
			}
			cursor.close();
		} finally {
			database.close();
		}
	}

	/**
	 * The category's parent id, 0 for a top category or one not known.
	 */
	private int getParentId(CategoriesBean categoriesBean) {
		if (categoriesBean == null)
			return 0;
		try {
			// The parent is stored as a string; a value that is not a number, such as an empty
			// one, gives 0.
			return Integer.parseInt(categoriesBean.getParent());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A campaign store as the campaign pop-up picks them: the campaign mark in its name or
	 * detail, or the campaign category.
	 */
	private boolean isCampaignStore(LCO_storeBean store) {
		String campaignName = getString(R.string.campaign_query);
		String detail = store.getStore_detail();
		// Markup is stripped only when both angle brackets occur, so plain detail text is compared
		// as it is.
		if (detail != null && detail.contains("<") && detail.contains(">")) {
			detail = Html.fromHtml(detail).toString();
		}
		return TravelDoorUtils.nameComparison(store.getStore_name(), campaignName)
				|| TravelDoorUtils.nameComparison(detail, campaignName)
				|| store.getCategory_id() == campaignCategoryId;
	}

	/**
	 * A card plaza lounge: the lounge's name in the store's name, or a store in the lounge
	 * category or under it.
	 */
	private boolean isLoungeStore(LCO_storeBean store, int parentId) {
		return TravelDoorUtils.nameComparison(store.getStore_name(), getString(R.string.top_jcb_plaza_lounge))
				|| store.getCategory_id() == loungeCategoryId || parentId == loungeCategoryId;
	}

	/**
	 * Builds the rows from the city's current stores for the chosen filters and sort, and sets
	 * the filter buttons' texts.
	 */
	public void showStoreList() {
		storeList = new ArrayList<SearchStoreBean>();
		distanceHash = new HashMap<Integer, Double>();
		// Current time in whole seconds, compared below with each coupon's expiry.
		final long currentInSeconds = System.currentTimeMillis() / 1000L;
		String pathLcoStore = new TravelDoorConstant().path_lco_store(cityCode, lang);

		for (LCO_storeBean store : ArrayListUtils.getAllLCO_storeArrayList(this, appId, null)) {
			CategoriesBean categoriesBean = categoryHash.get(store.getCategory_id());
			int parentId = getParentId(categoriesBean);
			// With subCategoryId set, only that exact category passes. With categoryId 3 and no
			// sub category, a store in category 3 passes and so does one in category 8 whose
			// parent is 3.
			if (subCategoryId != 0 && store.getCategory_id() != subCategoryId)
				continue;
			if (categoryId != 0 && parentId != categoryId && store.getCategory_id() != categoryId)
				continue;
			if (areaId != 0 && store.getArea_id() != areaId)
				continue;
			if (campaignBoxFilter && !isCampaignStore(store))
				continue;
			if (plazaLounge && !isLoungeStore(store, parentId))
				continue;

			String category = "";
			if (categoriesBean != null) {
				category = categoriesBean.getName();
				// The label leads with the parent's name and two spaces, so parent A and category
				// B read "A  B".
				if (parentCategoriesHashMap.containsKey(parentId))
					category = parentCategoriesHashMap.get(parentId) + "  " + category;
			}
			String areaName = "";
			AreaBean areaBean = areaHash.get(store.getArea_id());
			if (areaBean != null)
				areaName = areaBean.getArea_name();
			// Stores with no ratings show 0 stars.
			Float totalRatingFloat = avgRatingHash.get(store.get_id());
			if (totalRatingFloat == null)
				totalRatingFloat = 0f;

			// calculate distance && display it
			String distanceText = "";
			// Both parts must be non-zero; a store whose coordinate cannot be parsed gets no
			// distance and sorts last by distance.
			if (gpsLocationLatitude != 0.0 && gpsLocationLongitude != 0.0) {
				double[] latLongDouble = TravelDoorUtils.coordinateToDouble(store.getCoordinate());
				if (latLongDouble != null) {
					double distanceResults = TravelDoorUtils.distanceBetweenTwoPoints(
							latLongDouble[0], latLongDouble[1], gpsLocationLatitude, gpsLocationLongitude);
					distanceHash.put(store.get_id(), distanceResults);
					distanceText = getString(R.string.search_distance_from)
							+ TravelDoorUtils.formatDistance(distanceResults, getResources());
				}
			}

			// A coupon shows while it has not expired and the store offers coupons.
			CouponBean couponBean = couponHash.get(store.get_id());
			boolean is_coupon = couponBean != null
					&& currentInSeconds <= TravelDoorUtils.getExpireUnixTime(couponBean.getExpire_date())
					&& !"0".equals(store.getCoupon_flg());
			// Only the first of the comma-separated image names is used; a name with no comma is
			// used whole.
			String storeImg = store.getSmall_image1().split(",")[0];
			if (is_coupon) {
				storeList.add(new SearchStoreBean(store.get_id(), store.getStore_name(),
						store.getCoordinate(), distanceText, areaName, totalRatingFloat,
						pathLcoStore + storeImg, store.getCategory_id(),
						category, true, couponBean.get_id(), couponBean.getCoupon_image(), couponBean.getExpire_date(),
						couponBean.getCoupon_info(), couponBean.getCoupon_info_to_show(),
						!TravelDoorUtils.hasCouponStarted(couponBean.getCoupon_start_date()), false,
						"", couponBean.getCoupon_label(), couponBean.getCoupon_start_date(), store.getStore_start_date()));
			} else {
				storeList.add(new SearchStoreBean(store.get_id(), store.getStore_name(),
						store.getCoordinate(), distanceText, areaName, totalRatingFloat,
						pathLcoStore + storeImg, store.getCategory_id(),
						category, false, 0, "", "", "", "", false, false,
						"", "", "", store.getStore_start_date()));
			}
		}

		// Both sorts are stable, so equal stores keep the database's order.
		Collections.sort(storeList, new Comparator<SearchStoreBean>() {
			public int compare(SearchStoreBean store1, SearchStoreBean store2) {
				if (sort == SORT_NEARBY) {
					Double distance1 = distanceHash.get(store1.getStore_id());
					Double distance2 = distanceHash.get(store2.getStore_id());
					if (distance1 == null || distance2 == null)
						return distance1 == null ? (distance2 == null ? 0 : 1) : -1;
					return Double.compare(distance1, distance2);
				}
				// The arguments are swapped so that stores showing a coupon come before those that
				// do not.
				return Boolean.compare(store2.getCoupon_display(), store1.getCoupon_display());
			}
		});

		setFilterTexts();
		storeListAdapter.notifyDataSetChanged();
		emptyText.setVisibility(storeList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each filter button shows its choice, or its own name while it holds all stores.
	 */
	private void setFilterTexts() {
		String areaText = TravelDoorUtils.getStringWithLan(context, "search_area_", lang);
		// Any areaId not in areaHash leaves the button's own name.
		if (areaHash.containsKey(areaId))
			areaText = areaHash.get(areaId).getArea_name();
		filterArea.setText(areaText);

		String categoryText = TravelDoorUtils.getStringWithLan(context, "search_category_", lang);
		// A chosen sub category is shown in place of its parent.
		int shownCategoryId = subCategoryId != 0 ? subCategoryId : categoryId;
		if (categoryHash.containsKey(shownCategoryId))
			categoryText = categoryHash.get(shownCategoryId).getName();
		filterCategory.setText(categoryText);

		filterSort.setText(TravelDoorUtils.getStringWithLan(context, "sortby_", lang) + " "
				+ getSortName(sort));
	}

	private String getSortName(int sortId) {
		if (sortId == SORT_NEARBY)
			return TravelDoorUtils.getStringWithLan(context, "top_nearby_", lang);
		// Every sort other than SORT_NEARBY is named as the coupon sort.
		return TravelDoorUtils.getStringWithLan(context, "promo_", lang);
	}

	private FilterItem newFilterItem(int itemId, String itemName, boolean checked) {
		FilterItem filterItem = new FilterItem();
		filterItem.setItemId(itemId);
		filterItem.setItemName(itemName);
		filterItem.setChecked(checked);
		return filterItem;
	}

	/**
	 * Areas that hold the city's stores, after "All".
	 */
	private void showAreaFilter(View anchor) {
		trackFirebaseAnalyticsEvent("pages_function", "Search", TravelDoorConstant.SEARCH_AREA);
		PopupSearchFilter popup = new PopupSearchFilter(context, 0,
				TravelDoorUtils.getStringWithLan(context, "search_area_", lang));
		popup.add(0, TravelDoorUtils.getStringWithLan(context, "map_popover_alldisplay_", lang), areaId == 0, null);
		CreateDatabase database = new CreateDatabase(this);
		try {
			Cursor cursor = new LCO_storeDAO(database.open()).getAllLcoStoreUniqueAreaId(appId, "");
			while (cursor.moveToNext()) {
				// Column 0 is the area id and column 1 its name; the current area is shown
				// checked.
				popup.add(cursor.getInt(0), cursor.getString(1), cursor.getInt(0) == areaId, null);
			}
			cursor.close();
		} finally {
			database.close();
		}
		popup.setOnItemSelectedListener(new PopupSearchFilter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(FilterItem item) {
				// Picking an area keeps the category and sort choices.
				areaId = item.getItemId();
				showStoreList();
			}
		});
		popup.show(anchor);
	}

	/**
	 * "All", then each parent category that holds stores; a parent opens its sub categories,
	 * led by the whole parent.
	 */
	private void showCategoryFilter(View anchor) {
		trackFirebaseAnalyticsEvent("pages_function", "Search", TravelDoorConstant.SEARCH_CATEGORY);
		String allText = TravelDoorUtils.getStringWithLan(context, "map_popover_alldisplay_", lang);
		PopupSearchFilter popup = new PopupSearchFilter(context, 1,
				TravelDoorUtils.getStringWithLan(context, "search_category_", lang));
		popup.add(0, allText, categoryId == 0, null);
		CreateDatabase database = new CreateDatabase(this);
		try {
			LCO_storeDAO dao = new LCO_storeDAO(database.open());
			for (Integer parentId : parentCategoriesHashMap.keySet()) {
				ArrayList<FilterItem> subList = new ArrayList<FilterItem>();
				// The first sub item has the parent's own id, so picking it is treated below as
				// picking the parent.
				subList.add(newFilterItem(parentId, allText, categoryId == parentId && subCategoryId == 0));
				Cursor cursor = dao.getAllLcoStoreUniqueSubCatId(appId, parentId);
				while (cursor.moveToNext()) {
					subList.add(newFilterItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(0) == subCategoryId));
				}
				cursor.close();
				popup.add(parentId, parentCategoriesHashMap.get(parentId), categoryId == parentId, subList);
			}
		} finally {
			database.close();
		}
		popup.setOnItemSelectedListener(new PopupSearchFilter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(FilterItem item) {
				int itemId = item.getItemId();
				// 0 or a parent id clears the sub category; any other id is a sub category whose
				// parent becomes the category, so sub category 8 under parent 3 sets categoryId 3
				// and subCategoryId 8.
				if (itemId == 0 || parentCategoriesHashMap.containsKey(itemId)) {
					categoryId = itemId;
					subCategoryId = 0;
				} else {
					trackFirebaseAnalyticsEvent("pages_function", "Search", TravelDoorConstant.SEARCH_SUB_CATEGORY);
					subCategoryId = itemId;
					categoryId = getParentId(categoryHash.get(itemId));
				}
				showStoreList();
			}
		});
		popup.show(anchor);
	}

	private void showSortFilter(View anchor) {
		trackFirebaseAnalyticsEvent("pages_function", "Search", TravelDoorConstant.SEARCH_SORT);
		PopupSearchFilter popup = new PopupSearchFilter(context, 2,
				TravelDoorUtils.getStringWithLan(context, "sortby_", lang));
		popup.add(SORT_COUPON, getSortName(SORT_COUPON), sort == SORT_COUPON, null);
		popup.add(SORT_NEARBY, getSortName(SORT_NEARBY), sort == SORT_NEARBY, null);
		popup.setOnItemSelectedListener(new PopupSearchFilter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(FilterItem item) {
				// Item ids are the sort constants added above.
				sort = item.getItemId();
				showStoreList();
			}
		});
		popup.show(anchor);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.slide_menu:
			super.openSlideMenu(context, false);
			break;
		case R.id.search_filter_area:
			showAreaFilter(v);
			break;
		case R.id.search_filter_category:
			showCategoryFilter(v);
			break;
		case R.id.search_filter_sort:
			showSortFilter(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The store screen hands back RESULT_OK; a new review may have changed its rating.
		if (requestCode == REQUEST_CODE_STORE_ACTIVITY && resultCode == RESULT_OK) {
			avgRatingHash = TravelDoorUtils.getDefaultSpotAvgStoreRatingHashMap(this);
			showStoreList();
		}
	}

	@Override
	public void onBackPressed() {
		// As a tab it goes back to the top screen, like the other tabs; opened from a button of
		// the top screen it returns there.
		if (fromTabbar) {
			Intent intent = new Intent(getApplicationContext(), TopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Finishes in both cases; when not opened from the tab bar, this returns to the screen
		// that opened it.
		finish();
	}

	/**
	 * Starts location updates if location access is granted, otherwise requests the location
	 * permission. The last saved position stands in until the first update.
	 */
	public void checkLocation() {
		// The saved position fills the static fix right away, while setLocation waits for a first
		// update.
		if (TravelDoorUtils.canAccessLocation(this)) {
			setLocation();
			try {
				String gpsLatitude = dataApplication.getGpsLocationLatitude();
				String gpsLongitude = dataApplication.getGpsLocationLongitude();
				// Empty saved strings leave the fix as it was, and a parse failure is caught with
				// the same result.
				if (gpsLatitude.length() > 0 && gpsLongitude.length() > 0) {
					gpsLocationLatitude = Double.parseDouble(gpsLatitude);
					gpsLocationLongitude = Double.parseDouble(gpsLongitude);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ActivityCompat.requestPermissions(this, TravelDoorConstant.LOCATION_PERMS, TravelDoorConstant.REQUEST_LOCATION_PERMS);
		}
	}

	public void setLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Updates come at most every 5000 ms and after at least 10 m of movement, for both
		// providers.
		int gpsMinTime = 5000;
		int netMinDistance = 10;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				gpsMinTime, netMinDistance, this);
		// The network provider is registered only when the device is online.
		if (TravelDoorUtils.checkInternetStatus(context)) {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, gpsMinTime, netMinDistance, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first update rebuilds the list; later ones change the static fix, and rows keep
		// their old distances until the next rebuild.
		boolean firstFix = !locationUpdated;
		locationUpdated = true;
		gpsLocationLatitude = location.getLatitude();
		gpsLocationLongitude = location.getLongitude();
		// The list was built without distances or from the saved position: build it again with them.
		if (firstFix && storeListView != null)
			showStoreList();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationManager != null) {
			// Updates stop while the screen is paused.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarted only when this screen had created the manager and access is still granted.
		if (locationManager != null && TravelDoorUtils.canAccessLocation(this)) {
			setLocation();
		}
	}

	/**
	 * Caches a row's views on the row so recycled rows skip the lookups.
	 */
	static class ViewHolder {
		public TextView item_title;
		public TextView item_category;
		public TextView item_distance;
		public TextView item_area;
		public RatingBar item_rating;
		public ImageView item_image;
		public Button item_coupon;
	}

	private class StoreListAdapter extends BaseAdapter {

		public int getCount() {
			return storeList.size();
		}

		public Object getItem(int position) {
			return storeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * One listener serves every coupon button; each button's tag holds its row position.
		 */
		private View.OnClickListener couponListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the position set in getView, unboxed from Integer.
				SearchStoreBean store = storeList.get((int) v.getTag());
				Bundle detailBundle = new Bundle();
				detailBundle.putInt("LCO_Store_id", store.getStore_id());
				detailBundle.putString("nameStore", store.getStore_name());
				detailBundle.putInt("couponId", store.getCoupon_id());
				detailBundle.putString("couponInfo", store.getCoupon_info());
				detailBundle.putString("couponImage", store.getCoupon_image());
				detailBundle.putString("couponExpiry", store.getCoupon_expiry());
				detailBundle.putString("couponStartDate", store.getCoupon_start_date());
				detailBundle.putString("couponInfoToShow", store.getCoupon_info_to_show());
				detailBundle.putBoolean("isCampaignCategory",
						store.getStore_name().startsWith(getString(R.string.campaign_query))
								|| store.getCategory_id() == campaignCategoryId);
				Intent intent = new Intent(getBaseContext(), CouponActivity.class);
				intent.putExtras(detailBundle);
				startActivity(intent);
			}
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
				holder = new ViewHolder();
				holder.item_title = (TextView) view.findViewById(R.id.item_title);
				holder.item_category = (TextView) view.findViewById(R.id.item_category);
				holder.item_distance = (TextView) view.findViewById(R.id.item_distance);
				holder.item_area = (TextView) view.findViewById(R.id.item_area);
				holder.item_rating = (RatingBar) view.findViewById(R.id.item_rating);
				holder.item_image = (ImageView) view.findViewById(R.id.item_image);
				holder.item_coupon = (Button) view.findViewById(R.id.item_coupon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			SearchStoreBean item = storeList.get(position);
			holder.item_title.setText(item.getStore_name());
			holder.item_category.setText(item.getCategory_text());
			holder.item_distance.setText(item.getDistance_text());
			holder.item_area.setText(item.getArea_text());
			holder.item_rating.setRating(item.getStore_rating());

			Bitmap itemBmp = null;
			// Images are decoded only with storage access, sampled toward 350 by 350.
			if (TravelDoorUtils.canAccessStorage(context))
				itemBmp = TravelDoorUtils.decodeSampledBitmapFromFile(item.getImage_path(), 350, 350);
			if (itemBmp != null)
				holder.item_image.setImageBitmap(itemBmp);
			else
				holder.item_image.setImageResource(R.drawable.noimage);

			if (item.getCoupon_display()) {
				// Only the label's first line shows, as plain text.
				String couponLabel = item.getCoupon_label() == null ? "" : item.getCoupon_label().split("<br/>")[0];
				if (couponLabel.contains("<") && couponLabel.contains(">"))
					couponLabel = Html.fromHtml(couponLabel).toString();
				if (couponLabel.length() == 0)
					couponLabel = TravelDoorUtils.getStringWithLan(context, "promo_", lang);
				holder.item_coupon.setText(couponLabel);
				holder.item_coupon.setVisibility(View.VISIBLE);
				// The tag and listener are set on every bind, because recycled buttons may hold
				// another row's position.
				holder.item_coupon.setTag(position);
				holder.item_coupon.setOnClickListener(couponListener);
			} else {
				// Hidden so a recycled row does not keep another store's coupon button.
				holder.item_coupon.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
