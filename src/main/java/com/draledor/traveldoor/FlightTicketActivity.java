/*
 * Shows a ticket page inside a WebView under a localized title, loading a fixed page when online
 * and otherwise showing a network alert. The flags read by getBundles decide where the on-screen
 * back arrow leads: the information screen, the add-in screen or the top screen. The system back
 * key always goes to the top screen. onCreate assigns dataApplication before init and showWebView,
 * because both read the language flag from it.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class FlightTicketActivity extends BaseActivity {
    TextView titleText;
    ImageView backButton;
    Context activityContext;
    /**
     * Each flag counts only when it is 1. Absent keys read as 0 through Bundle.getInt.
     */
    int isFromInformation;
    int isFromAddInActivity;
    int isFromSlideMenu;
    private void getBundles() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromInformation = extras.getInt("isFromInformation");
            isFromAddInActivity = extras.getInt("isFromAddInActivity");
            isFromSlideMenu = extras.getInt("isFromSlideMenu");
        }
    }

    private void init() {
        backButton = (ImageView) findViewById(R.id.ticket_back);
        // Routes taps to this class's onClick, which calls the base handler before its own switch.
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.ticket_text);
        // A flag of "001" picks the _jp title, and any other value picks the _en one.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            titleText.setText(getText(R.string.ticket_title_jp));
        } else {
            titleText.setText(getText(R.string.ticket_title_en));
        }
    }
    private void showWebView() {
        WebView webView = (WebView) findViewById(R.id.mrttab_background);
        // Returning false makes followed links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        dataApplication.getCurrentAppId("CurrentAppId");
        // When offline the page is never loaded and nothing retries later, so the WebView stays
        // blank behind the alert.
        if (TravelDoorUtils.checkInternetStatus(activityContext)) {
            webView.loadUrl("https://www.tabicapital.jp/abroad/?media=partner.example");
        } else {
            String networkMsg = "";
            if (dataApplication.getFlagLan("lan").equals("001")) {
                networkMsg = (String) getText(R.string.slide_network_alert_jp);
            } else {
                networkMsg = (String) getText(R.string.slide_network_alert_en);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setMessage(networkMsg).setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the back arrow, this ignores the launch flags and always opens the top screen
        // with refresh set to false, then closes this one.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), TopActivity.class);
        intent.putExtra("refresh", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ticket_back:
                Intent intent = new Intent();
                // The information flag is checked before the add-in flag, so if both are 1 the
                // information screen opens. When neither is set, the top screen opens with refresh
                // false.
                if (isFromInformation == 1) {
                    intent.setClass(getApplicationContext(), InformationActivity.class);
                } else if (isFromAddInActivity == 1) {
                    intent.setClass(getApplicationContext(), AddInActivity.class);
                } else {
                    intent.setClass(getApplicationContext(), TopActivity.class);
                    intent.putExtra("refresh", false);
                }
                startActivity(intent);
                // This screen is closed only when it was opened from the slide menu. Otherwise it
                // stays on the back stack beneath the newly started screen.
                if (isFromSlideMenu == 1) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_ticket);
        activityContext = this;
        // The application object is cast here, before setHomeActivity and init, because every
        // later step reads or writes the shared data through it.
        dataApplication = (DataApplication) this.getApplication();
        dataApplication.setHomeActivity(false);
        getBundles();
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
