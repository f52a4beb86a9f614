/*
 * Extracts zip archives bundled as app assets onto device storage in an AsyncTask while a progress
 * dialog stays on screen. onPreExecute shows the dialog on the UI thread. doInBackground makes two
 * passes over the asset folder: it first collects the names and sums their sizes, then reopens
 * each archive by name and writes its entries under the target directory. onPostExecute then
 * dismisses the dialog.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.draledor.traveldoor.utils.TravelDoorConstant;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.jaldevik.portal.R;

/**
 * Copies every archive in the "lcoData" asset folder and extracts it into a per-city folder.
 * params[0] is the language and params[1] the city code of the target path.
 */
public class UnzipFilesTask extends AsyncTask {
	private static final String TAG = UnzipFilesTask.class.getName();

	private Context context;
	/**
	 * Built in the constructor, shown in onPreExecute and dismissed in onPostExecute, both of
	 * which run on the UI thread.
	 */
	private ProgressDialog progressDialog;

	public UnzipFilesTask(Context context) {
		this.context = context;
		this.progressDialog = new ProgressDialog(context);
	}

	/**
	 * Returns at once when anything exists at the path, and otherwise creates it with all missing
	 * parents. The exception on failure is thrown outside any try block in doInBackground, so it
	 * ends the task before any archive is extracted.
	 */
	private void createDir(File dir) {
		if (dir.exists()) {
			return;
		}
		if (!dir.mkdirs()) {
			throw new RuntimeException("Cannot create dir " + dir);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Log.i(TAG, "doInBackground " + params[0]);

		int totalFileSize = 0;
		List<String> fileList = new ArrayList<String>();
		try {
			// If listing or opening an asset throws, the catch below keeps the names added so far,
			// and extraction still runs over them.
			String[] list = context.getAssets().list("lcoData");
			if (list.length > 0) {
				for (String file : list) {
					fileList.add(file);
					InputStream inputStream = context.getAssets().open(
							"lcoData/" + file);
					// The count from available() is taken as the asset's size. The stream is
					// closed at once because the second pass reopens the asset by name.
					int size = inputStream.available();
					totalFileSize = totalFileSize + size;
					Log.i(TAG, "File " + file + " has size " + size + "B");
					inputStream.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scales the sum by 1.5 and truncates it, so 4000 B becomes 6000 B and 1001 B becomes 1501
		// B.
		totalFileSize = (int) (totalFileSize * 1.5);
		Log.i(TAG, "Total File Size " + totalFileSize + "B");
		
		// The trailing slash lets entry names be appended directly, so entry a/b.txt lands at
		// saveDir + a/b.txt.
		String saveDir = TravelDoorConstant.ROOT_APP_PATH + "/" + params[0]
				+ "/" + params[1] + "/";
		createDir(new File(saveDir));
		
		for (int cursor = 0; cursor < fileList.size(); ++cursor) {
			try {
				String file = fileList.get(cursor);
				Log.i(TAG, "Starting to unzip: " + file);
				InputStream inputStream = context.getAssets().open(
						"lcoData/" + file);
				ZipInputStream zipInputStream = new ZipInputStream(
						new BufferedInputStream(inputStream));
				ZipEntry zipEntry = null;

				try {
				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					String fileName = zipEntry.getName();
					
					if (zipEntry.isDirectory()) {
						File folder = new File(saveDir + fileName);
						folder.mkdirs();
					} else {

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int count;
						// Parent folders are made here too, because an archive may hold a file
						// entry without a separate entry for its directory.
						new File(saveDir + fileName).getParentFile().mkdirs();
						FileOutputStream outputStream = new FileOutputStream(
								saveDir + fileName);
						try {
						// read returns up to 1024 bytes of the current entry and -1 at its end.
						// reset empties baos, so each write carries only the latest chunk.
						while ((count = zipInputStream.read(buffer)) != -1) {
							baos.write(buffer, 0, count);
							outputStream.write(baos.toByteArray());
							baos.reset();
						}
						} finally {
							outputStream.close();
						}
						zipInputStream.closeEntry();

					}

				}

				} finally {
					// Closing the ZipInputStream also closes the buffered asset stream it wraps.
					zipInputStream.close();
				}

				Log.i(TAG, "End of unzip: " + file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The dialog may already have been closed, for example by the back key. This
		// check keeps dismiss limited to the shown case.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setTitle(R.string.unzip_file_progress_dialog_title_jp);
		progressDialog
				.setMessage(context
						.getApplicationContext()
						.getResources()
						.getString(
								R.string.unzip_file_progress_dialog_message_jp));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
}
