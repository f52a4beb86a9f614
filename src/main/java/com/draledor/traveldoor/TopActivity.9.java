package com.draledor.traveldoor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.HttpMethods;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.jaldevik.portal.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopActivity extends BaseActivity implements
		View.OnClickListener,PopUpDialogFragment.PopUpDialogListener
{
	private Context context;
	String cityCode;
	private TextView citytop_temp;
	private TextView citytop_time;
	private ImageView citytop_weather_img;
	private int appId = 0;
	UpdateFeature updateFeatureTask;
	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;
	PostDataCommentToServerSync postCommentTask;
	public DataApplication dataApplication;
	CreateDatabase database = null;
	BroadcastReceiver topActivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("TopActivity"))
			{
			}
			if (intent.getAction().equals(
					"TopActivity_back"))
			{
			}
		}
	};
	
	private class RegisterCouponCountToServer extends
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
				String unregisteredCouponCount = dataApplication
						.getUnregisterdCouponCount();
				// The stored value is inserted as-is, so it must already be valid JSON array
				// content. For example, "3" gives {"coupon_count":[3]}.
				String couponList = "{\"coupon_count\":[" + unregisteredCouponCount + "]}";
				System.out.println("unregisteredCouponCount "+couponList);
				if (unregisteredCouponCount.length() > 0)
					isRegistered = TravelDoorUtils
							.sendCouponCountByHttpPost(couponList);
				if (isRegistered) 
				{
					// The value is cleared only after a successful send, so a failed send is
					// retried with the same value.
					dataApplication.setUnregisterdCouponCount("");
				}
			}
			return "";
		}
	}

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

				// This is checked again after the network call. If the task was cancelled, the ids
				// stay unregistered even when the server accepted them.
				if (!(this.isCancelled()))
				{
					if (isRegistered) 
					{
						dataApplication.setUnregisterdFavoriteStoreIds("");
						String registeredFavoriteStoreIds = unregisteredFavoriteStoreIds;
						// New ids are appended with a comma. For example, "1,2" plus "3" gives
						// "1,2,3". When nothing was registered before, the ids are used alone.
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

	public class UpdateWeatherForecastTask extends
			AsyncTask<String, String, String>
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String forecastDate = "";
		double longitude;
		double latitude;
		Double temperature;
		String iconName;
		String timeText;

		@Override
		protected String doInBackground(String... params)
		{
			citytop_weather_img = (ImageView) findViewById(R.id.citytop_weather_img);
			citytop_temp = (TextView) findViewById(R.id.citytop_temp);
			citytop_time = (TextView) findViewById(R.id.citytop_time);
			
			String mapCoord = dataApplication
					.getSKPreinstalledMapCoord("Coord" + appId);
			// Without coordinates the task stops here. timeText stays null, so onPostExecute hides
			// the whole forecast layout.
			if (mapCoord.length() == 0) 
			{
				return "";
			}
			try {
				// Coordinates are stored as "lat:lon". A missing or non-numeric part throws and
				// ends the task the same way as no coordinates.
				latitude = Double.parseDouble(mapCoord.split(":")[0].trim());
				longitude = Double.parseDouble(mapCoord.split(":")[1].trim());
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
			
			String responseContent = dataApplication
					.getWeatherForcastInfo("INFO_" + appId);
			
			if(getLatestForecast())
			{
				HttpMethods httpMethod = new HttpMethods();
				String content = "";
	
				// An appId without a case here leaves content empty, so the cache stays unchanged.
				switch(appId)
				{
					case 176:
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
				// The date and content are saved only on a non-empty response. A failed fetch is
				// retried on the next run, and the older cached INFO is still used.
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
					// Picks the first entry whose "dt" is later than now. When every entry is in
					// the past, forecastInfo ends as null and nothing is shown.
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
						// OpenWeatherMap icon codes end in "d" or "n". Dropping the last character
						// maps "10d" and "10n" both to "ic_weather_10", so day and night share one
						// drawable.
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
				if (iconName != null) {
					int resID = getResources().getIdentifier(iconName,
							"drawable", getPackageName());
					citytop_weather_img.setImageResource(resID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// There are three outcomes. With time and temperature, both are shown. With time only,
			// the icon, temperature and divider are hidden. With neither, the whole layout is
			// hidden.
			if (timeText != null) {
				citytop_time.setText(timeText);
				if (temperature != null) {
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
		 * Returns true when a fetch is needed: nothing stored yet, or the stored date is not today
		 * in the device's zone. It also sets forecastDate, which the caller stores after a
		 * successful fetch. Because of that, this must run before that store.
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
