/*
 * Sends locally saved coupon drafts to the add-point API and records the outcome back in the local
 * database. processDraftCoupon and processDraftCouponByStore_id read draft rows through
 * GotCouponDAO and post each coupon id with the user id via addPoint. processJsonAddPoint turns
 * the reply into a "1" or "0" flag, and updateGotCoupon stores that flag and the user id. Each
 * database helper opens and closes its own CreateDatabase connection, and the HTTP call blocks, so
 * these methods must run off the UI thread.
 */
package com.draledor.traveldoor.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draledor.traveldoor.bean.GotCouponBean;
import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.database.GotCouponDAO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

public class CouponUtils {

	private Context context;
	/**
	 * Limits the draft queries to one application.
	 */
	private int applicationId;

	public CouponUtils(Context context, int applicationId){
		this.context = context;
		this.applicationId = applicationId;
	}
	
	/**
	 * Posts user_id and coupon_id as multipart string parts. Returns the raw response body, an
	 * empty string when the response has no entity, or a fixed plain-text message on network
	 * failure; that message is not JSON, so processJsonAddPoint maps it to "0".
	 */
	public String addPoint(String user_id,String coupon_id){
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = ApiTravelDoor.ADD_POINT;
			HttpPost httpPost = new HttpPost(url);				
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("user_id", new StringBody(user_id));				
			entity.addPart("coupon_id", new StringBody(coupon_id));
			
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			
			HttpEntity entityResponse = response.getEntity();
			if (entityResponse != null) {
				InputStream inStream = entityResponse.getContent();
				result = TravelDoorUtils.convertStreamToString(inStream);
			}
		} catch (ClientProtocolException e) {
			result = "you must check internet or server again";
		} catch (IOException e) {
			result = "you must check internet or server again";
		} finally {
			// Each call creates its own client, so shutting down its connection manager releases
			// the connections on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	public GotCouponBean gotCouponDraftByStore_id(int store_id){
		CreateDatabase data = new CreateDatabase(context);
		GotCouponDAO dao = new GotCouponDAO(data.open());
		
		GotCouponBean gotCoupon = null;

		Cursor gotcoupons = dao.getCouponDraftByStore_id(store_id,applicationId);
		// Columns are read by position 0 to 5, so the DAO query must return coupon id, store id,
		// user id, draft, store name and application id in that order.
		if (gotcoupons.getCount() > 0) {
			gotcoupons.moveToFirst();

			int coupon_id = gotcoupons.getInt(0);
			String store_id1 = gotcoupons.getString(1);
			String user_id = gotcoupons.getString(2);
			String draft = gotcoupons.getString(3);
			String store_name = gotcoupons.getString(4);
			int apply_id = gotcoupons.getInt(5);
			
			gotCoupon = new GotCouponBean(coupon_id, store_id1, user_id, draft,store_name,apply_id);
			gotcoupons.close();
			data.close();
		}
		// Null when no draft exists for the store, in which case processDraftCouponByStore_id does
		// nothing.
		return gotCoupon;
	}
	public ArrayList<GotCouponBean> listGotCouponDraft(){
		
		ArrayList<GotCouponBean> listGotCouponDraft = new ArrayList<GotCouponBean>();
		CreateDatabase data = new CreateDatabase(context);
		GotCouponDAO dao = new GotCouponDAO(data.open());
		
		Cursor gotcoupons = dao.getAllCouponDraft(applicationId);
		// The count check guards the do-while, whose body runs once before moveToNext is tested.
		if (gotcoupons.getCount() > 0) {
			gotcoupons.moveToFirst();

			do {
				int coupon_id = gotcoupons.getInt(0);
				String store_id = gotcoupons.getString(1);
				String user_id = gotcoupons.getString(2);
				String draft = gotcoupons.getString(3);
				String store_name = gotcoupons.getString(4);
				int apply_id = gotcoupons.getInt(5);
				
				GotCouponBean coupon = new GotCouponBean(coupon_id, store_id, user_id, draft,store_name,apply_id);
				listGotCouponDraft.add(coupon);
			} while (gotcoupons.moveToNext());
		}
		gotcoupons.close();
		data.close();
		return listGotCouponDraft;
	}
	
	public void processDraftCoupon(String user_id){
		ArrayList<GotCouponBean> listGotCouponDraft = listGotCouponDraft();
		int size = listGotCouponDraft.size();
		GotCouponBean gotcoupon = null;
		// Each draft costs one blocking HTTP request and one database open and close, processed in
		// list order.
		for (int i = 0; i < size; i++) {
			gotcoupon = listGotCouponDraft.get(i);
			String draft = processJsonAddPoint(addPoint(user_id, gotcoupon.getCoupon_id()+""));
			gotcoupon.setDraft(draft);
			gotcoupon.setUser_id(user_id);
			updateGotCoupon(gotcoupon);
		}
	}
	
	public void processDraftCouponByStore_id(String user_id,int store_id){
		GotCouponBean gotcoupon = gotCouponDraftByStore_id(store_id);
		if(gotcoupon != null){				
			String draft = processJsonAddPoint(addPoint(user_id, gotcoupon.getCoupon_id()+""));
			System.out.println("draft is=========:"+draft);
			gotcoupon.setDraft(draft);
			gotcoupon.setUser_id(user_id);
			updateGotCoupon(gotcoupon);
		}
	}
	
	public String processJsonAddPoint(String jsonString){
		JSONObject json;
		// Defaults to "0"; only a JSON object whose Status is exactly "OK" yields "1". Example:
		// {"Status":"NG"} and an empty reply both give "0", the latter through the JSONException.
		String draft = "0";
		try {
			json = new JSONObject(jsonString);
			if (json.has("Status")) {
				String status = json.getString("Status");
				if (status.equals("OK")) {
					draft = "1";
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return draft;
	}
	
	public void updateGotCoupon(GotCouponBean gotcoupon){
		System.out.println("-----------updating got coupon-----------");
		CreateDatabase data = new CreateDatabase(context);
		SQLiteDatabase db = data.open();
		GotCouponDAO dao = new GotCouponDAO(db);
		
		// Writes every field of the bean, so the caller must set draft and user id first.
		dao.updateGotCoupon(gotcoupon.getCoupon_id(), gotcoupon.getStore_id(), gotcoupon.getUser_id(), gotcoupon.getDraft(), gotcoupon.getStore_name(), gotcoupon.getApplication_id());
		
		data.close();
		
	}
}
