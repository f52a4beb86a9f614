package com.draledor.traveldoor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.database.StoreDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.DownloadImageTask;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.jaldevik.portal.R;

public class TopActivity extends BaseActivity implements View.OnClickListener,
		PopUpDialogFragment.PopUpDialogListener {

	/**
	 * Every pop-up flag and coupon lookup in this class is keyed by this id.
	 */
	private int appId = 0;
	public DataApplication dataApplication;
	CreateDatabase database = null;
	RegisterFavoriteStoreIdsToServer registerFavoriteStoreIdsTask;
	CalculateRankStore calculateRankTask;

	String cityCode, languageCode;

	/**
	 * check frame and show screen campaign 
	 */
	public void checkFrameShowCampaignBox() {
		try {

			Date dateCurrent = new Date(); // Get Current Day
			String[] current = dataApplication.getCurrent(appId);
	
			// Format for day Current
			SimpleDateFormat sdfTSRC = new SimpleDateFormat("hh:mm aa",
					Locale.US);
			// Slots are judged on the UTC clock, while the day change below uses Date getters in
			// the device's time zone.
			sdfTSRC.setTimeZone(TimeZone.getTimeZone("UTC"));
			String currentTime = sdfTSRC.format(dateCurrent);
			// Create Date for compare
			Date TSStartMon = sdfTSRC.parse("12:00 AM");
			Date TSEndMon = sdfTSRC.parse("5:59 AM");
			Date KGStartMon = sdfTSRC.parse("6:00 AM");
			Date KGEndMon = sdfTSRC.parse("11:59 AM");
			Date TTStartMon = sdfTSRC.parse("12:00 PM");
			Date TTEndMon = sdfTSRC.parse("5:59 PM");
			Date NMStartMon = sdfTSRC.parse("6:00 PM");
			Date NMEndMon = sdfTSRC.parse("11:59 PM");	
			// Formatting the current time and parsing it back puts it on the same day as the slot
			// bounds and drops the seconds, so 5:59:40 AM becomes 5:59 AM and is matched by the
			// equality check on the slot end.
			Date compareTS = sdfTSRC.parse(currentTime);

			// None of the four slots ends before it starts, so these four blocks change nothing;
			// they only act when an end time is earlier than its start.
			if (TSEndMon.before(TSStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(TSEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				TSEndMon.setTime(calendar.getTimeInMillis());
			}
			if (KGEndMon.before(KGStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(KGEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				KGEndMon.setTime(calendar.getTimeInMillis());
			}
		
			if (TTEndMon.before(TTStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(TTEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				TTEndMon.setTime(calendar.getTimeInMillis());
			}
			if (NMEndMon.before(NMStartMon)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(NMEndMon);
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				NMEndMon.setTime(calendar.getTimeInMillis());
			}			
			boolean flagDate = false; // flag check date
			// The month here is zero-based and the year counts from 1900, so 5 March 2024 gives
			// "5/2/124"; the stored value is written with the same getters, so the two always
			// compare in the same form.
			String dateCurrentstr = dateCurrent.getDate() + "/"
					+ dateCurrent.getMonth() + "/" + dateCurrent.getYear();
			String currentAppId = current[0] + "/" + current[1] + "/"
					+ current[2];
			if (!dateCurrentstr.equalsIgnoreCase(currentAppId)) {
				// reset date
				dataApplication.setCurrent(String.valueOf(dateCurrent.getDate()),
						String.valueOf(dateCurrent.getMonth()),
						String.valueOf((dateCurrent.getYear())), appId);
				// A new day forces the pop-up in the current slot even when that slot's flag is
				// still set from an earlier day.
				flagDate = true;
			}

			if ((compareTS.after(TSStartMon) && compareTS.before(TSEndMon))
					|| (compareTS.equals(TSStartMon))
					|| (compareTS.equals(TSEndMon))) {
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame1) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame1);
					showCampaignPopUp();
					
					// Clearing the other three frames lets each slot show the pop-up once per
					// visit: after moving to another slot and back, it shows again.
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame2);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame3);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame4);
				}
			} else if ((compareTS.after(KGStartMon) && compareTS
					.before(KGEndMon)) || (compareTS.equals(KGStartMon))
					|| (compareTS.equals(KGEndMon))) {
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame2) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame2);
					showCampaignPopUp();
					
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame1);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame3);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame4);
				}
			}
			else if ((compareTS.after(TTStartMon) && compareTS
					.before(TTEndMon)) || (compareTS.equals(TTStartMon))
					|| (compareTS.equals(TTEndMon))) {
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame3) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame3);
					showCampaignPopUp();
					
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame2);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame4);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame1);
				}
			}
			else if ((compareTS.after(NMStartMon) && compareTS
					.before(NMEndMon)) || (compareTS.equals(NMStartMon))
					|| (compareTS.equals(NMEndMon))) {
				if (!dataApplication.getFrameShowCampaignPopUp(appId,
						TravelDoorConstant.Frame4) || flagDate) {
					dataApplication.setFrameShowCampaignPopUp(true, appId,
							TravelDoorConstant.Frame4);
					showCampaignPopUp();
					
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame2);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame3);
					dataApplication.resetFlagShowCampaignBoxAppIdAndFrame(appId, TravelDoorConstant.Frame1);
				}
			}	
		} catch (ParseException e) {
			// The parsed strings are fixed, so this only runs if the format pattern changes;
			// nothing is shown in that case.
			e.printStackTrace();
		}
	}

	/**
	 * change image on button top screen
	 * 
	 * @param Frame
	 *            is Frame on screen campaign
	 * @param areaCode
	 *            is area Code
	 */
	public void changeImageButtonTop(int Frame, int areaCode) {
		ImageView imageBub1 = (ImageView) this.findViewById(R.id.item1);
		ImageView imageBub2 = (ImageView) this.findViewById(R.id.item2);
		ImageView imageBub3 = (ImageView) this.findViewById(R.id.item3);
		ImageView imageBub4 = (ImageView) this.findViewById(R.id.item4);
		ImageView imageBub5 = (ImageView) this.findViewById(R.id.item5);
		ImageView imageBub6 = (ImageView) this.findViewById(R.id.item6);
		ImageView imageBub7 = (ImageView) this.findViewById(R.id.item7);
		ImageView imageBub8 = (ImageView) this.findViewById(R.id.item8);
		// Areas 181 and 190 to 197 show the other-city image on buttons 1 to 6 and leave buttons 7
		// and 8 as they were.
		switch (areaCode) {
		case 181:
		case 190:
		case 192:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:

			switch (areaCode) {
			case 181:
			case 190:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
				Resources rOther = this.getResources();
				imageBub1.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub2.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub3.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub4.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub5.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));
				imageBub6.setImageResource(rOther.getIdentifier("itemothercity",
						"drawable", this.getPackageName()));

				break;

			default:
				Resources rFrame = this.getResources();
				// Drawable names join the item number and the frame, so frame 3 gives "item1_3".
				imageBub1.setImageResource(rFrame.getIdentifier("item1_" + Frame,
						"drawable", this.getPackageName()));
				imageBub2.setImageResource(rFrame.getIdentifier("item2_" + Frame,
						"drawable", this.getPackageName()));
				imageBub3.setImageResource(rFrame.getIdentifier("item3_" + Frame,
						"drawable", this.getPackageName()));
				imageBub4.setImageResource(rFrame.getIdentifier("item4_" + Frame,
						"drawable", this.getPackageName()));
				imageBub5.setImageResource(rFrame.getIdentifier("item5_" + Frame,
						"drawable", this.getPackageName()));
				imageBub6.setImageResource(rFrame.getIdentifier("item6_" + Frame,
						"drawable", this.getPackageName()));
				break;
			}

			break;

		case 182:
		case 183:
		case 184:
			// the fifth button is left unchanged, items 5 to 7 go on buttons 6 to 8
			Resources rn = this.getResources();
			imageBub1.setImageResource(rn.getIdentifier("item1_" + Frame,
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(rn.getIdentifier("item2_" + Frame,
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(rn.getIdentifier("item3_" + Frame,
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(rn.getIdentifier("item4_" + Frame,
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(rn.getIdentifier("item5_" + Frame,
					"drawable", this.getPackageName()));
			imageBub7.setImageResource(rn.getIdentifier("item6_" + Frame,
					"drawable", this.getPackageName()));
			imageBub8.setImageResource(rn.getIdentifier("item7_" + Frame,
					"drawable", this.getPackageName()));

			break;

		// Buttons 5, 7 and 8 keep their current image for these areas.
		case 185:
		case 186:
		case 188:
		case 189:
		case 191:
			Resources ro = this.getResources();
			imageBub1.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(ro.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));

			break;

		// Area 187 shows the other-city image on buttons 1 to 6 only.
		case 187:
			Resources rh = this.getResources();
			imageBub1.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub5.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(rh.getIdentifier("itemothercity",
					"drawable", this.getPackageName()));

			break;

		// Any other area code shows all eight frame images.
		default:
			Resources r = this.getResources();
			imageBub1.setImageResource(r.getIdentifier("item1_" + Frame,
					"drawable", this.getPackageName()));
			imageBub2.setImageResource(r.getIdentifier("item2_" + Frame,
					"drawable", this.getPackageName()));
			imageBub3.setImageResource(r.getIdentifier("item3_" + Frame,
					"drawable", this.getPackageName()));
			imageBub4.setImageResource(r.getIdentifier("item4_" + Frame,
					"drawable", this.getPackageName()));
			imageBub5.setImageResource(r.getIdentifier("item5_" + Frame,
					"drawable", this.getPackageName()));
			imageBub6.setImageResource(r.getIdentifier("item6_" + Frame,
					"drawable", this.getPackageName()));
			imageBub7.setImageResource(r.getIdentifier("item7_" + Frame,
					"drawable", this.getPackageName()));
			imageBub8.setImageResource(r.getIdentifier("item8_" + Frame,
					"drawable", this.getPackageName()));
			break;
		}
	}
	
	/**
	 * Check image has download yet
	 * Opt = 1 : People
	 * OPT = 2: LCO_Store
	 * OPT = 3: COUPON
	 * OPT = 4: GIFT
	 * OPT = 5: COMMENT
	 * 
	 * @param image_name
	 * @param opt
	 * @param comment_type: SNS = 1 else LCO
	 */
	public void checkDownloadImage(String image_name,int opt, int comment_type) {
		TravelDoorUtils travelDoorUtils = new TravelDoorUtils();
		String newImage_name = travelDoorUtils.cutString(image_name);
		//is it empty value => return
		if(newImage_name.equalsIgnoreCase("null") || newImage_name.length()==0) return;
		
		try {
			
			DownloadImageTask loadImage = new DownloadImageTask();
			String path;

			switch (opt) {
			case 1: // PEOPLE
				// The full image_name builds the download URL, while the shortened name from
				// cutString names the local file.
				loadImage.execute(new ApiTravelDoor().path_download_people(cityCode, languageCode, image_name), new TravelDoorConstant().path_people(cityCode, languageCode)+newImage_name);
				break;
			case 2: // LCO STORE
				loadImage.execute(new ApiTravelDoor().path_download_store(cityCode, languageCode, image_name), new TravelDoorConstant().path_lco_store(cityCode, languageCode)+newImage_name);
				break;
			case 3: // COUPON
				Log.i("COUPON", "downloading...");
				loadImage.execute(new ApiTravelDoor().path_download_coupon(cityCode, languageCode, image_name), new TravelDoorConstant().path_coupon(cityCode, languageCode)+newImage_name);
				break;
			case 4: // GIFT
				loadImage.execute(new ApiTravelDoor().path_gift(cityCode, languageCode, image_name), new TravelDoorConstant().path_gift(cityCode, languageCode)+newImage_name);
				break;
			case 5: // COMMENT
				path = new TravelDoorConstant().path_comment_lco(cityCode, languageCode);
				String path_url = new ApiTravelDoor().path_comment_lco(cityCode, languageCode,image_name);
				// Only comment_type 1 uses the SNS paths; any other value uses the LCO paths.
				if(comment_type==1){ // SNS & comment
					 path = new TravelDoorConstant().path_comment_sns(cityCode, languageCode);
					 path_url = new ApiTravelDoor().path_comment_sns(cityCode, languageCode, image_name);
				}
				
				loadImage.execute(path_url, path+newImage_name);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Failures are only logged, so the caller cannot tell that no download was started.
			Log.e("TopActivity", "checkDownloadImage Image download Exception newImage_name: "+newImage_name);
		}
	}

	/**
	 * delete image of comment
	 * @param ldb
	 * @param comment_id
	 * @param cityCode
	 * @param languageCode
	 */
	public void deleteCommentImage(CommentsDAO ldb ,int comment_id, String cityCode, String languageCode){
		Cursor cursor = ldb.getImageCommentDelete(comment_id);
		cursor.moveToFirst();
		// An empty cursor skips the loop; column 0 holds the image name.
		if(cursor.getCount()>0)
			do {
				String image_name = cursor.getString(0);
				// The path always comes from the LCO comment folder, whatever the comment type.
				String path = new TravelDoorConstant().path_comment_lco(cityCode, languageCode)+image_name;
				Log.i(TopActivity.class.getSimpleName(), ">> deleteCommentImage "+path);
				deleteImage(path);
			} while(cursor.moveToNext());
		
		cursor.close();
	}
	
	/**
	 * delete image of coupon
	 * @param cpdb
	 * @param store_id
	 * @param cityCode
	 * @param languageCode
	 */
	public void deleteCouponImage(CouponDAO cpdb ,int store_id, String cityCode, String languageCode){
		// Coupons are looked up with this activity's appId, not a parameter.
		Cursor cursor = cpdb.getCouponWithStoreId(store_id,appId);
		cursor.moveToFirst();
		if(cursor.getCount()>0)
			do {
				// Column 7 of the coupon row holds the image name.
				String image_name = cursor.getString(7);
				String path = new TravelDoorConstant().path_coupon(cityCode, languageCode)+image_name;
				Log.i(TopActivity.class.getSimpleName(), ">> deleteCouponImage "+path);
				deleteImage(path);
			} while(cursor.moveToNext());
		
		cursor.close();
	}
	
	/**
	 * delete Image
	 * @param path
	 */
	public void deleteImage(String path){
		File file = new File(path);
		// A missing file is ignored, and the result of delete is not checked.
		if(file.exists()) file.delete();
	}
	
	/**
	 * calculate rank LCO and SNS
	 */
	public void calculateRank() {
		try {
			
			CreateDatabase db = null;
			try {
				db = new CreateDatabase(this);
				SQLiteDatabase database = db.open();
				CommentsDAO commentLCO = new CommentsDAO(database);
				LCO_storeDAO lcostore = new LCO_storeDAO(database);
				StoreDAO sns_store = new StoreDAO(database);
				Cursor cursor_comment = commentLCO.getLCO_store();
				cursor_comment.moveToFirst();
				int id;
				// lco store
				if (cursor_comment.getCount() > 0) {
					do {
						try {
							id = cursor_comment.getInt(0);
							Cursor cursor_rank = commentLCO
									.getAverageRankLCO(id);
							cursor_rank.moveToFirst();
							if (cursor_rank.getCount() > 0) {
								// choose first one.
								int rank = cursor_rank.getInt(0);
								// update rank
								lcostore.updateRank(id, rank + "");
							}
							// close cursor rank
							cursor_rank.close();
						} catch (Exception exLCO) {
							exLCO.printStackTrace();
						}
					} while (cursor_comment.moveToNext() && !calculateRankTask.isCancelled());
				}
				// close cursor comment
				cursor_comment.close();

				// sns and comment
				cursor_comment = commentLCO.getSNS_store();
				cursor_comment.moveToFirst();
				if (cursor_comment.getCount() > 0) {
					do {
						try {
							id = cursor_comment.getInt(0);
							Cursor cursor_rank = commentLCO.getAverageRankSNS(id);
							cursor_rank.moveToFirst();
							if (cursor_rank.getCount() > 0) {
								// choose first one.
								int rank = cursor_rank.getInt(0);
								// update rank
								sns_store.updateStoreRank(rank + "", id);
							}
							// close cursor rank
							cursor_rank.close();
						} catch (Exception exSNS) {
							exSNS.printStackTrace();
						}
					} while (cursor_comment.moveToNext() && !calculateRankTask.isCancelled());
				}
				// close cursor comment
				cursor_comment.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					// db is still null if the constructor threw; the resulting exception is caught
					// just below.
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BroadcastReceiver topActivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("TopActivity")) {
			}
			if (intent.getAction().equals("TopActivity_back")) {
			}
		}

	};
}
