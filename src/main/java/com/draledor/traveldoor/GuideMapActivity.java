/*
 * Shows the guide map image for the current city and language inside a WebView, with a back button
 * that returns to the last tab screen. onCreate sets the layout, reads fromSlideMenu, then calls
 * init and showWebView; showWebView scans the map folder on storage and wraps the chosen file in a
 * minimal HTML page.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;

import jp.co.jaldevik.portal.R;

public class GuideMapActivity extends BaseActivity {

	private ImageView back;
	/**
	 * Boxed Boolean: onCreate assigns it before init unboxes it, so init must not run any earlier.
	 */
	private Boolean fromSlideMenu ;
	private TextView guide_text;

	/**
	 * Initial screen and variable.
	 */
	private void init() {
		
		back = (ImageView) findViewById(R.id.guide_back);

		back.setOnClickListener(this);
		
		if(fromSlideMenu){
			RelativeLayout rlMenuBottom = (RelativeLayout) findViewById(R.id.driver_info_menu_bottom);
			rlMenuBottom.setVisibility(View.GONE);
		}
		
		
		guide_text=(TextView)findViewById(R.id.guide_text);
		if(dataApplication.getFlagLan("lan").equals("001")){
			guide_text.setText(getText(R.string.guide_title_jp));
		}else{
			guide_text.setText(getText(R.string.guide_title_en));
		}
		
	}
	
	private void showWebView() {
		WebView wv = (WebView) findViewById(R.id.mrttab_background);
		// Wide viewport, overview mode and zoom controls let a large map start fitted at 50% scale
		// and be zoomed; file access lets the page load the local image.
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.setInitialScale(50);
		try {
			
			String path_mrt = new TravelDoorConstant().path_mrt(dataApplication.getCityCode("CityCode"), dataApplication.getFlagLan("lan"));
			String pathFile = "file://" + path_mrt;

			String imgSrc = "";
			Log.e("Guide map" , path_mrt);
			Log.e("Guide map" , pathFile);
			
			// Without storage access nothing is loaded into the view.
			if(TravelDoorUtils.canAccessStorage(this)){
				
				// the last file found in the map folder is shown
				File sdcardPath=new File(path_mrt);
				if (sdcardPath.isDirectory()) {
					Log.e("Guide map" , "isDirectory");
					for (File child : sdcardPath.listFiles()) {
						if (child.isFile()) {
							String fileName = child.getName();
							imgSrc = pathFile + new TravelDoorUtils().cutString(fileName);
							Log.e("Guide map" , imgSrc);
						}
					}
				}
				
				// If the folder is missing or holds no files, imgSrc stays empty and the page
				// holds an image tag with no source.
				String htm = "<!DOCTYPE html><head> </head><body><img src ='" + imgSrc + "'/></body></html>";
				wv.loadDataWithBaseURL("", htm, "text/html", "utf-8", "");
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	/**
	 * Method for back button.
	 */
	@Override
	public void onBackPressed() {
		
		// Reopens the screen of the last tab; if its class name cannot be resolved, the
		// TopActivity intent built first is used.
		String className = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView()) ;
		Intent intent = new Intent(getApplication() , TopActivity.class) ;
		try {
			intent = new Intent(getApplication() , Class.forName(className)) ;
		} catch (ClassNotFoundException e) {
			e.printStackTrace() ;
		}
		intent.putExtra("refresh", false) ;
		startActivity(intent) ;
		this.finish();
		// Zero resources turn off the transition animation between the two screens.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.guide_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidemap);
		super.loadController();
		dataApplication =  (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		
		fromSlideMenu = getIntent().getBooleanExtra("fromSlideMenu", false);
		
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
