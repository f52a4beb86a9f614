/*
 * Each change to the search text sends the URL-encoded query in a background task. The JSON
 * response is turned into a list of HotelNameBean results plus a map of their parent places. The
 * list adapter shows each result's name, a hotel icon for hotel-type entries, and a location line
 * built from the parent place. Parse writes both the result list and the place map and the adapter
 * and click handler read them, so the two come from the same response. Tapping a result stores its
 * name and id in DataApplication and closes the screen.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.bean.HotelLocationBean;
import com.draledor.traveldoor.bean.HotelNameBean;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelLocationSearchActivity extends BaseActivity {

	
	private Context context;
	/**
	 * Set in onCreate before init, since the search task and click handler read currency, locale
	 * and the selection through it.
	 */
	public DataApplication dataApplication;
	private ImageView search_back;
	private SearchView search_field;
	private TextView search_header_text;
	private ListView search_result_list;
	
	/**
	 * Created once in init with an empty list; each search swaps its items through setItemList.
	 */
	private HotelLocationListAdapter hotelLocationListAdapter;
	private ArrayList<HotelNameBean> hotelNameList;
	/**
	 * Parent places keyed by place_id; the adapter looks up each result's parent_place_id here.
	 */
	private HashMap<Integer, HotelLocationBean> hotelLocationHashMap;
	/**
	 * The same list the adapter shows after a search, so a clicked row's position indexes the
	 * matching result.
	 */
	ArrayList<HotelNameBean> searchResults;

	//Parses the search items
		private ArrayList<HotelNameBean> Parse(String data){

			// A fresh list on each call; if the response is not a JSON object with a "results"
			// array, the outer catch returns it empty.
			this.hotelNameList = new ArrayList<HotelNameBean>();
			JSONObject jObject;
			
			//converting the data into jsonobject
			try {
				
				jObject = new JSONObject(data);
				JSONArray arrayJson = jObject.getJSONArray("results");
			
			//from the jsonarray getting all the data and puting into hotelname bean array list
				for(int i=0 ; i<arrayJson.length() ; i++){
					JSONObject objectJson = arrayJson.getJSONObject(i);
					
					//creating the hotel name bean
					try {
						// A result missing any of the five fields is logged and skipped, and the
						// remaining results are still added.
						HotelNameBean hotelNameBean = new HotelNameBean(objectJson.getString("individual_id"),
								objectJson.getString("display_name"),
								objectJson.getString("geo_type"),
								objectJson.getBoolean("is_bookable"),
								objectJson.getInt("parent_place_id"));
						
						this.hotelNameList.add(hotelNameBean);
						
					} catch (Exception e) {
						Log.e("HotelLocationSearchActivity", "Error at converting Hotel Places to jsonObject from skyscanner" + e.toString());
					}
				}
				
				arrayJson = jObject.getJSONArray("places");
				hotelLocationHashMap = new HashMap<Integer, HotelLocationBean>();

				for(int i=0 ; i<arrayJson.length() ; i++){
					JSONObject objectJson = arrayJson.getJSONObject(i);
					
					// Missing place fields default to empty strings, which the adapter then leaves
					// out of the location line.
					String cityName="";
					String adminLevel1 = "";
					String countryName = "";
					
					if(objectJson.has("city_name"))
						cityName = objectJson.getString("city_name");
					
					if(objectJson.has("admin_level1"))
						adminLevel1 = objectJson.getString("admin_level1");

					if(objectJson.has("country_name"))
						countryName = objectJson.getString("country_name");
					
					//creating the location bean, mapped by its place id
					try {
						HotelLocationBean hotelLocationBean = new HotelLocationBean(objectJson.getInt("place_id"),
								countryName,
								cityName,
								adminLevel1);
						// A repeated place_id overwrites the earlier entry, so the last one in the
						// array wins.
						this.hotelLocationHashMap.put(objectJson.getInt("place_id"), hotelLocationBean);
						
					} catch (Exception e) {
						Log.e("HotelLocationSearchActivity", "Error at converting Hotel Places to jsonObject from skyscanner" + e.toString());
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return this.hotelNameList;
		}
		
		
	private void init(){
		
		this.search_back = (ImageView)findViewById(R.id.search_back);
		this.search_header_text = (TextView)findViewById(R.id.search_header_text);
		this.search_field = (SearchView)findViewById(R.id.search_field);
		this.search_result_list = (ListView)findViewById(R.id.search_result_list);
		this.hotelLocationListAdapter = new HotelLocationListAdapter(this, new ArrayList<HotelNameBean>());
		this.search_result_list.setAdapter(this.hotelLocationListAdapter);
		
		this.search_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		this.search_field.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// Returning false leaves submission to SearchView's default handling; searching is
				// driven by text changes instead.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String arg0) {
				
				  // Nothing is sent while offline or when the text is cleared to empty, so the
				  // list keeps its last results.
				  if(TravelDoorUtils.checkInternetStatus(context)){
					  if(arg0.length() > 0) {
						  try {
							arg0 = URLEncoder.encode(arg0, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
					  
						 // URLEncoder turns spaces into "+", which is swapped for "%20"; a typed
						 // "+" is already "%2B" and is unaffected. Example: "new york" becomes
						 // "new+york" and then "new%20york".
						 String query = arg0.replace("+", "%20");
					  	// Each qualifying keystroke starts its own task, and each finished task
					  	// replaces the shown results.
					  	new ShowHotelSearch().execute(query);
				  }
				}
				
				return false;
			}
		});
		
		this.search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// The name and id of the chosen result are handed back through DataApplication
				// rather than a result intent.
				dataApplication.setHotelSearchName(searchResults.get(position).getLocationName());
				dataApplication.setHotelSearchId(searchResults.get(position).getLocationId());
				finish();
			}
		});

	}
	

	private void setText() {
		DataApplication da = (DataApplication) getApplication();
		 // Runs from onResume, so the header follows the current "lan" flag each time the screen
		 // returns.
		 if(da.getFlagLan("lan").equals("001")){
			 this.search_header_text.setText(R.string.hotel_search_title_jp);
		 }else{
			 this.search_header_text.setText(R.string.hotel_search_title_en);
		 }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_search);
		
		this.context = this;

		this.dataApplication = (DataApplication) getApplication();
		init();


	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		setText();
	}

	@Override
	  protected void onStart() {
	    super.onStart();
	  }
	 
	  @Override
	  protected void onStop() {
	    super.onStop();
	  }
	  
	  //LIST ADAPTER 
	    public class HotelLocationListAdapter extends ArrayAdapter<HotelNameBean> {

	    	private Context context;
	    	private List<HotelNameBean> hotelPlaces;


	    	public HotelLocationListAdapter(Context context, List<HotelNameBean> objects) {
	    		super(context, R.layout.hotel_location_list_item, objects);

	    		this.context = context;
	    		this.hotelPlaces = objects;

	    	}

	    	/**
	    	 * Counts and items come from hotelPlaces, not from ArrayAdapter's own storage, because
	    	 * setItemList only replaces this field. Without these overrides the list would stay at
	    	 * its initial empty size.
	    	 */
	    	@Override
	    	public int getCount() {
	    		return hotelPlaces != null ? hotelPlaces.size() : 0;
	    	}

	    	@Override
	    	public HotelNameBean getItem(int position) {
	    		return hotelPlaces != null ? hotelPlaces.get(position) : null;
	    	}

	    	public List<HotelNameBean> getItemList() {
	    		return hotelPlaces;
	    	}
	    	
	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		final HotelNameBean hotelPlace = hotelPlaces.get(position);
	    		
	    		if (convertView == null) {
	    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			convertView = inflater.inflate(R.layout.hotel_location_list_item, null);
	    		}
	    		
	    		((TextView) convertView.findViewById(R.id.search_item_hotel_name)).setText(hotelPlace.getLocationName());
	    		ImageView view = ((ImageView) convertView.findViewById(R.id.search_item_image));
	    		// The icon shows for geo type "Hotel" in English or Japanese, compared ignoring
	    		// case; INVISIBLE keeps the icon's space in the row.
	    		if (hotelPlace.getGeoType().equalsIgnoreCase("Hotel") || hotelPlace.getGeoType().equalsIgnoreCase("ホテル"))
				{
					view.setVisibility(View.VISIBLE);
				}
	    		else
	    		{
	    			view.setVisibility(View.INVISIBLE);
	    		}
	    		
	    		String locationText = "";
	    		// Uses the map Parse filled from the same response as the result list. A place missing
	    		// from it gives an empty location line.
	    		HotelLocationBean value = hotelLocationHashMap != null ? hotelLocationHashMap.get(hotelPlace.getParentPlaceId()) : null;
	    		if (value == null)
	    			value = new HotelLocationBean(hotelPlace.getParentPlaceId(), "", "", "");
	    		
	    		
	    		// Parts are joined only when non-empty: admin "A", city "B" and country "C" give
	    		// "A, B, (C)", and a country alone gives "(C)".
	    		if(value.getAdminLevel1().length() > 0)	    			
	    			locationText = value.getAdminLevel1()+", ";

	    		if(value.getCityName().length() > 0)	    			
	    			locationText = locationText + value.getCityName()+", ";

	    		if(value.getCountryName().length() > 0)	  
	    			locationText = locationText + "("+value.getCountryName()+")";

	    		((TextView) convertView.findViewById(R.id.search_item_location_text)).setText(locationText);

	    		return convertView;
	    	}

	   
	    	/**
	    	 * Only swaps the list reference; the caller calls notifyDataSetChanged afterwards to
	    	 * redraw.
	    	 */
	    	public void setItemList(List<HotelNameBean> objects){
	    	    this.hotelPlaces = objects;
	    	}
	    }
	    
	    // Inner Class for showing the searched Hotels
		private class ShowHotelSearch extends AsyncTask<String, Void, String>{
			private String searchHotels(String...searchTerm){
				// Runs on the background thread, sending the currency code and locale from
				// DataApplication along with the encoded term.
				return	TravelDoorUtils.getHotelLocationSearch(dataApplication.getCurrencyCode(),
																TravelDoorUtils.getLocale(dataApplication),
																searchTerm[0]);
															}			

			private void showResults(String searchResultsJson) {
				// Runs on the UI thread after the request, so the list and adapter are updated
				// where views may be touched.
				HotelLocationSearchActivity.this.searchResults = Parse(searchResultsJson);
				hotelLocationListAdapter.setItemList(HotelLocationSearchActivity.this.searchResults);
				hotelLocationListAdapter.notifyDataSetChanged();
			   }

			@Override
			protected String doInBackground(String... searchTerm) {
				return searchHotels(searchTerm);
			 }

			@Override
			protected void onPostExecute(String result) {
				showResults(result);
			}		}
	    
	    
	    
}
