/*
 * Shows one hotel's details. It reads a hotel id and session url from the launching intent,
 * derives a session key, and then runs a background task that requests the details and polls until
 * the response status is COMPLETE. Each response goes through Parse, which stores values in fields
 * and posts numbered messages to the main-thread handler. Only the handler touches the views,
 * revealing the info, description, popularity, amenity rows, price footer and image strip as data
 * arrives. Images and the first agent's logo are fetched on their own threads, which store bitmaps
 * in fields and then notify the handler. Clicks open follow-up screens or the deal link using
 * whatever those fields hold at that moment.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.HotelAgentBean;
import com.draledor.traveldoor.bean.HotelAmenitiesBean;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelDetailActivity extends BaseActivity {

    /**
     * Starts true; setBasicText sets it false for any language flag other than "001", and it then
     * selects the loading text and the no-result alert language.
     */
    private Boolean isJap = true;
    /**
     * sessionUrl comes from the intent, sessionKey is cut from it by getSessionKey, and hotelId is
     * the intent's int id written as decimal text.
     */
    private String sessionUrl, sessionKey, hotelId;
    private String hotelName,hotelGuests,hotelReviews,popularityString,hotelDescription;
    private Double hotelLat,hotelLng;
    /**
     * First element of the "hotels" array from the latest response that had one; written by Parse
     * on the background thread and read by handler case 3.
     */
    private JSONObject hotelInfoObj;
    private JSONArray amenitiesArray;
    private ProgressDialog pd;
    /**
     * Price of the first agent_prices entry, taken from price_total if present, else
     * price_per_room_night; it stays 0.00 when neither is parsed.
     */
    private Double firstAgentTotalPrice = 0.00;
    /**
     * Empty until an agent price is parsed; the view-deal click passes it on as it stands.
     */
    private String firstAgentDeeplinkUrl = "";
    /**
     * JSON text of the agent_prices array, handed to the agent prices screen.
     */
    private String hotelAgentPricesArray = "";
    /**
     * Raw integer from the hotel info; the label shows it divided by 10, so 85 becomes 8.5.
     */
    private int popularity;
    private Bitmap agentImage;
    /**
     * Pixel height of every strip image, set in init from 200 dp.
     */
    private float HotelImageHeight;
    /**
     * Scaled widths appended in strip order by ImageUrlFormatter.
     */
    private ArrayList<Integer> hotelImageWidthList;
    /**
     * Maps strip position to its downloaded bitmap. Download threads write it and the handler
     * reads it, both under its own lock. It stays null until the first response with images, and
     * being non-null stops later responses from rebuilding the strip.
     */
    private HashMap<Integer,Bitmap> hotelBitmap;
    /**
     * Maps agent id to its bean; rebuilt on each response that carries agents and agent prices,
     * and passed as an extra to the agent prices screen.
     */
    private HashMap<Integer,HotelAgentBean> hotelAgentBeanHash;

    private ImageView hoteldetail_back,hotel_detail_agent_image;
    private TextView hotel_header_text,hotel_detail_name_text,hotel_detail_address_text,hotel_description_text,
            hotel_detail_popularity_text,hotel_detail_showmap_text,hotel_detail_all_review_text,
            hotel_detail_amenities_header_text,best_price_text,hotel_detail_best_price_text,view_deal_btn,more_prices_btn;
    private RelativeLayout info_relative,description_relative,review_relative;
    private LinearLayout hotel_images_linear,facilities_linear,agent_footer_linear;
    private ProgressBar loading_progressbar;
    private RatingBar hotel_detail_rating_bar;
    /**
     * Rebuilt from scratch on each response that has an amenities array.
     */
    List<HotelAmenitiesBean> amenitiesList;

    /**
     * Created on the main thread as a field, so handleMessage runs there and is the only place
     * views change. Codes: 0 dismisses the dialog, 1 and 2 show and hide the inline progress bar,
     * 3 fills hotel info, 4 popularity, 5 the reviews link, 6 one amenity row, 7 the price footer,
     * 8 the agent logo, 9 a strip bitmap, and 10 adds an empty strip image view.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 0:
                    // pd is created in onPreExecute before any message can be sent; case 0 arrives
                    // once per pending poll and again at the end, so the isShowing check keeps
                    // repeated dismissals harmless.
                    if(pd.isShowing())pd.dismiss();
                    break;

                case 1:
                    loading_progressbar.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    loading_progressbar.setVisibility(View.GONE);
                    break;

                case 3:{
                    try{
                        // getString throws if "name" is missing, which skips the rest of this case
                        // and leaves the sections hidden; latitude and longitude are optional and
                        // otherwise keep the intent values.
                        hotelName = hotelInfoObj.getString("name");
                        if(hotelInfoObj.has("latitude")) {
                            hotelLat = hotelInfoObj.getDouble("latitude");
                        }
                        if(hotelInfoObj.has("longitude")) {
                            hotelLng = hotelInfoObj.getDouble("longitude");
                        }
                        hotel_header_text.setText(hotelName);
                        hotel_detail_name_text.setText(hotelName);
                        // star_rating is read as an int, so a fractional rating is truncated by
                        // getInt.
                        hotel_detail_rating_bar.setRating(hotelInfoObj.getInt("star_rating"));
                        hotel_detail_address_text.setText(hotelInfoObj.getString("address"));

                        info_relative.setVisibility(View.VISIBLE);

                        hotelDescription = hotelInfoObj.getString("description");
                        hotel_description_text.setText(hotelDescription);
                        // Once laid out, shorten the description to four lines
                        hotel_description_text.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onGlobalLayout() {
                                        // Each case 3 sets the full text again and registers a
                                        // fresh listener that removes itself on its first layout,
                                        // so truncation runs once for the latest text.
                                        ViewTreeObserver obs = hotel_description_text.getViewTreeObserver();
                                        // Before API 16 the removal method had the older name
                                        // removeGlobalOnLayoutListener.
                                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                            obs.removeGlobalOnLayoutListener(this);
                                        } else {
                                            obs.removeOnGlobalLayoutListener(this);
                                        }
                                        if (hotel_description_text.getLineCount() > 4){
                                            // getLineEnd(3) is the character offset just past the
                                            // fourth line. Dropping three characters leaves room
                                            // for the ellipsis, so a fourth line ending at offset
                                            // 200 gives the first 197 characters plus "...".
                                            int lineEndIndex = hotel_description_text.getLayout().getLineEnd(3);
                                            String text = hotel_description_text.getText().subSequence(0,lineEndIndex - 3)+"...";
                                            hotel_description_text.setText(text);
                                        }
                                        // The text view's id is handled in onClick together with
                                        // description_relative, so tapping it opens the full,
                                        // untruncated description.
                                        hotel_description_text.setOnClickListener(HotelDetailActivity.this);
                                    }
                                });
                        description_relative.setVisibility(View.VISIBLE);

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                break;

                case 4:{
                    try{
                        // The float cast keeps the fraction, so popularityString "Good" with
                        // popularity 85 shows "Good, 8.5".
                        hotel_detail_popularity_text.setText(popularityString+ ", " +(float) popularity/10);
                        review_relative.setVisibility(View.VISIBLE);

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                break;

                case 5:{
                    hotel_detail_all_review_text.setVisibility(View.VISIBLE);
                }
                break;

                case 6:{
                    // Bundle built by updateAmenity, holding position, icon id, header and detail.
                    Bundle amenities = msg.getData();
                    String category = amenities.getString("header");
                    int position = amenities.getInt("position",-1);

                    // Only groups 0 to 11 get a row; later groups are dropped, and a missing
                    // position reads as -1 and is ignored.
                    if(position >=0 && position <=11){

                        // The first group reveals the whole facilities container.
                        if(position == 0){
                            facilities_linear.setVisibility(View.VISIBLE);
                        }

                        try {
                            // Row views are found by composed names, so position 3 looks up
                            // "hotel_amenities3_relative", "amenities3_image" and so on; a failing
                            // lookup lands in the catch and skips only that row.
                            RelativeLayout amenities_relative = (RelativeLayout) findViewById(getXmlResourceId("hotel_amenities" + position + "_relative"));
                            ImageView amenities_image = (ImageView) findViewById(getXmlResourceId("amenities" + position + "_image"));
                            TextView amenities_category_text = (TextView) findViewById(getXmlResourceId("amenities" + position + "_category_text"));
                            TextView amenities_detail_text = (TextView) findViewById(getXmlResourceId("amenities" + position + "_detail_text"));

                            // The icon id is always a real drawable, since updateAmenity falls
                            // back to the placeholder.
                            amenities_image.setImageDrawable(getResources().getDrawable(amenities.getInt("icon")));
                            amenities_category_text.setText(amenities.getString("header"));
                            amenities_detail_text.setText(amenities.getString("detail"));
                            amenities_relative.setVisibility(View.VISIBLE);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                break;

                case 7:{
                    // Formats the first agent's price with the app's currency settings.
                    hotel_detail_best_price_text.setText(SkyscannerUtils.getFormattedCurrency(firstAgentTotalPrice,dataApplication));
                    agent_footer_linear.setVisibility(View.VISIBLE);
                }
                break;

                case 8:{
                    // Sent even when the logo download failed, in which case agentImage keeps its
                    // earlier value, null at first.
                    hotel_detail_agent_image.setImageBitmap(agentImage);
                }
                break;

                case 9: {
                    int pos = msg.getData().getInt("position");
                    // The child index matches the strip index because message 10 for a position is
                    // queued before its download thread starts, so the view already exists when
                    // message 9 for it is handled.
                    ImageView img = (ImageView)hotel_images_linear.getChildAt(pos);
                    Bitmap bmp;
                    // Same lock the download threads use when writing the map.
                    synchronized (hotelBitmap) {
                        bmp = hotelBitmap.get(pos);
                    }
                    img.setImageBitmap(bmp);
                }
                break;

                case 10: {
                    Bundle width = msg.getData();
                    // Builds an empty strip slot with a white background, the scaled width, a 200
                    // dp height and center-crop scaling, tagged with its index and inserted at
                    // that index.
                    ImageView header_image_view = new ImageView(HotelDetailActivity.this);
                    header_image_view.setBackgroundColor(Color.parseColor("#ffffff"));
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width.getInt("width"), width.getInt("height"));
                    header_image_view.setLayoutParams(layoutParams);
                    header_image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    header_image_view.setTag(width.getInt("index"));
                    hotel_images_linear.addView(header_image_view,width.getInt("index"));
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Orders amenities by ascending parent_id so each group ends up contiguous; it compares
     * explicitly rather than subtracting, so extreme ids cannot overflow.
     */
    public class CompareParentID implements Comparator<HotelAmenitiesBean> {
        @Override
        public int compare(HotelAmenitiesBean u1, HotelAmenitiesBean u2)
        {
            return u1.getParent_id()>u2.getParent_id()? 1 : u1.getParent_id()<u2.getParent_id()? -1 : 0;
        }

        @Override
        public boolean equals(Object o)
        {
            return super.equals(o);
        }
    }

    /**
     * Does nothing beyond the layout unless the intent has a hotelId. The order matters:
     * getSessionKey needs sessionUrl, init binds the views that setBasicText writes to, and the
     * task starts last because its handler messages use those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_details);

        Intent i = getIntent();
        if(i.hasExtra("hotelId")) {
            // Concatenation turns the int into text, so 12345 becomes "12345"; a missing value
            // would read as 0.
            hotelId = "" + i.getIntExtra("hotelId", 0);
            sessionUrl = i.getStringExtra("SessionUrl");
            hotelName = i.getStringExtra("hotelName");
            hotelLat = i.getDoubleExtra("hotelLat",0);
            hotelLng = i.getDoubleExtra("hotelLng",0);

            getSessionKey();

            // Logs only the part of the session url before "?api".
            Log.i("", "sessionUrl "+sessionUrl.substring(0, sessionUrl.indexOf("?api")));

            init();
            setBasicText();

            // The task receives the session key and hotel id as its two parameters, in that order.
            new ShowHotelDetails().execute(new String[]{sessionKey, hotelId});
        }
    }

    /**
     * Binds every view, adjusts text sizes for narrow screens, and registers the activity as the
     * click listener handled in onClick.
     */
    private void init(){
        hoteldetail_back = (ImageView)findViewById(R.id.hoteldetail_back);
        hotel_header_text = (TextView)findViewById(R.id.hotel_header_text);
        loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);
        agent_footer_linear = (LinearLayout)findViewById(R.id.agent_footer_linear);
        hotel_detail_agent_image = (ImageView)findViewById(R.id.hotel_detail_agent_image);
        best_price_text = (TextView)findViewById(R.id.best_price_text);
        hotel_detail_best_price_text = (TextView)findViewById(R.id.hotel_detail_best_price_text);
        view_deal_btn = (TextView)findViewById(R.id.view_deal_btn);
        more_prices_btn = (TextView)findViewById(R.id.more_prices_btn);
        ((GradientDrawable)more_prices_btn.getBackground().mutate()).setColor(ContextCompat.getColor(this,R.color.skyscanner_blue_text));
        hotel_images_linear = (LinearLayout)findViewById(R.id.hotel_images_linear);
        info_relative = (RelativeLayout)findViewById(R.id.info_relative);
        description_relative = (RelativeLayout)findViewById(R.id.description_relative);
        review_relative = (RelativeLayout)findViewById(R.id.review_relative);
        facilities_linear = (LinearLayout)findViewById(R.id.facilities_linear);
        hotel_detail_rating_bar = (RatingBar)findViewById(R.id.hotel_detail_rating_bar);
        hotel_detail_name_text = (TextView)findViewById(R.id.hotel_detail_name_text);
        hotel_detail_showmap_text = (TextView)findViewById(R.id.hotel_detail_showmap_text);
        hotel_detail_address_text = (TextView)findViewById(R.id.hotel_detail_address_text);
        hotel_description_text = (TextView)findViewById(R.id.hotel_description_text);
        hotel_detail_popularity_text = (TextView)findViewById(R.id.hotel_detail_popularity_text);
        hotel_detail_all_review_text = (TextView)findViewById(R.id.hotel_detail_all_review_text);
        hotel_detail_amenities_header_text = (TextView)findViewById(R.id.hotel_detail_amenities_header_text);

        hotel_header_text.setText(hotelName);

        // Display width in pixels; screens 1000 px wide or less get smaller text.
        int width = getWindowManager().getDefaultDisplay().getWidth();

        if(width <= 1000) {
            hotel_detail_best_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        if(isJap && width <= 1000) {
            hotel_detail_all_review_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            best_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        }

        hoteldetail_back.setOnClickListener(this);
        info_relative.setOnClickListener(this);
        description_relative.setOnClickListener(this);
        review_relative.setOnClickListener(this);
        view_deal_btn.setOnClickListener(this);
        more_prices_btn.setOnClickListener(this);

        // Converts 200 dp to pixels, giving 600 px at a density of 3.0.
        HotelImageHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200,getResources().getDisplayMetrics());
    }

    /**
     * Language flag "001" selects the Japanese strings; any other value selects English and clears
     * isJap.
     */
    private void setBasicText() {
        if (dataApplication.getFlagLan("lan").equalsIgnoreCase("001")) {
            hotel_detail_showmap_text.setText(getResources().getString(R.string.hotel_detail_show_map_jp));
            hotel_detail_all_review_text.setText(getResources().getString(R.string.hotel_detail_view_top_comments_jp));
            hotel_detail_amenities_header_text.setText(getResources().getString(R.string.hotel_detail_amenities_header_jp));
            best_price_text.setText(getResources().getString(R.string.hotel_detail_best_price_jp));
            view_deal_btn.setText(getResources().getString(R.string.hotel_detail_view_deal_jp));
            more_prices_btn.setText(getResources().getString(R.string.hotel_detail_more_prices_jp));
        }else {
            isJap = false;
            hotel_detail_showmap_text.setText(getResources().getString(R.string.hotel_detail_show_map_en));
            hotel_detail_all_review_text.setText(getResources().getString(R.string.hotel_detail_view_top_comments_en));
            hotel_detail_amenities_header_text.setText(getResources().getString(R.string.hotel_detail_amenities_header_en));
            best_price_text.setText(getResources().getString(R.string.hotel_detail_best_price_en));
            view_deal_btn.setText(getResources().getString(R.string.hotel_detail_view_deal_en));
            more_prices_btn.setText(getResources().getString(R.string.hotel_detail_more_prices_en));
        }
    }

    /**
     * Callable from the background thread: it packs one amenity row into a Bundle and posts
     * message 6 so the views change only on the main thread. The key is lowercased and prefixed in
     * getDrawableResourceId, so "WIFI" looks up "ic_ss_wifi".
     */
    private void updateAmenity(int position,String header, String detail, String key){

        int icon = 0;
        // An id of 0 (no drawable of that name) or -1 (the lookup threw) selects the placeholder icon.
        int index = getDrawableResourceId(key.toLowerCase());

        if(index <= 0){
            icon = R.drawable.ic_ss_placeholder;
        }else{
            icon = index;
        }

        Message message = new Message();
        message.what = 6;

        Bundle amenities = new Bundle();
        amenities.putInt("position", position);
        amenities.putInt("icon", icon);
        amenities.putString("header", header);
        amenities.putString("detail", detail);
        message.setData(amenities);

        handler.sendMessage(message);
    }

    /**
     * Takes the text after the last "/v2/" up to "?api", so ".../v2/abc123?apikey=..." gives
     * "abc123". It needs "?api" after that point, otherwise substring throws.
     */
    private void getSessionKey() {

        String[] urls = sessionUrl.split("/v2/");
        sessionKey = urls[urls.length - 1].substring(0,urls[urls.length - 1].indexOf("?api"));
    }

    /**
     * onPreExecute shows a modal dialog on the main thread, doInBackground does the first request
     * and the polling, and onPostExecute parses the final response.
     */
    private class ShowHotelDetails extends AsyncTask {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(HotelDetailActivity.this);
            String tempString = isJap?(String)HotelDetailActivity.this.getText(R.string.general_loading_jp):
                    (String)HotelDetailActivity.this.getText(R.string.general_loading_en);
            pd.setMessage(tempString);
            // The dialog cannot be cancelled by the user; only handler message 0 removes it.
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return getHotelDetailFromNet((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFromNet((String) result);
        }

        /**
         * Sends the first request on the details path with the session key and hotel id, parses
         * it, then polls the returned url once a second. Each PENDING response is parsed so the
         * screen fills in as agents report. The loop ends on an empty poll result or a COMPLETE
         * status, and that last text is returned for onPostExecute to parse.
         */
        protected String getHotelDetailFromNet(String... args) {
            String sessionKey = args[0];
            String keyWord = args[1];

            String mHotelSessionResult = "";
            String sessionUrl = "";
            String responseContent = "";
            int index = -1;

            mHotelSessionResult = TravelDoorUtils.getHotelDetailSessionUrl("/apiservices/hotels/livedetails/v2/details/"+sessionKey, keyWord);

            // The result holds the polling url and the first response, separated by "******"
            index = mHotelSessionResult.indexOf("******");
            sessionUrl = mHotelSessionResult.substring(0, index);
            // Adding 6 skips over the six-character separator.
            responseContent = mHotelSessionResult.substring(index + 6);

            try {

                JSONObject jsonO = new JSONObject(responseContent);

                // The first response is parsed at once so the hotel info appears before polling
                // starts.
                Parse(jsonO);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String status = "";
            do {
                mHotelSessionResult = TravelDoorUtils.getHotelDetailBySessionUrl(sessionUrl);
                if (mHotelSessionResult.length() > 0) {

                    try {
                        JSONObject object = new JSONObject(mHotelSessionResult);
                        status = object.getString("status");
                        Log.i("STATUS",""+" Status: "+object.getString("status"));

                        if(status.equalsIgnoreCase("PENDING")){
                            Parse(object);
                            // Once partial data is shown, the modal dialog gives way to the inline
                            // progress bar.
                            handler.sendEmptyMessage(0);
                            handler.sendEmptyMessage(1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Waits one second between polls, including once more after a COMPLETE
                    // response before the loop test ends it.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (mHotelSessionResult.length() > 0 && !status.equalsIgnoreCase("COMPLETE"));

            // Either the COMPLETE response or an empty string if a poll returned nothing.
            return mHotelSessionResult;
        }

        /**
         * Runs on the main thread. It dismisses the dialog, parses the COMPLETE response that the
         * loop did not parse, and hides the progress bar; an empty result shows the no-result
         * alert instead.
         */
        protected void showFromNet(String result){
            handler.sendEmptyMessage(0);
            try {
                if(result.length()>0) {
                    Parse(new JSONObject(result));
                    handler.sendEmptyMessage(2);
                }else {
                    SkyscannerUtils.showNoResultAlert(HotelDetailActivity.this,isJap,true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called from both the background thread and the main thread. It only writes fields and posts
     * handler messages, and each section is guarded by has() checks. An exception stops the
     * remaining sections, but messages already posted still take effect.
     */
    private void Parse(JSONObject jo)
    {
        try {

            if( jo.has( "hotels" )) {
                // Only the first hotel in the array is used.
                hotelInfoObj = jo.getJSONArray("hotels").getJSONObject(0);
                handler.sendEmptyMessage(3);

                if(jo.has( "amenities" )){

                    amenitiesArray = jo.getJSONArray("amenities");
                    amenitiesList = new ArrayList<>();

                    for(int i=0;i<amenitiesArray.length();i++){
                        try{
                            JSONObject amenities = amenitiesArray.getJSONObject(i);

                            if(amenities.has("id")){

                                // A missing name or key becomes an empty string.
                                String amenities_name = amenities.has("name")?amenities.getString("name"):"";
                                String amenities_key = amenities.has("key")?amenities.getString("key"):"";
                                // An amenity without a parent is treated as its own parent, which
                                // marks it as a category heading.
                                HotelAmenitiesBean am = amenities.has("parent")?
                                        new HotelAmenitiesBean(amenities.getInt("id"),amenities_name,amenities_key,amenities.getInt("parent")):
                                        new HotelAmenitiesBean(amenities.getInt("id"),amenities_name,amenities_key,amenities.getInt("id"));

                                amenitiesList.add(am);
                            }
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    if(amenitiesList.size() > 0) {

                        // Collections.sort is stable, so within one parent the array order is
                        // kept.
                        Collections.sort(amenitiesList, new CompareParentID());

                        int lastParentId = 0;
                        int j=0;
                        String detail_text = "";
                        String category = "";
                        String icon = "";

                        // Starting from the first parent means no row is flushed at i = 0.
                        lastParentId = amenitiesList.get(0).getParent_id();

                        // Group amenities by parent: the parent gives category and icon, children the detail text
                        for(int i=0;i<amenitiesList.size();i++){
                            try {


                                HotelAmenitiesBean amenity = amenitiesList.get(i);
                                // A new parent flushes the collected group as row j. For example,
                                // sorted entries (1, parent 1, "Internet"), (5, parent 1, "Wifi"),
                                // (7, parent 1, "Cable") and (2, parent 2, "Parking") give row 0
                                // as "Internet" with "Wifi, Cable", and then the final flush gives
                                // row 1 as "Parking" with empty detail.
                                if(lastParentId != amenity.getParent_id()){

                                    updateAmenity(j,category,detail_text,icon);
                                    j++;
                                    detail_text = "";
                                    category = "";
                                    icon = "";
                                    lastParentId = amenity.getParent_id();
                                }

                                String amenity_name = amenity.getAmenities_name();

                                if(amenity.getParent_id() == amenity.getAmenities_id()){
                                    category = amenity_name;
                                    icon = amenity.getAmenities_key();
                                }else{
                                    // Joins child names with ", ", with no leading separator for
                                    // the first one.
                                    detail_text += detail_text.length()==0?amenity_name:", "+amenity_name;
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Flushes the last group, which the loop never reaches a parent change
                        // for.
                        updateAmenity(j, category, detail_text, icon);
                    }
                }

                // The hotelBitmap null check builds the strip only from the first response that
                // has images.
                if( hotelInfoObj.has( "images" ) && jo.has("image_host_url") && hotelBitmap == null) {
                    String image_url = jo.getString("image_host_url");
                    image_url = image_url.regionMatches(true, 0, "http", 0, 4)?image_url:"http://"+image_url;
                    ImageUrlFormatter(image_url,hotelInfoObj.getJSONObject("images"));
                }
            }

            if( jo.has( "hotels_prices" )) {

                JSONArray hotelPrices = jo.getJSONArray("hotels_prices");

                if(hotelPrices.length() > 0) {
                    JSONObject hotelPriceObj = hotelPrices.getJSONObject(0);

                    // Popularity is shown only when the price entry has a non-empty ratings array
                    // and this response also carried hotel info with popularity.
                    if( hotelPriceObj.has( "ratings" ) && hotelPriceObj.getJSONArray("ratings").length() > 0 && jo.has("hotels") && hotelInfoObj.has( "popularity" )) {
                        popularity = hotelInfoObj.getInt("popularity");
                        popularityString = SkyscannerUtils.getFormattedPopularity(popularity,dataApplication,this);
                        handler.sendEmptyMessage(4);
                    }

                    if( hotelPriceObj.has( "reviews_count" ) ) {
                        handler.sendEmptyMessage(5);
                    }

                    if( hotelPriceObj.has( "guests" ) ) {
                        // Guests and ratings are kept as JSON text for the reviews screen.
                        hotelGuests = hotelPriceObj.getJSONArray("guests").toString();
                    }

                    if( hotelPriceObj.has( "ratings" ) ) {
                        hotelReviews = hotelPriceObj.getJSONArray("ratings").toString();
                    }

                    if (jo.has("agents")) {

                        if (hotelPriceObj.has("agent_prices")) {

                            hotelAgentPricesArray = hotelPriceObj.getJSONArray("agent_prices").toString();
                            // The first agent_prices entry is the one shown as the best price.
                            JSONObject firstAgent = hotelPriceObj.getJSONArray("agent_prices").getJSONObject(0);

                            JSONArray agents = jo.getJSONArray("agents");

                            if (agents.length() > 0) {

                                final int agentId = firstAgent.getInt("id");
                                // Rebuilt on every response, so it reflects the latest agent list.
                                hotelAgentBeanHash = new HashMap<Integer, HotelAgentBean>();

                                for (int i = 0; i < agents.length(); i++) {
                                    JSONObject agentObj = agents.getJSONObject(i);

                                    HotelAgentBean agentBean = new HotelAgentBean(agentObj.getInt("id"), agentObj.getString("name"), agentObj.getString("image_url"), agentObj.getBoolean("in_progress"));
                                    hotelAgentBeanHash.put(agentObj.getInt("id"), agentBean);
                                }

                                // Fetches the first agent's logo off the main thread; an id
                                // missing from the map makes get return null, and the exception is
                                // caught before message 8 is still sent.
                                new Thread() {
                                    public void run() {
                                        InputStream in = null;
                                        try {
                                            in = new java.net.URL(hotelAgentBeanHash.get(agentId).getImageUrl()).openStream();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if(in!=null) {
                                            agentImage = BitmapFactory.decodeStream(in);
                                            try {
                                                in.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        handler.sendEmptyMessage(8);
                                    }
                                }.start();

                                // price_total is preferred over price_per_room_night when both are
                                // present.
                                if (firstAgent.has("price_total")) {
                                    firstAgentTotalPrice = firstAgent.getDouble("price_total");
                                } else if (firstAgent.has("price_per_room_night")) {
                                    firstAgentTotalPrice = firstAgent.getDouble("price_per_room_night");
                                }

                                // The deeplink path is appended to the
                                // ApiTravelDoor.SKYSCANNER_WEB base.
                                firstAgentDeeplinkUrl = ApiTravelDoor.SKYSCANNER_WEB + firstAgent.getString("deeplink");

                                // Message 7 shows the formatted price and reveals the footer.
                                handler.sendEmptyMessage(7);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the view id for the name, 0 when no such id exists, and -1 only if the lookup
     * throws.
     */
    private int getXmlResourceId(String name){

        int index = -1;
        try{
            index = getResources().getIdentifier(name, "id", getPackageName());
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return index;
    }

    /**
     * Same lookup for drawables with the "ic_ss_" prefix; 0 or -1 makes updateAmenity use the
     * placeholder.
     */
    private int getDrawableResourceId(String name){

        int index = -1;
        try{
            index = getResources().getIdentifier("ic_ss_"+name, "drawable", getPackageName());
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return index;
    }

    /**
     * Keeps the aspect ratio at the fixed strip height, so a 1024 x 768 image at a 600 px height
     * becomes (600 / 768) * 1024 = 800 px wide.
     */
    private Integer getScaledWidth(int width, int height) {
        return (int)((HotelImageHeight/height)*width);
    }

    /**
     * Each key of images is an image path whose value maps file variants to [width, height] and
     * may hold an "order" entry. It picks "mca.jpg", else "morig.jpg", else the first of the first
     * two names that is not "order". z counts only images with a usable variant, so strip indices
     * stay contiguous.
     */
    private void ImageUrlFormatter(String baseUrl,JSONObject images) {

        hotelImageWidthList = new ArrayList<Integer>();
        hotelBitmap = new HashMap<>();

        int z = 0;
        for (int i=0;i<images.length();i++){

            try{
                // Base host plus the image path; the chosen variant name is appended when the
                // download starts.
                String url = baseUrl+images.names().getString(i);
                String extension = "";

                JSONObject child = images.getJSONObject(images.names().getString(i));

                if(child.has("mca.jpg")){
                    extension = "mca.jpg";
                }else if(child.has("morig.jpg")){
                    extension = "morig.jpg";
                }else{
                    if(!child.names().getString(0).equalsIgnoreCase("order")){
                        extension = child.names().getString(0);
                    }else{
                        if(child.length() > 1 && !child.names().getString(1).equalsIgnoreCase("order")) {
                            extension = child.names().getString(1);
                        }
                    }
                }

                // An image with no usable variant is skipped without advancing z.
                if(extension.length() > 0) {

                    JSONArray width_height = child.getJSONArray(extension);
                    int scaledWidth = getScaledWidth(Integer.valueOf(width_height.getInt(0)), Integer.valueOf(width_height.getInt(1)));

                    hotelImageWidthList.add(scaledWidth);


                    Bundle bundle = new Bundle();
                    bundle.putInt("index",z);
                    bundle.putInt("width", scaledWidth);
                    bundle.putInt("height", (int) HotelImageHeight);

                    Message message = new Message();
                    message.what = 10;
                    message.setData(bundle);
                    // Message 10 is queued before the download thread starts, so the slot exists
                    // before its bitmap arrives.
                    handler.sendMessage(message);

                    downloadImages(z,url+extension);
                    z++;

                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * Starts one thread per image that decodes the stream, stores the bitmap under the map's lock
     * and posts message 9. On an exception nothing is posted and the slot stays white.
     */
    private void downloadImages(final int position, final String url) {

        new Thread() {
            public void run() {
                Bitmap download;
                InputStream is = null;

                try {
                    URL downloadUrl = new URL(""+url);
                    URLConnection ucon = downloadUrl.openConnection();
                    ucon.connect();
                    is = ucon.getInputStream(); // throws an IOException
                    // decodeStream returns null for data it cannot decode, and that null is stored
                    // and posted like any bitmap.
                    download = BitmapFactory.decodeStream(is);

                    synchronized (hotelBitmap) {
                        hotelBitmap.put(position,download);
                    }

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    message.setData(bundle);
                    message.what = 9;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream whether or not decoding succeeded.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish ends the activity after the default back handling.
        finish();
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
    public void onClick(View v){
        // Lets the base class handle the click first, then routes by view id. The extras are the
        // field values at click time, so they can be null, empty or zero before the data has
        // arrived.
        super.onClick(v);
        Intent intent;

        switch(v.getId()) {

            case R.id.hoteldetail_back:
                onBackPressed();
                break;

            case R.id.view_deal_btn:
                // The link is empty until an agent price has been parsed.
                SkyscannerUtils.openWebDeeplink(firstAgentDeeplinkUrl,this);
                break;

            case R.id.more_prices_btn:
                intent = new Intent(HotelDetailActivity.this, HotelAgentPricesActivity.class);
                intent.putExtra("hotelName",hotelName);
                intent.putExtra("hotelAgentPrice",hotelAgentPricesArray);
                // The HashMap goes through the Serializable extra overload and is null until agent
                // prices are parsed.
                intent.putExtra("hotelAgentHash",hotelAgentBeanHash);
                startActivity(intent);
                break;

            case R.id.info_relative:
                intent = new Intent(HotelDetailActivity.this, HotelMapActivity.class);
                // Coordinates from the intent, replaced by the response values when those are
                // present.
                intent.putExtra("hotelLat",hotelLat);
                intent.putExtra("hotelLng",hotelLng);
                intent.putExtra("hotelName",hotelName);
                startActivity(intent);
                break;

            case R.id.description_relative:
            // Both ids open the same screen, which receives the full hotelDescription field rather
            // than the truncated text.
            case R.id.hotel_description_text:
                intent = new Intent(HotelDetailActivity.this, HotelDetailsDescriptionActivity.class);
                intent.putExtra("hotelName",hotelName);
                intent.putExtra("hotelDescription",hotelDescription);
                startActivity(intent);
                break;

            case R.id.review_relative:
                intent = new Intent(HotelDetailActivity.this, HotelReviewsActivity.class);
                intent.putExtra("hotelName",hotelName);
                intent.putExtra("hotelGuests",hotelGuests);
                intent.putExtra("hotelReviews",hotelReviews);
                // popularity is 0 and its string null if no popularity was parsed.
                intent.putExtra("hotelPopularity",popularity);
                intent.putExtra("hotelPopularityString",popularityString);
                startActivity(intent);
                break;

            default:
                break;

        }
    }

}
