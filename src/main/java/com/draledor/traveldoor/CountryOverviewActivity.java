/*
 * Shows the country overview menu of up to nine category rows for the current app id and opens the
 * detail screen for a tapped row. On create it reads the app id and labels the rows in Japanese or
 * English. With a connection it then runs UpdateCO, which downloads the data, replaces this app's
 * stored rows and then refreshes row visibility; offline it refreshes visibility straight from the
 * stored rows. Row visibility and the id sent to the detail screen both come from the local
 * database, so the network step only changes what those queries return.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.Country_InformationBean;
import com.draledor.traveldoor.database.Country_InformationDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DeleteCountryDB;
import com.draledor.traveldoor.parser.Country_InformationTable;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading Country Overview page from Database. Make decision to show which
 * rows, which rows and children rows will be hidden.
 * 
 */
public class CountryOverviewActivity extends BaseActivity {

	/**
	 * Request code passed by sendActivity when it opens the detail screen.
	 */
	private static final int REQUEST_CODE_CO_ACTIVITY = 1;
	/**
	 * Set to this activity in onCreate before UpdateCO runs; the task uses it for the progress
	 * dialog, the loading label and the database helper.
	 */
	Context context;
	/**
	 * Current app id, read once in onCreate before init; it keys the download URL and every
	 * database query in this class.
	 */
	private int appId;
	public DataApplication dataApplication;

	/**
	 * Download CO data from the server, store it in DB, then refresh the rows.
	 * 
	 */
	private class UpdateCO extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed in onUpdateFinished, so it is
		 * shown for the whole download and store.
		 */
		ProgressDialog progressDialog;

		/**
		 * Update data from CO into DB. Handled in background.
		 * 
		 * @param params
		 * @return string status
		 */
		protected String updateCountryData(String... params) {
			// getUpdateCO returns the server body, or its fixed error sentence when the request
			// throws IOException; that sentence is not JSON, so the parse below throws
			// JSONException, which is caught at the bottom, and the stored rows stay unchanged.
			String result = getUpdateCO();
			Log.i("UpdateCO", "Result: " + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				String responseStatus = jsonObject.getString("status");
				// Any status other than OK, or a body without a status field, skips the database
				// write and leaves the earlier data in place.
				if (responseStatus.equals("OK")) {
					// Update Package List info to DB:
					CreateDatabase createDatabase = null;
					try {
						// Parsing runs before the database is opened, so a parse failure reaches
						// the catch below with createDatabase still null and nothing to close.
						ArrayList<Country_InformationBean> countryInfoList = Country_InformationTable
								.parse(result);

						createDatabase = new CreateDatabase(context);
						SQLiteDatabase db = createDatabase.open();
						DeleteCountryDB deleteCountryDB = new DeleteCountryDB(
								db);
						Country_InformationDAO country_InformationDAO = new Country_InformationDAO(
								db);

						// This app's rows are deleted before the bulk insert, so the table holds
						// only the latest download for appId and no duplicates. Both go in one
						// transaction, so an insert failure keeps the rows stored before.
						db.beginTransaction();
						try {
							deleteCountryDB
									.deleteCountry_InformationByApp_id(appId);
							country_InformationDAO
									.insertBulkCountry(countryInfoList);
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}

					} catch (Exception e) {
						// Any failure while parsing, opening or writing is only logged; the task
						// still finishes and onPostExecute refreshes the rows from whatever the
						// table holds.
						e.printStackTrace();
					} finally {
						// Closes the helper whether the write succeeded or not; an error from
						// close is logged separately.
						if (createDatabase != null) {
							try {
								createDatabase.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is always empty; onUpdateFinished does not read it.
			return "";
		}

		/**
		 * Refresh the rows and close the loading dialog.
		 * 
		 * @param result
		 */
		protected void onUpdateFinished(String result) {
			// Runs on the UI thread through onPostExecute, after the write has been committed or
			// rolled back, so the rows reflect the table as it now stands.
			setRowVisibility();
			progressDialog.dismiss();
		}

		/**
		 * Handle task in background.
		 * 
		 */
		@Override
		protected String doInBackground(String... params) {
			return updateCountryData(params);
		}

		/**
		 * Handled after background. It calls onUpdateFinished.
		 * 
		 */
		@Override
		protected void onPostExecute(String result) {
			onUpdateFinished(result);
		}

		/**
		 * Prepare UI for popup.
		 * 
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(TravelDoorUtils.getStringWithLan(context,
					"general_loading_", dataApplication.getFlagLan("lan"))
					+ "...");
			progressDialog.show();
		}

	}

	/**
	 * Check country is available or not from country/code.
	 * 
	 * @return int countryId
	 */
	public int getCountryIDByCountryCode(String strCountryCode) {
		// Stays 0 when the cursor is empty, and that 0 is then passed to the detail screen as its
		// _id.
		int countryId = 0;
		CreateDatabase createDatabase = new CreateDatabase(this);
		SQLiteDatabase db = createDatabase.open();
		try {
			Country_InformationDAO country_InformationDAO = new Country_InformationDAO(
					db);
			// Queried with the category code and appId; column 0 of the first row is taken as the
			// id.
			Cursor c = country_InformationDAO.getCountryIdByCountryName(
					strCountryCode, appId);
			c.moveToFirst();
			if (c.getCount() > 0) {
				Log.i("getCountryIDByCode", "id_country   = " + c.getInt(0));
				countryId = c.getInt(0);
			}
			c.close();
		} finally {
			// Runs on the UI thread at each row tap; the finally block closes the helper even if
			// the query throws.
			createDatabase.close();
		}
		return countryId;
	}

	/**
	 * Get CO from URL
	 * 
	 * @return result string
	 */
	public String getUpdateCO() {
		String result = "you must check internet or server again";
		BufferedInputStream responseStream = null;
		HttpURLConnection urlConnection = null;

		URL url;
		try {
			// appId goes in the query string although the method is POST, and nothing is written
			// to the request body.
			url = new URL(ApiTravelDoor.UPDATE_CO + "?application_id="
					+ appId);
			Log.i("getUpdateCO", "URL: " + url.toString());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			responseStream = new BufferedInputStream(
					urlConnection.getInputStream());
			result = TravelDoorUtils.convertStreamToString(responseStream);
		} catch (IOException e) {

		} finally {
			// Any IOException is swallowed, leaving result at its default sentence; the connection
			// is disconnected either way.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return result;
	}

	/**
	 * Get array list from view/id
	 * 
	 * @param code
	 * @return int view
	 */
	public int getViewIdFromCode(String code) {
		// The regex strips leading zeros but keeps the last digit: "001" becomes "1", "010"
		// becomes "10" and "000" becomes "0".
		String code2 = code.replaceFirst("^0+(?!$)", "");
		String pack = getPackageName();
		String view = "view" + code2;
		// The id is looked up by name at run time, so "001" resolves to R.id.view1; getIdentifier
		// returns 0 when no id of that name exists.
		return getResources().getIdentifier(view, "id", pack);
	}

	/**
	 * Initialize and declare all UI.
	 * 
	 */
	public void init() {
		ImageView backView = (ImageView) findViewById(R.id.countryoverview_back);
		backView.setOnClickListener(this);

		// Base information
		RelativeLayout view1 = (RelativeLayout) findViewById(R.id.view1);
		// Season
		RelativeLayout view2 = (RelativeLayout) findViewById(R.id.view2);
		// Useful information
		RelativeLayout view3 = (RelativeLayout) findViewById(R.id.view3);
		// Daily Information
		RelativeLayout view4 = (RelativeLayout) findViewById(R.id.view4);
		// Transport Information
		RelativeLayout view5 = (RelativeLayout) findViewById(R.id.view5);
		// Preparation
		RelativeLayout view6 = (RelativeLayout) findViewById(R.id.view6);
		// Arrival Customs
		RelativeLayout view7 = (RelativeLayout) findViewById(R.id.view7);
		// How to get in
		RelativeLayout view8 = (RelativeLayout) findViewById(R.id.view8);
		// Immigration
		RelativeLayout view9 = (RelativeLayout) findViewById(R.id.view9);

		view1.setOnClickListener(this);
		view2.setOnClickListener(this);
		view3.setOnClickListener(this);
		view4.setOnClickListener(this);
		view5.setOnClickListener(this);
		view6.setOnClickListener(this);
		view7.setOnClickListener(this);
		view8.setOnClickListener(this);
		view9.setOnClickListener(this);

		// This runs before setRowVisibility, which can set view9, the row for code "009", visible
		// again if that code has a nonzero count.
		if (appId == 184) {
			view9.setVisibility(View.GONE);
		}

		TextView CountryOverView = (TextView) findViewById(R.id.countryoverview_text);
		TextView base = (TextView) findViewById(R.id.text1);
		TextView season = (TextView) findViewById(R.id.text2);
		TextView useful_info = (TextView) findViewById(R.id.text3);
		TextView dailytips = (TextView) findViewById(R.id.text4);
		TextView transport = (TextView) findViewById(R.id.text5);
		TextView preparation = (TextView) findViewById(R.id.text6);
		TextView arrive_customs = (TextView) findViewById(R.id.text7);
		TextView howtoin = (TextView) findViewById(R.id.text8);

		// Language code "001" selects the Japanese labels; any other value falls back to English.
		if (dataApplication.getFlagLan("lan").equals("001")) {
			CountryOverView.setText(getText(R.string.country_overview_title_jp));
			base.setText(getText(R.string.country_overview_info_jp));
			season.setText(getText(R.string.country_overview_whentogo_jp));
			useful_info.setText(getText(R.string.country_overview_usefulinfo_jp));
			dailytips.setText(getText(R.string.country_overview_dailytips_jp));
			transport.setText(getText(R.string.country_overview_transportation_jp));
			preparation.setText(getText(R.string.country_overview_whattopack_jp));
			arrive_customs.setText(getText(R.string.country_overview_arrival_jp));
			howtoin.setText(getText(R.string.country_overview_howtogetin_jp));
		} else {
			// Set text with en language:
			CountryOverView.setText(getText(R.string.country_overview_title_en));
			base.setText(getText(R.string.country_overview_info_en));
			season.setText(getText(R.string.country_overview_whentogo_en));
			useful_info.setText(getText(R.string.country_overview_usefulinfo_en));
			dailytips.setText(getText(R.string.country_overview_dailytips_en));
			transport.setText(getText(R.string.country_overview_transportation_en));
			preparation.setText(getText(R.string.country_overview_whattopack_en));
			arrive_customs.setText(getText(R.string.country_overview_arrival_en));
			howtoin.setText(getText(R.string.country_overview_howtogetin_en));
		}
	}

	// NOT USE:
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Overload for button back pressed, not use parent's method.
	 * 
	 */
	@Override
	public void onBackPressed() {
		// Back always starts TopActivity and finishes this screen instead of returning to the
		// previous one on the back stack.
		startActivity(new Intent(getApplication(), TopActivity.class));
		finish();
	}

	/**
	 * Override OnClick of view.
	 * 
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.countryoverview_back:
			onBackPressed();
			break;

		// Each of rows 1 to 8 maps to codes "001" to "008"; a tap resolves the id for its code on
		// the UI thread and passes both to the detail screen.
		case R.id.view1:
			// Base information
			sendActivity(getCountryIDByCountryCode("001"), "001");
			break;

		case R.id.view2:
			// Season
			sendActivity(getCountryIDByCountryCode("002"), "002");
			break;

		case R.id.view3:
			// Useful information
			sendActivity(getCountryIDByCountryCode("003"), "003");
			break;

		case R.id.view4:
			// Daily Information
			sendActivity(getCountryIDByCountryCode("004"), "004");
			break;

		case R.id.view5:
			// Transport Information
			sendActivity(getCountryIDByCountryCode("005"), "005");
			break;

		case R.id.view6:
			// Preparation
			sendActivity(getCountryIDByCountryCode("006"), "006");
			break;

		case R.id.view7:
			// Arrival Customs
			sendActivity(getCountryIDByCountryCode("007"), "007");
			break;

		case R.id.view8:
			// How to get in a country
			sendActivity(getCountryIDByCountryCode("008"), "008");
			break;

		case R.id.view9:
			// Immigration
			String app_id = dataApplication.getCurrentAppId("CurrentAppId")
					+ "";
			// The city name is indexed by app id minus 176; ids below 176 are not tracked by name.
			if (Integer.parseInt(app_id) >= 176) {
				trackFirebaseAnalyticsEvent(
						"pages_country_overview",
						"Immigration",
						getResources().getStringArray(R.array.listCityName)[Integer
								.parseInt(app_id) - 176]);
			}
			// Default for app ids the switch does not list; for example 182 gives
			// imigration_kr.html, while 176 to 180 and any unlisted id keep imigration_usa.html.
			String html = "imigration_usa.html";

			switch (Integer.parseInt(app_id)) {
			case 179:
			case 180:
			case 178:
			case 177:
			case 176:
				html = "imigration_usa.html";
				break;
			case 182:
				html = "imigration_kr.html";
				break;
			case 183:
				html = "imigration_tw.html";
				break;
			}
			// The Immigration row does not use the database: it opens a static HTML page titled
			// with the local_information string.
			Intent intent = new Intent(this, StaticURLLink.class);
			intent.putExtra("title", getResources()
					.getString(R.string.local_information));
			intent.putExtra("html", html);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Set up and show values of countires on UI.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countryoverview);
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		context = this;
		// appId and dataApplication must be set before init, which reads both.
		appId = dataApplication.getCurrentAppId("CurrentAppId");
		init();

		// Update when Network available:
		if (TravelDoorUtils.checkInternetStatus(context)) {
			new UpdateCO().execute("");
		} else {
			setRowVisibility();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Override to track every activity open.
	 */
	@Override
	protected void onStart() {
		// Reads the app id again from DataApplication rather than the field, and uses the same 176
		// offset into listCityName as onClick.
		int appId = dataApplication.getCurrentAppId("CurrentAppId");
		if (appId >= 176) {
			trackFirebaseAnalyticsEvent(
					"pages_country_overview",
					"Country_Overview",
					getResources().getStringArray(R.array.listCityName)[appId - 176]);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Send to another activity. CountryOverviewDetailActivity
	 * 
	 * @param _id
	 */
	public void sendActivity(int _id, String code) {
		Intent intent = new Intent(this, CountryOverviewDetailActivity.class);
		intent.putExtra("_id", _id);
		intent.putExtra("code", code);
		// The detail screen sets RESULT_OK when it closes through back.
		startActivityForResult(intent, REQUEST_CODE_CO_ACTIVITY);
	}

	/**
	 * Show/Hide categories which have no content
	 * 
	 */
	public void setRowVisibility() {
		CreateDatabase createDatabase = null;
		try {
			createDatabase = new CreateDatabase(this);
			SQLiteDatabase db = createDatabase.open();
			Country_InformationDAO country_InformationDAO = new Country_InformationDAO(
					db);
			// Each cursor row gives a category code in column 0 and a count in column 1; for "003"
			// with count 5, view3 is made visible.
			Cursor countInfo = country_InformationDAO.getCodeInfoExists(appId);
			if (countInfo.moveToFirst()) {
				do {
					try {
						// Rows are only ever set VISIBLE here; a zero count leaves the row as the
						// layout or init left it.
						if (countInfo.getInt(1) != 0)
							findViewById(getViewIdFromCode(countInfo.getString(0)))
									.setVisibility(View.VISIBLE);
					} catch (Exception ex) {
						// A failing row is logged and skipped so the remaining codes are still
						// processed.
						ex.printStackTrace();
					}
				} while (countInfo.moveToNext());
			}
			countInfo.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (createDatabase != null)
				try {
					createDatabase.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
	}
}
