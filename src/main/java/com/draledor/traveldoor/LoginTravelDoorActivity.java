/*
 * Signs a user in through a social provider, registers that sign-in with the app's server, and
 * reports the outcome to the caller as the activity result. onCreate checks connectivity first,
 * then either finishes at once or calls sendRequests. sendRequests copies the provider profile
 * into the activity's fields and starts GetUserAvatarAsyn. When the avatar lookup finishes, a
 * message to messageHandler starts LoginToServerSync, which posts the fields to the login endpoint
 * and stores the returned account id in DataApplication. Both tasks share the prog field, and each
 * replaces it in its own onPreExecute.
 */
package com.draledor.traveldoor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import signin.SocialSignIn;

public class LoginTravelDoorActivity extends BaseActivity {

	/**
	 * Key under which pendingAction is written in onSaveInstanceState and read back in
	 * onRestoreInstanceState when the activity is recreated.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.draledor.traveldoor.LoginTravelDoorActivity:PendingAction";
	private RelativeLayout login_root0;
	private ProgressDialog prog;

	/**
	 * sendRequests fills these profile fields, the avatar task sets avatar, and messageHandler
	 * reads them all to build the login request.
	 */
	private String avatar = "";
	private String name = "";
	private String email = "";
	private String account = "";
	private String birthday = "";
	private String place = "";
	private String access_token = "";
	private String gender = "";
	private String language = "";
	private DataApplication dataApplication;

	private Context context;

	boolean pendingAction;
	/**
	 * Scopes passed to SocialSignIn.signIn in sendRequests; the double-brace initializer fills an
	 * anonymous ArrayList subclass once, at class load.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {
		{
			add("email");
			add("user_birthday");
			add("user_location");
			add("publish_actions");
		}
	};
	private static final String APP_TAG = "Facebook info";
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Blocking POST that LoginToServerSync runs from doInBackground, since Android forbids network
	 * calls on the main thread. It returns the raw response body, or "" when the response has no
	 * entity. On a protocol or I/O failure it returns a fixed sentence that is not JSON, so
	 * handleLoginResult treats it as a failed login.
	 */
	public String loginToServerSync(String name, String email,
			String account, String birthday, String image, String place,
			String application_id, String fbtw, String access_token,
			String gender, String language) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ApiTravelDoor.LOGIN);
		String text = "";

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("account", account));
			nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
			nameValuePairs.add(new BasicNameValuePair("avatar", image));
			nameValuePairs.add(new BasicNameValuePair("place", place));
			nameValuePairs.add(new BasicNameValuePair("application_id",
					application_id));
			nameValuePairs.add(new BasicNameValuePair("fbtw", fbtw));
			nameValuePairs
					.add(new BasicNameValuePair("access_token", access_token));
			nameValuePairs.add(new BasicNameValuePair("gender", gender));
			nameValuePairs.add(new BasicNameValuePair("language", language));
			nameValuePairs.add(new BasicNameValuePair("android_uuid",
					TravelDoorUtils.getUUID(dataApplication)));
			// The form is URL-encoded as UTF-8 so non-ASCII names and places reach the server
			// intact.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				// Read the content stream
				InputStream instream = entity.getContent();
				text = TravelDoorUtils.convertStreamToString(instream);

				Log.i("Read from server", text);

			}

		} catch (ClientProtocolException e) {
			text = "you must check internet or server again";
		} catch (IOException e) {
			text = "you must check internet or server again";
		} finally {
			// Each call creates its own client, so shutting it down in finally releases its
			// connections on success and failure alike.
			httpclient.getConnectionManager().shutdown();
		}

		return text;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(APP_TAG, "requestCode:  " + requestCode);
		Log.e(APP_TAG, "resultCode:  " + resultCode);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataApplication = (DataApplication) getApplication();
		context = LoginTravelDoorActivity.this;
		// With no connection, the alert uses the English message unless the stored language flag
		// is "001". Its OK button finishes the activity with RESULT_CANCELED.
		if (!TravelDoorUtils.checkInternetStatus(context)) {
			String titleAlert = getString(R.string.slide_network_alert_en);
			String lan = dataApplication.getFlagLan("lan");
			if (lan.equals("001")) {
				titleAlert = getString(R.string.slide_network_alert_jp);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(titleAlert);

			builder.setPositiveButton(context.getResources().getString(
					R.string.general_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, close
							// current activity
							dialog.cancel();
							setResult(RESULT_CANCELED);
							finish();
						}
					});

			builder.create();
			builder.show();
		} else {
			// When the intent has any extras, the activity reports RESULT_OK and finishes at once,
			// without sending a login request. Without extras it signs in.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				Log.i("LoginTravelDoor", "extras not null");
				// This local dialog hides the prog field and is dismissed before finish, so it
				// never outlives the activity.
				ProgressDialog prog = new ProgressDialog(context);
				prog.setMessage(TravelDoorUtils.getStringWithLan(context,
						"general_loading_",
						dataApplication.getFlagLan("lan"))
						+ "...");
				prog.show();
				setResult(RESULT_OK);
				prog.dismiss();
				finish();
			} else {
				sendRequests();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Passing the current pendingAction as the default keeps that value when the bundle lacks
		// the key.
		pendingAction = savedInstanceState.getBoolean(
				PENDING_ACTION_BUNDLE_KEY, pendingAction);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_ACTION_BUNDLE_KEY, pendingAction);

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
	 * Finds the avatar image URL by requesting the picture path without following redirects and
	 * reading the reply's Location header. The host comes from the system property
	 * traveldoor.server, or the Graph host if unset; userId "123" gives <host>/123/picture. It
	 * returns null on a malformed URL, an I/O failure, or a reply without Location. The call
	 * blocks on the network.
	 */
	public static String getUrlFacebookUserAvatar(String userId) {
		String urlImageAPI = System.getProperty("traveldoor.server", "http://graph.facebook.com") + "/" + userId + "/picture";
		URL imageUrl = null;
		String redirectedUrl = null;
		try {
			imageUrl = new URL(urlImageAPI);
			// setFollowRedirects is static, so this applies to every HttpURLConnection opened
			// afterwards in the process. It keeps the redirect target readable instead of
			// followed.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			// Reading a header implicitly connects and sends the request.
			redirectedUrl = conn.getHeaderField("Location");
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			redirectedUrl = null;
		} catch (IOException e) {
			e.printStackTrace();
			redirectedUrl = null;
		}
		return redirectedUrl;
	}

	private void sendRequests() {
		// The profile is used right after the call, so signIn must return it directly. The fields
		// are copied here because messageHandler reads them later to build the login request.
		SocialSignIn.Profile me = SocialSignIn.signIn(PERMISSIONS);
		account = me.id;
		name = me.name;
		email = me.email;
		birthday = me.birthday;
		place = me.place;
		gender = me.gender;
		language = me.locale;
		access_token = me.token;
		// The task ignores its execute argument and uses the account id given to its constructor.
		new GetUserAvatarAsyn(account).execute("");
	}

	private class GetUserAvatarAsyn extends AsyncTask<String, String, String> {
		private String user_id;

		public GetUserAvatarAsyn(String user_id) {
			this.user_id = user_id;
		}

		@Override
		protected String doInBackground(String... params) {
			return loadAvatarUrl(params);
		}

		protected String loadAvatarUrl(String... params) {
			String url = getUrlFacebookUserAvatar(user_id);
			Log.i(APP_TAG, "url: " + url);

			return url;
		}

		@Override
		protected void onPostExecute(String avatatrUrl) {
			onAvatarLoaded(avatatrUrl);
		}

		/**
		 * Runs on the main thread. The message is only queued on messageHandler, which runs later
		 * on the same thread, so avatar is already assigned when the handler builds the login
		 * request. LoginToServerSync will show its own dialog, so this one is dismissed here.
		 */
		protected void onAvatarLoaded(String avatarUrl) {
			int param = 1;
			sendMessagethread(param);
			avatar = avatarUrl;
			prog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			try {
				// Stores the dialog in the shared prog field so onAvatarLoaded can dismiss it; a
				// failure to show it is only logged.
				prog = new ProgressDialog(context);
				prog.setMessage(TravelDoorUtils.getStringWithLan(context,
						"general_loading_",
						dataApplication.getFlagLan("lan"))
						+ "...");
				prog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps its own copy of every login value, taken at construction, so the request does not
	 * depend on the activity's fields afterwards.
	 */
	private class LoginToServerSync extends AsyncTask<String, String, String> {

		private String name;
		private String email;
		private String account;
		private String birthday;
		private String avatar;
		private String place;
		private String app;
		private String fbtw;
		private String access_token;
		private String gender;
		private String language;

		public LoginToServerSync(String name, String email, String account,
				String birthday, String avatar, String place, String app,
				String fbtw, String access_token, String gender, String language) {
			this.name = name;
			this.email = email;
			this.account = account;
			this.birthday = birthday;
			this.avatar = avatar;
			this.place = place;
			this.app = app;
			this.fbtw = fbtw;
			this.access_token = access_token;
			this.gender = gender;
			this.language = language;
		}

		@Override
		protected String doInBackground(String... params) {
			return requestLogin(params);
		}

		protected String requestLogin(String... params) {
			String result = loginToServerSync(name, email, account, birthday,
					avatar, place, app, fbtw, access_token, gender, language);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleLoginResult(result);
		}

		/**
		 * Success needs JSON with "Account Id" holding an integer string; {"Account Id":"42"}
		 * stores 42. Any failure, including the error sentence from loginToServerSync or a
		 * non-numeric id, sets RESULT_CANCELED and stores 0 as the account id.
		 */
		protected void handleLoginResult(String result) {
			System.out.println("result  = " + result);
			try {
				JSONObject jsonResponse = new JSONObject(result);
				String AccountId = jsonResponse.getString("Account Id");
				dataApplication.setAccount_ID("Account_ID",
						Integer.parseInt(AccountId));
				// Total_point is optional. A failure reading it is caught here, so the login still
				// counts as successful.
				if (jsonResponse.has("Total_point")) {
					
					try {
						int pointAfterLogin = jsonResponse.getInt("Total_point");
						dataApplication.setPointAfterLogin("PointAfterLogin", pointAfterLogin);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setResult(RESULT_OK);
				finish();

			} catch (Exception e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				dataApplication.setAccount_ID("Account_ID", 0);
				finish();
			}
			// The result is already set, so an exception while dismissing is only logged.
			try {
				prog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				prog = new ProgressDialog(context);
				prog.setMessage(TravelDoorUtils.getStringWithLan(context,
						"general_loading_",
						dataApplication.getFlagLan("lan"))
						+ "...");
				prog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private String parseRespone(JSONObject json){
		String result = "";
		try {
			result = json.getString("email");
			Log.i(APP_TAG,"email: " + result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Puts path in a bundle under "message1" and queues it on messageHandler; only the value 1
	 * starts the login.
	 */
	public void sendMessagethread(int path) {
		Message msg = new Message();

		Bundle data = new Bundle();
		data.putInt("message1", path);
		msg.setData(data);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Created during field initialization on the main thread, so the handler is bound to the main
	 * looper and handleMessage runs there.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message newmsg) {
			int in = newmsg.getData().getInt("message1");

			System.out.println("  in   = " + in);
			if (in == 1) {
				try {
					Log.d("name : ", "" + name);
					Log.d("email : ", "" + email);
					Log.d("account : ", "" + account);
					Log.d("birthday : ", "" + birthday);
					Log.d("avatar : ", "" + avatar);
					Log.d("place : ", "" + place);
					Log.d("gender : ", "" + gender);
					Log.d("language : ", "" + language);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both start empty, so if decoding throws, any value not yet decoded is sent as
				// "". URLDecoder turns "+" into a space and %XX sequences into characters;
				// "San+Jos%C3%A9" becomes "San José".
				String nameString ="";
				String placeString ="";
				try {
					 nameString = URLDecoder.decode(name,
							"UTF-8");
					 placeString = URLDecoder.decode(place,
								"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The app id becomes a string by concatenation with "", fbtw is always "1", and
				// the execute argument goes unused.
				new LoginToServerSync(nameString, email, account,
						birthday, avatar, placeString,
						dataApplication.getCurrentAppId("CurrentAppId")
								+ "", "1", access_token, gender, language)
						.execute("");
			}

		}
	};
}
