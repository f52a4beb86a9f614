package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.bean.GiftBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.GiftDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ArrayListUtils;
import com.draledor.traveldoor.utils.CouponUtils;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.HashMapUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import jp.co.jaldevik.portal.R;

public class TopActivity extends BaseActivity implements View.OnClickListener, PopUpDialogFragment.PopUpDialogListener{
	private static final int REQUEST_CODE_TOP_ACTIVITY = 11;
	private static final int SHOW_ALERT_TIME = 10;
	public DataApplication dataApplication;
	private static final String TAG = TopActivity.class.getSimpleName();

	private Context context;
	private int appId = 0;

	private ImageView backgroundImage;

	CreateDatabase dbObject = null;
	CreateDatabase draftDatabaseHelper = null;
	private boolean isSelectedImage = false;

	private HashMap<?,?> categoryHashMap;

	private TextView cityNameText;

	String cityCode, languageCode, cityName;

	ProgressDialog loadingDialog, legacyLoadingDialog;
	private int totalPd = 2;
	
	
	IntentFilter topActivityFilter = new IntentFilter("TopActivity");
	IntentFilter topActivityBackFilter = new IntentFilter("TopActivity_back");
	BroadcastReceiver topActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("TopActivity")){
				
			}
			
			if(intent.getAction().equals("TopActivity_back")){
				
			}
		}
	};
	
	/****** Set up Geofence ************/
	protected HashMap<String,GeofenceBean> geofenceBeans = new HashMap<String,GeofenceBean>(); 
	
	/**
	 * Refreshes gifts, categories, comments, coupons and geofences first, then walks the stores.
	 * Comments must already be updated when each store's average rank is read below. Any exception
	 * is only logged, and the stores after the failing one are skipped.
	 */
	private void UpdateLcoStoreSync(ArrayList<LCO_storeBean> arrayList) {
		SQLiteDatabase db = dbForUpdateOpen;
		LCO_storeDAO dao = new LCO_storeDAO(db );
		GiftDAO giftDAO = new GiftDAO(db);
		CouponDAO couponDAO = new CouponDAO( db);
		CommentsDAO commentsDAO = new CommentsDAO(db);
		CategoriesDAO cDAO = new CategoriesDAO(db);
		try {
			// Cancellation is checked once before any table is touched and again before each
			// store, so a cancelled task stops between stores rather than partway through one.
			if (updateLcoStoreTask.isCancelled())
				return;
				
				updateGift(giftDAO);
				updateCategories(cDAO);
				updateComment(commentsDAO);
				updateCoupon(couponDAO);
				updateGeoFencing();
				int arrLCO_StoreSize = arrayList.size();
				Log.i("TopActivity","UpdateLcoStoreSync() arrLCO_StoreSize:" +arrLCO_StoreSize);
				for (int i = 0; i < arrLCO_StoreSize; i++) {
					if (updateLcoStoreTask.isCancelled())
						break;

					LCO_storeBean lCO_storeBean = arrayList.get(i);
					Log.i("UpdateItemSync","-----lCO_storeBean" +lCO_storeBean.getStore_name()+" (id:"+lCO_storeBean.get_id()+") ------");
					updateLCO_StoreTable(dao, lCO_storeBean, couponDAO);
					
					// The rank is written only when the query returns a row. It is stored as text,
					// so an average of 4 is saved as "4".
					Cursor cursorAverageRank = commentsDAO.getAverageRankLCO(lCO_storeBean.get_id());
					cursorAverageRank.moveToFirst();
					int numberRes = cursorAverageRank.getCount();
					if (numberRes > 0) {
						int averageRank = cursorAverageRank.getInt(0);
						dao.updateRank(lCO_storeBean.get_id(), averageRank + "");
						Log.i("UpdateItemSync",">> With Star Rating: "+averageRank);
					}
					cursorAverageRank.close();
					Log.d("UpdateItemSync","------------------------------------------");
				}
				
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} 

	}

	/**
	 * Delete the coupons of a store in a background thread
	 */
	private void deleteCoupon(final int storeId){
		// Runs on its own thread with its own CreateDatabase, so the caller returns before the
		// coupons are gone.
		new Thread() {
			@Override
			public void run() {
				CreateDatabase database = new CreateDatabase(TopActivity.this);
				try {
					new CouponDAO(database.open()).deleteLCO_StoreCoupon(storeId);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						database.close();
					} catch (Exception et) {
						et.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Get the city codes of the downloaded applications for the current language
	 */
	private Set<String> getDownloadedCities(){
		HashSet<String> cities = new HashSet<String>();
		HashMap<Integer, String> citiesById = new HashMap<Integer, String>();
		CreateDatabase database = new CreateDatabase(context);
		try {
			Cursor cursor = new ApplicationsDAO(database.open())
					.getAllApplicationsByLanguageAndDownloadFlag(dataApplication.getFlagLan("lan"), 1);
			// Column 12 is read as the city code. The set keeps each city once even if several
			// downloaded applications share it.
			if (cursor.moveToFirst()) {
				do {
					cities.add(cursor.getString(12));
					citiesById.put(cursor.getInt(0), cursor.getString(12));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			database.close();
		}
		return cities;
	}

	/*** Check if there is an available Optional tour ***/
	private boolean hasAvailOptionalTour(){
		boolean result = false;
		// Cities for which TravelDoorUtils hides optional tours always give false without a
		// database lookup. Any error while querying also gives false.
		if(!TravelDoorUtils.hideOptionalTour(cityName)){
			CreateDatabase database = null;
			try {
				database = new CreateDatabase(context);
				if(new LCO_storeDAO(database.open()).hasAvailOptionalTour(appId,
						TravelDoorUtils.getStringWithLan(context, "top_optional_tour_", languageCode)) > 0)
					result = true;
			} catch (Exception ex) {
				Log.e("hasAvailOptionalTour", "No valid Optional Tour Category");
			} finally {
				if(database != null)
					database.close();
			}
		}
		return result;
	}
	
	
	/****** Set up Timer ************/

	private Timer timer;

	private ImageView top_update;

	private TextView jcb_english_phrase_text;
	
	private TextView flightText, hotel_text, carhire_text;
	private TextView sightseeingText, couponText, featureText, nearbyText, optionalTourText, rankingText;
	private TextView overviewText, conciergeText;
	 
	private RelativeLayout slideMenu;
	private RelativeLayout flightRelativeLayout, hotel_relative, carhire_relative;
	private RelativeLayout sightseeingRelativeLayout, couponRelativeLayout, featureRelativeLayout;
	private RelativeLayout nearbyRelativeLayout, optionalTourRelativeLayout,rankingRelativeLayout;
	private RelativeLayout overviewRelativeLayout, conciergeRelativeLayout, campaignRelativeLayout;
	

	private ProgressBar loading_progressbar;
	

	private TextView citytop_temp, citytop_time;
	private ImageView citytop_weather_img;
	
	String downloadDate;
	private String update_date = "";
	private ArrayList<LCO_storeBean> serverLCOStoreUpdates;
	private ArrayList<CouponBean> serverCouponUpdates;
	private ArrayList<CommentsBean> serverCommentsUpdates;
	private ArrayList<GiftBean> serverGiftUpdates;
	
	GetWishRankingListFromServer getWishRankingListTask;
	CalculateRankStore calculateRankTask;
	PostDataCommentToServerSync postCommentTask;
	UpdateLcoStore updateLcoStoreTask;
	UpdateFeature updateFeatureTask;

	
	/*** Check if there is Optional tour ***/
	private boolean hasOptionalTour(){
		boolean result = false;
		CreateDatabase database=null;
		try {
			database = new CreateDatabase(this);
			SQLiteDatabase db = database.open();
			CategoriesDAO cDAO = new CategoriesDAO(db);
			Cursor catCursor;
			
			// Language code "001" looks the category up by its Japanese name, and any other code
			// by its English name.
			if(languageCode.equals("001"))
				catCursor = cDAO.getParentCategoriesbyNameAndApplicationId(getResources().getString(R.string.top_optional_tour_jp), appId + "");
			else 
				catCursor = cDAO.getParentCategoriesbyNameAndApplicationId(getResources().getString(R.string.top_optional_tour_en),appId + "");

				int intCategoryId = 0;
				if (catCursor.moveToFirst()) {
					intCategoryId = catCursor.getInt(0);
				}
				catCursor.close();
				// A category id of 0 means no matching parent category was found, so the result
				// stays false.
				if(intCategoryId>0){
					LCO_storeDAO dao = new LCO_storeDAO(db);
					
					catCursor = dao.getAllLcoStoreUniqueSubCatId(appId, intCategoryId);
					
					Log.i("TopActivity",catCursor.getCount() +" stores with optional tour");
					if(catCursor.getCount()>0)
						result = true;
					
					catCursor.close();
					

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				database.close();
			} catch (Exception et) {
				et.printStackTrace();
			}
		}
		return result;
	}

	/*** Check if there is a store in the sightseeing category ***/
	private boolean hasSightSeeing(SQLiteDatabase db){
		boolean result = false;
		// The category map is built on the first call and reused afterwards. A store counts only
		// when its category's parent id equals the sightseeing category id.
		if(categoryHashMap == null){
			categoryHashMap = HashMapUtils.getCategoryWrapHashMapByApplicationId(this, appId);
		}
		int sightseeingCategoryId = TravelDoorUtils.getSightseeingCategoryId(dataApplication, context,
				context.getResources(), db);
		ArrayList<LCO_storeBean> storeList = ArrayListUtils.getAllLCO_storeArrayList(this, appId, db);
		// A sightseeing id of 0 or an empty store list gives false without scanning.
		if(storeList != null && storeList.size() != 0 && sightseeingCategoryId != 0){
			for(int i = 0; i < storeList.size(); i++){
				LCO_storeBean store = storeList.get(i);
				CategoriesBean category = (CategoriesBean) categoryHashMap.get(store.getCategory_id());
				if(category != null && category.getParent() != null
						&& Integer.valueOf(category.getParent()).intValue() == sightseeingCategoryId){
					return true;
				}
			}
		}
		return result;
	}

	/*** Check if there is a store with a valid coupon ***/
	private boolean hasValidCoupon(){
		CreateDatabase database = null;
		boolean result = false;
		try {
			database = new CreateDatabase(context);
			// Only coupons still valid on the current date count. A query error gives false.
			Cursor cursor = new LCO_storeDAO(database.open()).getValidCouponStore(appId, TravelDoorUtils.getCurrentDate());
			result = cursor.getCount() > 0;
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(database != null)
				database.close();
		}
		return result;
	}
	
	
	ProcessAddPointTask addPointTask; 
	private class ProcessAddPointTask extends AsyncTask<String, Void, String> {
		
		public ProcessAddPointTask() {
			
		}
		
		

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... urls) {
			if(isCancelled())
				return "";
			
			CouponUtils couponUtils = new CouponUtils(context,appId);
			// The account id is turned into a string by appending it to an empty string.
			couponUtils.processDraftCoupon(dataApplication.getAccount_ID("Account_ID")+"");
			return "";
		}

		@Override
		protected void onPostExecute(String rs) {

		
		
		}
		
	}

	private void setUpBasicItem() {

		super.loadController();

		super.changeImageMenu(1);

		dataApplication.setHomeActivity(false);
		
		// Tab 0 is recorded as the last tab shown.
		dataApplication.setLastTabView(0);
		TravelDoorUtils.setBootDate(dataApplication);

		/***** Set City Code *************/
		if(cityCode.length()==1)
			cityCode = "00" + cityCode;
		else if(cityCode.length()==2)
			cityCode = "0" + cityCode;

		// The language code is read before init() and the city name, background and optional tour
		// checks, which depend on it.
		languageCode = dataApplication.getFlagLan("lan"); 

		init();

		/**** Set City Name *****/
		setCityName();

		/*** Show Background ***/
		setBackground();

		/*** Set back button ***/
		setBackButton();
		
		
		
		/** Show Review Notifications **/
		if(dataApplication.getReviewFlg()==0)
			showAlert();
		

		// The loading dialog is dismissed only after the whole setup has run.
		if(loadingDialog!=null)
			loadingDialog.dismiss();
	}

	/**
	 * Set back button
	 */
	private void setBackButton(){
		TextView back = (TextView) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intentA = new Intent();
				// AddInActivity is started first, then the background tasks are stopped and this
				// screen is finished.
				intentA.setClass(getApplication(), AddInActivity.class);
				startActivity(intentA);
				stopAllAsyncTasks();
				finish();
			}
		});
	}
	

	/**
	 * Set background
	 */
	private void setBackground(){
		backgroundImage = (ImageView) findViewById(R.id.background);

		// City code 1 uses "city_" with the padded code, "city_001". Any other code uses
		// "citytop_" with the number without leading zeros, so "012" gives "citytop_12".
		String cityImageName = "city_" + cityCode;
		if(Integer.parseInt(cityCode)!=1){
			cityImageName = "citytop_" + Integer.parseInt(cityCode);
		}
		int dataRowID = getResources().getIdentifier(cityImageName, "drawable", getPackageName());
		// getIdentifier returns 0 when no such drawable exists, and then the background is left as
		// it is.
		if(0 != dataRowID) {
			Drawable newImage = getResources().getDrawable(dataRowID);
			backgroundImage.setImageDrawable(newImage);
			backgroundImage.setAdjustViewBounds(true);
			backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	/**
	 * Set city name
	 */
	private void setCityName(){
		CreateDatabase database= null;
		String cityNameStr = "";
		try {
			database = new CreateDatabase(this);
			Cursor cursor =  new ApplicationsDAO(database.open()).getAllApplicationsById(appId);
			// An unknown application id leaves the name empty.
			if (cursor.moveToFirst()) {
				cityNameStr = cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Both a literal backslash-n sequence and "/" in the stored name become line breaks, so
		// "A/B" is shown on two lines.
		cityNameStr = cityNameStr.replace("\\n", "\n");
		cityNameStr = cityNameStr.replace("/", "\n");
		Log.i("setCityName", "city_name: "+cityNameStr);
		cityNameText.setText(cityNameStr);
	}


	
	private SQLiteDatabase dbForUpdateOpen,dbForDraftOpen;

	/**** Calculate Rank ****/
	
	private class CalculateRankStore extends AsyncTask<String, Void, String> {
		

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... urls) {
			calculateRank();
			return "";
		}

		@Override
		protected void onPostExecute(String rs) {

		
		}
		
	}
	
	
	/**** Get Wish Ranking List from Server ****/
	private class GetWishRankingListFromServer extends AsyncTask<String,Void,Void>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(String... arg0) {
			if(isCancelled())
				return null;
			Log.i("Update","GetWishRankingListFromServer ===");
			String wishRankingList = TravelDoorUtils.GetWishRankingListByHttpPost(context, appId+"");
			// The downloaded list is stored under the current application id.
			dataApplication.setWishRankingList(wishRankingList,appId+"");
			return null;
		}
		
	}
	
	/**** Register Favorite Store ****/

	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;

	/**** Register Coupon Count ****/
	RegisterCouponCountToServer registerCouponCountTask;
	private class RegisterCouponCountToServer extends AsyncTask<String,Void,String>{
	
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			if(isCancelled())
				return "";
			
			String unregisterdCouponCount = dataApplication.getUnregisterdCouponCount();
			// The stored counts are wrapped in a JSON object under the key "coupon_count" as the
			// contents of an array.
			String unregisteredCouponCount = "{\"coupon_count\":["+unregisterdCouponCount+"]}";
			System.out.println("unregisteredCouponCount "+unregisteredCouponCount);
			
			boolean isSend = false;
			// Nothing is sent when no counts are stored.
			if(unregisterdCouponCount.length()>0)
				isSend = TravelDoorUtils.sendCouponCountByHttpPost(unregisteredCouponCount);
			
			// The stored counts are cleared only after a successful send, so a failed send leaves
			// them for a later attempt.
			if(isSend){
				dataApplication.setUnregisterdCouponCount("");
			}
				
			return "";
		}

	
	}
	
	/**
	 * Add Click Listener to all the components including menu items
	 */
	private void setinitClickListener(){
		

		/*** Slide Menu ***/
		slideMenu.setOnClickListener(this);

		/*** Main menu ***/
		featureRelativeLayout.setOnClickListener(this);
		sightseeingRelativeLayout.setOnClickListener(this);
		couponRelativeLayout.setOnClickListener(this);
		optionalTourRelativeLayout.setOnClickListener(this);
		flightRelativeLayout.setOnClickListener(this);
		hotel_relative.setOnClickListener(this);
		carhire_relative.setOnClickListener(this);
		

		nearbyRelativeLayout.setOnClickListener(this);
		rankingRelativeLayout.setOnClickListener(this);

		overviewRelativeLayout.setOnClickListener(this);
		conciergeRelativeLayout.setOnClickListener(this);
		campaignRelativeLayout.setOnClickListener(this);



	}

	
	

	/**
	 * Dates are in the form year-month-day, for example 2000-01-31.
	 */
	private final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String previousUpdatedDate = "";
	private boolean showAdv = false;
	
}
