/*
 * Lets the user pick a place by typing into a search view, then stores the chosen place's name and
 * id in the shared dataApplication and closes. The intent extras read by getBundle decide which
 * slot is filled. With a previousActivity of "FlightSearch" it fills the departure or destination
 * airport, and with any other value it fills the car pickup or return location. Each text change,
 * when online, URL-encodes the query and starts a ShowResult task, which fetches places, filters
 * them and replaces placesList and the list adapter. Item clicks read placesList by position, so
 * it must be the list the adapter shows. getBundle must run before init, because the header text
 * depends on the flags.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightSearchAirportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults to empty, so without a previousActivity extra every comparison with "FlightSearch"
     * fails and the car-hire branches are taken.
     */
    private String fromActivity = "";
    private Context context;
    /**
     * Only the value 1 marks a slot. Departure is checked before destination everywhere, so if
     * both are 1 departure wins. If neither is 1, the header stays unset and a click stores
     * nothing but still finishes.
     */
    private int isFromDeparture;
    private int isFromDestination;
    private ImageView search_back;
    private TextView search_header_text;
    private SearchView searchQuery;
    private ListView search_result_list;

    PlacesListAdpater placesAdapter;
    /**
     * Holds the filtered results of the last search whose onPostExecute ran. It stays null until
     * then, but the list is empty then, so no click can index it.
     */
    private ArrayList<JSONObject> placesList;

    /**
     * Bundle.getInt returns 0 for an absent key, so a flag counts only when the caller passed 1.
     */
    private void getBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromDeparture = extras.getInt("isFromDepart");
            isFromDestination = extras.getInt("isFromDestination");
        }

        if (getIntent().hasExtra("previousActivity")) {
            fromActivity = getIntent().getStringExtra("previousActivity");
        }
    }

    private void init() {
        search_back = (ImageView) findViewById(R.id.search_back);
        search_header_text = (TextView) findViewById(R.id.search_header_text);
        searchQuery = (SearchView) findViewById(R.id.search_field);
        search_result_list = (ListView) findViewById(R.id.search_result_list);
        searchQuery.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // A language flag of "001" selects the _jp strings, and any other value selects the _en
        // ones, for both the header and the query hint.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            if (fromActivity.equalsIgnoreCase("FlightSearch")) {
                if (isFromDeparture == 1) {
                    search_header_text.setText(R.string.flight_search_airport_title_from_jp);
                } else if (isFromDestination == 1) {
                    search_header_text.setText(R.string.flight_search_airport_title_to_jp);
                }
            } else {
                if (isFromDeparture == 1) {
                    search_header_text.setText(R.string.carhire_search_pickup_airport_jp);
                } else if (isFromDestination == 1) {
                    search_header_text.setText(R.string.carhire_search_return_airport_jp);
                }
            }
            searchQuery.setQueryHint(getText(R.string.flight_search_hint_jp));
        } else {
            if (fromActivity.equalsIgnoreCase("FlightSearch")) {
                if (isFromDeparture == 1) {
                    search_header_text.setText(R.string.flight_search_airport_title_from_en);
                } else if (isFromDestination == 1) {
                    search_header_text.setText(R.string.flight_search_airport_title_to_en);
                }
            } else {
                if (isFromDeparture == 1) {
                    search_header_text.setText(R.string.carhire_search_pickup_airport_en);
                } else if (isFromDestination == 1) {
                    search_header_text.setText(R.string.carhire_search_return_airport_en);
                }
            }
            searchQuery.setQueryHint(getText(R.string.flight_search_hint_en));
        }
        search_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Searching is driven by onQueryTextChange. Submit returns false so the SearchView keeps
        // its default handling and runs no search of its own.
        searchQuery.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The connectivity check runs on every keystroke, so typing while offline shows a
                // dialog for each change.
                if (!TravelDoorUtils.checkInternetStatus(context)) {
                    showNetworkDialog();
                } else if (query.length() > 0) {
                    String str = query;
                    try {
                        // Form encoding turns spaces into "+", so "new york" becomes "new+york". A
                        // typed "+" is encoded as "%2B" first and is untouched by the replace
                        // below. If encoding throws, the raw query is sent.
                        str = URLEncoder.encode(query, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Converts form spaces to "%20", so "new+york" becomes "new%20york".
                    String escapedQuery = str.replace("+", "%20");
                    // A fresh task is created for each change because an AsyncTask instance can be
                    // executed only once.
                    new ShowResult().execute(escapedQuery);
                }
                return false;
            }
        });
        search_result_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // getString throws JSONException if PlaceName or PlaceId is absent. The catch then
                // skips finish(), so the screen stays open with nothing stored.
                try {
                if (fromActivity.equalsIgnoreCase("FlightSearch")) {
                    if (isFromDeparture == 1) {
                        dataApplication
                                .setDepartureAirportName(placesList.get(position).getString(
                                        "PlaceName"));
                        dataApplication.setDeparturePlaceId(placesList.get(position).getString("PlaceId"));
                    } else if (isFromDestination == 1) {
                        dataApplication.setDestinationAirportName(placesList.get(position)
                                .getString("PlaceName"));
                        dataApplication.setDestinationPlaceId(placesList.get(position).getString("PlaceId"));
                    }
                } else {
                    if (isFromDeparture == 1) {
                        dataApplication.setCarPickupLocation(placesList.get(position)
                                .getString("PlaceName"));
                        dataApplication.setCarPickupLocationId(placesList.get(position).getString("PlaceId"));
                    } else if (isFromDestination == 1) {
                        dataApplication.setCarReturnLocation(placesList.get(position)
                                .getString("PlaceName"));
                        dataApplication.setCarReturnLocationId(placesList.get(position).getString("PlaceId"));
                    }
                }
                // Returning to the previous screen passes the selection only through
                // dataApplication, not through a result intent.
                finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs the airport lookup off the UI thread, using the app's currency code, its locale and the
     * encoded query, and returns the raw response text. onPostExecute runs on the UI thread, so it
     * can replace the adapter.
     */
    private class ShowResult extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String result = TravelDoorUtils.getFlightAirports(dataApplication.getCurrencyCode(),
                    TravelDoorUtils.getLocale(dataApplication), params[0]);
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                ArrayList<JSONObject> newPlaces = new ArrayList<JSONObject>();
                // A null or non-JSON response, or one without a "Places" array, throws. The catch
                // then leaves the current list and adapter in place.
                JSONObject stations = new JSONObject(result);
                JSONArray placesArray = stations.getJSONArray("Places");
                for (int i = 0; i < placesArray.length(); i++) {
                    JSONObject place = placesArray.getJSONObject(i);
                    // Keep only airports that belong to a city and have a three-letter code
                    if (!place.getString("CityId").equals("-sky") && (place.getString("PlaceId").replaceAll("-sky", "").length() == 3)) {
                    newPlaces.add(place);
                    }
                }

                // The list is swapped in only after the whole loop succeeds, so a parse failure
                // partway through never shows partial results.
                placesList = newPlaces;
                placesAdapter = new PlacesListAdpater(FlightSearchAirportActivity.this, placesList);
                search_result_list.setAdapter(placesAdapter);

                placesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders each place JSON object as one row. It keeps its own reference to the list passed in,
     * which is the same placesList that item clicks index into.
     */
    public class PlacesListAdpater extends ArrayAdapter<JSONObject> {

        private final Context context;
        private final ArrayList<JSONObject> placesArrayList;

        public PlacesListAdpater(Context context, ArrayList<JSONObject> listValues) {
            super(context, R.layout.flight_search_airport_item, listValues);
            this.context = context;
            placesArrayList = listValues;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 1. Create inflater
            if (convertView == null) {
            // Inflates only when no recycled row is supplied. A reused row keeps its views and
            // just gets new text below.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 2. Get rowView from inflater
            
            convertView = inflater.inflate(R.layout.flight_search_airport_item, parent, false);
            }
            // 3. Get the name view from the rowView
            TextView name = (TextView) convertView.findViewById(R.id.item_airport_name);
            // 4. Set the text for textView
            try {
             JSONObject place = placesArrayList.get(position);
             // For example, PlaceName "Heathrow" and PlaceId "LHR-sky" display as "Heathrow
             // (LHR)", with two spaces before the bracket.
             name.setText(place.getString("PlaceName") + "  (" + place.getString("PlaceId").replaceAll("-sky", "") + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 5. return rowView
            return convertView;
        }
    }

    /**
     * Closes this screen without storing a selection, so the values already in dataApplication are
     * kept.
     */
    public void onBackPressed() {
        finish();
        super.onBackPressed();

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
     * Uses the context field set in onCreate. The single OK button only dismisses the dialog.
     */
    private void showNetworkDialog() {
        String networkMsg = "";
        if (dataApplication.getFlagLan("lan").equals("001")) {
            networkMsg = (String) getText(R.string.slide_network_alert_jp);
        } else {
            networkMsg = (String) getText(R.string.slide_network_alert_en);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(networkMsg).setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_search);
        // Must be set before init, because the text listener passes it to the connectivity check
        // and to the dialog builder.
        context = this;
        getBundle();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view tree under the root layout through the shared utility once the
        // activity is destroyed.
        TravelDoorUtils.cleanupView(findViewById(R.id.RelativeLayout1));
        finish();
    }
}
