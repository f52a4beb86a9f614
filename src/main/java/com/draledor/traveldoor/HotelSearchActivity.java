/*
 * Drives a hotel search form with a location, check-in and check-out dates, and room and guest
 * counters. The chosen location and dates live in the shared DataApplication. updateText re-reads
 * them in each onResume, so values stored while another screen was in front appear on return.
 * Counter buttons post message codes to handler, which keeps rooms between 1 and 5 and guests
 * between 1 and 10, and swaps the plus and minus images between green and grey at the limits. The
 * search button needs both a location name and id and a network connection, then stores the counts
 * and opens HotelSearchResultActivity.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.jaldevik.portal.R;

public class HotelSearchActivity extends BaseActivity {

    private TextView hotel_name_text,hotel_checkin_text,hotel_checkout_text,hotel_room_text,hotel_guest_text,hotel_no_room_text,hotel_no_guest_text,search_text,hotel_title_text;
    private ImageView currency_icon,hotel_search_back,hotel_room_minus_img,hotel_room_plus_img,hotel_guest_minus_img,hotel_guest_plus_img;
    private RelativeLayout hotel_name_relative,hotel_checkin_relative,hotel_checkout_relative;
    private LinearLayout hotel_search_btn;
    /**
     * Counters start at 1 for each new activity instance and are written to dataApplication only
     * when a search starts.
     */
    private int noOfRooms = 1 , noOfGuests = 1;
    /**
     * Upper limits checked by handler codes 1 and 3; the lower limit of 1 is enforced by codes 0
     * and 2.
     */
    private int MAX_NO_OF_ROOMS = 5;
    private int MAX_NO_OF_GUESTS = 10;
    /**
     * Pattern used to parse the stored dates in checkDate and to format the default dates in
     * updateText.
     */
    public final String DATE_FORMAT = "yyyy-MM-dd";

    private void init(){
        hotel_title_text = (TextView)findViewById(R.id.hotel_title_text);
        hotel_search_back = (ImageView)findViewById(R.id.hotel_search_back);
        currency_icon = (ImageView)findViewById(R.id.currency_icon);
        hotel_name_relative = (RelativeLayout)findViewById(R.id.hotel_name_relative);
        hotel_checkin_relative = (RelativeLayout)findViewById(R.id.hotel_checkin_relative);
        hotel_checkout_relative = (RelativeLayout)findViewById(R.id.hotel_checkout_relative);
        hotel_name_text = (TextView)findViewById(R.id.hotel_name_text);
        hotel_checkin_text = (TextView)findViewById(R.id.hotel_checkin_text);
        hotel_checkout_text = (TextView)findViewById(R.id.hotel_checkout_text);
        hotel_room_minus_img = (ImageView)findViewById(R.id.hotel_room_minus_img);
        hotel_room_plus_img = (ImageView)findViewById(R.id.hotel_room_plus_img);
        hotel_guest_minus_img = (ImageView)findViewById(R.id.hotel_guest_minus_img);
        hotel_guest_plus_img = (ImageView)findViewById(R.id.hotel_guest_plus_img);
        hotel_room_text = (TextView)findViewById(R.id.hotel_room_text);
        hotel_guest_text = (TextView)findViewById(R.id.hotel_guest_text);
        hotel_no_room_text = (TextView)findViewById(R.id.hotel_no_room_text);
        hotel_no_guest_text = (TextView)findViewById(R.id.hotel_no_guest_text);
        hotel_search_btn = (LinearLayout)findViewById(R.id.hotel_search_btn);
        search_text = (TextView)findViewById(R.id.search_text);

        //listeners
        hotel_search_back.setOnClickListener(this);
        currency_icon.setOnClickListener(this);
        hotel_name_relative.setOnClickListener(this);
        hotel_checkin_relative.setOnClickListener(this);
        hotel_checkout_relative.setOnClickListener(this);
        hotel_room_minus_img.setOnClickListener(this);
        hotel_room_plus_img.setOnClickListener(this);
        hotel_guest_minus_img.setOnClickListener(this);
        hotel_guest_plus_img.setOnClickListener(this);
        hotel_search_btn.setOnClickListener(this);

        //Not td theme = change icon to non td.
        if(!TravelDoorUtils.isTdThemeColor(getResources())){
            currency_icon.setImageDrawable(getResources().getDrawable(R.drawable.flight_ticket_set_condition_currency_oem));
        }

        // The language flag selects the _jp or _en labels; updateText may later overwrite the name
        // and date labels.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            hotel_title_text.setText(getText(R.string.hotel_search_title_jp));
            hotel_name_text.setText(getText(R.string.hotel_search_name_location_jp));
            hotel_checkin_text.setText(getText(R.string.hotel_search_checkin_jp));
            hotel_checkout_text.setText(getText(R.string.hotel_search_checkout_jp));
            hotel_room_text.setText(getText(R.string.hotel_search_rooms_jp));
            hotel_guest_text.setText(getText(R.string.hotel_search_guests_jp));
            search_text.setText(getText(R.string.search_hint_jp));
        }else{
            hotel_title_text.setText(getText(R.string.hotel_search_title_en));
            hotel_name_text.setText(getText(R.string.hotel_search_name_location_en));
            hotel_checkin_text.setText(getText(R.string.hotel_search_checkin_en));
            hotel_checkout_text.setText(getText(R.string.hotel_search_checkout_en));
            hotel_room_text.setText(getText(R.string.hotel_search_rooms_en));
            hotel_guest_text.setText(getText(R.string.hotel_search_guests_en));
            search_text.setText(getText(R.string.search_hint_en));
        }
    }

    //Update text after every change  -- onResume
    private void updateText(){
        hotel_no_room_text.setText(""+ noOfRooms);
        hotel_no_guest_text.setText(""+ noOfGuests);
        // An empty stored name leaves the placeholder label set in init.
        if(dataApplication.getHotelSearchName().length()>0){
            hotel_name_text.setText(dataApplication.getHotelSearchName());
            hotel_name_text.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        //check if saved dates are not before today
        if(dataApplication.getHotelCheckinDate().length()>0 && dataApplication.getHotelCheckoutDate().length()>0
                && SkyscannerUtils.checkDate(dataApplication.getHotelCheckinDate(), today, dateFormat)) {
            if(dataApplication.getFlagLan("lan").equals("001")){
                hotel_checkin_text.setText(SkyscannerUtils.getFormattedJpDate(dataApplication.getHotelCheckinDate(), this));
                hotel_checkout_text.setText(SkyscannerUtils.getFormattedJpDate(dataApplication.getHotelCheckoutDate(), this));
            }else{
                hotel_checkin_text.setText(SkyscannerUtils.getFormattedEnDate(dataApplication.getHotelCheckinDate()));
                hotel_checkout_text.setText(SkyscannerUtils.getFormattedEnDate(dataApplication.getHotelCheckoutDate()));
            }
        }else{
            //default to today and tomorrow
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date tomorrowDate = calendar.getTime();
            String checkinDate = dateFormat.format(today);
            String checkoutDate = dateFormat.format(tomorrowDate);
            dataApplication.setHotelCheckinDate(checkinDate);
            dataApplication.setHotelCheckoutDate(checkoutDate);
            if(dataApplication.getFlagLan("lan").equals("001")){
                hotel_checkin_text.setText(SkyscannerUtils.getFormattedJpDate(checkinDate, this));
                hotel_checkout_text.setText(SkyscannerUtils.getFormattedJpDate(checkoutDate, this));
            }else{
                hotel_checkin_text.setText(SkyscannerUtils.getFormattedEnDate(checkinDate));
                hotel_checkout_text.setText(SkyscannerUtils.getFormattedEnDate(checkoutDate));
            }
        }
        // Set in both branches, since dates are always shown after this method.
        hotel_checkin_text.setTextColor(ContextCompat.getColor(this, R.color.black));
        hotel_checkout_text.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then the id switch below runs.
        super.onClick(view);
        switch (view.getId()){
            case R.id.currency_icon:
                startActivity(new Intent(getApplicationContext(), FlightCurrencyActivity.class));
                break;
            case R.id.hotel_search_back:
                onBackPressed();
                break;
            case R.id.hotel_name_relative:
                startActivity(new Intent(getApplicationContext(), HotelLocationSearchActivity.class));
                break;
            case R.id.hotel_checkin_relative:
                // Check-in and check-out both open the same calendar with the current pair of
                // dates and the "Hotel" flag set to true.
                Intent toCheckinDate = new Intent(getApplicationContext(),FlightCalendarActivity.class);
                toCheckinDate.putExtra("Hotel",true);
                toCheckinDate.putExtra("startDate",dataApplication.getHotelCheckinDate());
                toCheckinDate.putExtra("endDate",dataApplication.getHotelCheckoutDate());
                startActivity(toCheckinDate);
                break;
            case R.id.hotel_checkout_relative:
                Intent toCheckoutDate = new Intent(getApplicationContext(),FlightCalendarActivity.class);
                toCheckoutDate.putExtra("Hotel",true);
                toCheckoutDate.putExtra("startDate",dataApplication.getHotelCheckinDate());
                toCheckoutDate.putExtra("endDate",dataApplication.getHotelCheckoutDate());
                startActivity(toCheckoutDate);
                break;
            case R.id.hotel_room_plus_img:
                // Counter message codes: 1 adds a room, 0 removes one, 3 adds a guest, 2 removes
                // one.
                handler.sendEmptyMessage(1);
                break;
            case R.id.hotel_room_minus_img:
                handler.sendEmptyMessage(0);
                break;
            case R.id.hotel_guest_plus_img:
                handler.sendEmptyMessage(3);
                break;
            case R.id.hotel_guest_minus_img:
                handler.sendEmptyMessage(2);
                break;
            case R.id.hotel_search_btn:
                // Both a location name and a location id are required; otherwise code 4 shows the
                // missing-location alert.
                if(dataApplication.getHotelSearchName().length()>0 && dataApplication.getHotelSearchId().length()>0){
                    // When offline, a network dialog is shown and the method returns before the
                    // counts are stored.
                    if(!TravelDoorUtils.checkInternetStatus(this)){ //No Internet
                        SkyscannerUtils.showNetworkDialog(this, dataApplication);
                        return;
                    }
                    // Rooms and guests reach dataApplication only here, right before the results
                    // screen starts.
                    dataApplication.setHotelRoom(noOfRooms);
                    dataApplication.setHotelGuest(noOfGuests);
                    Intent toHotelSearchResult = new Intent(this, HotelSearchResultActivity.class);
                    startActivity(toHotelSearchResult);
                }else{
                    handler.sendEmptyMessage(4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_search);
        // Must be set before init, which reads the language flag from it.
        dataApplication = (DataApplication)getApplication();
        dataApplication.setHomeActivity(false);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume before updateText reads the shared search state.
        dataApplication = (DataApplication)getApplication();
        updateText();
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
     * Created on the main thread with the activity, so messages run on the UI thread and can
     * update views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Decrements only above 1. Going from 2 to 1 greys the minus button. Going
                    // from 5 to 4 (MAX - 1) turns the plus button green again.
                    if (noOfRooms != 1) {
                        noOfRooms--;
                        hotel_no_room_text.setText("" + noOfRooms);
                        if(noOfRooms == 1){
                            hotel_room_minus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_minus_grey));
                        }
                        if(noOfRooms == MAX_NO_OF_ROOMS-1){
                            hotel_room_plus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_plus_green));
                        }
                    }
                    break;
                case 1:
                    // Increments only below the maximum. Any count above 1 turns minus green, and
                    // reaching 5 greys the plus button.
                    if (noOfRooms < MAX_NO_OF_ROOMS) {
                        noOfRooms++;
                        hotel_no_room_text.setText("" + noOfRooms);
                        if(noOfRooms > 1){
                            hotel_room_minus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_minus_green));
                        }
                        if(noOfRooms >= MAX_NO_OF_ROOMS){
                            hotel_room_plus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_plus_grey));
                        }
                    }
                    break;
                case 2:
                    // Same rules as the room cases, using the guest limit of 10.
                    if (noOfGuests != 1) {
                        noOfGuests--;
                        hotel_no_guest_text.setText("" + noOfGuests);
                        if(noOfGuests == 1){
                            hotel_guest_minus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_minus_grey));
                        }
                        if(noOfGuests == MAX_NO_OF_GUESTS-1){
                            hotel_guest_plus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_plus_green));
                        }
                    }
                    break;
                case 3:
                    if (noOfGuests < MAX_NO_OF_GUESTS) {
                        noOfGuests++;
                        hotel_no_guest_text.setText("" + noOfGuests);
                        if(noOfGuests > 1){
                            hotel_guest_minus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_minus_green));
                        }
                        if(noOfGuests >= MAX_NO_OF_GUESTS){
                            hotel_guest_plus_img.setImageDrawable(getResources().getDrawable(R.drawable.hotel_btn_plus_grey));
                        }
                    }
                    break;
                case 4:
                    // Starts from the _en text and switches to _jp when the language flag equals
                    // "001".
                    String alertDialogText = getResources().getString(R.string.hotel_search_missing_hotel_location_alert_en);
                    if (dataApplication.getFlagLan("lan").equals("001")) {
                        alertDialogText =getResources().getString(R.string.hotel_search_missing_hotel_location_alert_jp);
                    }
                    SkyscannerUtils.showAlert(alertDialogText, HotelSearchActivity.this, dataApplication);

                    break;
                default:
                    break;
            }
            // Returning false also passes the message to the Handler's own handleMessage, which
            // this plain Handler does not override.
            return false;
        }
    });
}
