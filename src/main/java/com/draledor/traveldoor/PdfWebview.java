/*
 * Shows a remote PDF inside an in-app WebView by loading it through the Google Docs viewer, with a
 * progress overlay drawn over the page. onCreate reads the launch intent: "title" sets the header,
 * "tracker" replaces trackerName, and "pdfName" is added to the /side_menu/ path under the PDF
 * base URL. Without "pdfName" only a toast is shown and nothing loads. Back returns to the
 * activity of the last tab.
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
import android.widget.Toast;

import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class PdfWebview extends BaseActivity {

    DataApplication dataApplication;
    /**
     * This must be assigned before init runs, because init reads the "title" extra from it.
     */
    Intent pageIntent;
    private RelativeLayout loading_relative;
    private View loading_bar_img;
    private TextView percentage_text;
    /**
     * This default is kept unless the launch intent carries a "tracker" extra.
     */
    String trackerName = "Simple PDF Viewer";

    private void init() {

        ImageView back = (ImageView) findViewById(R.id.webview_back);
        back.setOnClickListener(this);

        TextView webviewTitle = (TextView) findViewById(R.id.webview_header_text);

        if(pageIntent.hasExtra("title")) {
            webviewTitle.setText(pageIntent.getStringExtra("title"));
        }
    }

    private void showPdf(String url) {

        // The overlay views are stored in fields because the progress callback below uses them
        // after this method returns.
        loading_relative = (RelativeLayout) findViewById(R.id.loading_relative);
        loading_bar_img = findViewById(R.id.loading_bar_img);
        percentage_text = (TextView)findViewById(R.id.percentage_text);
        loading_relative.setVisibility(RelativeLayout.VISIBLE);
        loading_bar_img.setVisibility(View.VISIBLE);
        percentage_text.setVisibility(TextView.VISIBLE);

        WebView simpleWebView = (WebView) findViewById(R.id.simple_webview);
        simpleWebView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        simpleWebView.setWebViewClient(new WebViewClient() {

        });
        simpleWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Log.i("Progress Change", "loading: " + progress + "%");

                // Only progress from 1 to 99 resizes the bar, so its width tracks the load.
                if (progress > 0 && progress < 100) {
                    // The width is multiplied before dividing so integer division keeps precision:
                    // a 400 px overlay at 35% gives 400 * 35 / 100 = 140 px, and the text shows
                    // "35%".
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(loading_relative.getWidth() * progress / 100,
                            loading_relative.getHeight());
                    loading_bar_img.setLayoutParams(lp);
                    percentage_text.setText(progress + "%");
                }

                // At 100% all three overlay views are set to GONE, which also frees the space they
                // held.
                if (progress >= 100) {
                    loading_relative.setVisibility(RelativeLayout.GONE); //GONE FOR DISAPPEAR, AND IT WILL NOT OCCUPY SPACE

                    loading_bar_img.setVisibility(TextView.GONE); //GONE FOR DISAPPEAR, AND IT WILL NOT OCCUPY SPACE
                    percentage_text.setVisibility(TextView.GONE);
                }
            }
        });
        //solution to open pdf in webview
        simpleWebView.loadUrl("https://docs.google.com/viewer?url=" + url); //open the pdf file through the Google Docs viewer
    }


    @Override
    public void onBackPressed() {
        // This matches the back handling of the PDF download screen, except that no task flags are
        // set; this activity is finished after the tab starts.
        String tab = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());

        Intent i = new Intent(getApplication(), TopActivity.class);

        try {
            i = new Intent(getApplication(), Class.forName(tab));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The tab activity receives refresh set to false.
        i.putExtra("refresh", false);

        startActivity(i);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.webview_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview);
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);

        pageIntent = getIntent();
        init();

        if(pageIntent.hasExtra("tracker")) {
            trackerName = pageIntent.getStringExtra("tracker");
        }

        if(pageIntent.hasExtra("pdfName")) {
            // For example, a pdfName of "cebu.pdf" gives URL_PDF + "/side_menu/cebu.pdf", which
            // showPdf then passes to the viewer.
            showPdf(ApiTravelDoor.URL_PDF + "/side_menu/" + pageIntent.getStringExtra("pdfName"));
        } else {
            // Without the key the WebView stays empty and the loading overlay is never shown.
            Toast.makeText(this, "No `pdfName` as key", Toast.LENGTH_SHORT).show();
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
