/*
 * Shows the user's coupon point balance and a list of redeemable gifts, keeping a local gift table
 * in step with the server. On creation, InitTask binds the views, reads the app id, language and
 * city code from DataApplication, and then calls processUserPointAndShowGift. That method picks
 * the logged-in or logged-out layout and may start ProcessData, which fetches the point total and
 * then chains ProcessAddPointTask. It also always starts GetGiftFromServer, which merges server
 * gifts into the database, downloads missing images and hands the resulting list to
 * GiftListAdapter. appId, lan, cityCode, myListGift and localGiftHash are shared between these
 * tasks and the UI callbacks.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.GiftBean;
import com.draledor.traveldoor.bean.GotCouponBean;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.GiftDAO;
import com.draledor.traveldoor.database.GotCouponDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.CouponUtils;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DownloadImageTask;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponPointActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	public DataApplication dataApplication;
	private ImageView coupon_point_back;
	private TextView coupon_point_text_title;
	private ImageView coupon_point_help;
	private RelativeLayout coupon_point_line_point;
	private Button coupon_point_btn_login;
	private TextView coupon_point_text_current_point_value;
	private TextView coupon_point_text_current_point_title;
	private TextView coupon_point_text_bar2;
	private ListView coupon_point_list_gift;
	private GiftListAdapter giftListAdapter;
	private Context context;
	private ProgressDialog prog;
	/**
	 * Stays 0 until InitTask.doInBackground reads the current app id, so database queries that
	 * pass appId before then use 0.
	 */
	private int appId=0;
	private String lan;
	private String cityCode;
	/**
	 * The list behind the adapter, replaced wholesale by showGifts. onItemClick indexes into it by
	 * list position.
	 */
	private ArrayList<GiftBean> myListGift = new ArrayList<GiftBean>();
	/**
	 * Local gift rows keyed by _id, filled by listGiftFromDB. loadGifts removes every id the
	 * server still returns and deletes the rest from the database.
	 */
	private HashMap<Integer, GiftBean> localGiftHash = new HashMap<Integer, GiftBean>();
	/**
	 * Passed to startActivityForResult for the login screen. onActivityResult only checks
	 * resultCode, not this value.
	 */
	private final int REQUEST_CODE_LOGIN_ACTIVITY = 2;

	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	/**
	 * Reads the first coupon row for the store and app by fixed column index, 0 through 14, into a
	 * CouponBean. It returns null when no row matches and closes the cursor and database on both
	 * paths.
	 */
	public CouponBean getCouponFromDB(String storeId){
		CreateDatabase db = new CreateDatabase(CouponPointActivity.this);
		CouponDAO couponDAO = new CouponDAO(db.open());
		// Integer.parseInt throws NumberFormatException if storeId is not a decimal integer,
		// before any cursor is opened.
		Cursor cursor = couponDAO.getCouponWithStoreId(Integer.parseInt(storeId), appId);
		CouponBean couponBean = null;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			int _id = cursor.getInt(0);
			String city_code = cursor.getString(1);
			String store_id = cursor.getString(2);
			String title = cursor.getString(3);
			String title_btn = cursor.getString(4);
			String description = cursor.getString(5);
			String image_name = cursor.getString(6);
			String start_date = cursor.getString(7);
			String end_date = cursor.getString(8);
			int state = cursor.getInt(9);
			String creation_date = cursor.getString(10);
			String updated_date = cursor.getString(11);
			String language_code = cursor.getString(12);
			String image_path = cursor.getString(13);
			int level = cursor.getInt(14);
			cursor.close();
			db.close();
			couponBean = new CouponBean(_id,city_code, store_id, title, title_btn, description, image_name, start_date, end_date, state, creation_date, updated_date, language_code, image_path, level);
		}else{
			cursor.close();
			db.close();
		}
		return couponBean;
	}
	
	/**
	 * Reads every gift for the city in the current language, taking fields by column index. As a
	 * side effect it records each row in localGiftHash. Any exception is printed and whatever rows
	 * were read so far are returned; the database is closed in finally.
	 */
	public ArrayList<GiftBean> listGiftFromDB(String city_code){
		ArrayList<GiftBean> listData = new ArrayList<GiftBean>();
		CreateDatabase db = new CreateDatabase(CouponPointActivity.this);
		try {
			GiftDAO giftDAO = new GiftDAO(db.open());
			Cursor cursor = giftDAO.getGiftByCityCode(city_code, lan);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do {
					int _id = cursor.getInt(0);
					String city_code_loc = cursor.getString(1);
					String store_id = cursor.getString(2);
					String title = cursor.getString(3);
					String description = cursor.getString(4);
					String image_name = cursor.getString(5);
					int point = cursor.getInt(6);
					String creation_date = cursor.getString(7);
					String updated_date = cursor.getString(8);
					String language = cursor.getString(9);
					GiftBean giftBean = new GiftBean(_id,city_code_loc,store_id, title, description, image_name, point, creation_date, updated_date, language);
					listData.add(giftBean);
					// A later put with the same _id replaces the earlier entry, so each id appears
					// once.
					localGiftHash.put(_id,giftBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				db.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return listData;
	}
	
	/**
	 * Builds a GotCouponBean from each got-coupon row for appId, in cursor order, and returns an
	 * empty list when there are none.
	 */
	public ArrayList<GotCouponBean> listGotCoupon(ArrayList<String> listUsedCoupon){
		ArrayList<GotCouponBean> listData = new ArrayList<GotCouponBean>();
		CreateDatabase db = new CreateDatabase(CouponPointActivity.this);
		GotCouponDAO gotCouponDAO = new GotCouponDAO(db.open());
		Cursor cursor = gotCouponDAO.getAllCoupon(appId);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				int _id = cursor.getInt(0);
				String store_id = cursor.getString(1);
				String updated_date = cursor.getString(2);
				String state = cursor.getString(3);
				String application_id = cursor.getString(4);
				int points_used = cursor.getInt(5);
					GotCouponBean gotCouponBean = new GotCouponBean(_id, store_id, updated_date, state, application_id, points_used);
					listData.add(gotCouponBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return listData;
	}
	
	/**
	 * Returns each got-coupon row's _id for appId as a decimal string, for example 7 becomes "7".
	 */
	public ArrayList<String> listIdGotCoupon(){
		ArrayList<String> listData = new ArrayList<String>();
		CreateDatabase db = new CreateDatabase(CouponPointActivity.this);
		GotCouponDAO gotCouponDAO = new GotCouponDAO(db.open());
		Cursor cursor = gotCouponDAO.getAllCoupon(appId);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				int _id = cursor.getInt(0);
					listData.add(""+_id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return listData;
	}

	/**
	 * Must run after InitTask has set appId, lan and cityCode, because the gift loading it starts
	 * reads all three.
	 */
	public void processUserPointAndShowGift(){
		int acountId = dataApplication.getAccount_ID("Account_ID");
		// An account id of 0 means no login, so only the login button is shown and no point fetch
		// starts.
		if (acountId==0) {
			coupon_point_btn_login.setVisibility(View.VISIBLE);
			coupon_point_line_point.setVisibility(View.GONE);
		} else {
			coupon_point_btn_login.setVisibility(View.GONE);
			coupon_point_line_point.setVisibility(View.VISIBLE);
			// Without a connection the point is not refreshed, and the cached value below stays on
			// screen.
			if (TravelDoorUtils.checkInternetStatus(context)) {
				new ProcessData(acountId).execute("");
			}
			// Shows the last stored point at once. When ProcessData finishes, it overwrites this
			// with the server value.
			int pointUser = dataApplication.getPointAfterLogin("PointAfterLogin");
			coupon_point_text_current_point_value.setText(""+pointUser);
		}
		
		// update gifts
		new GetGiftFromServer().execute("");
	}
	
	/**
	 * Raw AsyncTask: doInBackground loads gifts off the UI thread, and onPostExecute casts the
	 * result back to ArrayList<GiftBean>.
	 */
	private class GetGiftFromServer extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return loadGifts();
		}
		
		protected void onPostExecute(Object result){
			showGifts((ArrayList<GiftBean>) result);
		}
		
		/**
		 * Returns the server list when online and the request and JSON parse succeed. Otherwise it
		 * returns the local list read first. A database error inside the merge is only printed, so
		 * serverGifts may hold every parsed gift even if saving or deleting failed.
		 */
		protected ArrayList<GiftBean> loadGifts(String... args){
			// Called first so localGiftHash holds the local ids that the server loop will strike
			// off.
			ArrayList<GiftBean> localGifts = listGiftFromDB(cityCode);
			if(TravelDoorUtils.checkInternetStatus(context)){
				try {
					String resultGift = TravelDoorUtils.GetListGift(getApplicationContext(), ""+appId);
					Log.d("CouponPointActivity", "Result form server"+resultGift);
					ArrayList<GiftBean> serverGifts = new ArrayList<GiftBean>();
						JSONObject jsonObject = new JSONObject(resultGift);
						JSONArray jsonArray = jsonObject.getJSONArray("Gift");
						Log.i("GetGiftFromServer", "Total Gift "+jsonArray.length());
			            CreateDatabase db = new CreateDatabase(CouponPointActivity.this);
			            try {
			            	GiftDAO giftDAO = new GiftDAO(db.open());
				            for (int i = 0; i < jsonArray.length(); i++) {
				            	JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								int _id = jsonObject2.getInt("id");
								String storeImageName = "";
								String originalImageName = "";
								// If "image_name" is missing or has no '.', lastIndexOf gives -1
								// and substring(0, -1) throws. Both names then end up "", and the
								// empty name later blocks the download.
								try {										
									originalImageName = jsonObject2.getString("image_name");
									Log.i("", "Original image name "+originalImageName);
									// stored without the file extension
									storeImageName = originalImageName.substring(0, originalImageName.lastIndexOf("."));
								}catch (Exception e) {
									originalImageName = "";
								}
								// updated_date is passed for both the creation and update date
								// fields. image_path is kept in the bean, but the insert below
								// does not store it.
								GiftBean giftBean = new GiftBean(_id, jsonObject2.getString("city_code"), jsonObject2.getString("store_id"),
										jsonObject2.getString("title"), jsonObject2.getString("description"),
										storeImageName, jsonObject2.getInt("point"), 
										jsonObject2.getString("updated_date"), jsonObject2.getString("updated_date"),
										jsonObject2.getString("language_code"), jsonObject2.getString("image_path"));
								serverGifts.add(giftBean);
								//insert into DB
								giftDAO.inserReplaceGift(_id, jsonObject2.getString("city_code"), jsonObject2.getString("store_id"),
										jsonObject2.getString("title"), jsonObject2.getString("description"),
										storeImageName, jsonObject2.getInt("point"), 
										jsonObject2.getString("updated_date"), jsonObject2.getString("updated_date"),
										jsonObject2.getString("language_code"));
								// still on the server, so not deleted below
								localGiftHash.remove(_id);
								Log.i("", "storeImageName "+storeImageName);
								// The target path is the gift directory plus the extension-less
								// name. For example, "a.png" is saved as giftDir + "a".
								String giftDir = new TravelDoorConstant().path_gift(cityCode, lan);
								String targetDirPathExist = giftDir+storeImageName;
								File fileExist = new File(targetDirPathExist);
								boolean isExisted = fileExist.exists();
								// Download image
								if(!isExisted && isInsideDir(giftDir, targetDirPathExist)){
									DownloadImageTask asyncTask = new DownloadImageTask();
									asyncTask.execute(new ApiTravelDoor().path_gift(cityCode, lan, originalImageName), targetDirPathExist);
								}
				            } 
				            // delete if local gift not existed on server
				            for (Iterator<Integer> ite = localGiftHash.keySet().iterator(); ite.hasNext();) {
				            	Integer key = ite.next();
				            	giftDAO.deleteGiftById(key);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}finally{
							try {
								db.close();
							} catch (Exception e3) {
								e3.printStackTrace();
							}
						}		         
					
					return serverGifts;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Reached when offline or when fetching or parsing the server list threw.
			return localGifts;
		}
		
		/**
		 * Replaces the activity's list and sets a new adapter, so the list view and later
		 * onItemClick use the same data.
		 */
		protected void showGifts(ArrayList<GiftBean> myListGift){
			CouponPointActivity.this.myListGift = myListGift;
			giftListAdapter = new GiftListAdapter(myListGift,dataApplication.getCityCode("CityCode"), lan);
			coupon_point_list_gift.setAdapter(giftListAdapter);
			giftListAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Fetches the user's point total in the background and shows a progress dialog while it runs.
	 */
	private class ProcessData extends AsyncTask<String, Void, Integer> {
		private int userId;
		private ProgressDialog progressDialog;
		public ProcessData(int userId) {
			this.userId = userId;
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			int pointUser=0;
			// getPoint turns the raw server response into an int, which is logged and stored
			// before being returned.
			String pointFromServer = TravelDoorUtils.getPointFromServer(""+userId);
			pointUser = TravelDoorUtils.getPoint(pointFromServer);
			Log.i("CouponPointActivity", "Points from Server:"+pointUser);
			// Stored in DataApplication so the next processUserPointAndShowGift call can show it
			// before the network answers.
			dataApplication.setPointAfterLogin("PointAfterLogin", pointUser);	
			return pointUser;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			coupon_point_text_current_point_value.setText(""+result);
			// The draft-coupon step only starts after the point is known and shown. It runs with
			// its own dialog kept in the activity field prog.
			ProcessAddPointTask processAddPointTask = new ProcessAddPointTask(""+userId);
			processAddPointTask.execute("");
			progressDialog.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_", lan)+"...");
			progressDialog.show();
		}
	}
	
	private class ProcessAddPointTask extends AsyncTask<String, Void, String> {
		private String userId;
		public ProcessAddPointTask(String userId) {
			this.userId = userId;
		}

		@Override
		protected String doInBackground(String... args) {
			// Runs CouponUtils.processDraftCoupon for this user with the activity's appId, off the
			// UI thread.
			new CouponUtils(context,appId).processDraftCoupon(userId);
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// prog is shared at activity level, so a second overlapping run would replace the
			// reference before this dismiss.
			prog.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_", lan)+"...");
			prog.show();
		}
	}
	
	/**
	 * The layout is set and loadController called before any view is looked up; the views
	 * themselves are bound later in InitTask.onPreExecute.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.coupon_point);
		super.loadController();
	    dataApplication=(DataApplication)getApplication();
	    dataApplication.setHomeActivity(false);
	    context=this;
	    super.changeImageMenu(1);
	    // A stored flag of 0 opens the explanation screen once, then sets the flag to 1 so later
	    // launches skip it.
	    if (dataApplication.getShowDialogPolicy("ShowDialogPolicy_list_coupon")==0) {
			startActivity(new Intent(getApplication(), CouponExplanationActivity.class));
			dataApplication.setShowDialogPolicy("ShowDialogPolicy_list_coupon", 1);
		}
		InitTask initTask = new InitTask();
	    initTask.execute("");

	}

	/**
	 * Renders each gift's title, cached image and point label. A ViewHolder is kept in each row
	 * view's tag so recycled rows skip findViewById.
	 */
	private class GiftListAdapter extends BaseAdapter {
		ArrayList<GiftBean> myListGift;
		String defaultCityCode;
		String defaultLan;
		/**
		 * Holds only the most recently decoded bitmap; each row's image is decoded again on every
		 * getView.
		 */
		Bitmap bm;
		public GiftListAdapter(ArrayList<GiftBean> listGift,String defaultCityCode,String defaultLan) {
			myListGift = listGift;
			this.defaultCityCode=defaultCityCode;
			this.defaultLan=defaultLan;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, but getView still reads the list directly.
			return myListGift!=null ? myListGift.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return myListGift!=null ? myListGift.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuse an existing item view and its holder
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) CouponPointActivity.this.context
						.getSystemService(CouponPointActivity.this.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.gift_item, parent,
						false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.gift_item_title);
				holder.giftImage = (ImageView) convertView
						.findViewById(R.id.gift_image);
				holder.points = (TextView) convertView
						.findViewById(R.id.gift_point);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GiftBean giftBean = myListGift.get(position);
			
			try {
				holder.title.setText(giftBean.title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String local_city_code = giftBean.city_code;
			// The literal text "null" or an empty string falls back to the adapter's default city
			// code; the language on the next lines works the same way.
			if (local_city_code.equals("null")||local_city_code.equals("")) {
				local_city_code=defaultCityCode;
			}
			String lanStr = giftBean.lan_Code;
			if (lanStr.equals("null")||lanStr.equals("")) {
				lanStr=defaultLan;
			}
			String giftDir = new TravelDoorConstant().path_gift(local_city_code, lanStr);
			String giftImagePath = giftDir+giftBean.image_name;
			// The file is only decoded when its path stays inside the gift directory. Otherwise
			// the image is cleared, so a recycled row does not keep an old picture.
			bm = isInsideDir(giftDir, giftImagePath) ? BitmapFactory.decodeFile(giftImagePath) : null;
		    if (bm!=null) {
		    	holder.giftImage.setImageBitmap(bm);
			} else {
				holder.giftImage.setImageDrawable(null);
			}
								
			// A cost of 0 shows "Free"; any other value shows, for example, "50 pts".
			if (giftBean.point != 0) {
				holder.points.setText("" + giftBean.point+" pts");
			} else {
				holder.points.setText("Free");
			}

			return convertView;
		}

	}

	
	/**
	 * Compares canonical paths, which resolve "..", so "dir/../x" is judged by where it really
	 * points. The separator suffix keeps "dir2/x" from matching base "dir". An IOException counts
	 * as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Per-row view references stored in the row's tag by GiftListAdapter.getView.
	 */
	static class ViewHolder {
		public ImageView giftImage;
		public TextView title;
		public TextView points;

	}
	
	
	/**
	 * Returns to the activity for the last tab. If that class name cannot be loaded, it goes to
	 * TopActivity.
	 */
	@Override
	public void onBackPressed() {
		String currentClassName = TravelDoorUtils.getTabClassName(dataApplication.getLastTabView());
		Intent intent = new Intent(getApplication(), TopActivity.class);
		try {
			intent = new Intent(getApplication(), Class.forName(currentClassName));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Tells the target screen not to refresh on arrival.
		intent.putExtra("refresh",false);
        startActivity(intent);
        finish();	
        overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.coupon_point_back:
			onBackPressed();
			break;
		case R.id.coupon_point_help:
			startActivity(new Intent(getApplication(), CouponExplanationActivity.class));
			break;
		// Login is started for a result, so onActivityResult can refresh points and gifts on
		// success.
		case R.id.coupon_point_btn_login:			
			Intent intent = new Intent(getApplication(), LoginTravelDoorActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LOGIN_ACTIVITY);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps while the list is empty; otherwise the gift at that position is passed to
		// GiftActivity field by field.
		if (!(myListGift.size()>0)) return;
	    
	    Bundle bundle = new Bundle();
		GiftBean giftBean = myListGift.get(position);
		bundle.putString("lanCode", giftBean.lan_Code);
		bundle.putString("cityCode", giftBean.city_code);
		bundle.putInt("coupon_point", giftBean.point);
		bundle.putString("giftTitle",giftBean.title);
		bundle.putInt("giftId", giftBean._id);
		bundle.putString("giftDescription", giftBean.description);
		bundle.putString("giftImage", giftBean.image_name);
		bundle.putString("storeId", giftBean.store_id);
		Intent intent = new Intent(getApplication(), GiftActivity.class);
		intent.putExtra("fromSlideMenu", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	

	
	/**
	 * Splits startup into three steps. onPreExecute binds views and listeners on the UI thread,
	 * doInBackground reads the stored settings, and onPostExecute applies the language and loads
	 * data.
	 */
	private class InitTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			// These three fields are only valid once this has run. processUserPointAndShowGift is
			// therefore called from onPostExecute, not from onCreate.
			appId=dataApplication.getCurrentAppId("CurrentAppId");					
			lan=dataApplication.getFlagLan("lan");
			cityCode = dataApplication.getCityCode("CityCode");
			return "";
		}

		@Override
		protected void onPreExecute() {
			coupon_point_back = (ImageView) findViewById(R.id.coupon_point_back);
			coupon_point_text_title = (TextView) findViewById(R.id.coupon_point_text_title);
			coupon_point_help = (ImageView) findViewById(R.id.coupon_point_help);
			coupon_point_line_point = (RelativeLayout) findViewById(R.id.coupon_point_line_point);
			coupon_point_btn_login = (Button) findViewById(R.id.coupon_point_btn_login);
			coupon_point_text_current_point_value = (TextView) findViewById(R.id.coupon_point_text_current_point_value);
			coupon_point_text_current_point_title = (TextView) findViewById(R.id.coupon_point_text_current_point_title);
			coupon_point_text_bar2 = (TextView) findViewById(R.id.coupon_point_text_bar2);
			coupon_point_list_gift = (ListView) findViewById(R.id.coupon_point_list_gift);
			coupon_point_text_current_point_title.setTextColor(Color.rgb(22, 111, 177));
			coupon_point_back.setOnClickListener(CouponPointActivity.this);
			coupon_point_help.setOnClickListener(CouponPointActivity.this);
			coupon_point_btn_login
					.setOnClickListener(CouponPointActivity.this);
			coupon_point_list_gift
					.setOnItemClickListener(CouponPointActivity.this);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Language code "001" selects the _jp strings; any other code gets the _en strings.
			if(lan.equals("001")){
				coupon_point_text_title.setText(getText(R.string.coupon_point_title_jp));
				coupon_point_text_current_point_title.setText(getText(R.string.coupon_point_point_jp));
				coupon_point_text_bar2.setText(getText(R.string.coupon_point_bar_jp));
				coupon_point_btn_login.setText(getText(R.string.top_facebook_signin_jp));
			}else{
				coupon_point_text_title.setText(getText(R.string.coupon_point_title_en));
				coupon_point_text_current_point_title.setText(getText(R.string.coupon_point_point_en));
				coupon_point_text_bar2.setText(getText(R.string.coupon_point_bar_en));
				coupon_point_btn_login.setText(getText(R.string.top_facebook_signin_en));
			}
			
			processUserPointAndShowGift();
		}
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads login state, points and gifts whenever a started activity returns RESULT_OK,
		// whatever the request code.
		if (resultCode == RESULT_OK) {
			processUserPointAndShowGift();
		}
	}
	

}
