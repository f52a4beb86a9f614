/*
 * Shows the results of a car hire search as a sortable list. onCreate starts ShowCarHireResult,
 * whose background step gets a session URL plus a first JSON batch, parses it, then polls the
 * session once a second, asking only for websites not yet finished, until no website reports
 * in_progress. Each batch appends to carResultList and fills the website, image and car class maps
 * that the row adapter and the detail intent read. The background thread never touches views: it
 * posts numbered messages to handler, which runs on the UI thread and updates the list, dialog,
 * progress bar, alerts and sort bar. Sorting and row taps then work on the accumulated
 * carResultList.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draledor.traveldoor.bean.CarAgentBean;
import com.draledor.traveldoor.bean.CarResultBean;
import com.draledor.traveldoor.utils.ImageLoader;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and sort buttons. The fields below are shared
 * between the UI thread and the background search, which replaces the three maps and carResultList
 * before it parses anything.
 */
public class CarHireSearchResultActivity extends BaseActivity {
	private ImageView listview_back, increasing_price_img,
			decreasing_price_img;
	private ListView basic_listview;
	private LinearLayout sorting_linear;
	private ProgressBar loading_progressbar;
	private TextView listview_header_text, sort_by_text;
	private String returnSessionUrl;
	/**
	 * Website id to name and logo. A website is added only once it stops reporting in_progress,
	 * and its entry is never replaced afterwards.
	 */
	private HashMap<String, CarAgentBean> carAgentHash;
	/**
	 * Image id from each car to its image URL; a later batch overwrites an id that is already
	 * present.
	 */
	private HashMap<Integer, String> imageHash;
	/**
	 * Car class id to class name, filled from every batch in the same way as imageHash.
	 */
	private HashMap<Integer, String> carClassesHash;
	private CarResultAdapter carResultAdapter;
	/**
	 * Every car from every batch, appended in arrival order. The background task swaps in a fresh
	 * list before its first parse, and the adapter only ever sees copies of it.
	 */
	private ArrayList<CarResultBean> carResultList = new ArrayList<CarResultBean>();
	/**
	 * Read from the intent in onCreate before the task starts; fetchCarResults unboxes it, so it
	 * must not be null by then.
	 */
	private Boolean diffLocation ;
	private JSONObject jObj = null;
	private JSONArray carArray, webArray, imageArray, carClassesArray;
	private Boolean isJapanese = true;
	private ShowCarHireResult showCarHireResult;
	private ProgressDialog pd;
	/**
	 * Rental length used to derive the per-day price; it stays 1 if the stored dates fail to
	 * parse.
	 */
	private int totalNoOfDays = 1;
	public final String DATE_FORMAT = "yyyy-MM-dd";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listview_back:
			onBackPressed();
			break;
		case R.id.increasing_price_img:
			// Sorts carResultList in place; message 0 then hands the adapter a copy of it and
			// redraws the rows in the new order.
			Collections.sort(carResultList, new PriceComparator());
			if (isJapanese) {
				sort_by_text.setText(getResources().getString(
						R.string.hotel_result_sortby_increasing_price_jp));

			} else {
				sort_by_text.setText(getResources().getString(
						R.string.sortby_en)
						+ ": "
						+ getResources().getString(
								R.string.hotel_result_sortby_increasing_price_en));
			}
			increasing_price_img.setImageDrawable(getResources().getDrawable(
					R.drawable.sort_price_lowest));
			decreasing_price_img.setImageDrawable(getResources().getDrawable(
					R.drawable.sort_price_highest_grey));
			handler.sendEmptyMessage(0);
			break;
		case R.id.decreasing_price_img:
			// The reverse of PriceComparator puts the highest total first; cars with equal totals
			// keep their relative order, since Collections.sort is stable.
			Collections.sort(carResultList, Collections.reverseOrder(new PriceComparator()));
			if (isJapanese) {
				sort_by_text.setText(getResources().getString(
						R.string.hotel_result_sortby_decreasing_price_jp));

			} else {
				sort_by_text.setText(getResources().getString(
						R.string.sortby_en)
						+ ": "
						+ getResources().getString(
								R.string.hotel_result_sortby_decreasing_price_en));
			}
			increasing_price_img.setImageDrawable(getResources().getDrawable(
					R.drawable.sort_price_lowest_grey));
			decreasing_price_img.setImageDrawable(getResources().getDrawable(
					R.drawable.sort_price_highest));
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carhire_result);
		init();
		// Must be read before execute below, because the background step branches on it; it is
		// false when the extra is absent.
		diffLocation = getIntent().getBooleanExtra("diffLocation",false);
		// The task is executed once. Its empty string argument reaches fetchCarResults, which does
		// not use it.
		showCarHireResult = new ShowCarHireResult();
		showCarHireResult.execute("");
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
	 * Parses the first batch that came with the session reply into the same list and maps as the
	 * polling loop, skipping websites still in progress, then asks handler to refresh the rows,
	 * close the dialog and show the progress bar. An empty string does nothing. A JSON error stops
	 * parsing at that point, keeps what was already added, and sends no messages.
	 */
	private void Parse(String responseString) {
		if (responseString.length() > 0) {
			try {
				jObj = new JSONObject(responseString);

				if (jObj.has("cars")) {
					carArray = jObj.getJSONArray("cars");
					for (int i = 0; i < carArray.length(); i++) {
						JSONObject carObj = carArray.getJSONObject(i);
						// Each key must be present with the right type, or the getter throws and
						// the rest of the batch is skipped.
						CarResultBean carResultBean = new CarResultBean(carObj.getBoolean("air_conditioning"), carObj.getInt("bags"), carObj.getInt("car_class_id"), carObj.getString("deeplink_url"), carObj.getInt("doors"), carObj.getInt("image_id"), carObj.getBoolean("manual"), carObj.getDouble("price_all_days"), carObj.getInt("seats"), carObj.getString("vehicle"), carObj.getString("website_id"));
						carResultList.add(carResultBean);
					}
				}
				if (jObj.has("websites")) {
					webArray = jObj.getJSONArray("websites");
					for (int j = 0; j < webArray.length(); j++) {
						JSONObject websitesObj = webArray.getJSONObject(j);
						if(!websitesObj.getBoolean("in_progress")){
							String id = websitesObj.getString("id");
							// The first entry for a website id wins; later ones are ignored.
							if(!carAgentHash.containsKey(id)){
								CarAgentBean carAgentBean = new CarAgentBean(id, websitesObj.getString("name"), websitesObj.getString("image_url"));
								carAgentHash.put(id, carAgentBean);
							}
						}
					}
				}
				if(jObj.has("images")) {
					imageArray = jObj.getJSONArray("images");
					for(int k = 0; k < imageArray.length(); k++) {
						JSONObject imgObj = imageArray.getJSONObject(k);
						imageHash.put(imgObj.getInt("id"), imgObj.getString("url"));
						
					}
				}
				if(jObj.has("car_classes")) {
					carClassesArray = jObj.getJSONArray("car_classes");
					for(int l = 0; l < carClassesArray.length(); l++) {
						JSONObject classesObj = carClassesArray.getJSONObject(l);
						carClassesHash.put(classesObj.getInt("id"), classesObj.getString("name"));
					}
				}
				// Handled in this order on the UI thread: rows refresh, then the dialog closes,
				// then the progress bar appears to show that polling goes on.
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			} catch (JSONException je) {
				je.printStackTrace();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Created while the activity is built, so its messages run on the UI thread in the order they
	 * were sent. The codes are 0 refresh rows, 1 close dialog, 2 and 3 show and hide the progress
	 * bar, 4 no results, 5 sort bar and 6 error.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://notify adapter
				// The adapter gets a copy: the polling thread goes on adding to carResultList,
				// and the list view may only see changes that it is told of.
				carResultAdapter.setItemList(new ArrayList<CarResultBean>(carResultList));
				carResultAdapter.notifyDataSetChanged();
				break;
			case 1:// dismiss dialog
				// Message 1 is sent after every batch, so this check makes the repeats harmless
				// once the dialog is gone.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case 2://show progressbar
				loading_progressbar.setVisibility(View.VISIBLE);
				break;
			case 3://hide progressbar
				loading_progressbar.setVisibility(View.GONE);
				break;
			case 4:// show no result for the search
				SkyscannerUtils.showNoResultAlert(CarHireSearchResultActivity.this,
						isJapanese, true);
				break;
			case 5://show sorting option
				// Only the first message 5 sets the default ascending label and slides the bar in;
				// a bar that is already shown keeps whatever the user chose.
				if(sorting_linear.getVisibility() == View.GONE) {
					if (isJapanese) {
						sort_by_text.setText(getResources().getString(R.string.hotel_result_sortby_increasing_price_jp));
					} else {
						sort_by_text.setText(getResources().getString(R.string.sortby_en)
								+ ": "
								+ getResources().getString(R.string.hotel_result_sortby_increasing_price_en));
					}
					increasing_price_img.setImageDrawable(getResources().getDrawable(R.drawable.sort_price_lowest));
					decreasing_price_img.setImageDrawable(getResources().getDrawable(R.drawable.sort_price_highest_grey));
					Animation slide_up_anim = AnimationUtils.loadAnimation(CarHireSearchResultActivity.this, R.anim.abc_slide_in_bottom);
					slide_up_anim.setFillBefore(true);
					sorting_linear.setVisibility(View.VISIBLE);
					sorting_linear.startAnimation(slide_up_anim);
				}				
				break;
			case 6://something went wrong
				String lang;
				String english_text = getResources().getString(R.string.something_went_wrong_en);
				// The flag value "001" picks the Japanese text, as in init.
				lang = dataApplication.getFlagLan("lan");
				if (lang.equals("001")) {
						english_text = getResources()
								.getString(R.string.something_went_wrong_jp);
				} 
				SkyscannerUtils.showAlert(english_text, CarHireSearchResultActivity.this, dataApplication);
			// Case 6 has no break and falls into default, which only breaks.
			default:
				break;
			}

		}
	};

	/**
	 * Binds the views, picks the language from the stored flag, attaches an adapter over an empty
	 * list, computes the rental length and wires the row tap. It runs before the task starts, so
	 * isJapanese, the adapter and totalNoOfDays are ready for onPreExecute and the first redraw.
	 */
	private void init() {
		listview_back = (ImageView) findViewById(R.id.listview_back);
		listview_header_text = (TextView) findViewById(R.id.listview_header_text);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		basic_listview = (ListView) findViewById(R.id.basic_listview);
		sorting_linear = (LinearLayout) findViewById(R.id.sorting_linear);
		sort_by_text = (TextView) findViewById(R.id.sort_by_text);
		increasing_price_img = (ImageView) findViewById(R.id.increasing_price_img);
		decreasing_price_img = (ImageView) findViewById(R.id.decreasing_price_img);
		listview_back.setOnClickListener(this);

		if (dataApplication.getFlagLan("lan").equals("001")) {
			isJapanese = true;
			listview_header_text.setText(R.string.search_result_title_jp);
		} else {
			isJapanese = false;
			listview_header_text.setText(R.string.search_result_title_en);
		}
		carResultAdapter = new CarResultAdapter(
				CarHireSearchResultActivity.this, new ArrayList<CarResultBean>());
		basic_listview.setAdapter(carResultAdapter);
		increasing_price_img.setOnClickListener(this);
		decreasing_price_img.setOnClickListener(this);
		findNoOfDays();
		basic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes carResultList directly. The adapter's copy was taken from
				// it in the same order, and later batches only append, so the two line up.
				CarResultBean carResultBean = carResultList.get(position);
				Intent detailIntent = new Intent(CarHireSearchResultActivity.this, CarHireDetailActivity.class);
				// Price, door and gear strings are read from the tapped row's views, so the detail
				// screen shows them exactly as formatted there.
				detailIntent.putExtra("total_price", ((TextView)view.findViewById(R.id.car_price_text)).getText().toString());
				detailIntent.putExtra("car_name", carResultBean.getVehicle());
				detailIntent.putExtra("no_of_doors",((TextView)view.findViewById(R.id.no_of_door_text)).getText().toString());
				detailIntent.putExtra("no_of_passenger", carResultBean.getSeats());
				detailIntent.putExtra("no_of_luggage", carResultBean.getBags());
				detailIntent.putExtra("aircon", carResultBean.getAirConditioning());
				detailIntent.putExtra("car_gear", ((TextView)view.findViewById(R.id.car_gear_type_text)).getText().toString());
				// May be null when the car's image id has no entry in imageHash.
				detailIntent.putExtra("car_image_url", imageHash.get(carResultBean.getImageId()));
				// A website not yet recorded in carAgentHash (still in progress) has no logo.
				CarAgentBean carAgent = carAgentHash.get(carResultBean.getWebsiteId());
				detailIntent.putExtra("car_agent_image_url", carAgent != null ? carAgent.getImageUrl() : "");
				detailIntent.putExtra("car_agent_deeplink", carResultBean.getDeeplinkUrl());
				detailIntent.putExtra("diffLocation", diffLocation);
				startActivity(detailIntent);
			}
		});
	}
	
	/**
	 * Sets totalNoOfDays to the whole days between the stored pickup and return dates; equal dates
	 * give 0. On a parse error the exception is printed and the previous value, 1 by default,
	 * stays.
	 */
	private void findNoOfDays() {
		String pickupDate = dataApplication.getCarPickupDate();
		String returnDate = dataApplication.getCarReturnDate();
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		try{
		Calendar pickupCal = Calendar.getInstance();
		Calendar returnCal = Calendar.getInstance();
		pickupCal.setTime(format.parse(pickupDate));
		returnCal.setTime(format.parse(returnDate));
		// Both dates have no time part, so the difference is whole days: dates three days apart
		// give 259,200,000 ms / 86,400,000 = 3. It is rounded, as a daylight saving change in
		// between adds or takes an hour.
		long diff = returnCal.getTimeInMillis() - pickupCal.getTimeInMillis();
		long daysDiff = Math.round(diff / (24.0 * 60 * 60 * 1000));
		totalNoOfDays = (int) daysDiff;
		Log.i("Check", "No of Days "+totalNoOfDays);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one row per car from its own list, which setItemList swaps for a copy of carResultList
	 * on each message 0. getCount and getItem use that list instead of the ArrayAdapter's, so a
	 * null list shows no rows.
	 */
	public class CarResultAdapter extends ArrayAdapter<CarResultBean> {
		private Context context;
		private List<CarResultBean> carResult;
		public com.draledor.traveldoor.utils.ImageLoader imageLoader;
		private int carImgWidth, carImgHeight, agentImgWidth, agentImgHeight;

		public CarResultAdapter(final Context context,
				final List<CarResultBean> carResult) {
			super(context, R.layout.carhire_result_list_item, carResult);
			this.context = context;
			this.carResult = carResult;
			imageLoader = new com.draledor.traveldoor.utils.ImageLoader(
					context.getApplicationContext());
			// The image sizes are fixed in dip and turned into pixels for this screen: at density
			// 2.0, 100 dip becomes 200 pixels, and the cast drops any fraction.
			carImgWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
							.getDisplayMetrics());
			carImgHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
							.getDisplayMetrics());
			agentImgWidth =  (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());
			agentImgHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());
		}

		@Override
		public int getCount() {
			return carResult != null ? carResult.size() : 0;
		}

		@Override
		public CarResultBean getItem(int position) {
			return carResult != null ? carResult.get(position) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row brings its ViewHolder as its tag, so the view lookups below run once
			// per inflated row.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.carhire_result_list_item, parent, false);

				holder = new ViewHolder();
				holder.car_img = (ImageView) convertView
						.findViewById(R.id.car_img);
				holder.car_agent_img = (ImageView) convertView.findViewById(R.id.car_agent_img);
				holder.car_name_text = (TextView) convertView
						.findViewById(R.id.car_name_text);
				holder.no_of_door_text = (TextView) convertView
						.findViewById(R.id.no_of_door_text);
				holder.car_price_text = (TextView) convertView
						.findViewById(R.id.car_price_text);
				holder.per_day_price_text = (TextView) convertView
						.findViewById(R.id.per_day_price_text);
				holder.luggage_img = (ImageView) convertView.findViewById(R.id.luggage_img);
				holder.aircon_img = (ImageView) convertView.findViewById(R.id.aircon_img);
				holder.no_of_passenger_text = (TextView) convertView.findViewById(R.id.no_of_passenger_text);				
				holder.no_of_luggage_text = (TextView) convertView.findViewById(R.id.no_of_luggage_text);
				holder.ac_text = (TextView) convertView.findViewById(R.id.ac_text);
				holder.car_gear_type_text = (TextView) convertView.findViewById(R.id.car_gear_type_text);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarResultBean carResultBean = carResult.get(position);

			// If imageHash has no non-empty URL for this car, DisplayImage is not called for the
			// car image.
			if (holder.car_img != null) {
				String carImageUrl = imageHash.get(carResultBean.getImageId());
				if (carImageUrl != null && !carImageUrl.isEmpty()) {
					imageLoader.DisplayImage(carImageUrl, holder.car_img, carImgWidth, carImgHeight);
				} 
			}
			if (holder.car_agent_img != null) {
				// A website still in progress is not in carAgentHash yet, and shows no logo.
				CarAgentBean carAgent = carAgentHash.get(carResultBean.getWebsiteId());
				String carAgentUrl = carAgent != null ? carAgent.getImageUrl() : "";
				if(carAgentUrl.length() > 0) {
					imageLoader.DisplayImage(carAgentUrl, holder.car_agent_img, agentImgWidth, agentImgHeight);
				}
			}
			holder.car_name_text.setText(carResultBean.getVehicle());
			if (isJapanese) {
				// The Japanese text joins the count and its suffix with no space; the English text
				// puts one between them.
				holder.no_of_door_text.setText(carResultBean.getDoors() + getResources().getString(R.string.carhire_result_doors_jp));
			} else {
				holder.no_of_door_text.setText(carResultBean.getDoors() + " " + getResources()
						.getString(R.string.carhire_result_doors_en));
			}
			// price_all_days is the total for the whole rental and is shown as it is.
			Double price = carResultBean.getPriceAlLDays();
			String priceFormat = SkyscannerUtils.getFormattedCurrency(price, dataApplication);
			holder.car_price_text.setText(priceFormat);
			// The per-day price is the total over totalNoOfDays: a total of 300 over 3 days shows
			// 100. With 0 days, Double division gives Infinity, or NaN for a zero total, instead
			// of throwing.
			price = (price / totalNoOfDays);
			priceFormat = SkyscannerUtils.getFormattedCurrency(price, dataApplication);
			if (isJapanese) {
				holder.per_day_price_text.setText(getResources().getString(R.string.carhire_result_perday_jp) +priceFormat);
			} else {
				holder.per_day_price_text.setText(priceFormat +getResources().getString(R.string.carhire_result_perday_en));
			}
			holder.no_of_passenger_text.setText(carResultBean.getSeats()+"");
			// The luggage count and icon are hidden when the car has no bags and shown again
			// otherwise, so a recycled row does not keep the previous car's state.
			if(carResultBean.getBags() > 0) {
				holder.no_of_luggage_text.setText(carResultBean.getBags()+"");
				holder.no_of_luggage_text.setVisibility(View.VISIBLE);
				holder.luggage_img.setVisibility(View.VISIBLE);
			} else {
				holder.no_of_luggage_text.setVisibility(View.GONE);
				holder.luggage_img.setVisibility(View.GONE);
			}
			if(carResultBean.getAirConditioning()) {
				if (isJapanese) {
					holder.ac_text.setText(getResources().getString(R.string.carhire_result_aircon_jp));
				} else {
					holder.ac_text.setText(getResources().getString(R.string.carhire_result_aircon_en));
				}
				holder.aircon_img.setVisibility(View.VISIBLE);
				holder.ac_text.setVisibility(View.VISIBLE);
			} else {
				holder.aircon_img.setVisibility(View.GONE);
				holder.ac_text.setVisibility(View.GONE);
			}
			// Manual or automatic text; the detail screen later reads this very text back from the
			// row.
			if(carResultBean.getManual()) {
				if (isJapanese) {
					holder.car_gear_type_text.setText(getResources().getString(R.string.carhire_result_manual_jp));
				} else {
					holder.car_gear_type_text.setText(getResources().getString(R.string.carhire_result_manual_en));
				}
			} else {
				if (isJapanese) {
					holder.car_gear_type_text.setText(getResources().getString(R.string.carhire_result_auto_jp));
				} else {
					holder.car_gear_type_text.setText(getResources().getString(R.string.carhire_result_auto_en));
				}
			}
			
				
			return convertView;
		}

		/**
		 * Returns the adapter's current list itself, not a copy.
		 */
		public List<CarResultBean> hotelResult() {
			return carResult;
		}

		/**
		 * Stores the caller's list itself; message 0 hands it a copy of carResultList, so the
		 * rows change only with notifyDataSetChanged.
		 */
		public void setItemList(List<CarResultBean> carResultList) {
			this.carResult = carResultList;
		}

	}

	/**
	 * Holds a row's child views as the row's tag; getView fills it once per inflated row.
	 */
	static class ViewHolder {
		public ImageView car_img,car_agent_img,luggage_img,aircon_img;
		public TextView car_name_text, no_of_door_text, car_price_text,
				per_day_price_text, no_of_passenger_text, no_of_luggage_text, ac_text, car_gear_type_text;

	}

	/**
	 * Orders cars by total price, lowest first, with equal totals comparing as 0. For example,
	 * totals 120 and 95 give 1, so the 95 car goes first.
	 */
	private class PriceComparator implements Comparator<CarResultBean> {

		@Override
		public int compare(CarResultBean car1, CarResultBean car2) {
			return car1.getPriceAlLDays() < car2.getPriceAlLDays() ? -1 : car1.getPriceAlLDays() > car2.getPriceAlLDays() ? 1
					: 0;
		}
	}
	/**
	 * Runs the whole search: onPreExecute shows a modal dialog on the UI thread, doInBackground
	 * polls on a worker thread, and onPostExecute, back on the UI thread, sorts and shows the
	 * results or a no-result alert.
	 */
	private class ShowCarHireResult extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Display progress dialog before downloading data
			pd = new ProgressDialog(CarHireSearchResultActivity.this);
			String dialogMsg = "";
			if (isJapanese) {
				dialogMsg = (String) getText(R.string.general_loading_jp);
			} else {
				dialogMsg = (String) getText(R.string.general_loading_en);
			}
			pd.setMessage(dialogMsg);
			// The dialog cannot be dismissed by touch or by the back key; only message 1 closes
			// it.
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return fetchCarResults(params);
		}

		/**
		 * Builds the session request from stored search values, splits the reply, parses the first
		 * batch and polls. Returns the last polled response body, or "" if no poll ran;
		 * onPostExecute does not use it and reads carResultList instead.
		 */
		protected String fetchCarResults(String... arg0) {
			String response = "";
			// Date and time are joined with a "T" and URL-encoded with the platform default
			// charset by the one-argument encode.
			String pickupDate = URLEncoder.encode(dataApplication.getCarPickupDate()+"T"+dataApplication.getCarPickupTime());
			String returnDate = URLEncoder.encode(dataApplication.getCarReturnDate()+"T"+dataApplication.getCarReturnTime());
			// Every "-sky" in the stored id is removed. The return location is the pickup one
			// unless diffLocation is true.
			String carPickupLocationId = dataApplication.getCarPickupLocationId().replaceAll("-sky", "");
			String carReturnLocationId = carPickupLocationId;
			if(diffLocation) {
				carReturnLocationId = dataApplication.getCarReturnLocationId().replaceAll("-sky", "");
			}
			
			String wholeUrl = "";
			String ipAddress = getLocalIpAddress();
			Log.i("IP", "User IP address: "+ipAddress);
			// The reply packs the session URL, then the "******" marker, then the first JSON
			// batch. The marker must be present: indexOf returns -1 otherwise and substring
			// throws.
			wholeUrl = TravelDoorUtils.getCarHireSessionUrl(dataApplication.getCurrencyCode(), TravelDoorUtils.getLocale(dataApplication), carPickupLocationId, carReturnLocationId, pickupDate, returnDate, dataApplication.getDriverAge(), URLEncoder.encode(ipAddress == null ? "" : ipAddress));			
			returnSessionUrl = wholeUrl.substring(0, wholeUrl.indexOf("******"));
			boolean allSearchComplete = false;
			// An empty session part means there is no session, so the dialog closes and the error
			// alert shows. The loop is skipped, so onPostExecute finds no cars and also sends
			// message 4.
			if(returnSessionUrl.length() <= 0) {
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(6);
			} else {
				// Drops the exclusion parameter from the session URL, since the loop appends its
				// own list of finished websites. The URL must contain it, or substring throws as
				// above.
				returnSessionUrl = returnSessionUrl.substring(0, returnSessionUrl.indexOf("&deltaExcludeWebsites="));
				Log.i("Car Hire Search", "session Url: "+returnSessionUrl);
				String excludedWebSites = "";
				// The maps are null until here, and the list is replaced, so Parse and the loop
				// fill new containers.
				carAgentHash = new HashMap<String, CarAgentBean>();
				imageHash = new HashMap<Integer, String>();
				carClassesHash = new HashMap<Integer, String>();
				carResultList = new ArrayList<CarResultBean>();
				
				// The first batch is the part after the six-character marker.
				Parse(wholeUrl.substring(wholeUrl.indexOf("******") + 6));
				try {
					// Polls once a second while the last parsed batch had a website in_progress.
					// An empty reply keeps the previous flag, so an empty first reply ends the
					// loop but one after an in-progress batch polls again. A JSON error after the
					// flag reset ends the loop unless a website was already seen in progress.
					do {
						// Finished websites are sent as a list joined by "%2C", the URL encoding
						// of a comma, so later replies leave them out.
						if(excludedWebSites.length() > 0) {
							response = TravelDoorUtils.getHotelResultBySessionUrl(returnSessionUrl+"&deltaExcludeWebsites="+excludedWebSites);
						} else {
							response = TravelDoorUtils.getHotelResultBySessionUrl(returnSessionUrl);
						}
						if (response.length() > 0) {
							allSearchComplete = false;
							try {
								jObj = new JSONObject(response);					
								if (jObj.has("cars")) {
									carArray = jObj.getJSONArray("cars");
									for (int i = 0; i < carArray.length(); i++) {
										JSONObject carObj = carArray.getJSONObject(i);
										CarResultBean carResultBean = new CarResultBean(carObj.getBoolean("air_conditioning"), carObj.getInt("bags"), carObj.getInt("car_class_id"), carObj.getString("deeplink_url"), carObj.getInt("doors"), carObj.getInt("image_id"), carObj.getBoolean("manual"), carObj.getDouble("price_all_days"), carObj.getInt("seats"), carObj.getString("vehicle"), carObj.getString("website_id"));
										carResultList.add(carResultBean);
									}
								}								
								if (jObj.has("websites")) {
									webArray = jObj.getJSONArray("websites");
									for (int j = 0; j < webArray.length(); j++) {
										JSONObject websitesObj = webArray.getJSONObject(j);	
										// Despite its name, allSearchComplete turns true when any
										// website is still in_progress, and that keeps the loop
										// going.
										if(!allSearchComplete && websitesObj.getBoolean("in_progress")) {
											allSearchComplete = true;
										}
										if(!websitesObj.getBoolean("in_progress")) {
											String id = websitesObj.getString("id");
											if(!carAgentHash.containsKey(id)){
												CarAgentBean carAgentBean = new CarAgentBean(id, websitesObj.getString("name"), websitesObj.getString("image_url"));
												carAgentHash.put(id, carAgentBean);
											}
										
											// Each finished id is added once: with ids 12 and then
											// 34 finished, the list reads "12%2C34". An empty list
											// splits to one empty string, which matches no real
											// id.
											if(!Arrays.asList(excludedWebSites.split("%2C")).contains(id)) {
												if(excludedWebSites.length() > 0) {
													excludedWebSites += "%2C" + id;
												} else  {
													excludedWebSites += id;
												}
											}
										}
									}
								}
								if(jObj.has("images")) {
									imageArray = jObj.getJSONArray("images");
									for(int k = 0; k < imageArray.length(); k++) {
										JSONObject imgObj = imageArray.getJSONObject(k);
										imageHash.put(imgObj.getInt("id"), imgObj.getString("url"));
										
									}
								}
								if(jObj.has("car_classes")) {
									carClassesArray = jObj.getJSONArray("car_classes");
									for(int l = 0; l < carClassesArray.length(); l++) {
										JSONObject classesObj = carClassesArray.getJSONObject(l);
										carClassesHash.put(classesObj.getInt("id"), classesObj.getString("name"));
									}
								}
								handler.sendEmptyMessage(0);
								handler.sendEmptyMessage(1);
								handler.sendEmptyMessage(2);
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						} else {
							// An empty reply still closes the dialog and keeps the progress bar
							// showing.
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessage(2);
						}
						try {
							// Waits one second before the next poll; an interrupt only cuts the
							// wait short.
							Thread.sleep(1000);							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
					} while(allSearchComplete);					
				} catch(Exception e) {
					e.printStackTrace();
				}
				Log.i("IP", "Session: "+ returnSessionUrl);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// Runs after the loop ends. The final sort gives the ascending order that the default
			// label of message 5 announces.
			if (carResultList.size() <= 0) {
				handler.sendEmptyMessage(4);
			} else {
				Collections.sort(carResultList, new PriceComparator());
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(5);
			}
			// Sent in both branches, after 4 or after 0 and 5, so the progress bar is hidden once
			// the search ends.
			handler.sendEmptyMessage(3);			
		}
	}
	/**
	 * Returns the first non-loopback IPv4 address found over all network interfaces, in the order
	 * the system lists them. It returns null if there is none or the listing fails, and the caller
	 * then sends "".
	 */
	public String getLocalIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address  ) {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
	    } catch (Exception ex) {
	        Log.e("IP Address", ex.toString());
	    }
	    return null;
	}
}
