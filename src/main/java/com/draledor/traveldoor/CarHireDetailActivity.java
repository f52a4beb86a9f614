/*
 * Shows the details of one hire car, combining per-car values passed as Intent extras with search
 * values read from the shared dataApplication: locations, dates, times and driver age. onCreate
 * inflates the layout, then init binds the views and the back arrow. An ImageLoader is created
 * next, and only then does setInformation fill the views, load the car and agent images and wire
 * the book button to open the agent's deeplink. Labels and date formats switch between Japanese
 * and English resources according to the stored language flag.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.ImageLoader;
import com.draledor.traveldoor.utils.SkyscannerUtils;

import jp.co.jaldevik.portal.R;

public class CarHireDetailActivity extends BaseActivity{
	
	private 	ImageView 						car_img, car_agent_img, aircon_img, luggage_img;
	private 	TextView 						carhire_total_text, ac_text, car_gear_type_text, car_name_text, carhire_total_price_text, 
												no_of_door_text, no_of_passenger_text, no_of_luggage_text;
	private		TextView						carhire_pickup_text, carhire_pickup_date_text, carhire_pickup_time_text, carhire_return_text,
												carhire_return_date_text, carhire_return_time_text, carhire_book_text;
	/**
	 * Created in onCreate after init and before setInformation; setInformation calls DisplayImage
	 * on it, so it must exist by then.
	 */
	public		ImageLoader 					imageLoader;
	
	private 	View							carhire_result_layout;
	
	private 	RelativeLayout					price_tag_relative;
	private		LinearLayout					carhire_book_btn;
	private 	ImageView						header_back;
	private		TextView						header_text, carhire_pickup_location_text, carhire_return_location_text, driver_age_text,
												driver_age_heading_text;
	
	private void init(){
		
		//Header UI
		header_back = (ImageView) findViewById(R.id.header_back);
		header_text = (TextView) findViewById(R.id.header_text);
		carhire_total_text = (TextView) findViewById(R.id.carhire_total_text);
		carhire_total_price_text = (TextView) findViewById(R.id.carhire_total_price_text);
		
		//Result layout UI
		carhire_result_layout = findViewById(R.id.carhire_result_layout);
		// These views are looked up inside carhire_result_layout rather than the whole window, so
		// the ids resolve to the copies within that included result row.
		car_img = (ImageView) carhire_result_layout.findViewById(R.id.car_img);
		car_agent_img = (ImageView) carhire_result_layout.findViewById(R.id.car_agent_img);
		price_tag_relative = (RelativeLayout) carhire_result_layout.findViewById(R.id.price_tag_relative);
		car_name_text = (TextView) carhire_result_layout.findViewById(R.id.car_name_text);
		no_of_door_text = (TextView) carhire_result_layout.findViewById(R.id.no_of_door_text);
		no_of_passenger_text = (TextView) carhire_result_layout.findViewById(R.id.no_of_passenger_text);
		no_of_luggage_text = (TextView) carhire_result_layout.findViewById(R.id.no_of_luggage_text);
		ac_text = (TextView) carhire_result_layout.findViewById(R.id.ac_text);
		car_gear_type_text = (TextView) carhire_result_layout.findViewById(R.id.car_gear_type_text);
		luggage_img = (ImageView) carhire_result_layout.findViewById(R.id.luggage_img);
		aircon_img = (ImageView) carhire_result_layout.findViewById(R.id.aircon_img);
		
		//Body UI
		carhire_pickup_location_text = (TextView) findViewById(R.id.carhire_pickup_location_text);
		carhire_pickup_text = (TextView) findViewById(R.id.carhire_pickup_text);
		carhire_pickup_date_text = (TextView) findViewById(R.id.carhire_pickup_date_text);
		carhire_pickup_time_text = (TextView) findViewById(R.id.carhire_pickup_time_text);
		carhire_return_location_text = (TextView) findViewById(R.id.carhire_return_location_text);
		carhire_return_text = (TextView) findViewById(R.id.carhire_return_text);
		carhire_return_date_text = (TextView) findViewById(R.id.carhire_return_date_text);
		carhire_return_time_text = (TextView) findViewById(R.id.carhire_return_time_text);
		driver_age_heading_text = (TextView) findViewById(R.id.driver_age_heading_text);
		driver_age_text = (TextView) findViewById(R.id.driver_age_text);
		carhire_book_btn = (LinearLayout) findViewById(R.id.carhire_book_btn);
		carhire_book_text = (TextView) findViewById(R.id.carhire_book_text);
		
		//Modify UI
		price_tag_relative.setVisibility(View.GONE);
		
		//Set Click
		header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});		
		
	}	
	
	/**
	 * Must run after init, because every field it writes is bound there, and after imageLoader is
	 * created.
	 */
	private void setInformation(){
		
		Intent intent = getIntent();
		
		carhire_total_price_text.setText(intent.getStringExtra("total_price"));
		car_name_text.setText(intent.getStringExtra("car_name"));
		no_of_door_text.setText(intent.getStringExtra("no_of_doors"));
		// A missing passenger extra falls back to 2. The int is turned into text with + "" because
		// setText(int) would be read as a string resource id; driver age below is handled the same
		// way.
		no_of_passenger_text.setText(intent.getIntExtra("no_of_passenger", 2) + "");
		
		int no_of_luggage = intent.getIntExtra("no_of_luggage", 0);
		// The luggage count and icon are only made visible for a positive count; for 0 or a
		// missing extra they keep whatever visibility the layout gives them.
		if(no_of_luggage > 0){
			no_of_luggage_text.setText(no_of_luggage + "");
			no_of_luggage_text.setVisibility(View.VISIBLE);
			luggage_img.setVisibility(View.VISIBLE);
		}
		
		// A missing aircon extra counts as true, so the aircon label and icon are shown unless the
		// sender explicitly passes false.
		boolean aircon = intent.getBooleanExtra("aircon", true);
		if(aircon){
			ac_text.setVisibility(View.VISIBLE);
			aircon_img.setVisibility(View.VISIBLE);
		}
		
		car_gear_type_text.setText(intent.getStringExtra("car_gear"));
		// Every "-sky" substring is removed from the location id before it is shown in parentheses
		// after the location name. replaceAll takes a regex, and this pattern has no special
		// characters, so it matches literally.
		carhire_pickup_location_text.setText(dataApplication.getCarPickupLocation() + " (" + dataApplication.getCarPickupLocationId().replaceAll("-sky", "") + ")");
		carhire_pickup_time_text.setText(dataApplication.getCarPickupTime());
		
		// Without the diffLocation flag the return location line is hidden rather than left blank;
		// only the return time is still filled.
		boolean diff_location = intent.getBooleanExtra("diffLocation", false);
		if(diff_location){
			carhire_return_location_text.setText(dataApplication.getCarReturnLocation() + " (" + dataApplication.getCarReturnLocationId().replaceAll("-sky", "") + ")");
		}else{
			carhire_return_location_text.setVisibility(View.GONE);
		}
		carhire_return_time_text.setText(dataApplication.getCarReturnTime());
		driver_age_text.setText(dataApplication.getDriverAge() + "");
		
		// Image target sizes are given in dp and converted to pixels for the current screen. At
		// density 2.0 the car image becomes 200 x 140 px and the agent logo 120 x 60 px, with any
		// fraction dropped by the int cast.
		int car_width_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		int car_height_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
		int car_agent_width_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		int car_agent_height_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		
		imageLoader.DisplayImage(intent.getStringExtra("car_image_url"), car_img, car_width_pixel, car_height_pixel);
		imageLoader.DisplayImage(intent.getStringExtra("car_agent_image_url"), car_agent_img, car_agent_width_pixel, car_agent_height_pixel);
		
		// A flag of "001" selects the Japanese strings and the Japanese date formatter, which also
		// takes this activity as a context; any other value, including an unexpected one, falls to
		// the English branch.
		if(dataApplication.getFlagLan("lan").equals("001")){
			header_text.setText(getResources().getString(R.string.carhire_detail_header_jp));
			carhire_total_text.setText(getResources().getString(R.string.flight_ticket_booking_detail_total_price_jp));
			ac_text.setText(getResources().getString(R.string.carhire_result_aircon_jp));
			carhire_pickup_text.setText(getResources().getString(R.string.carhire_search_pickup_date_jp));
			carhire_pickup_date_text.setText(SkyscannerUtils.getFormattedJpDate(dataApplication.getCarPickupDate(), CarHireDetailActivity.this));
			carhire_return_text.setText(getResources().getString(R.string.carhire_search_return_date_jp));
			carhire_return_date_text.setText(SkyscannerUtils.getFormattedJpDate(dataApplication.getCarReturnDate(), CarHireDetailActivity.this));
			driver_age_heading_text.setText(getResources().getString(R.string.carhire_search_driver_age_jp));
			carhire_book_text.setText(getResources().getString(R.string.flight_ticket_booking_detail_book_jp));
		}else{
			header_text.setText(getResources().getString(R.string.carhire_detail_header_en));
			carhire_total_text.setText(getResources().getString(R.string.flight_ticket_booking_detail_total_price_en));
			ac_text.setText(getResources().getString(R.string.carhire_result_aircon_en));
			carhire_pickup_text.setText(getResources().getString(R.string.carhire_search_pickup_date_en));
			carhire_pickup_date_text.setText(SkyscannerUtils.getFormattedEnDate(dataApplication.getCarPickupDate()));
			carhire_return_text.setText(getResources().getString(R.string.carhire_search_return_date_en));
			carhire_return_date_text.setText(SkyscannerUtils.getFormattedEnDate(dataApplication.getCarReturnDate()));
			driver_age_heading_text.setText(getResources().getString(R.string.carhire_search_driver_age_en));
			carhire_book_text.setText(getResources().getString(R.string.flight_ticket_booking_detail_book_en));
		}
		
		// The deeplink is read from the captured intent each time the button is clicked, not when
		// the listener is attached.
		carhire_book_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SkyscannerUtils.openWebDeeplink(intent.getStringExtra("car_agent_deeplink"), CarHireDetailActivity.this);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Finishes the activity after the default back handling; the header back arrow set in init
		// also routes here.
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carhire_details);
		init();
		imageLoader = new ImageLoader(getApplicationContext());
		setInformation();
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
