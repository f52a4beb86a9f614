/*
 * Shows the page named by the "link" intent extra in an embedded WebView, with header text from an
 * optional "title" extra and a back image that acts like the system back key. While the page
 * loads, the chrome client's progress callbacks stretch a bar and update a percentage text, and
 * they hide both once progress reaches 100. onCreate stores the intent and runs init before
 * showWebView, because showWebView uses the views that init finds.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class Webview extends BaseActivity{

	WebView webView;
	private Intent thisIntent;
	/**
	 * Replaced by the "tracker" extra in onCreate, after the page load has already started.
	 */
	private String trackView = "simple webview";
	private RelativeLayout loading_relative;
	private TextView percentage_text;
	private View loading_bar_img;
	DataApplication dataApplication;
	
	private void init(){
		((ImageView) findViewById(R.id.webview_back)).setOnClickListener(this);
		
		if(thisIntent.hasExtra("title")){
			((TextView) findViewById(R.id.webview_header_text)).setText(thisIntent.getStringExtra("title"));
		}
		loading_relative = (RelativeLayout) findViewById(R.id.loading_relative);
		loading_bar_img = findViewById(R.id.loading_bar_img);
		percentage_text = (TextView) findViewById(R.id.percentage_text);
		
	}
		
	private void showWebView(){
		loading_relative.setVisibility(View.VISIBLE);
		loading_bar_img.setVisibility(View.VISIBLE);
		percentage_text.setVisibility(View.VISIBLE);
		
		// Starts as a language-dependent string looked up with the "general_loading_" prefix and
		// the stored "lan" flag. The first callback between 1 and 99 overwrites it with a
		// percentage.
		percentage_text.setText(TravelDoorUtils.getStringWithLan(this, "general_loading_", dataApplication.getFlagLan("lan")));
		String urlLink = thisIntent.getStringExtra("link");
		Log.i("Webview", "urlLink "+ urlLink);
		
		webView = (WebView) findViewById(R.id.simple_webview);
		
		//for zoom in and out
		
		webView.getSettings().setBuiltInZoomControls(true);
        // WebView raises a 1 percent scale to its minimum zoom. Together with overview mode and a
        // wide viewport, the page first shows zoomed out to its full width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        
        // From API 28, file access is allowed but file URLs cannot reach other files or origins,
        // and JavaScript keeps the WebView default. Below API 28, only JavaScript is switched on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        	webView.getSettings().setAllowFileAccess(true);
        	webView.getSettings().setAllowFileAccessFromFileURLs(false);
        	webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
        	webView.getSettings().setJavaScriptEnabled(true);
        }
		
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);		
		
		// A client that overrides nothing keeps link navigation inside this WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient(){
		});
		
		 webView.setWebChromeClient(new WebChromeClient() {
			 
			 	@Override
			    public void onProgressChanged(WebView view, int progress) {
			 		Log.i("Progress Change", "loading: " + progress+"%");
				 	if(progress > 0 && progress < 100){
				 		
				 		// Width is the container width times progress over 100, multiplied first
				 		// so integer division keeps precision: 600 px at 40 percent gives 240 px.
				 		// New LayoutParams carry no rules from the layout file.
				 		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((loading_relative.getWidth()*progress)/100, loading_relative.getHeight());
				 		loading_bar_img.setLayoutParams(params);
				 		
				 		percentage_text.setText(progress+"%");
				 	}
				 	//Make the bar disappear after URL is loaded
				 	if(progress >= 100){
				 		loading_relative.setVisibility(View.GONE);
						loading_bar_img.setVisibility(View.GONE);
						percentage_text.setVisibility(View.GONE);
				 	}
			 	}
		 });
		webView.loadUrl(urlLink);
	}
		
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.webview_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_webview);
		
		dataApplication = (DataApplication)getApplication();
        dataApplication.setHomeActivity(false);
		
		thisIntent = getIntent();
		init();
		if(thisIntent.hasExtra("link")){
			showWebView();
		}
		if(thisIntent.hasExtra("tracker")){
			trackView = thisIntent.getStringExtra("tracker");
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

}
