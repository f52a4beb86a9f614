/*
 * Opens a news site in a WebView with JavaScript and zoom enabled, and draws a progress bar whose
 * width follows the page's load percentage. The bar and its label are hidden once loading reaches
 * 100. onCreate calls init before showWebView, because the progress callback uses the loading
 * views that init finds. Back, from the header button or the system, reopens the activity of the
 * last recorded tab, and falls back to TopActivity when that class cannot be resolved.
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

public class TodaysPhilippinesNewsActivity extends BaseActivity {

    private TextView percentage_text;
    private RelativeLayout loading_relative;
    private View loading_bar_img;

    // Initializes UI Widgets
    private void init() {
        TextView headerText = (TextView) findViewById(R.id.header_text);
        if (dataApplication.getFlagLan("lan").equals("001")) {
            headerText.setText(getText(R.string.todays_philippines_news_title_jp));
        } else {
            headerText.setText(getText(R.string.todays_philippines_news_title_en));
        }
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(this);
        loading_relative = (RelativeLayout) findViewById(R.id.loading_relative);
        loading_bar_img = findViewById(R.id.loading_bar_img);
        percentage_text = (TextView) findViewById(R.id.percentage_text);
    }

    private void showWebView() {
        loading_relative.setVisibility(View.VISIBLE);
        loading_bar_img.setVisibility(View.VISIBLE);
        percentage_text.setVisibility(View.VISIBLE);
        // The label shows the localized loading text followed by "..." until the first progress
        // report replaces it with a percentage.
        percentage_text.setText(TravelDoorUtils.getStringWithLan(this, "general_loading_", dataApplication.getFlagLan("lan")) + "...");
        WebView web = (WebView) findViewById(R.id.mrttab_background);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.setInitialScale(100);
        web.setWebViewClient(new WebViewClient() {

        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.i("Progress Change", "loading: " + String.valueOf(progress) + "%");
                // Between 1 and 99, the bar is resized to that share of its container's width. At
                // 40% in a 500px-wide container it becomes 500*40/100 = 200px wide; multiplying
                // before dividing keeps small percentages from rounding down to zero.
                if (progress > 0 && progress < 100) {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((loading_relative.getWidth() * progress) / 100, loading_relative.getHeight());
                    loading_bar_img.setLayoutParams(param);
                    String percent = String.valueOf(progress) + "%";
                    percentage_text.setText(percent);
                }
                // At 100 the whole loading overlay is hidden. A report of 0 changes nothing.
                if (progress >= 100) {
                    loading_relative.setVisibility(View.GONE);
                    loading_bar_img.setVisibility(View.GONE);
                    percentage_text.setVisibility(View.GONE);
                }
            }
        });
        // Only app ids 21 and 22 load a page; for any other id the WebView gets no URL.
        int appId = dataApplication.getCurrentAppId("CurrentAppId");
        if (appId == 21 || appId == 22)
            web.loadUrl("http://www.manila-shimbun.com/");

    }

    // Initiates Default Back Button Action
    @Override
    public void onBackPressed() {
        // Class.forName needs the fully qualified class name that getTabClassName returns. If the
        // lookup fails, the intent built just above still targets TopActivity.
        String tab = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());
        Intent intent = new Intent(getApplication(), TopActivity.class);
        try {
            intent = new Intent(getApplication(), Class.forName(tab));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The target starts with "refresh" set to false, and overridePendingTransition(0, 0) after
        // finish switches screens without an animation.
        intent.putExtra("refresh", false);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    // Action for Button Click
    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {

            case R.id.back:
                onBackPressed();
                break;

        }
    }

    // 初回起動時に呼ばれます
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        dataApplication = (DataApplication) this.getApplication();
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
