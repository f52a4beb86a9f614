package com.draledor.traveldoor.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves what a URL answers to a file, on the calling thread.
 */
public class DownloadPdf {

    /**
     * Returns once the file is written, true when it was. The answer goes to a ".part" file that
     * replaces dest only when complete, so a failed request or an answer other than 2xx leaves
     * dest as it was.
     */
    public static boolean DownloadFile(String fileUrl, File dest) {
        File part = new File(dest.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w("DownloadPdf", "Error " + status + " while retrieving " + fileUrl);
                return false;
            }
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(dest);
        } catch (Exception e) {
            e.printStackTrace();
            part.delete();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
