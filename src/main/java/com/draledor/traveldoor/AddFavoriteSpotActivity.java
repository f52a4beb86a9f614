/*
 * Lets the user name a spot on the map and save it as a favorite, either renaming an existing
 * entry or inserting a new one at the coordinates passed in. onCreate reads the extras geoPoint,
 * fav_name and fav_id into fields, then initIcon wires the views and either shows the passed name
 * or starts LocationNameTask to suggest one. The task reverse-geocodes geoPoint and, if that
 * yields nothing, builds a default name from the highest number already used after the prefix.
 * Saving runs validateForm, which copies the typed text into favoriteName, then writes through
 * StoreDAO and closes the screen.
 */
package com.draledor.traveldoor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.reversegeocode.SKReverseGeocoderManager;

import jp.co.jaldevik.portal.R;

public class AddFavoriteSpotActivity extends BaseActivity {

	private Context context;
	private int appId;
	private EditText add_favorite_spot_input_name;
	/**
	 * Two numbers separated by a colon; the task parses part 0 and part 1 as doubles, and the
	 * insert stores the string unchanged.
	 */
	private String geoPoint;
	String favoriteName;
	private Intent thisIntent;
	String storeCode;
	/**
	 * Set in initIcon before the task starts, because the task both matches stored names against
	 * it and builds the suggested name from it.
	 */
	String defaultNamePrefix;
	int storeType = 0;
	int storeCategory = 0;
	/**
	 * Only values above zero take the rename path in saveStore; Bundle.getInt returns 0 when
	 * fav_id is absent, which also leads to an insert.
	 */
	int favoriteId = -1;
	/**
	 * Highest number found after the prefix in stored names; the background task writes it, and
	 * the suggestion uses it plus one.
	 */
	int maxDefaultNameNumber = 0;
	
	public void initIcon(){
		ImageView add_favorite_spot_back = (ImageView) findViewById(R.id.add_favorite_spot_back);
		ImageView add_favorite_spot_save = (ImageView) findViewById(R.id.add_favorite_spot_save);
		TextView add_favorite_spot_text = (TextView) findViewById(R.id.add_favorite_spot_text);
		
		add_favorite_spot_input_name = (EditText) findViewById(R.id.add_favorite_spot_input_name);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(add_favorite_spot_input_name, InputMethodManager.SHOW_IMPLICIT);
		add_favorite_spot_input_name.requestFocus();
		
		add_favorite_spot_input_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Saves on a hardware Enter key-down or on the keyboard's Done action; returning
		        // false leaves the event unconsumed, so default handling still runs.
		        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		        	saveStore();
		        }
				return false;
			}
		  });
		
		//add listener to button back and save
		add_favorite_spot_back.setOnClickListener(this);
		add_favorite_spot_save.setOnClickListener(this);

		// When the language flag is "001", the _jp title and hint are used, and the prefix matches
		// the hint; otherwise the prefix comes from add_favorite_spot_fave_en, not from the hint
		// string.
		if(dataApplication.getFlagLan("lan").equals("001")){
			add_favorite_spot_text.setText(getText(R.string.add_favorite_spot_title_jp));
			add_favorite_spot_input_name.setHint(R.string.add_favorite_spot_hint_jp);
			defaultNamePrefix = getResources().getString(R.string.add_favorite_spot_hint_jp);
		}else{
			add_favorite_spot_text.setText(getText(R.string.add_favorite_spot_title_en));
			add_favorite_spot_input_name.setHint(R.string.add_favorite_spot_hint_en);
			defaultNamePrefix = getResources().getString(R.string.add_favorite_spot_fave_en);
		}
		
		// A name passed in is shown as is; otherwise the task suggests one. The task needs
		// geoPoint and defaultNamePrefix, both set before this point.
		if(favoriteName!=null) {
			add_favorite_spot_input_name.setText(favoriteName);
		} else {
			new LocationNameTask().execute("");
		}
	}
	
	@Override
	public void onBackPressed() {
		// With fromActivity, the map is reopened from this intent; otherwise the caller gets
		// RESULT_CANCELED. Both paths then finish with the slide-out animation.
		if (thisIntent.hasExtra("fromActivity")) {
			startActivity(TravelDoorUtils.BackToMapWithInfo(thisIntent, getApplication()));
		} else {
			setResult(RESULT_CANCELED);
			Toast.makeText(context, TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")), Toast.LENGTH_SHORT).show();
		}
		finish();
		this.overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_favorite_spot_back:
			onBackPressed();
			break;
		case R.id.add_favorite_spot_save:
			saveStore();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_favorite_spot);
		overridePendingTransition(R.anim.slide_in_bottom, 0);
		dataApplication.setHomeActivity(false);
		appId = dataApplication.getCurrentAppId("CurrentAppId");
		context = this;
		
		thisIntent = getIntent();
		Bundle bundle = thisIntent.getExtras();
		if(bundle!=null) {
			geoPoint = bundle.getString("geoPoint");
			favoriteName = bundle.getString("fav_name");
			favoriteId = bundle.getInt("fav_id");
		}
		initIcon();
	}
	
	@Override
	protected void onStart() {
		trackFirebaseAnalyticsEvent("pages_function", "pages_function", "Add to Favorite on Map");
		super.onStart();
	}
	
	/**
	 * Validates the form, inserts or renames the favorite spot and closes this screen.
	 */
	public void saveStore(){
		if(validateForm()){
			int result = -1;
			CreateDatabase createDatabase = new CreateDatabase(this);
			try {
				StoreDAO storeData = new StoreDAO(createDatabase.open());
				// A positive fav_id renames that row, keeping its coordinates; any other value
				// inserts a new row at geoPoint.
				if(favoriteId>0) {
					result = storeData.updateStoreNameById(favoriteName, favoriteId);
					setResult(RESULT_OK);
				} else {
					result = (int) storeData.insertStore(0, favoriteName, storeType, "employee_no", null, 
								"fund_no", "image_path",
								"thumb_path", geoPoint, "city",
								"0", dataApplication.getAccount_ID("Account_ID") + "", appId + "", "updated_cnt",
								0, "inserted_date", "updated_date",
								storeCategory, null, storeCode, 0, "create_avatar", 
								"create_name", "create_date", "", "", null, "0", 0);
				}
				String msg = "";
				// Only a positive result shows the success toast; the screen closes either way.
				if(result > 0){
					if (dataApplication.getFlagLan("lan")
							.equals("001")) {
						msg = getResources().getString(R.string.add_favorite_spot_save_successfully_jp);
					} else {
						msg = getResources().getString(R.string.add_favorite_spot_save_successfully_en);
					}
					//Display Toast
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				if (thisIntent.hasExtra("fromActivity")) {
					startActivity(TravelDoorUtils.BackToMapWithInfo(thisIntent, getApplication()));
				} else {
					setResult(RESULT_OK);
				}
				Toast.makeText(context, TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")), Toast.LENGTH_SHORT).show();
				finish();
				this.overridePendingTransition(0, R.anim.slide_out_bottom);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Runs on success and failure alike, so the database opened above is always
				// closed.
				createDatabase.close();
			}
		}
	}
	
	/**
	 * verify form
	 * @return false and shows an alert if the name is empty
	 */
	public boolean validateForm() {
		boolean isOK = true;
		String alert = "";
		// Also feeds saveStore, which writes favoriteName, so this must run before the write. Only
		// the empty string fails: a single space is not equal to "" and passes.
		favoriteName = add_favorite_spot_input_name.getText().toString();
		if (favoriteName.equals("")) {
			if (dataApplication.getFlagLan("lan").equals(
					"001")) {
				alert = getString(R.string.add_favorite_spot_alert_jp);
			} else {
				alert = getString(R.string.add_favorite_spot_alert_en);
			}
			TravelDoorUtils.showDialog(alert, context);
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Runs off the main thread; the database and geocoder calls happen in doInBackground, and only
	 * onPostExecute touches the view.
	 */
	private class LocationNameTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			String name = "";
			try{
				// Example: "35.1:139.2" becomes a coordinate of 35.1 and 139.2. A null geoPoint or
				// one without a colon throws, which is caught and leaves name empty, so the
				// numbered fallback runs.
				SKCoordinate poiCoordinate = new SKCoordinate(Double.parseDouble(geoPoint.split(":")[0].trim()), Double.parseDouble(geoPoint.split(":")[1].trim()));
				name = SKReverseGeocoderManager.getInstance().reverseGeocodePosition(poiCoordinate).getName();
			} catch(Exception ex){
				ex.printStackTrace();
			}
			//No address found: use the prefix with the next free number
			if(name.length()<1){
				CreateDatabase createDatabase = new CreateDatabase(
						AddFavoriteSpotActivity.this);
				try {
					StoreDAO favoriteData = new StoreDAO(createDatabase.open());
					// Column 2 of each row is the favorite's name; every stored favorite of the
					// current app is scanned.
					Cursor cursor = favoriteData.getAllMyMapStoreByApplicationId(appId);
					if(cursor.moveToFirst()){
						do {
							String faveName = cursor.getString(2);
							Log.i("","faveName: "+faveName);
							if(faveName.contains(defaultNamePrefix)){
	                            try{
	                                //keep only the digits after the last occurrence of the prefix
	                                int pos = faveName.lastIndexOf(defaultNamePrefix);
	                                // Example with prefix "Fav": "My Fav 12a" keeps "12a", then
	                                // "12", giving 12. A match with no digits after the prefix
	                                // gives "", parseInt throws, and that row is skipped.
	                                faveName = faveName.substring(pos + defaultNamePrefix.length()).trim();
	                                faveName = faveName.replaceAll("[^0-9]", "");
	                                int number = Integer.parseInt(faveName);
	                                if(number>maxDefaultNameNumber){
	                                	maxDefaultNameNumber = number;
	                                }
	                            }catch (Exception ex){
	                            	ex.printStackTrace();
	                            }
							}
							
						} while (cursor.moveToNext());
					}
					// With stored names "Fav 1" and "Fav 3", the max is 3 and the suggestion is
					// "Fav 4"; with no matches it is "Fav 1". A database failure skips this and
					// returns "".
					name = defaultNamePrefix+" "+(maxDefaultNameNumber+1);
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					createDatabase.close();
				}
			}
			return name;
		}		
		
		@Override
		protected void onPostExecute(final String name) {
			// Fills the field only if nothing was typed while the task ran.
			if (add_favorite_spot_input_name.getText().length() == 0) {
				add_favorite_spot_input_name.setText(name);
			}
		}

	}
	
}
