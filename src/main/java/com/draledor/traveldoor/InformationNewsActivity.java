/*
 * Shows the news text in one of two views and keeps a copy of it for later. On create, if the
 * network check passes, DownloadApplicationJson fetches JSON from the flashNews URL for the
 * current language. It keeps the JSON's "content" field, stores it in DataApplication under "JP"
 * or "EN", and displays it. When offline, or when the download returns null, getNewsFromLocal
 * displays the stored copy. setFlashNewsText renders HTML-looking text in the WebView through
 * MyBrowser. Each tapped link goes to ExternalSiteAlertActivity, and onActivityResult opens the
 * returned url in an external viewer.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

import org.json.JSONObject;

public class InformationNewsActivity extends BaseActivity{
	private WebView information_news_webview;
	/**
	 * Plain-text target for the news; setFlashNewsText hides it when it switches to the WebView.
	 */
	private TextView content;
	private DataApplication dataApplication;
	private Context context;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_news);
		dataApplication = (DataApplication) getApplication();
		init();
	}
	
	private void init() {
		ImageView backButton = (ImageView) this.findViewById(R.id.information_news_back);
		TextView titleText = (TextView) this.findViewById(R.id.information_news_title);
		content = (TextView) this.findViewById(R.id.information_news_content);
		information_news_webview = (WebView) this.findViewById(R.id.information_news_webview);
		// With any WebViewClient set, the WebView loads pages itself rather than handing them to
		// another app. This one stays until setFlashNewsText installs MyBrowser.
		information_news_webview.setWebViewClient(new WebViewClient());
		final WebSettings webSettings = information_news_webview.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		// Only the online path refreshes the stored copy; offline, whatever was stored last is
		// shown.
		if (TravelDoorUtils.checkInternetStatus(context)) {
			DownloadApplicationJson download = new DownloadApplicationJson();
			download.execute(ApiTravelDoor.flashNews(dataApplication
					.getFlagLan("lan")));
		} else {
			getNewsFromLocal();
		}
		
		backButton.setOnClickListener(this);
		
		// The "001" flag selects the JP resources; any other value, including an unknown code,
		// falls through to EN.
		if(dataApplication.getFlagLan("lan").equals("001")){
			titleText.setText(getText(R.string.infomation_about_news_jp));
		}else{
			titleText.setText(getText(R.string.infomation_about_news_en));
		}
		
	}
	/**
	 * Used both offline and as the fallback after a failed download. setFlashNewsText calls
	 * contains on the value, so the stored entry must be non-null.
	 */
	public void getNewsFromLocal(){
		if(dataApplication.getFlagLan("lan").equals("001")){
        	setFlashNewsText(dataApplication.getFlashNews("JP"));
		}else{
			setFlashNewsText(dataApplication.getFlashNews("EN"));
		}
	}
	
	@Override
	protected void onStart() {
		this.trackFirebaseAnalyticsEvent("pages_function", 
				"pages_function", 
				"Flash News");
		
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.information_news_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	
	
    /**
     * Runs once per instance. The result is handled in onPostExecute.
     */
    private class DownloadApplicationJson extends AsyncTask<String, Void, String>{
		/**
		 * Stays null unless both the download and the JSON parse succeed, so null is the failure
		 * signal that onPostExecute tests.
		 */
		String content = null;
		
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Downloads the news JSON and extracts its "content" field; returns null on failure.
		 */
		protected String fetchContent(String... params) {
			try {
				String data = TravelDoorUtils.getDataFromInternet(params);
				Log.i("InformationNews", "return: " + data);
				JSONObject jsonObject = new JSONObject(data);
				// getString throws when the key is absent, and the catch below leaves content
				// null.
				content = jsonObject.getString("content");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}

		/**
		 * Passes the result on to the default post-execute handling.
		 */
		protected void deliverResult(String content) {
			super.onPostExecute(content);
		}
		
		@Override
		protected String doInBackground(String... params) {
			return fetchContent(params);
		}
		
		protected void onPostExecute(String result) {
			deliverResult(result);
			// On success the text is stored for the current language first, so a later offline
			// visit shows this version.
			if (result != null) {
				if(dataApplication.getFlagLan("lan").equals("001")){
					dataApplication.setFlashNews("JP", result);
				}else{
					dataApplication.setFlashNews("EN", result);
				}
				setFlashNewsText(result);
			} else {
				getNewsFromLocal();
			}
		}
	 }
	
	/**
	 * EXT_LINK_HTML_TO_BROWSER is the request code used by MyBrowser. The URL opens externally only when the alert
	 * screen returns RESULT_OK with a non-empty "url" extra.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Any other result code, such as the alert screen being left without confirming, drops the
		// link.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case TravelDoorConstant.EXT_LINK_HTML_TO_BROWSER:
					try {
						if(data.hasExtra("url")){
							String urlOpen = data.getStringExtra("url");
							if(urlOpen.length() > 0){
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlOpen)));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				default:
					break;
			}
		}
	}


	public void setFlashNewsText(String fn) {
		// HTML is assumed when '<' and '>' both appear anywhere. For example, plain "a < b > c"
		// would still go to the WebView.
		if(fn.contains("<") && fn.contains(">")){
			// Replaces the plain client so that link taps in the news are diverted to the
			// confirmation screen.
			information_news_webview.setWebViewClient(new MyBrowser(this));
			final WebSettings webSettings = information_news_webview.getSettings();
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptEnabled(true);
			// Loads the string itself as UTF-8 HTML with an empty base URL, so no page is fetched
			// for the body.
			information_news_webview.loadDataWithBaseURL("", fn, "text/html; charset=utf-8", "UTF-8", "");
			content.setVisibility(View.GONE);
			information_news_webview.setVisibility(View.VISIBLE);
		}else{
			// The plain branch only sets text and changes no visibility.
			content.setText(fn);
		}
	}
	
	private class MyBrowser extends WebViewClient {
		private Context context;
		
		public MyBrowser(Context context){
			this.context = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				final Intent intent = new Intent(InformationNewsActivity.this, ExternalSiteAlertActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, TravelDoorConstant.EXT_LINK_HTML_TO_BROWSER);
				
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
					return false;
				}
			}return true;
		}
	}
}
