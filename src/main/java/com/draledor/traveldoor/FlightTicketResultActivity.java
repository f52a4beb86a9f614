/*
 * Runs a flight search and shows its results as a list. A background task asks TravelDoorUtils for
 * a search session built from the query stored in DataApplication, then polls that session with
 * the current sortType; each response is parsed into bean lists, and Handler messages on the UI
 * thread rebuild the id lookup maps, refresh the adapter, dismiss the progress dialog, toggle the
 * loading bar or raise the no-result alert. The adapter turns each itinerary's leg ids into times,
 * airport codes, durations, stops, carrier names, logos and a price, using currency settings that
 * Parse stores in DataApplication. The maps must be rebuilt after every Parse and before rows are
 * drawn. Sort headers change sortType and start a new search, and tapping a row opens the booking
 * detail screen.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draledor.traveldoor.bean.AgentsBean;
import com.draledor.traveldoor.bean.CarriersBean;
import com.draledor.traveldoor.bean.CurrenciesBean;
import com.draledor.traveldoor.bean.ItinerariesBean;
import com.draledor.traveldoor.bean.LegsBean;
import com.draledor.traveldoor.bean.PlacesBean;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightTicketResultActivity extends BaseActivity {

	ListView ticketListView;
    
    /**
     * Created once in init with an empty list; each successful parse swaps in the new itineraries
     * list through setItemList.
     */
    TicketAdapter ticketAdapter;
    
    /**
     * Set in onCreate and used wherever a Context is needed outside the activity's own methods,
     * such as the progress dialog, the network alert and the resource configuration update in
     * setStopsText.
     */
    Context activityContext;
    
    /**
     * Replaced in each ShowResult.onPreExecute, so message 1 dismisses the dialog of the most
     * recently started task.
     */
    private ProgressDialog prog;
    
    ImageView backImage;
    
    /**
     * Made visible by message 2 while partial results are on screen, and hidden by message 3 once
     * a task finishes.
     */
    ProgressBar loadingProgressBar;
    
    /**
     * Click targets for the four sort orders; init registers the activity as their listener, so
     * clicks arrive in onClick.
     */
    LinearLayout priceSortLayout;
    LinearLayout durationSortLayout;
    LinearLayout takeoffSortLayout;
    LinearLayout returnTakeoffSortLayout;
    
    /**
     * The active sort shows its blue icon and the others grey; resetSortIcon greys all four before
     * one is recolored.
     */
    ImageView priceSortImage;
    ImageView durationSortImage;
    ImageView takeoffSortImage;
    ImageView returnTakeoffSortImage;
    
    TextView priceSortText;
    TextView durationSortText;
    TextView takeoffSortText;
    TextView returnTakeoffSortText;
    
    TextView ticketTitleText;
    TextView currencyText;
    TextView outboundText;
    TextView outboundDateText;
    TextView inboundText;
    TextView inboundDateText;
    
    /**
     * Taken from the response's Query object and split on hyphens into year, month and day by the
     * date formatters.
     */
    private String outboundDateQuery;
    private String inboundDateQuery;
    
    /**
     * Sent with every poll; the default "price" matches the blue price icon that init sets.
     */
    private String sortType = "price";
    
    /**
     * Replaced wholesale by each Parse call; after message 0 the adapter holds the same
     * itineraries list object.
     */
    ArrayList<ItinerariesBean> itineraries;
    ArrayList<LegsBean> legs;
    ArrayList<CarriersBean> carriers;
    ArrayList<AgentsBean> agents;
    ArrayList<PlacesBean> places;
    ArrayList<CurrenciesBean> currencies;
    
    /**
     * Keyed by leg Id, rebuilt from legs by message 0 and read by getView to resolve an
     * itinerary's leg ids.
     */
    private HashMap<String, LegsBean> legsHashMap;
    private HashMap<Integer, CarriersBean> carriersHashMap;
    private HashMap<Integer, AgentsBean> agentsHashMap;
    private HashMap<Integer, PlacesBean> placesHashMap;
    
    /**
     * Static, so it is shared by every instance; onCreate copies it from DataApplication, and it
     * decides whether inbound ids, dates and row fields are parsed and shown.
     */
    static boolean isReturnTrip = false;
    
    /**
     * Rebuilds all six lists from scratch on every call, so each poll replaces the earlier results
     * instead of appending to them. Each item has its own try, so a malformed entry is skipped and
     * the rest are kept. A missing top-level array ends parsing at that section and leaves the
     * later lists empty. It holds the activity's lock, so the lookup maps are never built from a
     * half-parsed answer.
     */
    private synchronized void Parse(String jsonString) {
    	
        itineraries = new ArrayList<ItinerariesBean>();
        legs = new ArrayList<LegsBean>();
        carriers= new ArrayList<CarriersBean>();
        agents = new ArrayList<AgentsBean>();
        places = new ArrayList<PlacesBean>();
        currencies = new ArrayList<CurrenciesBean>();
        
        JSONObject json;
        try {
            
            json = new JSONObject(jsonString);
            
            // A missing Query object throws here and is caught by the outer handler, so every list
            // stays empty.
            JSONObject queryJson = json.getJSONObject("Query");
            /** Query **/
            try {
            	// A failure in this inner try only leaves the dates unset; parsing of the other
            	// sections goes on.
            	outboundDateQuery = queryJson.getString("OutboundDate");
            	if (isReturnTrip) {
            		inboundDateQuery = queryJson.getString("InboundDate");
            	}
            	
            } catch (Exception e) {
            	e.printStackTrace();
            }
            
            /** Itineraries **/
            JSONArray itinerariesArray = json.getJSONArray("Itineraries");
            for(int i = 0; i < itinerariesArray.length(); i++) {
                JSONObject item = itinerariesArray.getJSONObject(i);
                
                try {
                	
                	// Stays empty for a one-way trip, so the bean then carries no inbound id.
                	String inboundlegId = "";
                    if (isReturnTrip) {
                    	inboundlegId = item.getString("InboundLegId");
                    }
                    // The PricingOptions array text is wrapped as {"PricingOptions":[...]} so
                    // getFirstArrayPrice can parse it back as an object and read the array by that
                    // key.
                    ItinerariesBean itineraries_bean = new ItinerariesBean(item.getString("OutboundLegId"), 
                            inboundlegId, "{\"PricingOptions\":" + item.getString("PricingOptions") + "}", item.getString("BookingDetailsLink"));
                    
                    itineraries.add(itineraries_bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            /** Legs **/
            JSONArray legsArray = json.getJSONArray("Legs");
            for(int i = 0; i < legsArray.length(); i++) {
                JSONObject item = legsArray.getJSONObject(i);
                // Read outside the item's try, so a leg without a Carriers array throws to the
                // outer handler and ends parsing, leaving the later lists empty.
                JSONArray carriersArray = item.getJSONArray("Carriers");
                
                try {
                    
                    // Numeric fields are read as text and parsed, so a non-integer value throws
                    // and only this leg is skipped; only the first carrier id is kept, and Stops
                    // is wrapped as {"Stops":[...]} for setStopsText.
                    LegsBean legs_bean = new LegsBean(item.getString("Id"), Integer.parseInt(item.getString("OriginStation")), 
                	                                  Integer.parseInt(item.getString("DestinationStation")),
                                                      item.getString("Departure"), item.getString("Arrival"), 
                                                      Integer.parseInt(item.getString("Duration")), item.getString("JourneyMode"), 
                                                      "{\"Stops\":" + item.getString("Stops") + "}", carriersArray.getInt(0), 
                                                      item.getString("OperatingCarriers"), item.getString("Directionality"));
                    
                    legs.add(legs_bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            /** Carriers **/
            JSONArray carriersArray = json.getJSONArray("Carriers");
            for(int i = 0; i < carriersArray.length(); i++) {
                JSONObject item = carriersArray.getJSONObject(i);
                
                try {
                    CarriersBean carriers_bean = new CarriersBean(Integer.parseInt(item.getString("Id")), item.getString("Code"), 
                                                                  item.getString("Name"), item.getString("ImageUrl"));
                    carriers.add(carriers_bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            /** Agents **/
            JSONArray agentsArray = json.getJSONArray("Agents");
            
            // Keep the raw agents JSON in the application.
            dataApplication.setAgentsJson("{\"Agents\":" + agentsArray.toString() + "}");
            
            // Each agent is parsed from the same array that was just stored in the application as
            // raw JSON.
            for(int i = 0; i < agentsArray.length(); i++) {
                JSONObject item = agentsArray.getJSONObject(i);
                
                try {
                	// Status and BookingNumber are optional and become empty strings when absent.
                	String status = "";
                	if (item.has("Status")) {
                		status = item.getString("Status");
                	}
                	AgentsBean agents_bean;
                	if (item.has("BookingNumber")) {
                		agents_bean = new AgentsBean(Integer.parseInt(item.getString("Id")), item.getString("Name"), 
                											  item.getString("ImageUrl"), status, 
                											  item.getString("OptimisedForMobile"), item.getString("Type"),
                											  item.getString("BookingNumber"));
                	} else {
                		agents_bean = new AgentsBean(Integer.parseInt(item.getString("Id")), item.getString("Name"), 
							  item.getString("ImageUrl"), status, 
							  item.getString("OptimisedForMobile"), item.getString("Type"), "");
                	}
                    
                    agents.add(agents_bean);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            /** Places **/
            JSONArray placesArray = json.getJSONArray("Places");
            for(int i = 0; i < placesArray.length(); i++) {
                JSONObject item = placesArray.getJSONObject(i);
                
                try {
                    // A place without ParentId is stored with parent 0.
                    if(item.has("ParentId")) {
                        PlacesBean places_bean = new PlacesBean(Integer.parseInt(item.getString("Id")), Integer.parseInt(item.getString("ParentId")), 
                                                                item.getString("Code"), item.getString("Type"), item.getString("Name"));
                        places.add(places_bean);
                    } else {
                        PlacesBean places_bean = new PlacesBean(Integer.parseInt(item.getString("Id")), 0, 
                                                                item.getString("Code"), item.getString("Type"), item.getString("Name"));
                        places.add(places_bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            /** Currencies **/
            JSONArray currenciesArray = json.getJSONArray("Currencies");
            // Only a currency whose code matches the user's code (ignoring case) updates the
            // stored symbol, side, decimal digits and separators; with no match the earlier
            // settings stay in effect for formatCurrency.
            String userCurrencyCode = dataApplication.getCurrencyCode();
            for(int i = 0; i < currenciesArray.length(); i++) {
                
                JSONObject item = currenciesArray.getJSONObject(i);
                if (item.getString("Code").equalsIgnoreCase(userCurrencyCode)) {
                	dataApplication.setIsLeftCurrencySymbol(item.getBoolean("SymbolOnLeft"));
                	dataApplication.setCurrencySymbol(item.getString("Symbol"));
                	dataApplication.setCurrencyDecimalDigit(item.getInt("DecimalDigits"));
                	dataApplication.setCurrencyThousandSeparater(item.getString("ThousandsSeparator"));
                	dataApplication.setCurrencyDecimalSeparater(item.getString("DecimalSeparator"));
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null on any failure, such as a malformed URL, a network error or undecodable data;
     * showBitmap then shows the mixed-carrier placeholder. The stream is closed by
     * try-with-resources.
     */
    static Bitmap downloadBitmap(String urlString) {
        
        Bitmap bitmap = null;
        try {
            
            URL url = new URL(urlString);
            try (InputStream inputStream = url.openStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + urlString);
        }
        
        return bitmap;
    }
    
    /**
     * Asynchronously loads an image and shows it when the (long) loading process is done.
     */
    public static class ImageDownloaderTask extends AsyncTask {
        /**
         * A weak reference lets a recycled or discarded row view be collected while its download
         * is still running.
         */
        private final WeakReference<ImageView> imageViewReference;
        
        // Constructor.
        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        
        @Override
        protected Object doInBackground(Object[] input) {
            /** Background processing. **/
            String urlString = (String)input[0];
            // input[0] is the logo URL that getView passes to execute or executeOnExecutor.
            Bitmap bitmap = null;
            bitmap = loadBitmap(urlString);
            return bitmap;
        }

        protected Bitmap loadBitmap(String... urlString) {
            return downloadBitmap(urlString[0]);
        }

        // Set result.
        @Override
        protected void onPostExecute(Object input) {
            Bitmap bitmap = (Bitmap)input;
            showBitmap(bitmap);
        }

        protected void showBitmap(Bitmap bitmap) {
            // A cancelled task ignores the downloaded image and shows the placeholder instead.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView!=null) {
                	// A null bitmap means the download failed, so the mixed-carrier drawable is
                	// used.
                	if (bitmap != null) {
	                    imageView.setImageBitmap(bitmap);
                    } else {
                        Drawable placeholder = imageView.getContext().getResources().getDrawable(R.drawable.flight_ticket_result_mixplane);
                        imageView.setImageDrawable(placeholder);
                    }
                }
            }
        }
    }
    
    // Format price to currency.
    private String formatCurrency(double price) {
        
        // Round the price and omit decimals.
        double roundedPrice = Math.round(price);
        
        // The price is rounded to whole units, whatever DecimalDigits the currency has, and
        // grouped by threes with the first character of the stored thousands separator. For
        // example, 12345.6 with "," and a left-hand "¥" gives "¥12,346".
        DecimalFormat formatter = new DecimalFormat("#,###");
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(dataApplication.getCurrencyThousandSeparater().charAt(0));
        formatter.setDecimalFormatSymbols(symbols);
        formatter.setMinimumFractionDigits(0);
        String formattedCurrency = formatter.format(roundedPrice);
        
        String currencySymbol = dataApplication.getCurrencySymbol();
        boolean isLeftCurrency = dataApplication.getIsLeftCurrencySymbol();
        
        // Append currency sign.
        if (isLeftCurrency) {
        	formattedCurrency = currencySymbol + formattedCurrency;
        } else {
        	formattedCurrency = formattedCurrency + currencySymbol;
        }
        
        return formattedCurrency;
    }
    
    // Get hash map of legs.
    private HashMap<String, LegsBean> getLegsHashMap() {
        
        // Each call builds a fresh map; if two legs share an Id, the later one wins.
        legsHashMap = new HashMap<String, LegsBean>();

        for(int i = 0; i < legs.size(); i++) {
            
            LegsBean legsItem = legs.get(i);
            legsHashMap.put(legsItem.get_id(), legsItem);
            
        }
        
        return legsHashMap;
    }
    
    // Get hash map of places.
    private HashMap<Integer, PlacesBean> getPlacesHashMap() {
        
        // Keyed by place Id, which legs use as OriginStation and DestinationStation.
        placesHashMap = new HashMap<Integer, PlacesBean>();
        
        for(int i = 0; i < places.size(); i++) {
            
            PlacesBean placesItem = places.get(i);
            placesHashMap.put(placesItem.get_id(), placesItem);
            
        }
        
        return placesHashMap;
    }
    
    // Get hash map of carriers.
    private HashMap<Integer, CarriersBean> getCarriersHashMap() {
        
        // Keyed by carrier Id, which legs keep as their first carrier.
        carriersHashMap = new HashMap<Integer, CarriersBean>();
        
        for(int i = 0; i < carriers.size(); i++) {
            
            CarriersBean carriersBean = carriers.get(i);
            carriersHashMap.put(carriersBean.get_id(), carriersBean);
            
        }
        
        return carriersHashMap;
    }
    
    // Get hash map of agents.
    private HashMap<Integer, AgentsBean> getAgentsHashMap() {
        
        // Keyed by agent Id; like the other maps, it is rebuilt by message 0 after each parse.
        agentsHashMap = new HashMap<Integer, AgentsBean>();
        
        for(int i = 0; i < agents.size(); i++) {
            
            AgentsBean agentsBean = agents.get(i);
            agentsHashMap.put(agentsBean.get_id(), agentsBean);
            
        }
        
        return agentsHashMap;
    }
    
    /**
     * Expects the wrapped form Parse builds and returns the Price of the first pricing option. It
     * returns 0 when the array is empty, or when the text fails to parse, because the null array
     * then throws inside the second try and is caught there.
     */
    private double getFirstArrayPrice(String priceJsonArray) {
    	
    	JSONObject json;
        JSONArray pricingOptionsArray = null;
        double firstPrice = 0;
        
        try {
        	json = new JSONObject(priceJsonArray);
            pricingOptionsArray = json.getJSONArray("PricingOptions");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        try {
        	if (pricingOptionsArray.length() > 0) {
        		JSONObject item = pricingOptionsArray.getJSONObject(0);
        		firstPrice = item.getDouble("Price");
        	}
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return firstPrice;
    }
    
    /**
     * Takes a "yyyy-MM-dd HH:mm:ss" string (the caller swaps the "T" separator for a space) and
     * returns "HH:mm" followed by the place's code, looked up in placesHashMap, so message 0 must
     * have built the maps first.
     */
    private String getTimeAndCode(int placeId, String parseString) {
        
        String timeAndCode = null;
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateString = null;
        
        try {
            dateString = dateParser.parse(parseString);
            timeAndCode = formatter.format(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        String code = placesHashMap.get(placeId).getCode();
        timeAndCode = timeAndCode + " " + code;
        
        return timeAndCode;
    }
    
    /**
     * One full search pass: onPreExecute shows a blocking dialog, doInBackground creates the
     * session and polls it on a worker thread, and onPostExecute fills in the dates and list on
     * the UI thread.
     */
    private class ShowResult extends AsyncTask {
    	@Override
    	protected void onPreExecute() {
    		prog = new ProgressDialog(activityContext);
    		String message;
	        // Here and elsewhere, a language flag of "001" selects the Japanese resource strings
	        // and any other value selects English.
	        if (dataApplication.getFlagLan("lan").equals("001")) {
        		message = (String)getText(R.string.general_loading_jp);
        	} else {
        		message = (String)getText(R.string.general_loading_en);
        	}
    		prog.setMessage(message);
    		prog.setCanceledOnTouchOutside(false);
    		prog.setCancelable(false);
    		prog.show();
    	}
		@Override
		protected Object doInBackground(Object[] params) {
			
			String resultText = "";
			String sessionId = "";
			String sessionUrl = "";
			
			// Create a search session, then poll it until the updates are complete.
            String currencyType = dataApplication.getCurrencyCode();
            String countryLocale = TravelDoorUtils.getLocale(dataApplication);
            
            // Creates the search session by HTTP POST from the stored query; an empty result is
            // treated as failure.
            sessionUrl = TravelDoorUtils.getFlightResultSessionUrlByHttpPost(currencyType, 
                    countryLocale, 
                    dataApplication.getDeparturePlaceId(), 
                    dataApplication.getDestinationPlaceId(), 
                    dataApplication.getDepartureDate(), 
                    dataApplication.getDestinationDate(), 
                    dataApplication.getCabinClass(),
                    dataApplication.getAdultNum(),
                    dataApplication.getChildNum(),
                    dataApplication.getInfantNum());
            
            if (sessionUrl.length() != 0) {
            	// The session id is the part of the URL that follows the API version constant, and
            	// it is the only thing later polls need.
            	sessionId = sessionUrl.split(TravelDoorConstant.SKY_SCANNER_API_VERSION)[1];
            } else {
            	// Message 4 raises the no-result alert, and "noResult" tells showResult to skip
            	// drawing.
            	handler.sendEmptyMessage(4);
            	return "noResult";
            }
            
            Log.i("FlightTicketResult", "sessionUrl: " + sessionUrl);
            
            try {
                // Gives the new session three seconds before the first poll.
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            
            String status = "";
            boolean isDirect = dataApplication.getIsDirect();
            
            // Polls the same session with the current sortType until a response reports
            // UpdatesComplete; a pending body polls again at once. An empty or unreadable body ends
            // the polling with the network alert.
            do {
                // sortType is read again on every poll, so a sort click made while this loop runs
                // also changes the order of this task's later polls.
                resultText = TravelDoorUtils.getFlightResultBySessionUrl(sessionId, isDirect, sortType);
                
                Log.i("FlightTicketResult", "result: " + resultText);
                
                if (resultText.length() > 0) {
                    // Check Status.
                    JSONObject json = null;
                    try {
                        json = new JSONObject(resultText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Clearing the text makes the loop condition end polling; the null json
                        // then throws in the next try and is caught there.
                        resultText = "";
                    }
                    try {
                        status = json.getString("Status");
                        System.out.println("Flight Booking Result Status " + status);
                        // Each pending response is shown at once: message 0 rebuilds the maps and
                        // refreshes the list, 1 dismisses the dialog, and 2 shows the small
                        // loading bar while polling continues.
                        if (status.equalsIgnoreCase("UpdatesPending")) {
                        	// Parse json and show result.
                        	Parse(resultText);
                        	handler.sendEmptyMessage(0);
                        	handler.sendEmptyMessage(1);
                        	handler.sendEmptyMessage(2);
            	        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // An empty body waits one second, and then the loop condition ends
                        // polling.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (!(resultText.length() == 0 || status.equals("UpdatesComplete")));
            
            // The complete response is parsed and shown through message 0 only; the dialog and
            // loading bar are handled later by showResult.
            if (resultText.length() > 0) {
                // Parse JSON and show result.
            	Parse(resultText);
            	handler.sendEmptyMessage(0);
            } else {
            	// doInBackground runs off the UI thread, so the dialog is posted to the UI thread.
            	runOnUiThread(FlightTicketResultActivity.this::showNetworkDialog);
	            return "noResult";
            }
            
            // An empty string marks success for showResult.
            return "";
        }
		
		@Override
        protected void onPostExecute(Object input) {
            String result = (String)input;
            showResult(result);
        }

        /**
         * Runs on the UI thread after polling ends and, on success, replaces the dates set in init
         * with the dates from the response.
         */
        protected void showResult(String input) {
            
            String result = input;
            
            // Show the results.
            if (!result.equals("noResult")) {
                String outboundDateText = "";
                String inboundDateText = "";
                if (dataApplication.getFlagLan("lan").equals("001")) {
                	outboundDateText = getJpDateString(outboundDateQuery);
                	if (isReturnTrip) {
                		inboundDateText = getJpDateString(inboundDateQuery);
                	}
                } else {
                	outboundDateText = getEnDateString(outboundDateQuery);
                	if (isReturnTrip) {
                		inboundDateText = getEnDateString(inboundDateQuery);
                	}
                }
                
                // Set date field.
                FlightTicketResultActivity.this.outboundDateText.setText(outboundDateText);
                // For a one-way trip this sets an empty string, so the inbound date field is
                // blank.
                FlightTicketResultActivity.this.inboundDateText.setText(inboundDateText);
                
                // Show ticket adapter.
                if (itineraries.size() > 0) {
                    ticketAdapter.setItemList(itineraries);
                	ticketAdapter.notifyDataSetChanged();
                } else {
                	// A response with no itineraries raises the no-result alert.
                	handler.sendEmptyMessage(4);
                }
            }
            
            // Sent whether or not results were found: 1 dismisses the dialog and 3 hides the
            // loading bar.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(3);
        }
    }
    
    /**
     * Shows the network alert in the chosen language; its OK button only closes the dialog.
     */
    private void showNetworkDialog() {
        String showMsg = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
        	showMsg = (String)getText(R.string.slide_network_alert_jp);
        } else {
        	showMsg = (String)getText(R.string.slide_network_alert_en);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage(showMsg)
               .setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                   }
               });
        builder.show();
    }
    
    // Handler that updates the UI for the background task.
    private Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		// Messages come from doInBackground and showResult and run in the order they were
    		// sent: 0 rebuilds the maps and list, 1 dismisses the dialog, 2 shows and 3 hides the
    		// loading bar, and 4 shows the no-result alert.
    		if (msg.what == 0) {
    			// Initialize all hash maps.
    			synchronized (FlightTicketResultActivity.this) {
                legsHashMap = getLegsHashMap();
                agentsHashMap = getAgentsHashMap();
                carriersHashMap = getCarriersHashMap();
                placesHashMap = getPlacesHashMap();
    			ticketAdapter.setItemList(itineraries);
    			}
        		ticketAdapter.notifyDataSetChanged();
	        } else if (msg.what == 1) {
	        	// Guards against dismissing a dialog that is already closed, since message 1 can
	        	// be sent several times per task.
	        	if (prog.isShowing()) {
	        		prog.dismiss();
	         	}
	        } else if (msg.what == 2) {
	        	loadingProgressBar.setVisibility(View.VISIBLE);
	        } else if (msg.what == 3) {
	        	loadingProgressBar.setVisibility(View.GONE);
	        } else if (msg.what == 4) {
	        	boolean isJaLan = dataApplication.getFlagLan("lan").equals("001");
	        	SkyscannerUtils.showNoResultAlert(FlightTicketResultActivity.this, isJaLan, true);
	        }
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: dataApplication and isReturnTrip must be set before init reads the
        // language, dates and trip type, and the adapter must exist before the first search can
        // deliver results.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flight_ticket_result);
        
        activityContext = this;
        
        // Get global variable.
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        
        isReturnTrip = dataApplication.getIsReturn();
        
        init();
        
        // Load the results.
        new ShowResult().execute("");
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
     * Binds the views, marks price as the active sort, sets localized labels and the first dates
     * from the stored query, then installs the adapter with an empty list and the row click
     * handler.
     */
    private void init() {
        
    	ticketListView = (ListView)findViewById(R.id.ticket_listview);
    	backImage = (ImageView)findViewById(R.id.ticket_back);
    	loadingProgressBar = (ProgressBar)findViewById(R.id.loading_progressbar);
    	
    	priceSortLayout = (LinearLayout)findViewById(R.id.price_sort_linear);
    	durationSortLayout = (LinearLayout)findViewById(R.id.duration_sort_linear);
    	takeoffSortLayout = (LinearLayout)findViewById(R.id.takeoff_sort_linear);
    	returnTakeoffSortLayout = (LinearLayout)findViewById(R.id.return_takeoff_sort_linear);
    	
    	priceSortImage = (ImageView)findViewById(R.id.price_sort_image);
    	durationSortImage = (ImageView)findViewById(R.id.duration_sort_image);
    	takeoffSortImage = (ImageView)findViewById(R.id.takeoff_sort_image);
    	returnTakeoffSortImage = (ImageView)findViewById(R.id.return_takeoff_sort_image);
    	
    	priceSortText = (TextView)findViewById(R.id.price_sort_text);
    	durationSortText = (TextView)findViewById(R.id.duration_sort_text);
    	takeoffSortText = (TextView)findViewById(R.id.takeoff_sort_text);
    	returnTakeoffSortText = (TextView)findViewById(R.id.return_takeoff_sort_text);
    	
    	priceSortImage.setImageResource(R.drawable.flight_price_blue);
    	durationSortImage.setImageResource(R.drawable.flight_duration_grey);
    	takeoffSortImage.setImageResource(R.drawable.flight_takeoff_grey);
    	returnTakeoffSortImage.setImageResource(R.drawable.flight_return_takeoff_grey);
    	
    	// The activity itself is the listener, so these clicks are handled in onClick.
    	priceSortLayout.setOnClickListener(this);
    	durationSortLayout.setOnClickListener(this);
    	takeoffSortLayout.setOnClickListener(this);
    	returnTakeoffSortLayout.setOnClickListener(this);
    	
    	backImage.setOnClickListener(this);
    	
    	ticketTitleText = (TextView)findViewById(R.id.ticket_text);
    	currencyText = (TextView)findViewById(R.id.currency_text);
    	outboundText = (TextView)findViewById(R.id.outbound_text);
    	outboundDateText = (TextView)findViewById(R.id.outbound_date_text);
    	inboundText = (TextView)findViewById(R.id.inbound_text);
    	inboundDateText = (TextView)findViewById(R.id.inbound_date_text);
    	
    	if (dataApplication.getFlagLan("lan").equals("001")) {
    		ticketTitleText.setText(getText(R.string.ticket_result_title_jp));
    		
    		outboundText.setText(getText(R.string.flight_ticket_result_outbound_jp));
    		inboundText.setText(getText(R.string.flight_ticket_result_inbound_jp));
    		
    		priceSortText.setText(getText(R.string.flight_ticket_result_sort_price_jp));
    		durationSortText.setText(getText(R.string.flight_ticket_result_duration_price_jp));
    		takeoffSortText.setText(getText(R.string.flight_ticket_result_takeoff_price_jp));
    		returnTakeoffSortText.setText(getText(R.string.flight_ticket_result_return_takeoff_price_jp));
    		
    		// The first dates come from the search input; showResult later replaces them with the
    		// dates echoed in the response.
    		if (dataApplication.getDepartureDate().length() > 0) {
    			outboundDateText.setText(getJpDateString(dataApplication.getDepartureDate()));
            }
            if (isReturnTrip) {
            	if (dataApplication.getDestinationDate().length() > 0) {
            		inboundDateText.setText(getJpDateString(dataApplication.getDestinationDate()));
            	}
            }
    	} else {
    		ticketTitleText.setText(getText(R.string.ticket_result_title_en));
    		
    		outboundText.setText(getText(R.string.flight_ticket_result_outbound_en));
    		inboundText.setText(getText(R.string.flight_ticket_result_inbound_en));
    		
    		priceSortText.setText(getText(R.string.flight_ticket_result_sort_price_en));
    		durationSortText.setText(getText(R.string.flight_ticket_result_duration_price_en));
    		takeoffSortText.setText(getText(R.string.flight_ticket_result_takeoff_price_en));
    		returnTakeoffSortText.setText(getText(R.string.flight_ticket_result_return_takeoff_price_en));
    		
    		outboundDateText.setText(getEnDateString(dataApplication.getDepartureDate()));
    		if (isReturnTrip) {
    			inboundDateText.setText(getEnDateString(dataApplication.getDestinationDate()));
            }
    	}
    	
    	currencyText.setText(dataApplication.getCurrencySymbol());
    	
        // The adapter starts with an empty list so the screen can draw before any result arrives.
        ticketAdapter = new TicketAdapter(this, new ArrayList<ItinerariesBean>());
        ticketListView.setAdapter(ticketAdapter);
        
        // Set on item click.
        ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes the adapter's own list, so the clicked row and its booking
				// link match.
				dataApplication.setBookingDetail(ticketAdapter.getItem(position).getBookingDetailsLink());
				
	            // Open the booking detail screen.
	            Intent intent = new Intent();
	            intent.setClass(getApplicationContext(), FlightTicketBookingDetailActivity.class);
	            // Uses the same first price and rounding as the row, so the detail screen shows
	            // the amount the list showed.
	            String totalPrice = formatCurrency(getFirstArrayPrice(ticketAdapter.getItem(position).getPricingOptions()));
	            intent.putExtra("TotalPrice", totalPrice);
	            Log.i("Flight Result", "TotalPrice" + totalPrice);
	            startActivity(intent);
			}
		});
        
    }
    
    // Reset sort sign colors.
    private void resetSortIcon() {
    	// Greys every icon and label; each sort branch in onClick then recolors its own pair.
    	priceSortImage.setImageResource(R.drawable.flight_price_grey);
    	durationSortImage.setImageResource(R.drawable.flight_duration_grey);
    	takeoffSortImage.setImageResource(R.drawable.flight_takeoff_grey);
    	returnTakeoffSortImage.setImageResource(R.drawable.flight_return_takeoff_grey);
    	
    	priceSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_sort_grey_text));
    	durationSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_sort_grey_text));
    	takeoffSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_sort_grey_text));
    	returnTakeoffSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_sort_grey_text));
    }
    
    // Handle date form to show.
    private String getEnDateString(String dateString) {
    	// Splits a year-month-day string on hyphens into "day Month year", with the month name
    	// from TravelDoorUtils and the day's leading zero removed, so a day part of "05" prints as
    	// "5".
    	String modifiedString = "";
    	String[] tokens = dateString.split("-");
    	String monthInEn = TravelDoorUtils.getEnglishMonthByNumber(tokens[1]);
    	String day = TravelDoorUtils.removeInitialZero(tokens[2]);
    	modifiedString = day + " " + monthInEn + " " + tokens[0];
    	return modifiedString;
    }
    
    private String getJpDateString(String dateString) {
    	String modifiedString = "";
    	String[] tokens = dateString.split("-");
    	// Joins year, month and day with the year, month and day resource strings between them.
    	modifiedString = tokens[0] + getText(R.string.year) + tokens[1] + getText(R.string.month) + tokens[2] + getText(R.string.day);
    	return modifiedString;
    }
    
    private void setStopsText(LegsBean legsItem, TextView stopsText) {
    	
    	// Counts the entries of the wrapped Stops array; unparsable text counts as zero and is
    	// shown as a direct flight.
    	int stopsNum = 0;
    	JSONObject stopJson;
    	JSONArray stopsArray = null;
        
        try {
        	stopJson = new JSONObject(legsItem.getStops());
        	stopsArray = stopJson.getJSONArray("Stops");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if (stopsArray != null) {
    	    stopsNum = stopsArray.length();
        }
    	
    	String formedStopsText = "";
    	
    	if (stopsNum > 0) {
    		if (dataApplication.getFlagLan("lan").equals("001")) {
    			// The plural form comes from stopsNum, which is also the format argument. The
    			// English branch also updates the application's resource configuration to English
    			// before the lookup.
    			Locale.setDefault(Locale.JAPANESE);
    		    formedStopsText = getResources().getQuantityString(R.plurals.flight_ticket_result_stops, stopsNum, stopsNum);
    		} else {
    			Locale.setDefault(Locale.ENGLISH);
    			Configuration config = new Configuration();
    			config.locale = Locale.ENGLISH;
    			activityContext.getApplicationContext().getResources().updateConfiguration(config, null);
    			formedStopsText = getResources().getQuantityString(R.plurals.flight_ticket_result_stops, stopsNum, stopsNum);
    		}
    		// Flights with stops are labeled in red, and direct flights in blue.
    		stopsText.setTextColor(ContextCompat.getColor(this, R.color.nav_bar_red));
    	} else {
    		if (dataApplication.getFlagLan("lan").equals("001")) {
    			formedStopsText = (String)getText(R.string.flight_ticket_result_direct_jp);
    		} else {
    			formedStopsText = (String)getText(R.string.flight_ticket_result_direct_en);
    		}
    		stopsText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
    	}
    	
    	stopsText.setText(formedStopsText);
    }
    
    private String getFormedDuration(int duration) {
    	// Delegates to TravelDoorUtils with the language flag, so the duration text follows the
    	// same language choice as the rest of the screen.
    	return TravelDoorUtils.formatDuration(duration, dataApplication.getFlagLan("lan"), getResources());
    }
    
    // View holder for a result row.
    static class ViewHolder {
        /**
         * Caches one row's views; the inbound fields are only bound when isReturnTrip was set when
         * the row was inflated, and carrierTask tracks the logo download so a recycled row can
         * cancel it.
         */
        public TextView outboundDepartureTime;
        public TextView outboundArrivalTime;
        public TextView outboundDuration;
        public TextView outboundStops;
        public TextView outboundAirlineName;
        public TextView inboundDepartureTime;
        public TextView inboundArrivalTime;
        public TextView inboundDuration;
        public TextView inboundStops;
        public TextView inboundAirlineName;
        public ImageView carrierImage;
        public TextView priceText;
        public ImageDownloaderTask carrierTask;
    }
    
    public class TicketAdapter extends ArrayAdapter<ItinerariesBean> {

        /**
         * Kept apart from the list given to the superclass; getCount and getItem read this field,
         * so setItemList changes the rows shown without ArrayAdapter's add or clear.
         */
        private List<ItinerariesBean> flightTicket;
        private Context context;
        
        public TicketAdapter(Context context, List<ItinerariesBean> tickets) {
            super(context, R.layout.flight_ticket_result_item, tickets);
            this.context = context;
            this.flightTicket = tickets;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows.
            return flightTicket != null ? flightTicket.size() : 0;
        }
        
        @Override
        public ItinerariesBean getItem(int position) {
            return flightTicket != null ? flightTicket.get(position) : null;
        }

        public List<ItinerariesBean> getItemList() {
            return flightTicket;
        }
        
        /**
         * Stores the caller's list itself; the caller must call notifyDataSetChanged afterwards.
         */
        public void setItemList(List<ItinerariesBean> itemList) {
            this.flightTicket = itemList;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder viewHolder;
            
            // Inflate a new row unless a recycled one is given.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.flight_ticket_result_item, null);
                viewHolder = new ViewHolder();
                // Set each item.
                viewHolder.outboundDepartureTime = (TextView) v.findViewById(R.id.outbound_departure_time);
                viewHolder.outboundArrivalTime = (TextView) v.findViewById(R.id.outbound_arrival_time);
                viewHolder.outboundDuration = (TextView) v.findViewById(R.id.outbound_duration);
                viewHolder.outboundStops = (TextView) v.findViewById(R.id.outbound_stops);
                viewHolder.outboundAirlineName = (TextView) v.findViewById(R.id.outbound_airline_name);
                
                if (isReturnTrip) {
                	viewHolder.inboundDepartureTime = (TextView) v.findViewById(R.id.inbound_departure_time);
                	viewHolder.inboundArrivalTime = (TextView) v.findViewById(R.id.inbound_arrival_time);
                	viewHolder.inboundDuration = (TextView) v.findViewById(R.id.inbound_duration);
                	viewHolder.inboundStops = (TextView) v.findViewById(R.id.inbound_stops);
                	viewHolder.inboundAirlineName = (TextView) v.findViewById(R.id.inbound_airline_name);
                }
                
                viewHolder.carrierImage = (ImageView) v.findViewById(R.id.carrier_image);
                viewHolder.priceText = (TextView) v.findViewById(R.id.price_text);
                
                // Store the holder on the row for later reuse.
                v.setTag(viewHolder);
            } else {
                // A recycled row reuses its holder and any carrierTask stored in it.
                viewHolder = (ViewHolder)v.getTag();
            }
            
            ItinerariesBean itineriesItem = flightTicket.get(position);
            
            // Every lookup goes through the maps built by message 0, so the itineraries and maps
            // must come from the same parse.
            LegsBean outboundLegsItem = legsHashMap.get(itineriesItem.getOutboundLegId());
            LegsBean inboundLegsItem = null;
            if (isReturnTrip) {
            	inboundLegsItem = legsHashMap.get(itineriesItem.getInboundLegId());
            }
            
            // Handle time form.
            String outboundDepartureText = getTimeAndCode(outboundLegsItem.getOriginStation(), outboundLegsItem.getDeparture().replaceAll("T", " "));
            String outboundArrivalText = getTimeAndCode(outboundLegsItem.getDestinationStation(), outboundLegsItem.getArrival().replaceAll("T", " "));
            String durationText = getFormedDuration(outboundLegsItem.getDuration());
            
            viewHolder.outboundDepartureTime.setText(outboundDepartureText);
            viewHolder.outboundArrivalTime.setText(outboundArrivalText);
            viewHolder.outboundDuration.setText(durationText);
            
            setStopsText(outboundLegsItem, viewHolder.outboundStops);
            
            // The carrier shown is the leg's first carrier, the only one Parse keeps.
            CarriersBean carriersItem = carriersHashMap.get(outboundLegsItem.getCarriers());
            String outboundCarrierName = carriersItem.getName();
            viewHolder.outboundAirlineName.setText(outboundCarrierName);
            
            if (isReturnTrip) {
            	String inboundDepartureText = getTimeAndCode(inboundLegsItem.getOriginStation(), inboundLegsItem.getDeparture().replaceAll("T", " "));
                String inboundArrivalText = getTimeAndCode(inboundLegsItem.getDestinationStation(), inboundLegsItem.getArrival().replaceAll("T", " "));
                String inboundDurationText = getFormedDuration(inboundLegsItem.getDuration());
                
                viewHolder.inboundDepartureTime.setText(inboundDepartureText);
            	viewHolder.inboundArrivalTime.setText(inboundArrivalText);
            	viewHolder.inboundDuration.setText(inboundDurationText);
            	
            	// setStopsText replaces this raw Stops text right away with the formatted count.
            	viewHolder.inboundStops.setText(inboundLegsItem.getStops());
                
            	setStopsText(inboundLegsItem, viewHolder.inboundStops);

                CarriersBean inBoundCarriersItem;
                inBoundCarriersItem = carriersHashMap.get(inboundLegsItem.getCarriers());
                String inboundCarrierName = inBoundCarriersItem.getName();
                viewHolder.inboundAirlineName.setText(inboundCarrierName);
            }
            
            // Cancels the download started for this row's earlier item, so a late logo cannot land
            // on the new item.
            if (viewHolder.carrierTask != null) {
                viewHolder.carrierTask.cancel(false);
                viewHolder.carrierTask = null;
            }
            
            // When the outbound and inbound legs use different carriers, the row shows the
            // mixed-carrier image and no logo is downloaded.
            if ((isReturnTrip) && (outboundLegsItem.getCarriers() != inboundLegsItem.getCarriers())) {
            	Drawable placeholder = getResources().getDrawable(R.drawable.flight_ticket_result_mixplane);
            	viewHolder.carrierImage.setImageDrawable(placeholder);
            } else {
            	viewHolder.carrierTask = new ImageDownloaderTask(viewHolder.carrierImage);
            	// From API 11 the task runs on the thread pool, so logos for several rows download
            	// in parallel; older versions use plain execute.
            	if (Build.VERSION.SDK_INT >= 11) {
                    viewHolder.carrierTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, carriersHashMap.get(outboundLegsItem.getCarriers()).getImageUrl());
                } else {
                    viewHolder.carrierTask.execute(carriersHashMap.get(outboundLegsItem.getCarriers()).getImageUrl());
                }
            }
            
            double price = 0;
            // Falls back to 0 when the itinerary has no pricing option.
            price = getFirstArrayPrice(itineriesItem.getPricingOptions());
            String priceString = formatCurrency(price);
            viewHolder.priceText.setText(priceString);
            
            return v;
        }
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    @Override
    public void onClick(View view) {
    	// Each sort branch sets sortType before starting a new ShowResult, which creates a new
    	// session and polls it in the new order rather than sorting the current list locally.
    	super.onClick(view);
    	switch(view.getId()) {
    	case R.id.ticket_back:
    		onBackPressed();
    		break;
    	case R.id.price_sort_linear:
    		sortType = "price";
    		resetSortIcon();
    		priceSortImage.setImageResource(R.drawable.flight_price_blue);
    		new ShowResult().execute("");
    		priceSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
    		break;
    	case R.id.duration_sort_linear:
    		sortType = "duration";
    		resetSortIcon();
    		durationSortImage.setImageResource(R.drawable.flight_duration_blue);
    		new ShowResult().execute("");
    		durationSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
    		break;
    	case R.id.takeoff_sort_linear:
    		sortType = "outbounddeparttime";
    		resetSortIcon();
    		takeoffSortImage.setImageResource(R.drawable.flight_takeoff_blue);
    		new ShowResult().execute("");
    		takeoffSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
    		break;
    	case R.id.return_takeoff_sort_linear:
    		sortType = "inbounddeparttime";
    		resetSortIcon();
    		returnTakeoffSortImage.setImageResource(R.drawable.flight_return_takeoff_blue);
    		new ShowResult().execute("");
    		returnTakeoffSortText.setTextColor(ContextCompat.getColor(this, R.color.skyscanner_blue_text));
    		break;
    	}
    }
    
}
