/*
 * Lazily builds one shared NotificationCompat.Builder bound to the "tabiraba" channel and
 * registers that channel with NotificationManager on first use. getInstance uses double-checked
 * locking on the class with a volatile field, so only the first successful call creates the
 * channel and builder. Every caller gets the same Builder, so settings made by one caller remain
 * for the next.
 */
package com.draledor.traveldoor.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

public class NotificationBuilderSingleton {
    public static String channelId  = "tabiraba";
    public static String channelName = "プッシュ通知";
    private static volatile NotificationCompat.Builder builder;

    public static NotificationCompat.Builder getInstance() {
        if (builder == null) {
            synchronized (NotificationBuilderSingleton.class) {
                if (builder == null) {
                    try {
                        NotificationChannel channel = new NotificationChannel(
                                channelId, channelName,
                                NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setLightColor(Color.BLUE);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        // Gets the Application by calling ActivityThread.currentApplication
                        // through reflection, so the caller need not supply a Context.
                        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                        Application app = (Application) activityThreadClass.getMethod("currentApplication").invoke(null, (Object[]) null);
                        NotificationManager manager =
                                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                        assert manager != null;
                        manager.createNotificationChannel(channel);
                        builder = new NotificationCompat.Builder(app, channelId).setSmallIcon(jp.co.jaldevik.portal.R.drawable.ic_notification_small_lollipop);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return builder;
    }

}
