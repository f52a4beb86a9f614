/*
 * Lists the city guides held in the local Applications table and lets the user open or fetch one.
 * onCreate fills the list from the database at once and, only when the network is up, starts
 * RefreshCitiesTask, whose onPostExecute reloads the list once the table matches the server. A tap
 * opens a city whose data is already on the device, warns when offline, or runs DownloadCityTask,
 * which calls openCity when it succeeds. The cities list is cleared and refilled only by
 * loadCities, which runs from onCreate and from onPostExecute, and the adapter and click handler
 * index into it by position. The downloading column of a city's row stops a second download of the
 * same city while one is running.
 */
package com.draledor.traveldoor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.bean.ApplicationsBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.DeleteCountryDB;
import com.draledor.traveldoor.parser.ApplicationsTable;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DownloadPdf;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.draledor.traveldoor.utils.Unzip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import jp.co.jaldevik.portal.R;

/**
 * The city list: the city guides of the Applications table, refreshed from LIST_APPLICATION.
 * A city that is not on the device yet is downloaded on a pick (its map code and its data zip,
 * unzipped into the city folder); then its city top opens.
 */
public class AddInActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private DataApplication dataApplication;
	private Context context;
	/**
	 * Language code from the application; it picks the localized strings and is a path segment of
	 * the data download.
	 */
	private String lan;
	/**
	 * Positions here are the adapter's positions, so onItemClick can index it directly.
	 */
	private ArrayList<ObjectCity> cities = new ArrayList<ObjectCity>();
	private CityAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_in);
		context = this;
		dataApplication = (DataApplication) getApplication();
		dataApplication.setIsFromAddInActivity(true);
		lan = dataApplication.getFlagLan("lan");

		((TextView) findViewById(R.id.add_in_title)).setText(TravelDoorUtils.getStringWithLan(context, "top_select_travel_", lan));
		findViewById(R.id.add_in_back).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.add_in_list);
		adapter = new CityAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// The stored list shows first so the screen works offline; the server refresh then
		// replaces it when it finishes.
		loadCities();
		if (TravelDoorUtils.checkInternetStatus(context)) {
			new RefreshCitiesTask().execute();
		}
	}

	/**
	 * Reads every city of the Applications table in id order. A deep link's city (extras sort and
	 * cityCodeSort, an app id) is moved to the top.
	 */
	private void loadCities() {
		// Cleared first so that the reload after a refresh does not add every city twice.
		cities.clear();
		CreateDatabase db = new CreateDatabase(context);
		Cursor c = new ApplicationsDAO(db.open()).getAllApplications();
		while (c.moveToNext()) {
			ObjectCity city = new ObjectCity();
			city.set_id(c.getInt(c.getColumnIndex("_id")));
			city.setName(c.getString(c.getColumnIndex("name")));
			city.setCountry(c.getString(c.getColumnIndex("country")));
			city.setUpdated_date(c.getString(c.getColumnIndex("updated_date")));
			city.setDownload_flag(c.getInt(c.getColumnIndex("download_flag")));
			city.setDownloading(c.getInt(c.getColumnIndex("downloading")));
			city.setCity_code(c.getString(c.getColumnIndex("city_code")));
			city.setApplication_icon(c.getString(c.getColumnIndex("application_icon")));
			// Both extras must be present for the move: with sort false or no cityCodeSort (0),
			// every row keeps id order. With sort true and cityCodeSort 12, the row whose _id is
			// 12 goes to index 0 and the rest follow in id order.
			if (getIntent().getBooleanExtra("sort", false) && city.get_id() == getIntent().getIntExtra("cityCodeSort", 0)) {
				cities.add(0, city);
			} else {
				cities.add(city);
			}
		}
		c.close();
		db.close();
		// The adapter reads cities directly, so it must be told after the list is rebuilt.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_in_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always opens TravelDoorTopActivity and finishes this screen, whatever screen came
		// before.
		startActivity(new Intent(context, TravelDoorTopActivity.class));
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ObjectCity city = cities.get(position);
		// A download_flag of 1 marks a city whose data is on the device.
		if (city.getDownload_flag() == 1) {
			openCity(city);
		} else if (!TravelDoorUtils.checkInternetStatus(context)) {
			TravelDoorUtils.showDialog(TravelDoorUtils.getStringWithLan(context, "slide_network_alert_", lan), context);
		} else {
			new DownloadCityTask(city).execute();
		}
	}

	private void openCity(ObjectCity city) {
		// The app id and city code go on the shared application object before the city top starts,
		// since that screen reads them from there.
		dataApplication.setCurrentAppId("CurrentAppId", city.get_id());
		dataApplication.setCityCode("CityCode", city.getCity_code());
		startActivity(new Intent(context, TopActivity.class));
		finish();
	}

	/**
	 * Brings the table in line with the server's list: new cities are added, known ones renamed,
	 * and cities the server no longer lists are removed with their rows.
	 */
	private class RefreshCitiesTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			String data = TravelDoorUtils.getDataFromInternet(ApiTravelDoor.LIST_APPLICATION);
			// An answer with no "{" is not parsed and counts as no data. An empty map returns
			// false before the database is opened, so a failed or empty answer never removes any
			// city and the list is not reloaded.
			HashMap<Integer, ApplicationsBean> apps = data.contains("{") ? ApplicationsTable.parse(data, dataApplication) : new HashMap<Integer, ApplicationsBean>();
			if (apps.isEmpty()) {
				return false;
			}
			CreateDatabase db = new CreateDatabase(context);
			SQLiteDatabase sqlite = db.open();
			ApplicationsDAO dao = new ApplicationsDAO(sqlite);
			// Ids are read before the inserts, so the removal loop below only looks at rows that
			// existed before this sync.
			Set<Integer> known = dao.getAllApplicationsId();
			for (ApplicationsBean app : apps.values()) {
				if (known.contains(app.get_id())) {
					// Only the name, icons and light flag are updated, so a known city keeps its
					// download state, update date and city code.
					dao.updateApplicationsById(app.getName(), app.getApplication_icon(), app.getIcon_url(), app.get_id(), app.getIsLightFlg());
				} else {
					dao.insertApplications(app.get_id(), app.getName(), app.getCountry(), app.getLanguage(), app.getPlatform(),
							app.getRegisted_date(), app.getDl_number(), app.getUpdated_date(), app.getInserted_date(),
							app.getDownload_flag(), app.getApplication_icon(), app.getDownloading(), app.getCity_code(),
							app.getIcon_url(), app.getUpdate_number(), app.getIsLightFlg());
				}
			}
			// For each city the server dropped, its stores, categories, coupons, comments,
			// features and bookmarks are deleted before its Applications row.
			DeleteCountryDB delete = new DeleteCountryDB(sqlite);
			for (int appId : known) {
				if (!apps.containsKey(appId)) {
					delete.deleteLCO_storeByApp_id(appId);
					delete.deleteCategoriesByApp_id(appId);
					delete.deleteCouponByApp_id(appId);
					delete.deleteCommentsByApp_id(appId);
					delete.deleteFeatureByApp_id(appId);
					delete.deleteBookMarkByApp_id(appId);
					dao.deleteApplicationById(appId);
				}
			}
			db.close();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean changed) {
			// Runs on the UI thread, where loadCities may touch the list and adapter.
			if (changed) {
				loadCities();
			}
		}
	}

	/**
	 * Downloads a city: its map code and coordinate (kept as the map download keeps them), then its
	 * data zip, unzipped into the city folder. The city keeps its update date, so the city top's
	 * first update brings all its stores.
	 */
	private class DownloadCityTask extends AsyncTask<Void, Void, Boolean> {
		private final ObjectCity city;
		private ProgressDialog progressDialog;

		DownloadCityTask(ObjectCity city) {
			this.city = city;
		}

		@Override
		protected void onPreExecute() {
			// Not indeterminate and not cancelable, so the user cannot leave the dialog while the
			// download runs.
			progressDialog = ProgressDialog.show(context, "", TravelDoorUtils.getStringWithLan(context, "general_download_progress_", lan), false, false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			CreateDatabase db = new CreateDatabase(context);
			ApplicationsDAO dao = new ApplicationsDAO(db.open());
			// A row already marked downloading means another task is on this city; the task then
			// ends as a failure and shows the failure dialog.
			Cursor running = dao.getApplicationsByIdAndDownloading(city.get_id(), 1);
			boolean busy = running.getCount() > 0;
			running.close();
			if (busy) {
				db.close();
				return false;
			}
			// Marked before any network work; the reset below runs on every path past this point,
			// including exceptions, because the catch does not rethrow.
			dao.updateApplicationsDownloading(1, city.get_id());
			boolean done = false;
			try {
				String answer = TravelDoorUtils.getDataFromInternet(new ApiTravelDoor().downloadFileFromURL(city.get_id()));
				JSONObject urls = new JSONObject(answer);
				// Keys carry the app id, so city 7 is stored under "Code7" and "Coord7".
				dataApplication.setSKPreinstalledMapCode("Code" + city.get_id(), urls.getString("zentatec_mapcode"));
				dataApplication.setSKPreinstalledMapCoord("Coord" + city.get_id(), urls.getString("map_coordinate"));

				// One fixed zip path is used for every city and the file is deleted after
				// unzipping.
				File zip = new File(TravelDoorConstant.PATH_SD_CARD + "/android_app_data.zip");
				if (DownloadPdf.DownloadFile(ApiTravelDoor.URL_ANDROID_DATA + "/" + lan + "/" + city.getCity_code() + "/android_app_data.zip", zip)) {
					new Unzip().unzipFile(zip.getPath(), new TravelDoorConstant().path_city(city.getCity_code(), lan));
					zip.delete();
					// Records the download in the table, and the in-memory city is flagged too so
					// it matches the row.
					dao.updateApplicationsDownloadTime(1, city.getUpdated_date(), city.get_id(), TravelDoorUtils.getNameByTime());
					city.setDownload_flag(1);
					done = true;
				}
			} catch (Exception e) {
				// A network error, a missing JSON key or an unzip failure all leave done false.
				e.printStackTrace();
			}
			dao.updateApplicationsDownloading(0, city.get_id());
			db.close();
			return done;
		}

		@Override
		protected void onPostExecute(Boolean done) {
			// Dismissed before either outcome, so the dialog never stays over the next screen or
			// the alert.
			progressDialog.dismiss();
			if (done) {
				openCity(city);
			} else {
				TravelDoorUtils.showDialog(TravelDoorUtils.getStringWithLan(context, "add_in_download_failed_", lan), context);
			}
		}
	}

	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the cities' table ids, not list positions.
			return cities.get(position).get_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.add_in_item, parent, false);
			}
			ObjectCity city = cities.get(position);
			((TextView) convertView.findViewById(R.id.add_in_item_name)).setText(city.getName());
			((TextView) convertView.findViewById(R.id.add_in_item_state)).setText(city.getDownload_flag() == 1
					? TravelDoorUtils.getStringWithLan(context, "add_in_downloaded_", lan) : "");
			return convertView;
		}
	}
}
