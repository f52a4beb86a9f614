/*
 * Drives the city top screen: it builds the menu for the current app id and language, then keeps
 * the local SQLite copy of stores, gifts, coupons, comments, categories and features in step with
 * the server. onCreate sets up the loading dialog, receivers, the weather task, the weekly update
 * prompt and the campaign pop-up. onResume binds views through setUpBasicItem and init() and, on
 * the first resume that finds a connection, starts the background tasks. Server JSON goes through
 * updateJSONtoBean into the shared server*Updates lists, which UpdateLcoStore or UpdateEverything
 * write into the database before rebuilding the geofence preferences from the store table. Manual
 * and automatic updates go through CheckUpdateAvailable, which counts pending changes before
 * updateStores starts UpdateEverything.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.draledor.traveldoor.bean.CategoriesBean;
import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.FeatureBean;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.bean.GiftBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.FeatureDAO;
import com.draledor.traveldoor.database.GiftDAO;
import com.draledor.traveldoor.database.GotCouponDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.parser.CategoryTable;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.ArrayListUtils;
import com.draledor.traveldoor.utils.CouponUtils;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DownloadImageTask;
import com.draledor.traveldoor.utils.HashMapUtils;
import com.draledor.traveldoor.utils.HttpMethods;
import com.draledor.traveldoor.utils.PostGeofenceLogsToServer;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;

import jp.co.jaldevik.portal.R;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every menu row routes through the one onClick switch, and
 * PopUpDialogFragment.PopUpDialogListener so the campaign pop-up can report the chosen category
 * back through onPopUpCampaignSelected.
 */
public class TopActivity extends BaseActivity implements View.OnClickListener, PopUpDialogFragment.PopUpDialogListener{
	/**
	 * Request code passed to every startActivityForResult call made from the menu rows.
	 */
	private static final int REQUEST_CODE_TOP_ACTIVITY = 11;
	/**
	 * Review prompt interval used by showAlert: the prompt appears when the stored visit count is
	 * a non-zero multiple of this value.
	 */
	private static final int SHOW_ALERT_TIME = 10;
	/**
	 * Application object cast in onCreate; it holds the language flag, current app id, city code,
	 * pending uploads, cached forecasts and most of the persisted flags this screen reads and
	 * writes.
	 */
	public DataApplication dataApplication;
	private static final String TAG = TopActivity.class.getSimpleName();

	/**
	 * Set to this activity in onCreate and used as the Context for dialogs, database helpers and
	 * network helpers, including from inside background tasks.
	 */
	private Context context;
	/**
	 * Current application id, read from DataApplication in onCreate; it selects menu rows, button
	 * images, the weather code, the time zone and which rows of every table are read or updated.
	 */
	private int appId = 0;

	private ImageView backgroundImage;

	/**
	 * Helper opened in onResume whose connection becomes dbForUpdateOpen for the startup update
	 * tasks; onDestroy closes it on the main thread.
	 */
	CreateDatabase dbObject = null;
	/**
	 * Second helper opened in onResume whose connection becomes dbForDraftOpen, the one the
	 * comment posting task reads drafts through.
	 */
	CreateDatabase draftDatabaseHelper = null;
	/**
	 * Set by PostDataCommentToServerSync when a draft's image file exists and cleared after each
	 * draft; AddCommentStoreToServer attaches the image only while it is true, and
	 * DraftCommentLCO_Store uses it to decide whether to rename the local file.
	 */
	private boolean isSelectedImage = false;

	/**
	 * Category id to CategoriesBean map, built on first use by hasSightSeeing and reused by later
	 * calls on this activity instance.
	 */
	private HashMap<?,?> categoryHashMap;

	private TextView cityNameText;

	/**
	 * cityCode is read in onResume and zero-padded to three digits in setUpBasicItem; languageCode
	 * is the DataApplication language flag, where "001" selects the _jp strings; cityName holds
	 * the package name assigned in init().
	 */
	String cityCode, languageCode, cityName;

	/**
	 * loadingDialog is shown in onCreate and dismissed at the end of setUpBasicItem;
	 * legacyLoadingDialog stands in for the inline progress bar on API levels below 11.
	 */
	ProgressDialog loadingDialog, legacyLoadingDialog;
	/**
	 * Number of startup tasks that must finish before the loading indicator hides: UpdateLcoStore
	 * and UpdateFeature each call dismissProgressDialog once.
	 */
	private int totalPd = 2;
	
	
	/**
	 * The same receiver is registered once for each of these two actions in onCreate; the single
	 * unregisterReceiver call in onDestroy removes both registrations.
	 */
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
	 * Writes a parsed server update through dbForUpdateOpen: gifts, categories, comments, coupons
	 * and geofences first, then each store, with its star rank recomputed from its comments. The
	 * server lists must already be filled by updateJSONtoBean, which UpdateLcoStore.doInBackground
	 * calls just before this. Any exception ends the whole sync and leaves the rows written so far
	 * in place.
	 */
	private void UpdateLcoStoreSync(ArrayList<LCO_storeBean> arrayList) {
		SQLiteDatabase db = dbForUpdateOpen;
		LCO_storeDAO dao = new LCO_storeDAO(db );
		GiftDAO giftDAO = new GiftDAO(db);
		CouponDAO couponDAO = new CouponDAO( db);
		CommentsDAO commentsDAO = new CommentsDAO(db);
		CategoriesDAO cDAO = new CategoriesDAO(db);
		try {
			// Checked before any write so a task already cancelled by stopAllAsyncTasks skips the
			// whole sync; the store loop below checks again before each store.
			if (updateLcoStoreTask.isCancelled())
				return;
				
				updateGift(giftDAO);
				updateCategories(cDAO);
				updateComment(commentsDAO);
				updateCoupon(couponDAO);
				updateGeoFencing();
				int arrLCO_StoreSize = arrayList.size();
				Log.i("TopActivity","UpdateLcoStoreSync() arrLCO_StoreSize:" +arrLCO_StoreSize);
				// Stops between stores once the task is cancelled, so a cancel leaves the earlier
				// stores written and the later ones untouched.
				for (int i = 0; i < arrLCO_StoreSize; i++) {
					if (updateLcoStoreTask.isCancelled())
						break;

					LCO_storeBean lCO_storeBean = arrayList.get(i);
					Log.i("UpdateItemSync","-----lCO_storeBean" +lCO_storeBean.getStore_name()+" (id:"+lCO_storeBean.get_id()+") ------");
					updateLCO_StoreTable(dao, lCO_storeBean, couponDAO);
					
					// The rank query runs after updateLCO_StoreTable so the store row already
					// holds this batch; when the query returns no row the stored rank is left as
					// it was.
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
		// Deletes the store's coupon rows on a new thread with its own CreateDatabase, so the
		// caller returns at once; failures are only printed and the helper is closed in every
		// case.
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
		// Collects the city code in column 12 of each downloaded application row for the current
		// language; duplicates collapse because the result is a HashSet, and a failed query
		// returns whatever was gathered so far, possibly an empty set.
		HashSet<String> cities = new HashSet<String>();
		HashMap<Integer, String> citiesById = new HashMap<Integer, String>();
		CreateDatabase database = new CreateDatabase(context);
		try {
			// The second argument 1 asks for the rows whose download flag is set, in the language
			// from DataApplication.
			Cursor cursor = new ApplicationsDAO(database.open())
					.getAllApplicationsByLanguageAndDownloadFlag(dataApplication.getFlagLan("lan"), 1);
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
		// Stays false when TravelDoorUtils.hideOptionalTour accepts cityName, which init() sets to
		// the package name before calling this, or when the query throws.
		boolean result = false;
		if(!TravelDoorUtils.hideOptionalTour(cityName)){
			CreateDatabase database = null;
			try {
				database = new CreateDatabase(context);
				// The category name comes from the top_optional_tour_ string for languageCode; any
				// positive count from the DAO makes the result true.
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
	
	// path of the store data for the current city and language
	String downloadDate;
	private String update_date = "";
	// Handling server updates
	private ArrayList<LCO_storeBean> serverLCOStoreUpdates;
	private ArrayList<CouponBean> serverCouponUpdates;
	private ArrayList<CommentsBean> serverCommentsUpdates;
	private ArrayList<GiftBean> serverGiftUpdates;
	
	GetWishRankingListFromServer getWishRankingListTask;
	CalculateRankStore calculateRankTask;
    PostDataCommentToServerSync postCommentTask; // sends comments
	UpdateLcoStore updateLcoStoreTask;
    // Asynctask update
	UpdateFeature updateFeatureTask;

	
	/*** Check if there is Optional tour ***/
	private boolean hasOptionalTour(){
		// Looks up the optional tour parent category by its localized name for this app, then
		// counts the distinct sub-categories of that category among this app's stores; any
		// exception leaves the result false.
		boolean result = false;
		CreateDatabase database=null;
		try {
			database = new CreateDatabase(this);
			SQLiteDatabase db = database.open();
			CategoriesDAO cDAO = new CategoriesDAO(db);
			Cursor catCursor;
			
			// "001" chooses the _jp category name and every other language code the _en one, so
			// the lookup only matches a category stored under that language's name.
			if(languageCode.equals("001"))
				catCursor = cDAO.getParentCategoriesbyNameAndApplicationId(getResources().getString(R.string.top_optional_tour_jp), appId + "");
			else 
				catCursor = cDAO.getParentCategoriesbyNameAndApplicationId(getResources().getString(R.string.top_optional_tour_en),appId + "");

				int intCategoryId = 0;
				// With no matching category the id stays 0 and the store query below is skipped,
				// so the result stays false.
				if (catCursor.moveToFirst()) {
					intCategoryId = catCursor.getInt(0);
				}
				catCursor.close();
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
				// Closing has its own try so a failure while closing is printed and cannot escape
				// the method.
				database.close();
			} catch (Exception et) {
				et.printStackTrace();
			}
		}
		return result;
	}

	/*** Check if there is a store in the sightseeing category ***/
	private boolean hasSightSeeing(SQLiteDatabase db){
		// Returns true at the first store whose category's parent id equals the sightseeing
		// category id; false when that id is 0, the store list is null or empty, or no store
		// matches. It runs in UpdateLcoStore.onPostExecute on the main thread with
		// dbForUpdateOpen, after the update has written the stores.
		boolean result = false;
		// Built once per activity instance and reused on later calls.
		if(categoryHashMap == null){
			categoryHashMap = HashMapUtils.getCategoryWrapHashMapByApplicationId(this, appId);
		}
		int sightseeingCategoryId = TravelDoorUtils.getSightseeingCategoryId(dataApplication, context,
				context.getResources(), db);
		ArrayList<LCO_storeBean> storeList = ArrayListUtils.getAllLCO_storeArrayList(this, appId, db);
		if(storeList != null && storeList.size() != 0 && sightseeingCategoryId != 0){
			for(int i = 0; i < storeList.size(); i++){
				LCO_storeBean store = storeList.get(i);
				// A store whose category id is not in the map, or whose category has no parent, is
				// passed over.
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
		// Counts stores whose coupon is valid on TravelDoorUtils.getCurrentDate(); a failed query
		// gives false.
		CreateDatabase database = null;
		boolean result = false;
		try {
			database = new CreateDatabase(context);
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
    /**
     * Background task started from onResume only when an account id is set; it asks CouponUtils to
     * process the draft coupons for that account with the current app id.
     */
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
            // A cancel before the work starts skips it; once processDraftCoupon is running this
            // check has no further effect.
            if (!isCancelled()) {
                CouponUtils couponUtils = new CouponUtils(context, appId);
                couponUtils.processDraftCoupon("" + dataApplication.getAccount_ID("Account_ID"));
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            onPostResult(result);
        }

        protected void onPostResult(String result) {
        }
    }

	/**
	 * Runs on every onResume: base controller and menu image, boot date, cityCode padded to three
	 * digits ("7" becomes "007", "42" becomes "042", longer codes stay), languageCode, view
	 * binding, city name, background, back button and review prompt, in that order. languageCode
	 * must be set before init() because hasAvailOptionalTour inside init() reads it, and
	 * setCityName needs the TextView that init() binds.
	 */
	private void setUpBasicItem() {

		super.loadController();

		super.changeImageMenu(1);

		// Tells DataApplication the home screen is not the current one and resets the remembered
		// tab to 0 before the boot date is recorded.
		dataApplication.setHomeActivity(false);
		
		dataApplication.setLastTabView(0);
		TravelDoorUtils.setBootDate(dataApplication);

		/***** Set City Code *************/
		if(cityCode.length()==1)
			cityCode = "00" + cityCode;
		else if(cityCode.length()==2)
			cityCode = "0" + cityCode;

		// Read here rather than in onCreate, so a language change made on another screen takes
		// effect the next time this screen resumes.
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
		

		// The loading dialog from onCreate closes here, once the first setup pass has bound and
		// filled the menu.
		if(loadingDialog!=null)
			loadingDialog.dismiss();
	}

	/**
	 * Set back button
	 */
	private void setBackButton(){
		// Back button behaves like onBackPressed: opens AddInActivity, cancels every background
		// task and finishes, but without FLAG_ACTIVITY_CLEAR_TOP.
		TextView back = (TextView) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intentA = new Intent();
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
		// Picks the background by city: code 1 uses "city_" plus the padded code, every other code
		// "citytop_" plus the unpadded number, so "001" gives city_001 and "007" gives citytop_7.
		// When no such drawable exists getIdentifier returns 0 and the layout's own image stays.
		backgroundImage = (ImageView) findViewById(R.id.background);

		String cityImageName = "city_" + cityCode;
		if(Integer.parseInt(cityCode)!=1){
			cityImageName = "citytop_" + Integer.parseInt(cityCode);
		}
		int dataRowID = getResources().getIdentifier(cityImageName, "drawable", getPackageName());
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
		// Reads the city name from column 1 of this app's application row; if the query fails or
		// finds no row an empty name is shown.
		CreateDatabase database= null;
		String cityNameStr = "";
		try {
			database = new CreateDatabase(this);
			Cursor cursor =  new ApplicationsDAO(database.open()).getAllApplicationsById(appId);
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

		// Both the two-character sequence backslash-n found in the data and every slash become
		// real line breaks, so "A/B" shows on two lines.
		cityNameStr = cityNameStr.replace("\\n", "\n");
		cityNameStr = cityNameStr.replace("/", "\n");
		Log.i("setCityName", "city_name: "+cityNameStr);
		cityNameText.setText(cityNameStr);
	}


	
	/**
	 * dbForUpdateOpen is shared by the update tasks and reassigned by updateStores; dbForDraftOpen
	 * is read by the comment posting task and the draft list helpers it calls.
	 */
	private SQLiteDatabase dbForUpdateOpen,dbForDraftOpen;

	/**** Calculate Rank ****/
	
	private class CalculateRankStore extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs calculateRank off the main thread; calculateRank polls calculateRankTask for
			// cancellation, so this task must be the object stored in that field.
			calculateRank();
			return "";
		}

		protected void onCalculateRankResult(String result) {

		}

		@Override
		protected void onPostExecute(String result) {
			onCalculateRankResult(result);
		}
	}
	
	
	/**** Get Wish Ranking List from Server ****/
	private class GetWishRankingListFromServer extends AsyncTask<String,Void,Void>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// A cancel before start skips the request; the downloaded list is stored in
			// DataApplication keyed by the app id as text.
			if(isCancelled())
				return null;
			Log.i("Update","GetWishRankingListFromServer ===");
			String wishRankingList = TravelDoorUtils.GetWishRankingListByHttpPost(context, appId+"");
			dataApplication.setWishRankingList(wishRankingList,appId+"");
			return null;
		}
		
	}
	
	/**** Register Favorite Store ****/

	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;

	/**** Register Coupon Count ****/
	RegisterCouponCountToServer registerCouponCountTask;
	/**
	 * Sends the coupon counts saved in DataApplication while they could not be sent; the stored
	 * text is wrapped as the body of a coupon_count array, so a stored X becomes
	 * {"coupon_count":[X]}. The stored text is cleared only after a successful send, so a failure
	 * keeps it for the next attempt.
	 */
	private class RegisterCouponCountToServer extends AsyncTask<String,Void,String>{
	
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			if(isCancelled())
				return "";
			
			String unregisterdCouponCount = dataApplication.getUnregisterdCouponCount();
			String unregisteredCouponCount = "{\"coupon_count\":["+unregisterdCouponCount+"]}";
			System.out.println("unregisteredCouponCount "+unregisteredCouponCount);
			
			boolean isSend = false;
			// An empty stored value means nothing to send, so isSend stays false and nothing is
			// cleared.
			if(unregisterdCouponCount.length()>0)
				isSend = TravelDoorUtils.sendCouponCountByHttpPost(unregisteredCouponCount);
			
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
		// Called from onResume after setUpBasicItem, because every view here is bound in init();
		// campaignRelativeLayout in particular is only assigned at the end of init(). All rows
		// share this activity's onClick, which switches on the view id.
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
	 * Day-only format for the date the automatic update prompt was last answered; showUpdateAlert
	 * parses it back to local midnight of that day.
	 */
	private final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Update date of the app row, set by CheckUpdateAvailable and then used by UpdateEverything as
	 * the "since" date of its download, so the check must run before the update.
	 */
	private String previousUpdatedDate = "";
	/**
	 * Set in onCreate when DataApplication reports an advert to display; displayInterstitial also
	 * requires a connection.
	 */
	private boolean showAdv = false;
	/**
	 * Helper created lazily by updateStores on first use and closed in onDestroy.
	 */
	CreateDatabase database = null;

	/**
	 * Posts one comment as a multipart form to the comment endpoint and returns the raw reply, ""
	 * when the reply has no body, or a fixed English message on a protocol or I/O failure. Callers
	 * parse the result as JSON, so the message makes that parse throw and the draft stays unsent.
	 * The client's connection manager is shut down after every call.
	 */
	public String AddCommentStoreToServer(String appId, String storeId, String userId, String comment, String share_flag, String rank, String recommend, String path_image) {
		String return_values = "";

		/*
		 * curl -v -F app=[ int ] -F id=[ int ] -F user=[ int ] -F
		 * comment="comment" -F share_flag=[ int ] -F rank=[ int ] -F
		 * recommend=[ int ] -F image_data=@[ file ]
		 */

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost http_post = new HttpPost(ApiTravelDoor.ADD_COMMENT);

		try {
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("app", new StringBody(appId));
			mpEntity.addPart("id", new StringBody(storeId));
			mpEntity.addPart("user", new StringBody(userId));
			// Only the comment text carries an explicit UTF-8 charset; the other fields are sent
			// with the StringBody default.
			mpEntity.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));
			mpEntity.addPart("share_flag", new StringBody(share_flag));
			mpEntity.addPart("rank", new StringBody(rank));
			mpEntity.addPart("recommend", new StringBody(recommend));
			Log.e("DraftSaveActivity", "AddCommentStoreToServer --- path_image:  " + path_image);
			// Attaches the image only while the posting loop found the draft's file and path_image
			// names an existing regular file; otherwise the form is sent without image_data.
			if (isSelectedImage) {
				File f= new File(path_image);
				if(f.exists() && f.isFile())
					mpEntity.addPart("image_data", new FileBody(new File(path_image)));
			}

			http_post.setEntity(mpEntity);

			HttpResponse response = null;
			response = httpclient.execute(http_post);

			HttpEntity resEntity = response.getEntity();

			if (resEntity != null) {
				InputStream inputStream = resEntity.getContent();
				String reply = TravelDoorUtils.convertStreamToString(inputStream);
				inputStream.close();
				Log.i("Read from server", reply);
				return_values = reply;
			}

		} catch (ClientProtocolException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			Log.e("DraftSaveActivity", e.toString());
			return_values = "you must check internet or server again";
		} catch (IOException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			Log.e("DraftSaveActivity", e.toString());
			return_values = "you must check internet or server again";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return return_values;
	}

	
	/**
	 * Fades the view from full to 10% opacity over 2.5 seconds, then back again through one
	 * reversed repeat, about 5 seconds in all.
	 */
	public void AnimationIcon(View icon) {
		Animation anim = new AlphaAnimation(1.0f, 0.1f);
		anim.setDuration(2500);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		icon.startAnimation(anim);
	}
	
	/**
	 * After update data, show alert that you are up-to-date
	 */
	public void appIsUpToDateAlert() {

		// Shown when CheckUpdateAvailable counts no changes, and by updateStores after an update
		// made of deletions alone.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.top_content_uptodate_title));
		builder.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Show popup review app.
	 */
	private void showAlert() {
		// Counts this visit in DataApplication, then shows the prompt when the stored count is a
		// non-zero multiple of SHOW_ALERT_TIME: counts 10, 20 and 30 show it, 0 to 9 do not.
		// setUpBasicItem calls this only while the review flag is 0.
		int counter = dataApplication.getVisitFrequency();
		dataApplication.setVisitFrequency(counter + 1);
		
		// the counter is checked before the increment
		if (counter % SHOW_ALERT_TIME == 0 && counter!= 0) {
			String review_title = "";
			String review_message = "";
			String review_positive = "";
			String review_neutral = "";
			String review_negative = "";
			
			// "001" selects every _jp text and any other language flag the _en texts.
			if(dataApplication.getFlagLan("lan").equals("001")){
				review_title = (String) getText(R.string.review_title_jp);
				review_message = (String) getText(R.string.review_message_jp);
				review_positive = (String) getText(R.string.review_positive_jp);
				review_neutral = (String) getText(R.string.review_neutral_jp);
				review_negative = (String) getText(R.string.review_negative_jp);
			}else{
				review_title = (String) getText(R.string.review_title_en);
				review_message = (String) getText(R.string.review_message_en);
				review_positive = (String) getText(R.string.review_positive_en);
				review_neutral = (String) getText(R.string.review_neutral_en);
				review_negative = (String) getText(R.string.review_negative_en);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TopActivity.this);

			builder.setTitle(review_title);
			builder.setMessage(review_message);
			builder.setPositiveButton(review_positive,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Accepting sets the review flag so setUpBasicItem stops calling
							// showAlert, then opens this package's store page through the market:
							// scheme.
							dataApplication.setReviewFlg(1);
							try {
								String str = getPackageName();
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ str));
								startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
								// Reached when starting the market: link throws, for example with
								// no activity to handle it; a localized message is shown instead,
								// and since the flag is already set the prompt does not return.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage(
										TravelDoorUtils
												.getStringWithLan(
														TopActivity.this,
														"review_unable_to_load_",
														dataApplication
																.getFlagLan("lan")))
										.setPositiveButton(
												getResources()
														.getString(
																R.string.general_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								builder.show();
							}
						}
					});
			// The neutral choice leaves the review flag at 0, so the prompt comes back ten visits
			// later.
			builder.setNeutralButton(review_neutral,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.setNegativeButton(review_negative,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Declining also sets the review flag, which ends the prompts for
							// good.
							dataApplication.setReviewFlg(1);
						}
					});
			builder.setCancelable(true);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}

	}
	
	/**
	 * Parse the update JSON into the server update lists.
	 * @param SortJSONUpdateData String
	 */
	private boolean updateJSONtoBean(String SortJSONUpdateData) {
		// Parses the update reply into four fresh lists, replacing those of any earlier parse:
		// stores, gifts, coupons and comments. Returns false for an empty reply or when any step
		// outside the inner try blocks throws, such as a missing required store key; stores parsed
		// before such a failure stay in the lists.
		if(SortJSONUpdateData.length() == 0) {
			return false;
		} else {		
			try {
				JSONObject jObject;
				jObject = new JSONObject(SortJSONUpdateData);
				serverLCOStoreUpdates = new ArrayList<LCO_storeBean>();
				serverGiftUpdates = new ArrayList<GiftBean>();
				serverCouponUpdates = new ArrayList<CouponBean>();
				serverCommentsUpdates = new ArrayList<CommentsBean>();
				
				// One timestamp is shared as the created and updated date of every gift, store and
				// coupon built from this reply.
				String createdDate = TravelDoorUtils.getNameByTime();
				
				JSONArray lcoStoreJSON = jObject.getJSONArray("lco_store");
				for(int i = 0; i < lcoStoreJSON.length(); i++){
					
					final JSONObject singleLCOStoreJSON = lcoStoreJSON.getJSONObject(i);
					
					final int idApp = Integer.parseInt(singleLCOStoreJSON.getString("application_id"));
					
					try {
						// A missing gift array or one bad gift ends the gifts of this store only;
						// gifts added before the failure stay, and parsing goes on with the
						// comments.
						JSONArray giftJSON = singleLCOStoreJSON.getJSONArray("gift");
						
						for(int j = 0; j < giftJSON.length(); j++){
							
							JSONObject singleGiftJSON = giftJSON.getJSONObject(j);
							
							GiftBean serverGiftUpdate = new GiftBean(Integer.parseInt(singleGiftJSON.getString("id")),
									singleGiftJSON.getString("city_code"),
									singleGiftJSON.getString("store_id"),
									singleGiftJSON.getString("title"),
									singleGiftJSON.getString("description"),
									singleGiftJSON.getString("image_name"),
									Integer.parseInt(singleGiftJSON.getString("point")),
									createdDate,
									createdDate,
									singleGiftJSON.getString("language_code")
									);

							serverGiftUpdates.add(serverGiftUpdate);
							
						}
						
					} catch (Exception e){
						
						e.printStackTrace();
					}
					
					try {
						JSONArray commentJSON = singleLCOStoreJSON.getJSONArray("lst_comment");

						for(int j = 0; j < commentJSON.length(); j++){

							JSONObject singleCommentJSON = commentJSON.getJSONObject(j);
							
							// share_flg decides which constructor slot gets the value of store_id:
							// 0 puts it in the store_id slot, any other value in the eco_tour_id
							// slot, and the other slot stays 0.
							int shareFlg = Integer.parseInt(singleCommentJSON.getString("share_flg"));
							int store_id = 0;
							int eco_tour_id = 0;
							if(shareFlg == 0){
								store_id = Integer.parseInt(singleCommentJSON.getString("store_id"));
							}else{
								eco_tour_id = Integer.parseInt(singleCommentJSON.getString("store_id"));
							}
							// Every server comment gets local id 0, an empty inserted date and 1
							// in the flag slot after updated_date.
							CommentsBean serverCommentsUpdate = new CommentsBean (  0,
									Integer.parseInt(singleCommentJSON.getString("comment_id")),
									singleCommentJSON.getString("comments"),
									eco_tour_id,
									store_id,
									singleCommentJSON.getString("user_id"),
									idApp+"",
									"",
									singleCommentJSON.getString("updated_date"),
									1,
									singleCommentJSON.getString("comment_image"),
									Integer.parseInt(singleCommentJSON.getString("rank")),
									Integer.parseInt(singleCommentJSON.getString("recommend_flg")),
									singleCommentJSON.getString("user_name"),
									singleCommentJSON.getString("user_avatar")
									);
							
							serverCommentsUpdates.add(serverCommentsUpdate);
						}

					} catch (Exception e){
						e.printStackTrace();
					}

					Log.i("TopActivity", "updateJSONtoBean LCO_Store "+ singleLCOStoreJSON.getString("store_name")+ " ("+ singleLCOStoreJSON.getString("id") + ")");
					
					String areaId = singleLCOStoreJSON.getString("area_id");
					// org.json returns the text "null" for a JSON null, so that text and an empty
					// string both fall back to area 0 before Integer.parseInt.
					if(areaId.equals("")||areaId.equals("null")||areaId==null){
						areaId = "0";
					}
					int categoryId = 0;
					// A missing or non-numeric category id leaves 0 instead of failing the whole
					// store.
					try{
						categoryId =Integer.parseInt(singleLCOStoreJSON.getString("category_id"));
					}catch(Exception e){
						Log.e("TravelDoorUtils", "parse category_id null ");
					}
					
					String userImage = singleLCOStoreJSON.getString("user_image");
					String userWideImage = singleLCOStoreJSON.getString("user_wide_image");
					String userDescription = singleLCOStoreJSON.getString("user_description");
					
					// The same "null" text from JSON nulls becomes an empty string for the three
					// user fields.
					if(userImage.equals("null"))
						userImage = "";
					
					if(userWideImage.equals("null"))
						userWideImage = "";
					
					if(userDescription.equals("null"))
						userDescription = "";
					
					// Each optional numeric field below keeps 0 when absent or not a number, so a
					// reply without these keys still parses.
					int featureId = 0;
					try {
						featureId = Integer.parseInt(singleLCOStoreJSON.getString("feature_id"));
					} catch (Exception e) {
					}

					// Set to "" before the read, so a missing feature_title leaves an empty title
					// rather than null.
					String featureTitle = null;
					try {
						featureTitle = "";
						featureTitle = singleLCOStoreJSON.getString("feature_title");
					} catch (Exception e) {
					}

					int featureType = 0;
					try {
						featureType = Integer.parseInt(singleLCOStoreJSON.getString("feature_type"));
					} catch (Exception e) {
					}
					int disp_priority = 0;
					try {
						disp_priority = Integer.parseInt(singleLCOStoreJSON.getString("disp_priority"));
					} catch (Exception e) {
					}
					
					int hidden_flg = 0;
					try {
						hidden_flg = Integer.parseInt(singleLCOStoreJSON.getString("store_hidden_flg"));
					} catch (Exception e) {
					}
					
					int couponFlg = 0;
					try {
						couponFlg = Integer.parseInt(singleLCOStoreJSON.getString("coupon_flg"));
					} catch (Exception e) {
					}
					
					
					// Read only when the key is present; getInt accepts a number or numeric text,
					// and anything else is printed and keeps 0.
					int priority = 0;
					try {
						if (singleLCOStoreJSON.has("priority")) {
							priority = singleLCOStoreJSON.getInt("priority");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String smallCategory="";
					try {
						if (singleLCOStoreJSON.has("small_category")) {
							smallCategory = singleLCOStoreJSON.getString("small_category");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Both store dates default to 0000-00-00 when the key is absent.
					String store_start_date="0000-00-00";
					try {
						if (singleLCOStoreJSON.has("store_start_date")) {
							store_start_date = singleLCOStoreJSON.getString("store_start_date");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String store_end_date="0000-00-00";
					try {
						if (singleLCOStoreJSON.has("store_end_date")) {
							store_end_date = singleLCOStoreJSON.getString("store_end_date");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Fields the reply does not carry are passed as null or ""; the geo and nearby
					// fields use optInt and optString, so missing keys give 0 or "" instead of
					// throwing.
					LCO_storeBean serverLCOStoreUpdate = new LCO_storeBean
			    			(Integer.parseInt(singleLCOStoreJSON.getString("id")), 
			    					null, // eco_tour_id ,
			    					null, // tour_cat_id,
			    					null, // tour_cd,
			    					null, // store_course_order
			    					singleLCOStoreJSON.getString("store_name"), // store_name, 
			    					singleLCOStoreJSON.getString("store_comment"), // store_comment,
			    					categoryId, // category_id,
			    					singleLCOStoreJSON.getString("coordinate"), // coordinate
			    					Integer.parseInt(areaId), // area_id
			    					null, // store_address
			    					singleLCOStoreJSON.getString("wide_image"), // wide_image
			    					singleLCOStoreJSON.getString("small_image"), // small_image
			    					null, // wide_image_path
			    					null, // small_image_path
			    					null, // maxim
			    					singleLCOStoreJSON.getString("store_summary"), // store_summary
			    					singleLCOStoreJSON.getString("store_detail"), // store_detail
			    					"", // comment_store
			    					"", // option_store
			    					singleLCOStoreJSON.getString("facebook_url"), // facebook_url
			    					singleLCOStoreJSON.getString("website_url"), // website_url
			    					singleLCOStoreJSON.getString("facebook_share_flg"), // share_flg
			    					couponFlg+"", // coupon_flg
			    					"", // next_eco_tour_directly
			    					"", // search_word
			    					"", // is_picked
			    					singleLCOStoreJSON.getString("PINCODE_use_number"), // PINCODE_use_number
			    					"", // overseas_flg
			    					singleLCOStoreJSON.getString("store_message"), // store_message
			    					userImage, // user_image
			    					userWideImage, // user_wide_image
			    					userDescription, // user_description
			    					Integer.parseInt(singleLCOStoreJSON.getString("application_id")), // eco_application_id
			    					createdDate, // created_date
			    					createdDate, // updated_date
			    					singleLCOStoreJSON.getString("last_updated_date"), // last_updated_date
			    					singleLCOStoreJSON.getString("show_top"),
			    					singleLCOStoreJSON.getString("must_place"),
			    					Integer.parseInt(singleLCOStoreJSON.getString("wifi_flg")),
			    					"", //caption
			    					featureId, //feature_id
			    					featureTitle, //feature_title
			    					featureType, //feature_type
			    					disp_priority,//disp_priority
			    					hidden_flg,//store_hidden_flg
			    					priority,
			    					smallCategory,
			    					"", //point
			    					"",//store_id
			    					store_start_date,//store_start_date
			    					store_end_date,//store_end_date
			    					"",//address,
			    					singleLCOStoreJSON.optInt("geo_radius", 0),
			    					singleLCOStoreJSON.optString("geo_title", ""),
			    					singleLCOStoreJSON.optString("geo_message", ""),
			    					singleLCOStoreJSON.optInt("geo_type", 0),
			    					singleLCOStoreJSON.optInt("is_nearby", 0),
			    					singleLCOStoreJSON.optString("nearby_message", ""),
			    					singleLCOStoreJSON.optString("geo_staticpage", "")
			    					);

					// The store is added before its coupons are read, so a coupon failure never
					// drops the store itself.
					serverLCOStoreUpdates.add(serverLCOStoreUpdate);
					

					try {
						
						// Coupons are read only when coupon_flg is 1 and the reply has a coupons
						// array; a bad coupon is skipped on its own and the rest of the array is
						// still read.
						if(couponFlg == 1){
							if (singleLCOStoreJSON.has("coupons")) {
								if(couponFlg == 1){
									JSONArray couponJSON = singleLCOStoreJSON.getJSONArray("coupons");

									for(int j = 0; j < couponJSON.length(); j++){

										try {
											JSONObject singleCouponJSON = couponJSON.getJSONObject(j);

											CouponBean serverCouponUpdate = new CouponBean ( Integer.parseInt(singleCouponJSON.getString("id")),
													singleCouponJSON.getString("store_id"),
													singleCouponJSON.getString("pin_code"),
													singleCouponJSON.getString("expire_date"),
													singleCouponJSON.getString("application_id"),
													createdDate,
													singleCouponJSON.getString("updated_date"),
													singleCouponJSON.getString("coupon_image"),
													singleCouponJSON.getString("coupon_info"),
													Integer.parseInt(singleCouponJSON.getString("point")),
													singleCouponJSON.getString("coupon_info_to_show"),
													singleCouponJSON.getString("coupon_start_date"),
													singleCouponJSON.getString("coupon_type"),
													singleCouponJSON.getString("coupon_label"), 
													couponFlg
													);
											serverCouponUpdates.add(serverCouponUpdate);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}catch (Exception e) {
						Log.w("TopActivity", "parse coupon_id null " + e.toString());
					}
				}	
				// True even when lco_store is empty; callers that count updates look at the list
				// sizes.
				return true;

			} catch (Exception e) {

				Log.e("TopActivity", "SortJsonUpdateData > Data Returned is not in JSON format");
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Runs the update task inside a database transaction and,
	 * if requested, shows the up-to-date alert.
	 * @param ForUpdate boolean
	 */
	private void updateStores(boolean ForUpdate) {

		// Opens the database once per screen and wraps the update task in a transaction that is
		// always ended, even if starting the task throws.
		if (database == null)
			database = new CreateDatabase(context);
		// The update connection is reopened from the lazily created helper and stored in
		// dbForUpdateOpen, which UpdateEverything reads when its background work runs.
		dbForUpdateOpen = database.open();
		
			dbForUpdateOpen.beginTransaction();

			try {
	   			// ForUpdate is the onlyDeletions flag from CheckUpdateAvailable; it reaches
	   			// UpdateEverything as onlyDeleteStore and also decides the up-to-date alert after
	   			// this block, because a deletion-only update shows neither progress nor a date
	   			// dialog of its own.
	   			new UpdateEverything(ForUpdate).execute("");
	   			dbForUpdateOpen.setTransactionSuccessful();
	   		} finally {
	   			dbForUpdateOpen.endTransaction();
	   		}
		
		if (ForUpdate)
			appIsUpToDateAlert();
	}

	/**
	 * check frame and show screen campaign 
	 */
	public void checkFrameShowCampaignBox() {
		// Splits the UTC day into four windows, 12:00 AM to 5:59 AM, 6:00 AM to 11:59 AM, 12:00 PM
		// to 5:59 PM and 6:00 PM to 11:59 PM, and shows the campaign pop-up once per window:
		// showing in one window sets its flag and clears the other three, so the next window shows
		// again. A new calendar day forces a show in the current window.
		try {

			Date dateCurrent = new Date(); // Get Current Day
			// Stored day, month and year parts for this app id, compared below with the same three
			// parts of the current Date.
			String[] current = dataApplication.getCurrent(appId);
	
			// Format for day Current
			SimpleDateFormat sdfTSRC = new SimpleDateFormat("hh:mm aa",
					Locale.US);
			sdfTSRC.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Formatting the current time to minutes and parsing it back puts it on the same base
			// date as the window bounds, so only the time of day is compared; at 14:30 UTC the
			// text is 02:30 PM, which falls in the third window.
			String currentTime = sdfTSRC.format(dateCurrent);
			// Create Date for compare
			Date TSStartMon = sdfTSRC.parse("12:00 AM");
			Date TSEndMon = sdfTSRC.parse("5:59 AM");
			Date KGStartMon = sdfTSRC.parse("6:00 AM");
			Date KGEndMon = sdfTSRC.parse("11:59 AM");
			Date TTStartMon = sdfTSRC.parse("12:00 PM");
			Date TTEndMon = sdfTSRC.parse("5:59 PM");
			Date NMStartMon = sdfTSRC.parse("6:00 PM");
			Date NMEndMon = sdfTSRC.parse("11:59 PM");	
			Date compareTS = sdfTSRC.parse(currentTime);

			// Moves an end bound one day later if it parsed before its start, so a window crossing
			// midnight would still compare correctly.
			if (TSEndMon.before(TSStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(TSEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				TSEndMon.setTime(calendar.getTimeInMillis());
			}
			if (KGEndMon.before(KGStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(KGEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				KGEndMon.setTime(calendar.getTimeInMillis());
			}
		
			if (TTEndMon.before(TTStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(TTEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				TTEndMon.setTime(calendar.getTimeInMillis());
			}
			if (NMEndMon.before(NMStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(NMEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				NMEndMon.setTime(calendar.getTimeInMillis());
			}			
			boolean flagDate = false; // flag check date
			// Uses the deprecated Date getters in the device time zone, where the month is
			// zero-based and the year counts from 1900; setCurrent below stores the same three
			// values, so the strings match for the rest of that day.
			String dateCurrentstr = dateCurrent.getDate() + "/"
					+ dateCurrent.getMonth() + "/" + dateCurrent.getYear();
			String currentAppId = current[0] + "/" + current[1] + "/"
					+ current[2];
			if (!dateCurrentstr.equalsIgnoreCase(currentAppId)) {
				// reset date
				dataApplication.setCurrent(String.valueOf(dateCurrent.getDate()),
						String.valueOf(dateCurrent.getMonth()),
						String.valueOf((dateCurrent.getYear())), appId);
				flagDate = true;
			}

			// Each window includes both bounds, and because the current time is cut to whole
			// minutes every minute of the day falls in exactly one window.
			if ((compareTS.after(TSStartMon) && compareTS.before(TSEndMon))
					|| (compareTS.equals(TSStartMon))
					|| (compareTS.equals(TSEndMon))) {
				// Shows when this window's flag is unset or the day has just changed, then marks
				// this window and clears the others.
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame1) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame1);
					showCampaignPopUp();
					
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame2);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame3);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame4);
				}
			} else if ((compareTS.after(KGStartMon) && compareTS
					.before(KGEndMon)) || (compareTS.equals(KGStartMon))
					|| (compareTS.equals(KGEndMon))) {
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame2) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame2);
					showCampaignPopUp();
					
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame1);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame3);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame4);
				}
			}
			else if ((compareTS.after(TTStartMon) && compareTS
					.before(TTEndMon)) || (compareTS.equals(TTStartMon))
					|| (compareTS.equals(TTEndMon))) {
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame3) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame3);
					showCampaignPopUp();
					
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame2);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame4);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame1);
				}
			}
			else if ((compareTS.after(NMStartMon) && compareTS
					.before(NMEndMon)) || (compareTS.equals(NMStartMon))
					|| (compareTS.equals(NMEndMon))) {
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame4) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame4);
					showCampaignPopUp();
					
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame2);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame3);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame1);
				}
			}	
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * change image on button top screen
	 * 
	 * @param Frame
	 *            is Frame on screen campaign
	 * @param areaCode
	 *            is area Code
	 */
	public void changeImageButtonTop(int Frame, int areaCode) {
		// Sets the eight top button images: Frame is the numeric city code and areaCode the app
		// id. Names are looked up as drawables at run time, so Frame 5 gives button 3 the image
		// item3_5; a name with no drawable gives resource id 0.
		ImageView imageBub1 = (ImageView) this.findViewById(R.id.item1);
		ImageView imageBub2 = (ImageView) this.findViewById(R.id.item2);
		ImageView imageBub3 = (ImageView) this.findViewById(R.id.item3);
		ImageView imageBub4 = (ImageView) this.findViewById(R.id.item4);
		ImageView imageBub5 = (ImageView) this.findViewById(R.id.item5);
		ImageView imageBub6 = (ImageView) this.findViewById(R.id.item6);
		ImageView imageBub7 = (ImageView) this.findViewById(R.id.item7);
		ImageView imageBub8 = (ImageView) this.findViewById(R.id.item8);
		switch (areaCode) {
		// For these app ids the first six buttons all get itemothercity, while buttons 7 and 8
		// keep their layout images.
		case 181:
		case 190:
		case 192:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:

			switch (areaCode) {
			case 181:
			case 190:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
				Resources rOther = this.getResources();
				imageBub1.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub2.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub3.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub4.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub5.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub6.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));

				break;

			default:
				Resources rFrame = this.getResources();
				imageBub1.setImageResource(rFrame.getIdentifier("item1_" + Frame,
						"drawable", this.getPackageName()));
				imageBub2.setImageResource(rFrame.getIdentifier("item2_" + Frame,
						"drawable", this.getPackageName()));
				imageBub3.setImageResource(rFrame.getIdentifier("item3_" + Frame,
						"drawable", this.getPackageName()));
				imageBub4.setImageResource(rFrame.getIdentifier("item4_" + Frame,
						"drawable", this.getPackageName()));
				imageBub5.setImageResource(rFrame.getIdentifier("item5_" + Frame,
						"drawable", this.getPackageName()));
				imageBub6.setImageResource(rFrame.getIdentifier("item6_" + Frame,
						"drawable", this.getPackageName()));
				break;
			}

			break;

		case 182:
		case 183:
		case 184:
			// the fifth button is left unchanged, items 5 to 7 go on buttons 6 to 8
			Resources rn = this.getResources();
			imageBub1.setImageResource(rn.getIdentifier("item1_" + Frame,
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(rn.getIdentifier("item2_" + Frame,
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(rn.getIdentifier("item3_" + Frame,
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(rn.getIdentifier("item4_" + Frame,
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(rn.getIdentifier("item5_" + Frame,
					"drawable", this.getPackageName()));
			imageBub7.setImageResource(rn.getIdentifier("item6_" + Frame,
					"drawable", this.getPackageName()));
			imageBub8.setImageResource(rn.getIdentifier("item7_" + Frame,
					"drawable", this.getPackageName()));

			break;

		// For these app ids buttons 1 to 4 and 6 get itemothercity; buttons 5, 7 and 8 are left as
		// they are.
		case 185:
		case 186:
		case 188:
		case 189:
		case 191:
			Resources ro = this.getResources();
			imageBub1.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));

			break;

		// For this app id the first six buttons get itemothercity.
		case 187:
			Resources rh = this.getResources();
			imageBub1.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub5.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));

			break;

		// Every other app id gets item1_ to item8_ with the frame suffix on buttons 1 to 8 in
		// order.
		default:
			Resources r = this.getResources();
			imageBub1.setImageResource(r.getIdentifier("item1_" + Frame,
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(r.getIdentifier("item2_" + Frame,
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(r.getIdentifier("item3_" + Frame,
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(r.getIdentifier("item4_" + Frame,
					"drawable", this.getPackageName()));
			imageBub5.setImageResource(r.getIdentifier("item5_" + Frame,
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(r.getIdentifier("item6_" + Frame,
					"drawable", this.getPackageName()));
			imageBub7.setImageResource(r.getIdentifier("item7_" + Frame,
					"drawable", this.getPackageName()));
			imageBub8.setImageResource(r.getIdentifier("item8_" + Frame,
					"drawable", this.getPackageName()));
			break;
		}
	}
	
	/**
	 * Check image has download yet
	 * Opt = 1 : People
	 * OPT = 2: LCO_Store
	 * OPT = 3: COUPON
	 * OPT = 4: GIFT
	 * OPT = 5: COMMENT
	 * 
	 * @param image_name
	 * @param opt
	 * @param comment_type: SNS = 1 else LCO
	 */
	public void checkDownloadImage(String image_name,int opt, int comment_type) {
		// Downloads an image unless cutString leaves "null" or nothing. opt picks the remote URL
		// and local folder: 1 people, 2 store, 3 coupon, 4 gift, 5 comment, and any other value
		// does nothing. The URL is built from the original name and the local file from the cut
		// one.
		TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
		String newImage_name = travelDoorUtils.cutString(image_name);
		//is it empty value => return
		if(newImage_name.equalsIgnoreCase("null") || newImage_name.length()==0) return;
		
		try {
			
			DownloadImageTask loadImage = new DownloadImageTask();
			String path;

			switch (opt) {
			case 1: // PEOPLE
				loadImage.execute(new ApiTravelDoor().path_download_people(cityCode, languageCode, image_name), new TravelDoorConstant().path_people(cityCode, languageCode)+newImage_name);
				break;
			case 2: // LCO STORE
				loadImage.execute(new ApiTravelDoor().path_download_store(cityCode, languageCode, image_name), new TravelDoorConstant().path_lco_store(cityCode, languageCode)+newImage_name);
				break;
			case 3: // COUPON
				Log.i("COUPON", "downloading...");
				loadImage.execute(new ApiTravelDoor().path_download_coupon(cityCode, languageCode, image_name), new TravelDoorConstant().path_coupon(cityCode, languageCode)+newImage_name);
				break;
			case 4: // GIFT
				loadImage.execute(new ApiTravelDoor().path_gift(cityCode, languageCode, image_name), new TravelDoorConstant().path_gift(cityCode, languageCode)+newImage_name);
				break;
			case 5: // COMMENT
				path = new TravelDoorConstant().path_comment_lco(cityCode, languageCode);
				String path_url = new ApiTravelDoor().path_comment_lco(cityCode, languageCode,image_name);
				// comment_type 1 switches both the URL and the local folder from the store comment
				// paths to the SNS comment paths.
				if(comment_type==1){ // SNS & comment
					 path = new TravelDoorConstant().path_comment_sns(cityCode, languageCode);
					 path_url = new ApiTravelDoor().path_comment_sns(cityCode, languageCode, image_name);
				}
				
				loadImage.execute(path_url, path+newImage_name);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Failures while starting the download are logged with the file name and otherwise
			// ignored.
			Log.e("TopActivity", "checkDownloadImage Image download Exception newImage_name: "+newImage_name);
		}
	}

	/**
	 * delete image of comment
	 * @param ldb
	 * @param comment_id
	 * @param cityCode
	 * @param languageCode
	 */
	public void deleteCommentImage(CommentsDAO ldb ,int comment_id, String cityCode, String languageCode){
		// Deletes each image named in column 0 of the rows getImageCommentDelete returns for the
		// id, from the store comment folder built from the cityCode and languageCode parameters,
		// which shadow the fields.
		Cursor cursor = ldb.getImageCommentDelete(comment_id);
		cursor.moveToFirst();
		// moveToFirst runs before the count check so the do-while starts on the first row and
		// visits every row; an empty cursor skips the loop.
		if(cursor.getCount()>0)
			do {
				String image_name = cursor.getString(0);
				String path = new TravelDoorConstant().path_comment_lco(cityCode, languageCode)+image_name;
				Log.i(TopActivity.class.getSimpleName(), ">> deleteCommentImage "+path);
				deleteImage(path);
			} while(cursor.moveToNext());
		
		cursor.close();
	}
	
	/**
	 * delete image of coupon
	 * @param cpdb
	 * @param store_id
	 * @param cityCode
	 * @param languageCode
	 */
	public void deleteCouponImage(CouponDAO cpdb ,int store_id, String cityCode, String languageCode){
		// Column 7 of each coupon row of this store for the current app id holds the image file
		// name deleted from the coupon folder.
		Cursor cursor = cpdb.getCouponWithStoreId(store_id,appId);
		cursor.moveToFirst();
		if(cursor.getCount()>0)
			do {
				String image_name = cursor.getString(7);
				String path = new TravelDoorConstant().path_coupon(cityCode, languageCode)+image_name;
				Log.i(TopActivity.class.getSimpleName(), ">> deleteCouponImage "+path);
				deleteImage(path);
			} while(cursor.moveToNext());
		
		cursor.close();
	}
	
	/**
	 * delete Image
	 * @param path
	 */
	public void deleteImage(String path){
		// Missing files are passed over and the result of delete is not checked.
		File file = new File(path);
		if(file.exists()) file.delete();
	}
	
	/**
	 * calculate rank LCO and SNS
	 */
	public void calculateRank() {
		// Recomputes star ranks in two passes with its own database helper: ids from
		// getLCO_store() get the average of getAverageRankLCO, and ids from getSNS_store() the
		// average of getAverageRankSNS. An error on one id is printed and the pass moves on; both
		// passes stop early once calculateRankTask is cancelled, so this must only run from that
		// task.
		try {
			
			CreateDatabase db = null;
			try {
				db = new CreateDatabase(this);
				SQLiteDatabase database = db.open();
				CommentsDAO commentLCO = new CommentsDAO(database);
				LCO_storeDAO lcostore = new LCO_storeDAO(database);
				StoreDAO sns_store = new StoreDAO(database);
				Cursor cursor_comment = commentLCO.getLCO_store();
				cursor_comment.moveToFirst();
				int id;
				// lco store
				if (cursor_comment.getCount() > 0) {
					do {
						try {
							id = cursor_comment.getInt(0);
							Cursor cursor_rank = commentLCO
									.getAverageRankLCO(id);
							cursor_rank.moveToFirst();
							if (cursor_rank.getCount() > 0) {
								// choose first one.
								int rank = cursor_rank.getInt(0);
								// update rank
								lcostore.updateRank(id, rank + "");
							}
							// close cursor rank
							cursor_rank.close();
						} catch (Exception exLCO) {
							exLCO.printStackTrace();
						}
					} while (cursor_comment.moveToNext() && !calculateRankTask.isCancelled());
				}
				// close cursor comment
				cursor_comment.close();

				// sns and comment
				cursor_comment = commentLCO.getSNS_store();
				cursor_comment.moveToFirst();
				if (cursor_comment.getCount() > 0) {
					do {
						try {
							id = cursor_comment.getInt(0);
							Cursor cursor_rank = commentLCO.getAverageRankSNS(id);
							cursor_rank.moveToFirst();
							if (cursor_rank.getCount() > 0) {
								// choose first one.
								int rank = cursor_rank.getInt(0);
								// update rank
								sns_store.updateStoreRank(rank + "", id);
							}
							// close cursor rank
							cursor_rank.close();
						} catch (Exception exSNS) {
							exSNS.printStackTrace();
						}
					} while (cursor_comment.moveToNext() && !calculateRankTask.isCancelled());
				}
				// close cursor comment
				cursor_comment.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					// A failed close is only printed.
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Counts comments with share flag 2; onResume starts the posting task only when this is above
     * 0, and any error gives 0.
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
     * Counts stores with shared flag 2 through StoreDAO; any error gives 0.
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
    /**
     * Binds every menu view, sets visibility per app id and package, chooses localized labels and
     * posts geofence analytics. It runs on each onResume through setUpBasicItem, so every rule
     * here is reapplied from the current appId and language. cityCode and languageCode must be set
     * first, because changeImageButtonTop and hasAvailOptionalTour read them.
     */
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
        // App id 175 hides three of the extra rows; the plaza info case in onClick also picks a
        // different store and category pair for this app.
        if(appId == 175) {
            jcb_plaza_lounge_relative.setVisibility(View.GONE);
            jcb_plaza_info_relative.setVisibility(View.GONE);
            jcb_waikiki_trolley_relative.setVisibility(View.GONE);
        }
        jcb_english_phrase_text = (TextView) findViewById(R.id.jcb_english_phrase_text);

        // Sets the title, image and visibility of the origin row per app id; 182 and 183 hide it
        // and swap the phrase text, 184 swaps the text and shows it, and every id not listed hides
        // it. onClick uses the same app ids to choose the page to open.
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
        // For these app ids the six overlay item images are shown and the forecast layout becomes
        // INVISIBLE, keeping its space in the layout.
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
        // Hides menu rows per app id group; ids not listed keep the visibility from the layout.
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
        // App id 174 keeps the button images from the layout; every other id gets them from
        // changeImageButtonTop with the numeric city code, such as 7 for "007".
        if (appId != 174) {
            changeImageButtonTop(Integer.parseInt(cityCode), appId);
        }
        // The coupon row ends up visible whatever hasValidCoupon returns.
        couponRelativeLayout.setVisibility(View.VISIBLE);
        if(hasValidCoupon()){
            couponRelativeLayout.setVisibility(View.VISIBLE);
        }

        // cityName holds the package name from here on; hasAvailOptionalTour below reads it.
        cityName = getApplicationContext().getPackageName();
        // Packages in this fixed list keep the layout's visibility for the flight, hotel and car
        // hire rows; every other package shows all three.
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

        // Three of those packages also hide the feature, ranking and nearby rows.
        if(cityName.equalsIgnoreCase("jp.otokuguide.android") || cityName.equalsIgnoreCase("jp.co.jaldevik.portaltest") || cityName.equalsIgnoreCase("jp.co.jaldevik.portal") ) {
            featureRelativeLayout.setVisibility(View.GONE);
            rankingRelativeLayout.setVisibility(View.GONE);
            nearbyRelativeLayout.setVisibility(View.GONE);
        }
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
            String geofenceAnalytics = dataApplication.getGeofenceAnalytics();
            new PostGeofenceLogsToServer(dataApplication,geofenceAnalytics).execute();
        }

        // Bound last, after the rest of init(); setinitClickListener later sets this activity as
        // its listener again, which simply replaces the same listener.
        campaignRelativeLayout = (RelativeLayout) findViewById(R.id.campaign_relative);
        campaignRelativeLayout.setOnClickListener(this);
    }

    /**
     * Builds beans from the 15 columns of each comment row with the given share flag, read through
     * dbForDraftOpen. It stops adding rows once postCommentTask is cancelled, so it must run from
     * that task after the field has been assigned.
     */
    public ArrayList<CommentsBean> getListCommentNotShare(int flagLan) {
        ArrayList<CommentsBean> array = new ArrayList<>();

        CommentsDAO a = new CommentsDAO(dbForDraftOpen);
        Cursor cursor = a.getCommentNotShareByShare_Flag(flagLan);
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
        cursor.close();
        return array;
    }

    /**
     * Uses the same 15-column mapping as getListCommentNotShare for the rows getAllCommentById
     * returns, and also polls postCommentTask for cancellation.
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
        cursor.close();
        return array;
    }

    public void displayInterstitial()
    {
        if(showAdv&&TravelDoorUtils.checkInternetStatus(context)) {
        }
    }

    /**
     * Removes one store: its four image files, its coupon and comment images, then its rows in the
     * store, coupon, comment, bookmark, got-coupon and gift tables, through its own helper. Image
     * paths are downloadDate plus the stored name, so callers must first point downloadDate at the
     * store image folder, as listLCO_Delete and UpdateEverything do. The last two parameters reach
     * the image helpers as city and language codes.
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
            // Columns 0 to 3 of the store row hold the wide, small, user wide and user image
            // names; with no row no store image is deleted but the table deletes still run.
            Cursor cursor = daoLCO_store.getInforLCO_StoreById(store_id);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                image_wide = cursor.getString(0);
                image_small = cursor.getString(1);
                image_user_wide = cursor.getString(2);
                image_user = cursor.getString(3);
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

            // Rows are deleted only after the image names have been read from them, since the
            // paths come from these rows.
            daoLCO_store.deleteLCO_StoreTemp(store_id);
            daoCoupon.deleteLCO_StoreCoupon(store_id);
            daoComments.deleteLCO_storeCommentAll(store_id);
            daoBookMark.deleteBookMarkByLCO_store_id(store_id);
            daoGotCoupon.deleteGotCouponByLCO_store_id(store_id);
            daoGift.deleteGiftByStoreID(Integer.toString(store_id));

            Log.d("", "------------------finish delete store------------------");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the id in column 0 of the first feature row the DAO returns for the current app id,
     * or 0 when there is none or the query fails.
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
     * Called once by each startup task; with totalPd at 2 the first call leaves 1 and the second
     * reaches 0 and hides the indicator. On API 11 and up the inline progress bar is hidden, below
     * that the legacy dialog is dismissed and cleared.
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

	/**
	 * Setup order: layout, context, slide menu and DataApplication come first because everything
	 * after reads them; the loading dialog shown here is closed at the end of setUpBasicItem
	 * during onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topmenu);
		context = TopActivity.this;

		super.setSlideMenu(context, true);
		dataApplication = (DataApplication) getApplication();
		String lanFlag = dataApplication.getFlagLan("lan");
		loadingDialog = ProgressDialog.show(context, "", TravelDoorUtils.getStringWithLan(context, "general_loading_" , lanFlag), false, false);

		// Registered once per filter so both actions reach the same receiver.
		registerReceiver(topActivityReceiver, topActivityFilter);
		registerReceiver(topActivityReceiver, topActivityBackFilter);

		// appId is read before the weather task starts, since the task uses it for cache keys, the
		// weather code and the time zone.
		appId = dataApplication.getCurrentAppId("CurrentAppId");

		UpdateWeatherForecastTask task = new UpdateWeatherForecastTask();
		task.execute("");
		if (dataApplication.getAdvToDislay()) {
			showAdv = true;
		}

		// The automatic update prompt appears only when showUpdateAlert allows it, at most once
		// per seven days; both answers record today's date and the dialog cannot be cancelled.
		if (showUpdateAlert())
        {
            // Launch an alert to validate with user.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.top_autoupdate_alert_title))
                    .setMessage(getResources().getString(R.string.top_autoupdate_alert_msg))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.general_no_jp), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            trackFirebaseAnalyticsEvent("update_check", "Check_for_Update", "no");
                            // Update last alert shown date
                            updateLastShownUpdateAlert();
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.general_yes_jp), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            trackFirebaseAnalyticsEvent("update_check", "Check_for_Update", "yes");
                            // Update last alert shown date
                            updateLastShownUpdateAlert();
                            // Yes with a connection runs CheckUpdateAvailable tagged
                            // AutoUpdateAlert, which asks once more before downloading when
                            // changes exist.
                            if (TravelDoorUtils.checkInternetStatus(context))
                            {
                                CheckUpdateAvailable task = new CheckUpdateAvailable("AutoUpdateAlert");
                                task.execute();
                            }
                            else
                            {
                                // No internet, no update will be done
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(getResources().getString(R.string.top_autoupdate_nointernet_alert_title));
                                builder.setMessage(getResources().getString(R.string.top_autoupdate_nointernet_alert_msg));
                                builder.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(false);
                                AlertDialog noInternetDialog = builder.create();
                                noInternetDialog.show();
                            }
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }

        // Show the campaign pop-up when eligible
        if (TravelDoorUtils.showCampaignPopUp(dataApplication, appId))
        {
            // Only when TravelDoorUtils allows the pop-up for this app does the time window check
            // run and possibly show it.
            checkFrameShowCampaignBox();
        }
        else
        {
            Log.i(TAG, "NOT SHOWING CAMPAIGN POP UP");
        }

        // Update Geofencing state
        updateGeoFencing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// Matches the two registerReceiver calls in onCreate; one call removes both registrations.
		unregisterReceiver(topActivityReceiver);
		// The helpers are closed on the main thread once the tasks queued before, and their
		// results, are done, since those tasks keep using them after this screen is gone.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dbObject != null)
							dbObject.close();
						if (draftDatabaseHelper != null)
							draftDatabaseHelper.close();
						if (database != null)
							database.close();
					}
				});
			}
		});
	}

    /**
     * Handle campaign selection from Home Screen pop up
     * @param catId Category ID
     */
    @Override
    public void onPopUpCampaignSelected(int catId, String catEventName) {
        // Opens the store map screen for the category chosen in the pop-up, sending catId as
        // LCO_Store_id with isCampaignCategory set and an empty map_to_detail.
        trackFirebaseAnalyticsEvent("campaign", "From_pop_up", String.valueOf(catId));
        Log.d(TAG, "onPopUpCampaignSelected: " + catId);
        Intent i = new Intent(getApplicationContext(), StoreWithMapActivity.class);
        i.putExtra("LCO_Store_id", catId);
        i.putExtra("map_to_detail", "");
        i.putExtra("isCampaignCategory", true);
        startActivity(i);
    }

    @Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		// cityCode is refreshed from DataApplication on each resume, before setUpBasicItem pads
		// it.
		cityCode = dataApplication.getCityCode("CityCode");
		setUpBasicItem();
		setinitClickListener();

		// The background updates run once per screen, online, after init() has bound the loading
		// indicator that the store and feature updates hide when both are done.
		if (updateLcoStoreTask == null && TravelDoorUtils.checkInternetStatus(context)) {
			dbObject = new CreateDatabase(context);
			dbForUpdateOpen = dbObject.open();
			draftDatabaseHelper = new CreateDatabase(context);
			dbForDraftOpen = draftDatabaseHelper.open();
			updateLcoStoreTask = new UpdateLcoStore();
			updateLcoStoreTask.execute();
			updateFeatureTask = new UpdateFeature();
			updateFeatureTask.execute();
			getWishRankingListTask = new GetWishRankingListFromServer();
			getWishRankingListTask.execute();
			calculateRankTask = new CalculateRankStore();
			calculateRankTask.execute();
			registerFavoriteStoreIdsTask = new RegisterFavoriteStoreIdsToServer();
			registerFavoriteStoreIdsTask.execute();
			registerCouponCountTask = new RegisterCouponCountToServer();
			registerCouponCountTask.execute();
			// Each task is kept in a field so stopAllAsyncTasks can cancel it; the point task
			// starts only with an account id and the posting task only when a comment with share
			// flag 2 is waiting.
			if (dataApplication.getAccount_ID("Account_ID") != 0) {
				addPointTask = new ProcessAddPointTask();
				addPointTask.execute();
			}
			if (getCommentNotShare() > 0) {
				postCommentTask = new PostDataCommentToServerSync();
				postCommentTask.execute();
			}
		}

		// When this city's folder for the current language is missing, UnzipFilesTask gets the
		// language and city codes, in that order.
		TravelDoorConstant c = new TravelDoorConstant();
		File city_file = new File(c.path_city(cityCode, languageCode));
		if (!city_file.exists()) {
			Log.i(TAG, "City File does not exist");
			UnzipFilesTask unzipTask = new UnzipFilesTask(this);
			unzipTask.execute(languageCode, cityCode);
		}
	}

	@Override
    protected void onStart() {

		// Track City Top Page / based on city on start
        String[] appIdLists = getResources().getStringArray(R.array.listCityName);
        // App ids from 176 up index listCityName from 0, so app id 178 logs the third name and
        // lower ids are not tracked; dataApplication is already set because onCreate runs before
        // onStart.
        if (dataApplication.getCurrentAppId("CurrentAppId") >= 176) {
            String appIdList = appIdLists[dataApplication.getCurrentAppId("CurrentAppId") - 176];
            trackFirebaseAnalyticsEvent("pages_others", "City_Top", appIdList);
        }

        super.onStart();

    }

	@Override
    protected void onStop() {
        super.onStop();
		
    }

	public void showProgressDialog() {
		// API 11 and up show the inline progress bar; older versions create the legacy dialog
		// once, in the language of the current flag, and reuse it until dismissProgressDialog
		// clears it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loading_progressbar.setVisibility(View.VISIBLE);
		} else {
			if (legacyLoadingDialog == null) {
				String flagLan = dataApplication.getFlagLan("lan");
				if(flagLan.equals("001")){
					legacyLoadingDialog = ProgressDialog.show(context, "",
                            context.getResources().getString(R.string.general_loading_jp), false, false);
				}else{
					legacyLoadingDialog = ProgressDialog.show(context, "",
                            context.getResources().getString(R.string.general_loading_en), false, false);
				}
			}
		}
	}

	public void sendMessagethread(int msg) {
		// Packs msg under the key message1 into the data bundle of a new Message.
		Message msgObj = new Message();
		Bundle extras = new Bundle();
		extras.putInt("message1", msg);
		msgObj.setData(extras);
		
	}

	public void showCampaignPopUp() {
		// The fragment receives the app id as its categoryId, and today's date is stored as the
		// last time the pop-up was shown.
		PopUpDialogFragment popUpFragment = new PopUpDialogFragment();
		popUpFragment.categoryId = appId;
		popUpFragment.show(getSupportFragmentManager(), PopUpDialogFragment.class.getName());
		dataApplication.setLastShownCampaignPopUp(TravelDoorUtils.getCurrentDate());
	}

	public void insertOrReplaceFeatureTable(FeatureDAO featureDao, FeatureBean featureBean) {
		// Copies a FeatureBean field by field into insertOrReplaceFeature, the same DAO call
		// UpdateFeature makes from raw JSON.
		featureDao.insertOrReplaceFeature(featureBean.getFeature_id(), featureBean.getApplication_id(),
				featureBean.getDate(), featureBean.getTitle(), featureBean.getDescription(),
				featureBean.getImage(), featureBean.getInserted_date(), featureBean.getUpdated_date());
	}

	public void listLCO_Delete(String response) {
		try {
			// Deletes each store listed in delete_stores after pointing downloadDate at this
			// city's store image folder, which deleteStore needs; a reply that is not JSON or
			// lacks the key deletes nothing.
			JSONArray deleteStores = new JSONObject(response).getJSONArray("delete_stores");
			downloadDate = new TravelDoorConstant().path_lco_store(cityCode, languageCode);
			for (int index = 0; index < deleteStores.length(); index++) {
				String storeId = deleteStores.getString(index);
				Log.i("TopActivity", "listLCO_Delete DELETE STORE with ID " + storeId);
				deleteStore(Integer.parseInt(storeId), cityCode, languageCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void noInternetAlert() {
		// Used by the manual update paths when there is no connection; the automatic path shows
		// its own no-internet wording.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.top_update_nointernet_title));
		builder.setMessage(getResources().getString(R.string.top_update_nointernet_msg));
		builder.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own views first, and the timer is cancelled on every click
		// before the switch.
		super.onClick(v);
		
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		System.out.println("timer canceled");

		switch (v.getId()) {
		case R.id.slide_menu:
			super.openSlideMenu(context, true);
			break;
		case R.id.ranking_relative:
			Intent i9 = new Intent();
			i9.setClass(getApplication(), BookMarkActivity.class);
			startActivityForResult(i9, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.top_update:
			if (appId >= 176) {
				trackFirebaseAnalyticsEvent("update_city", "Update_Button",
						getResources().getStringArray(R.array.listCityName)[appId - 176]);
			}
			// The date shown in the confirm dialog is the stored CMS date for this app, falling
			// back to the newest store update date in the database when none is stored.
			String lastCMSDownloadDate = dataApplication.getLastCMSDownloadDate("lastCMSDate" + appId);
			// Without a recorded CMS download date, use the latest store update date
			if (lastCMSDownloadDate.length() <= 0) {
				CreateDatabase database = null;
				try {
					database = new CreateDatabase(context);
					Cursor latestUpdateStore = new LCO_storeDAO(database.open()).getLatestUpdateStore(appId);
					if (latestUpdateStore.moveToFirst()) {
						lastCMSDownloadDate = latestUpdateStore.getString(0);
					}
					latestUpdateStore.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) {
						try {
							database.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Only the text before the first space is formatted for display, dropping any time
			// part.
			String formattedJpDate = SkyscannerUtils.getFormattedJpDate(lastCMSDownloadDate.split(" ")[0], context);
			AlertDialog.Builder updateBuilder = new AlertDialog.Builder(context);
			updateBuilder.setTitle(getResources().getString(R.string.top_updatebtn_alert_title));
			updateBuilder.setMessage(String.format(getResources().getString(R.string.top_updatebtn_alert_msg), formattedJpDate));
			updateBuilder.setNegativeButton(TravelDoorUtils.getStringWithLan(context, "general_no_", languageCode), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					trackFirebaseAnalyticsEvent("update_check", "Manual_Update", "no");
					dialog.cancel();
				}
			});
			// Yes checks the connection again before CheckUpdateAvailable tagged UpdateButton,
			// which starts the update without another question when changes exist.
			updateBuilder.setPositiveButton(getResources().getString(R.string.general_yes_jp), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					trackFirebaseAnalyticsEvent("update_check", "Manual_Update", "yes");
					if (TravelDoorUtils.checkInternetStatus(context)) {
						CheckUpdateAvailable task = new CheckUpdateAvailable("UpdateButton");
						task.execute();
					} else {
						noInternetAlert();
					}
				}
			});
			updateBuilder.create().show();
			break;
		case R.id.coupon_relative:
			Intent i11 = new Intent();
			i11.setClass(getApplication(), SearchActivity.class);
			i11.putExtra("sort", 5);
			startActivityForResult(i11, REQUEST_CODE_TOP_ACTIVITY);
			break;
		// Same search screen as the coupon row, with category and sub-category 0 and the campaign
		// box filter on.
		case R.id.campaign_relative:
			Intent i11b = new Intent();
			i11b.setClass(getApplication(), SearchActivity.class);
			i11b.putExtra("sort", 5);
			i11b.putExtra("category", 0);
			i11b.putExtra("sub_category", 0);
			i11b.putExtra("campaignBoxFilter", true);
			startActivityForResult(i11b, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.sightseeing_relative:
			Resources res =context.getResources();
			int resId =TravelDoorUtils.getSightseeingCategoryId(dataApplication, context, res, null);
			Intent i2 = new Intent();
			i2.setClass(getApplication(), SearchActivity.class);
			i2.putExtra("category", resId);
			i2.putExtra("sort", 5);
			i2.putExtra("fromTabbar",true);
			startActivityForResult(i2, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.feature_relative:
			Intent i20 = new Intent();
			i20.setClass(getApplication(), FeatureMainActivity.class);
			startActivityForResult(i20, REQUEST_CODE_TOP_ACTIVITY);
			break;
		// Opens the map without a transition, then clears the activity list in DataApplication and
		// records tab 2 as the last tab.
		case R.id.jcb_map_store_relative:
			Intent i6 = new Intent(this, MapActivity.class);
			i6.putExtra("fromTabbar", true);
			startActivity(i6);
			overridePendingTransition(0, 0);
			dataApplication.clearlistActivity();
			dataApplication.setLastTabView(2);
			break;
		case R.id.jcb_plaza_lounge_relative:
			Intent i7 = new Intent();
			i7.setClass(this, SearchActivity.class);
			i7.putExtra("sort", 5);
			i7.putExtra("fromTabbar", true);
			i7.putExtra("category", 0);
			i7.putExtra("sub_category", 0);
			i7.putExtra("plazalounge",true);
			// This is the only menu case that finishes the top screen after opening its target.
			startActivity(i7);
			finish();
			break;
		case R.id.jcb_plaza_info_relative:
			int LCO_store_id = 60;
			int category_id = 4873;
			// App id 175 uses another fixed store and category id pair.
			if (appId == 175) {
				LCO_store_id = 63;
				category_id = 4934;
			}
			
			Intent incomingIntent = new Intent(getApplicationContext(), StoreWithMapActivity.class);
			incomingIntent.putExtra("store_name", getResources().getString(R.string.top_jcb_plaza_info));
			incomingIntent.putExtra("LCO_Store_id", LCO_store_id);
			incomingIntent.putExtra("category_id", category_id);
			incomingIntent.putExtra("map_to_detail", "");
			startActivity(incomingIntent);
			break;
		case R.id.jcb_waikiki_trolley_relative:
			Intent i14 = new Intent(this, InformationLicenseActivity.class);
			i14.putExtra("title", getString(R.string.top_jcb_waikiki_trolley));
			i14.putExtra("fileName", "file:///android_asset/JCB/waikikitrolley.html");
			i14.putExtra("tracker", "pages_content:pages content:Waikiki Trolley");
			startActivity(i14);

			break;
		case R.id.jcb_origin_relative:
			String title = "";
			String fileName = "";
			
			// Only app ids 176 to 180 and 184 get a title and page here; init() hides this row for
			// every other app id.
			switch (appId) {
			case 176:
			case 177:
			case 178:
			case 179:
			case 180:
				title = "お店でカードを断られたら";
				fileName = "file:///android_asset/JCB/US.html";
				break;
			case 184:
				title = "ピックアップ優待情報";
				fileName = "file:///android_asset/JCB/THA.html";
				break;
			}
			Intent i15 = new Intent(this, InformationLicenseActivity.class);
			i15.putExtra("title",title);
			i15.putExtra("fileName", fileName);
			startActivity(i15);
			break;
		case R.id.jcb_tip_calculator_relative:
			Intent intent_tip = new Intent(this, JCBTipsCalculator.class);
            intent_tip.putExtra("appId", appId);
			startActivity(intent_tip);
			break;
		case R.id.jcb_english_phrase_relative:
			Intent intent_phrase = new Intent(this, JCBEnglishPhrase.class);
			intent_phrase.putExtra("appId", appId);
			startActivity(intent_phrase);
			break;
		case R.id.optional_tour_relative:
			// hasOptionalTour is queried on each tap; with no optional tour stores a localized
			// alert is shown instead of the screen.
			if (hasOptionalTour()) {
				Intent i1a = new Intent();
				i1a.setClass(getApplication(), OptionalTourActivity.class);
				startActivityForResult(i1a, REQUEST_CODE_TOP_ACTIVITY);
			} else {
				String lanFlag = dataApplication.getFlagLan("lan");
				String msg = "";
				if(lanFlag.equals("001")){
					msg = getString(R.string.optional_tour_alert_jp); 
				}else{
					msg = getString(R.string.optional_tour_alert_en);
				}
				TravelDoorUtils.showDialog(msg, context);
			}
			break;
		case R.id.flight_relative:
			// Display flight booking
			Intent flightIntent = new Intent();
			flightIntent.setClass(getApplication(), FlightTicketSetConditionActivity.class);
			// Each booking screen is told through DataApplication flags that it was opened from
			// the top screen and not from AddInActivity.
			dataApplication.setIsFromTopActivity(true);
			dataApplication.setIsFromAddInActivity(false);
			startActivityForResult(flightIntent, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.hotel_relative:
			Intent hotelintent = new Intent();
			hotelintent.setClass(getApplication(), HotelSearchActivity.class);
			dataApplication.setIsFromTopActivity(true);
			dataApplication.setIsFromAddInActivity(false);
			startActivityForResult(hotelintent, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.carhire_relative:
			Intent carhireintent = new Intent();
			carhireintent.setClass(getApplication(), CarHireSearchActivity.class);
			dataApplication.setIsFromTopActivity(true);
			dataApplication.setIsFromAddInActivity(false);
			startActivityForResult(carhireintent, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.nearby_relative:
			Intent nearintent = new Intent();
			nearintent.setClass(getApplication(), SearchActivity.class);
			nearintent.putExtra("sort", 6);
			startActivityForResult(nearintent, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.overview_relative:
			Intent overviewintent = new Intent();
			overviewintent.setClass(getApplication(), CountryOverviewActivity.class);
			startActivityForResult(overviewintent, REQUEST_CODE_TOP_ACTIVITY);
			break;
		case R.id.concierge_relative:
			Intent conciergeintent = new Intent();
			conciergeintent.setClass(getApplication(), ConciergeActivity.class);
			startActivityForResult(conciergeintent, REQUEST_CODE_TOP_ACTIVITY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing AddInActivity instead of stacking a new
		// one; the tasks are cancelled before this screen finishes.
		Intent in2 = new Intent();
		in2.setClass(this, AddInActivity.class);
		in2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in2);
		stopAllAsyncTasks();
		finish();
	}

	/**
	 * Returns true when no date is recorded or more than 168 whole hours passed since the stored
	 * day's local midnight: a date stored seven days ago, checked at noon today, gives 7 × 24 + 12
	 * = 180 hours and the prompt shows, while 168 hours and 59 minutes truncate to 168 and do not.
	 * A date that fails to parse suppresses the prompt.
	 */
	public boolean showUpdateAlert() {
		boolean showUpdateAlert = true;

		String lastAutoUpdateAlertDate = dataApplication.getLastAutoUpdateAlert("lastUpdate" + appId);

		if (lastAutoUpdateAlertDate.length() != 0) // If there are any date recorded
		{
			Date dateNow = new Date();
			Date dateUpdateAlert;

			try {
				dateUpdateAlert = updateDateFormat.parse(lastAutoUpdateAlertDate);

				if ((dateNow.getTime() - dateUpdateAlert.getTime()) / (1000l * 60l * 60l) > 24 * 7) {
					showUpdateAlert = true;
				}
				else {
					Log.i("test", "Last shown update alert is " + lastAutoUpdateAlertDate + ". Auto update alert will not show");
					showUpdateAlert = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				showUpdateAlert = false;
			}
		}

		return showUpdateAlert;
	}

    /**
     * Stop all running Async tasks
     */
    public void stopAllAsyncTasks() {
        // cancel(true) also interrupts a running thread; each task stops at its next isCancelled
        // check, and whatever it already wrote stays.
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
            // Asks for categories changed since update_date, which UpdateLcoStore reads from the
            // app row just before; an empty reply changes nothing and a failed or malformed one is
            // only logged.
            listCategoriesJson = TravelDoorUtils.GetListCategories(getApplicationContext(), appId + "", update_date);
            Log.d(TAG, ">> updateCategories > listCategoriesJson: " + listCategoriesJson);

            if (listCategoriesJson.length() > 0) {
                JSONObject jsonUpdate = new JSONObject(listCategoriesJson);

                HashMap<Integer, CategoriesBean> listCatBean = CategoryTable.parseListCategories(jsonUpdate);
                // Each parsed category is inserted or updated on its own, in the map's key order.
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
        // Inserts or updates each parsed comment and starts its image download.
        Log.i("TopActivity", "> Updating " + serverCommentsUpdates.size() + " comments ...");
        for (int i = 0; i < serverCommentsUpdates.size(); i++) {
            CommentsBean commentObj = serverCommentsUpdates.get(i);

            // store_account is 1 when the comment has no LCO store id, which makes
            // checkDownloadImage use the SNS comment folder and URL.
            int store_account = commentObj.getLco_store_id() == 0 ? 1 : 0;

            int result = 0;
            // The first column of the first matching row decides: no row or 0 means insert, any
            // other value means update.
            Cursor commentsCursor = commentDAO.getAllCommentByCommentId(commentObj.getComment_id());
            if (commentsCursor.moveToFirst())
                result = commentsCursor.getInt(0);
            commentsCursor.close();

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
            // Each coupon is inserted or replaced by id and its image download started; a failing
            // coupon is skipped and the rest continue.
            for (int i = 0; i < serverCouponUpdates.size(); i++) {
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


    //Load geofencing stores from the local database and save them to shared preferences
    public void updateGeoFencing() {
        // Rebuilds the geofence list from this app's geofencing stores, keeps the impressed,
        // clicked and dismissed times already saved for the same store ids, rewrites the
        // preferences with only these beans plus the app id, and asks DataApplication to refresh
        // the geofence service. Any failure is printed and the helper is always closed.
        Log.i(TAG, "updateGeoFencing");
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);

        Gson gson = new Gson();

        CreateDatabase database = null;
        try {
            database = new CreateDatabase(this.context);
            LCO_storeDAO lco_storeDAO = new LCO_storeDAO(database.open());
            Cursor stores = lco_storeDAO.getGeofencingStores(appId);
            Log.d(TAG, "Count: " + stores.getCount());
            geofenceBeans.clear();

            if (stores.moveToFirst()) {
                do {
                    GeofenceBean bean = null;
                    int _id = -1;
                    try {
                        _id = stores.getInt(0);
                        // Column 4 holds the coordinate as lat:lng, so "12.5:100.25" gives
                        // latitude 12.5 and longitude 100.25; a malformed value throws and skips
                        // only this store.
                        String coords[] = stores.getString(4).split(":");
                        bean = new GeofenceBean(_id, stores.getString(1),
                                stores.getString(2), stores.getString(3),
                                Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), stores.getInt(5), stores.getInt(6), stores.getString(7));

                        // Check if the geofence is in sharedpreferences to recover restore impressed, clicked and dismissed timestamp.
                        if (sharedPreferences.contains("" + _id)) {
                            // A saved value that fails to parse is printed and the new bean keeps
                            // its own times.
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

                        // geofenceBeans is a field and is emptied above, so only this run's
                        // beans are written back to the preferences.
                        geofenceBeans.put(_id + "", bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (stores.moveToNext());
            }
            stores.close();

            // Update the shared preferences, as we got the beans object from DB
            try {
                SharedPreferences.Editor ed = sharedPreferences.edit();
                // The clear is committed synchronously on its own editor before the puts in ed are
                // applied, so ids that are no longer geofencing stores drop out of the
                // preferences.
                sharedPreferences.edit().clear().commit();
                for (GeofenceBean gbean : geofenceBeans.values()) {
                    // Update shared preferences
                    String jsonString = gson.toJson(gbean);
                    ed.putString("" + gbean.id, jsonString);
                    ed.apply();

                    Log.i(TAG, "GeofenceBean added: " + jsonString);
                }
                // The app id is saved alongside the beans.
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
            if (database != null) {
                database.close();
            }
        }
    }

    //Update gifts from the server into the local database
    public void updateGift(GiftDAO giftDAO) {
        // Inserts every parsed gift with its cut image name and starts the gift image download
        // with the original name.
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
            // Store images use opt 2; the caller passes the user wide image as wide_image, so both
            // user images go to the people folder with opt 1.
            checkDownloadImage(imageSmallAll[i], 2, 0);
        }

        checkDownloadImage(imgLCOURL, 2, 0);
        // check Account images
        checkDownloadImage(user_image, 1, 0);
        checkDownloadImage(wide_image, 1, 0);
    }

    //Update local database LCO store table
    public void updateLCO_StoreTable(LCO_storeDAO lco_storeDAO, LCO_storeBean lco_storeBean, CouponDAO couponDAO) {
        // Inserts or updates one store row; an existing row whose stored coupon_flg is "1" while
        // the incoming one is "0" first loses its coupon images and rows. Image names are stored
        // as cut by cutString and downloaded with their original names afterwards.
        Cursor store = lco_storeDAO.getExistLCO_StoreById2(lco_storeBean.get_id());
        store.moveToFirst();

        try {
            String imgLCOURL = new TravelDoorUtils().cutString(lco_storeBean.getWide_image());
            String user_image = new TravelDoorUtils().cutString(lco_storeBean.getUser_image());
            String user_wide_image = new TravelDoorUtils().cutString(lco_storeBean.getUser_wide_image());
            String coupon_img = new TravelDoorUtils().cutString(lco_storeBean.getCoupon_image_url());

            // Each comma-separated small image name is cut on its own and joined again with
            // commas, with no comma after the last, so two names give the two cut names separated
            // by one comma.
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


            if (store.getCount() > 0) {// Update record
                try {
                    // Reads the stored coupon_flg by column name before the update below
                    // overwrites it.
                    String coupon_flg = store.getString(store.getColumnIndex("coupon_flg"));

                    if (lco_storeBean.getCoupon_flg().equalsIgnoreCase("0") && coupon_flg.equalsIgnoreCase("1")) {

                        Cursor cursor_Coupon = couponDAO.getCouponWithStoreId(lco_storeBean.get_id(), appId);
                        if (cursor_Coupon.moveToFirst()) {
                            do {
                                // An empty image name skips the file delete, but the coupon rows
                                // are still removed.
                                if (cursor_Coupon.getString(7).length() > 0) {
                                    String path = new TravelDoorConstant().path_coupon(cityCode, languageCode) + cursor_Coupon.getString(7);
                                    deleteImage(path);
                                }

                                //remove old coupon
                                Log.i("updateLCO_StoreTable", "Delete Couopn from LCO_Store name" + lco_storeBean.getStore_name() + " (" + lco_storeBean.get_id()
                                        + ") with " + cursor_Coupon.getCount() + " CouponId=" + cursor_Coupon.getInt(0));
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
        // Closed after the try, so an exception inside still leaves the cursor closed.
        store.close();
    }

    //Update last shown alert
    public void updateLastShownUpdateAlert() {
        // Stores today's date in yyyy-MM-dd under lastUpdate plus the app id, which
        // showUpdateAlert reads back.
        Date now = new Date();
        String nowDate = updateDateFormat.format(now);
        dataApplication.setLastAutoUpdateAlert("lastUpdate" + appId, nowDate);
    }

	// Posts the draft comments that are not shared yet to the server
	private class PostDataCommentToServerSync extends AsyncTask<String, Void, String> {

		public PostDataCommentToServerSync() {

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Sends every comment with share flag 2 in order, stopping between comments when
			// cancelled. isSelectedImage is set when the draft's image exists, in the SNS folder
			// when store_id is set and in the store comment folder otherwise, and cleared after
			// each draft.
			if (!isCancelled()) {
				CommentsDAO commentsDAO = new CommentsDAO(dbForDraftOpen);
				LCO_storeDAO locoStoreDao = new LCO_storeDAO(dbForDraftOpen);
                // get data comment not share from db
				ArrayList<CommentsBean> listCommentNotshare = getListCommentNotShare(2);

				for (int i = 0, i_max = listCommentNotshare.size(); i < i_max
						&& !isCancelled(); i++) {
					String status = null;
					CommentsBean tempBean = listCommentNotshare.get(i);
					if (tempBean.getStore_id() != 0) {
						if (new File(new TravelDoorConstant().path_comment_sns(
								cityCode, languageCode)
								+ tempBean.getImage_name()).exists()) {
							isSelectedImage = true;
						}
					} else {
						if (new File(new TravelDoorConstant().path_comment_lco(
								cityCode, languageCode)
								+ tempBean.getImage_name()).exists()) {
							isSelectedImage = true;
						}
					}
					// Only drafts without a store_id are posted; the others only set and clear
					// isSelectedImage.
					if (tempBean.getStore_id() == 0) {

						DraftCommentLCO_Store(status, tempBean, commentsDAO,
								locoStoreDao);
					}
					System.out.println("result  = " + status);
					isSelectedImage = false;
				}

			}
			return "";
		}

		/**
		 * Posts one draft, then applies the JSON reply: the store rank becomes the returned
		 * average_rank, the local comment with the returned comment_id is updated or inserted, and
		 * deleteLCO_storeComment is called with the store id. When isSelectedImage is set the
		 * local image is first renamed to the server's name. A reply that is not JSON throws
		 * before any change, so the draft stays for the next run.
		 */
		public void DraftCommentLCO_Store(String status, CommentsBean draft,
				CommentsDAO mCommentsDAO, LCO_storeDAO mLCO_storeDAO) {
			// Sent with share flag "0"; the image path is built from the city and language codes
			// stored in DataApplication.
			status = AddCommentStoreToServer(
					draft.getApplication_id(),
					draft.getLco_store_id() + "",
					dataApplication.getAccount_ID("Account_ID")
							+ "",
					draft.getComment(),
					"0",
					draft.getRank_temp() + "",
					draft.getRecommended_temp() + "",
					new TravelDoorConstant().path_comment_lco(
							dataApplication
									.getCityCode("CityCode"),
							dataApplication
									.getFlagLan("lan"))
							+ draft.getImage_name());
			try {
				JSONObject json = new JSONObject(status);
				System.out.println("Status  = " + json.getString("Status"));
				mLCO_storeDAO.updateRank(draft.getLco_store_id(),
						json.getString("average_rank"));
				Cursor cursor = mCommentsDAO.getCommentsByCommentId(Integer
						.parseInt(json.getString("comment_id")));
				cursor.moveToFirst();
				String realImageName = new TravelDoorUtils().cutString(json
						.getString("image_name"));
				String updated_at = "updated_date";
				if (json.has("updated_date")) {
					updated_at = json.getString("updated_date");
					Log.i("updated_date", "updated_date");
				}
				// An existing comment row is updated, with an empty image name when no image was
				// sent; otherwise a new row is inserted with 1 in the flag slot.
				if (cursor.getCount() > 0) {
					System.out.println("comment count ===== "
							+ cursor.getCount());
					if (!isSelectedImage) {
						mCommentsDAO.updateComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(), "", draft.getRank_temp(),
								draft.getRecommended_temp(), updated_at);
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
					} else {
						String path = new TravelDoorConstant()
								.path_comment_lco(
										dataApplication
												.getCityCode("CityCode"),
										dataApplication
												.getFlagLan("lan"));
						TravelDoorUtils.reNameFile(path + draft.getImage_name(),
								path + realImageName);
						mCommentsDAO.updateComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(), realImageName,
								draft.getRank_temp(), draft.getRecommended_temp(),
								updated_at);
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
					}
				} else {
					if (!isSelectedImage) {
						mCommentsDAO.insertComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(),
								0,
								draft.getLco_store_id(),
								dataApplication
										.getAccount_ID("Account_ID")
										+ "",
								dataApplication
										.getCurrentAppId("CurrentAppId")
										+ "", "inserted_date", updated_at, 1,
								"", draft.getRank_temp(), draft.getRecommended_temp(),
								"", "");
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
						System.out
								.println("--------------------2---------------------");
					} else {
						String path = new TravelDoorConstant()
								.path_comment_lco(
										dataApplication
												.getCityCode("CityCode"),
										dataApplication
												.getFlagLan("lan"));
						TravelDoorUtils.reNameFile(path + draft.getImage_name(),
								path + realImageName);
						mCommentsDAO.insertComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(),
								0,
								draft.getLco_store_id(),
								dataApplication
										.getAccount_ID("Account_ID")
										+ "",
								dataApplication
										.getCurrentAppId("CurrentAppId")
										+ "", "inserted_date", updated_at, 1,
								realImageName, draft.getRank_temp(), draft.getRecommended_temp(),
								"", "");
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
					}
				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onSyncDone(String result) {

		}
		@Override
		protected void onPostExecute(String result) {
			onSyncDone(result);
		}
	}

    /**
     * Checks the server for changes since the app row's update date and decides what happens:
     * storeCount is new stores plus deleted stores, or -1 without a connection. UpdateButton
     * starts updateStores at once, AutoUpdateAlert asks first, and zero shows the up-to-date
     * alert. A modal dialog covers the whole check.
     */
    private class CheckUpdateAvailable extends AsyncTask<String, Void, ArrayList<LCO_storeBean>> {

        ProgressDialog progressDialog;

        int storeCount = 0;
        String updateAction = "";
        /**
         * Shadows the activity field of the same name and only holds the reply's download_date.
         */
        String downloadDate = "";
        /**
         * True when the reply has deletions but no stores; passed to updateStores so
         * UpdateEverything runs without its progress dialog.
         */
        boolean onlyDeletions = false;

        private CheckUpdateAvailable(String updateAction) {
            this.updateAction = updateAction;
        }

        /**
         * Saves the downloaded geo list and, when its Gson form differs from the saved one, blanks
         * the keys no0 to no(n-1) in the GeoCheck preferences, three keys for a three-element
         * list. It then rebuilds the geofence preferences from the database the same way
         * updateGeoFencing does and starts the GPS service.
         */
        private void updateGeoFencing2(JSONArray geo1) {
            Gson gson = new Gson();
            // An empty list leaves both the saved list and GeoCheck unchanged.
            if (geo1.length() > 0) {
                String geoStr = gson.toJson(geo1);
                SharedPreferences geo1SP = getSharedPreferences("Geo1", 0);
                String oldJSON = geo1SP.getString("Geo1", "");
                if (!oldJSON.equalsIgnoreCase(geoStr)) {
                    SharedPreferences.Editor geoCheckSPEdit = getSharedPreferences("GeoCheck", 0).edit();
                    for (int i = 0; i < geo1.length(); i++) {
                        geoCheckSPEdit.putString("no" + i, "");
                        geoCheckSPEdit.apply();
                    }
                }
                SharedPreferences.Editor spEdit = getSharedPreferences("Geo1", 0).edit();
                spEdit.putString("Geo1", geoStr);
                spEdit.apply();
            }

            Log.i(TAG, "updateGeoFencing");
            Map<String, GeofenceBean> updatedGeoFencing = new HashMap<>();

            SharedPreferences geofences = context.getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);

            CreateDatabase db = null;
            try {
                try {
                    db = new CreateDatabase(context);
                    LCO_storeDAO storeDAO = new LCO_storeDAO(db.open());
                    // Read again from DataApplication into a local that shadows the appId field.
                    int appId = dataApplication.getCurrentAppId("CurrentAppId");
                    Cursor cursor = storeDAO.getGeofencingStores(appId);

                    Log.d(TAG, "Count: " + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                final int storeId = cursor.getInt(0);
                                String name = cursor.getString(1);
                                String title = cursor.getString(2);
                                String description = cursor.getString(3);
                                String location = cursor.getString(4);
                                String lat = location.split(":")[0];
                                String lng = location.split(":")[1];
                                int radius = cursor.getInt(5);
                                int type = cursor.getInt(6);
                                String bannerUrl = cursor.getString(7);
                                final GeofenceBean proximity = new GeofenceBean(storeId, name, title, description, Double.parseDouble(lat), Double.parseDouble(lng), radius, type, bannerUrl);

                                if (geofences.contains("" + storeId)) {
                                    try {
                                        GeofenceBean geofenceBean = gson.fromJson(geofences.getString("" + storeId, ""), GeofenceBean.class);
                                        proximity.setImpressed_time(geofenceBean.impressed_time);
                                        proximity.setClicked_time(geofenceBean.clicked_time);
                                        proximity.setDismissed_time(geofenceBean.dismissed_time);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.i(TAG, proximity.id + ": " + proximity.name + ": " + proximity.title + " " + proximity.latitude + "," + proximity.longitude);

                                updatedGeoFencing.put("" + storeId, proximity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returns before the preferences are cleared, so a failed read keeps the old
                    // geofences; the finally block still closes the helper.
                    return;
                }

                try {
                    SharedPreferences.Editor spEdit = geofences.edit();
                    geofences.edit().clear().commit();

                    for (GeofenceBean gfb : updatedGeoFencing.values()) {
                        String value = gson.toJson(gfb);
                        spEdit.putString("" + gfb.id, value);
                        spEdit.apply();
                        Log.i(TAG, "GeofenceBean added: " + value);
                    }

                    spEdit.putInt("appId", dataApplication.getCurrentAppId("CurrentAppId")).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    dataApplication.startGPSService();
                    Log.i(TAG, "updateGeoFencing DONE!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        /**
         * Downloads the text at the given URL in the background; a failure returns "".
         */
        private class DownloadApplicationJsonGeo1 extends AsyncTask<String, Void, String> {
            String downloadedJson = null;

            @Override
            protected void onPreExecute() {

            };

            @Override
            protected String doInBackground(String... param) {
                String result = "";
                try {
                    result = TravelDoorUtils.getDataFromInternet(param);
                    Log.i("InformationNews", "return: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            // Is called after doInBackground is done
            protected void onDownloadDone(String result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPostExecute(String result) {
                onDownloadDone(result);
            }

        }

        @Override
        protected void onPreExecute() {
            Log.d("TopActivity", "------ Checking Updates for city.... ");
            // Not cancelable and ignores outside taps, so the user waits until
            // handleUpdateCheckResult dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getText(R.string.general_loading_jp));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ArrayList<LCO_storeBean> doInBackground(String... strings) {
            return fetchUpdateInfo(strings);
        }

        protected ArrayList<LCO_storeBean> fetchUpdateInfo(String... strings) {
            // The geo list is refreshed first and only with a connection; a reply that is not a
            // JSON array is printed and skipped.
            if (TravelDoorUtils.checkInternetStatus(context)) {
                try {
                    String result = TravelDoorUtils.getDataFromInternet(ApiTravelDoor.URL_GEO1);
                    JSONArray json = new JSONArray(result);
                    if (json != null) {
                        updateGeoFencing2(json);
                    }
                    dataApplication.refreshGeofenceService();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            CreateDatabase db = null;
            try {
                db = new CreateDatabase(context);
                ApplicationsDAO applicationsDAO = new ApplicationsDAO(db.open());
                Cursor cursor = applicationsDAO.getAllApplicationsById(appId);
                if (cursor.moveToFirst()) {
                    // Column 7 of the app row is the "since" date; it is kept in
                    // previousUpdatedDate, which UpdateEverything downloads from next.
                    previousUpdatedDate = cursor.getString(7);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Without a connection storeCount becomes -1 for handleUpdateCheckResult and no
            // request is made.
            if (TravelDoorUtils.checkInternetStatus(context)) {
                String result = TravelDoorUtils.GetDataByHttpPost(context, appId, previousUpdatedDate, 1);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray stores = json.getJSONArray("lco_store");
                    // Example: 0 stores and 3 deletions set onlyDeletions and give storeCount 3,
                    // while 2 stores and 3 deletions give 5. A reply that fails to parse leaves 0,
                    // which is reported as up to date.
                    storeCount = stores.length();

                    JSONArray deletions = json.getJSONArray("delete_stores");
                    if (storeCount == 0 && deletions.length() > 0)
                        onlyDeletions = true;
                    storeCount += deletions.length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "LCO_StoreSync app id: " + appId + " with " + storeCount + " new stores");
                try {
                    JSONObject obj = new JSONObject(result);
                    downloadDate = obj.getString("download_date");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else // no Internet
                storeCount = -1;


            // Nothing is returned; the outcome travels through storeCount, onlyDeletions and
            // previousUpdatedDate.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<LCO_storeBean> list) {
            handleUpdateCheckResult(list);
        }

        protected void handleUpdateCheckResult(ArrayList<LCO_storeBean> list) {
            Log.d(TAG, "CheckUpdateAvailable onPostExecute");

            // Dismissed before any result dialog so the two never overlap.
            if (progressDialog != null)
                progressDialog.dismiss();

            // 0 means up to date, a negative count means no connection, with different wording for
            // the automatic path, and a positive count starts or offers the update.
            if (storeCount == 0) {
                appIsUpToDateAlert();
                return;
            } else if (storeCount < 0) {
                if (updateAction.equals("AutoUpdateAlert")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(getResources().getString(R.string.top_autoupdate_nointernet_alert_title));
                    alert.setMessage(getResources().getString(R.string.top_autoupdate_nointernet_alert_msg));
                    alert.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.setCancelable(false);
                    alert.create().show();
                } else {
                    noInternetAlert();
                }
                return;
            } else {
                // We have an update available
                if (updateAction.equals("UpdateButton")) {
                    Log.d(TAG, "[Geo] Update Button");
                    updateStores(onlyDeletions);
                } else {
                    Log.d(TAG, "[Geo] Auto Update");

                    // Ask the user to update or to skip
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(getResources().getString(R.string.top_autoupdate_newupdate_alert_title));
                    alert.setMessage(getResources().getString(R.string.top_autoupdate_newupdate_alert_msg));
                    alert.setNegativeButton(getResources().getString(R.string.general_no_jp), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Tracker
                            trackFirebaseAnalyticsEvent("update_check", "Info_not_up_to_date", "no");

                            dialog.cancel();
                        }
                    });
                    alert.setPositiveButton(getResources().getString(R.string.general_yes_jp), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Tracker
                            trackFirebaseAnalyticsEvent("update_check", "Info_not_up_to_date", "yes");

                            // The connection is checked again when the user answers, since the
                            // dialog may have stayed open.
                            if (TravelDoorUtils.checkInternetStatus(context))
                                updateStores(onlyDeletions);
                            else
                                noInternetAlert();
                        }
                    });
                    alert.create().show();
                }


            }
        }


	}

	/**
	 * Startup store sync run on the first resume with a connection: reads update_date, downloads
	 * changes since then, deletes the listed stores, parses the rest into the shared lists, saves
	 * the reply's download_date on the app row, then writes everything through UpdateLcoStoreSync.
	 * onPostExecute shows or hides the sightseeing row and counts down the loading indicator.
	 */
	private class UpdateLcoStore extends AsyncTask<String, String, ArrayList<LCO_storeBean>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		// Downloads the store updates and stores them in the database
		@Override
		protected ArrayList<LCO_storeBean> doInBackground(String... urls) {
			Log.i(TAG, "UpdateLcoStore:650 ＝＝＝＝＝＝＝");

			if (isCancelled()) {
				return null;
			}
			ApplicationsDAO dbHelperForApplications = new ApplicationsDAO(dbForUpdateOpen);

			Cursor results = dbHelperForApplications.getAllApplicationsById(appId);
			results.moveToFirst();
			if (results.getCount() > 0) {
				// Column 7 of the app row is the date of the previous download; with no row
				// update_date stays "".
				update_date = results.getString(7);
			}
			results.close();

			Log.i(TAG, "############## update_date: " + update_date);

			String download_newdata = TravelDoorUtils.GetDataByHttpPost(context, appId, update_date, 1);
			// update data into database

			listLCO_Delete(download_newdata);
			updateJSONtoBean(download_newdata);

			ApplicationsDAO dbHelperForApplications1 = new ApplicationsDAO(dbForUpdateOpen);
			try {
				JSONObject lcoResultAsJsonObject = new JSONObject(download_newdata);
				Log.i(TAG, "UpdateLcoStore download_date: " + lcoResultAsJsonObject.getString("download_date"));
				// The download flag 1 and the new date are saved before UpdateLcoStoreSync writes
				// the stores; a reply without download_date leaves the row as it was.
				dbHelperForApplications1.updateApplicationsDownloadFlag(1,
						lcoResultAsJsonObject.getString("download_date"), appId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UpdateLcoStoreSync(serverLCOStoreUpdates);
			return serverLCOStoreUpdates;
		}

		protected void onPostExecute(ArrayList<LCO_storeBean> result) {
			// Runs on the main thread and reads through dbForUpdateOpen after doInBackground has
			// written the stores.
			if(hasSightSeeing(dbForUpdateOpen)) {
				sightseeingRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				sightseeingRelativeLayout.setVisibility(View.GONE);
			}


			dismissProgressDialog();
		}
	}

	/**
	 * Downloads this app's features and inserts or replaces each by feature_id through
	 * dbForUpdateOpen; a bad feature is skipped and a bad reply skips all. It checks
	 * updateFeatureTask, the field holding this same task, for cancellation before the request,
	 * after it and between features.
	 */
	private class UpdateFeature extends AsyncTask<String, String, ArrayList<FeatureBean>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		// Downloads the features and stores them in the database
		@Override
		protected ArrayList<FeatureBean> doInBackground(String... urls) {
			if (updateFeatureTask.isCancelled()) {
				return null;
			}
			Log.i(TAG, "UpdateFeature: ＝＝＝＝＝＝＝");
			String result = TravelDoorUtils.GetFeatureDataByHttpPost(context, appId + "");

			if (!updateFeatureTask.isCancelled()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray featuresAsJson = jsonObject.getJSONArray("features");
					FeatureDAO dbHelperForFeature = new FeatureDAO(dbForUpdateOpen);
					Log.i("UpdateFeature", "Features Array Length: " + featuresAsJson.length());
					Log.d(TAG, "result " + result);

					for (int i = 0; i < featuresAsJson.length(); i++) {
						if (updateFeatureTask.isCancelled()) {
							break;
						}
						try {
							JSONObject obj = featuresAsJson.getJSONObject(i);
							dbHelperForFeature.insertOrReplaceFeature(Integer.parseInt(obj.getString("feature_id")),
									appId, obj.getString("date"), obj.getString("title"), obj.getString("description"),
									obj.getString("image"),
									obj.getString("inserted_date"), obj.getString("updated_date"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		/**
		 * One of the two countdown calls that hide the loading indicator.
		 */
		protected void onPostExecute(ArrayList<FeatureBean> result) {
			dismissProgressDialog();
		}
	}

	/**
	 * Full update started by updateStores: downloads changes since previousUpdatedDate, deletes
	 * the listed stores, writes gifts, categories, comments, coupons and stores while publishing
	 * progress, saves the download date, then sends pending favorites and coupon counts. With
	 * onlyDeleteStore set, neither the progress dialog nor the final date alert appears.
	 */
	private class UpdateEverything extends AsyncTask<String, Integer, String> {

		// Downloads and stores all updates while showing the progress
		// (unless only deleted stores are handled)
		private ProgressDialog updatePd;
		private JSONObject lcoUpdateJObj;
		private String lastestDownloadDate;
		private String lastUpdateInCMS;
		/**
		 * Each finished step raises currentUpdateCount, and the dialog shows currentUpdateCount *
		 * 100 / totalUpdateCount.
		 */
		private int totalUpdateCount = 0;
		private int currentUpdateCount = 0;
		private boolean onlyDeleteStore = false;

		public UpdateEverything(boolean deleteStore) {
			onlyDeleteStore = deleteStore;
		}

		protected String doInBackground(String... urls) {
			Log.d(TAG, "UpdateEverything doInBackground");
			try {
				String lcoUpdateData = TravelDoorUtils.GetDataByHttpPost(context, appId, previousUpdatedDate, 1);

				// An empty reply ends the work with nothing changed; onPostExecute still runs and
				// rebuilds the geofences.
				if (lcoUpdateData.length() == 0) {
					return null;

				}
				try {
					lcoUpdateJObj = new JSONObject(lcoUpdateData);
					lastestDownloadDate = lcoUpdateJObj.getString("download_date");
					if (lcoUpdateJObj.has("delete_stores")) {
						JSONArray arr = lcoUpdateJObj.getJSONArray("delete_stores");
						totalUpdateCount += arr.length();
					}

					if (lcoUpdateJObj.has("lco_store")) {
						updateJSONtoBean(lcoUpdateData);

						// Stores count twice because the store loop below advances by 2 per store;
						// with 1 store, 2 gifts and nothing else the total so far is 4.
						totalUpdateCount += serverLCOStoreUpdates.size();
						totalUpdateCount += serverLCOStoreUpdates.size();
						totalUpdateCount += serverGiftUpdates.size();
						totalUpdateCount += serverCouponUpdates.size();
						totalUpdateCount += serverCommentsUpdates.size();
					}

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				// Adding 2 also keeps the divisor at least 2, so the percentage never divides by
				// zero.
				totalUpdateCount += 2;
				Log.i("test", "check Total count = " + totalUpdateCount);

				// deleteStore builds its image paths from downloadDate, so it is pointed at this
				// city's store image folder before the deletions.
				downloadDate = new TravelDoorConstant().path_lco_store(cityCode, languageCode);


				if (lcoUpdateJObj.has("delete_stores")) {
					JSONArray arr = lcoUpdateJObj.getJSONArray("delete_stores");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						// delete store
						String id = arr.getString(i);
						Log.i(TAG, "listLCO_Delete DELETE STORE with ID " + id);
						deleteStore(Integer.parseInt(id), cityCode, languageCode);
						++currentUpdateCount;
						// Example: with a total of 10, the third step publishes 3 * 100 / 10 = 30.
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}
				}

				LCO_storeDAO lco_storeDBHelper = new LCO_storeDAO(dbForUpdateOpen);
				GiftDAO dbHelperForGift = new GiftDAO(dbForUpdateOpen);
				CouponDAO dbHelperForCoupon = new CouponDAO(dbForUpdateOpen);
				CommentsDAO dbHelperForComment = new CommentsDAO(dbForUpdateOpen);

				CategoriesDAO dbHelperForCategories = new CategoriesDAO(dbForUpdateOpen);

				try {
					Log.i(TAG, "> Updating " + serverGiftUpdates.size() + " Gift ...");

					for (int i = 0, len = serverGiftUpdates.size(); i < len; i++) {

						GiftBean giftBean = serverGiftUpdates.get(i);

						TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
						String c_image_name = travelDoorUtils.cutString(giftBean.image_name);

						dbHelperForGift.insertGift(giftBean._id, giftBean.city_code, giftBean.store_id, giftBean.title,
								giftBean.description, c_image_name, giftBean.point, giftBean.inserted_date,
								giftBean.updated_date, giftBean.lan_Code);

						checkDownloadImage(giftBean.image_name, 4, 0);

						++currentUpdateCount;
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}

					// update categories table
					updateCategories(dbHelperForCategories);

					++currentUpdateCount;
					publishProgress(currentUpdateCount * 100 / totalUpdateCount);

					Log.i(TAG, "> Updating " + serverCommentsUpdates.size() + " comments ...");

					for (int i = 0, len = serverCommentsUpdates.size(); i < len; i++) {

						CommentsBean commentsBeanBean = serverCommentsUpdates.get(i);

						int localid = 0;
						// localid 1 for comments without an LCO store id sends their images to the
						// SNS comment folder.
						if (commentsBeanBean.getLco_store_id() != 0) {
							localid = 0;
						} else {
							localid = 1;
						}

						TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
						String c_image_name = travelDoorUtils.cutString(commentsBeanBean.getImage_name());

						// Uses the DAO's insert-or-replace for each comment instead of the
						// existence check that updateComment makes.
						dbHelperForComment.insertReplaceComments(commentsBeanBean.getComment_id(),
								commentsBeanBean.getComment(), commentsBeanBean.getStore_id(),
								commentsBeanBean.getLco_store_id(), commentsBeanBean.getAccount_id(),
								commentsBeanBean.getApplication_id(), commentsBeanBean.getInserted_date(),
								commentsBeanBean.getUpdated_date(), commentsBeanBean.getShare_flag(), c_image_name,
								commentsBeanBean.getRank_temp(), commentsBeanBean.getRecommended_temp(),
								commentsBeanBean.getUser_name(), commentsBeanBean.getUser_avatar());

						checkDownloadImage(commentsBeanBean.getImage_name(), 5, localid);

						++currentUpdateCount;
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}

					try {

						for (int i = 0, len = serverCouponUpdates.size(); i < len; i++) {
							try {
								CouponBean couponBean = serverCouponUpdates.get(i);

								TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
								String c_image_name = travelDoorUtils.cutString(couponBean.getCoupon_image());

								dbHelperForCoupon.insertReplaceCoupon(couponBean.get_id(), couponBean.getStore_id(),
										couponBean.getPin_code(), couponBean.getExpire_date(),
										couponBean.getApplication_id(), couponBean.getInserted_date(),
										couponBean.getLast_updated_date(), c_image_name, couponBean.getCoupon_info(),
										couponBean.getPoint(), couponBean.getCoupon_info_to_show(),
										couponBean.getCoupon_start_date(), couponBean.getCoupon_type(),
										couponBean.getCoupon_label(), couponBean.getCoupon_flg());

								checkDownloadImage(couponBean.getCoupon_image(), 3, 0);
								Log.i("UpdateEverything", "updated coupon " + couponBean.get_id());
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Progress advances even for a coupon that failed, so the bar keeps
							// moving.
							++currentUpdateCount;
							publishProgress(currentUpdateCount * 100 / totalUpdateCount);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Update LCOStore
					int arrLCO_StoreSize = serverLCOStoreUpdates.size();
					Log.i(TAG, "UpdateLcoStoreSync() arrLCO_StoreSize:" + arrLCO_StoreSize);
					for (int index = 0; index < arrLCO_StoreSize; index++) {
						LCO_storeBean lCO_storeBean = serverLCOStoreUpdates.get(index);

						String last_updated_date = lCO_storeBean.getLast_updated_date();

						// lastUpdateInCMS keeps the newest last_updated_date among the stores,
						// starting from the first; onPostExecute saves it as the CMS date that the
						// update button shows.
						if (lastUpdateInCMS == null) {
							lastUpdateInCMS = last_updated_date;
						} else if (TravelDoorUtils.updateLatestDate(last_updated_date, lastUpdateInCMS)) {
							// newer date is found from JSON
							lastUpdateInCMS = last_updated_date;
						}

						Log.i("UpdateItemSync", "-----lCO_storeBean" + lCO_storeBean.getStore_name() + " (id:"
								+ lCO_storeBean.get_id() + ") ------");

						updateLCO_StoreTable(lco_storeDBHelper, lCO_storeBean, dbHelperForCoupon);

						// update the star rankings DATA
						Cursor commentAverageRank = dbHelperForComment.getAverageRankLCO(lCO_storeBean.get_id());
						commentAverageRank.moveToFirst();
						if (commentAverageRank.getCount() > 0) {
							int averageRank = commentAverageRank.getInt(0);
							lco_storeDBHelper.updateRank(lCO_storeBean.get_id(), averageRank + "");
							Log.i("UpdateItemSync", ">> With Star Rating: " + averageRank);
						}
						commentAverageRank.close();

						Log.d("UpdateItemSync", "------------------------------------------");

						currentUpdateCount += 2;
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}

					ApplicationsDAO dbHelperForApplications1 = new ApplicationsDAO(dbForUpdateOpen);

					try {
						Log.i(TAG, "UpdateLcoStore download_date: " + lastestDownloadDate);

						dbHelperForApplications1.updateApplicationsDownloadFlag(1, lastestDownloadDate, appId);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Register the favorite store to server
				try {

					// Sends favorites saved while offline; on success they move from the
					// unregistered to the registered list, joined with a comma, and with no
					// pending ids nothing is sent.
					String unregisteredFavoriteIds = dataApplication.getUnregisterdFavoriteStoreIds();
					boolean isSuccess = false;
					if (unregisteredFavoriteIds.length() > 0) {
						isSuccess = TravelDoorUtils.sendFavoriteStoreIdsByHttpPost(context, unregisteredFavoriteIds);
					}

					// Set new favorite store id string
					if (isSuccess) {
						dataApplication.setUnregisterdFavoriteStoreIds("");

						String registered = dataApplication.getRegisterdFavoriteStoreIds();
						if (registered.length() > 0) {
							registered += ",";
							registered += unregisteredFavoriteIds;
						} else {
							registered = unregisteredFavoriteIds;
						}
						dataApplication.setRegisterdFavoriteStoreIds(registered);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				++currentUpdateCount;
				publishProgress(currentUpdateCount * 100 / totalUpdateCount);
				// Send the unregistered coupon count to server
				try {
					// Same coupon count upload as RegisterCouponCountToServer: the stored text is
					// cleared only after a successful send.
					String unregisteredCouponCount = dataApplication.getUnregisterdCouponCount();
					String couponCountJson = "{\"coupon_count\":[" + unregisteredCouponCount + "]}";

					boolean isSuccess = false;
					System.out.println("unregisteredCouponCount " + couponCountJson);
					if (unregisteredCouponCount.length() > 0) {
						isSuccess = TravelDoorUtils.sendCouponCountByHttpPost(couponCountJson);
					}

					if (isSuccess) {
						dataApplication.setUnregisterdCouponCount("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				++currentUpdateCount;
				publishProgress(currentUpdateCount * 100 / totalUpdateCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			Log.d(TAG, "UpdateEverything onPostExecute");
			// Geofences are rebuilt from the updated store table even when only deletions ran.
			updateGeoFencing();

			if (!onlyDeleteStore) {
				if (updatePd != null) {
					updatePd.dismiss();
					updatePd = null;
				}
				// The CMS date is saved and the date alert shown only when at least one store came
				// in this update.
				if (lastUpdateInCMS!=null){
					//set the CMS update date
					dataApplication.setLastCMSDownloadDate("lastCMSDate" + appId, lastUpdateInCMS);

					//show the downloaded store date
					lastUpdateInCMS = lastUpdateInCMS.split(" ")[0];
					// Only the part before the first space is formatted for display; the full
					// value is what was saved above.
					lastUpdateInCMS = SkyscannerUtils.getFormattedJpDate(lastUpdateInCMS, context);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(String.format(getResources().getString(R.string.top_update_alert_downloaded),
							lastUpdateInCMS))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();

					alert.show();
				}
			}
		}

		protected void onPreExecute() {

			// A horizontal 0 to 100 dialog without the number label, skipped for deletion-only
			// updates.
			if (!onlyDeleteStore) {

				updatePd = new ProgressDialog(context);
				updatePd.setMessage(getResources().getString(R.string.top_update_alert_downloading));
				updatePd.setProgress(0);
				updatePd.setMax(100);
				updatePd.setProgressNumberFormat(null);
				updatePd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				updatePd.setCancelable(false);
				updatePd.show();
			}
		}

		protected void onProgressUpdate(Integer... progress) {
			int updateProgessBar = progress[0];

			// updatePd exists only when onlyDeleteStore is false, so the same check guards the
			// call.
			if (!onlyDeleteStore) {
				updatePd.setProgress(updateProgessBar);
			}
		}
	}

	/**
	 * Sends the favorite store ids saved while offline; on success the pending list is cleared and
	 * appended to the registered list, so registered "3,5" plus pending "8" becomes "3,5,8". A
	 * cancel after the request skips this bookkeeping, so the ids stay pending.
	 */
	private class RegisterFavoriteStoreIdsToServer extends
			AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(String... params)
		{
			if (!(this.isCancelled()))
			{
				boolean isRegistered = false;
				String unregisteredFavoriteStoreIds = dataApplication
						.getUnregisterdFavoriteStoreIds();
				if (unregisteredFavoriteStoreIds.length() > 0)
					isRegistered = TravelDoorUtils
							.sendFavoriteStoreIdsByHttpPost(context,
									unregisteredFavoriteStoreIds);

				if (!(this.isCancelled()))
				{
					if (isRegistered) 
					{
						dataApplication.setUnregisterdFavoriteStoreIds("");
						String registeredFavoriteStoreIds = unregisteredFavoriteStoreIds;
						if (dataApplication.getRegisterdFavoriteStoreIds()
								.length() > 0)
							registeredFavoriteStoreIds = dataApplication.getRegisterdFavoriteStoreIds()
									+ ","
									+ unregisteredFavoriteStoreIds;
						dataApplication
								.setRegisterdFavoriteStoreIds(registeredFavoriteStoreIds);
					}
				}
			}
			return "";
		}
	}

	/**
	 * Shows local time, temperature and an icon for the city. The forecast JSON is cached per app
	 * id in DataApplication and fetched again at most once per calendar day; with no stored map
	 * coordinate the whole forecast area is hidden.
	 */
	public class UpdateWeatherForecastTask extends
			AsyncTask<String, String, String>
	{
		/**
		 * Day key of the cache; two runs on the same day produce the same text.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		/**
		 * Set by getLatestForecast and saved with a new forecast, so later runs that day reuse the
		 * cache.
		 */
		String forecastDate = "";
		double longitude;
		double latitude;
		/**
		 * Boxed so null can mean no usable forecast, which makes onPostExecute hide the
		 * temperature and icon.
		 */
		Double temperature;
		String iconName;
		String timeText;

		@Override
		protected String doInBackground(String... params)
		{
			citytop_weather_img = (ImageView) findViewById(R.id.citytop_weather_img);
			citytop_temp = (TextView) findViewById(R.id.citytop_temp);
			citytop_time = (TextView) findViewById(R.id.citytop_time);
			
			// The coordinate must be lat:lng; an empty or unparsable value ends the task with
			// timeText still null, which hides the forecast layout.
			String mapCoord = dataApplication
					.getSKPreinstalledMapCoord("Coord" + appId);
			if (mapCoord.length() == 0) 
			{
				return "";
			}
			try {
				latitude = Double.parseDouble(mapCoord.split(":")[0].trim());
				longitude = Double.parseDouble(mapCoord.split(":")[1].trim());
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			
			String responseContent = dataApplication
					.getWeatherForcastInfo("INFO_" + appId);
			
			// Fetches only when no forecast is cached for today; only app ids 176 to 180 and 182
			// to 184 have a weather code, so other ids keep the cached content.
			if(getLatestForecast())
			{
				HttpMethods httpMethod = new HttpMethods();
				String content = "";
	
				switch(appId)
				{
					case 176:
						// The base URL can be replaced through the traveldoor.server system
						// property; the reply is a list of timed forecast entries.
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.lostangeles_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
					case 177:
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.lastvegas_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
					case 178:
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.newyork_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
					case 179:
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.sanfransisco_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
					case 180:
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.guam_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
					case 182:
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.korea_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
					case 183:
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.taiwan_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
					case 184:
						content = httpMethod
							.httpGetContent(System.getProperty("traveldoor.server", "http://api.openweathermap.org") + "/data/2.5/forecast?id="
									+ getResources().getString(
											R.string.thailand_weathercode)
									+ "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric");
						break;
				}
				// An empty reply keeps the old cache and its date, so the next run tries again.
				if(content.length() > 0) 
				{
					dataApplication.setWeatherForcastInfo("DATE_" + appId,
							forecastDate);
					
					dataApplication.setWeatherForcastInfo("INFO_" + appId,
							content);
					responseContent = content;
				}
			}
			
			if (responseContent.length() > 0) 
			{
				try {
					//エリア時間取得
					TimeZone timeZone = TimeZone.getTimeZone("HST");
					// HST is used for app ids not listed here.
					switch(appId)
					{
					case 176:
					case 177:
					case 179:
						timeZone = TimeZone.getTimeZone("America/Los_Angeles");
						break;
					case 178:
						timeZone = TimeZone.getTimeZone("America/New_York");
						break;
					case 180:
						timeZone = TimeZone.getTimeZone("Pacific/Guam");
						break;
					case 182:
						timeZone = TimeZone.getTimeZone("Asia/Seoul");
						break;
					case 183:
						timeZone = TimeZone.getTimeZone("Asia/Taipei");
						break;
					case 184:
						timeZone = TimeZone.getTimeZone("Asia/Bangkok");
						break;
					}
					// Hour and minute are read in the city's zone and padded to two digits, so 9
					// hours 5 minutes shows as 09:05.
					Calendar cal = Calendar.getInstance(timeZone);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);
					//Area Time
					timeText = String.format("%02d", hour) + ":" + String.format("%02d", minute);					
					
					//Current GMT Time
					long currentTime = cal.getTimeInMillis() / 1000;
					JSONArray jsonArray = new JSONObject(responseContent)
							.getJSONArray("list");

					JSONObject forecastInfo = null;
					// Picks the first entry whose dt, in epoch seconds, is after now; when every
					// entry is older, forecastInfo ends null and no temperature or icon is set.
					for (int i = 0; i < jsonArray.length(); i++) {
						forecastInfo = jsonArray.getJSONObject(i);
						if (forecastInfo.getLong("dt") > currentTime)
							break;
						else if (i == jsonArray.length() - 1
								&& forecastInfo.getLong("dt") < currentTime)
							forecastInfo = null;
					}
					if (forecastInfo != null) {
						Log.i("weather",
								"Weather Forecast: " + forecastInfo.toString());
						temperature = forecastInfo.getJSONObject("main")
								.getDouble("temp");
						JSONObject jsonWeather = forecastInfo.getJSONArray(
								"weather").getJSONObject(0);
						String icon = "ic_weather_"
								+ jsonWeather.getString("icon");
						// Drops the last character of the icon code, so a code 10d maps to the
						// drawable ic_weather_10.
						iconName = icon.substring(0, icon.length() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// getIdentifier gives 0 for a name with no drawable.
				if (iconName != null) {
					int resID = getResources().getIdentifier(iconName,
							"drawable", getPackageName());
					citytop_weather_img.setImageResource(resID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// No time means the task returned early, so the whole forecast layout goes; a time
			// without temperature hides only the image, temperature and divider.
			if (timeText != null) {
				citytop_time.setText(timeText);
				if (temperature != null) {
					// One decimal with a Celsius sign, since the request asks for metric units:
					// 23.46 shows as 23.5°C.
					String temperatureText = String.format("%.1f",
							temperature)
							+ "°C";
					citytop_temp.setText(temperatureText);
				} else {
					citytop_weather_img.setVisibility(View.GONE);
					citytop_temp.setVisibility(View.GONE);
					findViewById(R.id.citytop_forecast_divider).setVisibility(
							View.GONE);
				}
			} else {
				findViewById(R.id.citytop_forecast_layout).setVisibility(
						View.GONE);
			}
		}

		/**
		 * True when no day is stored for this app or the stored day differs from today; it also
		 * sets forecastDate to today, which doInBackground saves with a new forecast, so it must
		 * run before that save.
		 */
		public boolean getLatestForecast() {
			boolean isLatest = true;
			String currentDate = dataApplication
					.getWeatherForcastInfo("DATE_" + appId);
			try {
				Calendar cal = Calendar.getInstance();
				forecastDate = dateFormat.format(cal.getTime());
				if (currentDate.length() > 0 && forecastDate.equals(currentDate))
					isLatest = false;
				else
					isLatest = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return isLatest;
		}
	}
	
}
