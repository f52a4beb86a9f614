package com.draledor.traveldoor;

/**
 * Holds the departure and return dates, both starting as empty strings rather than null.
 */
public class FlightCalendarActivity extends BaseActivity {

	String departureDate = "";
	String returnDate = "";
}
