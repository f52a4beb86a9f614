package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.draledor.traveldoor.bean.FeatureBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.FeatureDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import jp.co.jaldevik.portal.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopActivity extends BaseActivity implements View.OnClickListener, PopUpDialogFragment.PopUpDialogListener {

    private final static String TAG = TopActivity.class.getSimpleName();

    public DataApplication dataApplication;

    private int appId = 0;
    String languageCode;
    CreateDatabase database = null;
    private RelativeLayout carhire_relative;
	private RelativeLayout hotel_relative;
	private ProgressBar loading_progressbar;
	private Context context;
	private Timer timer;
	private ImageView top_update;

	String cityCode, downloadDate;
	ProgressDialog loadingDialog, legacyLoadingDialog;

	private boolean showAdv = false;
	/**
	 * The pattern has no time part, so a stored date parses to midnight local time.
	 */
	private final SimpleDateFormat updateDateFormat =  new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topmenu);
		context = TopActivity.this;

		super.setSlideMenu(context, true);
		dataApplication = (DataApplication) getApplication();
		String lanFlag = dataApplication.getFlagLan("lan");
		// Not cancelable, so the user cannot dismiss it while the startup tasks run.
		loadingDialog = ProgressDialog.show(context, "", TravelDoorUtils.getStringWithLan(context, "general_loading_" , lanFlag), false, false);

		// The same receiver is registered for both actions.
		registerReceiver(topActivityReceiver, topActivityFilter);
		registerReceiver(topActivityReceiver, topActivityBackFilter);

		// appId must be read before showUpdateAlert() and the campaign check, both of which key
		// their stored values by it.
		appId = dataApplication.getCurrentAppId("CurrentAppId");

		UpdateWeatherForecastTask task = new UpdateWeatherForecastTask();
		task.execute("");
		if (dataApplication.getAdvToDislay()) {
			showAdv = true;
		}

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
                            // The update check starts only when online; otherwise only a notice is
                            // shown.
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
		// Nulled so a later click does not cancel it again.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// One call removes the receiver for both filters it was registered with in onCreate().
		unregisterReceiver(topActivityReceiver);
	}

    /**
     * Handle campaign selection from Home Screen pop up
     * @param catId Category ID
     */
    @Override
    public void onPopUpCampaignSelected(int catId, String catEventName) {
        trackFirebaseAnalyticsEvent("campaign", "From_pop_up", String.valueOf(catId));
        Log.d(TAG, "onPopUpCampaignSelected: " + catId);
        Intent i = new Intent(getApplicationContext(), StoreWithMapActivity.class);
        // The category id travels as the store id, and the flag tells the next screen it is a
        // campaign category.
        i.putExtra("LCO_Store_id", catId);
        i.putExtra("map_to_detail", "");
        i.putExtra("isCampaignCategory", true);
        startActivity(i);
    }

    @Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
		// The city is read again on each resume, since it can change while this screen is in the
		// background.
		cityCode = dataApplication.getCityCode("CityCode");
		setUpBasicItem();
		setinitClickListener();

		TravelDoorConstant c = new TravelDoorConstant();
		// The city file path depends on both city and language; while it is missing, every resume
		// starts another unzip.
		File city_file = new File(c.path_city(cityCode, languageCode));
		if (!city_file.exists()) {
			Log.i(TAG, "City File does not exist");
			UnzipFilesTask unzipTask = new UnzipFilesTask(this);
			unzipTask.execute(languageCode);
		}
	}

	@Override
    protected void onStart() {

		// Track City Top Page / based on city on start
        String[] appIdLists = getResources().getStringArray(R.array.listCityName);
        // Entry 0 of listCityName belongs to app id 176, so app id 180 reads entry 4.
        String appIdList = appIdLists[dataApplication.getCurrentAppId("CurrentAppId") - 176];
        trackFirebaseAnalyticsEvent("pages_others", "City_Top", appIdList);

        super.onStart();

    }

	@Override
    protected void onStop() {
        super.onStop();
		
    }

    IntentFilter topActivityFilter = new IntentFilter("TopActivity");
	IntentFilter topActivityBackFilter = new IntentFilter("TopActivity_back");
	BroadcastReceiver topActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TopActivity")) {

			}
			if (intent.getAction().equals("TopActivity_back")) {

			}
		}
	};

	public void showProgressDialog() {
		// API 11 and later use the inline progress bar; older versions create one dialog and reuse
		// it on later calls.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			loading_progressbar.setVisibility(View.VISIBLE);
		} else {
			if (legacyLoadingDialog == null) {
				String flagLan = dataApplication.getFlagLan("lan");
				// Flag "001" selects the Japanese text; any other flag gets English.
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
		Message msgObj = new Message();
		Bundle extras = new Bundle();
		extras.putInt("message1", msg);
		msgObj.setData(extras);
		
	}

	public void showCampaignPopUp() {
		PopUpDialogFragment popUpFragment = new PopUpDialogFragment();
		popUpFragment.appId = appId;
		popUpFragment.show(getSupportFragmentManager(), PopUpDialogFragment.class.getName());
		// Today's date is recorded as soon as the pop-up is shown, whether or not a campaign is
		// picked.
		dataApplication.setLastShownCampaignPopUp(TravelDoorUtils.getCurrentDate());
	}

	public void insertOrReplaceFeatureTable(FeatureDAO featureDao, FeatureBean featureBean) {
		featureDao.insertOrReplaceFeature(featureBean.getFeature_id(), featureBean.getApplication_id(),
				featureBean.getDate(), featureBean.getTitle(), featureBean.getDescription(),
				featureBean.getImage(), featureBean.getInserted_date(), featureBean.getUpdated_date());
	}

	/**
	 * Deletes every store listed in the server response's "delete_stores" array for the current
	 * city and language.
	 */
	public void listLCO_Delete(String response) {
		try {
			// The response must hold a "delete_stores" array of numeric id strings. Malformed JSON
			// deletes nothing; stores already deleted before a bad entry stay deleted.
			JSONArray deleteStores = new JSONObject(response).getJSONArray("delete_stores");
			downloadDate = new TravelDoorConstant().path_lco_store(cityCode, languageCode);
			for (int index = 0; index < deleteStores.length(); index++) {
				String storeId = deleteStores.getString(index);
				Log.i("TopActivity", "listLCO_Delete DELETE STORE with ID " + storeId);
				// A non-numeric id throws NumberFormatException, which this JSONException handler
				// does not catch.
				deleteStore(Integer.parseInt(storeId), cityCode, languageCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void noInternetAlert() {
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
		super.onClick(v);
		
		// Any click on this screen cancels the pending timer first.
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
			startActivityForResult(i9, 11);
			break;
		case R.id.top_update:
			trackFirebaseAnalyticsEvent("update_city", "Update_Button",
					getResources().getStringArray(R.array.listCityName)[appId - 176]);
			// The download date is stored per app id, so each city keeps its own value.
			String lastCMSDownloadDate = dataApplication.getLastCMSDownloadDate("lastCMSDate" + appId);
			// Without a recorded CMS download date, use the latest store update date
			if (lastCMSDownloadDate.length() <= 0) {
				CreateDatabase database = null;
				try {
					database = new CreateDatabase(context);
					Cursor latestUpdateStore = new LCO_storeDAO(database.open()).getLatestUpdateStore(appId);
					// With no stored rows the date stays empty and the dialog shows an empty
					// formatted date.
					if (latestUpdateStore.moveToFirst()) {
						lastCMSDownloadDate = latestUpdateStore.getString(0);
					}
					// The cursor is closed before the finally block closes the database it reads
					// from.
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
			// Only the date part before the first space is used, e.g. "yyyy-MM-dd HH:mm:ss" keeps
			// "yyyy-MM-dd".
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
			startActivityForResult(i11, 11);
			break;
		case R.id.campaign_relative:
			Intent i11b = new Intent();
			i11b.setClass(getApplication(), SearchActivity.class);
			i11b.putExtra("sort", 5);
			i11b.putExtra("category", 0);
			i11b.putExtra("sub_category", 0);
			i11b.putExtra("campaignBoxFilter", true);
			startActivityForResult(i11b, 11);
			break;
		case R.id.sightseeing_relative:
			Resources res =context.getResources();
			int resId =TravelDoorUtils.getSightseeingCategoryId(dataApplication, context, res, null);
			Intent i2 = new Intent();
			i2.setClass(getApplication(), SearchActivity.class);
			i2.putExtra("category", resId);
			i2.putExtra("sort", 5);
			i2.putExtra("fromTabbar",true);
			startActivityForResult(i2, 11);
			break;
		case R.id.feature_relative:
			Intent i20 = new Intent();
			i20.setClass(getApplication(), FeatureMainActivity.class);
			startActivityForResult(i20, 11);
			break;
		case R.id.jcb_map_store_relative:
			Intent i6 = new Intent(this, MapActivity.class);
			i6.putExtra("fromTabbar", true);
			startActivity(i6);
			// Zero animations make the switch to the map look like a tab change; the activity list
			// is cleared and tab 2 is marked as current.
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
			startActivity(i7);
			// Unlike the other entries, this one removes the top screen from the back stack.
			finish();
			break;
		case R.id.jcb_plaza_info_relative:
			// App id 175 uses its own store and category; every other app uses these defaults.
			int LCO_store_id = 60;
			int category_id = 4873;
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
			
			// Only app ids 176 to 180 and 184 have a page; any other id starts the activity with
			// an empty title and file name.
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
			// Without optional tours only a message is shown, in Japanese for flag "001" and in
			// English otherwise.
			if (hasOptionalTour()) {
				Intent i1a = new Intent();
				i1a.setClass(getApplication(), OptionalTourActivity.class);
				startActivityForResult(i1a, 11);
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
			// These flags are set before starting so the next screen knows it was opened from
			// here.
			dataApplication.setIsFromTopActivity(true);
			dataApplication.setIsFromAddInActivity(false);
			startActivityForResult(flightIntent, 11);
			break;
		case R.id.hotel_relative:
			Intent hotelintent = new Intent();
			hotelintent.setClass(getApplication(), HotelSearchActivity.class);
			dataApplication.setIsFromTopActivity(true);
			dataApplication.setIsFromAddInActivity(false);
			startActivityForResult(hotelintent, 11);
			break;
		case R.id.carhire_relative:
			Intent carhireintent = new Intent();
			carhireintent.setClass(getApplication(), CarHireSearchActivity.class);
			dataApplication.setIsFromTopActivity(true);
			dataApplication.setIsFromAddInActivity(false);
			startActivityForResult(carhireintent, 11);
			break;
		case R.id.nearby_relative:
			Intent nearintent = new Intent();
			nearintent.setClass(getApplication(), SearchActivity.class);
			nearintent.putExtra("sort", 6);
			startActivityForResult(nearintent, 11);
			break;
		case R.id.overview_relative:
			Intent overviewintent = new Intent();
			overviewintent.setClass(getApplication(), CountryOverviewActivity.class);
			startActivityForResult(overviewintent, 11);
			break;
		case R.id.concierge_relative:
			Intent conciergeintent = new Intent();
			conciergeintent.setClass(getApplication(), ConciergeActivity.class);
			startActivityForResult(conciergeintent, 11);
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
		// CLEAR_TOP brings back an existing AddInActivity and drops the screens above it.
		Intent in2 = new Intent();
		in2.setClass(this, AddInActivity.class);
		in2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in2);
		// Running tasks are stopped before finishing so none outlive this activity.
		stopAllAsyncTasks();
		finish();
	}
	
	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;

	/**
	 * Returns true when nothing is recorded or the last answer is more than 7 days old; false on a
	 * recent or unparseable date.
	 */
	public boolean showUpdateAlert() {
		boolean showUpdateAlert = true;

		String lastAutoUpdateAlertDate = dataApplication.getLastAutoUpdateAlert("lastUpdate" + appId);

		// Nothing recorded yet for this app id means the alert has never been answered, so it is
		// shown.
		if (lastAutoUpdateAlertDate.length() != 0) // If there are any date recorded
		{
			Date dateNow = new Date();
			Date dateUpdateAlert;

			try {
				dateUpdateAlert = updateDateFormat.parse(lastAutoUpdateAlertDate);

				// Difference in whole hours, truncated; the alert shows again only after more than
				// 168 hours (7 days). Since the stored date parses to midnight, a date recorded 8
				// days ago gives 192 hours and shows the alert, while exactly 7 days gives 168 and
				// does not.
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
}
