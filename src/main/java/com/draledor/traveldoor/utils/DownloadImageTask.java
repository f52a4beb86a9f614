package com.draledor.traveldoor.utils;

import android.os.AsyncTask;

import java.io.File;

/**
 * Saves an image in the background: execute(url, local file path). The callers check for the file
 * later, so nothing is handed back to them.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        return DownloadPdf.DownloadFile(params[0], new File(params[1]));
    }
}
