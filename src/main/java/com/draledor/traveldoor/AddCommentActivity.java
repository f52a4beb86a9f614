/*
 * Lets a user give one store a 0–5 star rating and a text comment, prefilled from a matching
 * comment row in the local SQLite database. Saving takes one of two paths. When the account id is
 * 0 and there is no connection, the comment is inserted or updated locally as an unsent row.
 * Otherwise it is posted as multipart form data on a background AsyncTask, and the JSON reply
 * updates the store's average rank and inserts or updates the local comment; if that step throws,
 * a draft row is stored instead. The fields countStar, isClickRecommend, imageName_Exist and
 * lco_store_id are set by init, getBundles, editCommentLocal and star clicks, then read when the
 * comment is saved.
 */
package com.draledor.traveldoor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for dataApplication, which supplies the language flag, account id, city
 * code and app id, and for the onClick that this class chains to first.
 */
public class AddCommentActivity extends BaseActivity{
	private Button add_comment_savebtn;
	/**
	 * Store id taken from the launching intent; it stays 0 when there are no extras. It keys every
	 * local lookup and is sent as the "id" part of the post.
	 */
	private int lco_store_id;
	private EditText add_comment_comment;
	private Context context;
	private ProgressDialog prog;
	private ImageView add_comment_star1, add_comment_star2, add_comment_star3,
			add_comment_star4, add_comment_star5;
	/**
	 * Rating shown by the five star images. init sets it to 5, star clicks set 1 to 5, and
	 * editCommentLocal may overwrite it with a stored rank. It is sent as "rank" and saved
	 * locally.
	 */
	private int countStar = 0;
	/**
	 * Recommend value sent and stored with the comment; only editCommentLocal changes it, copying
	 * it from a stored row, so otherwise it stays 0.
	 */
	private int isClickRecommend = 0;
	/**
	 * Image file name from a stored comment after cutString trims it, or empty when no row was
	 * found or trimming threw. Appending it to the comment image directory gives the upload path.
	 */
	private String imageName_Exist = "";
	/**
	 * Request code for the login screen; onActivityResult ignores every code, so nothing here
	 * reloads when login returns.
	 */
	private final int REQUEST_CODE_LOGIN_ACTIVITY = 1;
	
	private void getBundles() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// getInt returns 0 when the key is absent, so a bundle without the store id leaves
			// lco_store_id at 0.
			lco_store_id = bundle.getInt("LCO_Store_id");
			System.out.println("lco_store_id  = " + lco_store_id);
		}
	}

	/**
	 * Binds the views and takes Japanese texts when the language flag is "001", English otherwise.
	 * It makes this activity the click listener for the save button, back icon and stars, and must
	 * run before editCommentLocal, which writes into these views.
	 */
	private void init() {
		add_comment_savebtn = (Button) findViewById(R.id.add_comment_savebtn);
		add_comment_comment = (EditText) findViewById(R.id.add_comment_comment);
		TextView title = (TextView) findViewById(R.id.add_comment_title);
		ImageView imgBack = (ImageView) findViewById(R.id.add_comment_back);

		if (dataApplication.getFlagLan("lan").equals("001")) {
			title.setText(getText(R.string.add_comment_title_jp));
			add_comment_savebtn.setText(getText(R.string.add_comment_save_jp));

		} else {
			title.setText(getText(R.string.add_comment_title_en));
			add_comment_savebtn.setText(getText(R.string.add_comment_save_en));
		}
		add_comment_savebtn.setOnClickListener(this);
		add_comment_comment.setOnClickListener(this);
		imgBack.setOnClickListener(this);

		// Star
		add_comment_star1 = (ImageView) findViewById(R.id.add_comment_star1);
		add_comment_star2 = (ImageView) findViewById(R.id.add_comment_star2);
		add_comment_star3 = (ImageView) findViewById(R.id.add_comment_star3);
		add_comment_star4 = (ImageView) findViewById(R.id.add_comment_star4);
		add_comment_star5 = (ImageView) findViewById(R.id.add_comment_star5);

		countStar = 5;// set count star default
		setStar(5);// set star countStar to display velues at life cycle start.

		add_comment_star1.setOnClickListener(this);
		add_comment_star2.setOnClickListener(this);
		add_comment_star3.setOnClickListener(this);
		add_comment_star4.setOnClickListener(this);
		add_comment_star5.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {// Click all view on this activity
		super.onClick(v);//support for BaseActivity Click
		// Each star id sets the rating to its position and repaints. The save id posts only after
		// validateForm, which shows its own dialog and returns false on failure.
		switch (v.getId()) {
		case R.id.add_comment_back:
			onBackPressed();
			break;

		/*********** Star Click ***********/
		case R.id.add_comment_star1:
			countStar = 1;
			setStar(countStar);
			break;
		case R.id.add_comment_star2:
			countStar = 2;
			setStar(countStar);
			break;
		case R.id.add_comment_star3:
			countStar = 3;
			setStar(countStar);
			break;
		case R.id.add_comment_star4:
			countStar = 4;
			setStar(countStar);
			break;
		case R.id.add_comment_star5:
			countStar = 5;
			setStar(countStar);
			break;
		/*********** Star Click ***********/

		case R.id.add_comment_savebtn:
			if (validateForm() == true) {
				// post comment
				postComment();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);

		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dataApplication.setHomeActivity(false);

		System.out
				.println("dataApplication.getAccount_ID = "+dataApplication.getAccount_ID("Account_ID"));

		// init runs before getBundles and editCommentLocal runs after both, because the lookup
		// needs the store id and fills views that must already be bound.
		context = this;
		init();
		getBundles();
		// With account id 0 the user is offered the login screen, and the prefill looks up by
		// store only (mode 0). A nonzero id adds the account to the lookup (mode 1).
		if (dataApplication.getAccount_ID("Account_ID") == 0) {
			showAlert();
		}
		if (dataApplication.getAccount_ID("Account_ID") == 0) {
			editCommentLocal(0);
		} else {
			editCommentLocal(1);
		}
		// notify StoreActivity to refresh its data
		int time=this.getResources().getInteger(R.integer.timer_recycle_bitmap);
		// The Timer fires once on its own thread after the delay read from the integer resource,
		// in milliseconds; cancelling it inside run lets that thread end.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Broadcast with the action "StoreActivity", received by any receiver registered
				// for that action.
				Intent intent = new Intent("StoreActivity");
				sendBroadcast(intent);
				timer.cancel();
			}
		}, time);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/****************** Start For Comment ******************/
	private void showAlert() {
		// The visit counter goes up by one each time the prompt is shown, that is, once per
		// opening of this screen while the account id is 0.
		int visitFrequency = dataApplication.getVisitFrequency() + 1;
		dataApplication.setVisitFrequency(visitFrequency);

		String strAlert = "";
		String strPositiveBtn = "";
		String strNegativeBtn = "";

		if (dataApplication.getFlagLan("lan").equals("001")) {
			strAlert = (String) getText(R.string.add_comment_alert_message_jp);
			strPositiveBtn = (String) getText(R.string.add_comment_alert_positive_jp);
			strNegativeBtn = (String) getText(R.string.add_comment_alert_negative_jp);

		} else {
			strAlert = (String) getText(R.string.add_comment_alert_message_en);
			strPositiveBtn = (String) getText(R.string.add_comment_alert_positive_en);
			strNegativeBtn = (String) getText(R.string.add_comment_alert_negative_en);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strAlert);
		builder.setPositiveButton(strPositiveBtn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The review flag is set before the login launch, so it stays 1 even if
						// starting the login screen throws.
						dataApplication.setReviewFlg(1);
                        try{
    						Intent intent = new Intent();    						 
    						intent.setClass(getApplication(), LoginTravelDoorActivity.class);
    						startActivityForResult(intent, REQUEST_CODE_LOGIN_ACTIVITY);

                        }catch(Exception e){
                        	e.printStackTrace();

            				// Uses the activity stored in context because inside this listener
            				// "this" is the listener, not an Activity.
            				AlertDialog.Builder builder = new AlertDialog.Builder(context);
            				builder.setMessage("Cannot load page!")
            						.setPositiveButton(getResources().getString(R.string.general_ok),
            								new DialogInterface.OnClickListener() {

            									public void onClick(DialogInterface dialog, int id) {
            										dialog.cancel();
            									}
            								});
            				builder.show();
                        }
					}
				});

		builder.setNegativeButton(strNegativeBtn,
				new DialogInterface.OnClickListener() {
					// Empty handler: the dialog only closes, and the user stays on the form as an
					// unsigned user.
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});

		builder.setCancelable(true);

		builder.create().show();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code, including the login one, falls to default, so returning from login
		// does not re-run editCommentLocal or refresh the fields.
		switch (requestCode) {
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Launched from the store screen, it starts the intent that
		// TravelDoorUtils.BackToStoreWMap builds from the current one. Otherwise it sets result 0,
		// which equals RESULT_CANCELED. The activity finishes in both cases.
		if (getIntent().getBooleanExtra(
				"fromStoreActivity", false))
			startActivity(TravelDoorUtils.BackToStoreWMap(getIntent(),
					getApplication()));
		else
			setResult(0);
		this.finish();
	}

	/**
	 * add/edit new comment to server
	 * 
	 * if success=>update local DB, if error=>Save to local DB with flg =0 for
	 * waitting connect internet
	 * */
	public void postComment() {
		// create time inserted_date=current_date, updated_date=current_date
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Timestamp in the device's default time zone, used for both the inserted and updated date
		// of a locally saved row.
		Date datetime = new Date();
		String current_date = dateFormat.format(datetime);
		Log.i("AddCommentActivity", "current Date " + current_date);

		// Only the mix of no account and no connection is stored offline. A signed-in user without
		// a connection, or an unsigned one with a connection, takes the server path, whose failure
		// ends in a draft save.
		if (dataApplication.getAccount_ID("Account_ID") == 0
				&& TravelDoorUtils.checkInternetStatus(AddCommentActivity.this) == false) {

			// insert local
			String imageName_Exist1 = this.imageName_Exist;

			TravelDoorConstant constant = new TravelDoorConstant();
			String path_image = constant.path_comment_lco(
					dataApplication.getCityCode("CityCode"),
					dataApplication.getFlagLan("lan"))
					+ imageName_Exist1;

			// create DAO comments
			CreateDatabase cd = new CreateDatabase(context);
			SQLiteDatabase sql = cd.open();
			CommentsDAO commentsDAO = new CommentsDAO(sql);

			// An existing offline row for this store is updated in place, so repeated offline
			// saves keep one row instead of adding copies.
			Cursor cursor = commentsDAO
					.getOfflineCommentByLCO_Store_Id(lco_store_id);

			if (cursor.moveToFirst()) {// update record
				// Column 0 of the offline row is its id, passed as the key for the update.
				int id = cursor.getInt(0);
				commentsDAO.updateLCOComments3(add_comment_comment.getText()
						.toString(), imageName_Exist1, countStar,
						isClickRecommend, id);
			} else {// insert record
				// Comment id 0 and the 0 before the image name mark the row as not yet on the
				// server; the server path writes the real comment id and 1 in those places.
				commentsDAO.insertComments(0,
						add_comment_comment.getText().toString(), 0,
						lco_store_id, dataApplication
								.getAccount_ID("Account_ID")
								+ "", dataApplication

						.getCurrentAppId("CurrentAppId")
								+ "",
						current_date, current_date, 0, imageName_Exist1,
						countStar, isClickRecommend, "", "");
			}
			// The cursor is closed before the database helper, and both before the dialog, so no
			// handle stays open while the user reads the message.
			cursor.close();
			cd.close();

			String msg = "";
			if (dataApplication.getFlagLan("lan").equals("001")) {
				msg = (String) getText(R.string.add_comment_comment_done_jp);
			} else {
				msg = (String) getText(R.string.add_comment_comment_done_en);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);

			builder.setNegativeButton(
					getResources().getString(R.string.general_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

							// Same navigation as onBackPressed, but reports RESULT_OK so a caller
							// that is waiting for a result sees the save.
							if (getIntent()
									.getBooleanExtra(
											"fromStoreActivity",
											false))
								startActivity(TravelDoorUtils.BackToStoreWMap(
										getIntent(), getApplication()));
							else
								setResult(Activity.RESULT_OK);
							finish();
						}
					});
			builder.show();
		} else {
			// send to server
			String imageName_Exist1 = this.imageName_Exist;
			TravelDoorConstant constant = new TravelDoorConstant();
			// With an empty imageName_Exist this is only the directory path, which fails the
			// regular-file check in AddCommentToServer, so no image part is sent.
			String path_image = constant.path_comment_lco(
					dataApplication.getCityCode("CityCode"),
					dataApplication.getFlagLan("lan"))
					+ imageName_Exist1;
			// Post data to server
			new AddCommentToServerSync(dataApplication
					.getCurrentAppId("CurrentAppId")
					+ "",
					lco_store_id + "", dataApplication
							.getAccount_ID("Account_ID")
							+ "", add_comment_comment.getText().toString(), "0",
					countStar + "", Integer.toString(isClickRecommend),
					path_image).execute("");
		}
	}

	// update local db common for ADD (ON,OFF) and EDIT (ON,OFF)
	public boolean editCommentLocal(int mod) {
		// Looks up a stored comment for the form and returns true only if a row exists. It copies
		// the text from column 2, the image name from column 10, the rank from column 11 and the
		// recommend value from column 12.
		boolean flg = false;

		CreateDatabase cd = new CreateDatabase(this);
		SQLiteDatabase sql = cd.open();
		CommentsDAO comDAO = new CommentsDAO(sql);
		Cursor c;
		if (mod == 0) {// ADD
			c = comDAO.getCommentByLCO_Store_Id(lco_store_id);
		} else {// EDIT
			c = comDAO.getCommentByLCO_Store_IdShare(lco_store_id,
					dataApplication.getAccount_ID("Account_ID"));
		}
		// On an empty cursor moveToFirst just returns false, and the count check below keeps the
		// column reads from running.
		c.moveToFirst();
		if (c.getCount() > 0) {// record is exist in local
			flg = true;// will update to login

			String comment = c.getString(2);
			String image_name = c.getString(10);
			// TravelDoorUtils.roundNumber turns the stored float rank into an int for setStar. A
			// result outside 0 to 5 leaves all five star images cleared.
			int rank = TravelDoorUtils.roundNumber(c.getFloat(11));
			int recommend = c.getInt(12);
			// create bitmap(image_name)
			try {
				// file_name compare image display (Exits)
				this.imageName_Exist = new TravelDoorUtils()
						.cutString(image_name);
			} catch (Exception e) {
				this.imageName_Exist = "";
				e.printStackTrace();
			}

			add_comment_comment.setText(comment);

			countStar = rank;// set count star default
			setStar(rank);// set star to display velues at life cycle start.
			isClickRecommend = recommend;

			TravelDoorConstant constant = new TravelDoorConstant();
			String path = constant.path_comment_lco(
					dataApplication.getCityCode("CityCode"),
					dataApplication.getFlagLan("lan")) + image_name;
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			System.out.println("bitmap = " + bitmap);
		} else {// record not exist
			flg = false;// will not update to login
		}
		c.close();
		cd.close();
		return flg;
	}

	// Add data to DB on server synchronous
	private class AddCommentToServerSync extends AsyncTask<String, String, String> {
		/**
		 * Values are taken on the UI thread when the task is built, so the background work never
		 * reads views.
		 */
		private String app;
		private String id_store;
		private String user;
		private String comment;
		private String share_flag;
		private String rank;
		private String recommend;
		private String path_image;

		public AddCommentToServerSync(String app, String id_store,
				String user, String comment, String share_flag, String rank,
				String recommend, String path_image) {
			super();
			this.app = app;
			this.id_store = id_store;
			this.user = user;
			this.comment = comment;
			this.share_flag = share_flag;
			this.rank = rank;
			this.recommend = recommend;
			this.path_image = path_image;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs the blocking HTTP post off the UI thread and returns either the response body
			// or a fixed error sentence.
			return AddCommentToServer(app, id_store, user, comment, share_flag,
					rank, recommend, path_image);
		}

		@Override
		protected void onPreExecute() {
			// Kept in the activity field prog so both outcomes of onPostExecute can dismiss it.
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context, "add_comment_message_comment_post_", dataApplication.getFlagLan("lan")));
			prog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. Any exception while parsing or storing, such as a non-JSON
			// error sentence, an empty body or a missing key, jumps to the catch that saves a
			// draft.
			Log.i("AddCommentToServerSync", "result  = " + result);
			CreateDatabase cd = new CreateDatabase(context);
			try {
				// get result from server and update DB local

				int isReviewed = 0;
				System.out.println("recommend = " + recommend);

				// The reply must have comment_id as an integer string, image_name and
				// average_rank; updated_date is optional.
				JSONObject jsonresult = new JSONObject(result);
				int comment_id = Integer.parseInt(jsonresult
						.getString("comment_id"));
				String image_name_delete = jsonresult.getString("image_name");
				image_name_delete = new TravelDoorUtils().cutString(image_name_delete);
				
				System.out.println("recommend = " + recommend);
				// When the reply has no updated_date, the literal text "updated_date" is stored as
				// the date.
				String updated_date = "updated_date";
				if(jsonresult.has("updated_date")){
					updated_date = jsonresult	.getString("updated_date");
					Log.i("updated_date",
							"updated_date");
				}

				SQLiteDatabase sql = cd.open();
				CommentsDAO commentsDAO = new CommentsDAO(sql);
				// update average Rank 
				LCO_storeDAO dao = new LCO_storeDAO(sql);
				// The store's average rank is stored as the exact string the server returned.
				dao.updateRank(Integer.parseInt(id_store),jsonresult.getString("average_rank"));
				
				// insert or update comments
				Cursor cursor = commentsDAO
						.getCommentsByCommentId(comment_id);
				System.out.println("cursor.count = " + cursor.getCount());
				cursor.moveToFirst();
				// A local row with the server's comment id is updated; otherwise a new one is
				// inserted. Both branches first rename the local image at path_image to the
				// server's trimmed name in the comment directory, so the stored name matches a
				// file.
				if (cursor.getCount() > 0) {// update
					TravelDoorUtils.reNameFile(path_image,
											new TravelDoorConstant().path_comment_lco(
					dataApplication.getCityCode("CityCode"),
					dataApplication.getFlagLan("lan")) + image_name_delete);
					commentsDAO.updateComments(comment_id, add_comment_comment
							.getText().toString(), image_name_delete, countStar,
							Integer.parseInt(recommend), updated_date);

				} else {// insert

					System.out.println("recommend = " + recommend);
					
					TravelDoorUtils.reNameFile(path_image,
							new TravelDoorConstant().path_comment_lco(
			dataApplication.getCityCode("CityCode"),
			dataApplication.getFlagLan("lan")) + image_name_delete);
					
					// The new row gets review status 0, the literal "inserted_date", and 1 in the
					// position where offline rows get 0.
					commentsDAO.insertComments(comment_id, add_comment_comment
							.getText().toString(), isReviewed, Integer
							.parseInt(id_store), user, dataApplication

									.getCurrentAppId("CurrentAppId")
									+ "", "inserted_date", updated_date, 1,
							image_name_delete, countStar,
							Integer.parseInt(recommend), "", "");
				}
				cursor.close();
				cd.close();

				// The progress dialog closes only after the database work, just before the result
				// dialog.
				prog.dismiss();

				String msg = "";
				if (dataApplication.getFlagLan("lan").equals("001"))
					msg = (String) getText(R.string.add_comment_comment_done_jp);
				else
					msg = (String) getText(R.string.add_comment_comment_done_en);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(msg);
				builder.setNegativeButton(
						getResources().getString(R.string.general_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								if (getIntent()
										.getBooleanExtra(
												"fromStoreActivity",
												false))
									startActivity(TravelDoorUtils.BackToStoreWMap(
											getIntent(), getApplication()));
								else
									setResult(Activity.RESULT_OK);
								finish();
							}
						});
				builder.show();
			} catch (Exception e) {
				// Draft fallback: comment id 0 and a 0 flag, like an offline save, with literal
				// date texts and the untrimmed imageName_Exist, since the rename may not have
				// happened.
				e.printStackTrace();

				// set save to draft
				SQLiteDatabase sql = cd.open();
				CommentsDAO commentsDAO = new CommentsDAO(sql);

				commentsDAO
						.insertComments(
								0,
								add_comment_comment.getText().toString(), 0,
								Integer.parseInt(id_store),
								user,
								dataApplication
										.getCurrentAppId("CurrentAppId")
										+ "", "inserted_date", "updated_date", 0, imageName_Exist,
								countStar, Integer.parseInt(recommend), "",
								"");
				cd.close();

				prog.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Message and button label come from TravelDoorUtils by key prefix and the current
				// language flag.
				builder.setMessage(TravelDoorUtils.getStringWithLan(context, "add_comment_message_saveto_draft_", dataApplication.getFlagLan("lan")));
				builder.setNegativeButton(
						TravelDoorUtils.getStringResIdWithLan(context, "general_cancel_",dataApplication.getFlagLan("lan")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								if (getIntent()
										.getBooleanExtra(
												"fromStoreActivity",
												false))
									startActivity(TravelDoorUtils.BackToStoreWMap(
											getIntent(), getApplication()));
								else
									setResult(Activity.RESULT_OK);
								finish();
							}
						});
				builder.show();

			}
		}
	}

	/**
	 * Sends nine text parts plus an optional image to ApiTravelDoor.ADD_COMMENT. It returns the
	 * body text, an empty string when the response has no entity, or a fixed sentence on protocol
	 * or IO errors. That sentence is not JSON, so onPostExecute falls back to a draft.
	 */
	public String AddCommentToServer(String app, String id_store,
			String user, String comment, String share_flag, String rank,
			String recommend, String path_image) {
		String myResponse = "";

		// create http connection
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(ApiTravelDoor.ADD_COMMENT);
		try {
			// Explicit UTF-8 is given only for user and comment, the parts that carry free text;
			// the others use StringBody's default charset.
			Charset chars = Charset.forName("UTF-8");

			MultipartEntity mpEntity = new MultipartEntity();

			ContentBody appBody = new StringBody(app);
			ContentBody idStoreBody = new StringBody(id_store);
			ContentBody userBody = new StringBody(user, chars);
			ContentBody commentBody = new StringBody(comment, chars);
			ContentBody shareFlg = new StringBody(share_flag);
			ContentBody rankBody = new StringBody(rank);
			ContentBody recommendBody = new StringBody(recommend);
			ContentBody fb_flg = new StringBody("0");
			ContentBody ga_id = new StringBody(TravelDoorConstant.UA_ID);

			mpEntity.addPart("app", appBody);
			mpEntity.addPart("id", idStoreBody);
			mpEntity.addPart("user", userBody);
			mpEntity.addPart("comment", commentBody);
			mpEntity.addPart("share_flag", shareFlg);
			mpEntity.addPart("rank", rankBody);
			mpEntity.addPart("recommend", recommendBody);
			mpEntity.addPart("fb_flg", fb_flg);
			mpEntity.addPart("google_analytics_id", ga_id);

			File file = new File(path_image);
			// The image part is added only when the path names an existing regular file, so a
			// directory-only path built from an empty name sends no image.
			if (file.exists() == true && file.isFile() == true) {
				ContentBody cbFile = new FileBody(new File(path_image));
				mpEntity.addPart("image_data", cbFile);

			}

			httpPost.setEntity(mpEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity resEntity = httpResponse.getEntity();

			if (resEntity != null) {
				myResponse = TravelDoorUtils.convertStreamToString(resEntity.getContent());
				Log.i("Read from server", myResponse);
			}

		} catch (ClientProtocolException e) {
			myResponse = "you must check internet or server again";
		} catch (IOException e) {
			myResponse = "you must check internet or server again";
		} finally {
			// Runs on success and on the caught errors alike, releasing the client's connections
			// after each post.
			httpClient.getConnectionManager().shutdown();
		}
		return myResponse;
	}

	/****************** End For Comment ******************/
	/****************** Start For Star Display ******************/
	public void setStar(int currentStar) {
		// All five images are cleared first, then stars 1 to n are set full and the rest empty;
		// for example 3 gives three full and two empty. A value outside 0 to 5 leaves all five
		// cleared.
		add_comment_star1.setImageBitmap(null);
		add_comment_star2.setImageBitmap(null);
		add_comment_star3.setImageBitmap(null);
		add_comment_star4.setImageBitmap(null);
		add_comment_star5.setImageBitmap(null);

		if (currentStar == 0) {
			add_comment_star1.setImageResource(R.drawable.star_big_empty);
			add_comment_star2.setImageResource(R.drawable.star_big_empty);
			add_comment_star3.setImageResource(R.drawable.star_big_empty);
			add_comment_star4.setImageResource(R.drawable.star_big_empty);
			add_comment_star5.setImageResource(R.drawable.star_big_empty);

		} else if (currentStar == 1) {
			add_comment_star1.setImageResource(R.drawable.star_big_full);
			add_comment_star2.setImageResource(R.drawable.star_big_empty);
			add_comment_star3.setImageResource(R.drawable.star_big_empty);
			add_comment_star4.setImageResource(R.drawable.star_big_empty);
			add_comment_star5.setImageResource(R.drawable.star_big_empty);

		} else if (currentStar == 2) {
			add_comment_star1.setImageResource(R.drawable.star_big_full);
			add_comment_star2.setImageResource(R.drawable.star_big_full);
			add_comment_star3.setImageResource(R.drawable.star_big_empty);
			add_comment_star4.setImageResource(R.drawable.star_big_empty);
			add_comment_star5.setImageResource(R.drawable.star_big_empty);

		} else if (currentStar == 3) {
			add_comment_star1.setImageResource(R.drawable.star_big_full);
			add_comment_star2.setImageResource(R.drawable.star_big_full);
			add_comment_star3.setImageResource(R.drawable.star_big_full);
			add_comment_star4.setImageResource(R.drawable.star_big_empty);
			add_comment_star5.setImageResource(R.drawable.star_big_empty);

		} else if (currentStar == 4) {
			add_comment_star1.setImageResource(R.drawable.star_big_full);
			add_comment_star2.setImageResource(R.drawable.star_big_full);
			add_comment_star3.setImageResource(R.drawable.star_big_full);
			add_comment_star4.setImageResource(R.drawable.star_big_full);
			add_comment_star5.setImageResource(R.drawable.star_big_empty);

		} else if (currentStar == 5) {
			add_comment_star1.setImageResource(R.drawable.star_big_full);
			add_comment_star2.setImageResource(R.drawable.star_big_full);
			add_comment_star3.setImageResource(R.drawable.star_big_full);
			add_comment_star4.setImageResource(R.drawable.star_big_full);
			add_comment_star5.setImageResource(R.drawable.star_big_full);
		}
	}

	/**
	 * Fails only when both the rating and the recommend value are 0, then shows a dialog with an
	 * OK button and returns false; rating 0 with recommend 1 still passes.
	 */
	public boolean validateForm() {
		boolean validate = true;

		if (countStar == 0 && isClickRecommend == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = TravelDoorUtils.getStringWithLan(context, "add_comment_message_comment_empty_", dataApplication.getFlagLan("lan"));
			
			builder.setMessage(message);
			builder.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.show();
			validate = false;
		}

		return validate;
	}
	/****************** End For Star Display ******************/
}
