package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.TravelDoorConstant;

import jp.co.jaldevik.portal.R;

public class InformationLicenseActivity extends BaseActivity {
    /**
     * Set in onCreate before init; onStart and onActivityResult also rely on it being non-null.
     */
    private Intent thisIntent;

    private void init() {
        ImageView backButton = findViewById(R.id.information_license_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView titleText = findViewById(R.id.information_license_title);
        WebView webView = findViewById(R.id.webView);

        // Only the fileName path installs MyBrowser, so links on the default license page are not
        // routed through MyBrowser.
        try {
            if (thisIntent.hasExtra("fileName")) {
                webView.setWebViewClient(new MyBrowser(this));
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(thisIntent.getStringExtra("fileName"));
            } else {
                webView.loadUrl("file:///android_asset/license.html");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (thisIntent.hasExtra("title")) {
                titleText.setText(thisIntent.getStringExtra("title"));
            } else {
                // Without a title extra, the language flag picks the title: "001" selects the _jp
                // open-source title and any other value the _en one.
                if (dataApplication.getFlagLan("lan").equals("001")) {
                    titleText.setText(getText(R.string.infomation_about_opensource_jp));
                } else {
                    titleText.setText(getText(R.string.infomation_about_opensource_en));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EXT_LINK_HTML_TO_BROWSER is the confirmation started by MyBrowser for ordinary links. A null data lands in
        // the catch, and a missing or empty url opens nothing. The Webview gets this screen's
        // title, or "" when none was passed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TravelDoorConstant.EXT_LINK_HTML_TO_BROWSER:
                    try {
                        if (data.hasExtra("url")) {
                            String url = data.getStringExtra("url");
                            if (url.length() > 0) {
                                Intent intent = new Intent(InformationLicenseActivity.this, Webview.class);
                                if (thisIntent.hasExtra("title")) {
                                    intent.putExtra("title", thisIntent.getStringExtra("title"));
                                } else {
                                    intent.putExtra("title", "");
                                }
                                intent.putExtra("link", url);
                                startActivity(intent);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_license);
        // Stored before init, which reads the title and fileName extras from it.
        thisIntent = getIntent();
        init();
    }

    @Override
    protected void onStart() {
        if (thisIntent.hasExtra("tracker")) {
            String trackerName = thisIntent.getStringExtra("tracker");
            // Three parts give the three arguments in order, for example
            // "pages_others:pages_others:Precautions"; a bare name is a content page's label.
            String[] trackerValue = (trackerName.contains(":") ? trackerName : "pages_content:pages_content:" + trackerName).split(":");
            // A bare tracker such as "Guide" becomes "pages_content:pages_content:Guide" and
            // splits into pages_content, pages_content and Guide.
            trackFirebaseAnalyticsEvent(trackerValue[0], trackerValue[1], trackerValue[2]);
        } else {
            // With no tracker extra, for example when opened from the libraries row, the default
            // label is logged.
            trackFirebaseAnalyticsEvent("pages_others", "pages_others", "Open Source License");
        }
        super.onStart();
    }

    /**
     * Attached only when a fileName extra is given. It keeps the activity as its context for
     * starting the route map screen.
     */
    private class MyBrowser extends WebViewClient {
        private Context context;

        public MyBrowser(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Log.i("", "URL: " + url);
                if (url.equals("navigation://waikiki_route_map_img")) {
                    Intent intent = new Intent(InformationLicenseActivity.this, ImmigrationCardActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.jcb_waikiki_route_map));
                    intent.putExtra("img", "waikiki_route_map.png");
                    context.startActivity(intent);
                } else if (url.equals("navigation://jcb_plaza")) {
                    // The plaza store and category default to 59 and 4872, and only a current app
                    // id of 175 changes them. For example, id 175 gives LCO_Store_id 62 and
                    // category_id 4933, while any other id keeps 59 and 4872.
                    int current_app_id = dataApplication.getCurrentAppId("CurrentAppId");
                    int LCO_Store_id = 59;
                    int category_id = 4872;

                    if(current_app_id == 175){
                        LCO_Store_id = 62;
                        category_id = 4933;
                    }

                    Intent intent = new Intent(getApplicationContext(), StoreWithMapActivity.class);
                    intent.putExtra("store_name", getResources().getString(R.string.top_jcb_plaza_lounge));
                    intent.putExtra("LCO_Store_id", LCO_Store_id);
                    intent.putExtra("category_id", category_id);
                    intent.putExtra("map_to_detail", "");
                    startActivity(intent);
                } else if (url.equals("navigation://store10768")) {
                    dataApplication.getCurrentAppId("CurrentAppId");

                    // A fixed store id and category for this link, with map_to_detail passed as an
                    // empty string just as in the plaza branch.
                    Intent intent = new Intent(getApplicationContext(), StoreWithMapActivity.class);
                    intent.putExtra("store_name", "クラシック・ハナ");
                    intent.putExtra("LCO_Store_id", 10768);
                    intent.putExtra("category_id", 5532);
                    intent.putExtra("map_to_detail", "");
                    startActivity(intent);
                } else if (url.equals("navigation://store10835")) {
                    dataApplication.getCurrentAppId("CurrentAppId");

                    Intent intent = new Intent(getApplicationContext(), StoreWithMapActivity.class);
                    intent.putExtra("store_name", "マイ・スパ タイムズスクエア店");
                    intent.putExtra("LCO_Store_id", 10835);
                    intent.putExtra("category_id", 5558);
                    intent.putExtra("map_to_detail", "");
                    startActivity(intent);
                } else if (url.contains("tel:")) {
                    // ACTION_DIAL only fills the dialer with the number from the tel: URI; the
                    // user still has to place the call.
                    Intent i = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(i);
                } else {
                    // The URL travels with the confirmation and comes back in onActivityResult
                    // under EXT_LINK_HTML_TO_BROWSER.
                    try {
                        Intent intent = new Intent(InformationLicenseActivity.this, ExternalSiteAlertActivity.class);
                        intent.putExtra("url", url);
                        startActivityForResult(intent, TravelDoorConstant.EXT_LINK_HTML_TO_BROWSER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
