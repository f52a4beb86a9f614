/*
 * Shows one feature of the current application from the local SQLite database. The feature comes
 * from the intent's "feature_id" or, when that is 0, from the first row of the newest-feature
 * query. On the first onResume, SetupInformation finds the views and reads the feature's title,
 * description and position, and builds a darkened header background plus a blurred strip from the
 * feature's stored image. It then fills premium and normal store rows on the UI thread.
 * DownloadTitleIcon, started second, reads the featureId and featureTitleImage that
 * SetupInformation sets, and fetches the title image into local storage. Tapping a row opens
 * FeatureSwipeDetailActivity.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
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

public class FeatureMainActivity extends BaseActivity{

	/**
	 * Passed to LCO_storeDAO.getListFeature as the store type; the same value also picks the row
	 * layout name, feature_list0 or feature_list1.
	 */
	private static final int NORMAL_STORE = 0;
	private static final int PREMIUN_STORE = 1;	
	/**
	 * Shared by the store-detail and past-volume launches, so onActivityResult handles both the
	 * same way.
	 */
	private static final int REQUEST_CODE_BACK_TO_FEATURE_MAIN = 140;
	
	public Context context;
	public DataApplication dataApplication;
	
	/**
	 * Built by blur() as a full-width header bitmap; stays null when no feature image decodes.
	 */
	private Bitmap featureBg;
	/**
	 * Bottom strip of featureBg after fastblur, used behind the title text; null under the same
	 * conditions as featureBg.
	 */
	private Bitmap blurBg;
	
	/**
	 * 0 means no feature was chosen yet; loadInformation then resolves it from the database.
	 */
	private int featureId = 0;
	private int appId;
	
	private String cityCode;
	private String featureTitle = "";
	private String featureDescription = "";
	private String volName = "";
	
	private TextView title;
	private LinearLayout listPremiumStore;
	private LinearLayout listNormalStore;
	
	private TextView featureTitleHeader;
	private TextView featureTitleDescription;
	
	private ImageView featureTitleImage;
	private ImageView back;
	private ProgressDialog pd;
	
	private Button pastLink;
	
	private String lan;
	private boolean oldVolume = false;
	/**
	 * Starts true so the first onResume loads everything once; it is cleared there so later
	 * resumes keep the built screen.
	 */
	private boolean refresh = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_main);

		dataApplication = ((DataApplication)getApplication());
		dataApplication.setHomeActivity(false);

		// Get CurrentAppId from DataApplication
		appId = dataApplication.getCurrentAppId("CurrentAppId");

		// Get CityCode from DataApplication
		cityCode = dataApplication.getCityCode("CityCode");
		
		// The language flag is read once here and used in every storage path and download URL.
		lan = dataApplication.getFlagLan("lan");
		context = this;
		getBundle();
	}
	
	private void getBundle(){
		Intent i = getIntent();
		// A missing extra gives 0, which later triggers the newest-feature lookup.
		featureId = i.getIntExtra("feature_id", 0);
		oldVolume = i.getBooleanExtra("oldVolumes", false);
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		if(refresh){
			// SetupInformation must come first because DownloadTitleIcon uses the featureId and
			// image view that it assigns.
			new SetupInformation().execute("");
			new DownloadTitleIcon().execute("");
			refresh = false;
		}	
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Position (1-based) of the current feature among the application's features
	private int getVolCount(SQLiteDatabase db){
		int count = 1;

		FeatureDAO sFeatureDAO = new FeatureDAO(db);
		Cursor cFeature = sFeatureDAO.getAllByApplicationId(appId);
		// moveToFirst fails on an empty cursor; the getCount check below keeps getInt from running
		// then.
		cFeature.moveToFirst();
		
		if(cFeature.getCount() > 0){
			do{
				int feature_id = cFeature.getInt(0);
				
				if(featureId == feature_id){
					break;
				}
				
				count = count + 1;
			}while(cFeature.moveToNext());
		}
		
		cFeature.close();
		
		return count;
	}
	
	/*
	 * ====================================================================
	 * ======= DOWNLOAD image
	 * ===================================================================
	 */
	private class DownloadTitleIcon extends AsyncTask<String, String, String> {
		/**
		 * Column 5's file name up to its first dot; the local copy is saved under this name
		 * without extension.
		 */
		String imageName = "";

		@Override
		protected void onPreExecute() {

		}
		
		@Override
		protected String doInBackground(String... params) {

			return downloadImage(params);
		}

		@Override
		protected void onPostExecute(String img_path) {
			// Set image avatar
			showImage(img_path);
		}

		/**
		 * Returns the local path only when the device is online and storage is usable; otherwise
		 * it returns null and no image is set. A column-5 name with no dot makes substring throw,
		 * which the catch turns into null.
		 */
		protected String downloadImage(String... params) {
			try {
				CreateDatabase database = new CreateDatabase(context);
				FeatureDAO sFeatureD = new FeatureDAO(database.open());
				String img_path = null;
				Cursor cFeature = sFeatureD.getAllByFeatureId(featureId);
		
				if (cFeature.moveToFirst()) {
					int xIndex = cFeature.getString(5).indexOf(".");
					imageName = cFeature.getString(5).substring(0, xIndex);

					if (TravelDoorUtils.checkInternetStatus(context)
							&& TravelDoorUtils.canAccessStorage(context)) {

						// Tao link
						String des_path = new TravelDoorConstant()
								.path_feature(cityCode, lan) + imageName;
						
						// The server URL keeps the full file name with extension, while the
						// destination path uses the trimmed name.
						String url = ApiTravelDoor.URL_ANDROID_DATA + "/" + lan + "/"
								+ cityCode + "/feature/" + cFeature.getString(5);
						

						// Down
						TravelDoorUtils.downloadImageFromServer(url, des_path);
						
						// The path is returned right after the download call; if the file is
						// missing, decodeFile in showImage yields null.
						img_path = des_path;						

						// Log
						Log.i("Feature Main", "url: " + url);
						Log.i("Feature Main", "des_path: " + des_path);
					}
				}
				cFeature.close();
				database.close();
				return img_path;
			} catch (Exception e) {
				e.printStackTrace();

				return null;
			}
		}

		protected void showImage(String img_path) {
			try {
				// neu da ton tai --> load image
				if (img_path != null) {
					Bitmap avatar_bm = BitmapFactory.decodeFile(img_path);
					featureTitleImage.setImageBitmap(avatar_bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// ==============================================================================
	private void blur(Bitmap bm) {	
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int blockWidth = metrics.widthPixels;
        int blockHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        		88f, metrics);
        int blurHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        		38f, metrics);

        int bm_width = bm.getWidth();
        int bm_height = bm.getHeight();
        
        float x = (float) blockWidth / bm_width;
        float y = (float) blockHeight / bm_height;
        float scale = x;

        if(y > x) scale = y;
        
        int width = (int) (bm_width * scale);
        int height = (int) (bm_height * scale);
        
        int offsetX = (blockWidth - width) / 2;
        int offsetY = (blockHeight - height) / 2;
        
        featureBg = Bitmap.createBitmap(blockWidth, blockHeight, bm.getConfig()); 

        Canvas canvas = new Canvas(featureBg);
        Matrix matrix = new Matrix(); 
        matrix.postScale(scale, scale); 
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(bm, matrix, null);
        
        // Lays a semi-transparent black layer over the whole block so the header text stands out.
        canvas.drawColor(Color.parseColor("#80000000"));
        
        // Takes the bottom 38dp of featureBg, passed through the same matrix, then blurs it with
        // radius 20 for the strip behind the title.
        blurBg = Bitmap.createBitmap(featureBg, 0, featureBg.getHeight() - blurHeight,
        		blockWidth, blurHeight, matrix, false);
        blurBg = TravelDoorUtils.fastblur(blurBg, (int) 20f);
    }
	
	/*
	 * ====================================================================
	 * ======= SET UP INTRODUCTION
	 * ===================================================================
	 */
	private class SetupInformation extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			pd = ProgressDialog.show(context, "", TravelDoorUtils.getStringWithLan
					(context, "general_loading_", lan) + "...");
		}

		@Override
		protected String doInBackground(String... params) {
			return loadInformation(params);
		}

		@Override
		protected void onPostExecute(String result) {

			showInformation(result);
		}

		/**
		 * Assigns the view fields that showInformation and DownloadTitleIcon use later, then reads
		 * the feature's data into fields. The database is closed in finally even when a query
		 * throws.
		 */
		protected String loadInformation(String... params) {
			// Anh xa
			title = (TextView) findViewById(R.id.feature_main_text);
			back = (ImageView) findViewById(R.id.feature_main_back);
			pastLink = (Button) findViewById(R.id.feature_past_link);
			
			featureTitleHeader = (TextView) findViewById(R.id.feature_title_header);
			featureTitleImage = (ImageView) findViewById(R.id.feature_title_image);
			featureTitleDescription = (TextView) findViewById(R.id.feature_title_description);
			
			listPremiumStore = (LinearLayout) findViewById(R.id.feature_main_list1);
			listNormalStore = (LinearLayout) findViewById(R.id.feature_main_list2);

			String feature = "";

			// Open database
			CreateDatabase database = null;

			try {
				database = new CreateDatabase(FeatureMainActivity.this);
				SQLiteDatabase db = database.open();

				// Neu featureId = 0 -> No query ra feature moi nhat
				// co minh lay duge feature id tu feature list roi, ko can goi lai
				if(featureId == 0){	
					featureId = getFeatureId(db);
				}
				
				// A feature id that is still 0 means the application has no features, so the
				// title, background and store lists are all skipped.
				if(featureId != 0){
					setTitle(db);
				}
				
				return feature;

			} catch (Exception e) {
				e.printStackTrace();

				return "";
			} finally {
				if (database != null)
					try {
						database.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
			}
		}

		protected void showInformation(String textView) {
			// Set text for TextView
			title.setText(volName);
			featureTitleImage.setBackground(new BitmapDrawable(getResources(), featureBg));
			// Shrinks long titles: more than 18 characters gets size 8, 14 to 18 gets 11, and
			// shorter titles keep the layout's size. For example, a 20-character title becomes 8.
			if(featureTitle.length() > 18){
				featureTitleHeader.setTextSize(8f);
			}else if(featureTitle.length() > 13){
				featureTitleHeader.setTextSize(11f);
			}
			featureTitleHeader.setBackground(new BitmapDrawable(getResources(), blurBg));
			featureTitleHeader.setText(featureTitle);

			featureTitleDescription.setText(featureDescription);

			if(oldVolume){
				pastLink.setVisibility(View.GONE);
			}
			
			// Set OnClickListener
			pastLink.setOnClickListener(FeatureMainActivity.this);
			back.setOnClickListener(FeatureMainActivity.this);

			//Check Language
			if(dataApplication.getFlagLan("lan").equals("001")){
				pastLink.setText(getText(R.string.feature_past_link_jp));
			}else{
				pastLink.setText(getText(R.string.feature_past_link_en));
			}
			
			if(featureId != 0){
				// Rows are added only while both lists are empty, so a second pass cannot append
				// duplicate rows.
				if(listPremiumStore.getChildCount() <= 0 
						&& listNormalStore.getChildCount() <= 0){
					// Premium rows are built before normal rows; each call opens its own database
					// connection.
					showList(PREMIUN_STORE);
					showList(NORMAL_STORE);
				}
			}
			
			if (pd != null && pd.isShowing())
				pd.dismiss();
		}
	}
	
	// Xin ma FEATURE pick up cho say nhat
	public int getFeatureId(SQLiteDatabase db) {

		int feature_id = 0;
		Cursor cAccount = null;

		try {
			FeatureDAO fDAO = new FeatureDAO(db);
			cAccount = fDAO.getAllByApplicationIdOrderByDateDescLimit(appId);
			cAccount.moveToFirst();
			if (cAccount.getCount() > 0) {
				feature_id = cAccount.getInt(0);
			}
			cAccount.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feature_id;
	}
	
	/**
	 * Fills featureTitle (column 3), trimmed featureDescription (column 4) and volName from the
	 * feature row. When storage is usable and the column-5 image decodes from local storage, it
	 * also builds the header bitmaps through blur().
	 */
	public void setTitle(SQLiteDatabase db){
		try{
			FeatureDAO fDAO = new FeatureDAO(db);
			Cursor cFeature = fDAO.getAllByFeatureId(featureId);
			
			cFeature.moveToFirst();
			
			if(cFeature.getCount() > 0){	
				if(TravelDoorUtils.canAccessStorage(context)){
					String name = cFeature.getString(5);
					TravelDoorUtils sTravelDoorUtils = new TravelDoorUtils();
					name = sTravelDoorUtils.cutString(name);
					
					String des_path = new TravelDoorConstant()
					.path_feature(cityCode, lan) + name;
					
					Bitmap img = BitmapFactory.decodeFile(des_path);
					
					if (img != null)
						blur(img);
				}
				
				this.featureTitle = cFeature.getString(3);
				// getVolCount reuses the same open database, so it must run before loadInformation
				// closes it.
				this.volName = "Vol." + getVolCount(db);
				
				featureDescription = cFeature.getString(4);
				this.featureDescription = featureDescription.trim();
				
			}				
			
			cFeature.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates one row per store returned for this application, type and feature, then adds it to
	 * the matching list. A row that throws is skipped and the rest still load. i advances only on
	 * success, so the bitmap slots stay packed.
	 */
	public void showList(int type){
		CreateDatabase database = null;
		try {
			database = new CreateDatabase(FeatureMainActivity.this);
			
			SQLiteDatabase db = database.open();
	
			LCO_storeDAO lStoreD = new LCO_storeDAO(db);
			Cursor cStore = lStoreD.getListFeature(appId, type, featureId);
	
			Bitmap[] avatar_bm = new Bitmap[cStore.getCount()];
			
			int i = 0;
			if(cStore.getCount() > 0){
				cStore.moveToFirst();
				
				do{				
					try{					
						final int store_id = cStore.getInt(0);
						String details_ = cStore.getString(1);
						final String store_name = cStore.getString(2);
						// Tao` store image
						String avatarName = cStore.getString(3);
						
						String details =  null;
						
						if(details_.length() > 0){
							// Removes each CR LF pair, then keeps at most 45 characters and adds
							// the three-dots string. A 60-character text becomes its first 45 plus
							// dots; a 10-character one keeps all 10 plus dots. Empty details leave
							// the description null.
							details_ = details_.replaceAll("\\r\\n", "");
							details = details_.substring(0, Math.min(45, details_.length()))
									+ getResources().getString(R.string.general_three_dots);
						}
						
						// Avatar files are stored without the .png extension, so it is stripped to
						// match the local path.
						if(avatarName.contains(".png")){
							avatarName = avatarName.replace(".png", "");
						}
						
						if(TravelDoorUtils.canAccessStorage(context)){	
							String des_path = new TravelDoorConstant()
										.path_people(cityCode, lan) + avatarName;
							
							avatar_bm[i] = BitmapFactory.decodeFile(des_path);
						}	
						
						String layoutName = "feature_list" + type;
						// The layout is looked up by name at run time; an unknown name gives 0 and
						// the inflate throws, skipping that row.
						int layoutId = getResources().getIdentifier(layoutName, "layout", getPackageName());
						// Add an item
						View view = getLayoutInflater().inflate(layoutId, null);
						
						ImageView avatar = (ImageView) view.findViewById(R.id.feature_list_avatar);
						TextView name = (TextView) view.findViewById(R.id.feature_list_title);
						TextView des = (TextView) view.findViewById(R.id.feature_list_discription);
						
						
						if(avatar_bm[i] != null)
							avatar.setImageBitmap(avatar_bm[i]);
						name.setText(store_name);
						des.setText(details);
						
						view.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
								// Go to store_details activity
								TextView tv = (TextView) v.findViewById(R.id.feature_list_title);
								// The title sent on is read back from the tapped row's own
								// TextView; store_id is captured per row.
								String name = tv.getText().toString();
		
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), FeatureSwipeDetailActivity.class);
								intent.putExtra("feature_id", featureId);
								intent.putExtra("store_id", store_id);
								intent.putExtra("title", name);
								startActivityForResult(intent, REQUEST_CODE_BACK_TO_FEATURE_MAIN);
							}
						});
						if(type == PREMIUN_STORE){
							listPremiumStore.addView(view);
						}else if(type == NORMAL_STORE){
							listNormalStore.addView(view);
						}
						
						i = i + 1;
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}while(cStore.moveToNext());
			}
	
			cStore.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (database != null)
				try {
					database.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_BACK_TO_FEATURE_MAIN:
			// An OK result from either child screen keeps refresh false, so onResume does not
			// reload on return.
			if(resultCode == RESULT_OK)
				refresh = false;
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// BaseActivity handles the click first; this screen then handles the two views it
		// registered in showInformation.
		super.onClick(v);

		switch(v.getId()){
		case R.id.feature_past_link:
			Intent intent = new Intent(FeatureMainActivity.this, FeaturePastActivity.class);
			startActivityForResult(intent, REQUEST_CODE_BACK_TO_FEATURE_MAIN);
			break;
		case R.id.feature_main_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed(){
		// With the oldVolumes extra set, back just closes this screen; otherwise it opens
		// TopActivity and then closes this one.
		if(oldVolume){
			finish();
		}else{
			Intent i = new Intent(getApplication(), TopActivity.class);
			startActivity(i);
			finish();
		}
	}
}
