/*
 * Shows a menu of three help topics plus a back button; every topic opens
 * InformationLicenseActivity with a title string and an HTML asset path as intent extras. Before
 * opening, the emergency and thief rows log a "pages_content" event tagged with a city name taken
 * from the listCityName array at the current app id minus 176, and only for ids of 176 or more.
 * The trick row logs nothing here and instead passes a tracker constant in the intent.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draledor.traveldoor.utils.TravelDoorConstant;

import jp.co.jaldevik.portal.R;

public class JCBTroubles extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jcb_troubles);
        init();
    }

    private void init() {
        ImageView jcbtroubles_back = (ImageView) findViewById(R.id.jcbtroubles_back);
        RelativeLayout jcbtroubles_emergency = (RelativeLayout) findViewById(R.id.jcbtroubles_emergency);
        RelativeLayout jcbtroubles_thief = (RelativeLayout) findViewById(R.id.jcbtroubles_thief);
        RelativeLayout jcbtroubles_trick = (RelativeLayout) findViewById(R.id.jcbtroubles_trick);

        jcbtroubles_back.setOnClickListener(this);
        jcbtroubles_emergency.setOnClickListener(this);
        jcbtroubles_thief.setOnClickListener(this);
        jcbtroubles_trick.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for the back and trick rows, which never read the current app id.
        int appId = 0;
        switch (v.getId()) {
            case R.id.jcbtroubles_back:
                onBackPressed();
                break;
            case R.id.jcbtroubles_emergency:
                appId = dataApplication.getCurrentAppId("CurrentAppId");
                if (appId >= 176) {
                    String getCityName[] = getResources().getStringArray(R.array.listCityName);
                    // set data according to appId
                    trackFirebaseAnalyticsEvent("pages_content", "Emergency_Trouble", getCityName[appId - 176]);
                }
                Intent emer = new Intent(JCBTroubles.this, InformationLicenseActivity.class);
                emer.putExtra("title", getString(R.string.jcbtroubles_emergency));
                emer.putExtra("fileName", "file:///android_asset/JCB/emergency.html");
                startActivity(emer);
                break;
            case R.id.jcbtroubles_thief:
                appId = dataApplication.getCurrentAppId("CurrentAppId");
                if (appId >= 176) {
                    String getCityName[] = getResources().getStringArray(R.array.listCityName);
                    // set data according to appId
                    trackFirebaseAnalyticsEvent("pages_content", "Loss_or_Stolen_Card_2", getCityName[appId - 176]);
                }
                Intent thief = new Intent(JCBTroubles.this, InformationLicenseActivity.class);
                thief.putExtra("title", getString(R.string.jcbtroubles_thief));
                thief.putExtra("fileName", "file:///android_asset/JCB/thief.html");
                startActivity(thief);
                break;
            case R.id.jcbtroubles_trick:
                Intent trick = new Intent(JCBTroubles.this, InformationLicenseActivity.class);
                trick.putExtra("title", getString(R.string.jcbtroubles_trick));
                trick.putExtra("fileName", "file:///android_asset/JCB/trick.html");
                // The only row that sends a "tracker" extra; the other two log their event before
                // starting the activity.
                trick.putExtra("tracker",TravelDoorConstant.JCB_TROUBLES_TRICK);
                startActivity(trick);
                break;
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
