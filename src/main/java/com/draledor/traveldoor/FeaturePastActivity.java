/*
 * Lists the current app's past feature volumes, newest first, as tappable rows with a small icon,
 * a title and a volume number. onCreate builds the list at once from icons already saved on disk.
 * DownloadIcons meanwhile fetches each feature's small icon in the background, pausing a second
 * between downloads. When it finishes and the device is online, showIcons posts showList to the
 * main thread to rebuild the rows with the new files. Both paths run the same feature query and
 * share the cityCode and lanCode fields, which they reload from DataApplication each time.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.FeatureDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import jp.co.jaldevik.portal.R;

public class FeaturePastActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate so the background task can check network and storage and
     * open the database.
     */
    public Context context;
    /**
     * Store kinds passed to getListFeature; showList counts both to decide whether a feature has
     * any posts.
     */
    private static final int NORMAL_STORE = 0;
    private static final int PREMIUN_STORE = 1;

    public DataApplication dataApplication;
    private LinearLayout pastList;
    /**
     * Current app id from DataApplication, used by both the download query and the list query.
     */
    private int app_id;
    private String cityCode = "";
    private String lanCode = "";
    /**
     * Decoded icons indexed by cursor row, reallocated to the row count on every showList call.
     */
    private Bitmap[] icon;
    /**
     * Created on the main thread, so runnables posted to it run on the UI thread.
     */
    Handler mainHandler = new Handler();

    /**
     * Binds the header views and picks the _jp title string when the stored language flag is
     * "001", or the _en one for any other value.
     */
    private void init(){
        TextView featureTitle;
        ImageView featureBack;

        featureTitle = (TextView) findViewById(R.id.feature_main_text);
        featureBack = (ImageView) findViewById(R.id.feature_main_back);
        pastList = (LinearLayout) findViewById(R.id.feature_past_list);
        featureBack.setOnClickListener(this);
        String lan = dataApplication.getFlagLan("lan");
        if (lan.equals("001")){
            featureTitle.setText(getText(R.string.feature_past_title_jp));
        }else {
            featureTitle.setText(getText(R.string.feature_past_title_en));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feature_main_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Downloads the small icon of every feature of the app. It returns null in all cases, and
     * onPostExecute then triggers a list rebuild.
     */
    private class DownloadIcons extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                // Without a network connection or storage access nothing is downloaded, but
                // onPostExecute still runs.
                if (TravelDoorUtils.checkInternetStatus(context) && TravelDoorUtils.canAccessStorage(context)) {

                    CreateDatabase createDatabase = new CreateDatabase(context);
                    SQLiteDatabase st = createDatabase.open();
                    FeatureDAO featureDAO = new FeatureDAO(st);
                    Cursor cursor = featureDAO.getAllByApplicationIdOrderByDateDesc(app_id);
                    try {
                    cityCode = dataApplication.getCityCode("CityCode");
                    lanCode = dataApplication.getFlagLan("lan");

                    if (cursor.moveToFirst()){
                        do{
                            // Column 5 holds the image file name. For example, "spring.jpg" gives
                            // des_file "spring_small", a URL ending in "/feature/spring_small.jpg"
                            // and a local path ending in "spring_small" without the extension, the
                            // same name showList decodes. A name without a dot makes substring
                            // throw, which the outer catch logs, ending the loop.
                            int indexofPpoint = cursor.getString(5).indexOf(".");
                            String des_file = cursor.getString(5).substring(0, indexofPpoint) + "_small";
                            String des_path = new TravelDoorConstant(). path_feature(cityCode, lanCode) + des_file;
                            String url = ApiTravelDoor.URL_ANDROID_DATA + "/" + lanCode+ "/" + cityCode + "/feature/" + des_file + cursor.getString(5).substring(indexofPpoint);

                            Log.i("Feature Past","url: "+url);
                            Log.i("Feature Past","des_path: "+des_path);

                            TravelDoorUtils.downloadImageFromServer(url, des_path);
                            try {
                                // One-second pause between downloads; an interrupt only cuts the
                                // pause short.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }while (cursor.moveToNext());
                    }
                    } finally {
                    // Cursor and database are closed even when a download throws.
                    cursor.close();
                    createDatabase.close();
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; onPostExecute still refreshes the list afterwards.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data)
        {
            onDownloadFinished(data);
        }

        /**
         * Rebuilds the rows only if the device is still online when the task ends.
         */
        protected void onDownloadFinished(String data)
        {
            if (TravelDoorUtils.checkInternetStatus(context)){
                showIcons();
            }
        }
    }

    /**
     * Posts showList through mainHandler from a short-lived thread, so the view changes run on the
     * UI thread.
     */
    private void showIcons(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showList();
                    }
                });
            }
        }).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_past);
        dataApplication = (DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        app_id = dataApplication.getCurrentAppId("CurrentAppId");
        context = this;

        // init must run before showList, which uses the pastList it binds.
        init();

        // The download runs concurrently. showList right after it shows whatever icons are already
        // saved, and the task rebuilds the list later.
        new DownloadIcons().execute("");// download new icons

        showList();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the caller before closing.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * These lifecycle overrides only delegate to BaseActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showList() {
        // Clears earlier rows so a rebuild after the download does not duplicate them.
        pastList.removeAllViews();
        CreateDatabase createDatabase = new CreateDatabase(this);
        SQLiteDatabase st = null;
        Cursor cursor = null;
        try {
            st = createDatabase.open();
            FeatureDAO featureDAO = new FeatureDAO(st);
            cursor = featureDAO.getAllByApplicationIdOrderByDateDesc(app_id);
            icon = new Bitmap[cursor.getCount()];
            cityCode = dataApplication.getCityCode("CityCode");
            lanCode = dataApplication.getFlagLan("lan");
            // Volume numbers count down from the row count. With 3 features ordered newest first,
            // the rows get Vol.3, Vol.2 and Vol.1. A skipped feature still uses up its number,
            // since number and i change on every row.
            int number = cursor.getCount();
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                int i = 0;
                do {
                    final int feature_id = cursor.getInt(0);
                    LCO_storeDAO lco_storeDAO = new LCO_storeDAO(st);
                    // Counts the normal and premium stores tied to this feature.
                    Cursor cursor1 = lco_storeDAO.getListFeature(app_id, NORMAL_STORE, feature_id);
                    Cursor cursor2 = lco_storeDAO.getListFeature(app_id, PREMIUN_STORE, feature_id);
                    int normalCount = cursor1.getCount();
                    // Get the total of normal and premium store to check the existing of
                    // post correspond with feature_id
                    int total = normalCount + cursor2.getCount();
                    cursor1.close();
                    cursor2.close();// close getListFeature

                    // Make sure feature list always has at least 1 post
                    if (total != 0){
                        String title = cursor.getString(3);
                        View view = getLayoutInflater().inflate(R.layout.feature_past_list, null);
                        ImageView feature_past_image = (ImageView) view.findViewById(R.id.feature_list_image);
                        TextView feature_past_title = (TextView) view.findViewById(R.id.feature_list_title);
                        TextView feature_past_date = (TextView) view.findViewById(R.id.feature_list_date);

                        // Decodes the icon DownloadIcons saved under the same _small name.
                        // decodeFile returns null when the file is missing, and the row then keeps
                        // its layout image.
                        if (TravelDoorUtils.canAccessStorage(context)) {
                            int idx_dot = cursor.getString(5).indexOf(".");
                            String file_name = cursor.getString(5).substring(0, idx_dot) + "_small";
                            icon[i] = BitmapFactory.decodeFile(new TravelDoorConstant(). path_feature(cityCode, lanCode) + file_name);
                        }

                        if (icon[i] != null){
                            feature_past_image.setImageBitmap(icon[i]);
                        }
                        feature_past_title.setText(title);
                        feature_past_date.setText("Vol." + number);
                        // feature_id is final so each listener opens the volume of its own row;
                        // oldVolumes is passed along with it to FeatureMainActivity.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), FeatureMainActivity.class);
                                intent.putExtra("oldVolumes", true);
                                intent.putExtra("feature_id", feature_id);
                                startActivity(intent);
                            }
                        });
                        pastList.addView(view);
                    }

                    number--;
                    i++;
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closes the cursor and database on every path, including when a query throws.
            if (cursor != null) cursor.close();
            createDatabase.close();
        }
    }
}
