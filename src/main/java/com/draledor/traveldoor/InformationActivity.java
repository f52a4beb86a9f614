/*
 * Shows the information menu and routes each row to another screen. The about, intro, feedback and
 * language rows open their screens directly. The news row, the external site row and, when the
 * target app is not installed, the travel row first go through ExternalSiteAlertActivity and
 * continue in onActivityResult. onCreate reads the launch extras and binds the views in init.
 * onResume fills every label and the mail body for the current language, so the texts follow a
 * language change made on another screen.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;

import jp.co.jaldevik.portal.R;

/**
 * Implements View.OnClickListener itself, and every row and the back button register this one
 * instance.
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener {
    Context context;
    ImageView backButton;
    RelativeLayout newsLayout, aboutLayout, appIntroLayout, mailLayout, feedbackLayout, selectLanLayout;
    TextView titleText, newsText, aboutText, appIntroText, mailText, feedbackText, selectLanText;
    /**
     * Flags from the launching intent. They stay 0 when the intent has no extras or lacks a key,
     * because Bundle.getInt defaults to 0.
     */
    int isFromTravelDoorTop,isFromAddInActivity;
    private DataApplication dataApplication;
    /**
     * Empty until the first onResume fills it from the localized mail body resource; the mail row
     * reads it when tapped.
     */
    private String mail_body = "";

    private void getBundles() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isFromTravelDoorTop = extras.getInt("isFromTravelDoorTop");
            isFromAddInActivity = extras.getInt("isFromAddInActivity");
        }
    }
    /**
     * Binds views and listeners only; the label texts are set in onResume. The two jcbinfo rows
     * are kept in locals because nothing needs them after their listeners are set.
     */
    private void init(){
        backButton = findViewById(R.id.information_back);
        backButton.setOnClickListener(this);
        newsLayout = findViewById(R.id.information_news);
        aboutLayout = findViewById(R.id.information_about);
        appIntroLayout = findViewById(R.id.information_appintro);
        mailLayout = findViewById(R.id.information_mail);
        feedbackLayout = findViewById(R.id.information_feedback);
        selectLanLayout = findViewById(R.id.information_select_lan);
        newsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        appIntroLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        selectLanLayout.setOnClickListener(this);

        titleText = findViewById(R.id.information_text);
        newsText = findViewById(R.id.information_news_text);
        aboutText = findViewById(R.id.information_about_text);
        appIntroText = findViewById(R.id.information_appintro_text);
        mailText = findViewById(R.id.information_mail_text);
        feedbackText = findViewById(R.id.information_feedback_text);
        selectLanText = findViewById(R.id.information_select_lan_text);

        RelativeLayout jcbinfo_scattered_link = findViewById(R.id.jcbinfo_scattered_link);
        RelativeLayout jcbinfo_intl_travel = findViewById(R.id.jcbinfo_intl_travel);
        jcbinfo_scattered_link.setOnClickListener(this);
        jcbinfo_intl_travel.setOnClickListener(this);

        //// hide
        mailLayout.setVisibility(View.GONE);
        // The hidden rows keep their listeners; only the GONE visibility keeps their onClick cases
        // from being tapped.
        feedbackLayout.setVisibility(View.GONE);
        selectLanLayout.setVisibility(View.GONE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the confirmation opens the target. The codes are
        // EXT_LINK_SCATTERED_LINK site, EXT_LINK_INTL_TRAVEL store listing for the package,
        // EXT_LINK_INTRO_TO_WHATSNEW news screen.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case TravelDoorConstant.EXT_LINK_SCATTERED_LINK:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://tabilover.card-brand.example/sp/")));
                    break;
                case TravelDoorConstant.EXT_LINK_INTL_TRAVEL:
                    // The market: URI needs an app that handles it. When none does,
                    // ActivityNotFoundException switches to the web address of the same store
                    // listing for the same package.
                    final String appJcbPackageName = "jp.co.jaldevik.portal";
                    Uri uri = Uri.parse("market://details?id=" + appJcbPackageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivityForResult(intent, TravelDoorConstant.EXT_LINK_INTL_TRAVEL);
                    } catch (ActivityNotFoundException anfe) {
                        uri = Uri.parse("http://play.google.com/store/apps/details?id=" + appJcbPackageName);
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), TravelDoorConstant.EXT_LINK_INTL_TRAVEL);
                    }
                    break;
                case TravelDoorConstant.EXT_LINK_INTRO_TO_WHATSNEW:
                    Intent intent1 = new Intent(this, InformationNewsActivity.class);
                    startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * finish runs first, then the default back handling. The header back button also ends up here,
     * because its onClick case calls this method.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.information_back:
                onBackPressed();
                break;
            case R.id.information_news:
                // The news screen opens only after the confirmation returns RESULT_OK under
                // EXT_LINK_INTRO_TO_WHATSNEW.
                try {
                    Intent intent = new Intent(InformationActivity.this, ExternalSiteAlertActivity.class);
                    startActivityForResult(intent, TravelDoorConstant.EXT_LINK_INTRO_TO_WHATSNEW);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.information_about:
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(InformationActivity.this,
                        InformationAboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.information_appintro:
                Intent appIntro = new Intent(this, AppIntro.class);
                appIntro.putExtra("fromActivity","InformationActivity");
                appIntro.putExtra("sideMenu",true);
                startActivity(appIntro);
                break;
            case R.id.information_mail:
                try {
                    // The send intent carries one recipient, a subject chosen by the language flag
                    // and mail_body from the last onResume. The chooser lets the user pick any app
                    // that accepts it. If anything here throws, a fixed English dialog is shown
                    // instead.
                    Intent SendMail = new Intent(android.content.Intent.ACTION_SEND);

                    /* Fill it with Data */
                    SendMail.setType("plain/text");
                    SendMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@app-maker.example"});
                    if(dataApplication.getFlagLan("lan").equals("001")){
                        SendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, getText(R.string.infomation_mail_title_jp));
                    }
                    else{
                        SendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, getText(R.string.infomation_mail_title_en));
                    }
                    SendMail.putExtra(android.content.Intent.EXTRA_TEXT, mail_body);
                    startActivity(Intent.createChooser(SendMail,"Send mail..."));
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InformationActivity.this);
                    builder.setMessage("No email client is installed!");
                    builder.setNegativeButton(getResources().getString(R.string.general_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
                break;

            case R.id.information_feedback:
                Intent feedbackIntent = new Intent();
                feedbackIntent.setClass(InformationActivity.this, FeedBackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.information_select_lan:
                Intent lanIntent = new Intent();
                lanIntent.setClass(InformationActivity.this,
                        InformationSelectLanActivity.class);
                startActivity(lanIntent);
                break;
            case R.id.jcbinfo_scattered_link:
                try {
                    Intent intent = new Intent(InformationActivity.this, ExternalSiteAlertActivity.class);
                    startActivityForResult(intent, TravelDoorConstant.EXT_LINK_SCATTERED_LINK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.jcbinfo_intl_travel:
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, and that null selects the confirmation branch
                    // below.
                    Intent countiue_app = getPackageManager()
                            .getLaunchIntentForPackage("jp.co.jaldevik.portal");
                    if (countiue_app != null)
                    {
                        startActivity(countiue_app); // App is installed

                    }
                    else
                    {
                        // App not found: confirm leaving, then open its store page.
                        Intent intent = new Intent(InformationActivity.this, ExternalSiteAlertActivity.class);
                        // The result is handled under EXT_LINK_INTL_TRAVEL, which opens the store listing.
                        startActivityForResult(intent, TravelDoorConstant.EXT_LINK_INTL_TRAVEL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. requestWindowFeature must come before setContentView, and init must
        // come after the layout exists so findViewById finds the rows.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information);
        context = this;
        dataApplication = (DataApplication) getApplication();
        getBundles();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataApplication = (DataApplication) getApplication();
        if(dataApplication.getFlagLan("lan").equals("001")){
            titleText.setText(getText(R.string.infomation_about_title_jp));
            newsText.setText(getText(R.string.infomation_about_news_jp));
            aboutText.setText(getText(R.string.infomation_about_this_app_jp));
            appIntroText.setText(getText(R.string.infomation_about_appintro_jp));
            mailText.setText(getText(R.string.infomation_about_mail_jp));
            feedbackText.setText(getText(R.string.infomation_about_feedback_jp));
            selectLanText.setText(getText(R.string.infomation_about_select_lan_jp));
            mail_body =  (String) getText(R.string.info_content_mail_jp);
        }else{
            titleText.setText(getText(R.string.infomation_about_title_en));
            newsText.setText(getText(R.string.infomation_about_news_en));
            aboutText.setText(getText(R.string.infomation_about_this_app_en));
            appIntroText.setText(getText(R.string.infomation_about_appintro_en));
            mailText.setText(getText(R.string.infomation_about_mail_en));
            feedbackText.setText(getText(R.string.infomation_about_feedback_en));
            selectLanText.setText(getText(R.string.infomation_about_select_lan_en));
            mail_body =  (String)getText(R.string.info_content_mail_en);
        }
    }

    @Override
    protected void onStart() {
        // Sent before super.onStart on every start, so returning from any child screen logs the
        // Information page again.
        trackFirebaseAnalyticsEvent("pages_others", "pages_others", "Information");
        super.onStart();
    }
}
