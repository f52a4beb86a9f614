/*
 * Extracts a zip archive into a destination directory given as fileType. Each entry name is
 * prefixed with a slash, passed through TravelDoorUtils.cutString, joined to the destination and
 * normalized to forward slashes. Entries whose canonical path falls outside the destination are
 * skipped. Folders are made on demand by createDir, which throws when mkdirs fails; that exception
 * and any I/O error stop extraction and are only logged, and the finally block closes the stream.
 */
package com.draledor.traveldoor.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class help with Unzipping file.
 *
 */
public class Unzip {

    /**
     * Each file entry is written with FileOutputStream, so an existing file at the same path is
     * overwritten.
     */
    public void unzipFile(String zipFile,String fileType) {
        ZipInputStream zis = null;
        try {

            File dirLocation = new File(fileType);
            if (!dirLocation.exists()) {
                createDir(dirLocation);
            }

            final int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];

            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);

            if (zis.available() == 0) {
                zis.close();
                return;
            }

            ZipEntry ze = null;

            while ((ze = zis.getNextEntry()) != null) {

                String fileName = ze.getName();

                // Adds a leading slash so the name joins to the destination as a separate
                // component; for example, "a/b.txt" becomes "/a/b.txt".
                if (!(fileName.startsWith("/") || fileName.startsWith("\\"))) {
                    fileName = "/" + ze.getName();
                }

                String filePathReplace = new TravelDoorUtils().cutString(fileName);
                fileName = fileType + filePathReplace;

                // Converts backslashes to slashes and collapses doubled slashes; for example,
                // "dest\maps\x.png" becomes "dest/maps/x.png".
                String filename = fileName.replace("\\", "/");
                filename = filename.replace("//", "/");
                filename = filename.replace("Android_map","android_map");

                // Skipped entries are closed and never written.
                if (!isInsideDir(dirLocation, new File(filename))) {
                    zis.closeEntry();
                    continue;
                }

                // For paths containing these markers, the parent folder (the text before the last
                // slash) is created before the entry is handled.
                if(filename.contains("router_") || filename.contains("android_map") || filename.contains("_route")) {
                    String path = filename.substring(0, filename.lastIndexOf("/"));
                    File dir = new File(path);
                    createDir(dir);
                }

                if (ze.isDirectory()) {

                    File fmd = new File(filename);
                    createDir(fmd);
                    continue;
                }

                // Walks the backslashes in the raw entry name and creates a folder for each prefix
                // that ends just before a later backslash. For "a\b\c.txt", it creates
                // "<dest>/a/b", then stops because no further pair of backslashes exists.
                int i = 0;

                // Create the folders named by backslash-separated parts of the entry name
                while (true) {
                    int xPos = ze.getName().indexOf('\\', i);
                    int yPos = ze.getName().indexOf('\\', xPos + 1);
                    String check = "check";

                    if (xPos > 0) {
                        check.toString();
                    }

                    if (yPos > xPos && yPos > -1 && xPos > -1) {
                        check = ze.getName().substring(0, yPos).replace("\\", "/");

                        File fmd = new File(fileType + "/" + check);
                        if (isInsideDir(dirLocation, fmd)) {
                            createDir(fmd);
                        }

                        i = xPos + 1;
                        continue;
                    }

                    break;
                }

                File newFile = new File(filename);
                // Creates the parent folders for names that use forward slashes too; createDir
                // returns at once when they already exist.
                createDir(newFile.getParentFile());

                if (ze != null && zis != null) {
                    FileOutputStream fos = null;

                    fos = new FileOutputStream(newFile);

                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    try {
                        int len;
                        // Copies in 8192-byte chunks; read returns -1 at the end of the current
                        // entry, not at the end of the archive.
                        while ((len = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }

                        zis.closeEntry();
                    } finally {
                        // Closing the buffered stream flushes the remaining bytes, and it happens
                        // even when a read fails.
                        bos.close();
                        fos.close();
                    }
                }
            }

            zis.close();

        } catch (Exception e) {
            // Files already extracted stay on disk when a later entry fails.
            Log.e("ExceptionUnzip", e.getMessage());
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The appended
     * separator stops a base of "/data/app" from matching "/data/app2".
     */
    private boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Returns when the path exists, even if it is a file; otherwise it creates the path with any
     * missing parents and throws if that fails.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }

        if (!dir.mkdirs()) {
            throw new RuntimeException("Cannot create dir " + dir);
        }
    }
    /**
     * Prints a fixed line to standard output and runs no extraction.
     */
    public static void main(String[] args) {
        System.out.println("---------------ss----------");
    }

}
