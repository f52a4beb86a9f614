/*
 * Lists the favorite stores saved in the local database for the current application id, inflating
 * one row per cursor record. Tapping a row has two outcomes. If the screen was opened with
 * "fromActivity", it returns to the map with marker and center extras; otherwise it hands "fav_id"
 * back to the caller as a result. A long press offers edit and delete, unless the screen was
 * opened for routing. Edit opens AddFavoriteSpotActivity and reloads when that returns OK; delete
 * removes the row in a background task and then reloads. A "BookMarkActivity" broadcast also
 * triggers a reload. The listing writes the id-to-name map that the edit action reads later.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.SKCoordinate;

import java.util.HashMap;

import jp.co.jaldevik.portal.R;

/**
 * Favorite activity to show the favorite list
 */

public class FavoriteActivity extends BaseActivity {

	/** =======================================
	 * Declare Variables
	 * =====================================*/

	// View variables
	private ScrollView favorite_scrollview;
	/**
	 * Container for the inflated rows; it is emptied at the start of every reload so rows are not
	 * duplicated.
	 */
	private LinearLayout favorite_list;
	/**
	 * Shown in place of the scroll view when the query returns no rows.
	 */
	private LinearLayout favorite_empty_layout;

	// Objects
	public Context context;

	// Intent
	private Intent thisIntent;

	// Language
	private String lang;

	// Favorite items ID to use
	private HashMap<Integer, String> favHash;
	/**
	 * Running row index used as each row's view id; reset to 0 before every listing.
	 */
	private int count1;

	/** =======================================
	 * init() - view
	 * =====================================*/
	private void init() {
		favorite_scrollview = (ScrollView) findViewById(R.id.favorite_scrollview);
		favorite_list = (LinearLayout) findViewById(R.id.favorite_list);
		favorite_empty_layout = (LinearLayout) findViewById(R.id.favorite_empty_layout);
		
		TextView headerText = (TextView) findViewById(R.id.favorite_text);
		
		ImageView back = (ImageView) findViewById(R.id.favorite_back);
		back.setOnClickListener(this);
		
		// Read once here and reused later by the row menus, the empty-list text and the delete
		// progress message.
		lang =	dataApplication.getFlagLan("lan");
		
		if (lang.equals("001")){
			headerText.setText(getText(R.string.favorite_title_jp));
		}else{
			headerText.setText(getText(R.string.favorite_title_en));
		}
	}
	
	/** =======================================
	 * This method will be called when an Activity you launched exits, giving you the requestCode 
	 * you started it with, the resultCode it returned, and any additional data from it. 
	 * The resultCode will be RESULT_CANCELED if the activity explicitly returned that, 
	 * didn't return any result, or crashed during its operation.
	 * =====================================*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the edit request is handled. The list is rebuilt just when the edit screen returns
		// RESULT_OK, and other request codes are ignored.
		switch (requestCode) {
		case TO_EDIT_FAV:
			if (resultCode == RESULT_OK) {
				showListStore();
			}
			break;
		}
	}

	/** =======================================
	 * onBackPressed()
	 * =====================================*/
	@Override
	public void onBackPressed() {
		
		// Launched from the map flow: go back through BackToMapWithInfo. Otherwise return
		// RESULT_CANCELED to the caller and show a loading toast.
		if (thisIntent.hasExtra("fromActivity")) {
		
			startActivity(TravelDoorUtils.BackToMapWithInfo(thisIntent, getApplication()));
		}
		else{
			setResult(RESULT_CANCELED);
			Toast.makeText(context, TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")), Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	/** =======================================
	 * showListStore - show all of the stores in the database
	 * =====================================*/
	public void showListStore()
	{	
		// 重複したアイテムが表示されないようにする
		favorite_list.removeAllViews();
			
		// A new helper is opened on each call and closed in the finally block, even when the query
		// throws.
		CreateDatabase dbHelper = new CreateDatabase(this);
			
			try {
				StoreDAO storeDAO = new StoreDAO(dbHelper.open());
				// The columns are read by position: 0 is the store id, 2 is the name and 9 is the
				// location string.
				Cursor cursor = storeDAO.getAllMyMapStoreByApplicationId(dataApplication.getCurrentAppId("CurrentAppId"));
				if(cursor.moveToFirst()) { 
					favorite_scrollview.setVisibility(View.VISIBLE);
					favorite_empty_layout.setVisibility(View.GONE);
					count1 = 0;
					do {
						//title of each item
						String storename = cursor.getString(2); 
						
						//putting the layout for each item on the data in cursor
				        View myItem = getLayoutInflater().inflate(R.layout.favorite_item, favorite_list, false);
			        	        	
				        //title of a layout
				        TextView itemText = (TextView) myItem.findViewById(R.id.item_title);
				        itemText.setText(storename);

				        //fav_id as a tag
				        final int storeId = cursor.getInt(0);				      
				        // Captured as final so the click listener below can turn it into a
				        // coordinate later.
				        final String storeLocation = cursor.getString(9);
				  
				        myItem.setId(count1);
				        // The database id kept as the tag is read back by the long-press handler
				        // to choose the record to edit or delete.
				        myItem.setTag(storeId);
				        // An entry for the same id is overwritten, and edit looks up the name to
				        // prefill by id.
				        favHash.put(storeId, storename);

						myItem.setOnClickListener(new View.OnClickListener(){

							public void onClick(View v) {
								SKCoordinate coordinate = TravelDoorUtils.stringToSKCoord(storeLocation);
								// The single coordinate is wrapped in square brackets to form the
								// marker list passed as "DropMarkers". "MapCenter" joins latitude
								// and longitude with a colon, so latitude 35.6 and longitude 139.7
								// give "35.6:139.7".
								String storeMarkerString = "[" + coordinate.toString() + "]";
								
								if (thisIntent.hasExtra("fromActivity")) {
									thisIntent.putExtra("DropMarkers", storeMarkerString);
									thisIntent.putExtra("MapCenter", coordinate.getLatitude() + ":" + coordinate.getLongitude());
									Intent newIntent = TravelDoorUtils.BackToMapWithInfo(thisIntent, getApplication());
									// The routing extras from the caller are copied only when the
									// caller asked for routing.
									if(thisIntent.getBooleanExtra("forRouting", false)){
										newIntent.putExtra("forRouting", thisIntent.hasExtra("forRouting"));
										newIntent.putExtra("prevCoord", thisIntent.getStringExtra("prevCoord"));
										newIntent.putExtra("prevDrawable", thisIntent.getIntExtra("prevDrawable", 0));
										newIntent.putExtra("prevNoOfStore", thisIntent.getIntExtra("prevNoOfStore", 0));
									}
									startActivity(newIntent);
								}
								else{
									Intent resultsIntent = new Intent();
									// The caller learns that a favorite was chosen and receives
									// its database id.
									resultsIntent.putExtra("Favorite", true);
									resultsIntent.putExtra("fav_id", storeId);
									setResult(RESULT_OK, resultsIntent);
									Toast.makeText(context, TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")), Toast.LENGTH_SHORT).show();
								}						
								finish();
							}
						});

						// forRouting is set in onCreate before showListStore runs, so rows listed
						// for routing get no edit/delete menu.
						if (!forRouting) {
					        //long click listener to a particular layout rather than a tag only
					        myItem.setOnLongClickListener(new View.OnLongClickListener() {

								public boolean onLongClick(final View v) {
									//list dialog 
									final String[] menuList = { TravelDoorUtils.getStringWithLan(context, "favorite_edit_", lang), TravelDoorUtils.getStringWithLan(context, "favorite_delete_", lang) };
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, menuList);
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setAdapter(adapter, new DialogInterface.OnClickListener() {   
										
										public void onClick(DialogInterface dialog, int which) {
											
											// fav_id
											int fav_id = (Integer)v.getTag();
											
						    				switch(which){
						    				case 0: // 編集
						    					// 新規登録画面へ
						    					Intent intent = new Intent(FavoriteActivity.this, AddFavoriteSpotActivity.class);
					    						intent.putExtra("fav_id", fav_id);
					    						intent.putExtra("fav_name", favHash.get(fav_id));
					    						
					    						// Started for a result with TO_EDIT_FAV so that
					    						// onActivityResult reloads the list after a
					    						// successful edit.
					    						startActivityForResult(intent, TO_EDIT_FAV);
												
						    					break;

						    				case 1: // 削除
						    					// The delete runs off the UI thread. The string
						    					// argument only fills the AsyncTask parameter and is
						    					// not read by the delete.
						    					DeleteFavoriteDBAsyncTask asyncTask = new DeleteFavoriteDBAsyncTask(fav_id);
				                                asyncTask.execute(new String[]{""});
						    					
						    					break;
						    				}
										}
									});
									builder.create().show();
									
									return true;
								}

				            });
						}
				        //adding view
				        favorite_list.addView(myItem);
				        count1++;
				        
					} while (cursor.moveToNext());
				} else {
					favorite_scrollview.setVisibility(View.GONE);
					favorite_empty_layout.setVisibility(View.VISIBLE);
					TextView empty_text_1 = (TextView) findViewById(R.id.favorite_empty_top_text);
					TextView empty_text_2 = (TextView) findViewById(R.id.favorite_empty_bottom_text);
					
					// The empty-state texts follow the same "001" Japanese, otherwise English rule
					// as the header.
					if (lang.equals("001")){
						empty_text_1.setText(this.getResources().getString(R.string.favorite_no_saved_location_jp));
						empty_text_2.setText(this.getResources().getString(R.string.favorite_saved_location_instru_jp));
					}else{
						empty_text_1.setText(this.getResources().getString(R.string.favorite_no_saved_location_en));
						empty_text_2.setText(this.getResources().getString(R.string.favorite_saved_location_instru_en));
					}					
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				dbHelper.close();
			}
	}
	
	
	/** =======================================
	 * DeleteFavoriteDBAsyncTask: Delete favorite in db in the background
	 * =====================================*/

	private class DeleteFavoriteDBAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Database id of the favorite to remove, fixed when the task is created.
		 */
		private int favId;
		
		public DeleteFavoriteDBAsyncTask(int id){
			favId = id;
		}

		protected void onPreExecute() {
			// Shown on the UI thread before the background delete starts and dismissed in
			// onDeleteFinished after the list is rebuilt.
			prog = new ProgressDialog(context);
			String message = (String) getText(R.string.select_country_delete_en);
			if (lang.equals("001")) message = (String) getText(R.string.select_country_delete_jp);
			prog.setMessage(message);
			prog.show();
		}

		protected String deleteFavoriteInBackground(String... params) {
		
			CreateDatabase dbHelper = new CreateDatabase(context);
	    	try {
	    		StoreDAO storeDAO = new StoreDAO(dbHelper.open());
	    		// Any failure is printed and swallowed, and the list is still reloaded afterwards.
	    		storeDAO.deleteStoreById(favId);
	    	} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				dbHelper.close(); 
			}
	    	
			return null;
		}

		/**
		 * Runs on the UI thread, where showListStore is allowed to change the views.
		 */
		protected void onPostExecute(String result) {
			onDeleteFinished(result);
		}

		protected void onDeleteFinished(String result) {
			// Reset listview
			showListStore();

			prog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			return deleteFavoriteInBackground(params);
		}
		
	}
	
	public DataApplication dataApplication;
	private ProgressDialog prog;

	/**
	 * Request code that links the edit launch to its handling in onActivityResult.
	 */
	final private int TO_EDIT_FAV = 21;
	/** =======================================
	 * True when the list is opened for routing;
	 * long click editing is then disabled
	 * =====================================*/
	public boolean forRouting = false;
	/** =======================================
	 * onCreate
	 * =====================================*/
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.favorite);
				
        dataApplication =(DataApplication) getApplication();
        dataApplication.setHomeActivity(false);
        
        context = this; 

		// Main init
		init();	
		
		// intent
		thisIntent = getIntent();
		
		// Without the extra, forRouting keeps its false default, so long-press editing stays
		// enabled.
		if (thisIntent.hasExtra("forRouting")) {
			forRouting = thisIntent.getBooleanExtra("forRouting", false);
		}
		
		// Reset hashmap
		favHash = new HashMap<Integer, String>();
		
		// Set list view
		showListStore();
		
		// register to receive info to refresh
		registerReceiver(favoriteReceiver, favoriteFilter);
	}
	
	/**
	 * Matches broadcasts whose action string is exactly "BookMarkActivity".
	 */
	IntentFilter favoriteFilter = new IntentFilter("BookMarkActivity");

	/**
	 * On "BookMarkActivity", this clears the shown items, resets the id counter and reloads them
	 * from the database.
	 */
	BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
           
           	// Clears the rows and the index counter, then rebuilds the list from the database.
           	if(action.equals("BookMarkActivity")){
        		System.out.println("--------------cuongpm----------------");
        		favorite_list.removeAllViewsInLayout();
        		count1=0;
        		showListStore();
        	}
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // un-register
        unregisterReceiver(favoriteReceiver);
    }
    
    	   
	@Override
    public void onClick(View v) {
		super.onClick(v);
		 // Only the back image is registered in init(); every other id is ignored.
		 switch(v.getId()) {
		 
			case R.id.favorite_back:
				onBackPressed();
				break;	
									
			default:
			break;
		}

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
