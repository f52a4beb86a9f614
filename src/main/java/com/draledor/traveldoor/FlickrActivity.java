/*
 * Shows a Flickr photo page inside a WebView, under a title in Japanese or English, with its own
 * loading bar. onCreate binds the views in init and then calls showWebView. The chrome client
 * widens the bar to match the page's load percentage and hides the loading views once it reaches
 * 100. The back button and system back both open the activity of the last opened tab, found by
 * class name through TravelDoorUtils, and fall back to TopActivity when that class cannot be
 * loaded.
 */
package com.draledor.traveldoor;

import android.content.Intent;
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

public class FlickrActivity extends BaseActivity {


	private TextView flickr_text;
	private ImageView back;

	// loading
	private View loading_bar_img;
	private RelativeLayout loading_relative;
	private TextView percentage_text;

	/**
	 * Needs init to have run first, because it uses the loading views that init binds.
	 */
	private void showWebView() {
		loading_relative.setVisibility(View.VISIBLE);
		loading_bar_img.setVisibility(View.VISIBLE);
		percentage_text.setVisibility(View.VISIBLE);

		// This text is replaced by a percentage at the first progress callback between 1 and 99.
		percentage_text.setText(TravelDoorUtils.getStringWithLan(this,
				"general_loading_", dataApplication.getFlagLan("lan"))
				+ "...");

		WebView mTabTaskWebView = (WebView) findViewById(R.id.mrttab_background);
		mTabTaskWebView.getSettings().setJavaScriptEnabled(true);
		mTabTaskWebView.getSettings().setBuiltInZoomControls(true);

		mTabTaskWebView.setInitialScale(100);

		// With an empty WebViewClient set, links the user follows load inside this WebView instead
		// of being handed to another app.
		mTabTaskWebView.setWebViewClient(new WebViewClient() {

		});
		mTabTaskWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				Log.i("Progress Change", "loading: " + progress + "%");
				// The bar width is proportional to progress. For a 400 px container at 35%, 400 *
				// 35 / 100 = 140 px. Multiplying before dividing matters, since 35 / 100 is 0 in
				// integer math.
				if (progress > 0 && progress < 100) {

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							loading_relative.getWidth() * progress / 100,
							loading_relative.getHeight());
					loading_bar_img.setLayoutParams(params);

					percentage_text.setText(progress + "%");
				}

				// At 100 the three loading views are hidden. A progress of 0 changes nothing.
				if (progress >= 100) {
					loading_relative.setVisibility(View.GONE);
					loading_bar_img.setVisibility(View.GONE);
					percentage_text.setVisibility(View.GONE);

				}

			}
		});

		int currentAppId = dataApplication.getCurrentAppId("CurrentAppId");

		// Each of the three listed app ids opens its own collections page, and any other id opens
		// the site's home page.
		if (currentAppId == 21) {
			mTabTaskWebView
					.loadUrl("http://www.flickr.com/photos/exampleuser/collections/");
		} else if (currentAppId == 22) {
			mTabTaskWebView
					.loadUrl("http://www.flickr.com/photos/exampleuser/collections/72157634449939405/");
		} else if (currentAppId == 26) {
			mTabTaskWebView
					.loadUrl("http://www.flickr.com/photos/exampleuser/collections/72157639503916366/");
		} else {
			mTabTaskWebView.loadUrl("http://www.flickr.com/");
		}

	}

	private void init() {

		back = (ImageView) findViewById(R.id.flickr_back);
		back.setOnClickListener(this);

		flickr_text = (TextView) findViewById(R.id.flickr_text);

		// "001" picks the Japanese title, and any other language flag picks English.
		if (dataApplication.getFlagLan("lan").equals("001")) {

			flickr_text.setText(getText(R.string.flickr_title_jp));

		} else {

			flickr_text.setText(getText(R.string.flickr_title_en));
		}

		// loading
		loading_relative = (RelativeLayout) findViewById(R.id.loading_relative);
		loading_bar_img = findViewById(R.id.loading_bar_img);
		percentage_text = (TextView) findViewById(R.id.percentage_text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.flickr);

		// Must be assigned before init, which reads the language flag from it.
		dataApplication = (DataApplication) getApplication();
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

	@Override
	public void onClick(View view) {

		super.onClick(view);

		switch (view.getId()) {

		case R.id.flickr_back:

			onBackPressed();

			break;

		default:

			break;
		}

	}

	public void onBackPressed() {
		// return to the last opened tab, falling back to the top screen

		String previousActivityClassName = TravelDoorUtils
				.getTabClassName(dataApplication.getLastTabView());
		// This TopActivity intent is kept when the tab class name cannot be loaded as a class.
		Intent intent = new Intent(getApplication(), TopActivity.class);
		try {
			intent = new Intent(getApplication(), Class
					.forName(previousActivityClassName));
		} catch (ClassNotFoundException e) {

			e.printStackTrace();

		}

		intent.putExtra("refresh", false);

		startActivity(intent);

		// Finishing keeps this screen off the back stack after the tab activity opens.
		finish();
	}

}
