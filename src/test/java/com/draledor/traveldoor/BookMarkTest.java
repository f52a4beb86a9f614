/*
 * A single Robolectric test that walks through the bookmark screen of city 174, in steps that
 * depend on the state the previous step left. It checks the empty list, the wish ranking from the
 * stub server, and opening a ranked store and bookmarking it. It then checks the bookmark list and
 * its coupon, and finally the map with its pins and routes. A bookmark row for an unknown store is
 * written straight into the local database to check that it is skipped.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.draledor.traveldoor.database.BookMarkDAO;
import com.draledor.traveldoor.database.CreateDatabase;
import com.zentatec.ngx.map.SKScreenPoint;

import java.util.Arrays;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookMarkTest {

    @Test
    public void wishRankingBookmarkedStoreItsCouponAndItsPinOnTheMap() throws Exception {
        Activity city = Screens.openCity(174);
        Screens.tap(city.findViewById(R.id.tab_4_layout));
        Activity bookmarks = Screens.open(Screens.nextActivity(2000));
        // Nothing has been bookmarked yet, so the empty message shows.
        assertTrue(Screens.texts(bookmarks).contains("No bookmarks yet."));

        // The left switch shows the ranking; the test waits until its three rows have loaded.
        Screens.tap(bookmarks.findViewById(R.id.bookmark_switch_left));
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_listview);
        assertTrue(Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        // The stub's wish counts: the mall 9, the grill 6, the bakery 3 (its coupon expired).
        assertEquals(Arrays.asList(Arrays.asList("1", "[Campaign] Ala Moana Center", "Shopping  Campaign", "Free tote bag"),
                Arrays.asList("2", "Waikiki Grill", "Gourmet  Restaurants", "Free dessert"),
                Arrays.asList("3", "Kapahulu Bakery", "Gourmet  Restaurants")), Screens.rows(list));
        // Position 1 is the second row, the grill, whose store id is 61.
        list.performItemClick(null, 1, 1);
        Intent grill = Screens.nextActivity(1000);
        assertEquals(61, grill.getIntExtra("LCO_Store_id", 0));
        // A bookmark kept for a store that the city no longer has is left out, not the ones after it.
        CreateDatabase db = new CreateDatabase(city);
        // Store id 9999 in city 174; the other arguments are left at zero.
        new BookMarkDAO(db.open()).insertBookMark(0, 0, 9999, 0, 174);
        db.close();
        // Bookmarking the grill from its store screen adds the one valid bookmark.
        Screens.tap(Screens.open(grill).findViewById(R.id.store_bookmark));

        Screens.tap(bookmarks.findViewById(R.id.bookmark_switch_right));
        // The right switch shows the saved bookmarks: one row, with store 9999 left out.
        assertTrue(Screens.until(() -> list.getAdapter().getCount() == 1, 5000));
        assertEquals(Arrays.asList(Arrays.asList("Waikiki Grill", "Restaurants", "Free dessert")), Screens.rows(list));
        Screens.tap(list.getChildAt(0).findViewById(R.id.item_coupon));
        Intent coupon = Screens.nextActivity(1000);
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        // The grill's coupon opens with id 600.
        assertEquals(600, coupon.getIntExtra("couponId", 0));

        // On the map (its offline map downloaded), the bookmark's pin and its way to the store.
        Screens.tap(bookmarks.findViewById(R.id.bookmark_map));
        Screens.settle(500);
        // Opening the map the first time asks to download the offline map; answerDialog returns
        // the message it shows.
        assertEquals("Download the offline map for this city?", Screens.answerDialog());
        assertTrue(Screens.until(() -> MapTest.pins(bookmarks).containsKey(61), 5000));
        ((com.zentatec.ngx.map.maplistener.SKAnnotationListener) bookmarks).onAnnotationSelected(MapTest.pins(bookmarks).get(61));
        MapTest.idle(300);
        assertTrue(Screens.texts(bookmarks).contains("Waikiki Grill"));
        Screens.tap(bookmarks.findViewById(R.id.to_store_layout));
        assertEquals(61, Screens.nextActivity(1000).getIntExtra("LCO_Store_id", 0));

        // A way from a dropped pin to a pressed place, then to another.
        BookMarkActivity map = (BookMarkActivity) bookmarks;
        // A long press drops a pin, which is then found as annotation 100001.
        map.onLongPress(new SKScreenPoint(0, 0));
        map.onAnnotationSelected(MapTest.pins(map).get(100001));
        MapTest.idle(300);
        MapTest.route(map, R.id.map_pin_route_layout, 1);
        // A second long press sets a new place; the last helper checks the way to it.
        map.onLongPress(new SKScreenPoint(319, 469));
        Screens.settle(300);
        MapTest.newEndGoesByCarToo(map);
    }
}
