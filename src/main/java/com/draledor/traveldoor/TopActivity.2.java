package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.GiftBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that posts store comments to the server, parses update JSON into in-memory lists, and
 * prompts for an app review on every tenth visit.
 */
public class TopActivity extends BaseActivity implements 
View.OnClickListener, PopUpDialogFragment.PopUpDialogListener {
 
	private Context context;

	public DataApplication dataApplication;
		
	private ArrayList<LCO_storeBean> serverLCOStoreUpdates;
	private ArrayList<GiftBean> serverGiftUpdates;
	private ArrayList<CouponBean> serverCouponUpdates;
	private ArrayList<CommentsBean> serverCommentsUpdates;
	private SQLiteDatabase dbForUpdateOpen;
	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;
	CreateDatabase database = null;
	private boolean isSelectedImage = false;

	/**
	 * Sends the request synchronously on the calling thread. Returns the reply body, "" when the
	 * response has no entity, or the fixed check-internet text after a protocol or I/O failure.
	 */
	public String AddCommentStoreToServer(String appId, String storeId, String userId, String comment, String share_flag, String rank, String recommend, String path_image) {
		String return_values = "";

		/*
		 * curl -v -F app=[ int ] -F id=[ int ] -F user=[ int ] -F
		 * comment="comment" -F share_flag=[ int ] -F rank=[ int ] -F
		 * recommend=[ int ] -F image_data=@[ file ]
		 */

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost http_post = new HttpPost(ApiTravelDoor.ADD_COMMENT);

		try {
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("app", new StringBody(appId));
			mpEntity.addPart("id", new StringBody(storeId));
			mpEntity.addPart("user", new StringBody(userId));
			mpEntity.addPart("comment", new StringBody(comment));
			mpEntity.addPart("share_flag", new StringBody(share_flag));
			mpEntity.addPart("rank", new StringBody(rank));
			mpEntity.addPart("recommend", new StringBody(recommend));
			Log.e("DraftSaveActivity", "AddCommentStoreToServer --- path_image:  " + path_image);
			// The image is attached only when an image was selected and the path names an existing
			// regular file. Otherwise the comment is posted without image_data and no error is
			// raised. A null path with an image selected throws NullPointerException, which
			// neither catch below handles.
			if (isSelectedImage) {
				File f= new File(path_image);
				if(f.exists() && f.isFile())
					mpEntity.addPart("image_data", new FileBody(new File(path_image)));
			}

			http_post.setEntity(mpEntity);

			HttpResponse response = null;
			response = httpclient.execute(http_post);

			HttpEntity resEntity = response.getEntity();

			// With no entity the return value stays "".
			if (resEntity != null) {
				InputStream inputStream = resEntity.getContent();
				String reply = TravelDoorUtils.convertStreamToString(inputStream);
				Log.i("Read from server", reply);
				return_values = reply;
			}

		} catch (ClientProtocolException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			Log.e("DraftSaveActivity", e.toString());
			return_values = "you must check internet or server again";
		} catch (IOException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
			Log.e("DraftSaveActivity", e.toString());
			return_values = "you must check internet or server again";
		}

		return return_values;
	}

	
	public void AnimationIcon(View icon) {
		// Fades from full to 10% opacity over 2.5 s. REVERSE with one repeat then fades back, so
		// one call lasts 5 s and ends fully visible.
		Animation anim = new AlphaAnimation(1.0f, 0.1f);
		anim.setDuration(2500);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		icon.startAnimation(anim);
	}
	
	/**
	 * After update data, show alert that you are up-to-date
	 */
	public void appIsUpToDateAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.top_content_uptodate_title));
		builder.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Show popup review app.
	 */
	private void showAlert() {
		// Example: a stored count of 10 shows the dialog and stores 11. Counts 11 to 19 show
		// nothing, and 20 shows it again. A count of 0 never shows it.
		int counter = dataApplication.getVisitFrequency();
		dataApplication.setVisitFrequency(counter + 1);
		
		// the counter is checked before the increment
		if (counter % 10 == 0 && counter!= 0) {
			String review_title = "";
			String review_message = "";
			String review_positive = "";
			String review_neutral = "";
			String review_negative = "";
			
			// Only the flag "001" selects the Japanese strings. Any other value falls back to
			// English.
			if(dataApplication.getFlagLan("lan").equals("001")){
				review_title = (String) getText(R.string.review_title_jp);
				review_message = (String) getText(R.string.review_message_jp);
				review_positive = (String) getText(R.string.review_positive_jp);
				review_neutral = (String) getText(R.string.review_neutral_jp);
				review_negative = (String) getText(R.string.review_negative_jp);
			}else{
				review_title = (String) getText(R.string.review_title_en);
				review_message = (String) getText(R.string.review_message_en);
				review_positive = (String) getText(R.string.review_positive_en);
				review_neutral = (String) getText(R.string.review_neutral_en);
				review_negative = (String) getText(R.string.review_negative_en);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					TopActivity.this);

			builder.setTitle(review_title);
			builder.setMessage(review_message);
			builder.setPositiveButton(review_positive,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Choosing rate or decline both set the review flag to 1. The neutral
							// button leaves it unchanged.
							dataApplication.setReviewFlg(1);
							try {
								String str = getPackageName();
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ str));
								// If no app handles the market URI, startActivity throws. The
								// catch shows a localized message instead of crashing.
								startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
								AlertDialog.Builder builder = new AlertDialog.Builder(
										context);
								builder.setMessage(
										TravelDoorUtils
												.getStringWithLan(
														TopActivity.this,
														"review_unable_to_load_",
														dataApplication
																.getFlagLan("lan")))
										.setPositiveButton(
												getResources()
														.getString(
																R.string.general_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								builder.show();
							}
						}
					});
			builder.setNeutralButton(review_neutral,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.setNegativeButton(review_negative,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dataApplication.setReviewFlg(1);
						}
					});
			builder.setCancelable(true);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		}

	}
	
	/**
	 * Parse the update JSON into the server update lists.
	 * @param SortJSONUpdateData String
	 */
	private boolean updateJSONtoBean(String SortJSONUpdateData) {
		// Only an empty string is rejected here. A null argument throws NullPointerException,
		// because this check sits outside the try.
		if(SortJSONUpdateData.length() == 0) {
			return false;
		} else {		
			try {
				JSONObject jObject;
				jObject = new JSONObject(SortJSONUpdateData);
				// The lists are replaced on every call. A parse that fails partway returns false
				// but leaves the entries already added.
				serverLCOStoreUpdates = new ArrayList<LCO_storeBean>();
				serverGiftUpdates = new ArrayList<GiftBean>();
				serverCouponUpdates = new ArrayList<CouponBean>();
				serverCommentsUpdates = new ArrayList<CommentsBean>();
				
				// A single timestamp serves as created and updated date for every bean built in
				// this pass.
				String createdDate = TravelDoorUtils.getNameByTime();
				
				// A missing "lco_store" array, or a non-numeric application_id on any store,
				// aborts the whole parse with false.
				JSONArray lcoStoreJSON = jObject.getJSONArray("lco_store");
				for(int i = 0; i < lcoStoreJSON.length(); i++){
					
					final JSONObject singleLCOStoreJSON = lcoStoreJSON.getJSONObject(i);
					
					final int idApp = Integer.parseInt(singleLCOStoreJSON.getString("application_id"));
					
					// Gifts and comments each have their own try. A bad entry stops the rest of
					// that array for this store only. Earlier entries stay, and the store itself
					// is still parsed.
					try {
						JSONArray giftJSON = singleLCOStoreJSON.getJSONArray("gift");
						
						for(int j = 0; j < giftJSON.length(); j++){
							
							JSONObject singleGiftJSON = giftJSON.getJSONObject(j);
							
							GiftBean serverGiftUpdate = new GiftBean(Integer.parseInt(singleGiftJSON.getString("id")),
									singleGiftJSON.getString("city_code"),
									singleGiftJSON.getString("store_id"),
									singleGiftJSON.getString("title"),
									singleGiftJSON.getString("description"),
									singleGiftJSON.getString("image_name"),
									Integer.parseInt(singleGiftJSON.getString("point")),
									createdDate,
									createdDate,
									singleGiftJSON.getString("language_code")
									);

							serverGiftUpdates.add(serverGiftUpdate);
							
						}
						
					} catch (Exception e){
						
						e.printStackTrace();
					}
					
					try {
						JSONArray commentJSON = singleLCOStoreJSON.getJSONArray("lst_comment");

						for(int j = 0; j < commentJSON.length(); j++){

							JSONObject singleCommentJSON = commentJSON.getJSONObject(j);
							
							int shareFlg = Integer.parseInt(singleCommentJSON.getString("share_flg"));
							int store_id = 0;
							int eco_tour_id = 0;
							// The server's store_id is stored as the store id when share_flg is 0,
							// and as the eco tour id otherwise. The unused one stays 0.
							if(shareFlg == 0){
								store_id = Integer.parseInt(singleCommentJSON.getString("store_id"));
							}else{
								eco_tour_id = Integer.parseInt(singleCommentJSON.getString("store_id"));
							}
							CommentsBean serverCommentsUpdate = new CommentsBean (  0,
									Integer.parseInt(singleCommentJSON.getString("comment_id")),
									singleCommentJSON.getString("comments"),
									eco_tour_id,
									store_id,
									singleCommentJSON.getString("user_id"),
									idApp+"",
									"",
									singleCommentJSON.getString("updated_date"),
									1,
									singleCommentJSON.getString("comment_image"),
									Integer.parseInt(singleCommentJSON.getString("rank")),
									Integer.parseInt(singleCommentJSON.getString("recommend_flg")),
									singleCommentJSON.getString("user_name"),
									singleCommentJSON.getString("user_avatar")
									);
							
							serverCommentsUpdates.add(serverCommentsUpdate);
						}

					} catch (Exception e){
						e.printStackTrace();
					}

					Log.i("TopActivity", "updateJSONtoBean LCO_Store "+ singleLCOStoreJSON.getString("store_name")+ " ("+ singleLCOStoreJSON.getString("id") + ")");
					
					String areaId = singleLCOStoreJSON.getString("area_id");
					// org.json's getString turns a JSON null into the text "null", so that text is
					// treated like an empty value. Either maps to area 0.
					if(areaId.equals("")||areaId.equals("null")||areaId==null){
						areaId = "0";
					}
					int categoryId = 0;
					// Optional numeric fields below fall back to 0 when the key is missing or its
					// value is not an integer.
					try{
						categoryId =Integer.parseInt(singleLCOStoreJSON.getString("category_id"));
					}catch(Exception e){
						Log.e("TravelDoorUtils", "parse category_id null ");
					}
					
					String userImage = singleLCOStoreJSON.getString("user_image");
					String userWideImage = singleLCOStoreJSON.getString("user_wide_image");
					String userDescription = singleLCOStoreJSON.getString("user_description");
					
					if(userImage.equals("null"))
						userImage = "";
					
					if(userWideImage.equals("null"))
						userWideImage = "";
					
					if(userDescription.equals("null"))
						userDescription = "";
					
					int featureId = 0;
					try {
						featureId = Integer.parseInt(singleLCOStoreJSON.getString("feature_id"));
					} catch (Exception e) {
					}

					String featureTitle = null;
					try {
						// If the key is missing, getString throws after this assignment, so the
						// title ends as "" rather than null.
						featureTitle = "";
						featureTitle = singleLCOStoreJSON.getString("feature_title");
					} catch (Exception e) {
					}

					int featureType = 0;
					try {
						featureType = Integer.parseInt(singleLCOStoreJSON.getString("feature_type"));
					} catch (Exception e) {
					}
					int disp_priority = 0;
					try {
						disp_priority = Integer.parseInt(singleLCOStoreJSON.getString("disp_priority"));
					} catch (Exception e) {
					}
					
					int hidden_flg = 0;
					try {
						hidden_flg = Integer.parseInt(singleLCOStoreJSON.getString("store_hidden_flg"));
					} catch (Exception e) {
					}
					
					int couponFlg = 0;
					try {
						couponFlg = Integer.parseInt(singleLCOStoreJSON.getString("coupon_flg"));
					} catch (Exception e) {
					}
					
					
					int priority = 0;
					try {
						// has() avoids an exception for a missing key. getInt also accepts a
						// numeric string.
						if (singleLCOStoreJSON.has("priority")) {
							priority = singleLCOStoreJSON.getInt("priority");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String smallCategory="";
					try {
						if (singleLCOStoreJSON.has("small_category")) {
							smallCategory = singleLCOStoreJSON.getString("small_category");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Missing start and end dates default to the placeholder "0000-00-00".
					String store_start_date="0000-00-00";
					try {
						if (singleLCOStoreJSON.has("store_start_date")) {
							store_start_date = singleLCOStoreJSON.getString("store_start_date");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String store_end_date="0000-00-00";
					try {
						if (singleLCOStoreJSON.has("store_end_date")) {
							store_end_date = singleLCOStoreJSON.getString("store_end_date");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Every getString and parseInt call here without a fallback is required. A
					// missing key or non-numeric id, application_id or wifi_flg escapes to the
					// outer catch and discards the whole update.
					LCO_storeBean serverLCOStoreUpdate = new LCO_storeBean
			    			(Integer.parseInt(singleLCOStoreJSON.getString("id")), 
			    					null, // eco_tour_id ,
			    					null, // tour_cat_id,
			    					null, // tour_cd,
			    					null, // store_course_order
			    					singleLCOStoreJSON.getString("store_name"), // store_name, 
			    					singleLCOStoreJSON.getString("store_comment"), // store_comment,
			    					categoryId, // category_id,
			    					singleLCOStoreJSON.getString("coordinate"), // coordinate
			    					Integer.parseInt(areaId), // area_id
			    					null, // store_address
			    					singleLCOStoreJSON.getString("wide_image"), // wide_image
			    					singleLCOStoreJSON.getString("small_image"), // small_image
			    					null, // wide_image_path
			    					null, // small_image_path
			    					null, // maxim
			    					singleLCOStoreJSON.getString("store_summary"), // store_summary
			    					singleLCOStoreJSON.getString("store_detail"), // store_detail
			    					"", // comment_store
			    					"", // option_store
			    					singleLCOStoreJSON.getString("facebook_url"), // facebook_url
			    					singleLCOStoreJSON.getString("website_url"), // website_url
			    					singleLCOStoreJSON.getString("facebook_share_flg"), // share_flg
			    					couponFlg+"", // coupon_flg
			    					"", // next_eco_tour_directly
			    					"", // search_word
			    					"", // is_picked
			    					singleLCOStoreJSON.getString("PINCODE_use_number"), // PINCODE_use_number
			    					"", // overseas_flg
			    					singleLCOStoreJSON.getString("store_message"), // store_message
			    					userImage, // user_image
			    					userWideImage, // user_wide_image
			    					userDescription, // user_description
			    					Integer.parseInt(singleLCOStoreJSON.getString("application_id")), // eco_application_id
			    					createdDate, // created_date
			    					createdDate, // updated_date
			    					singleLCOStoreJSON.getString("last_updated_date"), // last_updated_date
			    					singleLCOStoreJSON.getString("show_top"),
			    					singleLCOStoreJSON.getString("must_place"),
			    					Integer.parseInt(singleLCOStoreJSON.getString("wifi_flg")),
			    					"", //caption
			    					featureId, //feature_id
			    					featureTitle, //feature_title
			    					featureType, //feature_type
			    					disp_priority,//disp_priority
			    					hidden_flg,//store_hidden_flg
			    					priority,
			    					smallCategory,
			    					"", //point
			    					"",//store_id
			    					store_start_date,//store_start_date
			    					store_end_date,//store_end_date
			    					"",//address,
			    					singleLCOStoreJSON.optInt("geo_radius", 0),
			    					singleLCOStoreJSON.optString("geo_title", ""),
			    					singleLCOStoreJSON.optString("geo_message", ""),
			    					singleLCOStoreJSON.optInt("geo_type", 0),
			    					singleLCOStoreJSON.optInt("is_nearby", 0),
			    					singleLCOStoreJSON.optString("nearby_message", ""),
			    					singleLCOStoreJSON.optString("geo_staticpage", "")
			    					);

					// The store is added before its coupons are read, so a coupon failure never
					// drops the store.
					serverLCOStoreUpdates.add(serverLCOStoreUpdate);
					

					try {
						
						// Coupons are read only for stores whose coupon_flg is 1. A malformed
						// coupon entry is skipped on its own, and the remaining coupons are still
						// read.
						if(couponFlg == 1){
							if (singleLCOStoreJSON.has("coupons")) {
								if(couponFlg == 1){
									JSONArray couponJSON = singleLCOStoreJSON.getJSONArray("coupons");

									for(int j = 0; j < couponJSON.length(); j++){

										try {
											JSONObject singleCouponJSON = couponJSON.getJSONObject(j);

											CouponBean serverCouponUpdate = new CouponBean ( Integer.parseInt(singleCouponJSON.getString("id")),
													singleCouponJSON.getString("store_id"),
													singleCouponJSON.getString("pin_code"),
													singleCouponJSON.getString("expire_date"),
													singleCouponJSON.getString("application_id"),
													createdDate,
													singleCouponJSON.getString("updated_date"),
													singleCouponJSON.getString("coupon_image"),
													singleCouponJSON.getString("coupon_info"),
													Integer.parseInt(singleCouponJSON.getString("point")),
													singleCouponJSON.getString("coupon_info_to_show"),
													singleCouponJSON.getString("coupon_start_date"),
													singleCouponJSON.getString("coupon_type"),
													singleCouponJSON.getString("coupon_label"), 
													couponFlg
													);
											serverCouponUpdates.add(serverCouponUpdate);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}catch (Exception e) {
						Log.w("TopActivity", "parse coupon_id null " + e.toString());
					}
				}	
				return true;

			} catch (Exception e) {

				Log.e("TopActivity", "SortJsonUpdateData > Data Returned is not in JSON format");
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * Runs the update task inside a database transaction and,
	 * if requested, shows the up-to-date alert.
	 * @param ForUpdate boolean
	 */
	private void updateStores(boolean ForUpdate) {

		// Opens the database and wraps the update task in a transaction that is always ended, even
		// if starting the task throws.
		database = new CreateDatabase(context);
		dbForUpdateOpen = database.open();
		
			dbForUpdateOpen.beginTransaction();

			try {
	   			new UpdateEverything(ForUpdate).execute("");
	   			dbForUpdateOpen.setTransactionSuccessful();
	   		} finally {
	   			dbForUpdateOpen.endTransaction();
	   		}
		
		// The up-to-date alert appears only for an explicit update request, after the transaction
		// block has closed.
		if (ForUpdate)
			appIsUpToDateAlert();
	}
}
