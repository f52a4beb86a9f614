/*
 * Shows either a bundled HTML asset or a URL in a WebView, with a custom title bar and back
 * button. MyBrowser intercepts every link the page tries to open and sends it to
 * ExternalSiteAlertActivity for a result. When that activity confirms with a non-empty "url",
 * onActivityResult opens the link in Webview with the same title. launchIntent, assigned in
 * onCreate, is read both by the interceptor and by the result handler.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.TravelDoorConstant;

import jp.co.jaldevik.portal.R;

public class StaticURLLink extends AppCompatActivity implements View.OnClickListener {

    private ImageView backImage;
    /**
     * This is true by default; if the launch intent has a "showAlert" extra at all, whatever its
     * value, it becomes false, and it is forwarded to the alert activity.
     */
    private boolean showAlert = true;
    Intent launchIntent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // EXT_LINK_HTML_TO_BROWSER must match the request code in MyBrowser. A confirmed, non-empty "url" opens in
        // Webview with the same title, or "" when there is none.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case TravelDoorConstant.EXT_LINK_HTML_TO_BROWSER:
                    // Any exception while reading the result, such as a missing result intent, is
                    // printed and ignored.
                    try {
                        if(intent.hasExtra("url")){
                            String link = intent.getStringExtra("url");
                            if(link.length() > 0){
                                Intent i = new Intent(this, Webview.class);
                                if(launchIntent.hasExtra("title")){
                                    i.putExtra("title", launchIntent.getStringExtra("title"));
                                }else{
                                    i.putExtra("title", "");
                                }
                                i.putExtra("link", link);
                                startActivity(i);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    }

    /**
     * The back image has its own listener, so this activity-level handler has nothing to do.
     */
    @Override
    public void onClick(View v) {
    }

    private class MyBrowser extends WebViewClient {
        private Context context;

        public MyBrowser(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try{
                Intent i = new Intent(StaticURLLink.this, ExternalSiteAlertActivity.class);
                // Link, alert flag and title are passed along so the alert screen can return the
                // same "url" that onActivityResult later opens.
                i.putExtra("showAlert", showAlert);
                i.putExtra("url", url);
                if(launchIntent.hasExtra("title")) {
                    i.putExtra("title", launchIntent.getStringExtra("title"));
                }
                startActivityForResult(i, TravelDoorConstant.EXT_LINK_HTML_TO_BROWSER);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Returning true stops the WebView from loading the link itself, so the page stays put
            // and leaving it only happens through the alert activity.
            return true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.immigration_card);
        // The action bar is hidden because the layout supplies its own title text and back button.
        getSupportActionBar().hide();

        backImage = (ImageView) findViewById(R.id.immigration_card_btn_back);
        backImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.immigration_card_title_text);

        launchIntent = getIntent();
        if(launchIntent.hasExtra("showAlert")) {
            showAlert = false;
        }

        if(launchIntent.hasExtra("title")) {
            title.setText(launchIntent.getStringExtra("title"));
        }else {
            title.setText("");
        }

        WebView mWebView = (WebView)findViewById(R.id.background);


        // A wide viewport with overview mode fits the page to the screen width, and the zoom
        // settings below allow pinch zoom.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setBuiltInZoomControls(true);


        // The interceptor is installed before any page loads, so every link tapped on the first
        // page is caught.
        mWebView.setWebViewClient( new MyBrowser(this));
        mWebView.getSettings().setJavaScriptEnabled(true);


        if(launchIntent.hasExtra("url")) {
            mWebView.loadUrl(launchIntent.getStringExtra("url"));
        }else {
            mWebView.loadUrl("file:///android_asset/" + launchIntent.getStringExtra("html"));
        }
    }
}
