/*
 * Feeds push messages to the app as broadcasts, lets ServiceHost run the work they start, and
 * checks the posted notification, the screen its tap opens and what the stub server records. push
 * builds one message and returns the notification posted under the app_name id, or null when none
 * is posted; tap fires its content intent and returns the next started activity. The third test
 * sets stored GPS points and a push token, sends a connectivity broadcast, and waits for the
 * backlog upload and the device registration.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.Locale;
import java.util.Map;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Devices;
import server.Locations;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A push message as the push host delivers it. */
    static Notification push(Application app, String id, String storeId, String url) throws Exception {
        // Delivered with the platform push receive action; the text "News " plus the id lets the
        // notification be matched to the message.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "News " + id)
                .putExtra("push_notification_id", id).putExtra("application_id", "174");
        // store_id and url are added only when given, so each test chooses where a tap leads.
        if (storeId != null) {
            message.putExtra("store_id", storeId);
        }
        if (url != null) {
            message.putExtra("url", url);
        }
        app.sendBroadcast(message);
        // Lets the work the receiver starts finish and post its notification before it is read.
        ServiceHost.run(1000);
        return ServiceHost.notification(R.string.app_name);
    }

    /** Taps the notification and gives the screen it opens. */
    static Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent does what tapping the notification does.
        notification.contentIntent.send();
        ServiceHost.run(1000);
        return Screens.nextActivity(2000);
    }

    @Test
    public void aPushShowsAndItsTapOpensTheUrlAndIsCounted() throws Exception {
        Application app = Screens.app();
        // The url is given without a scheme, to check the one added on opening.
        Notification shown = push(app, "41", null, "www.example.com/sale");
        assertEquals("News 41", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = tap(shown);
        assertEquals(OpenBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.example.com/sale", opened.getStringExtra("url"));
        // Gives the open report time to reach the stub server.
        Screens.settle(1000);
        Map<String, String> open = Devices.pushOpens(41).get(0);
        // The open must be reported with this device's UUID.
        assertEquals(TravelDoorUtils.getUUID((DataApplication) app), open.get("uuid"));
        // The app keeps the id of the last push opened.
        assertEquals(41, ((DataApplication) app).getPushNortificationId());
    }

    @Test
    public void theLastIdShownIsNotShownAgainAndBadIdsShowNoStore() throws Exception {
        Application app = Screens.app();
        // Registers store 801 so a push naming it resolves to a store screen.
        GeofenceTest.store(app, 801, "Aloha Shop", "21.2800:-157.8100", 0, 0, "");
        assertEquals(StoreWithMapActivity.class.getName(), tap(push(app, "42", "801", null)).getComponent().getClassName());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A second message with id 42, the last id shown, posts nothing.
        assertNull(push(app, "42", "801", null));
        // A store id that is not a number leads to the start screen.
        Intent opened = tap(push(app, "43", "shop", null));
        assertEquals(TravelDoorStartActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void onReconnectTheBacklogIsSentAndTheIdRegisteredWithThePosition() throws Exception {
        Application app = Screens.app();
        DataApplication data = (DataApplication) app;
        data.setGcmRegId("push-token-7");
        data.setUpdateLocationForPushNotification(true);
        data.setGpsLocationLatitude("21.2793");
        data.setGpsLocationLongitude("-157.8292");
        // One stored point logged while the network was off, waiting to be sent.
        data.setGPSLocations("[{\"lat\":21.2793,\"lon\":-157.8292,\"log_time\":\"2024-05-01 10:00:00\","
                + "\"language_code\":\"en\",\"city_code\":\"001\",\"network_status\":\"off\"}]");

        // The connectivity broadcast starts both the backlog upload and the registration.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String device = TravelDoorUtils.getUUID(data);
        // Waits up to fifteen seconds for both the registration and the emptied backlog.
        Screens.until(() -> Devices.registrations().containsKey(device) && data.getGPSLocations().isEmpty(), 15000);
        Map<String, String> registered = Devices.registrations().get(device);
        assertEquals("push-token-7", registered.get("registration_id"));
        assertEquals(Locale.getDefault().toString(), registered.get("locale"));
        // The current app id as a string, which is how the server stored it.
        assertEquals("" + data.getCurrentAppId("CurrentAppId"), registered.get("application_id"));
        assertEquals("21.2793", registered.get("lat"));
        assertEquals("-157.8292", registered.get("lng"));
        // The flag is cleared once the position has been registered.
        assertFalse(data.getUpdateLocationForPushNotification());
        // Exactly the one stored point reached the server.
        assertEquals(1, Locations.points(device).size());
        assertEquals("", data.getGPSLocations());
    }
}
