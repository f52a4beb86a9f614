/*
 * Car-hire search form: it gathers pickup and return locations, dates, times and driver age, keeps
 * every chosen value in the shared dataApplication store, and opens the result screen once
 * validateSearch returns an empty message. init wires views, labels and the age spinner once;
 * onResume reloads stored values on every return to the screen through setNewDate and setNewTime,
 * which update the field, the store and the label together. Date and time pickers report back
 * through those same two setters, and checkPickupTime and checkTwoDates test the stored strings
 * against the current clock. Handler message 0 redraws the different-return-location toggle, and
 * two nested TimePickerDialog subclasses step minutes by 30, one per platform level.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.draledor.traveldoor.utils.DateRangePickerDialog;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.jaldevik.portal.R;

/**
 * init registers this activity as the click listener of every control, so BaseActivity must act as
 * a View.OnClickListener; onClick below overrides its handler and calls it first.
 */
public class CarHireSearchActivity extends BaseActivity {

	private TextView carhire_title_text,carhire_pickup_text ,carhire_pickup_date_text,carhire_pickup_time_text, 
	carhire_return_text, carhire_return_date_text,carhire_return_time_text;
	
	
	
	private ImageView carhire_search_back,currency_icon,carhire_swap_image,carhire_from_icon_image,carhire_to_icon_image,
	carhire_pickup_time_image,carhire_return_time_image;

	private TextView carhire_from_text,carhire_from_location_text,carhire_to_text,carhire_to_location_text,search_text,
		carhire_return_location_qn_text,driver_age_text;
	
	private RelativeLayout return_different_location_relative;
	private ImageView carhire_diff_location_check_img,driver_age_help_img;
	
	private Spinner driver_age_selector;

	
	/**
	 * Read once in init; API 11 and above takes the Honeycomb time dialog and the DatePicker
	 * min-date call, lower levels take the Gingerbread dialog.
	 */
	private int currentApiVersion;
	
	private ArrayAdapter<Integer> driverAgeArrayAdapter;
	
	private LinearLayout carhire_search_btn;
	
	/**
	 * Set in init from language flag "001" and then picks the _jp or _en resource for every label,
	 * toast, alert and validation error.
	 */
	private Boolean isJapanese = false;
	
	/**
	 * Flipped by the return-location row; it gates the swap button, the return-location picker and
	 * the return-location check in validateSearch, and goes to the result screen as the
	 * "diffLocation" extra.
	 */
	private Boolean differntReturnLocation = false;
	
	/**
	 * Position p holds MIN_DRIVER_AGE + p, so a spinner index and an age convert by adding or
	 * subtracting 21.
	 */
	private Integer[] ageArray;

	/**
	 * The inclusive range 21 to 75 gives (75 - 21) + 1 = 55 spinner entries.
	 */
	private final int MIN_DRIVER_AGE = 21;
	private final int MAX_DRIVER_AGE = 75;
	
	private final String CURRENTACTIVITY = "CarSearch";


	/**
	 * Pattern for every stored date string; dateFormat parses and formats with it.
	 */
	public final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Created in onResume, before any setNewDate or checkPickupTime call there, because both use
	 * it.
	 */
	SimpleDateFormat dateFormat;

	/**
	 * Taken from the clock on every onResume; it is the pickup picker's minimum and the reference
	 * day for checkPickupTime.
	 */
	private Date today;

	/**
	 * "HH:mm" copies of the stored times, used to preset the time pickers.
	 */
	private String pickupTime;
	private String returnTime;
	/**
	 * Parsed forms of the stored date strings; both stay null until setNewDate sets them.
	 */
	private Date selectedReturnDate;
	private Date selectedPickupDate;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carhire_search);
		// init must follow setContentView, since findViewById can only find views of the inflated
		// layout.
		init();
		
	}

	private void init() {
		carhire_title_text = (TextView) findViewById(R.id.carhire_title_text);
		carhire_search_back = (ImageView) findViewById(R.id.carhire_search_back);
		currency_icon = (ImageView) findViewById(R.id.currency_icon);
		carhire_swap_image = (ImageView) findViewById(R.id.carhire_swap_image);
		
		carhire_from_icon_image = (ImageView) findViewById(R.id.carhire_from_icon_image);
		carhire_to_icon_image = (ImageView) findViewById(R.id.carhire_to_icon_image);
		carhire_from_text = (TextView) findViewById(R.id.carhire_from_text);
		carhire_from_location_text = (TextView) findViewById(R.id.carhire_from_location_text);
		carhire_to_text = (TextView) findViewById(R.id.carhire_to_text);
		carhire_to_location_text = (TextView) findViewById(R.id.carhire_to_location_text);
		
		return_different_location_relative = (RelativeLayout) findViewById(R.id.return_different_location_relative);
		carhire_diff_location_check_img = (ImageView) findViewById(R.id.carhire_diff_location_check_img);
		carhire_return_location_qn_text = (TextView) findViewById(R.id.carhire_return_location_qn_text);
		
		carhire_pickup_time_image = (ImageView) findViewById(R.id.carhire_pickup_time_image);
		carhire_return_time_image = (ImageView) findViewById(R.id.carhire_return_time_image);
		
		carhire_pickup_text = (TextView) findViewById(R.id.carhire_pickup_text);
		carhire_pickup_date_text = (TextView) findViewById(R.id.carhire_pickup_date_text);
		carhire_pickup_time_text = (TextView) findViewById(R.id.carhire_pickup_time_text);

		carhire_return_text = (TextView) findViewById(R.id.carhire_return_text);
		carhire_return_date_text = (TextView) findViewById(R.id.carhire_return_date_text);
		carhire_return_time_text = (TextView) findViewById(R.id.carhire_return_time_text);
		
		driver_age_help_img = (ImageView) findViewById(R.id.driver_age_help_img);
		driver_age_text = (TextView) findViewById(R.id.driver_age_text);
		driver_age_selector = (Spinner) findViewById(R.id.driver_age_selector);

		carhire_search_btn = (LinearLayout) findViewById(R.id.carhire_search_btn);
		search_text = (TextView) findViewById(R.id.search_text);


		// When TravelDoorUtils.isTdThemeColor reports false, the currency icon switches to the
		// _oem drawable.
		if (!TravelDoorUtils.isTdThemeColor(getResources())) {
			currency_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.flight_ticket_set_condition_currency_oem));
		} 
		
		currentApiVersion = Build.VERSION.SDK_INT;
		
		// Language flag "001" selects the Japanese texts; any other value gives English.
		if (dataApplication.getFlagLan("lan").equalsIgnoreCase("001")) {
			
			isJapanese = true;
			
			carhire_title_text.setText(getResources().getText(R.string.carhire_search_header_jp));
			carhire_from_text.setText(getResources().getText(R.string.carhire_search_from_jp));
			carhire_to_text.setText(getResources().getText(R.string.carhire_search_to_jp));
			carhire_from_location_text.setText(getResources().getText(R.string.carhire_search_pickup_airport_jp));
			carhire_to_location_text.setText(getResources().getText(R.string.carhire_search_return_airport_jp));
			carhire_return_location_qn_text.setText(getResources().getText(R.string.carhire_search_return_location_diff_jp));
			carhire_pickup_text.setText(getResources().getText(R.string.carhire_search_pickup_date_jp));
			carhire_return_text.setText(getResources().getText(R.string.carhire_search_return_date_jp));
			driver_age_text.setText(getResources().getText(R.string.carhire_search_driver_age_jp));
			search_text.setText(getResources().getText(R.string.flight_ticket_set_condition_search_jp));
			
			
		}
		else {
			
			isJapanese = false;
			
			carhire_title_text.setText(getResources().getText(R.string.carhire_search_header_en));
			carhire_from_text.setText(getResources().getText(R.string.carhire_search_from_en));
			carhire_to_text.setText(getResources().getText(R.string.carhire_search_to_en));
			carhire_from_location_text.setText(getResources().getText(R.string.carhire_search_pickup_airport_en));
			carhire_to_location_text.setText(getResources().getText(R.string.carhire_search_return_airport_en));
			carhire_return_location_qn_text.setText(getResources().getText(R.string.carhire_search_return_location_diff_en));
			carhire_pickup_text.setText(getResources().getText(R.string.carhire_search_pickup_date_en));
			carhire_return_text.setText(getResources().getText(R.string.carhire_search_return_date_en));
			driver_age_text.setText(getResources().getText(R.string.carhire_search_driver_age_en));
			search_text.setText(getResources().getText(R.string.flight_ticket_set_condition_search_en));
			

		}

		carhire_search_back.setOnClickListener(this);
		currency_icon.setOnClickListener(this);
		carhire_swap_image.setOnClickListener(this);
		carhire_from_icon_image.setOnClickListener(this);
		carhire_to_icon_image.setOnClickListener(this);
		return_different_location_relative.setOnClickListener(this);
		
		carhire_pickup_text.setOnClickListener(this);
		carhire_pickup_date_text.setOnClickListener(this);
		carhire_pickup_time_image.setOnClickListener(this);
		carhire_pickup_time_text.setOnClickListener(this);
    	
		carhire_return_text.setOnClickListener(this);
		carhire_return_date_text.setOnClickListener(this);
		carhire_return_time_image.setOnClickListener(this);
		carhire_return_time_text.setOnClickListener(this);
		
		driver_age_help_img.setOnClickListener(this);
		
		carhire_search_btn.setOnClickListener(this);
		
		
		// Sized (75 - 21) + 1 = 55 and filled so ageArray[0] = 21 and ageArray[54] = 75; the
		// spinner below is preset at stored age - 21, e.g. age 30 gives position 9.
		ageArray = new Integer[(MAX_DRIVER_AGE - MIN_DRIVER_AGE) + 1];
		int i = 0;
		
		for(int age=MIN_DRIVER_AGE;age<=MAX_DRIVER_AGE;age++)
		{
			ageArray[i] = age;
			i++;
		}
			
		
		// creating data adapter for spinner
		driverAgeArrayAdapter = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item,ageArray);

		// Drop down layout style - list view with radio button
		driverAgeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		driver_age_selector.setAdapter(driverAgeArrayAdapter);
		// Set current age in the spinner
		driver_age_selector.setSelection(dataApplication.getDriverAge() - MIN_DRIVER_AGE);

		
		
		// Every selection writes the age back to the shared store, so the choice outlives this
		// screen.
		driver_age_selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	        	dataApplication.setDriverAge(ageArray[position]);
	        	
	        	
	        	// 25 is the threshold: position 3 (age 24) shows the long warning toast, position
	        	// 4 (age 25) passes silently.
	        	if(ageArray[position]<25) 
	        	{
	        		if(isJapanese)
	        			Toast.makeText(CarHireSearchActivity.this, getResources().getText(R.string.carhire_search_underage_driver_alert_jp), Toast.LENGTH_LONG).show();
	        		else
	        			Toast.makeText(CarHireSearchActivity.this, getResources().getText(R.string.carhire_search_underage_driver_alert_en), Toast.LENGTH_LONG).show();
	        	    
	        	}
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }

	    });

	}

	/**
	 * add zero in front of the one digit numbers
	 * @param n
	 * @return
	 */
	public String addZero(int n)
	{
		// The "00" pattern pads to two digits: 7 gives "07" and 12 stays "12".
		DecimalFormat timeFormat= new DecimalFormat("00");
		return timeFormat.format(n);
	}
	
	/**
	 * Builds the "HH:mm" string used for every stored and shown time, e.g. (9, 5) gives "09:05".
	 */
	public String formatIntTime(int hour, int minute) {

		return addZero(hour) + ":" + addZero(minute);

	}

	/**
	 * Splits "HH:mm" into {hour, minute}, starting from {12, 0} and overwriting in order; "08:30"
	 * gives {8, 30}, "9" gives {9, 0} since the missing minute throws after the hour is set, and
	 * "abc" keeps {12, 0}.
	 */
	public Integer[] formatStringTime(String time) {

		String[] numbers = time.split(":");
		Integer[] intTime = new Integer[] { 12, 0 };
		if (numbers.length > 0) {
			try {

				intTime[0] = Integer.parseInt(numbers[0]);
				intTime[1] = Integer.parseInt(numbers[1]);
			} catch (Exception E) {
				E.printStackTrace();
			}
		}

		return intTime;

	}

	/**
	 * The day comes from the stored pickup date and only the time from the argument; a zero result
	 * from checkEquivalentDate leads to a full date-time comparison with now, a positive result
	 * accepts any time and a negative one rejects. It reads today, dateFormat and
	 * selectedPickupDate, so it is only usable after onResume has set them.
	 */
	public boolean checkPickupTime(String pickupTime) {
		int check = 0;
		
		check = SkyscannerUtils.checkEquivalentDate(dataApplication.getCarPickupDate(), today, dateFormat);
		if (check == 0) {
			Integer[] time = formatStringTime(pickupTime);
			Calendar now = Calendar.getInstance();

			if (time.length == 2) {
				// Example: pickup day is today and now is 10:15; "10:00" lands before now and
				// returns false, while "10:30" returns true.
				Calendar pickupDate = Calendar.getInstance();
				pickupDate.setTime(selectedPickupDate);
				pickupDate.set(Calendar.HOUR_OF_DAY, time[0]);
				pickupDate.set(Calendar.MINUTE, time[1]);
				if (pickupDate.after(now)) {

					return true;

				} else {

					return false;

				}

			} else {
				return false;
			}

		} else if (check > 0) {

			return true;

		} else {

			return false;
		}

	}

	/**
	 * Joins each stored date and time with no separator so they match "yyyy-MM-ddHH:mm" (a date
	 * string followed by "14:30", for example). The return must be strictly later: equal instants
	 * return false, and any parse failure also ends in false.
	 */
	public Boolean checkTwoDates()
	{
		
				
		SimpleDateFormat checkFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm");
		
		String pickupDate = dataApplication.getCarPickupDate()+dataApplication.getCarPickupTime();
		String returnDate = dataApplication.getCarReturnDate()+dataApplication.getCarReturnTime();
		
		try {
			
			Date pickupDateObj = checkFormat.parse(pickupDate);
			Date returnDateObj = checkFormat.parse(returnDate);
			
			if ( returnDateObj.after(pickupDateObj) ) {
				
				return true;
				
			}
			else {
				
				return false;
			}
			
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Presets the dialog on selectedDate, which Calendar.setTime needs non-null, and applies
	 * minDate both through DateRangePickerDialog and, from API 11, through the DatePicker itself.
	 */
	public void openDatePicker(final Boolean isPickup ,Date minDate, Date selectedDate) {

		Calendar c = Calendar.getInstance();

		c.setTime(selectedDate);
		int pyear = c.get(Calendar.YEAR);
		int pmonth = c.get(Calendar.MONTH);
		int pday = c.get(Calendar.DAY_OF_MONTH);

		Calendar min = Calendar.getInstance();
		// If minDate cannot be applied, min keeps the current time.
		try {
			min.setTime(minDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DateRangePickerDialog dp = new DateRangePickerDialog(CarHireSearchActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The chosen day is turned into millis and formatted as "yyyy-MM-dd", then
						// handed to setNewDate as a string with a null Date so the parsing path
						// fills both forms.
						Time chosenDate = new Time();
						chosenDate.set(dayOfMonth, monthOfYear, year);
						long dtDob = chosenDate.toMillis(true);
						CharSequence strDate = DateFormat
								.format("yyyy-MM-dd", dtDob);
						try {

							if (isPickup) {
								setNewDate(true, null, strDate.toString());
							} else {
								setNewDate(false, null, strDate.toString());

							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, pyear, pmonth, pday, min, null);

		
		// setMinDate is only called from API 11 up.
		if (currentApiVersion >= 11) {
			dp.getDatePicker().setMinDate((minDate.getTime()));
		}
		
		dp.show();

	}

	/**
	 * Presets the dialog from timestr; both branches run the same callback. A pickup time that
	 * checkPickupTime rejects is replaced by getMinmumTime with a toast, while hours 1 to 5 only
	 * raise a working-hours toast and are kept: 05:30 warns, 00:30 and 06:00 do not. Return times
	 * also go through checkPickupTime, but the isPickup guard keeps them from being replaced.
	 */
	public void openTimePicker(final Boolean isPickup ,String timestr) {

		Integer[] selectedTime = formatStringTime(timestr);

		if (currentApiVersion >= 11) {
			
			// The Honeycomb dialog receives the real minute and converts it to a half-hour slot
			// itself.
			HoneycombTimePickerDialogs dp = new HoneycombTimePickerDialogs(
					CarHireSearchActivity.this, new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hour,
								int minute) {
							Log.i("", "onTimeSet: " + minute);

							String str = formatIntTime(hour, minute);

							if (!checkPickupTime(str) && isPickup) {

								if (isJapanese) {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_valid_future_time_jp),
											Toast.LENGTH_SHORT).show();

								} else {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_valid_future_time_en),
											Toast.LENGTH_SHORT).show();

								}
								// Rounds up to the next half hour from now, so the stored pickup
								// time is not in the past.
								str = getMinmumTime();
							}
							else if ( hour > 0 && hour < 6 ) {

								if (isJapanese) {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_working_hours_jp),
											Toast.LENGTH_SHORT).show();

								} else {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_working_hours_en),
											Toast.LENGTH_SHORT).show();

								}

							}
							
							// The chosen or replacement time is stored even after the
							// working-hours warning.
							setNewTime(isPickup , str);
							

						}
					}, selectedTime[0],
					selectedTime[1], true);
			
			dp.show();
		}// end if api check
		else {
			// Below API 11 the plain dialog shows all 60 minutes and remaps single steps in
			// onTimeChanged.
			GingerbreadTimePickerDialogs dp = new GingerbreadTimePickerDialogs(
					CarHireSearchActivity.this,
					new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hour, int minute) {
							Log.i("", "onTimeSet: " + minute);

							String str = formatIntTime(hour, minute);

							if (!checkPickupTime(str) && isPickup) {

								if (isJapanese) {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_valid_future_time_jp),
											Toast.LENGTH_SHORT).show();

								} else {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_valid_future_time_en),
											Toast.LENGTH_SHORT).show();

								}

								str = getMinmumTime();

							}
							else if ( hour > 0 && hour < 6 ) {

								if (isJapanese) {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_working_hours_jp),
											Toast.LENGTH_SHORT).show();

								} else {

									Toast.makeText(
											CarHireSearchActivity.this,
											getResources()
													.getString(
															R.string.carhire_select_working_hours_en),
											Toast.LENGTH_SHORT).show();

								}

							}
							
							setNewTime(isPickup , str);

						}
					}, selectedTime[0],
					selectedTime[1], true);

			dp.show();
		}// end else

	}


	/**
	 * Accepts either a Date with an empty string or a non-empty string whose Date argument is
	 * ignored; the string is parsed, or the Date formatted, so both forms agree. If parsing fails
	 * the string is still stored but date keeps newDate. The pickup branch also corrects the time
	 * and may push the return date, while the return branch does neither, which ends the
	 * recursion.
	 */
	public void setNewDate(Boolean isPickup, Date newDate, String newDateStr) {

		Date date = newDate;
		String strDate = newDateStr;

		if (newDateStr.length() > 0) {

			try {

				date = dateFormat.parse(newDateStr);

			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {

			strDate = dateFormat.format(newDate);

		}

		
		if (isPickup) {

			selectedPickupDate = date;
			dataApplication.setCarPickupDate(strDate);
			
			if (isJapanese) {
				carhire_pickup_date_text.setText(SkyscannerUtils.getFormattedJpDate(strDate, this));
			} else {
				carhire_pickup_date_text.setText(SkyscannerUtils.getFormattedEnDate(strDate));
			}
			
			// Check pickup time , if time is invalid , change it
			if (!checkPickupTime(dataApplication.getCarPickupTime())) {

				
				// Runs after selectedPickupDate and the stored pickup date are updated, because
				// checkPickupTime reads both.
				setNewTime(isPickup , getMinmumTime());
			}

			// Check selected pickup date , if the return date is less than the
			// pickup date change the return date
			if ( ( selectedReturnDate != null ) && ( selectedPickupDate.compareTo(selectedReturnDate) < 0 ) ) {
				
			}
			else {
				
				
				try {
					
					// Reached when no return date exists or it is not after the new pickup; e.g.
					// pickup moved to the 12th with return on the 12th sets return to the 13th,
					// while a return on the 14th stays.
					Calendar c = Calendar.getInstance();
					c.setTime(selectedPickupDate);
					c.add(Calendar.DATE, 1);
					
					setNewDate(false, c.getTime(), "");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
			

		} else {

			// The return branch does not check the date against pickup; checkTwoDates does that
			// when searching.
			selectedReturnDate = date;
			dataApplication.setCarReturnDate(strDate);
			
			if (isJapanese) {
				carhire_return_date_text.setText(SkyscannerUtils.getFormattedJpDate(strDate, this));
			} else {
				carhire_return_date_text.setText(SkyscannerUtils.getFormattedEnDate(strDate));
			}
			

		}

		

	}

	/**
	 * Keeps the field, the shared store and the label in step; no check is made here, callers
	 * validate first.
	 */
	public void setNewTime(Boolean isPickup, String str) {

		String time = str;

		if (isPickup) {

			pickupTime = time;
			dataApplication.setCarPickupTime(time);
			carhire_pickup_time_text.setText(time);


		} else {

			returnTime = time;
			dataApplication.setCarReturnTime(time);
			carhire_return_time_text.setText(time);

		}

		 

	}

	/**
	 * Rounds now up to the next :00 or :30: 10:07 has modulus 7 and gains 23 minutes to 10:30,
	 * 10:30 stays, and 23:50 becomes 00:00 with only the time returned. Seconds are ignored.
	 */
	public String getMinmumTime() {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.MINUTE);
		
		int modulus = minute % 30;
		if ( modulus != 0 ) {
			
			now.add(Calendar.MINUTE, 30-modulus);
			
		}
		
		return formatIntTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Base handling runs before the switch below for every click.
		super.onClick(v);
		
		switch (v.getId()) {

		
		case R.id.carhire_search_back:

			onBackPressed();
			
			break;
			
		case R.id.currency_icon:

			Intent currencyIntent = new Intent(getApplicationContext(), FlightCurrencyActivity.class);
			startActivity(currencyIntent);

			break;
			
		case R.id.carhire_swap_image:

			String pickupLoc = dataApplication.getCarPickupLocation();
			String returnLoc = dataApplication.getCarReturnLocation();
			
			// Swapping happens only when a different return location is enabled and both locations
			// are set. The ids are read before either pair is overwritten, so each id moves with its name.
			if ( differntReturnLocation && (pickupLoc.length() > 0) && (returnLoc.length() > 0) ) {

				String pickupLocId = dataApplication.getCarPickupLocationId();
				String returnLocId = dataApplication.getCarReturnLocationId();
				
				carhire_from_location_text.setText(returnLoc);
				carhire_to_location_text.setText(pickupLoc);
				
				dataApplication.setCarPickupLocation(returnLoc);
				dataApplication.setCarPickupLocationId(returnLocId);
				
				dataApplication.setCarReturnLocation(pickupLoc);
				dataApplication.setCarReturnLocationId(pickupLocId);
				
			}
			
			break;
		
		// Opens airport search marked as the departure side; the chosen location comes back
		// through the shared store and is shown by onResume.
		case R.id.carhire_from_icon_image:

			Intent fromAirportIntent = new Intent();
			fromAirportIntent.putExtra("previousActivity", CURRENTACTIVITY);
			fromAirportIntent.putExtra("isFromDepart", 1);
			fromAirportIntent.setClass(getApplicationContext(),
					FlightSearchAirportActivity.class);

			startActivity(fromAirportIntent);
			 
			break;
		
		// The return location can only be picked while a different return location is enabled.
		case R.id.carhire_to_icon_image:

			if ( differntReturnLocation ) {
				
				Intent toAirportIntent = new Intent();
				toAirportIntent.putExtra("previousActivity", CURRENTACTIVITY);
				toAirportIntent.putExtra("isFromDestination", 1);
				toAirportIntent.setClass(getApplicationContext(),
						FlightSearchAirportActivity.class);
	
				startActivity(toAirportIntent);
				 
				
			}
			break;	
		
		case R.id.return_different_location_relative:

			// The handler redraws the checkbox, icon, texts and swap button for the new state.
			differntReturnLocation = !differntReturnLocation;
			
			handler.sendEmptyMessage(0);
			
			break;
		
		
		// The label and the date text share one case by falling through; pickup can start no
		// earlier than today.
		case R.id.carhire_pickup_text:
			
		case R.id.carhire_pickup_date_text:

			openDatePicker(true, today,
					selectedPickupDate);

			break;
			
		// The icon and the time text both open the pickup time picker.
		case R.id.carhire_pickup_time_image:
			
		case R.id.carhire_pickup_time_text:

			openTimePicker(true , pickupTime);

			break;
		
		case R.id.carhire_return_text:
			
		case R.id.carhire_return_date_text:

			// if pickup date is not assigned
			// set return date after today , else set return date after pickup date
			Calendar calM = Calendar.getInstance();
			
			// The earliest return is the day after pickup, or after today if no pickup is set;
			// pickup on the 10th allows the 11th onward.
			if (selectedPickupDate != null) {
				
				calM.setTime(selectedPickupDate);
			
			}
			else {
				calM.setTime(today);
			}
			
			calM.add(Calendar.DATE, 1);
				
			openDatePicker(false, calM.getTime(),
					selectedReturnDate);
			
			break;
			
		case R.id.carhire_return_time_image:
			
		case R.id.carhire_return_time_text:

			openTimePicker(false , returnTime);

			break;
			
				
		case R.id.driver_age_help_img:

			// The help dialog reuses the underage warning text; its OK button only dismisses it.
			AlertDialog alertDialog = new  AlertDialog.Builder(CarHireSearchActivity.this).create();
			String alertMsg = "";
			
	        if (isJapanese) {
	        	
	        	alertMsg = getResources().getString(R.string.carhire_search_underage_driver_alert_jp);
	        	
	        }else
	        {
	        	alertMsg = getResources().getString(R.string.carhire_search_underage_driver_alert_en);
	        }

	        // Setting Dialog Message
	        alertDialog.setMessage(alertMsg);
	        
	        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
	        				new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int which) {
	        					}

	        		});
	        
	        alertDialog.setCancelable(true);
	        
	        alertDialog.show();

		break;
			
			
		// Validation errors come first, then connectivity; the result screen starts only when both
		// pass, carrying the return-location flag.
		case R.id.carhire_search_btn:

			String error = validateSearch();
			
			if (error.length() > 0) {
				SkyscannerUtils.showAlert(error, this, dataApplication);
			}// end of if
			else {

				if(!TravelDoorUtils.checkInternetStatus(CarHireSearchActivity.this)) 
					SkyscannerUtils.showNetworkDialog(CarHireSearchActivity.this,dataApplication);
				else {
					
					Intent i = new Intent(CarHireSearchActivity.this, CarHireSearchResultActivity.class);
					i.putExtra("diffLocation", differntReturnLocation);
					startActivity(i);	
					
				}
				
			}
			
			break;
		
	}
	}
	
	/**
	 * Checks run in a fixed order and the first failure wins: pickup location, return location
	 * when a different one is enabled, pickup time, then return after pickup. An empty string
	 * means the search is valid.
	 */
	public String validateSearch()
	{
		
		String error ="";
		
		if ( dataApplication.getCarPickupLocation().length() <= 0 ) {

			if (isJapanese) {

				error = getResources().getString(
						R.string.carhire_select_pickup_location_jp);

			} else {

				error = getResources().getString(
						R.string.carhire_select_pickup_location_en);

			}

		}
		else if ( differntReturnLocation && dataApplication.getCarReturnLocation().length() <= 0 ) {

			if (isJapanese) {

				error = getResources().getString(
						R.string.carhire_select_dropoff_location_jp);

			} else {

				error = getResources().getString(
						R.string.carhire_select_dropoff_location_en);

			}
			
		}
		else if ( !checkPickupTime(dataApplication.getCarPickupTime()) ) {

			if (isJapanese) {

				error = getResources().getString(
						R.string.carhire_select_date_from_today_jp);

			} else {

				error = getResources().getString(
						R.string.carhire_select_date_from_today_en);

			}
			
		}
		else if ( !checkTwoDates() ) {
			
			if (isJapanese) {

				error = getResources().getString(
						R.string.carhire_select_return_after_pickup_date_jp);

			} else {

				error = getResources().getString(
						R.string.carhire_select_return_after_pickup_date_en);

			}
			
		}
		
		
		return error;
		
	}
	

	/**
	 * Order matters here: today and dateFormat are set before any date is loaded, and the return
	 * date is loaded before the pickup date so that the pickup branch of setNewDate compares
	 * against it and can still push it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if ( dataApplication.getCarPickupLocation().length() > 0 ) {
			
			carhire_from_location_text.setText(dataApplication.getCarPickupLocation());
			
		}
		
		if ( dataApplication.getCarReturnLocation().length() > 0 ) {
			
			carhire_to_location_text.setText(dataApplication.getCarReturnLocation());
			
		}
				
		handler.sendEmptyMessage(0);
		
		// Refreshed on each resume so the date and time checks use the current clock.
		today = Calendar.getInstance().getTime();
		dateFormat = new SimpleDateFormat(DATE_FORMAT);
		
		pickupTime = dataApplication.getCarPickupTime();
		returnTime = dataApplication.getCarReturnTime();

		// Set return date
		if ( dataApplication.getCarReturnDate().length() > 0) {
				
			// A non-empty stored return date is applied first so selectedReturnDate is set before
			// the pickup comparison.
			setNewDate(false, null , dataApplication.getCarReturnDate());
			
		}
		
		// Set pickup date
		if ( dataApplication.getCarPickupDate().length() > 0 ) {
			
			// Loading the pickup date also corrects its time and may move the return date to the
			// next day.
			setNewDate(true, null , dataApplication.getCarPickupDate());
			
		}
		
		
		// If the selected pickup date is before the today, set pickup date to today
		if (!SkyscannerUtils.checkDate(dataApplication.getCarPickupDate(), today, dateFormat)){
			
			// A pickup date before today is replaced by today, which again runs the time and
			// return-date corrections.
			setNewDate(true, today , "");
			
		}
		
		//If the selected pickup time is in past then adjust to the closest future time
		if (checkPickupTime(pickupTime)) {
			
			// A stored pickup time still in the future is kept.
			setNewTime(true, pickupTime);
			
		}
		else {
			
			// Otherwise the next half hour from now takes its place.
			setNewTime(true, getMinmumTime());
			
		}

		// Set the return time to stored value
		setNewTime(false, returnTime);
		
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
	 * When this screen is the root of its task, TopActivity is started before finishing so a
	 * screen remains afterwards.
	 */
	@Override
	public void onBackPressed() {

		if ( isTaskRoot() ) {
    		
    		Intent i = new Intent(CarHireSearchActivity.this,TopActivity.class);
    		startActivity(i);
    		
		}
		
		finish();
		
	}
	
	/**
	 * Message 0 draws the toggle state: enabled gives the checked box, blue icon and black texts;
	 * disabled gives the unchecked box, grey icon and texts and the disabled swap image.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

			case 0: // Toggle between checking and unchecking the 'different return location' checkbox

				if (differntReturnLocation) {

					carhire_diff_location_check_img.setImageDrawable(getResources().getDrawable(R.drawable.flight_ticket_set_condition_check));
					carhire_to_icon_image.setImageDrawable(getResources().getDrawable(R.drawable.carhire_location_blue));
					
					carhire_to_text.setTextColor(ContextCompat.getColor(CarHireSearchActivity.this, R.color.black));
					carhire_to_location_text.setTextColor(ContextCompat.getColor(CarHireSearchActivity.this, R.color.black));
					
					if ( (dataApplication.getCarPickupLocation().length() > 0 ) && (dataApplication.getCarReturnLocation().length() > 0 )  ) {
						
						// With one of the two locations empty, the swap image keeps whatever
						// drawable it already had.
						carhire_swap_image.setImageDrawable(getResources().getDrawable(R.drawable.flight_ticket_set_condition_swap_btn));
						
					}
					
					
					
				} else {

					carhire_diff_location_check_img.setImageDrawable(getResources().getDrawable(R.drawable.flight_ticket_set_condition_uncheck));
					carhire_to_icon_image.setImageDrawable(getResources().getDrawable(R.drawable.carhire_location_grey));
					carhire_swap_image.setImageDrawable(getResources().getDrawable(R.drawable.flight_ticket_set_condition_swap_disabled));
					
					carhire_to_text.setTextColor(ContextCompat.getColor(CarHireSearchActivity.this, R.color.hotel_rating_light_grey));
					carhire_to_location_text.setTextColor(ContextCompat.getColor(CarHireSearchActivity.this, R.color.hotel_rating_light_grey));
					
				}

				break;
			}

			return false;
		}

	});

	/**
	 * The minute spinner holds half-hour slot indices 0 and 1 shown as "00" and "30"; minutes are
	 * divided by 30 on the way in and multiplied by 30 when OK reports them, so 14:45 opens as
	 * slot 1 and reports back 14:30.
	 */
	public class HoneycombTimePickerDialogs extends TimePickerDialog {

		final OnTimeSetListener timeSetListener;
		int hour;
		int minute;
		
		// Change the time picker interval by this factor
		private static final int TIME_PICKER_INTERVAL=30; 
		
		/**
		 * Set while onTimeChanged runs so its own picker updates cannot re-enter the adjustment.
		 */
		boolean adjusting=false;
		
		TimePicker timePicker;

		public HoneycombTimePickerDialogs(Context context,OnTimeSetListener callBack, int hour, int minute,
				boolean is24HourView) {
			
			// Integer division maps 0 to 29 to slot 0 and 30 to 59 to slot 1, e.g. 45 gives slot
			// 1.
			super(context, THEME_HOLO_LIGHT, callBack, hour, minute / TIME_PICKER_INTERVAL, is24HourView);
			
			this.timeSetListener = callBack;
			this.hour = hour;
			// Kept as the slot index too, as onTimeChanged compares it with the picker's.
			this.minute = minute / TIME_PICKER_INTERVAL;
			
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Reports only for the positive button and only if onCreate found the picker, scaling
			// the slot back to minutes: slot 1 gives 30.
			if (which == DialogInterface.BUTTON_POSITIVE && timeSetListener != null && timePicker != null) {
				timePicker.clearFocus();
				timeSetListener.onTimeSet(timePicker,
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			 
			super.onCreate(savedInstanceState);
			try {
				// Looks up the platform's internal "timePicker" and "minute" ids by reflection to
				// reach the dialog's picker and its minute NumberPicker; any failure is printed
				// and the dialog keeps its default minute range.
				Class<?> rClass = Class.forName("com.android.internal.R$id");
						Field timePickerField = rClass.getField("timePicker");
						timePicker = (TimePicker) findViewById(((Integer) timePickerField.get(null)).intValue());
						// Blocks focus of the child fields so values change only through the
						// spinners.
						timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				Field field = rClass.getField("minute");
						NumberPicker minuteSpinner = (NumberPicker) timePicker.findViewById(((Integer) field.get(null)).intValue());
						 minuteSpinner.setMinValue(0);
					     // Max is (60 / 30) - 1 = 1, and the loop labels those two slots "00" and
					     // "30".
					     minuteSpinner.setMaxValue((60/TIME_PICKER_INTERVAL)-1);
					     List displayedValues = new ArrayList();
					     for(int i=0;i<60;i+=TIME_PICKER_INTERVAL){
					       displayedValues.add(String.format("%02d",i));
					      }
					     minuteSpinner.setDisplayedValues((String[]) displayedValues.toArray(new String[0]));
					     
					} catch (Exception e) {
						e.printStackTrace();
				}
		}

		/**
		 * Empty override, so the base dialog's onStop does not run.
		 */
		@Override
		protected void onStop() {
		}
		

		/**
		 * If hour and slot change in the same event, the new slot is kept and the hour is set back
		 * to the remembered one; e.g. remembered 14 with slot 1, an event of 15 with slot 0 resets
		 * the picker to 14 with slot 0. A lone change of either value is just remembered.
		 */
		public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
			if (!adjusting) {
				adjusting = true;

				if (hourOfDay != hour && minute != this.minute) {
					this.minute = minute;
					picker.setCurrentHour(this.hour);
					picker.setCurrentMinute(this.minute);
				} else if (hourOfDay != hour) {
					hour = hourOfDay;
				} else if (minute != this.minute) {
					this.minute = minute;
					
				}

				adjusting = false;
			}
		}

	}
	
	/**
	 * Shows all 60 minutes and turns single-step minute moves into 30-minute jumps in
	 * onTimeChanged; no scaling is applied when the time is reported.
	 */
	public class GingerbreadTimePickerDialogs extends TimePickerDialog {

		final OnTimeSetListener timeSetListener;
		int hour;
		/**
		 * Minute last shown, starting from the preset; each move is measured against it.
		 */
		int lastMinute = 0;
		/**
		 * The adjusted minute written by onTimeChanged.
		 */
		int minute;

		boolean adjusting = false;

		TimePicker timePicker;

		public GingerbreadTimePickerDialogs(Context context,OnTimeSetListener callBack, int hour, int minute,
				boolean is24HourView) {
			super(context, callBack, hour, minute, is24HourView);
			this.timeSetListener = callBack;
			this.hour = hour;
			this.lastMinute = minute;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// Passes the picker's hour and minute as shown, whenever onCreate found the picker.
			if (timeSetListener != null && timePicker != null) {
				timePicker.clearFocus();
				timeSetListener.onTimeSet(timePicker,
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			try {
				Class<?> rClass = Class.forName("com.android.internal.R$id");
				Field timePickerField = rClass.getField("timePicker");

				timePicker = (TimePicker) findViewById(((Integer) timePickerField.get(null)).intValue());
				timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onStop() {
		}

		/**
		 * A move of one step from lastMinute becomes a 30-minute jump in that direction; any other
		 * change is kept as it is. Each branch returns early, so each resets adjusting itself
		 * first.
		 */
		public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
			Log.i("",
					"On time change  lastm " + lastMinute + " m " + minute);
			if (!adjusting) {

				adjusting = true;

				if (minute != lastMinute) {

					// Detect moving forward
					if (minute - lastMinute == 1 || minute - lastMinute == 30) {

						// Forward example: last 0 and picker 1 gives (1 + 29) % 60 = 30; last 30
						// and picker 31 gives 60 % 60 = 0.
						this.minute = (minute + 29) % 60;

						updateTime(hourOfDay, this.minute);
						picker.setCurrentMinute(this.minute);
						lastMinute = this.minute;
						adjusting = false;
						return;
					}

					// Detect moving backward
					if (lastMinute - minute == 1 || lastMinute - minute == 30
							|| lastMinute - minute == -59) {
						// Backward example: last 30 and picker 29 gives 0; last 0 and picker 59
						// (difference -59) gives 30.
						this.minute = minute - 29;
						if (this.minute < 0) {

							this.minute += 60;

						}

						updateTime(hourOfDay, this.minute);
						picker.setCurrentMinute(this.minute);
						lastMinute = this.minute;
						adjusting = false;
						return;
					}

					// Another random space has been selected
					this.minute = minute;
					// Any other jump, such as a typed value, is kept and becomes the new
					// lastMinute.
					updateTime(hourOfDay, this.minute);
					picker.setCurrentMinute(this.minute);
					lastMinute = this.minute;
					adjusting = false;
					return;

				}

				adjusting = false;
			}
		}

	}
	
}
