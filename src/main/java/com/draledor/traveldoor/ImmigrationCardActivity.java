/*
 * Shows one drawable image inside a WebView, with its own progress bar fed by a WebChromeClient.
 * onCreate must store the intent before init reads the title extra, and the image loads only when
 * an img extra is present. Back goes to the tab screen whose class name the shared application
 * object last recorded, falling back to the top screen.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

/**
 * Clicks pass through BaseActivity's onClick before the back button is handled here.
 */
public class ImmigrationCardActivity extends BaseActivity {
	DataApplication dataApplication;
	Intent intent;

	private RelativeLayout loading_relative;
	private View loading_bar_img;
	private TextView percentage_text;
	
	String trackerName = "Simple PDF Viewer";
	
	/**
	 * Reads the intent field, so onCreate must assign it before calling this.
	 */
	private void init(){
		
		// back button
		ImageView back = (ImageView) findViewById(R.id.webview_back);
		// The click is routed to onClick below, which calls onBackPressed.
		back.setOnClickListener(this);
		
		// header title
		TextView headerText = (TextView) findViewById(R.id.webview_header_text);
		// Without a title extra the header keeps the text from the layout.
		if(intent.hasExtra("title")){
			headerText.setText(intent.getStringExtra("title"));
		}
	}
	
	private void showImage(String drawableName) {

		
		// Looked up here, so the progress callback's fields are only set once an image load
		// starts.
		loading_relative = (RelativeLayout)findViewById(R.id.loading_relative);
    	loading_bar_img = findViewById(R.id.loading_bar_img);
    	percentage_text = (TextView)findViewById(R.id.percentage_text);
    	
    	// The bar stays visible until the page reports 100% progress.
    	loading_relative.setVisibility(View.VISIBLE);
        loading_bar_img.setVisibility(View.VISIBLE);
        percentage_text.setVisibility(View.VISIBLE);
        
		WebView simpleWebView;
		String mimeType = "text/html";
		String encoding = "UTF-8";
		simpleWebView=(WebView)findViewById(R.id.simple_webview);

		// A wide viewport with overview mode scales the page to the screen width, and the zoom
		// settings let the user enlarge the image.
		simpleWebView.getSettings().setUseWideViewPort(true);
		simpleWebView.getSettings().setLoadWithOverviewMode(true); 
		simpleWebView.getSettings().setSupportZoom(true);
		simpleWebView.getSettings().setAllowFileAccess(true);
	    simpleWebView.getSettings().setBuiltInZoomControls(true);
		
	    simpleWebView.setWebChromeClient(new WebChromeClient() {
	    	
            @Override
            public void onProgressChanged(WebView view, int progress) {           	            	
            	Log.i("Progress Change", "loading: " + progress + "%");            	

				if(progress > 0 && progress < 100){
					// Multiplying before dividing keeps integer precision: a 400 px container at
					// 25% gives a 100 px bar. Dividing first would give 0 for every progress below
					// 100.
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(loading_relative.getWidth() * progress / 100, loading_relative.getHeight());				
					loading_bar_img.setLayoutParams(param);        
			        
					percentage_text.setText(progress + "%");
				}
        		
				// Values of 0 and 100 skip the resize above; 100 or more hides the whole
				// indicator.
				if (progress>=100){
					loading_relative.setVisibility(View.GONE);
					loading_bar_img.setVisibility(View.GONE);
					percentage_text.setVisibility(View.GONE);
				}
            	
            }
        });
	      
		String htmlContent="<!DOCTYPE html><html><head><title>Sample</title></head><body><img src=\""+drawableName+"\"></body></html>";
		
		try {
			// The base URL lets the relative src reach the app's drawable resources; null is the
			// history URL.
			simpleWebView.loadDataWithBaseURL("file:///android_res/drawable/", htmlContent, mimeType, encoding, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// If the recorded class name cannot be loaded, the TopActivity intent built first is used
		// instead.
		String activityName = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());
		Class c = TopActivity.class;
		Intent intent  = new Intent(getApplication(), c);				
		try {				
			c = Class.forName(activityName);			
			intent  = new Intent(getApplication(), c);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}											
			intent.putExtra("refresh", false);
			startActivity(intent);
			finish();
			// Zero animations make the switch back to the tab with no transition.
			overridePendingTransition(0, 0);  
	}

	@Override
    public void onClick(View v) {
		super.onClick(v);
		 switch(v.getId()) {
		 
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
                
        dataApplication = (DataApplication) getApplication();
        // Tells the shared application object that the home screen is not the one showing.
        dataApplication.setHomeActivity(false); 
		
		intent = getIntent();
		
		init();
		
		// Without this extra the default name above is kept.
		if(intent.hasExtra("tracker")){
			trackerName = intent.getStringExtra("tracker");
		}
		
		// With no img extra, nothing is loaded and the loading views are never shown;
		// only the toast appears.
		if(intent.hasExtra("img")){
			String drawableName = intent.getStringExtra("img");
			showImage(drawableName);
		}
		else{
			Toast.makeText(this, "No `img` as key", Toast.LENGTH_SHORT).show();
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
