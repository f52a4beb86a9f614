/*
 * Lets the user pick a cabin class, stored in DataApplication as one of the strings "Economy",
 * "PremiumEconomy", "Business" or "First". onCreate reads the current class before init, so init
 * can show the check mark beside the matching row. A value that matches none of them leaves every
 * mark hidden. Tapping a class row stores the new value, moves the mark and closes the screen,
 * while cancel closes it without a change. Labels are Japanese when the language flag is "001" and
 * English otherwise.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

public class FlightCabinClassActivity extends BaseActivity implements
		View.OnClickListener {

	TextView titleText;
	TextView cancelText;
	TextView economyText;
	TextView premiumEconomyText;
	TextView businessText;
	TextView firstClassText;

	RelativeLayout cancelRelative;
	RelativeLayout economyRelative;
	RelativeLayout premiumEconomyRelative;
	RelativeLayout businessRelative;
	RelativeLayout firstClassRelative;

	ImageView economyCheckImage;
	ImageView premiumEconomyCheckImage;
	ImageView businessCheckImage;
	ImageView firstClassCheckImage;

	/**
	 * The class read in onCreate, used only to place the first check mark. Taps do not update it.
	 */
	String cabinClass;

	Context context;

	/**
	 * Assigned in onCreate before init. Both init and onClick use it.
	 */
	private DataApplication dataApplication;

	/**
	 * Clearing all four marks first means that at most one is visible after a row is marked.
	 */
	private void allCheckImageGone() {

		economyCheckImage.setVisibility(View.GONE);
		premiumEconomyCheckImage.setVisibility(View.GONE);
		businessCheckImage.setVisibility(View.GONE);
		firstClassCheckImage.setVisibility(View.GONE);

	}

	private void init() {

		cancelRelative = (RelativeLayout) findViewById(R.id.cancel_relative);
		economyRelative = (RelativeLayout) findViewById(R.id.economy_relative);
		premiumEconomyRelative = (RelativeLayout) findViewById(R.id.premium_economy_relative);
		businessRelative = (RelativeLayout) findViewById(R.id.business_relative);
		firstClassRelative = (RelativeLayout) findViewById(R.id.first_class_relative);

		cancelRelative.setOnClickListener(this);
		economyRelative.setOnClickListener(this);
		premiumEconomyRelative.setOnClickListener(this);
		businessRelative.setOnClickListener(this);
		firstClassRelative.setOnClickListener(this);

		economyCheckImage = (ImageView) findViewById(R.id.check_economy_image);
		premiumEconomyCheckImage = (ImageView) findViewById(R.id.check_premium_economy_image);
		businessCheckImage = (ImageView) findViewById(R.id.check_business_image);
		firstClassCheckImage = (ImageView) findViewById(R.id.check_first_class_image);

		allCheckImageGone();

		// cabinClass must be non-null here, because each check calls equals on it.
		if (cabinClass.equals("Economy")) {

			economyCheckImage.setVisibility(View.VISIBLE);

		}

		if (cabinClass.equals("PremiumEconomy")) {

			premiumEconomyCheckImage.setVisibility(View.VISIBLE);

		}

		if (cabinClass.equals("Business")) {

			businessCheckImage.setVisibility(View.VISIBLE);

		}

		if (cabinClass.equals("First")) {

			firstClassCheckImage.setVisibility(View.VISIBLE);

		}

		titleText = (TextView) findViewById(R.id.title_text);
		cancelText = (TextView) findViewById(R.id.cancel_text);
		economyText = (TextView) findViewById(R.id.economy_text);
		premiumEconomyText = (TextView) findViewById(R.id.premium_economy_text);
		businessText = (TextView) findViewById(R.id.business_text);
		firstClassText = (TextView) findViewById(R.id.first_class_text);

		if (dataApplication.getFlagLan("lan").equals("001")) {

			titleText.setText(getText(R.string.flight_cabin_class_title_jp));
			cancelText.setText(getText(R.string.flight_passenger_cancel_jp));
			economyText.setText(getText(R.string.flight_cabin_class_economy_jp));
			premiumEconomyText
					.setText(getText(R.string.flight_cabin_class_premium_economy_jp));
			businessText
					.setText(getText(R.string.flight_cabin_class_business_jp));
			firstClassText
					.setText(getText(R.string.flight_cabin_class_first_class_jp));

		} else {

			titleText.setText(getText(R.string.flight_cabin_class_title_en));
			cancelText.setText(getText(R.string.flight_passenger_cancel_en));
			economyText.setText(getText(R.string.flight_cabin_class_economy_en));
			premiumEconomyText
					.setText(getText(R.string.flight_cabin_class_premium_economy_en));
			businessText
					.setText(getText(R.string.flight_cabin_class_business_en));
			firstClassText
					.setText(getText(R.string.flight_cabin_class_first_class_en));

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this order cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flight_cabin_class);
		context = this;
		dataApplication = (DataApplication) getApplication();
		// Must be read before init, which places the check mark from this value.
		cabinClass = dataApplication.getCabinClass();
		init();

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

		finish();

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.cancel_relative: {

			onBackPressed();

		}
			break;

		case R.id.economy_relative: {

			// The choice is written to DataApplication before closing, so the screen that reopens
			// can read the new class.
			dataApplication.setCabinClass("Economy");
			allCheckImageGone();

			economyCheckImage.setVisibility(View.VISIBLE);

			onBackPressed();

		}
			break;

		case R.id.premium_economy_relative: {

			// Same steps as the economy row: store the class, move the mark, then close.
			dataApplication.setCabinClass("PremiumEconomy");
			allCheckImageGone();

			premiumEconomyCheckImage.setVisibility(View.VISIBLE);

			onBackPressed();

		}
			break;

		case R.id.business_relative: {

			dataApplication.setCabinClass("Business");
			allCheckImageGone();

			businessCheckImage.setVisibility(View.VISIBLE);

			onBackPressed();

		}
			break;

		case R.id.first_class_relative: {

			dataApplication.setCabinClass("First");
			allCheckImageGone();

			firstClassCheckImage.setVisibility(View.VISIBLE);

			onBackPressed();

		}
			break;
		default:

			break;
		}

	}
}
