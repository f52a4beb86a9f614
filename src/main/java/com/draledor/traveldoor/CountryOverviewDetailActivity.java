/*
 * Lists the entries of one country overview category. The category id and code arrive as intent
 * extras; the code picks the header text and analytics name, and each stored row for that id and
 * the current app id with non-blank content is added as a title and content pair. The list is
 * bound to the adapter in init and filled afterwards in showContents, which notifies the adapter
 * as it adds. Back returns RESULT_OK to the caller.
 */
package com.draledor.traveldoor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.database.Country_InformationDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.objectlistoverviewdata.AdapterListOverView;
import com.draledor.traveldoor.objectlistoverviewdata.OverviewDataObject;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

/**
 * Show all country/code requested.
 * 
 */
public class CountryOverviewDetailActivity extends BaseActivity {

	public DataApplication dataApplication;

	/**
	 * Stay 0 and empty when the intent has no extras; with an empty code setTitle matches no
	 * suffix, so the header text is not set and trackerName keeps its default.
	 */
	private int _id = 0;
	private String code = "";

	private LinearLayout linearL;
	private ListView listCountryOverView;
	private ArrayList<OverviewDataObject> arrayListData;
	private AdapterListOverView adapterData;
	/**
	 * Default tracking name, used only when setTitle matches none of the eight codes.
	 */
	private String trackerName = TravelDoorConstant.COUNTRY_OVERVIEW_DETAIL;

	/**
	 * Get values from the bundle passed from a previous activity
	 * 
	 */
	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_id = bundle.getInt("_id");
			code = bundle.getString("code");
		}
	}

	/**
	 * Set up UI
	 * 
	 */
	private void init() {
		linearL = (LinearLayout) findViewById(R.id.countryoverview_detail_main_1);
		listCountryOverView = (ListView) findViewById(R.id.listCountryOverView);
		// The adapter holds arrayListData, which onCreate creates before init; showContents later
		// appends to that same list.
		adapterData = new AdapterListOverView(this, arrayListData);
		listCountryOverView.setAdapter(adapterData);

		ImageView backView = (ImageView) findViewById(R.id.countryoverview_detail_back);

		backView.setOnClickListener(this);
	}

	/**
	 * Show contents of selected category
	 * 
	 */
	private void showContents() {
		CreateDatabase createDatabase = null;
		try {
			createDatabase = new CreateDatabase(this);
			SQLiteDatabase db = createDatabase.open();
			Country_InformationDAO country_InformationDAO = new Country_InformationDAO(
					db);
			// id_country => get id from Intent.
			Cursor countryDetail = country_InformationDAO.getCountryDetail(
					_id, dataApplication.getCurrentAppId("CurrentAppId"));
			// Column 0 holds the title and column 1 the content; the count check keeps the
			// do-while from reading an empty cursor.
			countryDetail.moveToFirst();
			String content = "";
			String title = "";
			if (countryDetail.getCount() > 0) {
				do {
					try {
						content = countryDetail.getString(1);
						// Adds a space after every comma: "a,b" becomes "a, b", and "a, b" becomes
						// "a,  b".
						content = content.replaceAll(",", ", ");
						// Rows whose content is empty or only whitespace are skipped.
						if (content.trim().length() != 0) {
							LayoutInflater inflater = LayoutInflater
									.from(getBaseContext());
							View v = inflater.inflate(
									R.layout.countryoverview_detail_item, null);
							title = countryDetail.getString(0);
							// Only these three exact titles have the full-width digit "１" turned
							// into ASCII "1"; other titles containing it keep it as is.
							if (title.contains("１")) {
								if (title.equals("国際空港１")) {
									title = title.replace("１", "1");
								} else if (title.equals("その他１")) {
									title = title.replace("１", "1");
								} else if (title.equals("空港からのアクセス１")) {
									title = title.replace("１", "1");
								}
							}
							arrayListData.add(new OverviewDataObject(title,
									content));
							// Called for each added row so the list refreshes as it grows.
							adapterData.notifyDataSetChanged();
						}
					} catch (Exception ex) {
						// A row that fails is logged and skipped, and the loop goes on with the
						// next row.
						ex.printStackTrace();
					}
				} while (countryDetail.moveToNext());
			}
			countryDetail.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (createDatabase != null) {
				try {
					createDatabase.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Overload onBackPressed for setting result when pressing back button
	 * 
	 */
	@Override
	public void onBackPressed() {
		// RESULT_OK goes back to the overview screen, which started this one with its request
		// code.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Override OnClick onClick for button Back
	 * 
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.countryoverview_detail_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Show contents of category selected. Simple View.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countryoverview_detail);
		arrayListData = new ArrayList<OverviewDataObject>();
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		getBundle();
		// getBundle must run first so code is set, and setTitle sets trackerName here before
		// onStart reads it.
		setTitle(code);
		init();
		showContents();

	}

	/**
	 * Track the views passed.
	 */
	@Override
	protected void onStart() {
		int appId = dataApplication.getCurrentAppId("CurrentAppId");
		String[] arrCity = getResources().getStringArray(R.array.listCityName);
		// Same indexing rule as the overview screen: app id minus 176, for ids from 176.
		if (appId >= 176) {
			String city = arrCity[appId - 176];
			trackFirebaseAnalyticsEvent("pages_country_overview",
					trackerName, city);
		}
		super.onStart();
	}

	/// NOT USE:
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Set up title for the activity.
	 * 
	 * @param code
	 */
	public void setTitle(String code) {
		// Called with a String, this method is chosen over Activity's setTitle(CharSequence). It
		// matches by suffix, so any code ending in "001" to "008" selects a label; each suffix
		// appears once, so the order of the checks does not change the result.
		TextView text = (TextView) findViewById(R.id.countryoverview_detail_text);
		if (code.endsWith("001")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_info_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Basic";
		} else if (code.endsWith("002")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_whentogo_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Season";
		} else if (code.endsWith("004")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_dailytips_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Daily";
		} else if (code.endsWith("003")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_usefulinfo_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Useful";
		} else if (code.endsWith("006")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_whattopack_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Preparation";
		} else if (code.endsWith("007")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_arrival_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Immigration";
		} else if (code.endsWith("008")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_howtogetin_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Access";
		} else if (code.endsWith("005")) {
			text.setText(TravelDoorUtils.getStringWithLan(this,
					"country_overview_transportation_", dataApplication.getFlagLan("lan")));
			trackerName = "CO_Traffic";
		}
	}
}
