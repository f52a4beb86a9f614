/*
 * Shows timetable images inside a WebView and pages through numbered images using the menu
 * callbacks inherited from BasePdfActivity. init chooses the title and the page count from the
 * "australia" extra and the language flag. Each page change rebuilds a small HTML page whose img
 * src is resolved against the app's drawable resources. Back returns to the activity of the last
 * recorded tab, and finish clears the window's views before closing.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class TrafficTimeTableActivity extends BasePdfActivity {

    /**
     * 2 for Australia, 3 for the other cities; set by each instance's init.
     */
    private int LAST_PAGE = 3;
    /**
     * One-based page index, kept between 1 and LAST_PAGE by refreshPage.
     */
    int pageNumber = 1;
    int appId;
    int pageOffset = 0;
    boolean isAustralia = false;

    private void init() {
        appId = dataApplication.getCurrentAppId("CurrentAppId");
        this.isAustralia = getIntent().getBooleanExtra("australia", false);
        TextView textResId = (TextView) findViewById(R.id.pdf_text);
        // Reset here so each init starts from 3 before the Australia branch lowers it.
        LAST_PAGE = 3;
        if(isAustralia){
            textResId.setText(getText(R.string.slide_australia_flightschedule));
            LAST_PAGE = 2;
        }else if (dataApplication.getFlagLan("lan").equals("001")) {
            textResId.setText(getText(R.string.slide_traffic_time_table_jp));
        } else {
            textResId.setText(getText(R.string.slide_traffic_time_table_en));
        }
        ImageView backButton = (ImageView) findViewById(R.id.pdf_back);
        backButton.setOnClickListener(this);
    }

    /**
     * arrow 1 moves forward, 2 moves back and 3 jumps to the first page. A move past either end
     * returns early without reloading, so a forward tap on page 3 of 3 does nothing. Any other
     * arrow value reloads the current page unchanged.
     */
    private void refreshPage(int arrow) {
        // Next page, up to the last one
        if (arrow == 1) {
            if (pageNumber == LAST_PAGE) {
                return;
            } else {
                pageNumber++;
            }
        } else if (arrow == 2) {// Previous page, down to the first one
            if (pageNumber == 1) {
                return;
            } else {
                pageNumber--;
            }
        } else if (arrow == 3) {
            pageNumber = 1;
        }

        showWebView();
    }

    private void showWebView() {
        WebView web = (WebView) findViewById(R.id.mrttab_background);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.setInitialScale(50);

        // Load the timetable image from the drawable resources
        try {
            // The default source is traffic_time_table_<appId>_<page>.jpg, so app 5 on page 2
            // gives traffic_time_table_5_2.jpg. The APPID_MANILLA and APPID_CEBU apps are checked
            // first and get one fixed image with the bottom menu hidden. Australia uses
            // australia_timetable_<page>.webp.
            String html = "<!DOCTYPE html>"
                    + "<html><head>" + "<title>Sample</title>" + "</head><body>"
                    + "<img src=\"traffic_time_table_" + appId + "_" + pageNumber
                    + ".jpg\">" + "</body></html>";
            if (appId == TravelDoorConstant.APPID_MANILLA
                    || appId == TravelDoorConstant.APPID_CEBU){
                RelativeLayout bottomMenu = (RelativeLayout) findViewById(R.id.driver_info_menu_bottom);
                bottomMenu.setVisibility(View.GONE);
                html = "<!DOCTYPE html>"
                        + "<html><head>" + "<title>Sample</title>" + "</head><body>"
                        + "<img src=\"traffic_time_table_philippine.jpg\">" + "</body></html>";
            }
            else if(isAustralia){
                html = "<!DOCTYPE html>"
                        + "<html><head>" + "<title>Sample</title>" + "</head><body>"
                        + "<img src=\"australia_timetable_"+pageNumber+".webp\">" + "</body></html>";
            }
            // The base URL points relative image names at the drawable resources; file access is
            // enabled in the settings above.
            web.loadDataWithBaseURL("file:///android_res/drawable/", html,
                    "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {

        // Removes everything under the window's decor view, the WebView included, before the
        // activity finishes.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();

        super.finish();
    }

    // Initiates Default Back Button Action
    @Override
    public void onBackPressed() {
        String tab = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());
        Intent intent = new Intent(getApplication(), TopActivity.class);

        try {
            intent = new Intent(getApplication(), Class.forName(tab));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        intent.putExtra("refresh", false);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.pdf_back:
                onBackPressed();
                break;

        }
    }

    // 初回起動時に呼ばれます
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf);
        super.loadController();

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

    /**
     * The three menu callbacks map to next page, previous page and first page, in that order.
     */
    @Override
    public void setMenuLayout1() {
        refreshPage(1);
    }

    @Override
    public void setMenuLayout2() {
        refreshPage(2);
    }

    @Override
    public void setMenuLayout3() {
        refreshPage(3);
    }

}
