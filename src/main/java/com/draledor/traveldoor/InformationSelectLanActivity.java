/*
 * A screen for choosing between the two language codes stored under the "lan" flag. init marks the
 * current choice with a visible icon and sets the title in that language. Tapping a row stores the
 * new code in DataApplication and in GPSService.langCode. It then relaunches this same activity
 * without animation, so the title is rebuilt from the new flag.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

public class InformationSelectLanActivity extends BaseActivity{
	
	ImageView backButton, onEnIcon, onJpIcon;
	TextView enText, jpText, titleText;
	/**
	 * Tappable rows; their ids select the code written in onClick.
	 */
	RelativeLayout enLine, jpLine;
	private String language;
	private DataApplication dataApplication;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_select_lan);
		dataApplication = (DataApplication) getApplication();
		init();
	}
	
	
	private void init() {
		backButton = (ImageView) this.findViewById(R.id.information_select_lan_back);
		onEnIcon = (ImageView) this.findViewById(R.id.on_en);
		onJpIcon = (ImageView) this.findViewById(R.id.on_jp);
		enLine = (RelativeLayout) this.findViewById(R.id.en_line);
		jpLine = (RelativeLayout) this.findViewById(R.id.jp_line);
		titleText = (TextView) this.findViewById(R.id.information_select_lan_title);
		enText = (TextView) this.findViewById(R.id.en_text);
		jpText = (TextView) this.findViewById(R.id.jp_text);
		backButton.setOnClickListener(this);
		enLine.setOnClickListener(this);
		jpLine.setOnClickListener(this);
		
		// Each row label is always in its own language, whatever the current flag.
		enText.setText(getText(R.string.infomation_about_select_entext_en));
		jpText.setText(getText(R.string.infomation_about_select_jptext_jp));
		
		// Exactly one check icon is visible: JP for "001", EN for any other value.
		if(dataApplication.getFlagLan("lan").equals("001")){
			titleText.setText(getText(R.string.infomation_about_select_lan_jp));
			onEnIcon.setVisibility(View.INVISIBLE);
			onJpIcon.setVisibility(View.VISIBLE);
		}else{
			titleText.setText(getText(R.string.infomation_about_select_lan_en));
			onEnIcon.setVisibility(View.VISIBLE);
			onJpIcon.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.information_select_lan_back:
			onBackPressed();
			break;
		case R.id.en_line:
			// These icon changes show only until the relaunched instance redraws the icons from
			// the stored flag in its own init.
			onEnIcon.setVisibility(View.VISIBLE);
			onJpIcon.setVisibility(View.INVISIBLE);
			language = "002";
			dataApplication.setFlagLan("lan", language);
			// GPSService.langCode is a static field and is kept equal to the stored flag so both
			// hold the same code.
			GPSService.langCode = language;
			intent = new Intent();
	        // Relaunching with a zero transition and finishing this instance reloads the screen in
	        // place, leaving one copy on the back stack.
	        intent.setClass(InformationSelectLanActivity.this, InformationSelectLanActivity.class);
	        startActivity(intent);
	        overridePendingTransition(0, 0);
	        finish();
			break;
		case R.id.jp_line:
			onEnIcon.setVisibility(View.INVISIBLE);
			onJpIcon.setVisibility(View.VISIBLE);
			language = "001";
			dataApplication.setFlagLan("lan", language);
			GPSService.langCode = language;
			intent = new Intent();
	        intent.setClass(InformationSelectLanActivity.this, InformationSelectLanActivity.class);
	        startActivity(intent);
	        overridePendingTransition(0, 0);
	        finish();
			break;

		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		// Finishes explicitly before the default handling.
		finish();
		super.onBackPressed();
	}
	
}
