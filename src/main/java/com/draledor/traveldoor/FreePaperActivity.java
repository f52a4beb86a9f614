package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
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

/**
 * Shows a web page in a WebView under a loading bar; back goes to the activity of the last tab
 * instead of the previous screen.
 */
public class FreePaperActivity extends BaseActivity {

	private RelativeLayout loading_relative;
	private View loading_bar_img;
	private TextView percentage_text;
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.free_paper_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_paper);
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		TextView free_paper_text = (TextView) findViewById(R.id.free_paper_text);
		// The stored "lan" flag picks the title: "001" shows the Japanese title, any other value
		// the English one.
		if (dataApplication.getFlagLan("lan").equals("001")) {
			free_paper_text.setText(getText(R.string.free_paper_title_jp));
		} else {
			free_paper_text.setText(getText(R.string.free_paper_title_en));
		}
		ImageView backButton = (ImageView) findViewById(R.id.free_paper_back);
		backButton.setOnClickListener(this);

		loading_relative = (RelativeLayout) findViewById(R.id.loading_relative);
		loading_bar_img = findViewById(R.id.loading_bar_img);
		percentage_text = (TextView) findViewById(R.id.percentage_text);
		// The loading overlay starts visible and stays until onProgressChanged reports 100.
		loading_relative.setVisibility(View.VISIBLE);
		loading_bar_img.setVisibility(View.VISIBLE);
		percentage_text.setVisibility(View.VISIBLE);
		percentage_text.setText(TravelDoorUtils.getStringWithLan(this,
				"general_loading_",
				dataApplication.getFlagLan("lan"))
				+ "...");

		WebView mWebView = (WebView) findViewById(R.id.mrttab_background);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Enable zooming in web view
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.setWebViewClient(new WebViewClient() {
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Bar width is the container width scaled by progress: a 400 px container at 25
				// gives 100 px. Progress 0 leaves the bar as it is.
				if (progress > 0 && progress < 100) {
					// Stretch the loading bar to the current progress
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							loading_relative.getWidth() * progress
									/ 100, loading_relative.getHeight());
					loading_bar_img.setLayoutParams(layoutParams);
					percentage_text.setText(progress + "%");
				}
				if (progress >= 100) {
					loading_relative.setVisibility(View.GONE);
					loading_bar_img.setVisibility(View.GONE);
					percentage_text.setVisibility(View.GONE);
				}
			}
		});
		int selectedAppId = dataApplication.getCurrentAppId("CurrentAppId");
		// Only app ids 21 and 22 load a page; any other id leaves the WebView empty with the
		// overlay still showing.
		if( selectedAppId == 21){
			mWebView.loadUrl("http://issuu.com/navimanila/docs/navi_23_for_webb?e=3120304/30519837");
		}else if( selectedAppId == 22){
			mWebView.loadUrl("http://issuu.com/navimanila/docs/navi_de_cebu_10_for_webb");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Falls back to TopActivity when the stored tab class name cannot be loaded.
		String className = TravelDoorUtils.getTabClassName(dataApplication
				.getLastTabView());
		Intent intent = new Intent(getApplication(),TopActivity.class);
		try {
			intent = new Intent(getApplication(), Class.forName(className));
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}
		intent.putExtra("refresh", false);
		startActivity(intent);
		// Finishing keeps this screen off the back stack once the tab activity starts.
		finish();
	}

}
