/*
 * Shows a region-specific PDF in an external viewer app. onCreate sets the title by language and
 * hides the bottom menu, then starts a background thread. The thread picks a PDF file name from
 * the current app id, makes sure the folder and an empty target file exist, downloads into that
 * file with DownloadPdf, and then calls showPdf. showPdf reads pdfFileName, so it depends on the
 * thread having set that field first. The on-screen back button and system back both restart the
 * activity of the last tab in a fresh task.
 */
package com.draledor.traveldoor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DownloadPdf;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;

import jp.co.jaldevik.portal.R;

public class PdfPhilippineActivity extends BasePdfActivity {
    int selectedPdfIndex = 1;
    int pdfLoadState = 0;
    String pdfDownloadUrl = "";

    String pdfLocalDirPath = "";
    String pdfFileName = "";

    private void init() {

        TextView mPdfText = (TextView) findViewById(R.id.pdf_text);
        // The language flag value "001" selects the Japanese title, and any other value selects
        // the English one.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            mPdfText.setText(getText(R.string.pdf_philippine_title_jp));
        } else {
            mPdfText.setText(getText(R.string.pdf_philippine_title_en));
        }

        ImageView back = (ImageView) findViewById(R.id.pdf_back);
        back.setOnClickListener(this);

        RelativeLayout menu_bottom = (RelativeLayout) findViewById(R.id.driver_info_menu_bottom);
        menu_bottom.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The last tab's class name is loaded by reflection; if it cannot be found, the intent
        // built on the next line for TopActivity is used instead.
        String tab = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());

        Intent i = new Intent(getApplication(), TopActivity.class);

        try {
            i = new Intent(getApplication(), Class.forName(tab));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        i.putExtra("refresh", false);
        // CLEAR_TASK together with NEW_TASK discards the existing task, so the restarted tab
        // becomes the root and this activity is not kept on the stack.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        // Zero animations make the return to the tab switch instantly.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf);
        super.loadController();
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        init();

        (new Thread() {
            @Override
            public void run() {
                // This starts as the folder path; each branch below adds the file name, so
                // afterwards it holds the full file path rather than the folder.
                pdfLocalDirPath = new TravelDoorConstant().path_pdf();
                File dir = new File(pdfLocalDirPath);
                //加了一个判断看看文件夹是否存在，不存在则新建一个文件夹，否则写文件时出错
                if (!dir.exists()) {
                    // mkdir creates only the last folder level, so the parent of path_pdf() must
                    // already exist.
                    dir.mkdir();
                }

                // The Cebu app id picks cebu.pdf and every other id picks manira.pdf; both are
                // fetched from the /side_menu/ path under the PDF base URL.
                if (dataApplication.getCurrentAppId("CurrentAppId") == TravelDoorConstant.APPID_CEBU) {
                    pdfFileName = "cebu.pdf";
                    pdfDownloadUrl = ApiTravelDoor.URL_PDF + "/side_menu/" + pdfFileName;
                    pdfLocalDirPath = pdfLocalDirPath + "/" + pdfFileName;
                } else {
                    pdfFileName = "manira.pdf";
                    pdfDownloadUrl = ApiTravelDoor.URL_PDF + "/side_menu/" + pdfFileName;
                    pdfLocalDirPath = pdfLocalDirPath + "/" +pdfFileName;
                }
                // The file is placed in dir, the folder object made before pdfLocalDirPath was
                // extended.
                File f = new File(dir, pdfFileName);
                try {
                    if (!f.exists()) {
                        // A failure here is only printed, and the download below still runs with
                        // the same File.
                        f.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This network call runs on the worker thread, and showPdf is called only after it
                // returns.
                DownloadPdf.DownloadFile(pdfDownloadUrl, f);

                showPdf();
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showPdf() {
        // The path is built again from the external storage root and the .td_pdf folder, using
        // pdfFileName set by the thread.
        File file = new File(Environment.getExternalStorageDirectory() + "/.td_pdf/" + pdfFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        Intent pdfViewIntent = new Intent();
        pdfViewIntent.setAction(Intent.ACTION_VIEW);
        Uri pdfUri = Uri.fromFile(file);
        // Data and MIME type are set in one call because setType alone would clear the data URI,
        // and setData alone would clear the type.
        pdfViewIntent.setDataAndType(pdfUri, "application/pdf");
        startActivity(pdfViewIntent);
    }

}
