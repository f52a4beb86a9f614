package com.draledor.traveldoor.utils;

import android.content.Context;

import java.io.File;

/**
 * Files for downloaded images by URL, in a folder of the app's cache directory.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * The file that stands for this URL; it exists only once something was saved to it.
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }
}
