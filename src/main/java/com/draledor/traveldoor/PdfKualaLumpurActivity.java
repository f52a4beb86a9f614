/*
 * Downloads a fixed PDF file (KL.pdf) from the server's side-menu folder into the local PDF folder
 * on a worker thread, then opens it in an external PDF viewer. onCreate sets up the layout, title
 * and back button before starting the download thread. Going back clears the task and opens the
 * last tab's activity. pdfUrl, pdfPath and pdfFileName are written by the worker thread before
 * showPdf reads pdfFileName.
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

public class PdfKualaLumpurActivity extends BasePdfActivity {
    int pageIndex = 1;
    int pageOffset = 0;
    String pdfUrl = "";
    String pdfPath = "";
    String pdfFileName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf);
        loadController();
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);

        init();

        new Thread() {
            public void run() {
                // mkdir creates only the last folder level of path_pdf(), so its parent must
                // already exist.
                pdfPath = new TravelDoorConstant().path_pdf();
                File path = new File(pdfPath);
                if(!path.exists())
                    path.mkdir();
                pdfFileName = "KL.pdf";
                // The URL becomes URL_PDF + "/side_menu/KL.pdf", and pdfPath becomes the folder
                // path + "/KL.pdf".
                pdfUrl = ApiTravelDoor.URL_PDF + "/side_menu" + "/" + pdfFileName;
                pdfPath = pdfPath + "/" + pdfFileName;

                File file = new File(path, pdfFileName);
                try {
                    // An empty file is created ahead of the download when absent. Exceptions are
                    // only printed, and the download is attempted anyway.
                    if(!file.exists())
                        file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Downloading pdf file in background thread
                DownloadPdf.DownloadFile(pdfUrl, file);
                // show this pdf in new intent
                showPdf();
            }
        }.start();
    }

    private void init() {
        TextView pdf_text = (TextView) findViewById(R.id.pdf_text);
        String current_lan = dataApplication.getFlagLan("lan");
        // "001" selects the Japanese title; every other language flag gets the English one.
        if (current_lan.equals("001"))
            pdf_text.setText(getText(R.string.pdf_philippine_title_jp));
        else
            pdf_text.setText(getText(R.string.pdf_philippine_title_en));
        ImageView pdfB = (ImageView) findViewById(R.id.pdf_back);
        pdfB.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.driver_info_menu_bottom)).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Falls back to TopActivity when the last tab's class name cannot be loaded.
        String className = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());
        Intent intent=new Intent(getApplication(), TopActivity.class);
        try {
            intent=new Intent(getApplication(), Class.forName(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        intent.putExtra("refresh", false);
        // NEW_TASK with CLEAR_TASK removes all earlier activities from the task, so the tab
        // activity starts as the only one in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // Zero animation resources turn off the transition for this switch.
        overridePendingTransition(0,0);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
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

    public void showPdf() {
        // Rebuilds the path from external storage + "/.td_pdf/" + the file name instead of using
        // pdfPath. It matches the downloaded file only when path_pdf() resolves to that folder.
        File file = new File(Environment.getExternalStorageDirectory() + "/.td_pdf/" + pdfFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        Intent target = new Intent();
        target.setAction(Intent.ACTION_VIEW);
        // A file Uri with the PDF MIME type lets the system choose the viewer.
        target.setDataAndType(Uri.fromFile(file), "application/pdf");
        startActivity(target);
    }
}
