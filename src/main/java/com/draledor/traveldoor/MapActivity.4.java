package com.draledor.traveldoor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.draledor.traveldoor.listview.PopupGrid;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.positioner.SKCurrentPositionListener;
import com.zentatec.ngx.positioner.SKCurrentPositionProvider;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;

public class MapActivity extends BaseActivity implements SensorEventListener, PopupGrid.OnItemSelectedListener,
        SKMapsInitializationListener, SKAnnotationListener, SKMapSurfaceCreatedListener, SKMapTapListener,
        SKNavigationListener, SKCurrentPositionListener, SKRouteListener, SKMapVersioningListener {
    private static String lang; // device language code

    private Context context;
    private DataApplication dataApplication;
    private int appId;

    private RelativeLayout default_map_root;

    // Mapguide related variables and views
    private View mapGuideView;
    private ImageView mapguide_category_btn;
    private ImageView mapguide_favorite_image;
    private ImageView mapguide_location_btn;
    private ImageView mapguide_cat_pin_front;
    private ImageView mapguide_drop_pin_front;
    private RelativeLayout mapguide_bubble_layout;
    private ImageView mapguide_triangle_top;
    private ImageView mapguide_triangle_bottom;
    private RelativeLayout mapguide_bubble_content;
    private TextView mapguide_bubble_title;
    private TextView mapguide_bubble_message;
    private TextView mapguide_bubble_back;
    private TextView mapguide_bubble_next;
    private ImageView mapguide_selector0;
    private ImageView mapguide_selector1;
    private ImageView mapguide_selector2;
    private ImageView mapguide_selector3;
    private ImageView mapguide_selector4;
    private int guideNo = 0;
    private int previousGuideNo = 0;
    private boolean moveGuide = false;
    int[] bubbleXOffsets;
    int[] bubbleYOffsets;
    int[] categoryIconResIds;
    private RelativeLayout.LayoutParams mapGuideLayoutParam;
    private DisplayMetrics metrics;
    String[] guideTitles, guideMessages;

    private SKCurrentPositionProvider currentPositionProvider;
    private LocationManager locationManager;
    private Boolean gpsEnabled;
    private boolean finalizeGPSSetting;
    private Timer firstGpsTimer;

    private void showMapGuide() {
        // Step 0
        guideNo = 0;

        // Inflated without attaching so that the root's layout params apply. The view is added
        // only after updateDrawable has set the step-0 state.
        mapGuideView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.map_guide, default_map_root, false);

        mapguide_location_btn = (ImageView) mapGuideView.findViewById(R.id.mapguide_location_btn);
        mapguide_category_btn = (ImageView) mapGuideView.findViewById(R.id.mapguide_category_btn);
        mapguide_cat_pin_front = (ImageView) mapGuideView.findViewById(R.id.mapguide_cat_pin_front);
        mapguide_drop_pin_front = (ImageView) mapGuideView.findViewById(R.id.mapguide_drop_pin_front);
        mapguide_favorite_image = (ImageView) mapGuideView.findViewById(R.id.mapguide_favorite_image);
        mapguide_bubble_layout = (RelativeLayout) mapGuideView.findViewById(R.id.mapguide_bubble_layout);
        mapguide_triangle_top = (ImageView) mapGuideView.findViewById(R.id.mapguide_triangle_top);
        mapguide_triangle_bottom = (ImageView) mapGuideView.findViewById(R.id.mapguide_triangle_bottom);
        mapguide_bubble_content = (RelativeLayout) mapGuideView.findViewById(R.id.mapguide_bubble_content);
        mapguide_bubble_title = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_title);
        mapguide_bubble_message = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_message);
        mapguide_bubble_back = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_back);
        mapguide_bubble_next = (TextView) mapGuideView.findViewById(R.id.mapguide_bubble_next);

        mapguide_selector0 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector0);
        mapguide_selector1 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector1);
        mapguide_selector2 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector2);
        mapguide_selector3 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector3);
        mapguide_selector4 = (ImageView) mapGuideView.findViewById(R.id.mapguide_selector4);

        // for preventing to touch background-view
        mapGuideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mapguide_bubble_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps guideNo from going below 0. At step 0 the back label is also drawn grey.
                if (guideNo != 0) {
                    guideNo--;
                    updateDrawable(guideNo);
                }
            }
        });

        mapguide_bubble_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound here. Step 5 removes the overlay, which ends further
                // clicks.
                guideNo++;
                updateDrawable(guideNo);
            }
        });

        // The lang field must already be set before the guide is shown. The code "001" selects the
        // Japanese labels and arrays; any other value falls back to English.
        if (lang.equals("001")) { // Japanese
            mapguide_bubble_back.setText(getResources().getString(R.string.mapguide_back_jp));
            mapguide_bubble_next.setText(getResources().getString(R.string.mapguide_next_jp));
            guideTitles = getResources().getStringArray(R.array.mapguide_title_jp);
            guideMessages = getResources().getStringArray(R.array.mapguide_message_jp);
        } else {
            mapguide_bubble_back.setText(getResources().getString(R.string.mapguide_back_en));
            mapguide_bubble_next.setText(getResources().getString(R.string.mapguide_next_en));
            guideTitles = getResources().getStringArray(R.array.mapguide_title_en);
            guideMessages = getResources().getStringArray(R.array.mapguide_message_en);
        }

        // set map guide bubble layout based on device screen size
        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int arrowMargin = 15;
        int baseMargin = dpToPx(arrowMargin);
        // Bubble width is the screen width minus a 15 dp margin on each side, capped at 350 dp.
        // For example, with baseMargin 30 px and bhm 700 px on a 2048 px wide screen, buh is 700
        // and moveGuide becomes true. With baseMargin 45 px and bhm 1050 px on a 1080 px screen,
        // buh stays 990 and the bubble cannot move sideways.
        int buh = w - baseMargin - baseMargin;
        int bhm = dpToPx(350); // maximum bubble width
        if (buh > bhm) {
            // use this new value for bubble width
            buh = bhm;
            // the bubble is narrower than the screen, so it can move horizontally
            moveGuide = true;
        }

        // base vertical margin
        int h = metrics.heightPixels;
        // bubble height including its margins
        int bbh = dpToPx(145);

        TypedValue dp = new TypedValue();
        // first vertical location
        getResources().getValue(R.dimen.mapGuide_first_bottom_margin, dp, true);
        // Top margin for steps 0 and 1: the screen height, minus the dimen-defined bottom margin,
        // minus the 145 dp bubble allowance. This puts the bubble above that margin.
        int gb = h - dpToPx(dp.getFloat()) - bbh;
        bubbleYOffsets = new int[]{
                gb, // step 0 and 1
                (h / 2 + dpToPx(25)), // step 2
                dpToPx(147), // step 3
                dpToPx(45) // step 4
        };

        mapGuideLayoutParam = new RelativeLayout.LayoutParams(mapguide_bubble_layout.getLayoutParams());
        mapGuideLayoutParam.width = buh;
        mapGuideLayoutParam.setMargins(baseMargin, gb, baseMargin, 0);
        mapguide_bubble_layout.setLayoutParams(mapGuideLayoutParam);

        // horizontal params for: 0, 1, 2
        bubbleXOffsets = new int[]{
                baseMargin, // left
                w - buh - baseMargin, // right
                (w - buh) / 2 // center
        };

        int catRadius = dpToPx(15);
        int catWidth = dpToPx(20);
        int fbtw = buh - dpToPx(35); // step 1
        int fitw = buh - dpToPx(30); // step 4
        // horizontal triangle positions for each step
        categoryIconResIds = new int[]{
                catRadius, // step 0
                fbtw, // step 1
                buh / 2 - catRadius, // step 2
                dpToPx(67), // step 3
                fitw // step 4
        };
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mapguide_triangle_bottom.getLayoutParams());
        lp.width = catWidth;
        // The left margin equals categoryIconResIds[0], so at step 0 the bottom triangle needs
        // translationX 0, and step 1 shifts it by the difference from that entry.
        lp.setMargins(catRadius, 0, 0, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.mapguide_bubble_content);
        mapguide_triangle_bottom.setLayoutParams(lp);

        // initialize guide bubble layout
        updateDrawable(guideNo);
        default_map_root.addView(mapGuideView);
    }

    private void startLocationListener() {
        // request current location and move map
        currentPositionProvider = new SKCurrentPositionProvider(this);
        currentPositionProvider.setCurrentPositionListener(this);
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }

        if (TravelDoorUtils.canAccessLocation(this)) {
            if (gpsEnabled != null && gpsEnabled.booleanValue()) {
            }
            // Prefers requesting both GPS and network, then either one alone. If neither module is
            // present, no updates are requested, but the last known position is still requested
            // below.
            if (TravelDoorUtils.hasGpsModule(locationManager)
                    && TravelDoorUtils.hasNetworkModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(true, true, true);
            } else if (TravelDoorUtils.hasGpsModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(true, false, true);
            } else if (TravelDoorUtils.hasNetworkModule(locationManager)) {
                currentPositionProvider.requestLocationUpdates(false, true, true);
            }
            currentPositionProvider.requestUpdateFromLastPosition();

            // if no location has been set after 12 seconds, dismiss the loading
            TimerTask firstGPSTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the dismissal is posted to the
                    // main looper before it touches any UI.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("gpsLoadingTimer", "Current location timer ended");
                            // The flag is read when the 12-second timer fires, not when it is
                            // scheduled, so the loading is only dismissed if it is still set at
                            // that moment.
                            if (finalizeGPSSetting) {
                                Log.i("gpsLoadingTimer", "Current location not found after certain time... \nRemove loading to check current location");
                                dismissLoadingFirstLocation(false);
                            }
                        }
                    });
                }
            };
            firstGpsTimer = new Timer();
            firstGpsTimer.schedule(firstGPSTask, 12000L);
        } else {
            // Without location access, gpsEnabled is set to false, so it is no longer null.
            gpsEnabled = false;
        }
    }

    private void startOrientationSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    private void stopOrientationSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Removes this listener from every sensor it is registered with, not only the orientation
        // sensor.
        sensorManager.unregisterListener(this);
    }

    /**
     * Every translation here is relative to the step-0 layout (left margin baseMargin, top margin
     * gb), so X and Y offsets are always taken against bubbleXOffsets[0] and bubbleYOffsets[0],
     * and a value of 0 returns the bubble to its step-0 spot. Steps 0 to 4 show content and step 5
     * removes the guide, so guideTitles and guideMessages need at least five entries each.
     */
    private void updateDrawable(int number) {
        mapguide_selector4.setImageResource(0);
        ArrayList<ObjectAnimator> list = new ArrayList<ObjectAnimator>();
        switch (number) {
            case 0:
                if (previousGuideNo == 1) {
                    ObjectAnimator btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_bottom, "translationX", 0f);
                    ObjectAnimator bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", 0f);
                    list.add(btnTriangle);
                    list.add(bubbleLayout);
                    ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animators);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    btnTriangle.setDuration(500);
                    btnTriangle.start();
                }

                // change indicators
                mapguide_category_btn.setVisibility(View.GONE);
                mapguide_location_btn.setVisibility(View.VISIBLE);

                mapguide_bubble_back.setTextColor(ContextCompat.getColor(context, R.color.grey));
                mapguide_selector0.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector1.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 1:
                // Stays null when moveGuide is false, and it is added to the animator list only
                // under moveGuide, so a null animator never reaches playTogether.
                ObjectAnimator bubbleLayout = null;
                if (moveGuide) {
                    // from left to right
                    int layoutOffsetX = bubbleXOffsets[1] - bubbleXOffsets[0];
                    bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", layoutOffsetX);
                }

                if (previousGuideNo == 0) {
                    // from step 0 to step 1
                    mapGuideLayoutParam.addRule(RelativeLayout.ABOVE, R.id.mapguide_category_btn);
                    mapguide_bubble_layout.setLayoutParams(mapGuideLayoutParam);

                    int triangleOffsetX = categoryIconResIds[1] - categoryIconResIds[0];
                    ObjectAnimator btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_bottom, "translationX", triangleOffsetX);

                    if (moveGuide) {
                        list.add(btnTriangle);
                        list.add(bubbleLayout);

                        ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);
                        animatorSet.setDuration(500);
                        animatorSet.start();
                    } else {
                        btnTriangle.setDuration(500);
                        btnTriangle.start();
                    }
                } else {
                    // from step 2 to step 1
                    mapguide_triangle_bottom.setVisibility(View.VISIBLE);
                    mapguide_triangle_top.setVisibility(View.GONE);

                    // Coming back from step 2, the vertical translation is cleared so the bubble
                    // returns to the gb row used by steps 0 and 1.
                    ObjectAnimator bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", 0f);

                    if (moveGuide) {
                        list.add(bubbleLayoutTranY);
                        list.add(bubbleLayout);
                        ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animators);
                        animatorSet.setDuration(500);
                        animatorSet.start();
                    } else {
                        bubbleLayoutTranY.setDuration(500);
                        bubbleLayoutTranY.start();
                    }
                }

                mapguide_location_btn.setVisibility(View.GONE);
                mapguide_cat_pin_front.setVisibility(View.GONE);

                mapguide_category_btn.setVisibility(View.VISIBLE);

                // change the color of left button and the indicators
                mapguide_bubble_back.setTextColor(ContextCompat.getColor(this, R.color.search_tab_blue));
                mapguide_selector0.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector1.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector2.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 2:
                mapguide_triangle_top.setVisibility(View.VISIBLE);
                mapguide_triangle_bottom.setVisibility(View.GONE);

                ObjectAnimator btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_top, "translationX", 0f);

                // from left to center
                int layoutOffsetX = bubbleXOffsets[2] - bubbleXOffsets[0];
                bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", layoutOffsetX);

                int layoutOffsetY = bubbleYOffsets[1] - bubbleYOffsets[0];
                ObjectAnimator bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", layoutOffsetY);

                list.add(btnTriangle);
                list.add(bubbleLayout);
                list.add(bubbleLayoutTranY);
                ObjectAnimator[] animators = list.toArray(new ObjectAnimator[list.size()]);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(500);
                animatorSet.start();

                ViewGroup.LayoutParams bubbleContentParams = mapguide_bubble_content.getLayoutParams();
                // The bubble content height changes per step: 130 dp at steps 2 and 4, 150 dp at
                // step 3.
                bubbleContentParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, metrics);
                mapguide_bubble_content.setLayoutParams(bubbleContentParams);

                mapguide_category_btn.setVisibility(View.GONE);

                mapguide_drop_pin_front.setVisibility(View.GONE);
                mapguide_cat_pin_front.setVisibility(View.VISIBLE);

                // change indicators
                mapguide_selector1.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector2.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector3.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 3:
                // The top triangle's translationX is measured from its step-2 position, where case
                // 2 sets it to 0. Steps 3 and 4 therefore subtract categoryIconResIds[2].
                int btnTriangleOffsetX = categoryIconResIds[3] - categoryIconResIds[2];
                btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_top, "translationX", btnTriangleOffsetX);

                bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", 0f);

                layoutOffsetY = bubbleYOffsets[2] - bubbleYOffsets[0];
                bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", layoutOffsetY);

                list.add(btnTriangle);
                list.add(bubbleLayout);
                list.add(bubbleLayoutTranY);
                animators = list.toArray(new ObjectAnimator[list.size()]);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(500);
                animatorSet.start();

                bubbleContentParams = mapguide_bubble_content.getLayoutParams();
                bubbleContentParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, metrics);
                mapguide_bubble_content.setLayoutParams(bubbleContentParams);

                mapguide_cat_pin_front.setVisibility(View.GONE);
                mapguide_favorite_image.setVisibility(View.GONE);
                mapguide_drop_pin_front.setVisibility(View.VISIBLE);

                // change textview
                mapguide_bubble_next.setText(TravelDoorUtils.getStringWithLan(context, "mapguide_next_", lang));

                // change indicators
                mapguide_selector2.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector3.setBackgroundResource(R.drawable.circle_blue);
                mapguide_selector4.setBackgroundResource(R.drawable.circle_empty);
                break;

            case 4:
                btnTriangleOffsetX = categoryIconResIds[4] - categoryIconResIds[2];
                btnTriangle = ObjectAnimator.ofFloat(mapguide_triangle_top, "translationX", btnTriangleOffsetX);

                // from left to right
                layoutOffsetX = bubbleXOffsets[1] - bubbleXOffsets[0];
                bubbleLayout = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationX", layoutOffsetX);

                layoutOffsetY = bubbleYOffsets[3] - bubbleYOffsets[0];
                bubbleLayoutTranY = ObjectAnimator.ofFloat(mapguide_bubble_layout, "translationY", layoutOffsetY);

                list.add(btnTriangle);
                list.add(bubbleLayout);
                list.add(bubbleLayoutTranY);
                animators = list.toArray(new ObjectAnimator[list.size()]);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(500);
                animatorSet.start();

                bubbleContentParams = mapguide_bubble_content.getLayoutParams();
                bubbleContentParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, metrics);
                mapguide_bubble_content.setLayoutParams(bubbleContentParams);

                mapguide_drop_pin_front.setVisibility(View.GONE);
                mapguide_favorite_image.setVisibility(View.VISIBLE);

                // change textview
                mapguide_bubble_next.setText(TravelDoorUtils.getStringWithLan(context, "mapguide_done_", lang));

                // change indicators
                mapguide_selector3.setBackgroundResource(R.drawable.circle_empty);
                mapguide_selector4.setBackgroundResource(R.drawable.circle_blue);
                break;

            case 5:
                // Finishing the guide records the policy flag before the overlay is detached.
                // After removal the next button is gone, so guideNo cannot go past 5.
                this.dataApplication.setShowDialogPolicy("ShowDialogPolicy_newMapRouting", 1);
                // view remove
                default_map_root.removeView(mapGuideView);
                break;

            default:
                break;
        }

        // Step 5 has no title or message, and this guard keeps it from indexing past the guide
        // arrays.
        if (number < 5) {
            mapguide_bubble_title.setText(guideTitles[number]);
            mapguide_bubble_message.setText(guideMessages[number]);
        }
        // Cases 0 and 1 read this to choose which transition to animate, so it must be updated
        // after the switch, not before it.
        previousGuideNo = number;
    }

    public void AlertMapDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(TravelDoorUtils.getStringResIdWithLan(this, "skmap_download_", lang));
        builder.setNegativeButton(TravelDoorUtils.getStringResIdWithLan(this, "general_cancel_", lang),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(TravelDoorUtils.getStringResIdWithLan(this, "routing_download_now_", lang),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String message = TravelDoorUtils.getStringWithLan(MapActivity.this, "skmap_download_internet_", lang);
                        // download only when the internet is available
                        if (TravelDoorUtils.checkInternetStatusWithAlert(MapActivity.this, message)) {
                            new DownloadSKMap(appId).execute(new String[]{""});
                        }
                    }
                });
        // The dialog cannot be dismissed by back or an outside touch; only the two buttons close
        // it.
        builder.setCancelable(false);
        builder.show();
    }
}
