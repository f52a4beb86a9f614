/*
 * Loads one flight booking-detail response over the network, picks a single agent's booking item
 * from it and renders the price, passenger counts, agent and one row per flight segment, split
 * into outbound and inbound lists. onCreate binds the views, reads the agent id and optional total
 * price from the intent, then starts ShowResult. ShowResult builds a request from the stored Body
 * and Uri, fetches the response off the UI thread and parses segments, booking items, places,
 * carriers and query counts into shared list fields. showBookingDetail rebuilds lookup maps from
 * those lists and fills the screen, and it runs again once GetCarriersImageHashMap has downloaded
 * the carrier logos. The book button opens a phone/website popup when the agent has a booking
 * number, otherwise the agent's deeplink.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.AgentsBean;
import com.draledor.traveldoor.bean.BookingItemsBean;
import com.draledor.traveldoor.bean.CarriersBean;
import com.draledor.traveldoor.bean.PlacesBean;
import com.draledor.traveldoor.bean.SegmentsBean;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, for the back, agents and book views and for the rows of
 * the popup menu.
 */
public class FlightTicketBookingDetailActivity extends BaseActivity implements View.OnClickListener{

	
	private RelativeLayout inboundRelative;
	private ImageView agentIconImage,backImage;
	private RelativeLayout agentsRelative,bookRelative;
	private LinearLayout outboundListLinearLayout,inboundListLinearLayout;
	private TextView title,totalPriceText,priceText,outboundText,inboundText,agentText,agentNameText,agentAvailableText,bookText,
					 outboundDateText,inboundDateText;
	
	private TextView bookWithAgentText,phoneText,websiteText,cancelText;
	
	private RelativeLayout phoneRelative,websiteRelative,cancelRelative,baseLayout;
	
	private ProgressDialog prog;
	
	/**
	 * The four lists are replaced wholesale by Parse on the background thread and read on the UI
	 * thread only after doInBackground has returned.
	 */
	private ArrayList<SegmentsBean> arrSegments = new ArrayList<SegmentsBean>();
	private ArrayList<BookingItemsBean> arrBookingItems = new ArrayList<BookingItemsBean>();
	private ArrayList<PlacesBean> arrPlaces = new ArrayList<PlacesBean>();
	private ArrayList<CarriersBean> arrCarriers = new ArrayList<CarriersBean>();
	/**
	 * Keyed by carrier Id and rebuilt from arrCarriers on every showBookingDetail call; a
	 * duplicate Id keeps the later carrier.
	 */
	private HashMap<Integer, CarriersBean> carriersHashMap;
	
	private HashMap<Integer, PlacesBean> placesHashMap;
	/**
	 * Empty until GetCarriersImageHashMap finishes, so the first render looks up nothing and sets
	 * a null bitmap on each carrier image.
	 */
	private HashMap<Integer, Bitmap> carriersImageHashMap = new HashMap<Integer, Bitmap>();
	
	/**
	 * Built from the agents JSON held by DataApplication, not from the booking response.
	 */
	private HashMap<Integer,AgentsBean> agentsHashMap;
	/**
	 * Filled from the response's Query object; a count that is never parsed stays 0, and a zero
	 * count is left out of the passenger line.
	 */
	private int adultsQueryInteger, childrenQueryInteger,infantsQueryInteger;

	
	private DataApplication dataApplication;
	
	/**
	 * 0 means the intent named no agent; showBookingDetail then picks the cheapest item and stores
	 * its agent id here, which the agents row later passes on.
	 */
	private int agentId;
	
	/**
	 * Null until showBookingDetail finds a matching item; the book handler checks for null before
	 * using it.
	 */
	private BookingItemsBean targetAgentBookingItemBean;
	
	
	private PopupWindow mPopupWindow;
	private RelativeLayout mLinearMenu;
	
	/**
	 * Read from DataApplication in onCreate before init and ShowResult, which both branch on it.
	 */
	boolean returnTrip = false;
	Context activity;
	/**
	 * Stays empty unless the intent carries TotalPrice; a non-empty value replaces the price
	 * derived from the booking item.
	 */
	private String totalPrice = "";

	
	


	
	
	/**
	 * First load: shows a blocking progress dialog, fetches and parses the response in the
	 * background, renders, then chains the logo download.
	 */
	private class ShowResult extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// Kept in a field because GetCarriersImageHashMap also dismisses it.
			prog = new ProgressDialog(activity);
			String text = "";
			// The language flag picks the _jp string resources when it equals "001" and the _en
			// ones otherwise, the same test used throughout this class.
			if (dataApplication.getFlagLan("lan").equals("001")){
				text = (String)getText(R.string.general_loading_jp);
			}else{
				text = (String)getText(R.string.general_loading_en);
			}

			prog.setMessage(text);
			prog.setCanceledOnTouchOutside(false);
			prog.setCancelable(false);
			prog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// The stored booking-detail JSON must hold string fields Body and Uri; if parsing
			// fails both stay empty.
			String flightBookingDetailJsonString = dataApplication.getBookingDetail();
			String uri = "";
			String body = "";
			try {
				JSONObject jObj = new JSONObject(flightBookingDetailJsonString);
				body = jObj.getString("Body");
				uri = jObj.getString("Uri");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Body is read as &-separated key=value pairs: the value of the first pair is always
			// used, and on a return trip the value of the second pair too; a one-way trip passes
			// an empty second value.
			String[] bodyStringArray = body.split("&");
			String originPlaceString = bodyStringArray[0];
			String destinationPlaceString = returnTrip ? bodyStringArray[1] : "";
			String originPlaceValueString = originPlaceString.split("=")[1];
			
			String destinationPlaceValueString = "";

			if (returnTrip){
				destinationPlaceValueString = destinationPlaceString.split("=")[1];
			}
			// The stored Uri is a path appended to the API base before the request URL is built.
			String urlString = ApiTravelDoor.SKYSCANNER_API + uri;
			String urlParameter = TravelDoorUtils.getFlightBookingDetailUrlByHttpPost(urlString, originPlaceValueString, destinationPlaceValueString);				
			String flightbookingJsonString = TravelDoorUtils.getFlightFlightBookingDetailResultByUrl(urlParameter);		

			
			// An empty response skips parsing, so the lists stay empty and showBookingDetail finds
			// no item and returns early.
			if (flightbookingJsonString.length() > 0){
				Parse(flightbookingJsonString);	 
			}
			 
			// The returned string carries nothing; all results travel through the activity's
			// fields.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Renders before dismissing the dialog, then starts the logo download, which renders a
			// second time.
			showBookingDetail();
			prog.dismiss();
			new GetCarriersImageHashMap().execute("");
		}

		/**
		 * Replaces the four lists, then reads Segments, BookingOptions, Places, Carriers and Query
		 * in that order. A missing top-level key throws and ends the whole parse, leaving the
		 * lists after it empty; each single item has its own try, so a bad item is dropped and the
		 * rest kept.
		 */
		private void Parse(String jsonString) {
			
			arrSegments = new ArrayList<SegmentsBean>();
			arrBookingItems = new ArrayList<BookingItemsBean>();
			arrPlaces = new ArrayList<PlacesBean>();
			arrCarriers = new ArrayList<CarriersBean>();
			
			try {
				JSONObject jObj = new JSONObject(jsonString);
				
				JSONArray segments = jObj.getJSONArray("Segments");
				for (int i = 0; i < segments.length(); i++) {
					JSONObject segment = segments.getJSONObject(i);
					try {
						// Numeric fields arrive as strings and go through Integer.parseInt; a
						// segment with any non-integer value among them is dropped by the catch
						// below.
						SegmentsBean bean = new SegmentsBean(Integer.parseInt(segment.getString("Id")), 
								Integer.parseInt(segment.getString("OriginStation")), 
								Integer.parseInt(segment.getString("DestinationStation")),
								segment.getString("DepartureDateTime"),
								segment.getString("ArrivalDateTime"),
								Integer.parseInt(segment.getString("Carrier")), 
								Integer.parseInt(segment.getString("OperatingCarrier")), 
								Integer.parseInt(segment.getString("Duration")), 
								Integer.parseInt(segment.getString("FlightNumber")), 
								segment.getString("JourneyMode"), 
								segment.getString("Directionality"));
							arrSegments.add(bean);						
					} catch (Exception e) {
						e.printStackTrace();
					}
							
				}
				
				JSONArray bookingOptions = jObj.getJSONArray("BookingOptions");
				
				// The raw BookingOptions array is wrapped in an object and stored in
				// DataApplication before its items are parsed, so it is saved even when items
				// fail.
				String bookingOptionsString = "{\"BookingOptions\":" + bookingOptions.toString() + "}";
				dataApplication.setBookingOptionsJson(bookingOptionsString);
				// Items from every option are flattened into one list, so the option grouping is
				// lost and one agent can appear several times.
				for (int i = 0; i < bookingOptions.length(); i++) {
					JSONObject bookingOption = bookingOptions.getJSONObject(i);
					JSONArray bookingItems = bookingOption.getJSONArray("BookingItems");
					for (int j = 0; j < bookingItems.length(); j++) {
						JSONObject bookingItem = bookingItems.getJSONObject(j);
						try {
							BookingItemsBean bean = new BookingItemsBean(Integer.parseInt(bookingItem.getString("AgentID")), 
									bookingItem.getString("Status"), 
									bookingItem.getString("Price"), 
									bookingItem.getString("Deeplink"), 
									bookingItem.getString("SegmentIds"));
							arrBookingItems.add(bean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				JSONArray places = jObj.getJSONArray("Places");
				for (int i = 0; i < places.length(); i++) {
					JSONObject place = places.getJSONObject(i);
					// A place without a ParentId is kept with parent 0, so every segment station has
					// an entry in placesHashMap.
					if (place.has("ParentId")){
						try {
							PlacesBean bean = new PlacesBean(Integer.parseInt(place.getString("Id")), 
									Integer.parseInt(place.getString("ParentId")),
									place.getString("Code"), 
									place.getString("Type"), 
									place.getString("Name"));
								arrPlaces.add(bean);						
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							arrPlaces.add(new PlacesBean(Integer.parseInt(place.getString("Id")), 0,
									place.getString("Code"), place.getString("Type"), place.getString("Name")));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Carriers feed both the flight label map and the logo download list.
				JSONArray carriers = jObj.getJSONArray("Carriers");
				for (int i = 0; i < carriers.length(); i++) {
					JSONObject carrier = carriers.getJSONObject(i);
					try {
						CarriersBean bean = new CarriersBean(Integer.parseInt(carrier.getString("Id")), 
								carrier.getString("Code"), 
								carrier.getString("Name"), 
								carrier.getString("ImageUrl"));
							arrCarriers.add(bean);						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
						
				// The three counts share one try, so a failure partway leaves the later counts at
				// their earlier values.
				JSONObject query = jObj.getJSONObject("Query");
				try {
					adultsQueryInteger = Integer.parseInt(query.getString("Adults"));
					childrenQueryInteger = Integer.parseInt(query.getString("Children"));
					infantsQueryInteger = Integer.parseInt(query.getString("Infants"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Downloads the ImageUrl of each parsed carrier into a fresh map, then renders the whole
	 * screen again so segment rows get their logos.
	 */
	private class GetCarriersImageHashMap extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// A new map replaces the field, so logos from an earlier run are not reused.
			carriersImageHashMap = new HashMap<Integer, Bitmap>();
			
			for (int i = 0; i < arrCarriers.size(); i++) {
				CarriersBean bean = arrCarriers.get(i);
				URL imgUrl = null;
				InputStream inputStream = null;
				try {
					imgUrl = new URL(bean.getImageUrl());
					inputStream = imgUrl.openStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// When the URL or the open failed, the stream is null and the map entry for that
				// carrier holds whatever decodeStream returns for it; Guava's closeQuietly accepts
				// a null stream.
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				Closeables.closeQuietly(inputStream);
				carriersImageHashMap.put(bean.get_id(), bitmap);
			}
			
			return "";
		}

		@Override
		protected void onPostExecute(String result) {	
			// Rebuilding the screen also starts another agent icon download.
			showBookingDetail();
			prog.dismiss();
		}

	}
	
	/**
	 * Downloads the current target agent's ImageUrl in the background and puts the result on the
	 * agent icon; started from showBookingDetail only after a target item has been found.
	 */
	private class GetAgentIconImage extends AsyncTask<Void, Void, Bitmap>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			
			AgentsBean bean =  agentsHashMap.get(targetAgentBookingItemBean.getAgentId());
			URL imgUrl = null;
			InputStream inputStream = null;
			try {
				imgUrl = new URL(bean.getImageUrl());
				inputStream = imgUrl.openStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			Closeables.closeQuietly(inputStream);
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {	
			agentIconImage.setImageBitmap(result);
		}

	}
	

	
	/**
	 * Duration is the segment's integer Duration; the text comes from TravelDoorUtils, using the
	 * current language flag.
	 */
	private String getFormedDuration(int duration){
		
		String language = dataApplication.getFlagLan("lan");
		return TravelDoorUtils.formatDuration(duration, language, getResources());
	}
	
	/**
	 * Parses the Agents array from DataApplication. BookingNumber and Status are optional and
	 * default to an empty string; Id, Name, ImageUrl, OptimisedForMobile and Type are read without
	 * a check, so a missing one ends the loop and keeps only the agents parsed so far. A duplicate
	 * Id keeps the later agent.
	 */
	private HashMap<Integer, AgentsBean> getAgentsHashMap(){
		
		String agentsJsonString = dataApplication.getAgentsJson();
		ArrayList<AgentsBean> arrayAgents = new ArrayList<AgentsBean>();
		try {
			JSONObject jObj = new JSONObject(agentsJsonString);
			JSONArray arr = jObj.getJSONArray("Agents");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject ob = arr.getJSONObject(i);


				// An empty booking number makes the book button open the deeplink directly instead
				// of the popup menu.
				String bookingNumber = "";
				try {
					if(ob.has("BookingNumber")){
						bookingNumber = ob.getString("BookingNumber");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bookingNumber = "";
				}
				
				String status = "";
				if(ob.has("Status")){
					status = ob.getString("Status");
				}
				
				AgentsBean bean  = new AgentsBean(Integer.parseInt(ob.getString("Id")), ob.getString("Name"), 
						ob.getString("ImageUrl"), 
						status, 
						ob.getString("OptimisedForMobile"),ob.getString("Type"), bookingNumber);
				arrayAgents.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Assigns the field as well as returning it, so the caller's assignment stores the same
		// map.
		agentsHashMap = new HashMap<Integer, AgentsBean>();
		
		for (int i = 0; i < arrayAgents.size(); i++) {
			AgentsBean bean = arrayAgents.get(i);
			agentsHashMap.put(bean.get_id(), bean);
		}

		return agentsHashMap;
	}
	
	/**
	 * Maps carrier Id to carrier for the flight label of each segment row.
	 */
	private HashMap<Integer, CarriersBean> getCarriersHashMap(){
		 
		carriersHashMap = new HashMap<Integer, CarriersBean>();
		
		for (int i = 0; i < arrCarriers.size(); i++) {
			CarriersBean bean = arrCarriers.get(i);
			carriersHashMap.put(bean.get_id(), bean);
		}
		
		return carriersHashMap;
	}
	
	/**
	 * Maps place Id to place so origin and destination stations can be named.
	 */
	private HashMap<Integer, PlacesBean> getPlacesHashMap(){
		
		placesHashMap = new HashMap<Integer, PlacesBean>();
		
		for (int i = 0; i < arrPlaces.size(); i++) {
			PlacesBean bean = arrPlaces.get(i);
			placesHashMap.put(bean.get_id(), bean);
		}
		
		return placesHashMap;
	}

	
	/**
	 * Runs after init and before ShowResult. A missing agent_id leaves agentId at 0, because
	 * Bundle.getInt returns 0 for an absent key.
	 */
	private void getBundle(){
		
		Bundle b = getIntent().getExtras();
		if (b != null){
			agentId = b.getInt("agent_id");
		}
		Log.i("TEST", "testing entering get bundle");
		
		if (getIntent().hasExtra("TotalPrice")){
			totalPrice = getIntent().getStringExtra("TotalPrice");
			Log.i("TEST", "Total Price = " + totalPrice);
		}
	}
	
	/**
	 * Compares prices after parsing them as float and rounding to the nearest integer; a later
	 * item replaces the current one only when strictly lower, so prices rounding alike keep the
	 * earlier item. Example: 99.4 then 99.2 both round to 99 and the first stays; 98.6 rounds to
	 * 99 too. Returns null for an empty list.
	 */
	private BookingItemsBean getMinPriceBookingItem(){
		
		BookingItemsBean targetBean = null;
		
		for (int i = 0; i < arrBookingItems.size(); i++) {
			BookingItemsBean bean = arrBookingItems.get(i);
			if (targetBean == null){
				targetBean = bean;
			}else{
				if (Math.round(Float.parseFloat(bean.getPrice())) < Math.round(Float.parseFloat(targetBean.getPrice()))){
					targetBean = bean;
				}
			}
		}
		
		return targetBean;
	}
	
	/**
	 * No break, so with several items for the same agent the last one wins; returns null when the
	 * agent has none.
	 */
	private BookingItemsBean getTargetAgentBookingItem(){
		
		BookingItemsBean targetBean = null;
		
		for (int i = 0; i < arrBookingItems.size(); i++) {
			BookingItemsBean bean = arrBookingItems.get(i);

			if (bean.getAgentId() == agentId){
				targetBean = bean;
			}
		}
		
		return targetBean;
	}
	
	
	
	
	/**
	 * True only when a SIM reports ready; decides between opening the dialer and showing the
	 * booking-number alert.
	 */
	private boolean isTelephonyEnabled(){
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
        if(telephonyManager!=null){
            if(telephonyManager.getSimState()== TelephonyManager.SIM_STATE_READY)
                return true;
            }
        return false;
	}
	
	
	/**
	 * Binds views, sets labels in the chosen language and formats both search dates; needs
	 * dataApplication and returnTrip set first.
	 */
	private void init(){
		
		baseLayout = (RelativeLayout) findViewById(R.id.base_layout);
		
		inboundRelative = (RelativeLayout) findViewById(R.id.inbound_date_relative);
		
		agentsRelative = (RelativeLayout) findViewById(R.id.agents_relative);
		bookRelative = (RelativeLayout) findViewById(R.id.book_relative); 
		
		agentsRelative.setOnClickListener(this);
		bookRelative.setOnClickListener(this);
		
		outboundListLinearLayout = (LinearLayout) findViewById(R.id.outbound_list);
		inboundListLinearLayout = (LinearLayout) findViewById(R.id.inbound_list);
		
		backImage = (ImageView) findViewById(R.id.back);
		agentIconImage = (ImageView) findViewById(R.id.agent_icon);

		backImage.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title_text);
		totalPriceText = (TextView) findViewById(R.id.total_price_text);
		priceText = (TextView) findViewById(R.id.price_text);
		outboundText = (TextView) findViewById(R.id.outbound_text);
		
		outboundDateText = (TextView) findViewById(R.id.outbound_date_text);
		
		inboundText = (TextView) findViewById(R.id.inbound_text);
		inboundDateText = (TextView) findViewById(R.id.inbound_date_text);
		
		agentText = (TextView) findViewById(R.id.agent_text);
		agentNameText = (TextView) findViewById(R.id.agent_name_text);
		agentAvailableText =  (TextView) findViewById(R.id.agent_available_text);
		
		bookText = (TextView) findViewById(R.id.book_text);
		
		// Dates are expected as year-month-day separated by "-"; a null or empty date leaves the
		// layout's default text.
		String departDate = dataApplication.getDepartureDate();
		String destinationDate = dataApplication.getDestinationDate();
		
		if (dataApplication.getFlagLan("lan").equals("001")){
			title.setText(getText(R.string.flight_ticket_booking_detail_title_jp));
			totalPriceText.setText(getText(R.string.flight_ticket_booking_detail_total_price_jp));
			outboundText.setText(getText(R.string.flight_ticket_booking_detail_outbound_jp));
			inboundText.setText(getText(R.string.flight_ticket_booking_detail_inbound_jp));
			agentText.setText(getText(R.string.flight_ticket_booking_detail_agent_jp));
			bookText.setText(getText(R.string.flight_ticket_booking_detail_book_jp));
			
			if ((departDate != null) && (departDate.length() > 0)){
				setJpDate(outboundDateText, departDate);
			}
			if ((destinationDate != null) && (destinationDate.length() > 0)){
				setJpDate(inboundDateText, destinationDate);
			}
			
		}else{
			title.setText(getText(R.string.flight_ticket_booking_detail_title_en));
			totalPriceText.setText(getText(R.string.flight_ticket_booking_detail_total_price_en));
			outboundText.setText(getText(R.string.flight_ticket_booking_detail_outbound_en));
			inboundText.setText(getText(R.string.flight_ticket_booking_detail_inbound_en));
			agentText.setText(getText(R.string.flight_ticket_booking_detail_agent_en));
			bookText.setText(getText(R.string.flight_ticket_booking_detail_book_en));
			
			if ((departDate != null) && (departDate.length() > 0)){
				setEnDate(outboundDateText, departDate);
			}
			
			if ((destinationDate != null) && (destinationDate.length() > 0)){
				setEnDate(inboundDateText, destinationDate);
			}
		}
		
		// One-way trips hide the whole inbound date block.
		if (!returnTrip){
			inboundRelative.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Inflates the booking menu, wires its rows to this activity's onClick and shows it
	 * full-screen at the centre of baseLayout. Called only from the book handler when the agent
	 * has a booking number, so the target item and its agent are expected to be present.
	 */
	private void openPopupButton() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup container = (ViewGroup) inflater.inflate(R.layout.flight_ticket_booking_detail_menu_layout, null, true);
		

		phoneRelative = (RelativeLayout) container.findViewById(R.id.phone_relative); 
		websiteRelative = (RelativeLayout) container.findViewById(R.id.website_relative); 
		cancelRelative	= (RelativeLayout) container.findViewById(R.id.cancel_relative); 

		phoneRelative.setOnClickListener(this);
		websiteRelative.setOnClickListener(this);
		cancelRelative.setOnClickListener(this);
		
		AgentsBean agentBean = agentsHashMap.get(targetAgentBookingItemBean.getAgentId());
		
		bookWithAgentText = (TextView) container.findViewById(R.id.book_with_agent_text);
		phoneText = (TextView) container.findViewById(R.id.phone_text);
		websiteText = (TextView) container.findViewById(R.id.website_text);
		cancelText = (TextView) container.findViewById(R.id.cancel_text);

		
		
		if (dataApplication.getFlagLan("lan").equals("001")){
			// Word order differs by language: the _jp text follows the agent name, the _en text
			// wraps it between two phrases.
			bookWithAgentText.setText(agentBean.getName() + " " + getText(R.string.flight_agent_book_with_jp));
			phoneText.setText(getText(R.string.flight_ticket_booking_detail_phone_jp));
			websiteText.setText(getText(R.string.flight_ticket_booking_detail_website_jp));
			cancelText.setText(getText(R.string.flight_ticket_booking_detail_cancel_jp));
		}else{
			bookWithAgentText.setText(getText(R.string.flight_agent_book_with_en) + " " + agentBean.getName() + " " + getText(R.string.flight_agent_book_with2_en));
			phoneText.setText(getText(R.string.flight_ticket_booking_detail_phone_en));	
			websiteText.setText(getText(R.string.flight_ticket_booking_detail_website_en));
			cancelText.setText(getText(R.string.flight_ticket_booking_detail_cancel_en));
			
		}
		
		mLinearMenu = (RelativeLayout) container.findViewById(R.id.popup_relative);
		mLinearMenu.requestFocus();

		
		// A new popup is created on each open; the book handler toggles it through isShowing.
		mPopupWindow = new PopupWindow(container);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
				
		mPopupWindow.setAnimationStyle(R.style.AnimationSlideInOut);
		mPopupWindow.showAtLocation(baseLayout, Gravity.CENTER, 0, 0);
		
		
	}
	  

	/**
	 * Splits on "-" into year, month and day, turns the month number into an English month name
	 * and drops a leading zero from the day, giving "day month year"; for example a day of "05"
	 * shows as "5".
	 */
	private void setEnDate(TextView textView,String date){
		String day = "";
		
		String[] dateArr = date.split("-");
		String month = TravelDoorUtils.getEnglishMonthByNumber(dateArr[1]);
		String year = dateArr[0];
		day = dateArr[2];
		day = TravelDoorUtils.removeInitialZero(day);
		
		textView.setText(day + " " + month + " " + year);
	}
	
	/**
	 * Drops leading zeros from both month and day and appends the year, month and day suffix
	 * resources after each number.
	 */
	private void setJpDate(TextView textView,String date){
		String day = "";
		
		String[] dateArr = date.split("-");
		String month = dateArr[1];
		month = TravelDoorUtils.removeInitialZero(month);
		String year = dateArr[0];
		day = dateArr[2];
		day = TravelDoorUtils.removeInitialZero(day);
		
		textView.setText(year + getText(R.string.year) + month + getText(R.string.month) + day +  getText(R.string.day));
	}
	
	
	/**
	 * Central render, run after the parse and again after the logo download. It rebuilds the three
	 * maps, picks the target item (cheapest when no agent was given) and returns early, leaving
	 * the views untouched, when there is none.
	 */
	private void showBookingDetail(){
		placesHashMap = getPlacesHashMap();
		carriersHashMap = getCarriersHashMap();
		agentsHashMap = getAgentsHashMap();
		
		if (agentId == 0){
			targetAgentBookingItemBean = getMinPriceBookingItem();
			if (targetAgentBookingItemBean != null){
				agentId = targetAgentBookingItemBean.getAgentId();
			}
		}else{
			targetAgentBookingItemBean = getTargetAgentBookingItem();
		}
		if (targetAgentBookingItemBean == null){
			return;
		}
		

		if (totalPrice.length() > 0){
			priceText.setText(totalPrice);
		}else{
			// The item price string is parsed as a double and formatted by SkyscannerUtils with
			// the application's settings.
			priceText.setText(SkyscannerUtils.getFormattedCurrency(Double.parseDouble(targetAgentBookingItemBean.getPrice()), dataApplication));
		}

		
		
		String adultsString = "";
		String childrenString = "";
		String infantsString = "";
		
		if (dataApplication.getFlagLan("lan").equals("001")){
			adultsString = (String) getText(R.string.flight_passenger_adult_jp);
			childrenString = (String) getText(R.string.flight_passenger_child_jp);
			infantsString = (String) getText(R.string.flight_passenger_infant_jp);
		}else{
			adultsString = (String) getText(R.string.flight_passenger_adult_en);
			childrenString = (String) getText(R.string.flight_passenger_child_en);
			infantsString = (String) getText(R.string.flight_passenger_infant_en);
		}
		
		String multiString = (String) getText(R.string.flight_ticket_result_multi);
		String passengerString = "";
		
		// Only non-zero counts appear. Example: 2 adults and 1 infant give the adult text, the
		// multiplier text and 2, then two spaces and the infant text, multiplier and 1.
		if (adultsQueryInteger > 0){
			passengerString += adultsString + " " + multiString + " " + adultsQueryInteger;
		}
		if (childrenQueryInteger > 0){
			passengerString += " " + childrenString + " " + multiString + "  " + childrenQueryInteger;
		}
		if (infantsQueryInteger > 0){
			passengerString += "  " + infantsString + " " + multiString + " " + infantsQueryInteger;
		}
		
		
		TextView passengersText =  (TextView) findViewById(R.id.passengers_text);
		passengersText.setText(passengerString);
		
		
		// Started on every render, so the icon is downloaded again after the logo pass.
		new GetAgentIconImage().execute();
		
		AgentsBean bean = agentsHashMap.get(targetAgentBookingItemBean.getAgentId());
		agentNameText.setText(bean.getName());
		

		
		// Counts booking items, not distinct agents, minus the shown one: four items give 3. With
		// zero the line is hidden.
		int availableAgent = arrBookingItems.size() - 1;
		
		
		if (dataApplication.getFlagLan("lan").equals("001")){
			agentAvailableText.setText(getText(R.string.flight_ticket_booking_detail_available1_jp) + " " + availableAgent + " " + getText(R.string.flight_ticket_booking_detail_available2_jp));
		}else{
			agentAvailableText.setText(availableAgent + " " + getText(R.string.flight_ticket_booking_detail_available_en));
		}
		
		if (availableAgent == 0){
			agentAvailableText.setVisibility(View.GONE);
		}

		// Both lists are cleared because this method runs twice and would otherwise add each
		// segment row again.
		outboundListLinearLayout.removeAllViews();
		inboundListLinearLayout.removeAllViews();
		
		int stopCountOutboubd  = 0;
		int stopCountInboubd  = 0;
		
		
		for (int i = 0; i < arrSegments.size(); i++) {
			
			View itemView = getLayoutInflater().inflate(R.layout.flight_ticket_booking_detail_item, null);
			SegmentsBean segmentBean = arrSegments.get(i);
			// Both formats use the same default time zone, so HH:mm shows the wall-clock time in
			// the response unchanged; on a parse failure the text is set to null and shows empty.
			SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm");
			SimpleDateFormat mPlaceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			TextView departureText = (TextView) itemView.findViewById(R.id.departure_text);
			String departureString  = segmentBean.getDepartureDateTime().replaceAll("T", " ");
			String departureDateTime = null;
			try {
				departureDateTime = localFormat.format(mPlaceFormat.parse(departureString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			departureText.setText(departureDateTime);
			
			TextView departureNameText = (TextView) itemView.findViewById(R.id.departure_name_text);
			// Station names come from placesHashMap; the parse keeps places without a ParentId so
			// segment stations resolve.
			PlacesBean placeBean = placesHashMap.get(segmentBean.getOriginStation());
			departureNameText.setText(placeBean.getName() + " (" + placeBean.getCode() + ")");



			TextView arrivalText = (TextView) itemView.findViewById(R.id.arrival_text);
			String arrivalString  = segmentBean.getArrivalDateTime().replaceAll("T", " ");
			String arrivalDateTime = null;
			try {
				arrivalDateTime = localFormat.format(mPlaceFormat.parse(arrivalString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			arrivalText.setText(arrivalDateTime);
			
			TextView arrivalNameText = (TextView) itemView.findViewById(R.id.arrival_name_text);
			PlacesBean placeBean2 = placesHashMap.get(segmentBean.getDestinationStation());
			arrivalNameText.setText(placeBean2.getName() + " (" + placeBean2.getCode() + ")");
			

			TextView durationText = (TextView) itemView.findViewById(R.id.duration_text);
			durationText.setText(getFormedDuration(segmentBean.getDuration()));
			
			ImageView carrierImage = (ImageView) itemView.findViewById(R.id.carrier_image);
			// Null until the logos are downloaded, which clears the image in the first render.
			carrierImage.setImageBitmap(carriersImageHashMap.get(segmentBean.getCarrier()));
			
			TextView flightText = (TextView) itemView.findViewById(R.id.flight_text);
			CarriersBean carriersBean = carriersHashMap.get(segmentBean.getCarrier());
			// Carrier name, two spaces, then code joined to the number: code "XY" and number 123
			// give "XY123".
			String flightNumberString = carriersBean.getName() + "  " + carriersBean.getCode() + segmentBean.getFlightNumber();
			flightText.setText(flightNumberString);
			
			// A segment goes to the outbound or inbound list by matching its Directionality to the
			// constants; a segment matching neither is neither shown nor counted.
			if (segmentBean.getDirectionality().equals(TravelDoorConstant.OUTBOUND_STRING)){
				stopCountOutboubd += 1;
				outboundListLinearLayout.addView(itemView);
			}
			
			if (segmentBean.getDirectionality().equals(TravelDoorConstant.INBOUND_STRING)){
				stopCountInboubd += 1;
				inboundListLinearLayout.addView(itemView);
			}
		}
		
		// Stops are segments minus one, shown only when a direction has more than one segment:
		// three outbound segments give 2 stops. The _jp text formats the count into its resource,
		// the _en text puts the count before the word.
		if (stopCountOutboubd > 1){
			
			int stops = stopCountOutboubd - 1;
			
			String stopsString = "";
			if (dataApplication.getFlagLan("lan").equals("001")){
				stopsString = String.format(getResources().getString(R.string.flight_ticket_result_stops_jp), stops);
				stopsString = "(" + stopsString + ")";
				
				outboundText.setText(getText(R.string.flight_ticket_booking_detail_outbound_jp) + " " + stopsString);
			}else{
				stopsString = (String) getText(R.string.flight_ticket_result_stops_en);
				stopsString = "(" + stops + " "+ stopsString + ")";
				
				outboundText.setText(getText(R.string.flight_ticket_booking_detail_outbound_en) + " " + stopsString);
			}

		}
		
		if (stopCountInboubd > 1){
			int stops = stopCountInboubd - 1;

			String stopsString = "";
			
			if (dataApplication.getFlagLan("lan").equals("001")){

				
				stopsString = String.format(getResources().getString(R.string.flight_ticket_result_stops_jp), stops);
				stopsString = "(" + stopsString + ")";
				inboundText.setText(getText(R.string.flight_ticket_booking_detail_inbound_jp) + " " + stopsString);
			}else{
				
				stopsString = (String) getText(R.string.flight_ticket_result_stops_en);
				stopsString = "(" + stops + " "+ stopsString + ")";
				inboundText.setText(getText(R.string.flight_ticket_booking_detail_inbound_en) + " " + stopsString);
			}

		}
	}
	  

	  /**
	   * Shown when the device cannot dial, with the agent's booking number on a new line below the
	   * message.
	   */
	  private void showNotPhoneAlert(){
		  
		  String text = "";
		  AgentsBean bean = agentsHashMap.get(targetAgentBookingItemBean.getAgentId());
		  
		  AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		  if (dataApplication.getFlagLan("lan").equals("001")){
			  text = getText(R.string.flight_agent_phone_alert_jp) + "\n" + bean.getBookingNumber();
			  dlg.setMessage(text);
		  }else{
			  text = getText(R.string.flight_agent_phone_alert_en) + "\n" + bean.getBookingNumber();
			  dlg.setMessage(text);
		  }

		  dlg.show();
	  }

	  /**
	   * Finishes the activity and then lets the default back handling run.
	   */
	  @Override
		public void onBackPressed() {
			this.finish();
			super.onBackPressed();
		}
	  
	  /**
	   * Dispatches by view id; the popup rows share this listener with the screen's own views.
	   */
	  @Override
	  public void onClick(View v) {
		  Intent intent;
		  
	    switch (v.getId()) {
	    case R.id.back:
	    	onBackPressed();
	      break;
	      
		case R.id.agents_relative:
	    	intent = new Intent();
	    	// Passes the current agentId, which after a render may be the cheapest item's agent
	    	// rather than the intent's.
	    	intent.putExtra("agent_id", agentId);
			intent.setClass(this, FlightAgentActivity.class);
			startActivity(intent);
			
	      break;
	      
		case R.id.book_relative:
			if (targetAgentBookingItemBean == null){
				break;
			}
			// The agent is looked up in agentsHashMap by the target item's agent id; an empty
			// booking number sends the user straight to the deeplink.
			String bookingNumber = agentsHashMap.get(targetAgentBookingItemBean.getAgentId()).getBookingNumber();

			if (bookingNumber.length() > 0){
				// A second tap while the menu is showing closes it.
				if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
					mPopupWindow.dismiss();
				} else {
					openPopupButton();
				}
			}else{
				Uri uri = Uri.parse(targetAgentBookingItemBean.getDeeplink());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
	      break;
	      
		case R.id.phone_relative:
			
			if (isTelephonyEnabled()){
				// ACTION_DIAL opens the dialer with the number filled in; the user places the
				// call.
				Uri u  = Uri.parse("tel:" + agentsHashMap.get(targetAgentBookingItemBean.getAgentId()).getBookingNumber());
			    intent = new Intent(Intent.ACTION_DIAL, u);
				startActivity(intent);//make a call
			}else{
				showNotPhoneAlert();
			}
			
			break;
			
		case R.id.website_relative:
			Uri uri = Uri.parse(targetAgentBookingItemBean.getDeeplink());
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
			
		// Only closes the menu; nothing else changes.
		case R.id.cancel_relative:
			if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
				mPopupWindow.dismiss();
			} 
		break;

	    }
	  }






	/**
	 * Order matters: the layout and dataApplication must exist before init, returnTrip before init
	 * and the fetch, and agentId before ShowResult renders.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flight_ticket_booking_detail);
		activity = this;
		
		dataApplication = (DataApplication) getApplication();
		returnTrip = dataApplication.getIsReturn();
		
		init();
		getBundle();
		new ShowResult().execute("");
		
	}

	/**
	 * Only calls through to the base class.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


}
