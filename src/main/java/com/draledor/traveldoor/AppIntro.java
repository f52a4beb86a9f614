/*
 * Runs a swipeable tutorial of images, with a caption per page and a dot indicator. A close button
 * shows on every page but the last, where a start or close image button fades in instead. The
 * sideMenu extra picks a six-page set; without it five pages are shown, firstDownload is set, and
 * the application's intro flag is set to false. Both buttons call returnBack, which opens
 * AddInActivity unless fromActivity is present, then either opens TravelDoorTopActivity (when
 * isFromTravelDoorTop is 1) or just finishes.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.draledor.traveldoor.viewflow.CircleFlowIndicator;
import com.draledor.traveldoor.viewflow.ImageAdapter;
import com.draledor.traveldoor.viewflow.ViewFlow;

import jp.co.jaldevik.portal.R;

public class AppIntro extends BaseActivity {

	private DataApplication dataApplication;
	private TextSwitcher appintro_textswitcher;
	private String[] appintro_text;
	/**
	 * Index of the previous page, used to tell when the user swipes back off the last page.
	 */
	private int lastPosition = 0;
	/**
	 * Holds the index of the last page, not the page count; onCreate replaces the initial 4.
	 */
	private int length = 4;
	private CircleFlowIndicator indic;
	private Button close_intro;
	private ImageButton appintro_start;
	Animation fadeOutAnimation;
	Animation fadeInAnimation;

	/**
	 * Analytics flags read in onStart: firstDownload is set without sideMenu,
	 * trackSideMenuAnalytic with sideMenu and trackanalytic.
	 */
	private boolean firstDownload = false;
	private boolean trackSideMenuAnalytic = false;

	@Override
	public void onBackPressed() {
		boolean fromTDTop = false;

		Intent trIntent = getIntent();
		// An isFromTravelDoorTop value of 1 sends back to TravelDoorTopActivity; any other value
		// gives default back handling.
		int status = trIntent.getIntExtra("isFromTravelDoorTop", 0);
		if (status == 1) {
			fromTDTop = true;
		}
		if (fromTDTop) {
			Intent intent = new Intent(this, TravelDoorTopActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_intro);

		appintro_textswitcher = (TextSwitcher) findViewById(R.id.appintro_textswitcher);

		com.draledor.traveldoor.viewflow.ViewFlow viewFlow = (ViewFlow) findViewById(R.id.appintro_viewflow);
		close_intro = (Button) findViewById(R.id.close_intro);
		appintro_start = (ImageButton) findViewById(R.id.appintro_start);
		dataApplication = (DataApplication) getApplication();

		String[] imagepath;

		// The image and caption arrays must have the same length, because onSwitched indexes the
		// captions with the page position.
		if (getIntent().getBooleanExtra("sideMenu", false)) {
			if (getIntent().getBooleanExtra("trackanalytic", false)) {
				trackSideMenuAnalytic = true;
			}
			imagepath = new String[] { "jcb_tutorial1", "jcb_tutorial2", "jcb_tutorial3", "jcb_tutorial4",
					"jcb_tutorial5", "jcb_tutorial6" };

			appintro_text = new String[] { getResources().getString(R.string.appintro_1),
					getResources().getString(R.string.appintro_2), getResources().getString(R.string.appintro_3),
					getResources().getString(R.string.appintro_4), getResources().getString(R.string.appintro_5), getResources().getString(R.string.appintro_6) };
		} else {
			firstDownload = true;
			imagepath = new String[] { "jcb_tutorial1", "jcb_tutorial2", "jcb_tutorial3", "jcb_tutorial4",
					"jcb_tutorial5" };

			appintro_text = new String[] { getResources().getString(R.string.appintro_1),
					getResources().getString(R.string.appintro_2), getResources().getString(R.string.appintro_3),
					getResources().getString(R.string.appintro_4), getResources().getString(R.string.appintro_5) };
		}

		// With fromActivity the last-page button shows the close image; otherwise it shows the
		// start image.
		if (getIntent().hasExtra("fromActivity")) {
			appintro_start
					.setImageDrawable(TravelDoorUtils.getDrawable(getResources(), R.drawable.appintro_close, null));
		} else {
			appintro_start
					.setImageDrawable(TravelDoorUtils.getDrawable(getResources(), R.drawable.appintro_start, null));
		}

		// Six images give a last index of 5; five images give 4.
		length = imagepath.length - 1;

		// Fade-in takes 200 ms and fade-out 100 ms; fill-after keeps each view at the end state of
		// its animation.
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(200);
		fadeInAnimation.setFillAfter(true);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(100);
		fadeOutAnimation.setFillAfter(true);

		viewFlow.setAdapter(new ImageAdapter(this, null, imagepath), 0);
		indic = (CircleFlowIndicator) findViewById(R.id.appintro_viewflowindic);
		viewFlow.setFlowIndicator(indic);

		appintro_textswitcher.setInAnimation(fadeInAnimation);
		appintro_textswitcher.setOutAnimation(fadeOutAnimation);
		// Builds the switcher's TextViews as 16sp white text centered horizontally.
		appintro_textswitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView txt = new TextView(AppIntro.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				txt.setTextColor(Color.WHITE);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				return txt;
			}
		});

		// set first text
		appintro_textswitcher.setText(appintro_text[0]);

		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {

				appintro_textswitcher.setText(appintro_text[position]);
				appintro_textswitcher.setVisibility(View.VISIBLE);

				// On the last page the close button and indicator hide, and the start button fades
				// in.
				if (position == length) {

					close_intro.setVisibility(View.GONE);
					indic.setAnimation(fadeOutAnimation);
					indic.setVisibility(View.GONE);
					appintro_start.setAnimation(fadeInAnimation);
					appintro_start.setVisibility(View.VISIBLE);
				} else {
					if (position < length) {
						// Swiping back from the last page fades the start button out; other moves
						// hide it with no animation.
						if (lastPosition == length) {
							close_intro.setVisibility(View.VISIBLE);
							indic.setVisibility(View.VISIBLE);
							appintro_start.postInvalidateOnAnimation();

							appintro_start.setAnimation(fadeOutAnimation);
							appintro_start.setVisibility(View.GONE);
						} else {
							close_intro.setVisibility(View.VISIBLE);
							indic.setVisibility(View.VISIBLE);
							appintro_start.setAnimation(null);
							appintro_start.setVisibility(View.GONE);
						}
					} else {
						close_intro.setVisibility(View.VISIBLE);
						indic.setVisibility(View.VISIBLE);
						appintro_start.setAnimation(null);
						appintro_start.setVisibility(View.GONE);
					}
				}
				// Must be updated after the checks above, which compare against the previous
				// position.
				lastPosition = position;

			}
		});

		close_intro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnBack();
			}
		});
		appintro_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnBack();
			}
		});

		// Only the first-run tutorial sets this flag; the side-menu one leaves it unchanged.
		if (!getIntent().getBooleanExtra("sideMenu", false)) {
			dataApplication.setIsAppIntroShown(false);
		}

	}

	@Override
	protected void onStart() {
		// At most one event per start: first run logs one, side menu with trackanalytic logs the
		// other, side menu without it logs nothing.
		if (firstDownload) {
			trackFirebaseAnalyticsEvent("pages_others", "pages_others", "Tutorial at First Download");
		} else if (trackSideMenuAnalytic) {
			trackFirebaseAnalyticsEvent("pages_others", "pages_others", "Tutorial on Sidebar");
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void returnBack() {
		// Without fromActivity, AddInActivity is opened first, flagged as coming from the top
		// screen.
		if (!getIntent().hasExtra("fromActivity")) {
			Intent returnIntent = new Intent();
			returnIntent.setClass(this, AddInActivity.class);
			returnIntent.putExtra("fromTDTopActivity", true);
			startActivity(returnIntent);
		}
		boolean fromTDTop = false;

		Intent trIntent = getIntent();
		int status = trIntent.getIntExtra("isFromTravelDoorTop", 0);
		if (status == 1) {
			fromTDTop = true;
		}
		if (fromTDTop) {
			Intent intent = new Intent(this, TravelDoorTopActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}

	}

}
