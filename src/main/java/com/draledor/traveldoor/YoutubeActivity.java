/*
 * Loads a YouTube page into a WebView and closes itself right after starting the load. The URL is
 * the "youtubeUrl" extra when present. Otherwise it is chosen by the current application id, with
 * the YouTube home page for any id other than 21, 22 or 26. The back image and the back key open
 * the screen named by the last tab view, falling back to TopActivity.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class YoutubeActivity extends BaseActivity{
	
	WebView youtubeWebView;
	
	private void init(){
		TextView titleText = (TextView) findViewById(R.id.youtube_text);
		// Flag "001" picks the Japanese title, and any other value picks the English one.
		if(dataApplication.getFlagLan("lan").equals("001")){
			titleText.setText(getText(R.string.youtube_title_jp));
		}else{
			titleText.setText(getText(R.string.youtube_title_en));
		}
		((ImageView) findViewById(R.id.youtube_back)).setOnClickListener(this);
	}
	
	private void showWebView(){
		
		youtubeWebView = (WebView) findViewById(R.id.mrttab_background);
		
		int applicationId = dataApplication.getCurrentAppId("CurrentAppId");
		
		if(getIntent().hasExtra("youtubeUrl")){
			youtubeWebView.loadUrl(getIntent().getStringExtra("youtubeUrl"));
			finish();
		}else{
			if (applicationId == 21){
				youtubeWebView.loadUrl("http://www.youtube.com/user/examplemagazine/videos?view=1&flow=grid");
			}else if(applicationId == 22){
				youtubeWebView.loadUrl("http://www.youtube.com/watch?v=0NuklSbx9so&list=PLpSXUY_aJB0L-Q_rdF3d7RGvQTCeHy5_h");
			}else if(applicationId == 26){
				youtubeWebView.loadUrl("https://www.youtube.com/playlist?list=PLpSXUY_aJB0IkC96eIiP26mBHTjd43VGS");
			}else{
				youtubeWebView.loadUrl("http://www.youtube.com/");
			}
			
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		String className = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());
		// TopActivity is the fallback, kept when the named class cannot be loaded.
		Intent in = new Intent(this.getApplication(), TopActivity.class);
		try {
			in = new Intent(this.getApplication(), Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		in.putExtra("refresh", false);
		startActivity(in);
		finish();
		// Turns off the transition animation for the switch to the tab screen.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.youtube_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube);
		
		// Assigned before init and showWebView, because both read it.
		dataApplication = (DataApplication)getApplication();
        dataApplication.setHomeActivity(false);
		
		init();
		showWebView();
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
