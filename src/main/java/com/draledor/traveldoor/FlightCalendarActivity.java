package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.Locale;

import jp.co.jaldevik.portal.R;

/**
 * Holds the departure and return dates, both starting as empty strings rather than null.
 *
 * The date picker of the flight search, the hotel search ("Hotel") and the tour mail form
 * ("TourForm"). Dates are yyyy-MM-dd. The tour form gets one date back as the "date" extra; a
 * one-way flight (no "endDate" extra) picks the departure date alone; a return flight and the
 * hotel pick two dates, the second after the first, and keep them in DataApplication.
 */
public class FlightCalendarActivity extends BaseActivity implements CalendarView.OnDateChangeListener {

	String departureDate = "";
	String returnDate = "";

	private boolean hotel;
	private boolean tourForm;
	private boolean pickTwo;
	private TextView title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_calendar);
		Intent intent = getIntent();
		hotel = intent.getBooleanExtra("Hotel", false);
		tourForm = intent.getBooleanExtra("TourForm", false);
		pickTwo = !tourForm && (hotel || intent.hasExtra("endDate"));

		title = (TextView) findViewById(R.id.flight_calendar_title);
		showTitle();
		findViewById(R.id.flight_calendar_back).setOnClickListener(this);
		((CalendarView) findViewById(R.id.flight_calendar_view)).setOnDateChangeListener(this);
	}

	private void showTitle() {
		String prefix;
		if (hotel) {
			prefix = departureDate.length() == 0 ? "hotel_search_checkin_" : "hotel_search_checkout_";
		} else {
			prefix = departureDate.length() == 0 ? "flight_ticket_set_condition_depart_" : "flight_ticket_set_condition_return_";
		}
		title.setText(TravelDoorUtils.getStringWithLan(this, prefix, dataApplication.getFlagLan("lan")));
	}

	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		// CalendarView months start at 0.
		String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
		if (tourForm) {
			setResult(RESULT_OK, new Intent().putExtra("date", date));
			finish();
		} else if (!pickTwo) {
			dataApplication.setDepartureDate(date);
			finish();
		} else if (departureDate.length() == 0 || date.compareTo(departureDate) <= 0) {
			departureDate = date;
			showTitle();
		} else {
			returnDate = date;
			if (hotel) {
				dataApplication.setHotelCheckinDate(departureDate);
				dataApplication.setHotelCheckoutDate(returnDate);
			} else {
				dataApplication.setDepartureDate(departureDate);
				dataApplication.setDestinationDate(returnDate);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.flight_calendar_back) {
			finish();
		} else {
			super.onClick(v);
		}
	}
}
