/*
 * Shows one image page at a time in a WebView, turning the three bottom tabs of BasePdfActivity
 * into next, back and first. refreshPage keeps pageNumber between 1 and LAST_PAGE and redraws;
 * showWebView picks a drawable image from the current app id and page number. Back opens the
 * activity of the last tab in a fresh task.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class AnalogMapActivity extends BasePdfActivity {
	/**
	 * Pages are numbered from 1 to this value.
	 */
	private static final int LAST_PAGE = 2;
	int pageNumber = 1;
	int appId;
	int spareCounter = 0;
	private void init(){
		// init lang
		TextView txtTitle = (TextView) findViewById(R.id.pdf_text);
		if (dataApplication.getFlagLan("lan").equals(
				"001")) {
			txtTitle.setText(getText(R.string.analog_map_title_jp));
		} else {
			txtTitle.setText(getText(R.string.analog_map_title_en));
		}
		ImageView pdf_back = (ImageView) findViewById(R.id.pdf_back);
		pdf_back.setOnClickListener(this);
	}
	/**
	 * At either end, next and back return without redrawing; a type other than 1, 2 or 3 redraws
	 * the current page. Example: on page 2, next returns at once.
	 */
	private void refreshPage(int type){
		if(type == 1){// next
			if(pageNumber==LAST_PAGE)
				return;
			pageNumber++;
		} else if(type == 2){//back
			if(pageNumber==1)
				return;
			pageNumber--;
		}else if(type==3){//first
			pageNumber = 1;
		}
		showWebView();
	}
	
	private void showWebView(){
		WebView wvMrttabBackground = (WebView) findViewById(R.id.mrttab_background);
			wvMrttabBackground.getSettings().setUseWideViewPort(true);
			wvMrttabBackground.getSettings().setLoadWithOverviewMode(true);
			//add support for zoom
			wvMrttabBackground.getSettings().setSupportZoom(true);
			wvMrttabBackground.getSettings().setAllowFileAccess(true);
			
			wvMrttabBackground.getSettings().setBuiltInZoomControls(true);
			// The WebView scale is given in percent, so the page opens at half size and can be
			// zoomed with the built-in controls.
			wvMrttabBackground.setInitialScale(50);
			try {
				appId = dataApplication.getCurrentAppId(("CurrentAppId"));
				// Example: app id 5 on page 2 loads analog_map_5_2.jpg, resolved against the
				// drawable resource base URL below.
				String data = "<!DOCTYPE html><html><head><title>Sample</title></head>"
						+ "<body><img src=\"analog_map_"+appId+"_"+pageNumber+".jpg\">"
						+ "</body></html>";
				wvMrttabBackground.loadDataWithBaseURL("file:///android_res/drawable/", data, "text/html",
						"UTF-8", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
    @Override
    public void finish() {
   	 ((ViewGroup) getWindow().getDecorView()).removeAllViews();
   	 super.finish();	
    }
    
    @Override
    public void onBackPressed() {
		// Starts the class named for the last tab, falling back to TopActivity when that name does
		// not resolve. The new-task and clear-task flags replace the whole task, so this screen
		// does not stay beneath it.
		String className = TravelDoorUtils.getTabClassName(dataApplication
				.getLastTabView());
		Intent intent = new Intent(getApplication(), TopActivity.class);
		try {
			intent = new Intent(getApplication(), Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		intent.putExtra("refresh", false);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pdf_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pdf);
		// Must come after setContentView, since it looks up the tab views; dataApplication is
		// already set by the base onCreate.
		super.loadController();
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		init();
		//show webview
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
	@Override
	public void setMenuLayout1() {
		// These overrides replace the base navigation, so the tabs turn pages instead of opening
		// other screens.
		refreshPage(1);
	}
	
	@Override
	public void setMenuLayout2() {
		refreshPage(2);
		
	}
	@Override
	public void setMenuLayout3() {
		refreshPage(3);
	}
}
