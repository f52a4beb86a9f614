/*
 * Shows the "about this app" screen. init looks up the rows and labels, fills them from _jp
 * resources when the application's language flag is "001" and from _en resources otherwise, and
 * appends the installed version name. Tapping the website, store or privacy row first opens
 * ExternalSiteAlertActivity for a result, and onActivityResult opens the matching target only when
 * that confirmation returns RESULT_OK. The terms and libraries rows open
 * InformationLicenseActivity directly, with extras for terms and none for libraries. onCreate must
 * assign dataApplication before calling init, because init reads the language flag.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

/**
 * Every clickable row and the back image register this activity as their listener, so each tap is
 * routed through onClick by view id.
 */
public class InformationAboutActivity extends BaseActivity {
    RelativeLayout websiteLayout;
    RelativeLayout facebookLayout;
    RelativeLayout googlePlayLayout;
    RelativeLayout tncLayout;
    RelativeLayout librariesLayout;
    RelativeLayout policyLayout;
    private DataApplication dataApplication;

    /**
     * Opened only after the website confirmation comes back with RESULT_OK under
     * EXT_LINK_JCB_WEBSITE.
     */
    private String web_url = "http://www.card-brand.example/ws/smp_apl";
    private String face_url = "https://www.facebook.com/ExampleCard/?fref=ts";

    /**
     * Must run after setContentView, so findViewById finds the rows, and after dataApplication is
     * set. The texts are set once here, so a language change made elsewhere shows only when this
     * screen is created again.
     */
    private void init() {
        ImageView backButton = findViewById(R.id.information_about_back);
        backButton.setOnClickListener(this);

        websiteLayout = findViewById(R.id.information_website);
        facebookLayout = findViewById(R.id.information_facebook);
        googlePlayLayout = findViewById(R.id.information_googleplay);
        tncLayout = findViewById(R.id.information_tnc);
        librariesLayout = findViewById(R.id.information_libraries);
        policyLayout = findViewById(R.id.information_policy);

        websiteLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        googlePlayLayout.setOnClickListener(this);
        tncLayout.setOnClickListener(this);
        librariesLayout.setOnClickListener(this);
        policyLayout.setOnClickListener(this);

        TextView titleText = findViewById(R.id.information_about_title);
        TextView descriptionText = findViewById(R.id.information_about_description);
        TextView versionText = findViewById(R.id.information_about_version);

        TextView websiteText = findViewById(R.id.information_about_website);
        TextView facebookText = findViewById(R.id.information_about_facebook);
        TextView googlePlayText = findViewById(R.id.information_about_googleplay);
        TextView tncText = findViewById(R.id.information_about_tnc);
        TextView librariesText = findViewById(R.id.information_about_libraries);
        TextView policyText = findViewById(R.id.information_about_policy);

        // Stays "-" when the package lookup throws, so the version label still ends in " -"
        // instead of showing no version part.
        String versionName = "-";
        try {
            // Flags 0 asks only for the basic package data, which is enough for versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Any flag value other than "001" takes the English branch. The English description is
        // prefixed with the app name resource and a space; the Japanese one is not.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            titleText.setText(getText(R.string.infomation_about_this_app_jp));
            descriptionText.setText(getText(R.string.infomation_about_description_jp));
            versionText.setText(getText(R.string.infomation_about_version_jp) + " " + versionName);

            websiteText.setText(getText(R.string.infomation_about_website_jp));
            facebookText.setText(getText(R.string.infomation_about_facebook_jp));
            googlePlayText.setText(getText(R.string.infomation_about_googleplay_jp));
            tncText.setText(getText(R.string.infomation_about_agreement_jp));
            librariesText.setText(getText(R.string.infomation_about_libraries_jp));
            policyText.setText(getText(R.string.infomation_about_policy_jp));
        } else {
            titleText.setText(getText(R.string.infomation_about_this_app_en));
            descriptionText.setText(getResources().getString(R.string.app_name_en) + " " + getText(R.string.infomation_about_description_en));
            versionText.setText(getText(R.string.infomation_about_version_en) + " " + versionName);

            websiteText.setText(getText(R.string.infomation_about_website_en));
            facebookText.setText(getText(R.string.infomation_about_facebook_en));
            googlePlayText.setText(getText(R.string.infomation_about_googleplay_en));
            tncText.setText(getText(R.string.infomation_about_agreement_en));
            librariesText.setText(getText(R.string.infomation_about_libraries_en));
            policyText.setText(getText(R.string.infomation_about_policy_en));
        }

        // The information_facebook row is registered for clicks above but set to GONE here, so it
        // takes no space and receives no taps while hidden.
        facebookLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the answer from ExternalSiteAlertActivity; any result other than RESULT_OK opens
     * nothing. The request code identifies the confirmed target. For example, EXT_LINK_JCB_STORE
     * leads to the store page for this app's own package name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TravelDoorConstant.EXT_LINK_JCB_WEBSITE:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)));
                    break;
                case TravelDoorConstant.EXT_LINK_JCB_STORE:
                    final String appPackageName = getPackageName();
                    // The market: scheme needs an app that handles it. If startActivity throws,
                    // the user gets a dialog instead, whose text TravelDoorUtils picks from the
                    // "review_unable_to_load_" key and the language flag.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(TravelDoorUtils.getStringWithLan(this, "review_unable_to_load_", dataApplication.getFlagLan("lan"))).
                                setPositiveButton(getResources().getString(R.string.general_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                        builder.show();
                    }
                    break;
                case TravelDoorConstant.EXT_LINK_PRIVACY:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.card-brand.example/ja/policy/privacy/credit-card-business.html")));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the screen directly without calling super, which returns to whatever activity started
     * it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The three external rows share one pattern: start the confirmation with a request code and
     * let onActivityResult act on it. The catch only logs if the confirmation cannot be started.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.information_about_back:
                finish();
                break;
            case R.id.information_website:
                try {
                    Intent intent = new Intent(InformationAboutActivity.this, ExternalSiteAlertActivity.class);
                    startActivityForResult(intent, TravelDoorConstant.EXT_LINK_JCB_WEBSITE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.information_facebook:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(face_url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.information_googleplay:
                try {
                    Intent intent = new Intent(InformationAboutActivity.this, ExternalSiteAlertActivity.class);
                    startActivityForResult(intent, TravelDoorConstant.EXT_LINK_JCB_STORE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.information_tnc:
                // Terms open in the license screen with an asset page, a localized title and a
                // three-part tracker. InformationLicenseActivity.onStart splits that tracker on
                // ':' into its analytics arguments.
                Intent TnCIntent = new Intent(this, InformationLicenseActivity.class);
                TnCIntent.putExtra("title", getString(dataApplication.getFlagLan("lan").equals("001") ? R.string.infomation_about_agreement_jp : R.string.infomation_about_agreement_en));
                TnCIntent.putExtra("fileName", "file:///android_asset/JCB/termofuse.html");
                TnCIntent.putExtra("tracker", "pages_others:pages_others:Precautions");
                startActivity(TnCIntent);
                break;
            case R.id.information_policy:
                try {
                    Intent intent = new Intent(InformationAboutActivity.this, ExternalSiteAlertActivity.class);
                    startActivityForResult(intent, TravelDoorConstant.EXT_LINK_PRIVACY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.information_libraries:
                // No extras are passed, so InformationLicenseActivity falls back to its bundled
                // license page, the open-source title and the "Open Source License" analytics
                // label.
                Intent intent = new Intent();
                intent.setClass(InformationAboutActivity.this,
                        InformationLicenseActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_about);
        dataApplication = (DataApplication) getApplication();
        init();
    }

    @Override
    protected void onStart() {
        // Logged on every start, including a return from the confirmation or license screens, not
        // only on first creation.
        trackFirebaseAnalyticsEvent("pages_others", "pages_others", "About this App");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
