/*
 * Robolectric tests of the store screen and its reviews, driven through the Screens helpers
 * against the stub server. One test reaches a store from the search list and checks its texts,
 * rating, carousel, map centre, bookmark, mail share, website link and more-info screen. Another
 * lists a store's reviews, writes one and checks the list grows. The third writes reviews offline
 * as drafts in the Comments table, attaches a photo, and checks that the city top opened online
 * sends the draft with it. It also checks that a draft sent from the reviews page is sent only
 * once. The helpers rows and count query the local database directly.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.TravelDoorConstant;
import com.draledor.traveldoor.utils.TravelDoorUtils;
import com.zentatec.ngx.map.SKMapViewHolder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** A store reached from the search list shows its text, rating, coupon, map pin, bookmark, share, links and more info. */
    @Test
    public void storeDetailFromTheSearchList() throws Exception {
        Activity city = Screens.openCity(176);
        Screens.tap(city.findViewById(R.id.tab_2_layout));
        ((ListView) Screens.open(Screens.nextActivity(2000)).findViewById(R.id.search_listview)).performItemClick(null, 0, 0);
        final Activity store = Screens.open(Screens.nextActivity(2000));
        // The map background is hidden once the store is loaded; the wait's result is not checked
        // here, the text assertion that follows is.
        Screens.until(() -> store.findViewById(R.id.store_map_bg).getVisibility() == View.GONE, 10000);
        assertEquals("[Sunset Diner, Restaurants, Free shake, Feature, Burgers, pancakes and shakes until 2am.,"
                + " All-day diner on Sunset Boulevard., Write a review, Reviews, Website, http://sunsetdiner.example/menu]",
                Screens.texts(store).toString());
        // Its image in the carousel, its two reviews (5 and 4 stars), its pin at its place on the small map.
        assertTrue(Screens.until(() -> ((ViewGroup) store.findViewById(R.id.store_viewflow)).getChildCount() == 1, 5000));
        // Two reviews of 5 and 4 stars average (5 + 4) / 2 = 4.5.
        assertEquals(4.5f, ((RatingBar) store.findViewById(R.id.store_rating)).getRating(), 0.01f);
        assertEquals("[34.0983, -118.3267]", ((SKMapViewHolder) store.findViewById(R.id.store_map)).getMapSurfaceView().getMapCenter().toString());

        // The bookmark toggles: the first tap adds one BookMark row for store 300, the second
        // removes it.
        Screens.tap(store.findViewById(R.id.store_bookmark));
        assertEquals(1, count("SELECT * FROM BookMark WHERE lco_store_id = 300"));
        Screens.tap(store.findViewById(R.id.store_bookmark));
        assertEquals(0, count("SELECT * FROM BookMark WHERE lco_store_id = 300"));

        Screens.tap(store.findViewById(R.id.share_img));
        Screens.tap(store.findViewById(R.id.share_email_relative));
        // Sharing goes through a chooser, so the mail intent travels inside the chooser's
        // EXTRA_INTENT.
        Intent mail = Screens.nextActivity(2000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sunset Diner", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Restaurants"));

        Screens.tap(store.findViewById(R.id.store_website_layout));
        Intent alert = Screens.nextActivity(2000);
        assertEquals(ExternalSiteAlertActivity.class.getName(), alert.getComponent().getClassName());
        // The alert activity is not run; the test hands back RESULT_OK with the url it was given,
        // and the store then opens that url.
        shadowOf(store).receiveResult(alert, Activity.RESULT_OK, new Intent().putExtra("url", alert.getStringExtra("url")));
        assertEquals("http://sunsetdiner.example/menu", Screens.nextActivity(2000).getDataString());

        Screens.tap(store.findViewById(R.id.store_address_relative));
        Activity more = Screens.open(Screens.nextActivity(2000));
        assertTrue(Screens.texts(more).contains("Burgers, pancakes and shakes until 2am."));
    }

    /** The reviews listed from the server, and one written from the store, which the average and the list then count. */
    @Test
    public void reviewsListedAndOneWrittenFromTheStore() throws Exception {
        Activity city = Screens.openCity(174);
        // The store screen is opened straight from an intent with store id 61, not from a list.
        Activity store = Screens.open(new Intent(city, StoreWithMapActivity.class).putExtra("LCO_Store_id", 61));
        Screens.tap(store.findViewById(R.id.store_all_review));
        final Activity reviews = Screens.open(Screens.nextActivity(2000));
        final ViewGroup list = (ViewGroup) reviews.findViewById(R.id.store_comment_list);
        // Waits for the two reviews the stub server lists for store 61.
        Screens.until(() -> list.getChildCount() == 2, 10000);
        assertEquals("[Reviews, 2024/3/7, A bit pricey., 2024/3/6, Sunset and steak, perfect.]", Screens.texts(reviews).toString());

        // After leaving the reviews page, the store is opened again from the next intent.
        reviews.onBackPressed();
        store = Screens.open(Screens.nextActivity(2000));
        Screens.tap(store.findViewById(R.id.store_add_review));
        Activity write = Screens.open(Screens.nextActivity(2000));
        // Declining the first dialog leaves the review to be written signed out.
        Screens.answerDialog(AlertDialog.BUTTON_NEGATIVE); // not now: no sign-in
        Screens.tap(write.findViewById(R.id.add_comment_star3));
        ((EditText) write.findViewById(R.id.add_comment_comment)).setText("Good value at lunch.");
        Screens.tap(write.findViewById(R.id.add_comment_savebtn));
        // Saving is asynchronous, so the test waits for the thank-you alert before answering it.
        Screens.until(Screens::alertShown, 10000);
        assertEquals("Thank you for your review.", Screens.answerDialog(AlertDialog.BUTTON_NEGATIVE));

        // Answering the alert leads back to the store, opened here from the next intent.
        store = Screens.open(Screens.nextActivity(2000));
        // Its two reviews (5 and 3 stars) and this one (3).
        assertEquals(3.7f, ((RatingBar) store.findViewById(R.id.store_rating)).getRating(), 0.01f);
        Screens.tap(store.findViewById(R.id.store_all_review));
        final ViewGroup again = (ViewGroup) Screens.open(Screens.nextActivity(2000)).findViewById(R.id.store_comment_list);
        // Three rows now: the two listed before and the new one.
        assertTrue(Screens.until(() -> again.getChildCount() == 3, 10000));
        assertTrue(Screens.texts(again).contains("Good value at lunch."));
    }

    /**
     * A review written signed out and offline is kept as a draft, with the photo it holds; the city
     * top, opened online, sends it, and the store and the server then have it with its photo.
     */
    @Test
    public void draftReviewIsSentWithItsPhotoOnceOnline() throws Exception {
        // The city top intent is kept so the same city top can be opened again once online.
        Intent cityTop = Screens.pickCity(174);
        Screens.openCityTop(cityTop);
        ConnectivityManager connectivity = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept to be restored later; a null active network makes the app
        // see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity store = Screens.open(new Intent(Screens.app(), StoreWithMapActivity.class).putExtra("LCO_Store_id", 64));
        // A second review written offline replaces the store's draft.
        for (String text : new String[] {"Go early.", "Go early, it gets hot."}) {
            Screens.tap(store.findViewById(R.id.store_add_review));
            Activity write = Screens.open(Screens.nextActivity(2000));
            Screens.answerDialog(AlertDialog.BUTTON_NEGATIVE);
            Screens.tap(write.findViewById(R.id.add_comment_star4));
            ((EditText) write.findViewById(R.id.add_comment_comment)).setText(text);
            Screens.tap(write.findViewById(R.id.add_comment_savebtn));
            // Offline, the save still ends with the thank-you alert.
            assertEquals("Thank you for your review.", Screens.answerDialog(AlertDialog.BUTTON_NEGATIVE));
        }
        // A single row is left: the later text, share_flag 0 (not yet sent) and 4 stars.
        assertEquals("[Go early, it gets hot.|0|4]", rows("SELECT comment, share_flag, rank_temp FROM Comments WHERE lco_store_id = 64"));

        // The draft holds a photo in the app's review folder.
        File photo = new File(new TravelDoorConstant().path_comment_lco("001", "001") + "mydraft");
        // The folder may not exist yet; Files.copy fails if the photo file is already there.
        photo.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/avatar.png").toPath(), photo.toPath());
        // The draft row names the photo file, which is how the draft comes to hold it.
        new CreateDatabase(Screens.app()).open().execSQL("UPDATE Comments SET image_name = 'mydraft' WHERE lco_store_id = 64");

        // Back online, opening the city top again is what sends the draft.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Screens.openCityTop(cityTop);
        // share_flag 1 marks a sent review; the test waits until the draft has it.
        assertTrue(Screens.until(() -> count("SELECT * FROM Comments WHERE lco_store_id = 64 AND share_flag = 1") == 1, 10000));
        assertEquals(0, count("SELECT * FROM Comments WHERE lco_store_id = 64 AND share_flag = 0"));
        // Reads the stub server's list for app 174, store 64, as the app would.
        String answer = TravelDoorUtils.getDataFromInternet(ApiTravelDoor.GET_LIST_COMMENT + "?app=174&id=64");
        JSONObject review = new JSONObject(answer).getJSONArray("lst_comment").getJSONObject(0);
        assertEquals("Go early, it gets hot.", review.getString("comments"));
        assertEquals(4, review.getInt("rank"));
        // With only this review, the server's average is its own 4 stars, sent as the string
        // "4.0".
        assertEquals("4.0", new JSONObject(answer).getString("average_rank"));
        // The photo went with it: the server serves it under the name it gave, and the app keeps it under that name.
        String name = review.getString("comment_image");
        // The app keeps the photo in the same folder, under the name cutString makes of the name
        // the server gave.
        assertTrue(new File(photo.getParent(), new TravelDoorUtils().cutString(name)).isFile());
        // The served bytes must equal the file copied into the draft; try-with-resources closes
        // the stream.
        try (InputStream served = new URL(new ApiTravelDoor().path_comment_lco("001", "001", name)).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/avatar.png").toPath()), served.readAllBytes());
        }

        // A draft that its reviews page sends, online, is sent once: the page opened again does not send it again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The store screen opened earlier is reused; with the network cut again, this save only
        // makes a draft.
        Screens.tap(store.findViewById(R.id.store_add_review));
        Activity write = Screens.open(Screens.nextActivity(2000));
        Screens.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        Screens.tap(write.findViewById(R.id.add_comment_star4));
        ((EditText) write.findViewById(R.id.add_comment_comment)).setText("Quiet at noon.");
        Screens.tap(write.findViewById(R.id.add_comment_savebtn));
        Screens.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // Online again before the reviews page opens, so the page itself can send the draft.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Opening the page twice, each time settling for 2 s, shows whether the second visit sends
        // the draft again.
        for (int i = 0; i < 2; i++) {
            Screens.open(new Intent(Screens.app(), StoreCommentActivity.class).putExtra("LCO_Store_id", 64));
            Screens.settle(2000);
        }
        JSONArray reviews = new JSONObject(TravelDoorUtils.getDataFromInternet(ApiTravelDoor.GET_LIST_COMMENT + "?app=174&id=64"))
                .getJSONArray("lst_comment");
        // Counts the server's reviews with this text; more than one would mean the draft was sent
        // twice.
        int sent = 0;
        for (int i = 0; i < reviews.length(); i++) {
            sent += reviews.getJSONObject(i).getString("comments").equals("Quiet at noon.") ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    /** The rows of the query, their columns joined by "|". */
    private static String rows(String sql) {
        // Each call opens its own database handle and closes it with the cursor.
        CreateDatabase database = new CreateDatabase(RuntimeEnvironment.getApplication());
        Cursor cursor = database.open().rawQuery(sql, null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString reads every column as text, so numbers appear as "0" or "4" in the
                // joined row.
                row.add(cursor.getString(i));
            }
            rows.add(String.join("|", row));
        }
        cursor.close();
        database.close();
        return rows.toString();
    }

    /**
     * The number of rows the query returns.
     */
    private static int count(String sql) {
        CreateDatabase database = new CreateDatabase(RuntimeEnvironment.getApplication());
        Cursor cursor = database.open().rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }
}
