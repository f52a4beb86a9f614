package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.bean.GeofenceBean;
import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.database.ApplicationsDAO;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.jaldevik.portal.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopActivity extends BaseActivity implements View.OnClickListener,
		PopUpDialogFragment.PopUpDialogListener {

	private static final String TAG = TopActivity.class.getSimpleName();

	public DataApplication dataApplication;
	private Context context;
	private int appId = 0;

	CreateDatabase database = null;
	private SQLiteDatabase dbForDraftOpen;
	private boolean isSelectedImage = false;

	private String previousUpdatedDate = "";
    String cityName,downloadDate;
	String cityCode;
	String languageCode;
	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;

	PostDataCommentToServerSync postCommentTask;

	BroadcastReceiver topActivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("TopActivity")) {
			}
			if (intent.getAction().equals("TopActivity_back")) {
			}

		}
	};

	// Posts the draft comments that are not shared yet to the server
	private class PostDataCommentToServerSync extends AsyncTask<String, Void, String> {

		public PostDataCommentToServerSync() {

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			if (!isCancelled()) {
				CommentsDAO commentsDAO = new CommentsDAO(dbForDraftOpen);
				LCO_storeDAO locoStoreDao = new LCO_storeDAO(dbForDraftOpen);
                // get data comment not share from db
				ArrayList<CommentsBean> listCommentNotshare = getListCommentNotShare(2);

				// Cancellation is checked before each draft, so a cancelled task stops between
				// drafts.
				for (int i = 0, i_max = listCommentNotshare.size(); i < i_max
						&& !isCancelled(); i++) {
					String status = null;
					CommentsBean tempBean = listCommentNotshare.get(i);
					// A nonzero store_id looks for the image under the SNS comment path, and zero
					// looks under the LCO path. isSelectedImage records whether that file exists.
					if (tempBean.getStore_id() != 0) {
						if (new File(new TravelDoorConstant().path_comment_sns(
								cityCode, languageCode)
								+ tempBean.getImage_name()).exists()) {
							isSelectedImage = true;
						}
					} else {
						if (new File(new TravelDoorConstant().path_comment_lco(
								cityCode, languageCode)
								+ tempBean.getImage_name()).exists()) {
							isSelectedImage = true;
						}
					}
					// Only drafts with store_id 0 are posted here.
					if (tempBean.getStore_id() == 0) {

						DraftCommentLCO_Store(status, tempBean, commentsDAO,
								locoStoreDao);
					}
					System.out.println("result  = " + status);
					// The flag is reset so the next draft does not inherit this draft's image
					// state.
					isSelectedImage = false;
				}

			}
			return "";
		}

		public void DraftCommentLCO_Store(String status, CommentsBean draft,
				CommentsDAO mCommentsDAO, LCO_storeDAO mLCO_storeDAO) {
			status = AddCommentStoreToServer(
					draft.getApplication_id(),
					draft.getLco_store_id() + "",
					dataApplication.getAccount_ID("Account_ID")
							+ "",
					draft.getComment(),
					"0",
					draft.getRank_temp() + "",
					draft.getRecommended_temp() + "",
					new TravelDoorConstant().path_comment_lco(
							dataApplication
									.getCityCode("CityCode"),
							dataApplication
									.getFlagLan("lan"))
							+ draft.getImage_name());
			try {
				JSONObject json = new JSONObject(status);
				System.out.println("Status  = " + json.getString("Status"));
				mLCO_storeDAO.updateRank(draft.getLco_store_id(),
						json.getString("average_rank"));
				// The server's comment_id decides whether the local comment row is updated or a
				// new one is inserted.
				Cursor cursor = mCommentsDAO.getCommentsByCommentId(Integer
						.parseInt(json.getString("comment_id")));
				cursor.moveToFirst();
				// The server's image name, passed through cutString, replaces the draft's local
				// name. The file is renamed to match before the row is written.
				String realImageName = new TravelDoorUtils().cutString(json
						.getString("image_name"));
				// Without updated_date in the response, the literal "updated_date" is stored.
				String updated_at = "updated_date";
				if (json.has("updated_date")) {
					updated_at = json.getString("updated_date");
					Log.i("updated_date", "updated_date");
				}
				if (cursor.getCount() > 0) {
					System.out.println("comment count ===== "
							+ cursor.getCount());
					if (!isSelectedImage) {
						mCommentsDAO.updateComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(), "", draft.getRank_temp(),
								draft.getRecommended_temp(), updated_at);
						// The draft is removed only after the comment row has been written. It is
						// called with the LCO store id.
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
					} else {
						String path = new TravelDoorConstant()
								.path_comment_lco(
										dataApplication
												.getCityCode("CityCode"),
										dataApplication
												.getFlagLan("lan"));
						TravelDoorUtils.reNameFile(path + draft.getImage_name(),
								path + realImageName);
						mCommentsDAO.updateComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(), realImageName,
								draft.getRank_temp(), draft.getRecommended_temp(),
								updated_at);
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
					}
				} else {
					if (!isSelectedImage) {
						mCommentsDAO.insertComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(),
								0,
								draft.getLco_store_id(),
								dataApplication
										.getAccount_ID("Account_ID")
										+ "",
								dataApplication
										.getCurrentAppId("CurrentAppId")
										+ "", "inserted_date", updated_at, 1,
								"", draft.getRank_temp(), draft.getRecommended_temp(),
								"", "");
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
						System.out
								.println("--------------------2---------------------");
					} else {
						String path = new TravelDoorConstant()
								.path_comment_lco(
										dataApplication
												.getCityCode("CityCode"),
										dataApplication
												.getFlagLan("lan"));
						TravelDoorUtils.reNameFile(path + draft.getImage_name(),
								path + realImageName);
						mCommentsDAO.insertComments(
								Integer.parseInt(json.getString("comment_id")),
								draft.getComment(),
								0,
								draft.getLco_store_id(),
								dataApplication
										.getAccount_ID("Account_ID")
										+ "",
								dataApplication
										.getCurrentAppId("CurrentAppId")
										+ "", "inserted_date", updated_at, 1,
								realImageName, draft.getRank_temp(), draft.getRecommended_temp(),
								"", "");
						mCommentsDAO.deleteLCO_storeComment(draft
								.getLco_store_id());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onSyncDone(String result) {

		}
		@Override
		protected void onPostExecute(String result) {
			onSyncDone(result);
		}
	}

    private class CheckUpdateAvailable extends AsyncTask<String, Void, ArrayList<LCO_storeBean>> {

        ProgressDialog progressDialog;

        int storeCount = 0;
        String updateAction = "";
        String downloadDate = "";
        boolean onlyDeletions = false;

        private CheckUpdateAvailable(String updateAction) {
            this.updateAction = updateAction;
        }

        private void updateGeoFencing2(JSONArray geo1) {
            Gson gson = new Gson();
            if (geo1.length() > 0) {
                String geoStr = gson.toJson(geo1);
                SharedPreferences geo1SP = getSharedPreferences("Geo1", 0);
                String oldJSON = geo1SP.getString("Geo1", "");
                // When the fetched geo list differs from the stored one, ignoring case, every
                // GeoCheck key "no0" to "no(n-1)" is emptied. An empty array leaves both GeoCheck
                // and Geo1 untouched.
                if (!oldJSON.equalsIgnoreCase(geoStr)) {
                    SharedPreferences.Editor geoCheckSPEdit = getSharedPreferences("GeoCheck", 0).edit();
                    for (int i = 0; i < geo1.length(); i++) {
                        geoCheckSPEdit.putString("no" + i, "");
                        geoCheckSPEdit.apply();
                    }
                }
                SharedPreferences.Editor spEdit = getSharedPreferences("Geo1", 0).edit();
                spEdit.putString("Geo1", geoStr);
                spEdit.apply();
            }

            Log.i(TAG, "updateGeoFencing");
            Map<String, GeofenceBean> updatedGeoFencing = new HashMap<>();

            SharedPreferences geofences = context.getSharedPreferences(TravelDoorConstant.SharedPrefs.Geofences, Context.MODE_PRIVATE);

            CreateDatabase db = null;
            try {
                try {
                    db = new CreateDatabase(context);
                    LCO_storeDAO storeDAO = new LCO_storeDAO(db.open());
                    int appId = dataApplication.getCurrentAppId("CurrentAppId");
                    Cursor cursor = storeDAO.getGeofencingStores(appId);

                    Log.d(TAG, "Count: " + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                final int storeId = cursor.getInt(0);
                                String name = cursor.getString(1);
                                String title = cursor.getString(2);
                                String description = cursor.getString(3);
                                String location = cursor.getString(4);
                                // Location is stored as "lat:lng". A value without a colon or with
                                // a non-numeric part throws, and the catch below skips only that
                                // row.
                                String lat = location.split(":")[0];
                                String lng = location.split(":")[1];
                                int radius = cursor.getInt(5);
                                int type = cursor.getInt(6);
                                String bannerUrl = cursor.getString(7);
                                final GeofenceBean proximity = new GeofenceBean(storeId, name, title, description, Double.parseDouble(lat), Double.parseDouble(lng), radius, type, bannerUrl);

                                // Impressed, clicked and dismissed times are copied from the saved
                                // bean so that rebuilding the list does not reset them. An
                                // unreadable saved entry only loses those times.
                                if (geofences.contains("" + storeId)) {
                                    try {
                                        GeofenceBean geofenceBean = gson.fromJson(geofences.getString("" + storeId, ""), GeofenceBean.class);
                                        proximity.setImpressed_time(geofenceBean.impressed_time);
                                        proximity.setClicked_time(geofenceBean.clicked_time);
                                        proximity.setDismissed_time(geofenceBean.dismissed_time);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                Log.i(TAG, proximity.id + ": " + proximity.name + ": " + proximity.title + " " + proximity.latitude + "," + proximity.longitude);

                                updatedGeoFencing.put("" + storeId, proximity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A database failure returns before the preferences are cleared, so the
                    // previously saved geofences stay in place. The finally block still closes the
                    // database.
                    return;
                }

                try {
                    SharedPreferences.Editor spEdit = geofences.edit();
                    // The clear goes through a separate editor and is committed synchronously
                    // before spEdit's puts are applied. Stores no longer returned by the database
                    // therefore drop out, and the new entries survive.
                    geofences.edit().clear().commit();

                    for (GeofenceBean gfb : updatedGeoFencing.values()) {
                        String value = gson.toJson(gfb);
                        spEdit.putString("" + gfb.id, value);
                        spEdit.apply();
                        Log.i(TAG, "GeofenceBean added: " + value);
                    }

                    // The app id is stored next to the store-id keys, so the clear at the top also
                    // removes it until it is written again here.
                    spEdit.putInt("appId", dataApplication.getCurrentAppId("CurrentAppId")).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The GPS service starts only after the geofence preferences are written, so
                    // it reads the new set.
                    dataApplication.startGPSService();
                    Log.i(TAG, "updateGeoFencing DONE!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        private class DownloadApplicationJsonGeo1 extends AsyncTask<String, Void, String> {
            String downloadedJson = null;

            @Override
            protected void onPreExecute() {

            };

            @Override
            protected String doInBackground(String... param) {
                String result = "";
                try {
                    result = TravelDoorUtils.getDataFromInternet(param);
                    Log.i("InformationNews", "return: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            // Is called after doInBackground is done
            protected void onDownloadDone(String result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPostExecute(String result) {
                onDownloadDone(result);
            }

        }

        @Override
        protected void onPreExecute() {
            Log.d("TopActivity", "------ Checking Updates for city.... ");
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getText(R.string.general_loading_jp));
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed, which blocks input until the check finishes.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ArrayList<LCO_storeBean> doInBackground(String... strings) {
            return fetchUpdateInfo(strings);
        }

        protected ArrayList<LCO_storeBean> fetchUpdateInfo(String... strings) {
            // The geo list is fetched only when online. A JSON error also skips
            // refreshGeofenceService.
            if (TravelDoorUtils.checkInternetStatus(context)) {
                try {
                    String result = TravelDoorUtils.getDataFromInternet(ApiTravelDoor.URL_GEO1);
                    JSONArray json = new JSONArray(result);
                    if (json != null) {
                        updateGeoFencing2(json);
                    }
                    dataApplication.refreshGeofenceService();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            CreateDatabase db = null;
            try {
                db = new CreateDatabase(context);
                ApplicationsDAO applicationsDAO = new ApplicationsDAO(db.open());
                Cursor cursor = applicationsDAO.getAllApplicationsById(appId);
                if (cursor.moveToFirst()) {
                    // Column 7 of the application row holds the last update date that is sent to
                    // the server below. With no row, the previous value is kept.
                    previousUpdatedDate = cursor.getString(7);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (TravelDoorUtils.checkInternetStatus(context)) {
                String result = TravelDoorUtils.GetDataByHttpPost(context, appId, previousUpdatedDate, 1);
                try {
                    JSONObject json = new JSONObject(result);
                    // If lco_store is missing, the exception leaves storeCount at 0, so the app
                    // reports itself up to date. If only delete_stores is missing, storeCount
                    // keeps the store count.
                    JSONArray stores = json.getJSONArray("lco_store");
                    storeCount = stores.length();

                    JSONArray deletions = json.getJSONArray("delete_stores");
                    // A response with no new stores but at least one deletion counts as deletions
                    // only. storeCount then becomes stores plus deletions, so 0 stores and 3
                    // deletions gives onlyDeletions true and storeCount 3.
                    if (storeCount == 0 && deletions.length() > 0)
                        onlyDeletions = true;
                    storeCount += deletions.length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "LCO_StoreSync app id: " + appId + " with " + storeCount + " new stores");
                try {
                    JSONObject obj = new JSONObject(result);
                    // This sets the task's own downloadDate field, which hides the activity field
                    // of the same name.
                    downloadDate = obj.getString("download_date");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else // no Internet
                storeCount = -1;


            // The outcome travels in storeCount, onlyDeletions and downloadDate, not in the
            // returned list.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<LCO_storeBean> list) {
            handleUpdateCheckResult(list);
        }

        protected void handleUpdateCheckResult(ArrayList<LCO_storeBean> list) {
            Log.d(TAG, "CheckUpdateAvailable onPostExecute");

            // The dialog is dismissed before any alert so the two never overlap.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (storeCount == 0) {
                appIsUpToDateAlert();
                return;
            } else if (storeCount < 0) {
                // The automatic check gets its own no-connection dialog, and every other action
                // gets the generic alert.
                if (updateAction.equals("AutoUpdateAlert")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(getResources().getString(R.string.top_autoupdate_nointernet_alert_title));
                    alert.setMessage(getResources().getString(R.string.top_autoupdate_nointernet_alert_msg));
                    alert.setPositiveButton(getResources().getString(R.string.top_update_alert_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.setCancelable(false);
                    alert.create().show();
                } else {
                    noInternetAlert();
                }
                return;
            } else {
                // We have an update available
                if (updateAction.equals("UpdateButton")) {
                    Log.d(TAG, "[Geo] Update Button");
                    updateStores(onlyDeletions);
                } else {
                    Log.d(TAG, "[Geo] Auto Update");

                    // Ask the user to update or to skip
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(getResources().getString(R.string.top_autoupdate_newupdate_alert_title));
                    alert.setMessage(getResources().getString(R.string.top_autoupdate_newupdate_alert_msg));
                    alert.setNegativeButton(getResources().getString(R.string.general_no_jp), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Tracker
                            trackFirebaseAnalyticsEvent("update_check", "Info_not_up_to_date", "no");

                            dialog.cancel();
                        }
                    });
                    alert.setPositiveButton(getResources().getString(R.string.general_yes_jp), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Tracker
                            trackFirebaseAnalyticsEvent("update_check", "Info_not_up_to_date", "yes");

                            // Connectivity is checked again because it may have dropped while the
                            // dialog was open.
                            if (TravelDoorUtils.checkInternetStatus(context))
                                updateStores(onlyDeletions);
                            else
                                noInternetAlert();
                        }
                    });
                    alert.create().show();
                }


            }
        }


	}

	private class CalculateRankStore extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// calculateRank runs off the main thread.
			calculateRank();
			return "";
		}

		protected void onCalculateRankResult(String result) {

		}

		@Override
		protected void onPostExecute(String result) {
			onCalculateRankResult(result);
		}
	}
}
