/*
 * Shows the stores of one feature as a horizontal swipe pager, opening on the store whose id came
 * in the intent. onCreate derives the image width, a half-screen image height and an edge
 * threshold from the screen size. setupFeatureScroll then loads the stores into featureList
 * through getFeatureList and hands them to FeatureLayoutAdapter. The adapter builds each page with
 * an image resized to the screen, a description and, unless the page's date value is 1, a button
 * that opens the store. The header title and "position/total" counter follow the pager through its
 * switch listener and, on API 23 and above, also while scrolling.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.FeatureBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.draledor.traveldoor.viewflow.ViewFlow;

import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

public class FeatureSwipeDetailActivity extends BaseActivity {
    // Declare variables
    private int featureId = 0;
    /**
     * Store id from the intent. The row with this id becomes the starting page, and the first page
     * is used when none matches.
     */
    private int selectedStoreId = 0;
    private int appId;
    /**
     * Index of the starting page in featureList.
     */
    private int storePosition = 0;
    private int totalFeature = 0;
    private int screenWidth;
    /**
     * Horizontal distance from a page edge, one fifth of the screen width, within which the scroll
     * listener treats the pager as moving to a neighbour.
     */
    private int scrollChangeLimit;
    /**
     * Tallest an image may be drawn: half the height left below the header.
     */
    private int maxHeight;
    /**
     * Last position reported by the pager's switch listener.
     */
    private int lastStoredPosition = 0;
    /**
     * Position the scroll listener last displayed, kept within one step of its previous value.
     */
    private int tempPosition = 0;
    private String lang;
    private TextView swipe_count;
    private TextView swipe_title;
    /**
     * Title size in pixels as read from the layout, restored for short titles.
     */
    private float titleTextSize;
    private ViewFlow swipe_viewflow;
    private LinearLayout guide_layout;
    
    private DataApplication dataApplication;
    private DisplayMetrics metrics;

    private ArrayList<FeatureBean> featureList;
    FeatureLayoutAdapter adapter;

    /**
     * Loads this feature's stores, in the DAO's sort order, into a fresh featureList and records
     * where the selected store sits. For example, a selected store on the third of five rows gives
     * storePosition 2 and the counter "3/5".
     */
    private void getFeatureList(){
        featureList = new ArrayList<FeatureBean>();
        CreateDatabase dbCreate = null;
        try {
            dbCreate = new CreateDatabase(this);
            SQLiteDatabase dbRead = dbCreate.open();
            LCO_storeDAO storeDAO = new LCO_storeDAO(dbRead);
            Cursor cursor = storeDAO.getListFeatureWithFeatureTypeSort(appId, featureId);
            if (cursor.moveToFirst()){
                int i = 0;
                do{
                    // A row that fails to map is logged and left out, and the loop goes on with
                    // the next row.
                    try{
                        // Create feature bean object
                        int storeId = cursor.getInt(0);
                        String featureType = "" + cursor.getInt(4);
                        FeatureBean temp = new FeatureBean(storeId, appId, featureType, cursor.getString(2), cursor.getString(1), cursor.getString(3), "", "");
                        // Create first position and initialize current position
                        if (storeId == selectedStoreId) {
                            storePosition = i;
                            lastStoredPosition = storePosition;
                            tempPosition = lastStoredPosition;
                            swipe_title.setText(cursor.getString(2));
                        }
                        featureList.add(temp);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // i counts cursor rows, including any that were left out.
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // The database is closed even when the query throws.
            if (dbCreate != null) dbCreate.close();
        }
        swipe_count.setText(storePosition + 1 +"/" + featureList.size());
    }
    
    // Resize image to fit the current layout
    private Bitmap resizeBitmap(Bitmap srcBitmap){
        // Scales the image to the screen width, keeping its aspect ratio. When the scaled height
        // exceeds maxHeight, the bitmap is cut to maxHeight and the image shifted up by a negative
        // spacePx so its middle shows. For example, a 540x800 image on a 1080-wide screen has
        // ratio 2 and height 1600; with maxHeight 900, spacePx is (900 - 1600) / 2 = -350.
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        float ratio = screenWidth / ( (float) width );
        height = (int) ( height * ratio);
        int spacePx = 0;

        if (height > maxHeight){
            // Caculate the half space need fill to the top and bottom
            spacePx = (maxHeight - height) / 2;
            height = maxHeight;
        }

        // Declare a container bitmap
        Bitmap dst = Bitmap.createBitmap(screenWidth, height, srcBitmap.getConfig());

        // Assign the srcBitmap to dst bitmap
        Canvas canvas = new Canvas(dst);
        // Scaling comes before the translation, so the offset is applied in scaled pixels.
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(0, spacePx);
        canvas.drawBitmap(srcBitmap, matrix, null);

        return dst;
    }

    /**
     * Does nothing when the intent gave no feature_id (0) or when no stores are found.
     */
    private void setupFeatureScroll(){
        if (featureId != 0){
            getFeatureList();
            if (featureList != null && !featureList.isEmpty()){
                totalFeature = featureList.size();
                // Map bean data to adapter
                adapter = new FeatureLayoutAdapter(FeatureSwipeDetailActivity.this, featureList);
                // Must follow getFeatureList, which sets storePosition.
                swipe_title.setText(featureList.get(storePosition).getTitle());
                swipe_viewflow.setAdapter(adapter, storePosition);
                swipe_viewflow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
                    @Override
                    public void onSwitched(View view, int position) {
                        // Titles longer than 20 characters switch to 14 (setTextSize without a
                        // unit uses sp). Shorter ones go back to the pixel size read in onCreate,
                        // hence COMPLEX_UNIT_PX.
                        String titleV = featureList.get(position).getTitle();
                        if (titleV.length() > 20){
                            // Set the smaller size if text display more than one line
                            swipe_title.setTextSize(14);
                        } else {
                            swipe_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                        }
                        swipe_title.setText(titleV);
                        // The pager's confirmed position, which the scroll listener falls back to.
                        lastStoredPosition = position;
                        swipe_count.setText((position + 1) +"/"+totalFeature);
                    }
                });

                // Only for API >= 23 has capabilities to support setOnScrollChangeListener
                if (TravelDoorUtils.androidAPIabove(23)) {
                    swipe_viewflow.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            int temp = 0;
                            // Takes the remainder within one page width. With screenWidth 1080 the
                            // limit is 216: a forward scroll to scrollX 2200 leaves 40, so temp is
                            // lastStoredPosition - 1. A backward scroll to 2000 leaves 920, above
                            // 864, so temp is lastStoredPosition + 1.
                            int remainScreen = scrollX % screenWidth;// needs to know what is remain phone screen
                            if ((remainScreen < scrollChangeLimit && scrollX > oldScrollX) ||
                                    (remainScreen > screenWidth - scrollChangeLimit && oldScrollX > scrollX)) {
                                if (remainScreen < scrollChangeLimit) {
                                    temp = lastStoredPosition - 1;
                                } else {
                                    temp = lastStoredPosition + 1;
                                }
                                // prevent set duplicated value
                                if ((Math.abs(temp - tempPosition) < 2) && (temp < featureList.size()) && (temp >= 0 )) {
                                    // Accepted only when at most one step from the position last
                                    // shown and inside the list, so this branch moves the counter
                                    // by one page at most.
                                    tempPosition = temp;
                                    String titleV = featureList.get(tempPosition).getTitle();
                                    if (titleV.length() > 20){
                                        // Set the smaller size if text display more than one line
                                        swipe_title.setTextSize(14);
                                    } else {
                                        swipe_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                                    }
                                    swipe_title.setText(titleV);
                                    swipe_count.setText(tempPosition + 1 +"/"+totalFeature);
                                } else {
                                    // Out of range or more than one item away: fall back to the
                                    // last position reported by the view flow
                                    tempPosition = lastStoredPosition;
                                    String titleV = featureList.get(lastStoredPosition).getTitle();
                                    if (titleV.length() > 20){
                                        // Set the smaller size if text display more than one line
                                        swipe_title.setTextSize(14);
                                    } else {
                                        swipe_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                                    }
                                    swipe_title.setText(titleV);
                                    swipe_count.setText(lastStoredPosition + 1 + "/" + totalFeature);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller and closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feature_swip_detail);
        
        dataApplication = (DataApplication) getApplication();
        appId = dataApplication.getCurrentAppId("CurrentAppId");
        lang = dataApplication.getFlagLan("lan");
        
        // Get screen width for adjusting image size
        metrics = new DisplayMetrics();
        // The metrics are kept in a field for the dp conversions in the adapter.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Scroll distance near a page edge that counts as a page change
        scrollChangeLimit = screenWidth / 5;
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // Uses the header's layout height; for example, 1920 screen pixels and a 160-pixel header
        // give maxHeight 880.
        int headerHeight = layoutParams.height;
        // Half of the screen height left below the header
        maxHeight = (metrics.heightPixels - headerHeight) / 2;

        // Set on click listener for back button
        ImageView swip_back = (ImageView) findViewById(R.id.swipe_back);
        swip_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // Initialize variables
        swipe_title = (TextView) findViewById(R.id.swipe_title);
        // Read before any title change so the original size can be restored later.
        titleTextSize = swipe_title.getTextSize();
        swipe_count = (TextView) findViewById(R.id.swipe_count);
        swipe_viewflow = (ViewFlow) findViewById(R.id.swipe_viewflow);

        // Fetch data from intent
        // The featureId just used to fetch multi-data include image and description
        featureId = getIntent().getIntExtra("feature_id", 0);
        // Both extras default to 0 when missing.
        selectedStoreId = getIntent().getIntExtra("store_id", 0);

        // The guide overlay appears only while the stored FeatureSwipeDetail flag is set.
        if (dataApplication.getGuideDisplay("FeatureSwipeDetail")){
            guide_layout = (LinearLayout) findViewById(R.id.guide_layout);
            guide_layout.setVisibility(View.VISIBLE);
            // Clickable so taps on the overlay are consumed instead of reaching the pager beneath.
            guide_layout.setClickable(true);

            TextView guide_text = (TextView) findViewById(R.id.guide_text);
            guide_text.setText(TravelDoorUtils.getStringWithLan(this, "feature_guide_", lang));

            // Dismiss guide
            ImageView guide_dismiss_btn = (ImageView) findViewById(R.id.guide_ok_btn);
            guide_dismiss_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide_layout.setClickable(false);
                    guide_layout.setVisibility(View.GONE);
                    // Clearing the flag keeps this check from showing the guide again.
                    dataApplication.setGuideDisplay("FeatureSwipeDetail", false);
                }
            });
        }
        // Runs last, after swipe_title, swipe_count and swipe_viewflow are bound, since
        // getFeatureList and the listeners write to them.
        setupFeatureScroll();
    }

    /**
     * Builds one pager page per FeatureBean. It uses the activity's metrics, lang, dataApplication
     * and resizeBitmap, which is why it is an inner class.
     */
    public class FeatureLayoutAdapter extends BaseAdapter {
        private ArrayList<FeatureBean> featureList;
        private Context context;
        private LayoutInflater mInflater;

        /**
         * Shared fields rewritten by every getView call; they only hold the views of the page
         * being built.
         */
        private ImageView feature_detail_image;
        private TextView feature_go_to_store_text;
        private TextView feature_detail_text;

        FeatureBean currentFeature;

        public FeatureLayoutAdapter(Context c, ArrayList<FeatureBean> storeList){
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            context = c;
            featureList = storeList;
        }

        @Override
        public int getCount() {
            int count = 0;
            // Returns 0 instead of failing if reading the list size throws.
            try{
                count = featureList.size();
            }catch (Exception e){
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return featureList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled page view when the pager supplies one; all views are looked up and
            // rebound below either way.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.feature_detail_item, null);
            }

            feature_detail_image = (ImageView) convertView.findViewById(R.id.feature_detail_image);
            feature_go_to_store_text = (TextView) convertView.findViewById(R.id.feature_go_to_store_text);
            feature_detail_text = (TextView) convertView.findViewById(R.id.feature_detail_text);

            currentFeature = featureList.get(position);

            // The image is read from the people path for the current city and language. decodeFile
            // returns null for a missing file, and the image view is then not set.
            if (TravelDoorUtils.canAccessStorage(context)){
                String fileName = currentFeature.getImage();
                Bitmap bitmap = BitmapFactory.decodeFile(new TravelDoorConstant(). path_people(dataApplication.getCityCode("CityCode"), dataApplication.getFlagLan("lan")) + fileName);
                if (bitmap != null){
                    // Should resize
                    bitmap = resizeBitmap(bitmap);
                    feature_detail_image.setImageBitmap(bitmap);
                }
            }

            // A date value of 1 hides the store button; any other number shows it.
            if (Integer.parseInt(currentFeature.getDate()) == 1){
                // It is just an image feature
                // remove text button
                feature_go_to_store_text.setVisibility(View.GONE);

            } else {
                // feature has at least one post
                // Display text
                feature_go_to_store_text.setTag(currentFeature.getFeature_id());

                // Set corner radius and border width
                GradientDrawable gradientDrawable = (GradientDrawable) feature_go_to_store_text.getBackground().mutate();
                // mutate() gives this view its own drawable state, so the 44dp radius and 1dp
                // green stroke do not change other views sharing the background resource.
                gradientDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44f, metrics));
                gradientDrawable.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, metrics), ContextCompat.getColor(context, R.color.feature_go_to_store_green));
                gradientDrawable.invalidateSelf();

                feature_go_to_store_text.setText(TravelDoorUtils.getStringWithLan(context, "feature_go_to_store_", lang));
                feature_go_to_store_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FeatureSwipeDetailActivity.this, StoreWithMapActivity.class);
                        // The id is read back from the view's tag because the adapter's shared
                        // fields change with each getView call. It is sent as the store id to
                        // StoreWithMapActivity.
                        intent.putExtra("LCO_Store_id", (int)v.getTag());
                        intent.putExtra("fromFeatureStore", true);
                        startActivity(intent);
                    }
                });
            }

            String description = currentFeature.getDescription();
            boolean isHtml = false;
            // Text containing both < and > is rendered as HTML with clickable links. For example,
            // "a <b>big</b> deal" is treated as HTML, while "5 > 3" stays plain.
            isHtml = description.contains("<") && description.contains(">");
            if (isHtml) {
                feature_detail_text.setText(Html.fromHtml(description));
                feature_detail_text.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                feature_detail_text.setText(description);
            }

            return convertView;
        }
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
}
