/*
 * Loads hotel search results in the background, lists them with price, stars, popularity and a
 * thumbnail, and lets the user re-sort them or open one hotel's details. ShowHotelResult makes a
 * first request that returns a session URL plus a JSON body, then polls that URL once a second
 * until the status is COMPLETE, the body is empty or the task is cancelled. Each body goes through
 * Parse, which swaps in new price, hotel, image host and amenity data. The background thread
 * touches no views: it posts numbered messages to handler, whose cases refresh the list, dismiss
 * the dialog, toggle the progress bar, sort and relabel, and animate the sort popup.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.HotelResultBean;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.ImageLoader;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps on the back arrow, the sort bar and every popup row all arrive in onClick, because each
 * view is registered with this activity as its click listener.
 */
public class HotelSearchResultActivity extends BaseActivity {
	/**
	 * The popup row views are looked up again on each openSortByPopup call, since every call
	 * inflates a fresh popup layout.
	 */
	private TextView listview_header_text, sort_by_text, sort_by_header, sort_popularity_row,
			sort_star_decreasing_row, sort_star_increasing_row, sort_price_decreasing_row,
			sort_price_increasing_row, sort_hotel_name_row, sort_cancel_row;
	private ListView basic_listview;
	private ProgressBar loading_progressbar;
	private ProgressDialog pd;
	private ImageView listview_back, sorting_img;
	private LinearLayout sorting_linear;
	private PopupWindow mPopupWindow;
	private RelativeLayout hotel_result_layout;
	/**
	 * Set only in openSortByPopup, so it stays null until the popup has been opened once; message
	 * 5 animates it.
	 */
	private View sorting_background;

	/**
	 * Parse replaces this list wholesale, and message 4 sorts it in place. The adapter is handed
	 * this same object by message 0, so both always see the same order.
	 */
	private ArrayList<HotelResultBean> hotelResultArray = new ArrayList<HotelResultBean>();
	private HotelResultAdapter hotelResultAdapter;

	/**
	 * returnSessionUrl is the part of the first response before the marker; it is polled and
	 * passed to HotelDetailActivity. roomsNights is built once in init and shown under every row.
	 * imageHost prefixes each image key and stays empty until a body carries image_host_url.
	 */
	private String returnSessionUrl, roomsNights = "", imageHost = "";
	/**
	 * Maps amenity id, as a decimal string, to its name; stays null until a body carries a
	 * non-empty amenities array.
	 */
	private HashMap<String, String> amenitiesHash;
	/**
	 * Keyed by hotel id; hotels whose first agent price has no price_total are stored as 0.0.
	 */
	private HashMap<Integer, Double> pricesHashMap = new HashMap<Integer, Double>();
	/**
	 * Kept as a field so a back press or a row tap can cancel the polling.
	 */
	private ShowHotelResult showHotelResultAsyncTask;

	/**
	 * 0 means message 4 only closes the popup without sorting; 1 to 6 pick one of the comparators
	 * below.
	 */
	private int sortType = 0;
	private final int SORTBY_POPULARITY = 1,
		SORTBY_STARS_DECREASE = 2,
		SORTBY_STARS_INCREASE = 3,
		SORTBY_PRICE_DECREASE = 4,
		SORTBY_PRICE_INCREASE = 5,
		SORTBY_HOTEL_NAME = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_result);
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);

		// init must run before the task starts, because messages from the task use the adapter and
		// progress bar that init sets up.
		init();
		
		// An AsyncTask instance can run only once, so one is created per activity.
		showHotelResultAsyncTask = new ShowHotelResult();
		showHotelResultAsyncTask.execute("");
	}
	
	/**
	 * Fills the prices, hotel list, image host and amenity names from one response body. Each is
	 * filled on its own and then handed over, as the UI thread reads them. A JSON error stops
	 * parsing; a part it left half filled is dropped and the earlier one kept.
	 */
	private void Parse(JSONObject jObj) {
		try {
			if(jObj.has("hotels_prices")) {
				JSONArray hotel_price_array = jObj.getJSONArray("hotels_prices");
				if(hotel_price_array.length() > 0) {
					HashMap<Integer, Double> pricesHashMap = new HashMap<Integer, Double>();
					for(int i = 0; i<hotel_price_array.length(); i++) {
						// The price is read from the first entry of agent_prices; without
						// price_total the hotel gets 0.0, which the hotel loop below then drops.
						if(hotel_price_array.getJSONObject(i).getJSONArray("agent_prices").getJSONObject(0).has("price_total")) {
							pricesHashMap.put(hotel_price_array.getJSONObject(i).getInt("id"), hotel_price_array.getJSONObject(i).getJSONArray("agent_prices").getJSONObject(0).getDouble("price_total"));
						} else {
							pricesHashMap.put(hotel_price_array.getJSONObject(i).getInt("id"), 0.0);
						}

					}
					this.pricesHashMap = pricesHashMap;
				}
			}

			// getJSONArray throws when the body has no hotels key, and the catch then skips the
			// image host and amenity parts as well.
			JSONArray hotels_array = jObj.getJSONArray("hotels");
			if(hotels_array.length() > 0) {
				ArrayList<HotelResultBean> hotelResultArray = new ArrayList<HotelResultBean>();
				for(int i = 0; i<hotels_array.length(); i++) {
					JSONObject hotels_obj = hotels_array.getJSONObject(i);
					// A hotel without popularity gets 0, so it sorts last when sorting by
					// popularity.
					int popularity = 0;
					if(hotels_obj.has("popularity")) {
						popularity = hotels_obj.getInt("popularity");
					}
					int hotelId = hotels_obj.getInt("hotel_id");
					HotelResultBean hotelResultBean = new HotelResultBean(hotels_obj.getInt("hotel_id"),
						hotels_obj.getString("name"),
						popularity,
						hotels_obj.getInt("star_rating"),
						hotels_obj.getDouble("latitude"),
						hotels_obj.getDouble("longitude"),
						hotels_obj.getJSONObject("images").toString(),
						hotels_obj.getInt("hotel_id"),
						hotels_obj.getJSONArray("amenities").toString());
					// This reads the field, so the price map comes from this body or, if this body
					// had none, from an earlier one. A hotel is listed only when its price is
					// above zero.
					if(pricesHashMap.containsKey(hotelId)) {
						if(pricesHashMap.get(hotelId)>0) hotelResultArray.add(hotelResultBean);
					}
				}
				this.hotelResultArray = hotelResultArray;
			}
			if(jObj.has("image_host_url")) {
				String imageHost = jObj.getString("image_host_url");
				if(!imageHost.regionMatches(true, 0, "http", 0, 4)) {
					imageHost = "http://" + imageHost;
				}
				this.imageHost = imageHost;
			}
			if(jObj.has("amenities")) {
				if(jObj.getJSONArray("amenities").length()>0) {
					HashMap<String, String> amenitiesHash = new HashMap<String, String>();
					JSONArray jAmeArray = jObj.getJSONArray("amenities");
					for(int h = 0; h<jAmeArray.length(); h++) {
						JSONObject amenitiesJson = jAmeArray.getJSONObject(h);
						String amenitiesId = "" + amenitiesJson.getInt("id");
						String amenitiesName = amenitiesJson.getString("name");
						amenitiesHash.put(amenitiesId, amenitiesName);
					}
					this.amenitiesHash = amenitiesHash;
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class ShowHotelResult extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			String loadingText = "";
			pd = new ProgressDialog(HotelSearchResultActivity.this);
			// A language flag of "001" selects the _jp strings; any other value selects the _en
			// ones.
			if(dataApplication.getFlagLan("lan").equals("001")) {
				loadingText = (String) getText(R.string.general_loading_jp);
			} else {
				loadingText = (String) getText(R.string.general_loading_en);
			}
			pd.setMessage(loadingText);
			pd.setCanceledOnTouchOutside(false);
			// The dialog ignores outside taps and the back key, so only message 1 closes it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Skips the network call entirely if the task was cancelled before it started.
			if (isCancelled()) return "";
			String reference = "";
			String hotelResult = "";
			hotelResult = TravelDoorUtils.getHotelResultSessionUrlByHttpGet(dataApplication.getCurrencyCode(),
				TravelDoorUtils.getLocale(dataApplication),
				dataApplication.getHotelSearchId(),
				dataApplication.getHotelCheckinDate(),
				dataApplication.getHotelCheckoutDate(),
				dataApplication.getHotelGuest(),
				dataApplication.getHotelRoom());
			// The helper returns the session URL and the JSON body joined by a six-character
			// marker; "u******{...}" splits into "u" and "{...}".
			returnSessionUrl = hotelResult.substring(0,hotelResult.indexOf("******"));
			reference = hotelResult.substring(hotelResult.indexOf("******") + 6);
			
			try {
				JSONObject jObj = new JSONObject(reference);
				// Parse runs before the status check, so even a PENDING first body fills the list.
				if(jObj.length()>0) {
					Parse(jObj);
					if(jObj.has("status")) {
						String status= jObj.getString("status");
						Log.i("HOTEL_STATUS", "Status: " + jObj.getString("status"));
						// On COMPLETE the list is refreshed and the dialog closed, and returning
						// the body lets onPostExecute parse it once more and apply the popularity
						// sort.
						if(status.equalsIgnoreCase("COMPLETE")) {
							//complete at first call
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(1);
							return reference;
						}
					}
				}
				//pending at first call
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			hotelResult = "";
			// A cancel during the first request returns its body; AsyncTask then calls onCancelled
			// instead of onPostExecute.
			if (isCancelled()) return reference;
			String status = "";
			try {
				// poll the session until it is complete, empty or cancelled
				do {
					hotelResult = TravelDoorUtils.getHotelResultBySessionUrl(returnSessionUrl);
					if (hotelResult.length() > 0) {
						try {
							JSONObject jObj = new JSONObject(hotelResult);
							if(jObj.length()>0 && jObj.has("status")) {
								status = jObj.getString("status");
								Log.i("HOTEL_STATUS", "1st Status: " + jObj.getString("status"));
								// Only PENDING bodies are parsed inside the loop; a COMPLETE body
								// is left for onPostExecute, which parses it once.
								if(status.equalsIgnoreCase("PENDING")) {
									Parse(jObj);
									handler.sendEmptyMessage(0);	
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A one-second pause between polls. cancel(true) interrupts this sleep; the
					// exception is caught, and the loop condition then sees isCancelled.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (hotelResult.length() > 0 && !status.equalsIgnoreCase("COMPLETE") && !isCancelled());
				// Returns the last body: the COMPLETE JSON, or an empty string when the server
				// sent nothing back.
				return hotelResult;
			} catch (Exception e) {
				reference = hotelResult;
				e.printStackTrace();
			}
			return reference;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty result reaches the else branch, which closes the dialog and shows the
				// no-result alert even if earlier PENDING bodies had filled the list.
				if(result.length()>0) {
					JSONObject jObj = new JSONObject(result);
					Parse(jObj);
					
					// Messages run in the order sent, so the dialog closes and the list refreshes
					// before message 4 sorts by popularity and message 6 slides in the sort bar.
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(0);
					
					if(hotelResultArray.size()>0) {
						sortType = 1;
						handler.sendEmptyMessage(4);
						handler.sendEmptyMessage(6);
					} else {
						boolean lan = dataApplication.getFlagLan("lan").equals("001");
						 SkyscannerUtils.showNoResultAlert(HotelSearchResultActivity.this, lan, true);
					}
				} else {
					handler.sendEmptyMessage(1);
					boolean lan = dataApplication.getFlagLan("lan").equals("001");
					 SkyscannerUtils.showNoResultAlert(HotelSearchResultActivity.this, lan, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created while the activity is being built on the UI thread, so handleMessage runs there.
	 * Messages from the task thread and the timer thread all pass through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					{
						// The adapter gets the current list object itself. After a Parse this is a
						// fresh list in response order, until message 4 sorts it again.
						hotelResultAdapter.setItemList(hotelResultArray);
						hotelResultAdapter.notifyDataSetChanged();
					}
					break;
	
				case 1:
					{
						// pd is created in onPreExecute, before any message is sent, so it is set
						// by the time this runs.
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
					break;
	
				case 2:
					{
						loading_progressbar.setVisibility(View.VISIBLE);
					}
					break;
	
				case 3:
					{
						loading_progressbar.setVisibility(View.GONE);
					}
					break;
	
				case 4:
					{
						// With sortType 0 nothing is sorted and only the popup is closed below.
						if (sortType > 0) {
							// Message 2 is queued, so it runs after this case, followed by the 0
							// and 3 sent at its end. The bar shows briefly and is then hidden,
							// which also hides the bar shown while polling.
							handler.sendEmptyMessage(2);
							String sortTypeStr;
							
							if (dataApplication.getFlagLan("lan").equals("001")) {
								sortTypeStr = getResources().getString(R.string.sortby_jp) + ":";
							} else {
								sortTypeStr = getResources().getString(R.string.sortby_en) + ":";
							}
							
							Drawable sorting_drawable = null;
							if (sortType == SORTBY_POPULARITY) {
								if (dataApplication.getFlagLan("lan").equals("001")) {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_popularity_jp);
								} else {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_popularity_en);
								}
								sorting_drawable = getResources().getDrawable(R.drawable.sort_popularity);
								// Collections.sort is stable, so hotels that compare equal keep
								// their previous relative order.
								Collections.sort(hotelResultArray, new PopularityComparator());
							} else if (sortType == SORTBY_STARS_DECREASE) {
								if (dataApplication.getFlagLan("lan").equals("001")) {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_decreasing_star_jp);
								} else {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_decreasing_star_en);
								}
								sorting_drawable = getResources().getDrawable(R.drawable.sort_star_highest);
								// reverseOrder flips the ascending star comparator, putting 5
								// stars before 3.
								Collections.sort(hotelResultArray, Collections.reverseOrder(new StarComparator()));
							} else if (sortType == SORTBY_STARS_INCREASE) {
								if (dataApplication.getFlagLan("lan").equals("001")) {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_increasing_star_jp);
								} else {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_increasing_star_en);
								}
								sorting_drawable = getResources().getDrawable(R.drawable.sort_star_lowest);
								Collections.sort(hotelResultArray, new StarComparator());
							} else if (sortType == SORTBY_PRICE_DECREASE) {
								if (dataApplication.getFlagLan("lan").equals("001")) {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_decreasing_price_jp);
								} else {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_decreasing_price_en);
								}
								sorting_drawable = getResources().getDrawable(R.drawable.sort_price_highest);
								Collections.sort(hotelResultArray, Collections.reverseOrder(new PriceComparator()));
							} else if (sortType == SORTBY_PRICE_INCREASE) {
								if (dataApplication.getFlagLan("lan").equals("001")) {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_increasing_price_jp);
								} else {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_increasing_price_en);
								}
								sorting_drawable = getResources().getDrawable(R.drawable.sort_price_lowest);
								Collections.sort(hotelResultArray, new PriceComparator());
							} else if (sortType == SORTBY_HOTEL_NAME) {
								if (dataApplication.getFlagLan("lan").equals("001")) {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_hotel_name_jp);
								} else {
									sortTypeStr += " " + getResources().getString(R.string.hotel_result_sortby_hotel_name_en);
								}
								sorting_drawable = getResources().getDrawable(R.drawable.sort_name);
								Collections.sort(hotelResultArray, new NameComparator());
							}
							sort_by_text.setText(sortTypeStr);
							sorting_img.setImageDrawable(sorting_drawable);
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(3);
						}
						// Runs whether or not a sort happened, so choosing a row, Cancel or a back
						// press all close the popup.
						if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
					}
					break;
	
				case 5:
					{
						// Fades in the dimmed background behind the popup rows; message 5 is sent
						// 250 ms after the popup is shown.
						Animation popupAnim = AnimationUtils.loadAnimation(HotelSearchResultActivity.this, android.R.anim.fade_in);
						popupAnim.setFillBefore(true);
						sorting_background.setVisibility(View.VISIBLE);
						sorting_background.startAnimation(popupAnim);
					}
					break;
					
				case 6:
					{
						// Slides the sort bar in only the first time, while it is still hidden.
						if (sorting_linear.getVisibility() == View.GONE) {
							Animation animation = AnimationUtils.loadAnimation(HotelSearchResultActivity.this, R.anim.abc_slide_in_bottom);
							animation.setFillBefore(true);
							sorting_linear.setVisibility(View.VISIBLE);
							sorting_linear.startAnimation(animation);
						}
					}
					break;
			}
		}
	};

	/**
	 * Orders hotels by ascending price from pricesHashMap. If either hotel has no entry, the
	 * unboxing throws, the catch returns 0, and the pair counts as equal.
	 */
	private class PriceComparator implements Comparator<HotelResultBean> {
		@Override
		public int compare(HotelResultBean obj1, HotelResultBean obj2) {
			double obj1_price = 0, obj2_price = 0;
			try {
				obj1_price = pricesHashMap.get(obj1.getHotelId()).doubleValue();
				obj2_price = pricesHashMap.get(obj2.getHotelId()).doubleValue();
				if (obj1_price < obj2_price) {
					return -1;
				} else if (obj1_price > obj2_price) {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Ascending by star rating; the decreasing sort wraps it in reverseOrder.
	 */
	private class StarComparator implements Comparator<HotelResultBean> {
		@Override
		public int compare(HotelResultBean obj1, HotelResultBean obj2) {
			if (obj1.getStarRating() < obj2.getStarRating()) {
				return -1;
			} else if (obj1.getStarRating() > obj2.getStarRating()) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Higher popularity comes first: 90 sorts before 40, because a smaller value returns 1.
	 */
	private class PopularityComparator implements Comparator<HotelResultBean> {
		@Override
		public int compare(HotelResultBean obj1, HotelResultBean obj2) {
			if (obj1.getPopularity() < obj2.getPopularity()) {
				return 1;
			} else if (obj1.getPopularity() > obj2.getPopularity()) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Case-insensitive, so "alpha" and "Alpha" compare as equal and "beta" comes after both.
	 */
	private class NameComparator implements Comparator<HotelResultBean> {
		@Override
		public int compare(HotelResultBean obj1, HotelResultBean obj2) {
			return obj1.getHotelName().compareToIgnoreCase(obj2.getHotelName());
		}
	}

	/**
	 * Builds a new full-screen popup on each call. Its rows are labelled in the current language,
	 * and a tap on any of them comes back to onClick.
	 */
	private void openSortByPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.hotel_result_sort_popup, null, true);
		sort_by_header = (TextView) container.findViewById(R.id.sort_by_header);
		sort_popularity_row = (TextView) container.findViewById(R.id.sort_popularity_row);
		sort_star_decreasing_row = (TextView) container.findViewById(R.id.sort_star_decreasing_row);
		sort_star_increasing_row = (TextView) container.findViewById(R.id.sort_star_increasing_row);
		sort_price_decreasing_row = (TextView) container.findViewById(R.id.sort_price_decreasing_row);
		sort_price_increasing_row = (TextView) container.findViewById(R.id.sort_price_increasing_row);
		sort_hotel_name_row = (TextView) container.findViewById(R.id.sort_hotel_name_row);
		sort_cancel_row = (TextView) container.findViewById(R.id.sort_cancel_row);
		sorting_background = container.findViewById(R.id.sorting_background);

		if (dataApplication.getFlagLan("lan").equalsIgnoreCase("001")) {
			sort_by_header.setText(getResources().getString(R.string.sortby_jp));
			sort_popularity_row.setText(getResources().getString(R.string.hotel_result_sortby_popularity_jp));
			sort_star_decreasing_row.setText(getResources().getString(R.string.hotel_result_sortby_decreasing_star_jp));
			sort_star_increasing_row.setText(getResources().getString(R.string.hotel_result_sortby_increasing_star_jp));
			sort_price_decreasing_row.setText(getResources().getString(R.string.hotel_result_sortby_decreasing_price_jp));
			sort_price_increasing_row.setText(getResources().getString(R.string.hotel_result_sortby_increasing_price_jp));
			sort_hotel_name_row.setText(getResources().getString(R.string.hotel_result_sortby_hotel_name_jp));
			sort_cancel_row.setText(getResources().getString(R.string.flight_passenger_cancel_jp));
		} else {
			sort_by_header.setText(getResources().getString(R.string.sortby_en));
			sort_popularity_row.setText(getResources().getString(R.string.hotel_result_sortby_popularity_en));
			sort_star_decreasing_row.setText(getResources().getString(R.string.hotel_result_sortby_decreasing_star_en));
			sort_star_increasing_row.setText(getResources().getString(R.string.hotel_result_sortby_increasing_star_en));
			sort_price_decreasing_row.setText(getResources().getString(R.string.hotel_result_sortby_decreasing_price_en));
			sort_price_increasing_row.setText(getResources().getString(R.string.hotel_result_sortby_increasing_price_en));
			sort_hotel_name_row.setText(getResources().getString(R.string.hotel_result_sortby_hotel_name_en));
			sort_cancel_row.setText(getResources().getString(R.string.flight_passenger_cancel_en));
		}

		sorting_background.setOnClickListener(this);
		sort_popularity_row.setOnClickListener(this);
		sort_star_decreasing_row.setOnClickListener(this);
		sort_star_increasing_row.setOnClickListener(this);
		sort_price_decreasing_row.setOnClickListener(this);
		sort_price_increasing_row.setOnClickListener(this);
		sort_hotel_name_row.setOnClickListener(this);
		sort_cancel_row.setOnClickListener(this);

		// The popup fills the screen over hotel_result_layout; its slide-in comes from the
		// animation style.
		mPopupWindow = new PopupWindow(container);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.AnimationSlideInFadeOut);
		mPopupWindow.showAtLocation(hotel_result_layout, Gravity.CENTER, 0, 0);

		// TimerTask runs on the timer's own thread, so it posts message 5 through the handler
		// instead of touching the view. Cancelling the timer ends that thread after this single
		// run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(5);
				timer.cancel();
			}
		}, 250);
	}

	private void init() {
		hotel_result_layout = (RelativeLayout) findViewById(R.id.hotel_result_layout);
		listview_back = (ImageView) findViewById(R.id.listview_back);
		listview_header_text = (TextView) findViewById(R.id.listview_header_text);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		basic_listview = (ListView) findViewById(R.id.basic_listview);
		sorting_linear = (LinearLayout) findViewById(R.id.sorting_linear);
		sort_by_text = (TextView) findViewById(R.id.sort_by_text);
		sorting_img = (ImageView) findViewById(R.id.sorting_img);
		listview_back.setOnClickListener(this);
		sorting_linear.setOnClickListener(this);

		// Check-in and check-out dates are parsed in the yyyy-MM-dd form.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		//calculate days
		int numDays = 1;
		try {
			Date date1 = format.parse(dataApplication.getHotelCheckinDate());
			Date date2 = format.parse(dataApplication.getHotelCheckoutDate());
			// Whole days between check-in and check-out, rounded, as a daylight saving change in
			// between adds or takes an hour. Dates three days apart give 3, and a parse failure
			// leaves 1.
			numDays = (int) Math.round((date2.getTime() - date1.getTime()) / (1000.0 * 60 * 60 * 24));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (dataApplication.getFlagLan("lan").equals("001")) {
			listview_header_text.setText(getResources().getString(R.string.search_result_title_jp));
			sort_by_text.setText(getResources().getString(R.string.sortby_jp) + "：");
			// The Japanese labels use a full-width colon. With 2 rooms and 3 nights this reads the
			// rooms label, "：2 / ", the nights label, and "：3".
			roomsNights = getResources().getString(R.string.hotel_search_rooms_jp) + "："
				+ dataApplication.getHotelRoom() + " / "
				+ getResources().getString(R.string.hotel_result_nights_jp) + "：" + numDays;
		} else {
			listview_header_text.setText(getResources().getString(R.string.search_result_title_en));
			sort_by_text.setText(getResources().getString(R.string.sortby_en) + ":");
			roomsNights = getResources().getString(R.string.hotel_search_rooms_en) + ":"
				+ dataApplication.getHotelRoom() + " / "
				+ getResources().getString(R.string.hotel_result_nights_en) + ":" + numDays;
		}

		// Starts with an empty list; the rows appear once the task sends message 0.
		hotelResultAdapter = new HotelResultAdapter(this, new ArrayList<HotelResultBean>());

		/* call to activity */
		basic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent_listAdapter, View row_view, int position, long id) {
				// The tapped row is read from the adapter's list, which is hotelResultArray in its
				// current sorted order. Amenity ids are turned into names through amenitiesHash.
				Intent sendDataIntent = new Intent(HotelSearchResultActivity.this, HotelDetailActivity.class);
				sendDataIntent.putExtra("SessionUrl", returnSessionUrl);
				sendDataIntent.putExtra("hotelId", hotelResultAdapter.getItem(position).getHotelId());
				sendDataIntent.putExtra("hotelName", hotelResultAdapter.getItem(position).getHotelName());
				sendDataIntent.putExtra("hotelAmenities",
					SkyscannerUtils.getStringAmenities(amenitiesHash, hotelResultAdapter.getItem(position).getAmenitiesArray()));
				sendDataIntent.putExtra("hotelLat", hotelResultAdapter.getItem(position).getLatitude());
				sendDataIntent.putExtra("hotelLng", hotelResultAdapter.getItem(position).getLongitude());
				startActivity(sendDataIntent);
				
				// Opening a hotel stops the polling and hides the bar, so this list gets no
				// further updates after returning.
				showHotelResultAsyncTask.cancel(true);
				handler.sendEmptyMessage(3);
			}
		});
		basic_listview.setAdapter(hotelResultAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// With the popup open, back only closes it: sortType 0 makes message 4 skip the sort.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			sortType = 0;
			handler.sendEmptyMessage(4);
		} else {
			// Otherwise polling is cancelled before the activity closes.
			showHotelResultAsyncTask.cancel(true);
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.listview_back:
				onBackPressed();
				break;
			case R.id.sorting_linear:
				openSortByPopup();
				break;
			case R.id.sort_popularity_row:
				sortType = SORTBY_POPULARITY;
				handler.sendEmptyMessage(4);
				break;
			case R.id.sort_star_decreasing_row:
				sortType = SORTBY_STARS_DECREASE;
				handler.sendEmptyMessage(4);
				break;
			case R.id.sort_star_increasing_row:
				sortType = SORTBY_STARS_INCREASE;
				handler.sendEmptyMessage(4);
				break;
			case R.id.sort_price_decreasing_row:
				sortType = SORTBY_PRICE_DECREASE;
				handler.sendEmptyMessage(4);
				break;
			case R.id.sort_price_increasing_row:
				sortType = SORTBY_PRICE_INCREASE;
				handler.sendEmptyMessage(4);
				break;
			case R.id.sort_hotel_name_row:
				sortType = SORTBY_HOTEL_NAME;
				handler.sendEmptyMessage(4);
				break;
			// Both the Cancel row and a tap on the dimmed background close the popup without
			// sorting.
			case R.id.sort_cancel_row:
			case R.id.sorting_background:
				sortType = 0;
				handler.sendEmptyMessage(4);
				break;
		}
	}

	public class HotelResultAdapter extends ArrayAdapter<HotelResultBean> {

		private List<HotelResultBean> hotelResult;
		private Context context;
		public ImageLoader imageLoader;
		private int imageSize;

		/**
		 * The list given to super is not used for display: getCount, getItem and getView read the
		 * hotelResult field, which setItemList replaces.
		 */
		public HotelResultAdapter(Context context, List<HotelResultBean> hotelResult) {
			super(context, R.layout.hotel_result_list_item, hotelResult);
			this.context = context;
			this.hotelResult = hotelResult;
			imageLoader = new ImageLoader(context.getApplicationContext());
			// Converts 100 dp to pixels for both thumbnail sides; at a density of 2.0 this gives
			// 200 px.
			imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70 + 30,
				getResources().getDisplayMetrics());
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows.
			return hotelResult != null ? hotelResult.size() : 0;
		}

		/**
		 * Builds one thumbnail URL from the images JSON, whose keys are path fragments. Each value
		 * may hold an order array and file names. It returns an empty string when there are no
		 * images, when imageHost is still empty, or when parsing fails.
		 */
		public String getFormattedImageUrl(String imagesJSON) {
			String returnImage = "";
			try {
				final JSONObject allimages = new JSONObject(imagesJSON);
				if(allimages.length() > 0 && imageHost.length()>0) {
					JSONObject aImage;
					HashMap<Integer,String> imageHashMap = new HashMap<Integer,String>();
					for (int i = 0; i < allimages.length(); i++) {
						try {
							String imgstr = imageHost + allimages.names().getString(i);
							aImage = allimages.getJSONObject(allimages.names().getString(i));
							if(aImage.has("order")) {
								// Only the first number in the order array is used, and a later
								// image with the same order replaces an earlier one.
								int order = aImage.getJSONArray("order").getInt(0);
								if(aImage.has("rmt.jpg")) {
									imageHashMap.put(order, imgstr + "rmt.jpg");
								} else {
									// Without rmt.jpg, the first key that is not "order" is taken
									// as the file name. With keys ordered as order, x.jpg, that
									// file is x.jpg.
									if(!aImage.names().getString(0).equalsIgnoreCase("order")) {
										imageHashMap.put(order, imgstr + aImage.names().getString(0));
									} else if(aImage.length() > 1 && !aImage.names().getString(1).equalsIgnoreCase("order")) {
										imageHashMap.put(order, imgstr + aImage.names().getString(1));
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Prefers the image with order 0, then order 1. Otherwise any ordered one is
					// taken, which one depending on HashMap iteration order.
					if(imageHashMap.containsKey(0)) {
						returnImage = imageHashMap.get(0);
					} else if (imageHashMap.containsKey(1)) {
						returnImage = imageHashMap.get(1);
					} else {
						if (imageHashMap.size() > 0) {
							returnImage = (String) imageHashMap.values().toArray()[0];
						} else { // no ordered image, fall back to the first one
							// When no image carried an order array, the first image key is used
							// with the same file-name rule.
							String imgstr = imageHost + allimages.names().getString(0);
							aImage = allimages.getJSONObject(allimages.names().getString(0));
							if(aImage.has("rmt.jpg")) {
								returnImage = imgstr + "rmt.jpg";
							} else {
								if(!aImage.names().getString(0).equalsIgnoreCase("order")) {
									returnImage = imgstr + aImage.names().getString(0);
								} else if (aImage.length() > 1 && !aImage.names().getString(1).equalsIgnoreCase("order")) {
									returnImage = imgstr + aImage.names().getString(1);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnImage;
		}

		@Override
		public HotelResultBean getItem(int position) {
			// A null list gives a null item.
			return hotelResult != null ? hotelResult.get(position) : null;
		}

		public List<HotelResultBean> hotelResult() {
			return hotelResult;
		}

		/**
		 * The adapter keeps the very list it is given, not a copy. In-place sorts of
		 * hotelResultArray reorder the rows after the next message 0, and the click listener reads
		 * the tapped row from this list.
		 */
		public void setItemList(List<HotelResultBean> hotelResult) {
			this.hotelResult = hotelResult;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder viewHolder = null;
			String imageUrl = "";
			// A new row inflates the layout and caches its views in a ViewHolder. A recycled row
			// reuses the holder from its tag.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.hotel_result_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.hotel_img = (ImageView) rowView.findViewById(R.id.hotel_img);
				viewHolder.hotel_name_text = (TextView) rowView.findViewById(R.id.hotel_name_text);
				viewHolder.rating_bar = (RatingBar) rowView.findViewById(R.id.rating_bar);
				viewHolder.hotel_popularity_text = (TextView) rowView.findViewById(R.id.hotel_popularity_text);
				viewHolder.from_text = (TextView) rowView.findViewById(R.id.from_text);
				viewHolder.hotel_price_text = (TextView) rowView.findViewById(R.id.hotel_price_text);
				viewHolder.hotel_other_text = (TextView) rowView.findViewById(R.id.hotel_other_text);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			HotelResultBean hotelResultBean = hotelResult.get(position);
			double price = 0;
			int popularity = hotelResultBean.getPopularity();
			viewHolder.hotel_name_text.setText(hotelResultBean.getHotelName());
			viewHolder.rating_bar.setRating(hotelResultBean.getStarRating());
			// The popularity number is shown after the formatted text divided by ten, so 85
			// appears as 8.5.
			viewHolder.hotel_popularity_text.setText(SkyscannerUtils.getFormattedPopularity(popularity, dataApplication,
				HotelSearchResultActivity.this) + ", " + ((float) popularity) / 10f);
			try {
				// A hotel missing from pricesHashMap makes this unboxing throw; price stays 0 and
				// the price text is cleared.
				price = pricesHashMap.get(hotelResultBean.getHotelId());
			} catch (Exception e) {
				// no price for this hotel
			}
			if (price > 0) {
				viewHolder.hotel_price_text.setText(SkyscannerUtils.getFormattedCurrency(price, dataApplication));
			} else {
				viewHolder.hotel_price_text.setText("");
			}
			viewHolder.hotel_other_text.setText(roomsNights);
			// The Japanese layout hides the "from" label, while the English one shows it.
			if (dataApplication.getFlagLan("lan").equalsIgnoreCase("001")) {
				viewHolder.from_text.setText(getResources().getString(R.string.hotel_result_price_from_jp));
				viewHolder.from_text.setVisibility(View.GONE);
			} else {
				viewHolder.from_text.setText(getResources().getString(R.string.hotel_result_price_from_en));
			}
			if (viewHolder.hotel_img != null) {
				// The image is loaded only when a URL could be built; otherwise the row keeps
				// whatever image it had before.
				imageUrl = getFormattedImageUrl(hotelResultBean.getImageUrl());
				if(imageUrl.length()>0) {
					imageLoader.DisplayImage(imageUrl, viewHolder.hotel_img, imageSize, imageSize);
				}
			}

			return rowView;
		}
	}

	/**
	 * Holds one row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public RatingBar rating_bar;
		public TextView hotel_name_text, hotel_popularity_text, from_text,
			hotel_price_text, hotel_other_text;
		public ImageView hotel_img;
	}
}
