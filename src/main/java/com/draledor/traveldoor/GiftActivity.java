/*
 * Shows one gift passed in through the launching intent and lets a logged-in user redeem it with
 * points. onCreate reads the extras into fields, loads the gift image from a city- and
 * language-specific folder with a bundled drawable as fallback, and hides the store button or the
 * redeem button when the local store lookup or the point value rules them out. Pressing the redeem
 * button checks the account and the point balance against the gift's cost, asks for confirmation
 * and runs ProcessUsePointTask, which posts the request through usePoint on a background thread
 * and reports the parsed status in a dialog. Language flag "001" picks the _jp strings throughout,
 * any other value the _en ones.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.GiftDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.IOException;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back, btn1, btn2, imageGift;
	private TextView tvTitle, tvTitleDetail, tvDescrition, tvHighLight,  text_btn1,  text_btn2;
	/**
	 * Filled from the intent extras in onCreate; the empty defaults stand only when no extras are
	 * passed at all.
	 */
	private String cityCode = "", lanCode = "", titleGift = "",
			descriptionGift = "", imageGiftName = "";
	/**
	 * point is the gift cost from the intent and the fallback when the database has none; without
	 * extras giftId stays -1 and store_id stays 0. userId is overwritten with the account id when
	 * the redeem button is pressed, and that value is what gets sent.
	 */
	private int point = 0, giftId = -1, store_id = 0 , userId = 0;
	private Bitmap bm;
	private Context context;
	/**
	 * Set by ProcessUsePointTask.onPreExecute and dismissed by its onPostExecute; this field is
	 * how the two callbacks share one progress dialog.
	 */
	private ProgressDialog prog;
	
	/**
	 * Request code for the login screen started from showAlert; onActivityResult matches it but
	 * takes no action.
	 */
	private final int REQUEST_CODE_LOGIN_ACTIVITY      = 1;
	private boolean fromSlideMenu = false;
	
	public DataApplication dataApplication;
	
	//show alert dialog
	private void showAlert(){
		//plus the number of visit gift
		int visitFrequence = dataApplication.getVisitFrequency();
		// The visit count rises on each call, before any dialog is built, so it grows even when
		// the user cancels the prompt.
		dataApplication.setVisitFrequency(visitFrequence + 1);
		
		String messageComt = "", textOk = "", textCancel = "";
		if(dataApplication.getFlagLan("lan").equals("001")){
			messageComt = (String) getText(R.string.gift_login_alert_jp);
			textOk = (String) getText(R.string.add_comment_alert_positive_jp);
			textCancel = (String) getText(R.string.add_comment_alert_negative_jp);
		}else{
			messageComt = (String) getText(R.string.gift_login_alert_en);
			textOk = (String) getText(R.string.add_comment_alert_positive_en);
			textCancel = (String) getText(R.string.add_comment_alert_negative_en);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageComt).setPositiveButton(textOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		    	 // The review flag is set before the login screen opens, whatever way the login
		    	 // later ends.
		    	 dataApplication.setReviewFlg(1);
				 try {
					Intent addComment = new Intent() ;
					addComment.setClass(getApplication() , LoginTravelDoorActivity.class) ;	
					startActivityForResult(addComment, REQUEST_CODE_LOGIN_ACTIVITY);
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("Cannot load page!")
					       .setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.cancel();
					           }
					       });
					builder.show();
				}	
		    }
		}).setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	
		    }
		}).setCancelable(true).create().show();
	}
	

	/**
	 * Check store ID
	 */
	public int checkStore() {
		// Looks up store_id in the local store table and returns column 0 of the first row, or 0
		// when there is no row; onCreate compares this with the current app id. The database is
		// opened and closed within this one call.
		CreateDatabase cd = new CreateDatabase(this);
		LCO_storeDAO dao = new LCO_storeDAO(cd.open());
		int id = 0;
		Cursor cr = dao.getAppFromLCO_store(store_id);
		cr.moveToFirst();
		// The row count, not the result of moveToFirst, decides whether column 0 is read, so an
		// empty result leaves id at 0.
		if (cr.getCount() > 0) {
			id = cr.getInt(0);
		}
		cr.close();
		cd.close();
		return id;
	}

	/**
	 * Initial icon image
	 */
	public void initIcon() {
		text_btn1 = (TextView) findViewById(R.id.gift_btn1_text);
		text_btn2 = (TextView) findViewById(R.id.gift_btn2_text);
		tvTitle = (TextView) findViewById(R.id.gift_text_title);
		tvTitleDetail = (TextView) findViewById(R.id.gift_text_title_detail);
		tvDescrition = (TextView) findViewById(R.id.gift_text_description);
		tvHighLight = (TextView) findViewById(R.id.gift_text_highlight);
		imageGift = (ImageView) findViewById(R.id.gift_image);
		back = (ImageView) findViewById(R.id.gift_back);
		btn1 = (ImageView) findViewById(R.id.gift_btn1);
		btn2 = (ImageView) findViewById(R.id.gift_btn2);
		
		// Hidden when the screen was opened from the slide menu, so fromSlideMenu must be read
		// before this method runs.
		RelativeLayout rlMenuBottom = (RelativeLayout) findViewById(R.id.driver_info_menu_bottom);
		if(fromSlideMenu){
			rlMenuBottom.setVisibility(View.GONE);
		}
		

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		back.setOnClickListener(this);
		
		if(dataApplication.getFlagLan("lan").equals("001")){
			tvHighLight.setText(getText(R.string.gift_highlight_jp));
		}else{
			tvHighLight.setText(getText(R.string.gift_highlight_en));
		}
		
		// Labels are picked by TravelDoorUtils.getStringWithLan from a name prefix and the current
		// language flag, using the stored context.
		text_btn1.setText(TravelDoorUtils.getStringWithLan(context, "gift_detail_", dataApplication.getFlagLan("lan")));
		text_btn2.setText(TravelDoorUtils.getStringWithLan(context, "gift_use_point_", dataApplication.getFlagLan("lan")));
		tvTitle.setText(TravelDoorUtils.getStringWithLan(context, "gift_detail_title_", dataApplication.getFlagLan("lan")));
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_LOGIN_ACTIVITY:
			
			break;
		default:
			break;
		}
	}
	
	
	// leave the gift screen
	@Override
	public void onBackPressed() {
		// From the slide menu the screen just closes; otherwise the top screen is started first,
		// so leaving lands there.
		if(fromSlideMenu){
			finish();
		}else{
			startActivity(new Intent(getApplication(), TopActivity.class));
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the switch then handles only this screen's three
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gift_back:{
			onBackPressed();
			break;}
			
		case R.id.gift_btn1: {
			Intent tmp = new Intent(GiftActivity.this,
					StoreWithMapActivity.class);
			tmp.putExtra("LCO_Store_id", store_id);
			startActivity(tmp);
			break;
		}
		case R.id.gift_btn2: {
			// The account id replaces the value set in onCreate, so the redeem request carries the
			// logged-in account.
			userId = dataApplication.getAccount_ID("Account_ID");
			System.out.println("user_id---------:" + userId);
			CreateDatabase cd = new CreateDatabase(this);
			GiftDAO dao = new GiftDAO(cd.open());
			Cursor cr = dao.getPointByGiftId(giftId);
			// The stored point for this gift wins over the intent value; with no row, the intent's
			// coupon_point is the cost.
			int gift_point = point;
			if (cr.moveToFirst()) {
				gift_point = cr.getInt(0);
			}
			cr.close();
			cd.close();
			
			System.out.println("point " + dataApplication.getPointAfterLogin("PointAfterLogin"));
			System.out.println("gift point " + gift_point);
			
			// Account id 0 means no login: the user gets a notice and no request is sent.
			if(userId == 0) {
				String messageComt = "";
				if(dataApplication.getFlagLan("lan").equals("001")){
					messageComt = (String) getText(R.string.gift_not_login_alert_jp);
				}else{
					messageComt = (String) getText(R.string.gift_not_login_alert_en);
				}
				TravelDoorUtils.showDialog(messageComt, GiftActivity.this.context);
				break;
			}
			
			// Example: a balance of 120 against a cost of 100 reaches the confirmation dialog, a
			// balance of 80 gets the rejection notice; equal values count as enough.
			if(dataApplication.getPointAfterLogin("PointAfterLogin")>=gift_point) {
				String message = "";
				if(dataApplication.getFlagLan("lan").equals("001")){
					message = (String) getText(R.string.gift_get_confirm_jp); 
				}else{
					message = (String) getText(R.string.gift_get_confirm_en); 
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(message).setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               // The ids go to the task as strings; the task runs usePoint off the
				               // main thread.
				               new ProcessUsePointTask(""+userId, ""+giftId).execute("");
				           }
				       }).setNegativeButton(TravelDoorUtils.getStringResIdWithLan(this.context, "general_cancel_", dataApplication.getFlagLan("lan")), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               dialog.cancel();
				           }
				       });
				builder.show();
			}else {
				String messageDS = "";
				if(dataApplication.getFlagLan("lan").equals("001")){
					messageDS = (String)getText(R.string.gift_get_reject_jp); 
				}else{
					messageDS = (String)getText(R.string.gift_get_reject_en); 
				}
				
				TravelDoorUtils.showDialog(messageDS, context);
			}
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gift);
		super.loadController();
		// context and dataApplication must be set before initIcon, which reads the language flag
		// and builds labels with context.
		context = this;
		dataApplication = (DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		userId = dataApplication.getCurrentAppId("CurrentAppId");
		super.changeImageMenu(1);
		
		// Read before initIcon because it decides whether the bottom menu is hidden.
		fromSlideMenu = getIntent().getBooleanExtra("fromSlideMenu", false);
		
		initIcon();
		String currentLan = dataApplication.getFlagLan("lan");
		String currentCityCode = dataApplication.getCityCode("CityCode");
		int appId = dataApplication.getCurrentAppId("CurrentAppId");
		Bundle b = getIntent().getExtras();
		if (b != null) {

			cityCode = b.getString("cityCode");
			lanCode = b.getString("lanCode");
			titleGift = b.getString("giftTitle");
			descriptionGift = b.getString("giftDescription");
			imageGiftName = b.getString("giftImage");
			giftId = b.getInt("giftId");
			try {
				// If storeId is missing or not a number, the exception is ignored and store_id
				// keeps its default 0.
				store_id = Integer.parseInt(b.getString("storeId"));
				Log.i("GiftActivity", "Gift Store Id " + store_id);
			} catch (Exception e) {

			}
			point = b.getInt("coupon_point");

			tvTitleDetail.setText(titleGift + Html.fromHtml(TravelDoorUtils.getStringWithLan(context, "coupon_header_", dataApplication.getFlagLan("lan"))));
			tvTitleDetail.setText(titleGift);
			tvDescrition.setText(descriptionGift);

			// fall back to the current language and city when none was passed
			String imageLan = lanCode;
			if (lanCode == null || lanCode.equals("null") || lanCode.equals("")) {
				imageLan = currentLan;
			}
			String imageCityCode = cityCode;
			if (cityCode == null || cityCode.equals("null") || cityCode.equals("")) {
				imageCityCode = currentCityCode;
			}
			// decodeFile yields null when the file is missing or cannot be decoded, which selects
			// the bundled image below.
			bm = BitmapFactory.decodeFile(new TravelDoorConstant().path_gift(
					imageCityCode, imageLan) + imageGiftName);
			if (bm != null) {
				imageGift.setImageBitmap(bm);
			} else {
				String giftImageName = "";

				if (dataApplication.getFlagLan("lan").equals(
						"001")) {
					giftImageName = "gift_jp";
				} else {
					giftImageName = "gift_en";
				}

				// The fallback drawable is looked up by name at runtime and decoded with sampling
				// toward 600 by 600 pixels.
				int giftResId = getResources().getIdentifier(giftImageName,
						"drawable", getPackageName());
				Bitmap giftBitmap = TravelDoorUtils
						.decodeSampledBitmapFromResource(getResources(),
								giftResId, 600, 600);

				// set default gift image
				imageGift.setImageBitmap(giftBitmap);
				
			}
		}
		// The store button appears only when the local store row matches the current app id; with
		// no row checkStore returns 0.
		if (checkStore() != appId) {
			btn1.setVisibility(View.GONE);
			text_btn1.setVisibility(View.GONE);
		}
		// A gift with no point value cannot be redeemed here, so the redeem button and its label
		// are hidden.
		if (point == 0) {
			btn2.setVisibility(View.GONE);
			text_btn2.setVisibility(View.GONE);
		}
		
		// Guests (account id 0) get the login prompt each time the screen is created, and each
		// prompt counts a visit in showAlert.
		if(dataApplication.getAccount_ID("Account_ID") == 0) {
			showAlert();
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
	
	/**
	 * Returns the Status field of the server reply, or an empty string when the reply is not JSON
	 * or lacks the field; only the value OK counts as success in onPostExecute.
	 */
	public String processJsonUsePoint(String jsonString) {
		String status = "";
		try {
			JSONObject json = new JSONObject(jsonString);
			status = json.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * onPreExecute shows the progress dialog on the main thread, doInBackground posts the request,
	 * and onPostExecute closes the dialog and shows success or failure.
	 */
	private class ProcessUsePointTask extends AsyncTask<String, Void, String> {

		private String userId, giftId;

		public ProcessUsePointTask(String userId, String giftId) {
			this.userId = userId;
			this.giftId = giftId;
		}

		@Override
		protected String doInBackground(String... params) {
			return usePoint(""+userId, ""+giftId);
		}

		@Override
		protected void onPostExecute(String result) {
			prog.dismiss();
			// Example: a reply of {"Status":"OK"} shows the success message, while a network
			// failure returns plain text, parses to an empty status and shows the failure message.
			if(processJsonUsePoint(result).equals("OK")){
				String messageSC = "";
				if(dataApplication.getFlagLan("lan").equals("001")){
					messageSC = (String)getText(R.string.gift_get_success_jp); 
				}else{
					messageSC = (String)getText(R.string.gift_get_success_en); 
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(GiftActivity.this.context);
				builder.setMessage(messageSC);
				builder.setNegativeButton(
						getResources().getString(R.string.general_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				
				builder.show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(GiftActivity.this.context);
				builder.setMessage(TravelDoorUtils.getStringWithLan(context, "gift_use_fail_", dataApplication.getFlagLan("lan")));
				builder.setNegativeButton(
						getResources().getString(R.string.general_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				
				builder.show();
			}
		}

		@Override
		protected void onPreExecute() {
			GiftActivity.this.prog = new ProgressDialog(
					GiftActivity.this.context);
			GiftActivity.this.prog
					.setMessage(TravelDoorUtils.getStringWithLan(context,
							"general_loading_",
							dataApplication.getFlagLan("lan")) + "...");
			GiftActivity.this.prog.show();
		}

	}

	
	/**
	 * Sends a multipart POST with user_id, gift_id and the current app id to the use-point
	 * endpoint and returns the response body as a string. It returns an empty string when the
	 * response has no body and a fixed error sentence on a protocol or I/O failure. The finally
	 * block shuts the connection manager down in every case. The call blocks, so it runs from the
	 * background task.
	 */
	public String usePoint(String userId, String giftId) {
		String result = "";
		HttpClient client = new DefaultHttpClient();
		String postURL = ApiTravelDoor.USE_POINT;
		HttpPost post = new HttpPost(postURL);
		try {
			
			MultipartEntity entity = new MultipartEntity();
			
			System.out.println("user_id--------:" + userId);
			int appId = dataApplication.getCurrentAppId("CurrentAppId");
			String app = appId + "";
			
			entity.addPart("user_id", new StringBody(userId));
			entity.addPart("gift_id", new StringBody(giftId));
			entity.addPart("app", new StringBody(app));
			post.setEntity(entity);

			HttpResponse resp = client.execute(post);
			HttpEntity respEntity = resp.getEntity();

			if (respEntity != null) {
				result = TravelDoorUtils.convertStreamToString(respEntity
						.getContent());
			}

		} catch (ClientProtocolException e) {

			result = "you must check internet or server again";
		} catch (IOException e) {
			result = "you must check internet or server again";
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

}
