/*
 * Base for full-screen page viewers with three bottom tabs. onCreate hides the title and status
 * bar and takes the application object; a subclass calls loadController after setting its layout,
 * which registers the activity in the application's activity list, wires the tab clicks and sets
 * the labels. By default the tabs open TopActivity, MapActivity or BookMarkActivity and clear that
 * list; subclasses override setMenuLayout1 to setMenuLayout3 to change this. Back and onDestroy
 * keep the shared list in step with the open activities.
 */
package com.draledor.traveldoor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

public class BasePdfActivity extends Activity implements  View.OnClickListener {
	private TextView textMenu2, textMenu1, textMenu3;
	private RelativeLayout tabLayout2, tabLayout1, tabLayout3;
	public DataApplication dataApplication;
	
	/**
	 * Needs the layout already set and dataApplication non-null; the tab lookups return null
	 * before setContentView.
	 */
	public void loadController(){
		dataApplication.addActivity(this);
		// init textview menu;
		textMenu1 = (TextView) findViewById(R.id.tab_1_text);
		textMenu2 = (TextView) findViewById(R.id.tab_2_text);
		textMenu3 = (TextView) findViewById(R.id.tab_3_text);
		// init layout menu
		tabLayout1 = (RelativeLayout) findViewById(R.id.tab_1_layout);
		tabLayout2 = (RelativeLayout) findViewById(R.id.tab_2_layout);
		tabLayout3 = (RelativeLayout) findViewById(R.id.tab_3_layout);
		// Set click for menu
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);

		// Init Language
		if (dataApplication.getFlagLan("lan").equals(
				"001")) {
			textMenu1.setText(getText(R.string.pdf_next_jp));
			textMenu2.setText(getText(R.string.pdf_back_jp));
			textMenu3.setText(getText(R.string.pdf_first_jp));
		} else {
			textMenu1.setText(getText(R.string.pdf_next_en));
			textMenu2.setText(getText(R.string.pdf_back_en));
			textMenu3.setText(getText(R.string.pdf_first_en));
		}
		// Tablets get 16 for the tab label text size.
		if(getResources().getBoolean(R.bool.isTablet)){
			textMenu1.setTextSize(16);
			textMenu2.setTextSize(16);
			textMenu3.setTextSize(16);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Fetched here when onCreate has not yet set it.
		if(dataApplication==null){
			dataApplication = (DataApplication) getApplication();
		}
		// On the home screen the list and user name are cleared. Elsewhere every activity above
		// index 0 is finished from the top down; going downward keeps the lower indexes valid as
		// each is removed. Example: with four entries, 3, 2 and 1 are finished and 0 stays.
		if(dataApplication.isHomeActivity()){
			dataApplication.clearlistActivity();
			dataApplication.setUserName("");
		}else{
			ArrayList<Activity> allActivity = dataApplication.getListActivity();
			for (int i = allActivity.size()-1; i > 0; i--) {
				allActivity.get(i).finish();
				dataApplication.removeActivity(i);
			}
		}
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1_layout:
			setMenuLayout1();
			break;
		case R.id.tab_2_layout:
			setMenuLayout2();
			break;
		case R.id.tab_3_layout:
			setMenuLayout3();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide the status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dataApplication = (DataApplication) getApplication();
	}
	
	@Override
	protected void onDestroy() {
		// Drops this activity from the shared list so later finishes skip it.
		dataApplication.getListActivity().remove(this);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void setMenuLayout1() {
		Intent intent = new Intent(this, TopActivity.class);
		startActivity(intent);
		dataApplication.clearlistActivity();
	}
	
	public void setMenuLayout2() {
		Intent intent = new Intent(this, MapActivity.class);
		startActivity(intent);
		dataApplication.clearlistActivity();
		// The map flag is set to 1 after MapActivity is started.
		dataApplication.setFlagMap("flagMap", 1);
	}
	
	public void setMenuLayout3() {
		Intent intent = new Intent(this, BookMarkActivity.class);
		startActivity(intent);
		dataApplication.clearlistActivity();
	}
	
}
