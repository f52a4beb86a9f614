/*
 * Edits adult, child and infant counts for a flight search and saves them to the shared
 * DataApplication only when Done is tapped. onCreate loads the stored counts first and then init()
 * wires the buttons and shows labels in the language given by the flag. Each plus and minus tap in
 * onClick checks a limit before changing its count and its label. Adults stay between 1 and 8,
 * children between 0 and 8, and infants between 0 and the adult count. A blocked increase shows a
 * message dialog.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

public class FlightPassengerActivity extends BaseActivity implements View.OnClickListener {
	
	Context context;

	// Constants
	private final static int MAX_ADULT = 8;
	/**
	 * Upper limits checked by the add buttons: 8 adults and 8 children.
	 */
	private final static int MAX_CHILD = 8;
	
	RelativeLayout cancelRelative;
	RelativeLayout doneRelative;
	ImageView adultSubtractImage, adultAddImage;
	ImageView childSubtractImage, childAddImage;
	ImageView infantSubtractImage, infantAddImage;
	TextView titleText;
	TextView cancelText, doneText;
	TextView adultNumText, adultText;
	TextView childNumText, childText;
	TextView infantNumText, infantText;
	
	// All Value
	int adultCount = 1;
	/**
	 * Working counts edited in onClick; these defaults are replaced by setRecordedNum in onCreate,
	 * and cancelling discards the changes.
	 */
	int childCount = 0;
	int infantCount = 0;

    private DataApplication dataApplication;

	private void init() {
		cancelRelative = (RelativeLayout) findViewById(R.id.cancel_relative);
		doneRelative = (RelativeLayout) findViewById(R.id.done_relative);
		cancelRelative.setOnClickListener(this);
		doneRelative.setOnClickListener(this);
		
		// adult
		adultSubtractImage = (ImageView)findViewById(R.id.adult_subtract_image);
		adultAddImage = (ImageView)findViewById(R.id.adult_add_image);
		// child
		childSubtractImage = (ImageView)findViewById(R.id.child_subtract_image);
		childAddImage = (ImageView)findViewById(R.id.child_add_image);
		// infant
		infantSubtractImage = (ImageView)findViewById(R.id.infant_subtract_image);
		infantAddImage = (ImageView)findViewById(R.id.infant_add_image);

		adultSubtractImage.setOnClickListener(this);
		adultAddImage.setOnClickListener(this);
		childSubtractImage.setOnClickListener(this);
		childAddImage.setOnClickListener(this);
		infantSubtractImage.setOnClickListener(this);
		infantAddImage.setOnClickListener(this);
		
		// All Text
		titleText = (TextView) findViewById(R.id.title_text);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		doneText = (TextView) findViewById(R.id.done_text);
		
		adultNumText = (TextView) findViewById(R.id.adult_num_text);
		adultText = (TextView) findViewById(R.id.adult_text);
		
		childNumText = (TextView) findViewById(R.id.child_num_text);
		childText = (TextView) findViewById(R.id.child_text);
		
		infantNumText = (TextView) findViewById(R.id.infant_num_text);
		infantText = (TextView) findViewById(R.id.infant_text);
		
		// check language flag
		if ( dataApplication.getFlagLan("lan").equals("001")){
			// set textView text
			titleText.setText(getText(R.string.flight_passenger_title_jp));
			cancelText.setText(getText(R.string.flight_passenger_cancel_jp));
			doneText.setText(getText(R.string.flight_passenger_done_jp));
			
			adultText.setText(getText(R.string.flight_passenger_adult_jp));
			childText.setText(getText(R.string.flight_passenger_child_jp));
			infantText.setText(getText(R.string.flight_passenger_infant_jp));
			
		}else {
			// set textView text
			titleText.setText(getText(R.string.flight_passenger_title_en));
			cancelText.setText(getText(R.string.flight_passenger_cancel_en));
			doneText.setText(getText(R.string.flight_passenger_done_en));
			
			adultText.setText(getText(R.string.flight_passenger_adult_en));
			childText.setText(getText(R.string.flight_passenger_child_en));
			infantText.setText(getText(R.string.flight_passenger_infant_en));
		}
		
		// Shows the counts as they stand when init runs, which is why onCreate loads the stored
		// values before calling init.
		adultNumText.setText(adultCount +"");
		childNumText.setText(childCount +"");
		infantNumText.setText(infantCount +"");
	}
	
	// set the recorded passenger number from dataApplication
	private void setRecordedNum() {
		// Copies the saved counts into the working fields without changing them.
		adultCount = dataApplication.getAdultNum();
		childCount = dataApplication.getChildNum();
		infantCount = dataApplication.getInfantNum();
	}
	
	/**
	 * infant alert dialog
	 */
	private void showInfantAlert() {
		// Build the AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// language xml text
		CharSequence languageXmlText="";
		// The text is chosen by the language flag; with no button set, the dialog closes only by
		// being cancelled.
		if (dataApplication.getFlagLan("lan").equals("001")){
			languageXmlText = getText(R.string.flight_passenger_infant_alert_jp);
		}else {
			languageXmlText = getText(R.string.flight_passenger_infant_alert_en);
		}
		// set infant alert Dialog
		builder.setMessage(languageXmlText);
		
		// show the alert
		builder.show();
	}
	
	/**
	 * adult alert dialog
	 */
	private void showMaxAdultAlert() {
		// Build the AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// language xml text
		CharSequence languageXmlText="";
		if (dataApplication.getFlagLan("lan").equals("001")){
			languageXmlText = getText(R.string.flight_passenger_max_adult_alert_jp);
		}else {
			languageXmlText = getText(R.string.flight_passenger_max_adult_alert_en);
		}
		// set adult alert Dialog
		builder.setMessage(languageXmlText);
		
		// show the alert
		builder.show();
	}
	
	/**
	 * child alert dialog
	 */
	private void showMaxChildAlert() {
		// Build the AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// language xml text
		CharSequence languageXmlText="";
		if (dataApplication.getFlagLan("lan").equals("001")){
			languageXmlText = getText(R.string.flight_passenger_max_child_alert_jp);
		}else {
			languageXmlText = getText(R.string.flight_passenger_max_child_alert_en);
		}
		// set child alert Dialog
		builder.setMessage(languageXmlText);
		
		// show the alert
		builder.show();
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
	public void onBackPressed() {
        // Finishes and then also runs the superclass back handling.
        finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.done_relative:
			// Done is the only path that writes the working counts back to the shared application
			// state.
			dataApplication.setAdultNum(adultCount);
			dataApplication.setChildNum(childCount);
			dataApplication.setInfantNum(infantCount);
			
			finish();
			break;
		case R.id.cancel_relative:
	        // Cancel leaves the stored counts untouched.
	        onBackPressed();
			break;
		case R.id.adult_subtract_image:
			// At least one adult always remains, and never fewer adults than infants.
			if (adultCount > 1 && adultCount > infantCount) {
				adultCount = adultCount - 1;
				adultNumText.setText(adultCount +"");
			}
			break;
		case R.id.adult_add_image:
			// At 8 adults a further tap shows the limit alert and leaves the count at 8.
			if(adultCount>=MAX_ADULT) {
				showMaxAdultAlert();
			}else {
				adultCount = adultCount + 1;
				adultNumText.setText(adultCount +"");
			}
			break;
		case R.id.child_subtract_image:
			if(childCount>0){
				childCount = childCount - 1;
				childNumText.setText(childCount +"");
			}
			break;
		case R.id.child_add_image:
			if(childCount>=MAX_CHILD) {
				showMaxChildAlert();
			}else {
				childCount = childCount + 1;
				childNumText.setText(childCount +"");
			}
			break;
		case R.id.infant_subtract_image:
			if (infantCount > 0) {
				infantCount = infantCount - 1;
				infantNumText.setText(infantCount +"");
			}
			break;
		case R.id.infant_add_image:
			// Infants may not outnumber adults, e.g. with 2 adults and 2 infants a third infant is
			// refused with the alert.
			if (infantCount >= adultCount) {
				showInfantAlert();
			}else {
				infantCount = infantCount + 1;
				infantNumText.setText(infantCount +"");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flight_passenger);
		
		context = this;
		
		dataApplication = (DataApplication) getApplication();
		
		// The stored counts must be loaded before init() writes them into the number labels.
		setRecordedNum();
		init();
	}
}
