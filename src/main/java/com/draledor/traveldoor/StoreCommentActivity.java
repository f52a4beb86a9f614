/*
 * Shows the comments for one store, whose id arrives as an int intent extra, after syncing the
 * local comment table with a comment-list web service. onCreate sets up the views, reads the store
 * id and then starts GetCommentsTask. The task's background step fetches the server list and
 * stores the returned average rank. It merges server comments into local rows by comment id and
 * updated date, uploads or deletes local rows the server lacks, and reads the table back into
 * commentList. onPostExecute inflates one item view per non-empty comment into the list layout,
 * and the progress dialog field is shared by both task classes.
 */
package com.draledor.traveldoor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draledor.traveldoor.bean.CommentsBean;
import com.draledor.traveldoor.database.CommentsDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.LCO_storeDAO;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCommentActivity  extends BaseActivity{
	/**
	 * Read from the "LCO_Store_id" extra in setBundle and stays 0 when the intent has no extras;
	 * every local query and rank update in this class is keyed by it.
	 */
	private int LCO_Store_id;
	private ImageView back;
	private TextView title;
	public Context context;
	public DataApplication dataApplication;
	private RatingBar rankView;
	private LinearLayout ll;
	/**
	 * Both task classes create a new dialog here in onPreExecute, so a later task replaces the
	 * reference and dismiss acts on the newest dialog.
	 */
	private ProgressDialog prog;
	TextView commentText;
	private TextView updated_dateText;
	private View view1;
	private SimpleCommentObj commentObj;
	/**
	 * Parses both server and local updated_date strings so they can be compared; a value in any
	 * other shape throws ParseException.
	 */
	SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * GetCommentsTask appends to this list on its background thread, and its onPostExecute turns
	 * each entry into a view.
	 */
	private ArrayList<SimpleCommentObj> commentList=new ArrayList<SimpleCommentObj>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_comment);
		dataApplication=(DataApplication) getApplication();
		dataApplication.setHomeActivity(false);
		
		context=this;
		// init runs first because the tasks later add rows to ll, and setBundle must run before
		// the task starts so LCO_Store_id is set.
		init();
		setBundle();
		// Requests from offset "0" with count "10" and share flag "0", using the app id held by
		// DataApplication.
		new GetCommentsTask(Integer.toString(dataApplication.getCurrentAppId("CurrentAppId")), LCO_Store_id+"", "0", "10", "0").execute("");
	}
	
	/**
	 * Display-ready row: the rank for the rating bar, the comment text, and a date already
	 * formatted by setUpdateDate.
	 */
	class SimpleCommentObj{
		private int rank;
		private String comment;
		private String date;
		public SimpleCommentObj(int _rank,String _comment,String _date){
			this.rank=_rank;
			this.comment=_comment;
			this.date=_date;
		}
		public String getComment() {
			return comment;
		}
		public String getDate() {
			return date;
		}
		public int getRank() {
			return rank;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public void setRank(int rank) {
			this.rank = rank;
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
	
	public void init(){
		ll = (LinearLayout) findViewById(R.id.store_comment_list);
		
		back = (ImageView)findViewById(R.id.store_back);
		title = (TextView)findViewById(R.id.store_text);
		
		back.setOnClickListener(this);
		
		// Language code "001" selects the Japanese title; any other code falls back to English.
		if(dataApplication.getFlagLan("lan").equals("001")){
			title.setText(this.getText(R.string.store_comment_title_jp));
		}else{
			title.setText(this.getText(R.string.store_comment_title_en));
		}
		
	}
	
	private void setBundle(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!= null){
			LCO_Store_id = bundle.getInt("LCO_Store_id");
		}
	}
	
	/**
	 * Formats a stored timestamp for display, using the Japanese month form when the language code
	 * is "001", which needs resources, and the English form otherwise.
	 */
	private String setUpdateDate(String date){
		if(dataApplication.getFlagLan("lan").equals("001")){
			return TravelDoorUtils.getCommentJpMonthFromTimestamp(date, this.getResources());
		}
		else{
			return TravelDoorUtils.getCommentEnMonthFromTimestamp(date);
		}
	}
	
	// Getting LCO COMMENTS
	public String GetCommentLCOFromServer(String app, String id, String start, String offset, String share_flag){
		// Posts the five values as multipart text fields to the comment-list endpoint and returns
		// the response body. It blocks, and both callers run it inside doInBackground. A protocol
		// or IO error returns a fixed message, which is not JSON, so the callers' JSONObject
		// constructor throws and their catch takes over; a response with no entity returns "".
		Log.i("StoreCommentActivity", "GetCommentLCOFromServer  app: " + app + " store_id: " + id + " start: " + start + " offset: " + offset + " share_flag: " + share_flag);
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ApiTravelDoor.GET_LIST_COMMENT);
		
		try {
			MultipartEntity entity = new MultipartEntity();
			StringBody app_post = new StringBody( app );
			entity.addPart("app", app_post);
			StringBody id_store = new StringBody( id );
			entity.addPart("id", id_store);
			StringBody start_post = new StringBody( start );
			entity.addPart("start", start_post);
			StringBody offset_post = new StringBody( offset );
			entity.addPart("offset", offset_post);
			StringBody share_flag_post = new StringBody( share_flag );
			entity.addPart("share_flag", share_flag_post);
			
			
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entityResponse = response.getEntity();
			if(entityResponse !=null){
				InputStream is = entityResponse.getContent(); 
				result = TravelDoorUtils.convertStreamToString(is);
				Log.i("Read from server", result);
			}
		} catch (ClientProtocolException e) {
			result="you must check internet or server again";
		} catch (IOException e) {
			result="you must check internet or server again";
		} finally {
			// A new client is built on each call, so its connection manager is shut down here
			// whether the request worked or not.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}	
	
	/**
	 * Sync variant that replaces every local row for the store with the server list instead of
	 * merging by date, then deletes image files that no server comment still uses.
	 */
	private class GetCommentLCOFromServerSync extends AsyncTask<String, Void, String> {
		private String app, lco_store_id, start, offset, share_flag;
		public GetCommentLCOFromServerSync(String _app, String _lco_store_id, String _start, String _offset, String _share_flag){
			app=_app;
			lco_store_id=_lco_store_id;
			start=_start;
			offset=_offset;
			share_flag=_share_flag;
		}
		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")) +"...");
			prog.show();
		}
		@Override
		protected String doInBackground(String... urls) {
			return GetCommentLCOFromServer(app, lco_store_id, start, offset, share_flag);
		}		
		@Override
		protected void onPostExecute(String response) {
			try{
				// Parsing runs on the UI thread here; any failure drops to the outer catch, which
				// still shows whatever is stored locally.
				JSONObject obj = new JSONObject(response);
				// The rank update has its own try so a missing "average_rank" does not stop the
				// comment refresh.
				try {
					CreateDatabase createDatabase = new CreateDatabase(context);
					SQLiteDatabase db = createDatabase.open();
					LCO_storeDAO lco_storeDAO = new LCO_storeDAO(db);
					String average_rank = obj.getString("average_rank");
					lco_storeDAO.updateRank(LCO_Store_id,average_rank);
					createDatabase.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONArray jArr = obj.getJSONArray("lst_comment");
				if(jArr.length() > 0){
					Log.i("StoreCommentActivity", "GetCommentLCOFromServerSync jArr size: " + jArr.length() + "  LCO_Store_id: " + LCO_Store_id);
					ArrayList<String> lisImageName = null;
					CreateDatabase createDatabase = new CreateDatabase(context);
					SQLiteDatabase db = createDatabase.open();
					CommentsDAO commentsDAO = new CommentsDAO(db);
					// Image names (column 4) are collected before the rows are deleted, because
					// afterwards nothing records which files the old rows used.
					Cursor cur = commentsDAO.getCommentLCO_Store(LCO_Store_id);
					if (cur.moveToFirst()) {
			            lisImageName = new ArrayList<String>();
			            do {
			            	String oldImageName = cur.getString(4);
			    			Log.i("StoreCommentActivity", "GetCommentLCOFromServerSync image_name " + oldImageName);
			            	lisImageName.add(oldImageName);
			            } while (cur.moveToNext());
			        }
					cur.close();
					// Delete-then-insert: after this the table holds only the comments in this
					// server response.
					commentsDAO.deleteLCO_storeCommentAll(LCO_Store_id);
					for(int i = 0; i< jArr.length(); i++){
						JSONObject jobj = jArr.getJSONObject(i);
						String image_name = new TravelDoorUtils().cutString(jobj.getString("comment_image"));
						// The literal "updated_date" is a placeholder for a missing value;
						// GetCommentsTask treats a row carrying it as never dated.
						String updateDate="updated_date";
						if(jobj.has("updated_date")){
							updateDate = jobj.getString("updated_date");
						}
						
						commentsDAO.insertComments(Integer.parseInt(jobj.getString("comment_id")), jobj.getString("comments"), 0, Integer.parseInt(lco_store_id),
								Integer.toString(dataApplication.getAccount_ID("Account_ID")), "2", "inserted_date", updateDate, 1, image_name, 
								Integer.parseInt(jobj.getString("rank")), Integer.parseInt(jobj.getString("recommend_flg")), jobj.getString("user_name"), jobj.getString("user_avatar"));
						Log.i("StoreCommentActivity", "insertComments with comment Id " + jobj.getString("comment_id"));
						
						// Each image still used by a server comment is taken off the list, leaving
						// only stale names; for local images a and b and a server list using only
						// a, just b's file is deleted.
						if(lisImageName != null){
							lisImageName.remove(image_name);
						}
					}
					createDatabase.close();
					
					int oldImageArraySize=lisImageName.size();
					Log.i("","oldImageArraySize"+ oldImageArraySize);
					for(int i=0;i<oldImageArraySize;i++){
						String oldImageName = lisImageName.get(i);
						Log.i("StoreCommentActivity", "GetCommentLCOFromServerSync oldImageName " + oldImageName);
						// The text "null" is skipped as a no-image marker, so no path is built
						// from it.
						if(!oldImageName.equals("null")){
							// File path is the comment image folder for the current city code and
							// language plus the stored file name.
							String path = new TravelDoorConstant().path_comment_lco(dataApplication.getCityCode("CityCode"), dataApplication.getFlagLan("lan"))+oldImageName;
							File file=new File(path);
							if(file.exists()) file.delete();
						}
						
					}
					
				} else {
					// An empty server list clears every local comment for the store.
					CreateDatabase createDatabase = new CreateDatabase(context);
					SQLiteDatabase db = createDatabase.open();
					CommentsDAO commentsDAO = new CommentsDAO(db);
					commentsDAO.deleteLCO_storeCommentAll(LCO_Store_id);
					
					createDatabase.close();
				}
				showComment(LCO_Store_id, dataApplication.getCityCode("CityCode"), dataApplication.getFlagLan("lan"));
				prog.dismiss();
	        } catch (Exception e) {
				e.printStackTrace();
				showComment(LCO_Store_id, dataApplication.getCityCode("CityCode"), dataApplication.getFlagLan("lan"));
				prog.dismiss();
			}
		}
	}

	/**
	 * Reads the store's rows and walks the cursor from last to first, so rows appear in reverse
	 * query order; columns used are 0 comment, 2 rank, 3 avatar, 5 share flag, 6 recommend and 7
	 * updated date.
	 */
	public void showComment(int LCO_store_id, String cityCode, String lan) {
		CreateDatabase createDatabase = new CreateDatabase(this);
		SQLiteDatabase db = createDatabase.open();
		CommentsDAO commentsDAO = new CommentsDAO(db);
		Cursor cur = commentsDAO.getCommentLCO_Store(LCO_store_id);
		// Starting at the last row and calling moveToPrevious once per pass visits each row
		// exactly once; with a count of 0 the loop is skipped.
		cur.moveToLast();
		System.out.println("cursor.getCount() = " + cur.getCount());
		if(cur.getCount() > 0){
			  
	            for( int i = 0; i < cur.getCount(); i++){	
	            	System.out.println("-----comment" + i + " id(" + cur.getInt(8) + ")------");
	            	String comment = cur.getString(0);
	            	int rank =  cur.getInt(2);
	            	String user_avatar = cur.getString(3);
	            	cur.getString(4);
	            	int share_flg = cur.getInt(5);
	            	int recommend = cur.getInt(6);
	            	String updateDate=setUpdateDate(cur.getString(7));
	            	
	            	Log.i("showComment", "recommend: " + recommend + " share_flag: " + share_flg + " avatar: " + user_avatar + "\n" + "rated " + rank + " with comment " +  comment);
	            	// Rows whose comment is "null" or empty are rating-only and get no list item.
	            	if(!comment.equals("null") && !comment.equals("")){
						view1=LayoutInflater.from(getBaseContext()).inflate(R.layout.store_comment_item, null);
						rankView = (RatingBar)view1.findViewById(R.id.item_rating);
						rankView.setRating(rank);
						
						updated_dateText=(TextView) view1.findViewById(R.id.store_comment_updated_date);
						updated_dateText.setText(updateDate);
						
						commentText=(TextView)view1.findViewById(R.id.store_comment_list_content);
						commentText.setText(comment);
						
						ll.addView(view1);
	            	}
					
	            	cur.moveToPrevious();
	            }
	            
		}
        
	    createDatabase.close();		
	}
	
	/**
	 * Main load path: merge with the server when online, then collect display rows from the local
	 * table in the background and build the views in onPostExecute.
	 */
	private class GetCommentsTask extends AsyncTask<String, String, String>{

		private String app, lco_store_id, start, offset, share_flag;
		public GetCommentsTask(String _app, String _lco_store_id, String _start,
				String _offset,String _share_flag){
			app  = _app;
			lco_store_id = _lco_store_id;
			start = _start;
			offset = _offset;
			share_flag = _share_flag;
		}
		@Override
		protected void onPreExecute() {
			prog = new ProgressDialog(context);
			prog.setMessage(TravelDoorUtils.getStringWithLan(context, "general_loading_", dataApplication.getFlagLan("lan")) +"...");
			prog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Offline, the whole merge is skipped and only local rows are shown.
			if(TravelDoorUtils.checkInternetStatus(StoreCommentActivity.this)){
				String response = GetCommentLCOFromServer(app, lco_store_id, start, offset, share_flag);
				JSONObject obj;
				try{
					obj = new JSONObject(response);
					// A missing or bad average rank is logged and ignored so the merge still runs.
					try {
					String average_rank = obj.getString("average_rank");
					CreateDatabase createDatabase = new CreateDatabase(context);
					SQLiteDatabase db = createDatabase.open();
					LCO_storeDAO lco_storeDAO = new LCO_storeDAO(db);
					lco_storeDAO.updateRank(LCO_Store_id,average_rank);
					createDatabase.close();
					} catch (Exception e){
						e.printStackTrace();
					}
					// Keyed by comment id; matched entries are removed as server comments are
					// processed, so whatever remains afterwards exists only locally.
					HashMap<Integer, CommentsBean> listLocalComments = new HashMap<Integer, CommentsBean>();
					
					CreateDatabase createDatabase = new CreateDatabase(context);
					SQLiteDatabase db = createDatabase.open();
					CommentsDAO commentsDAO = new CommentsDAO(db);
					
					//get all comment from Local Database
					Cursor cur = commentsDAO.getCommentandIDwithLCO_Store(LCO_Store_id);
					if (cur.moveToFirst()){
						Log.i("StoreComment", "Total Local comment: " + cur.getCount());
						do {
							try {
								int comment_id = cur.getInt(0);
								Log.i("StoreComment", "Local Comment ID " + comment_id + " with update " + cur.getString(7)
										+ " with comment " + cur.getString(1));
								// Columns 0 to 13 of getCommentandIDwithLCO_Store are passed in
								// order to the bean constructor; a row that fails is logged and
								// left out of the map.
								CommentsBean comment = new CommentsBean(0, comment_id, cur.getString(1), cur.getInt(2), cur.getInt(3), 
										cur.getString(4), cur.getString(5), cur.getString(6),cur.getString(7),cur.getInt(8),cur.getString(9),
										cur.getInt(10), cur.getInt(11),cur.getString(12),cur.getString(13));
								listLocalComments.put(comment_id, comment);
							} catch (Exception e){
								e.printStackTrace();
							}
						}while(cur.moveToNext());
					}
					cur.close();
					createDatabase.close();
					
					JSONArray jArr = obj.getJSONArray("lst_comment");
					if(jArr.length() > 0){
						for(int i = 0 ; i < jArr.length(); i++){
							try {
								JSONObject jobj = jArr.getJSONObject(i);
								int server_commentId = Integer.parseInt(jobj.getString("comment_id"));
								if(listLocalComments.containsKey(server_commentId)){
									CommentsBean localComment = listLocalComments.get(server_commentId);
									Log.i("StoreComment", "Same Comment Id " + server_commentId + " with comment " + localComment.getComment());
									// A local row still holding the placeholder date always takes
									// the server copy.
									if(localComment.getUpdated_date().equalsIgnoreCase("updated_date")){
										updateLocalComments(jobj);
									}else{
										// Later server date overwrites the local row; later local
										// date uploads the local comment; equal dates change
										// nothing. A bad server date escapes to the per-comment
										// catch and skips that comment, while a bad local date
										// makes the server copy win.
										Date serverDate = dateFormat.parse(jobj.getString("updated_date"));
										try {
											Date localDate = dateFormat.parse(localComment.getUpdated_date());
											if(serverDate.after(localDate)){//server date will bigger than local date
												updateLocalComments(jobj);
											}else if(serverDate.before(localDate)){
												addCommentToServer(localComment);
											}
										} catch(Exception e){
											e.printStackTrace();
											updateLocalComments(jobj);
										}
									}
									
									// Removing the matched id keeps it out of the local-only pass
									// below.
									listLocalComments.remove(server_commentId);
								} else {
									Log.i("StoreComment", "New Comment from server " + server_commentId);
									// An id the device has never seen is inserted as a new server
									// row.
									updateLocalComments(jobj);
								}
							} catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					
					//Local comments missing on the server are removed or sent to the server depending on their inserted date
					for(CommentsBean boObject : listLocalComments.values()){
						Log.i("StoreComment", "comment " + boObject.get_id() + " not in server");
							// Rows written from server data carry the literal "inserted_date". If
							// such a row is gone from the server, it is deleted locally. Any other
							// row is a draft: it is sent to the server, and once the server has
							// it the store's draft is deleted, so it is not sent again.
							if(boObject.getInserted_date().equals("inserted_date")){
								Log.i("StoreComment", " --> comment " + boObject.get_id()+ "remove from local");
								removeCommentFromLocal(boObject);
							} else {
								// A successful add response contains "comment_id"; the failure
								// message does not, so on a network error the draft stays in the
								// table and is tried again on the next sync.
								if (addCommentToServer(boObject).contains("comment_id")) {
									CreateDatabase draftDatabase = new CreateDatabase(context);
									new CommentsDAO(draftDatabase.open()).deleteLCO_storeComment(boObject.getLco_store_id());
									draftDatabase.close();
								}
								Log.i("StoreComment", " --> comment " + boObject.get_id() + "added to server");
							}
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			CreateDatabase createDatabase = new CreateDatabase(StoreCommentActivity.this);
			SQLiteDatabase db = createDatabase.open();
			CommentsDAO commentsDAO = new CommentsDAO(db);
			// Rows are read in reverse order, and those still holding the placeholder date are
			// skipped; dates are formatted here so onPostExecute only has to set text.
			Cursor cur = commentsDAO.getUniqueCommentWithStoreId(LCO_Store_id);
			cur.moveToLast();
			if(cur.getCount() > 0){
				  
		            for( int i = 0; i < cur.getCount(); i++){
		            	if(!cur.getString(7).equals("updated_date")){
		            	commentObj=new SimpleCommentObj(cur.getInt(2), cur.getString(0), setUpdateDate(cur.getString(7)));
		            	commentList.add(commentObj);
		            	}
		            	cur.moveToPrevious();
		            }
			}
			cur.close();
		    createDatabase.close();
			view1=LayoutInflater.from(getBaseContext()).inflate(R.layout.store_comment_item, null);
			rankView=(RatingBar)view1.findViewById(R.id.item_rating);
			updated_dateText=(TextView) view1.findViewById(R.id.store_comment_updated_date);
			commentText=(TextView)view1.findViewById(R.id.store_comment_list_content);
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread: one item per stored comment with text, skipping "null" and
			// empty ones, with the comment text made selectable.
			if(commentList.size()>0){
				Log.i("test", "commentList "+commentList.size());
				for (int i=0;i<commentList.size();i++){
					String userComment=commentList.get(i).getComment();
					if(userComment.equals("null") || userComment.equals("")) continue;
					
					view1=LayoutInflater.from(getBaseContext()).inflate(R.layout.store_comment_item, null);
					rankView=(RatingBar)view1.findViewById(R.id.item_rating);
					rankView.setRating(commentList.get(i).rank);
					
					updated_dateText=(TextView) view1.findViewById(R.id.store_comment_updated_date);
					updated_dateText.setText(commentList.get(i).getDate());
					
					commentText=(TextView)view1.findViewById(R.id.store_comment_list_content);
					commentText.setText(userComment);
					commentText.setTextIsSelectable(true);
					ll.addView(view1);
				}
			}
			
			// The dialog is dismissed only if it is still showing.
			if(prog.isShowing()){
				prog.dismiss();
			}
		}		
	}
	
	/**
	 * Writes one server comment through insertComments, taking the store id from the JSON's
	 * "store_id" and tagging the row with the literal "inserted_date" so later syncs see it as
	 * server data. Nothing is written when "updated_date" is absent, and every error is printed
	 * and swallowed so one bad comment does not stop the loop in the caller.
	 */
	public void updateLocalComments(JSONObject jobj){
		try{
			CreateDatabase createDatabase = new CreateDatabase(this.context);
			SQLiteDatabase db = createDatabase.open();
			CommentsDAO commentsDAO = new CommentsDAO(db);
			if(jobj.has("updated_date")){
				String updateDate = jobj.getString("updated_date");				
				commentsDAO.insertComments(Integer.parseInt(jobj.getString("comment_id")), jobj.getString("comments"), 0, Integer.parseInt(jobj.getString("store_id")),
						Integer.toString(dataApplication.getAccount_ID("Account_ID")), "2", "inserted_date", updateDate, 1, jobj.getString("comment_image"), 
						Integer.parseInt(jobj.getString("rank")), Integer.parseInt(jobj.getString("recommend_flg")), 
						jobj.getString("user_name"), jobj.getString("user_avatar"));
			}
			createDatabase.close(); 
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts one local comment to the add endpoint and returns the response body or the fixed
	 * failure message; the caller decides success by its contents. User name and comment are sent
	 * as UTF-8 so non-ASCII text survives, the share flag is always "0", rank and recommend come
	 * from the bean's temp fields, and the account id goes in the "fb_flg" field.
	 */
	public String addCommentToServer(CommentsBean commentObj){
		String app = commentObj.getApplication_id();
		String id = commentObj.getLco_store_id()+"";
		String user = commentObj.getUser_name();
		String comment = commentObj.getComment();
		String rank_temp = commentObj.getRank_temp()+"";
		String recommended_temp = commentObj.getRecommended_temp()+"";
		String result="";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ApiTravelDoor.ADD_COMMENT);
		try{
			Charset encoding = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity();
			
			StringBody app_post = new StringBody( app );
			entity.addPart("app", app_post);
			
			StringBody id_store = new StringBody( id );
			entity.addPart("id", id_store);
			
			StringBody view = new StringBody(user,encoding);
			entity.addPart("user", view);
			
			StringBody comment_post = new StringBody( comment ,encoding);
			entity.addPart("comment", comment_post);
			
			StringBody share_Flag = new StringBody("0");
			entity.addPart("share_flag", share_Flag);
			
			StringBody rank = new StringBody( rank_temp );
			entity.addPart("rank", rank);
			
			StringBody recommend = new StringBody( recommended_temp );
			entity.addPart("recommend", recommend);
			
			StringBody facebook_id = new StringBody( dataApplication.getAccount_ID("Account_ID")+"" );
			entity.addPart("fb_flg", facebook_id);
			
			StringBody google_analytics_id = new StringBody( TravelDoorConstant.UA_ID);
			entity.addPart("google_analytics_id", google_analytics_id);
			
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entityResponse = response.getEntity();
			if(entityResponse !=null){
				InputStream is = entityResponse.getContent(); 
				result = TravelDoorUtils.convertStreamToString(is);
				
				Log.i("Read from server", result);
			}
			// Returning inside the try still runs the finally block, so the connection manager is
			// shut down on success too.
			return result;
		}catch (ClientProtocolException e){
			result="you must check internet or server again";
		} catch (IOException e) {
			result="you must check internet or server again";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Deletes a single row by its comment id; errors are printed and swallowed.
	 */
	public void removeCommentFromLocal(CommentsBean commentObj){
		try{
			CreateDatabase createDatabase = new CreateDatabase(context);
			SQLiteDatabase db = createDatabase.open();
			CommentsDAO commentsDAO = new CommentsDAO(db);
			commentsDAO.deleteCommentById(commentObj.getComment_id());
			createDatabase.close();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent extras=this.getIntent();
		// The flag defaults to false, so only a caller that set "fromStoreActivity" is sent back
		// through BackToStoreWMap, which builds its intent from the current one; both branches end
		// in finish.
		if(extras.getBooleanExtra("fromStoreActivity", false)){
			startActivity(TravelDoorUtils.BackToStoreWMap(getIntent(), getApplication()));
		}else{
			recycleBitmap();
		}
		finish();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		recycleBitmap();
	}
	
	public void recycleBitmap(){
		
	}
	
	@Override
	public void onClick(View v) {
		// The base class sees the click first; the back icon then goes through the same path as
		// the hardware back key.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.store_back:
			onBackPressed();
			break;
		}
	}

}
