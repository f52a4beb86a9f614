/*
 * Runs the app's full-screen top page: a rotating image banner plus buttons for travel selection,
 * the intro/info screen, troubles, and a sign-in area that shows the user's points once an account
 * is stored. onCreate sets the window features before setContentView, binds the buttons in init,
 * then fills a ViewFlipper with area images loaded through Glide. onResume sets localized labels
 * and, when Account_ID is nonzero, switches the sign-in area to the points view. The same switch
 * happens in onActivityResult after the login screen returns. getApplicationIdsAtRandom picks
 * distinct application ids from the database into a shared array.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.jaldevik.portal.R;

public class TravelDoorTopActivity extends BaseActivity{

    /**
     * Set to this in onCreate; onStart's analytics call and the Glide loads use it.
     */
    public Context context;
    /**
     * Request code passed to startActivityForResult for the login screen and matched in
     * onActivityResult.
     */
    private final int REQUEST_CODE_LOGIN_ACTIVITY = 1;
    private static final String TAG = TravelDoorTopActivity.class.getSimpleName();

    private Button select_travel_btn, info_btn, trouble_btn;
    private TextView facebook_text;
    private ImageView facebook_btn;
    private ViewFlipper viewFlipper;
    /**
     * Point total shown by setLoginView and filled by setPoint.
     */
    private int point;
    private DataApplication dataApplication;

    /**
     * Holds the latest random pick and is returned as the same array on every call. Its length of
     * 3 caps the pick below APPLICATION_IDS_NUM.
     */
    private int applicationIds[] = {1, 2, 3};
    private static final int APPLICATION_IDS_NUM = 4;

    /**
     * Copied into applicationIds when the database has no applications. Since it is empty, the
     * copy loop's bound is zero and applicationIds keeps its earlier values.
     */
    private int APPLICATION_IDS[] = new int[0];

    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean showAdv = false;

    @Override
    protected void onStart() {
        // onStart follows onCreate, so context is already set when the analytics event is sent.
        new TravelDoorUtils().firebaseAnalyticsEvent(context, "pages_others", "pages_others", "Start");
        super.onStart();
    }

    private void init() {
        facebook_text = (TextView) findViewById(R.id.facebook_text);
        select_travel_btn = (Button) findViewById(R.id.select_travel_btn);
        info_btn = (Button) findViewById(R.id.info_btn);
        trouble_btn = (Button) findViewById(R.id.trouble_btn);
        facebook_btn = (ImageView) findViewById(R.id.facebook_btn);

        select_travel_btn.setOnClickListener(this);
        info_btn.setOnClickListener(this);
        trouble_btn.setOnClickListener(this);
        facebook_btn.setOnClickListener(this);

        /************
         * Initialization of Button & assigning onClickListener - End.
         ****************/
        RelativeLayout bottomMenu = (RelativeLayout) findViewById(R.id.bottom_btn);
        bottomMenu.setVisibility(View.GONE);
    }

    /**
     * Reads every application id for language "001" from column 0, then picks distinct rows at
     * random and writes their ids into the front of applicationIds. With only 2 rows, just 2 slots
     * change and the third keeps its earlier value. The shared array is returned, not a copy.
     */
    public int[] getApplicationIdsAtRandom() {
        CreateDatabase db = new CreateDatabase(this);
        ApplicationsDAO applications = new ApplicationsDAO(db.open());
        Cursor cr = applications.getAllApplicationsByLanguage("001");
        try {
        // The loop advances the cursor once per row, so allIds keeps the cursor's row order.
        cr.moveToFirst();
        int cursorCount = cr.getCount();
        int[] allIds = new int[cursorCount];
        if (cursorCount > 0) {
            for (int i = 0; i < cursorCount; i++) {
                allIds[i] = cr.getInt(0);
                cr.moveToNext();
            }
            Random rand = new Random();
            List<Integer> listRandom = new ArrayList<Integer>();
            // With 10 rows, pickCount is min(min(4, 3), 10) = 3. The do-while keeps drawing row
            // indices and skips repeats until 3 distinct ones are collected. Because pickCount
            // never exceeds the row count, enough distinct indices exist.
            int pickCount = Math.min(Math.min(APPLICATION_IDS_NUM, applicationIds.length), cursorCount);
            do {
                int number = rand.nextInt(cursorCount);
                if (!listRandom.contains(number)) {
                    listRandom.add(number);
                }
            } while (listRandom.size() < pickCount);
            for (int j = 0; j < pickCount; j++) {
                applicationIds[j] = allIds[listRandom.get(j)];
            }
        } else {
            for (int i = 0; i < Math.min(Math.min(APPLICATION_IDS_NUM, applicationIds.length), APPLICATION_IDS.length); i++)
                applicationIds[i] = APPLICATION_IDS[i];
        }
        } finally {
            // The cursor and database are closed even if reading a row throws.
            cr.close();
            db.close();
        }
        return applicationIds;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the login request is handled. A nonzero Account_ID on return means an account is
        // stored, so the sign-in area switches to the points display.
        switch (requestCode) {

            case REQUEST_CODE_LOGIN_ACTIVITY:
                if (dataApplication.getAccount_ID("Account_ID") != 0) {
                    setLoginView();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_travel_btn:

                // When getIsAppIntroShown is true, AppIntro opens with sideMenu false; otherwise
                // AddInActivity opens marked as coming from this screen. This activity finishes in
                // both cases.
                if (dataApplication.getIsAppIntroShown()) {
                    Intent appIntro = new Intent(this, AppIntro.class);
                    appIntro.putExtra("sideMenu", false);
                    startActivity(appIntro);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, AddInActivity.class);
                    intent.putExtra("fromTDTopActivity",true);
                    startActivity(intent);
                    finish();
                }
                break;

            // Opens AppIntro flagged as coming from this screen with sideMenu true, and finishes
            // this activity.
            case R.id.info_btn: {
                Intent intent = new Intent();
                intent.putExtra("isFromTravelDoorTop", 1);
                intent.putExtra("fromActivity", true);
                intent.putExtra("sideMenu", true);
                intent.setClass(this, AppIntro.class);
                this.startActivity(intent);
                finish();
                break;
            }

            // Unlike the other buttons, this one does not call finish, so this screen stays in the
            // back stack.
            case R.id.trouble_btn:
                Intent intent1 = new Intent(this, JCBTroubles.class);
            startActivity(intent1);
                break;
         
            case R.id.facebook_btn:
                // Account_ID 0 means nobody is signed in, so the login screen opens for a result.
                // Otherwise a confirm dialog in the current language offers to sign out.
                if (dataApplication.getAccount_ID("Account_ID") == 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginTravelDoorActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN_ACTIVITY);
                } else {
                    String message = "", yes = "", no = "";
                    if (dataApplication.getFlagLan("lan").equals("001")) {
                        message = (String) getText(R.string.facebook_logout_confirm_jp);
                        yes = (String) getText(R.string.facebook_logout_ok_jp);
                        no = (String) getText(R.string.facebook_logout_cancel_jp);
                    } else {
                        message = (String) getText(R.string.facebook_logout_confirm_en);
                        yes = (String) getText(R.string.facebook_logout_ok_en);
                        no = (String) getText(R.string.facebook_logout_cancel_en);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message).setPositiveButton(yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // On confirm, the stored account id is reset to 0 and the
                                    // login screen starts with "logout" set to 1. The sign-in area
                                    // then gets back its signed-out look (left padding, sign-in
                                    // label, start image), the reverse of setLoginView.
                                    dataApplication.setAccount_ID("Account_ID", 0);
                                    Intent intent = new Intent(getApplicationContext(),
                                            LoginTravelDoorActivity.class);
                                    intent.putExtra("logout", 1);
                                    startActivity(intent);
                                    // applyDimension converts 20dp to pixels for the current
                                    // density, so 20dp becomes 40px at density 2.
                                    facebook_text.setPadding((int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                                                    .getDisplayMetrics()), 0, 0, 0);
                                    facebook_text.setText(TravelDoorUtils.getStringWithLan(TravelDoorTopActivity.this, "top_facebook_signin_", dataApplication.getFlagLan("lan")));
                                    facebook_btn.setBackgroundResource(R.drawable.facebook_start);
                                }
                            }).setNegativeButton(no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }

                break;
        }
    }

    @Override
    protected void onResume() {
       super.onResume();
        dataApplication = (DataApplication) this.getApplication();
        // Labels are set on every resume, so a language change made on another screen shows when
        // the user returns here.
        if (dataApplication.getFlagLan("lan").equals("001")) {
            select_travel_btn.setText(R.string.top_select_travel_jp);
            facebook_text.setText(R.string.top_facebook_signin_jp);
        } else {
            select_travel_btn.setText(R.string.top_select_travel_en);
            info_btn.setText(R.string.top_info_en);
            facebook_text.setText(R.string.top_facebook_signin_en);
        }
        
        if (dataApplication.getAccount_ID("Account_ID") != 0) {
            setLoginView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and together with the fullscreen
        // flag it removes both the title bar and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.travel_door_top);
        dataApplication = (DataApplication) this.getApplication();
        context = this;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        init();
        viewFlipper = (ViewFlipper) this.findViewById(R.id.flipper);
        // Each area name maps to a drawable named area_index_<name>; "guam", for example, resolves
        // to area_index_guam. It is looked up with getIdentifier, loaded by Glide into a new
        // ImageView, and stretched to fill the flipper.
        String areaNames[] = {"hawaii", "ny", "thai", "tw", "lastvegas", "guam", "sanfrancisco", "korea", "losangeles"};
        for (int i = 0; i < areaNames.length; i++) {
            final ImageView imageView = new ImageView(this);
            String imagesNames = "area_index_" + areaNames[i];
            final int resID = TravelDoorTopActivity.this.getResources().getIdentifier(imagesNames, "drawable",
                    TravelDoorTopActivity.this.getPackageName());
            Glide.with(context).load(resID).into(imageView);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewFlipper.addView(imageView);
        }

        // The flipper starts cycling by itself and shows each image for 3000 ms, so the nine
        // images repeat every 27 seconds.
        viewFlipper.setAutoStart(true);
        viewFlipper.setFlipInterval(3000);

        if (dataApplication.getAdvToDislay())
            showAdv = true;

    }

    @Override
    protected void onStop() {
       super.onStop();
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
    }

    /**
     * Switches the sign-in area to the points display: blank background, no padding, and the point
     * total as text. The Japanese label comes from current_point; otherwise the text reads like
     * "Point: 120 pt" for 120 points.
     */
    public void setLoginView() {
        facebook_btn.setBackgroundResource(R.drawable.facebook_blank);
        setPoint();
        facebook_text.setPadding(0, 0, 0, 0);
        String pointText;
        if (dataApplication.getFlagLan("lan").equals("001")) {
            pointText = getResources().getString(R.string.current_point) + point + " pt";
            facebook_text.setText(pointText);
        } else {
            pointText = "Point: " + point + " pt";
            facebook_text.setText(pointText);
        }
    }
    
    /**
     * A stored value of -1 counts as no value and becomes 0; any other value, including other
     * negatives, is used as it is.
     */
    public void setPoint() {
        if (dataApplication.getPointAfterLogin("PointAfterLogin") != -1) {
            point = dataApplication.getPointAfterLogin("PointAfterLogin");
        } else {
            point = 0;
        }
    }
}
