/*
 * Shows a hotel's guest-type and review-category summary from data handed over in the launching
 * Intent: the hotel name, a popularity score and text, and two JSON array strings. onCreate reads
 * these extras into fields, then calls init to bind the header views and labels, then calls
 * loadGuestType to parse both arrays. Each array is sorted in descending order and written into a
 * fixed set of slots declared in the layout. Slot views are found by building their id names from
 * the slot index. The progress bar is made visible in init and hidden at the end of loadGuestType.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.SkyscannerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelReviewsActivity extends BaseActivity {
   //views
    private ImageView hoteldetail_back;
    private TextView hotel_header_text, review_popularity_text, review_popularityString_text,type_of_guest_text,guest_reviews_header_text;
    private ProgressBar loading_progressbar;
    private LinearLayout hotel_guest_linear;
    private LinearLayout hotel_review_linear;
    /**
     * Raw values copied from the Intent extras in onCreate; guestsJson and reviewsJson hold JSON
     * array text that loadGuestType parses.
     */
    String guestsJson, reviewsJson, popularityText, hotelName;
    /**
     * Intent integer divided by 10, for example 87 becomes 8.7.
     */
    float popularityScore;


    /**
     * Sorts by "ratio" in descending order, so the largest share comes first. If either object has
     * no integer "ratio", the exception is printed and 0 is returned, so that pair counts as
     * equal.
     */
    private class GuestRatioComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject arg0, JSONObject arg1) {
            try {
                if (arg0.getInt("ratio") < arg1.getInt("ratio")) {
                    return 1;
                } else if (arg0.getInt("ratio") > arg1.getInt("ratio")) {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Same descending ordering as GuestRatioComparator, but on "score"; a missing or non-integer
     * score also yields 0.
     */
    private class ReviewScoreComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject arg0, JSONObject arg1) {
            try {
                if (arg0.getInt("score") < arg1.getInt("score")) {
                    return 1;
                } else if (arg0.getInt("score") > arg1.getInt("score")) {
                    return -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    //Set rating colour by score
    private int getCircleColor(Double score){
        // Floors the rating to pick one of the color resources hotel_rating_0 to hotel_rating_9.
        // For example, 7.8 gives hotel_rating_7, and 10.0 is folded into hotel_rating_9 because
        // there is no key for 10.
        int ceiledScore = (int)Math.floor(score);
        if (ceiledScore==10){ceiledScore =9;}
        String key = "hotel_rating_"+ceiledScore;
        return getResources().getIdentifier(key,"color", getPackageName());
    }

    /**
     * Looks up a view id by its resource name at runtime, so numbered slots can be reached from a
     * loop index.
     */
    private int getXmlResourceId(String element){
        return getResources().getIdentifier(element, "id", getPackageName());
    }

    private void init(){
        hoteldetail_back = (ImageView)findViewById(R.id.hoteldetail_back);
        hotel_header_text = (TextView)findViewById(R.id.hotel_header_text);
        loading_progressbar = (ProgressBar)findViewById(R.id.loading_progressbar);
        review_popularity_text = (TextView)findViewById(R.id.review_popularity_text);
        review_popularityString_text = (TextView)findViewById(R.id.review_popularityString_text);
        type_of_guest_text = (TextView)findViewById(R.id.type_of_guest_text);
        guest_reviews_header_text = (TextView)findViewById(R.id.guest_reviews_header_text);

        // Stays visible until loadGuestType hides it after both sections are handled.
        loading_progressbar.setVisibility(View.VISIBLE);


        //listener
        hoteldetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hotel_header_text.setText(hotelName);
        // Float-to-string concatenation, so 8.7 shows as "8.7" and a missing extra (default 0)
        // shows as "0.0".
        review_popularity_text.setText(popularityScore+"");
        review_popularityString_text.setText(popularityText);
        //text
        if(dataApplication.getFlagLan("lan").equals("001")){
            type_of_guest_text.setText(getResources().getString(R.string.hotel_reviews_type_of_guest_jp));
            guest_reviews_header_text.setText(getResources().getString(R.string.hotel_reviews_summary_header_jp));
        }else{
            type_of_guest_text.setText(getResources().getString(R.string.hotel_reviews_type_of_guest_en));
            guest_reviews_header_text.setText(getResources().getString(R.string.hotel_reviews_summary_header_en));
        }
    }

    /**
     * Fills the guest-type slots and then the review slots, each inside its own try block. A
     * JSONException in one section abandons only that section's remaining slots.
     */
    private void loadGuestType(){

        //variables used for guest and review
        int dataCount, dataSize;
        try {
            //guests
            JSONArray arrayGuests = new JSONArray(guestsJson);
            // Number of guest slots in the layout; it caps how many entries are shown.
            dataSize = 6; //Edit this count to expected number of expected items. Refer to size in layout
            // An empty array leaves the whole guest container with its layout visibility, and no
            // slots are touched.
            if(arrayGuests.length()>0){
                hotel_guest_linear = (LinearLayout) findViewById(R.id.hotel_guest_linear);
                hotel_guest_linear.setVisibility(View.VISIBLE);
                ArrayList<JSONObject> guests = new ArrayList<>();
                //Remove guests with zero ratio (% of guests)
                for(int i=0; i<arrayGuests.length(); i++){
                    // Entries whose ratio is 0 or below are dropped. An entry without "ratio"
                    // throws here and ends the guest section.
                    if(arrayGuests.getJSONObject(i).getInt("ratio")>0){
                        guests.add(arrayGuests.getJSONObject(i));
                    }
                }
                Collections.sort(guests, new GuestRatioComparator());
                dataCount = guests.size();
                //Check if the API data size is greater than size in layout
                if(dataCount>dataSize){
                    Log.w("Guests", "API Guests > 10!  Current Size:" +dataCount+ "\nCreate more guests view in hotel_reviews.xml, possible with size " + dataCount);
                    dataCount = dataSize;
                }
                // Slot i uses the ids guest_type_<i>_linear, guest_<i>_text and
                // guest_<i>_percentage_text, and receives the i-th highest ratio.
                for(int i=0; i<dataCount; i++){
                    JSONObject guest = guests.get(i); //get the guest item with highest ratio
                    String key = "guest_type_"+i+"_linear";
                    LinearLayout linearLayout = (LinearLayout) findViewById(getXmlResourceId(key));
                    key = "guest_"+i+"_text";
                    TextView guest_text = (TextView)findViewById(getXmlResourceId(key));
                    key = "guest_"+i+"_percentage_text";
                    TextView guest_percentage_text = (TextView)findViewById(getXmlResourceId(key));

                    if(dataApplication.getFlagLan("lan").equals("001")){
                        guest_text.setText(guest.getString("description"));
                    }else{
                        guest_text.setText(guest.getString("description"));
                    }
                    // A ratio of 35 is shown as "35%".
                    guest_percentage_text.setText(guest.getInt("ratio")+"%");
                    // Only filled slots are made visible; slots beyond dataCount keep their layout
                    // visibility.
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A separate try block, so a parse failure in the guest data still lets the reviews load.
        try{
            //reviews
            JSONArray arrayReviews = new JSONArray(reviewsJson);
            // Number of review slots in the layout.
            dataSize = 10; //Edit this count to expected number of expected items. Refer to size in layout
            if(arrayReviews.length()>0){
                hotel_review_linear =(LinearLayout) findViewById(R.id.hotel_review_linear);
                hotel_review_linear.setVisibility(View.VISIBLE);
                ArrayList<JSONObject> reviews = new ArrayList<>();
                // Unlike guests, reviews are not filtered; every entry is sorted and may be shown.
                for(int i=0; i<arrayReviews.length(); i++){
                    reviews.add(arrayReviews.getJSONObject(i));
                }
                Collections.sort(reviews, new ReviewScoreComparator());
                dataCount = reviews.size();
                //Check if the API data size is greater than size in layout
                if(dataCount>dataSize){
                    Log.w("Reviews", "API Reviews > " + dataSize + "!  Current Size:" +dataCount+ "\nCreate more view in hotel_reviews.xml, possible with size " + dataCount);
                    dataCount = dataSize;
                }
                for(int i=0; i<dataCount; i++){
                    JSONObject report = reviews.get(i); //get the review item with highest score
                    // Review ids have no underscore before the index, for example review0_relative
                    // and review0_rate_text.
                    String key = "review"+i+"_relative";
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(getXmlResourceId(key));
                    key = "review"+i+"_rate_text";
                    TextView rate_text = (TextView)findViewById(getXmlResourceId(key));
                    key = "review"+i+"_header_text";
                    TextView header_text = (TextView)findViewById(getXmlResourceId(key));
                    key = "review"+i+"_sample_reviews_text";
                    TextView sample_review_text = (TextView)findViewById(getXmlResourceId(key));

                    double score = report.getDouble("score");
                    // For example, a score of 78 gives a rating of 7.8, shown as "7.8", with the
                    // circle colored hotel_rating_7.
                    double rating = score / 10;
                    rate_text.setText(rating + "");

                    //changing the colour of rating circle
                    GradientDrawable bgShape = (GradientDrawable)rate_text.getBackground().mutate();
                    bgShape.setColor(ContextCompat.getColor(this, getCircleColor(rating)));
                    bgShape.invalidateSelf();

                    String name = report.getString("name");
                    if(dataApplication.getFlagLan("lan").equalsIgnoreCase("001")){
                        // Looks for a string named hotel_reviews_<name in lower case>_jp. An id
                        // of 0 or -1 (not found) falls back to the camel-case formatting of the raw name.
                        int headerStringId = SkyscannerUtils.getStringResourceId(this, "hotel_reviews_"+ name.toLowerCase()+ "_jp");
                        String formattedText = headerStringId<=0?SkyscannerUtils.getFormattedCamelCase(name):getResources().getString(headerStringId);
                        header_text.setText(formattedText);
                    }else{
                        // For this language, the header is always the formatted raw name, with no
                        // resource lookup.
                        String formattedText = SkyscannerUtils.getFormattedCamelCase(name);
                        header_text.setText(formattedText);
                    }
                    //JSONArray String format
                    String sample_reviews = report.getJSONArray("examples").toString();
                    sample_reviews = sample_reviews.replaceAll("\\[","").replaceAll("\\]","").replace(",",", ");
                    sample_review_text.setText(sample_reviews);
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //To remove progress bar once loaded both guests and reviews
        loading_progressbar.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackPressed() {
        // finish() runs after the default back handling.
        super.onBackPressed();
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_reviews);

        // Get data passed from previous activity
        Intent intent = getIntent();
        hotelName = intent.getStringExtra("hotelName");
        guestsJson = intent.getStringExtra("hotelGuests");
        reviewsJson = intent.getStringExtra("hotelReviews");
        popularityText = intent.getStringExtra("hotelPopularityString");
        popularityScore = intent.getIntExtra("hotelPopularity", 0)/10f;

        // init must run first: it assigns loading_progressbar and makes it visible, and
        // loadGuestType later hides it through that field.
        init();
        loadGuestType();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
