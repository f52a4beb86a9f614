package com.draledor.traveldoor;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draledor.traveldoor.service.NotificationTaskService;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;

import jp.co.jaldevik.portal.R;

/**
 * Turns a push intent into a status bar notification unless its id equals the last id shown.
 */
public class GCMIntentService extends IntentService {
	private static final String TAG = "GCMIntentService";
	private NotificationManager notificationManager;
	
	private DataApplication dataApplication;
	public GCMIntentService() {
		super(TravelDoorConstant.GCM_SERVER_ID);
	}
	
	/**
	 * Missing extras keep these defaults: empty message, id "0", no store and empty app id.
	 */
	private void displayMessage(Intent intent) {
		CharSequence message = "";
		CharSequence push_notification_id = "0";
		CharSequence store_id = null;
		String appId = "";
		try {
			if (intent.hasExtra("message")) {
				message = intent.getCharSequenceExtra("message");
			}

			if (intent.hasExtra("push_notification_id")) {
				push_notification_id = intent.getCharSequenceExtra("push_notification_id");
			}
			if (intent.hasExtra("application_id")) {
				appId = intent.getStringExtra("application_id");
			} else {
				appId = "";
			}
			if (intent.hasExtra("store_id")) {
				store_id = intent.getStringExtra("store_id");
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		Log.i(TAG, "Push Notification Message "+message+" (id:"+push_notification_id+")\n" +
				" storeId:"+store_id+", appId:"+appId);
		
		String url = "";
		if (intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
		}
		int store_id_int = 0;
		int push_notification_id_int = 0;
		// Without a store_id extra the store id is 0; an id that is not a decimal integer counts as 0.
		try {
			if(store_id != null ){
				store_id_int = Integer.parseInt(store_id.toString());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		try {
			push_notification_id_int = Integer.parseInt(push_notification_id.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		
		// Only the most recent id is remembered, so only an immediate repeat is suppressed; an
		// older id arriving again alerts again.
		if( push_notification_id_int == dataApplication.getLastPushNotificationId()){
			Log.i(TAG,"Push ID: "+push_notification_id_int+" Receive push but don't alert!");
		}else{
			Log.i(TAG,"Last Store Push Id "+dataApplication.getLastPushNotificationId()+
					"\nThis Push Notification Id "+push_notification_id+
					"\nPush Application Id "+appId+
					"\nPush Store Id "+store_id_int+
					"\nIS NEW PUSH with MSG: "+message );
			// Stored before the notification is built, so a repeat of this id is not shown again.
			dataApplication.setLastPushNotificationId(push_notification_id_int);
			
			Intent notifyIntent = new Intent(this,NotificationTaskService.class);
			notifyIntent.putExtra("url", url);
			notifyIntent.putExtra("store_id", store_id_int);
			notifyIntent.putExtra("appId", (CharSequence) appId);
			notifyIntent.putExtra("push_notification_id",push_notification_id_int);
			// Request code 0 with FLAG_UPDATE_CURRENT means all pushes share one PendingIntent,
			// whose extras are replaced by the newest push.
			PendingIntent pendingIntent = PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);
			
			
			NotificationCompat.BigTextStyle noti = new NotificationCompat.BigTextStyle();
			noti.bigText(message);
			noti.setBigContentTitle(getText(R.string.app_name));
			NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this,"tabiraba");
			builder2.setContentIntent(pendingIntent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				builder2.setSmallIcon(R.drawable.ic_notification_small_lollipop);
			} else {
				builder2.setSmallIcon(R.drawable.ic_notification_small);
			}
			builder2.setTicker(message);
			builder2.setContentTitle(getText(R.string.app_name));
			builder2.setContentText(message);
			builder2.setLargeIcon(bitmap);
			builder2.setWhen(System.currentTimeMillis());
			builder2.setDefaults(Notification.DEFAULT_ALL);
			builder2.setAutoCancel(true);
			builder2.setStyle(noti);
			Notification notification = builder2.build();
			
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id means each new push replaces the notification still showing instead of
			// adding another.
			notificationManager.notify(R.string.app_name, notification);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		dataApplication = (DataApplication) getApplication();
		intent.getExtras();
		displayMessage(intent);
	}
}
