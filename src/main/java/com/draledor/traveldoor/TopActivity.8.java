package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.bean.CouponBean;
import com.draledor.traveldoor.bean.FeatureBean;
import com.draledor.traveldoor.bean.GiftBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CategoriesDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.FeatureDAO;
import com.draledor.traveldoor.database.GiftDAO;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.SkyscannerUtils;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import java.util.ArrayList;

import jp.co.jaldevik.portal.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopActivity extends BaseActivity implements View.OnClickListener, PopUpDialogFragment.PopUpDialogListener {

	public DataApplication dataApplication;
	private Context context;

	private static final String TAG = TopActivity.class.getSimpleName();

	private int appId = 0;

	String cityCode;
	String languageCode;
	// path of the store data for the current city and language
	String downloadDate;
	CreateDatabase database = null;
	private SQLiteDatabase dbForUpdateOpen;

	UpdateFeature updateFeatureTask;
	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;

	private String update_date = "";
	private String previousUpdatedDate = "";
	PostDataCommentToServerSync postCommentTask;

	// Handling server updates
	private ArrayList<LCO_storeBean> serverLCOStoreUpdates;
	private ArrayList<GiftBean> serverGiftUpdates;
	private ArrayList<CouponBean> serverCouponUpdates;
	private ArrayList<CommentsBean> serverCommentsUpdates;

	private RelativeLayout sightseeingRelativeLayout;

	BroadcastReceiver topActivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TopActivity")) {
			}
			if (intent.getAction().equals("TopActivity_back")) {
			}
		}
	};

	private class UpdateLcoStore extends AsyncTask<String, String, ArrayList<LCO_storeBean>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		// Downloads the store updates and stores them in the database
		@Override
		protected ArrayList<LCO_storeBean> doInBackground(String... urls) {
			Log.i(TAG, "UpdateLcoStore:650 ＝＝＝＝＝＝＝");

			if (isCancelled()) {
				return null;
			}
			ApplicationsDAO dbHelperForApplications = new ApplicationsDAO(dbForUpdateOpen);

			Cursor results = dbHelperForApplications.getAllApplicationsById(appId);
			// update_date keeps its previous value (initially "") when no application row exists.
			results.moveToFirst();
			if (results.getCount() > 0) {
				update_date = results.getString(7);
			}
			results.close();

			Log.i(TAG, "############## update_date: " + update_date);

			String download_newdata = TravelDoorUtils.GetDataByHttpPost(context, appId, update_date, 1);
			// update data into database

			listLCO_Delete(download_newdata);
			updateJSONtoBean(download_newdata);

			ApplicationsDAO dbHelperForApplications1 = new ApplicationsDAO(dbForUpdateOpen);
			try {
				// If the response is not valid JSON, the download flag is left unchanged, but the
				// store sync below still runs.
				JSONObject lcoResultAsJsonObject = new JSONObject(download_newdata);
				Log.i(TAG, "UpdateLcoStore download_date: " + lcoResultAsJsonObject.getString("download_date"));
				dbHelperForApplications1.updateApplicationsDownloadFlag(1,
						lcoResultAsJsonObject.getString("download_date"), appId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UpdateLcoStoreSync(serverLCOStoreUpdates);
			return serverLCOStoreUpdates;
		}

		protected void onPostExecute(ArrayList<LCO_storeBean> result) {
			// The sightseeing entry is shown only when the database has sightseeing data after the
			// update.
			if(hasSightSeeing(dbForUpdateOpen)) {
				sightseeingRelativeLayout.setVisibility(View.VISIBLE);
			} else {
				sightseeingRelativeLayout.setVisibility(View.GONE);
			}


			dismissProgressDialog();
		}
	}

	private class GetWishRankingListFromServer extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			if (!isCancelled()) {
				Log.i("Update", "GetWishRankingListFromServer ===");

				String result = TravelDoorUtils.GetWishRankingListByHttpPost(context, appId + "");
				// The ranking result is stored per application id as a string.
				dataApplication.setWishRankingList(result, appId + "");
			}
			return null;
		}
	}

	private class UpdateFeature extends AsyncTask<String, String, ArrayList<FeatureBean>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		// Downloads the features and stores them in the database
		@Override
		protected ArrayList<FeatureBean> doInBackground(String... urls) {
			// Cancellation is read from the updateFeatureTask field, not from this instance. The
			// running task must be the one stored there, or a cancel is missed.
			if (updateFeatureTask.isCancelled()) {
				return null;
			}
			Log.i(TAG, "UpdateFeature: ＝＝＝＝＝＝＝");
			String result = TravelDoorUtils.GetFeatureDataByHttpPost(context, appId + "");

			if (!updateFeatureTask.isCancelled()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray featuresAsJson = jsonObject.getJSONArray("features");
					FeatureDAO dbHelperForFeature = new FeatureDAO(dbForUpdateOpen);
					Log.i("UpdateFeature", "Features Array Length: " + featuresAsJson.length());
					Log.d(TAG, "result " + result);

					for (int i = 0; i < featuresAsJson.length(); i++) {
						// Stops between rows. Features already written stay in the table.
						if (updateFeatureTask.isCancelled()) {
							break;
						}
						// Per-feature try, so one malformed entry or a non-numeric feature_id
						// skips only that feature.
						try {
							JSONObject obj = featuresAsJson.getJSONObject(i);
							dbHelperForFeature.insertOrReplaceFeature(Integer.parseInt(obj.getString("feature_id")),
									appId, obj.getString("date"), obj.getString("title"), obj.getString("description"),
									obj.getString("image"),
									obj.getString("inserted_date"), obj.getString("updated_date"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onPostExecute(ArrayList<FeatureBean> result) {
			dismissProgressDialog();
		}
	}

	private class UpdateEverything extends AsyncTask<String, Integer, String> {

		// Downloads and stores all updates while showing the progress
		// (unless only deleted stores are handled)
		private ProgressDialog updatePd;
		private JSONObject lcoUpdateJObj;
		private String lastestDownloadDate;
		private String lastUpdateInCMS;
		private int totalUpdateCount = 0;
		private int currentUpdateCount = 0;
		private boolean onlyDeleteStore = false;

		/**
		 * When true, no progress dialog or completion alert is shown. Stores are still deleted and
		 * geofencing is still updated.
		 */
		public UpdateEverything(boolean deleteStore) {
			onlyDeleteStore = deleteStore;
		}

		protected String doInBackground(String... urls) {
			Log.d(TAG, "UpdateEverything doInBackground");
			try {
				// Requests only the changes since previousUpdatedDate.
				String lcoUpdateData = TravelDoorUtils.GetDataByHttpPost(context, appId, previousUpdatedDate, 1);

				// An empty response stops here. onPostExecute still runs and updates geofencing,
				// but no alert is shown.
				if (lcoUpdateData.length() == 0) {
					return null;

				}
				try {
					lcoUpdateJObj = new JSONObject(lcoUpdateData);
					lastestDownloadDate = lcoUpdateJObj.getString("download_date");
					if (lcoUpdateJObj.has("delete_stores")) {
						JSONArray arr = lcoUpdateJObj.getJSONArray("delete_stores");
						totalUpdateCount += arr.length();
					}

					if (lcoUpdateJObj.has("lco_store")) {
						updateJSONtoBean(lcoUpdateData);

						totalUpdateCount += serverLCOStoreUpdates.size();
						// Each store counts twice here because the store loop below advances the
						// counter by 2 per store.
						totalUpdateCount += serverLCOStoreUpdates.size();
						totalUpdateCount += serverGiftUpdates.size();
						totalUpdateCount += serverCouponUpdates.size();
						totalUpdateCount += serverCommentsUpdates.size();
					}

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				// Two extra steps for the favorite-store send and the coupon-count send at the
				// end. This also keeps the total at 2 or more, so the progress divisions never
				// divide by zero.
				totalUpdateCount += 2;
				Log.i("test", "check Total count = " + totalUpdateCount);

				downloadDate = new TravelDoorConstant().path_lco_store(cityCode, languageCode);


				// Deletions are applied before any inserts from the same response.
				if (lcoUpdateJObj.has("delete_stores")) {
					JSONArray arr = lcoUpdateJObj.getJSONArray("delete_stores");
					int len = arr.length();
					for (int i = 0; i < len; i++) {
						// delete store
						String id = arr.getString(i);
						Log.i(TAG, "listLCO_Delete DELETE STORE with ID " + id);
						deleteStore(Integer.parseInt(id), cityCode, languageCode);
						++currentUpdateCount;
						// Integer percentage. With 3 deletes, 4 stores, 2 gifts, 1 coupon and 0
						// comments the total is 3+8+2+1+0+2 = 16, so the first delete reports
						// 1*100/16 = 6.
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}
				}

				LCO_storeDAO lco_storeDBHelper = new LCO_storeDAO(dbForUpdateOpen);
				GiftDAO dbHelperForGift = new GiftDAO(dbForUpdateOpen);
				CouponDAO dbHelperForCoupon = new CouponDAO(dbForUpdateOpen);
				CommentsDAO dbHelperForComment = new CommentsDAO(dbForUpdateOpen);

				CategoriesDAO dbHelperForCategories = new CategoriesDAO(dbForUpdateOpen);

				try {
					Log.i(TAG, "> Updating " + serverGiftUpdates.size() + " Gift ...");

					for (int i = 0, len = serverGiftUpdates.size(); i < len; i++) {

						GiftBean giftBean = serverGiftUpdates.get(i);

						TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
						String c_image_name = travelDoorUtils.cutString(giftBean.image_name);

						dbHelperForGift.insertGift(giftBean._id, giftBean.city_code, giftBean.store_id, giftBean.title,
								giftBean.description, c_image_name, giftBean.point, giftBean.inserted_date,
								giftBean.updated_date, giftBean.lan_Code);

						checkDownloadImage(giftBean.image_name, 4, 0);

						++currentUpdateCount;
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}

					// update categories table
					updateCategories(dbHelperForCategories);

					++currentUpdateCount;
					publishProgress(currentUpdateCount * 100 / totalUpdateCount);

					Log.i(TAG, "> Updating " + serverCommentsUpdates.size() + " comments ...");

					for (int i = 0, len = serverCommentsUpdates.size(); i < len; i++) {

						CommentsBean commentsBeanBean = serverCommentsUpdates.get(i);

						int localid = 0;
						// localid is 1 only for comments with no lco store id. It is passed on to
						// the image download.
						if (commentsBeanBean.getLco_store_id() != 0) {
							localid = 0;
						} else {
							localid = 1;
						}

						TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
						String c_image_name = travelDoorUtils.cutString(commentsBeanBean.getImage_name());

						dbHelperForComment.insertReplaceComments(commentsBeanBean.getComment_id(),
								commentsBeanBean.getComment(), commentsBeanBean.getStore_id(),
								commentsBeanBean.getLco_store_id(), commentsBeanBean.getAccount_id(),
								commentsBeanBean.getApplication_id(), commentsBeanBean.getInserted_date(),
								commentsBeanBean.getUpdated_date(), commentsBeanBean.getShare_flag(), c_image_name,
								commentsBeanBean.getRank_temp(), commentsBeanBean.getRecommended_temp(),
								commentsBeanBean.getUser_name(), commentsBeanBean.getUser_avatar());

						checkDownloadImage(commentsBeanBean.getImage_name(), 5, localid);

						++currentUpdateCount;
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}

					try {

						for (int i = 0, len = serverCouponUpdates.size(); i < len; i++) {
							// Per-coupon try: a coupon that fails to insert is skipped, and the
							// counter below still advances for it.
							try {
								CouponBean couponBean = serverCouponUpdates.get(i);

								TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
								String c_image_name = travelDoorUtils.cutString(couponBean.getCoupon_image());

								dbHelperForCoupon.insertReplaceCoupon(couponBean.get_id(), couponBean.getStore_id(),
										couponBean.getPin_code(), couponBean.getExpire_date(),
										couponBean.getApplication_id(), couponBean.getInserted_date(),
										couponBean.getLast_updated_date(), c_image_name, couponBean.getCoupon_info(),
										couponBean.getPoint(), couponBean.getCoupon_info_to_show(),
										couponBean.getCoupon_start_date(), couponBean.getCoupon_type(),
										couponBean.getCoupon_label(), couponBean.getCoupon_flg());

								checkDownloadImage(couponBean.getCoupon_image(), 3, 0);
								Log.i("UpdateEverything", "updated coupon " + couponBean.get_id());
							} catch (Exception e) {
								e.printStackTrace();
							}

							++currentUpdateCount;
							publishProgress(currentUpdateCount * 100 / totalUpdateCount);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Update LCOStore
					int arrLCO_StoreSize = serverLCOStoreUpdates.size();
					Log.i(TAG, "UpdateLcoStoreSync() arrLCO_StoreSize:" + arrLCO_StoreSize);
					for (int index = 0; index < arrLCO_StoreSize; index++) {
						LCO_storeBean lCO_storeBean = serverLCOStoreUpdates.get(index);

						String last_updated_date = lCO_storeBean.getLast_updated_date();

						// Tracks the newest last_updated_date among the updated stores. The first
						// store seeds it.
						if (lastUpdateInCMS == null) {
							lastUpdateInCMS = last_updated_date;
						} else if (TravelDoorUtils.updateLatestDate(last_updated_date, lastUpdateInCMS)) {
							// newer date is found from JSON
							lastUpdateInCMS = last_updated_date;
						}

						Log.i("UpdateItemSync", "-----lCO_storeBean" + lCO_storeBean.getStore_name() + " (id:"
								+ lCO_storeBean.get_id() + ") ------");

						updateLCO_StoreTable(lco_storeDBHelper, lCO_storeBean, dbHelperForCoupon);

						// update the star rankings DATA
						Cursor commentAverageRank = dbHelperForComment.getAverageRankLCO(lCO_storeBean.get_id());
						commentAverageRank.moveToFirst();
						if (commentAverageRank.getCount() > 0) {
							int averageRank = commentAverageRank.getInt(0);
							lco_storeDBHelper.updateRank(lCO_storeBean.get_id(), averageRank + "");
							Log.i("UpdateItemSync", ">> With Star Rating: " + averageRank);
						}
						commentAverageRank.close();

						Log.d("UpdateItemSync", "------------------------------------------");

						currentUpdateCount += 2;
						publishProgress(currentUpdateCount * 100 / totalUpdateCount);
					}

					ApplicationsDAO dbHelperForApplications1 = new ApplicationsDAO(dbForUpdateOpen);

					try {
						Log.i(TAG, "UpdateLcoStore download_date: " + lastestDownloadDate);

						// Runs only after all tables are written in this pass; an exception
						// earlier in the block skips it.
						dbHelperForApplications1.updateApplicationsDownloadFlag(1, lastestDownloadDate, appId);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Register the favorite store to server
				try {

					String unregisteredFavoriteIds = dataApplication.getUnregisterdFavoriteStoreIds();
					boolean isSuccess = false;
					// Sends only when something is pending. On failure the pending list is kept,
					// so it is sent again on the next run.
					if (unregisteredFavoriteIds.length() > 0) {
						isSuccess = TravelDoorUtils.sendFavoriteStoreIdsByHttpPost(context, unregisteredFavoriteIds);
					}

					// Set new favorite store id string
					if (isSuccess) {
						dataApplication.setUnregisterdFavoriteStoreIds("");

						// On success the sent ids are appended to the registered list with a
						// comma, e.g. "3,5" plus "8" gives "3,5,8".
						String registered = dataApplication.getRegisterdFavoriteStoreIds();
						if (registered.length() > 0) {
							registered += ",";
							registered += unregisteredFavoriteIds;
						} else {
							registered = unregisteredFavoriteIds;
						}
						dataApplication.setRegisterdFavoriteStoreIds(registered);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				++currentUpdateCount;
				publishProgress(currentUpdateCount * 100 / totalUpdateCount);
				// Send the unregistered coupon count to server
				try {
					String unregisteredCouponCount = dataApplication.getUnregisterdCouponCount();
					// The stored count string is wrapped as a JSON array, e.g. "2,4" becomes
					// {"coupon_count":[2,4]}. It is cleared only after a successful send.
					String couponCountJson = "{\"coupon_count\":[" + unregisteredCouponCount + "]}";

					boolean isSuccess = false;
					System.out.println("unregisteredCouponCount " + couponCountJson);
					if (unregisteredCouponCount.length() > 0) {
						isSuccess = TravelDoorUtils.sendCouponCountByHttpPost(couponCountJson);
					}

					if (isSuccess) {
						dataApplication.setUnregisterdCouponCount("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				++currentUpdateCount;
				publishProgress(currentUpdateCount * 100 / totalUpdateCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			Log.d(TAG, "UpdateEverything onPostExecute");
			// Runs in both modes, and also after an early return.
			updateGeoFencing();

			if (!onlyDeleteStore) {
				if (updatePd != null) {
					updatePd.dismiss();
					updatePd = null;
				}
				// lastUpdateInCMS is only set in the store loop. When the response had no stores,
				// the date is not saved and no alert is shown.
				if (lastUpdateInCMS!=null){
					//set the CMS update date
					dataApplication.setLastCMSDownloadDate("lastCMSDate" + appId, lastUpdateInCMS);

					//show the downloaded store date
					lastUpdateInCMS = lastUpdateInCMS.split(" ")[0];
					lastUpdateInCMS = SkyscannerUtils.getFormattedJpDate(lastUpdateInCMS, context);
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(String.format(getResources().getString(R.string.top_update_alert_downloaded),
							lastUpdateInCMS))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();

					alert.show();
				}
			}
		}

		protected void onPreExecute() {

			if (!onlyDeleteStore) {

				updatePd = new ProgressDialog(context);
				updatePd.setMessage(getResources().getString(R.string.top_update_alert_downloading));
				updatePd.setProgress(0);
				updatePd.setMax(100);
				updatePd.setProgressNumberFormat(null);
				updatePd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				updatePd.setCancelable(false);
				updatePd.show();
			}
		}

		protected void onProgressUpdate(Integer... progress) {
			int updateProgessBar = progress[0];

			// updatePd exists only when not in delete-only mode.
			if (!onlyDeleteStore) {
				updatePd.setProgress(updateProgessBar);
			}
		}
	}

}
