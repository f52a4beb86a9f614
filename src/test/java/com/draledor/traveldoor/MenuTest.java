/*
 * Opens the screens behind a city top's side menu, guide pages and tab bar, and walks the intro
 * from first run to the city list and back. Each step checks which activity the app asks to start
 * next. The first test pairs every clickable menu row id with its expected screen class and checks
 * by count that each pair was seen. The second drives the intro pager with touch drags made by
 * hand. Both rely on Screens helpers that tap views, answer alerts and read the next started
 * intent.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.viewflow.ViewFlow;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void sideMenuRowsGuidePagesAndTabsOpenTheirScreens() throws Exception {
        Activity city = Screens.openCity(176);
        // The city top's own alerts (its update offer, then the update's outcome) are answered first.
        while (Screens.answerDialog() != null) {
            // Each answered alert may be followed by another, so the loop waits for the next one
            // and stops once answerDialog finds nothing to answer.
            Screens.until(Screens::alertShown, 5000);
        }
        Screens.tap(city.findViewById(R.id.slide_menu));
        // Keys are row view ids. The map's size is the number of rows expected to be visible and
        // clickable.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.menu2_1, MenuActivityScreen.class);
        rows.put(R.id.menu2_2, MenuActivityScreen.class);
        rows.put(R.id.menu2_3, MenuActivityScreen.class);
        rows.put(R.id.menu2_4, StaticURLLink.class);
        rows.put(R.id.slide_immigration_card, ImmigrationCardActivity.class);
        rows.put(R.id.slide_transportation, GuideMapActivity.class);
        // Several rows share a target class, such as the two that open ImmigrationCardActivity, so
        // the check is per row and not per distinct screen.
        rows.put(R.id.slide_jcb_card_in_store, ImmigrationCardActivity.class);
        rows.put(R.id.slide_jcb_trouble, JCBTroubles.class);
        rows.put(R.id.slide_waikiki_trolley, InformationLicenseActivity.class);
        rows.put(R.id.menu3_1, InformationNewsActivity.class);
        rows.put(R.id.menu3_2, AppIntro.class);
        rows.put(R.id.menu3_3, InformationAboutActivity.class);
        rows.put(R.id.slide_whatsnew, ExternalSiteAlertActivity.class);
        rows.put(R.id.slide_appintro, AppIntro.class);
        rows.put(R.id.slide_about, InformationAboutActivity.class);
        rows.put(R.id.slide_feedback, FeedBackActivity.class);
        rows.put(R.id.menu4, JCBTroubles.class);
        ViewGroup menu = (ViewGroup) city.findViewById(R.id.sidemenu_layout);
        int shown = 0;
        // Only direct children of the menu layout are tried as rows.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // Hidden rows and rows without a click listener are passed over. menu1 and menu5 are
            // passed over too, as they are tapped on their own further down.
            if (row.getVisibility() != View.VISIBLE || !row.hasOnClickListeners() || row.getId() == R.id.menu1 || row.getId() == R.id.menu5) {
                continue;
            }
            shown++;
            Screens.tap(row);
            // Any alert the row raises is answered before the started intent is read.
            Screens.answerDialog();
            // The row's resource name is the failure message so a mismatch names the row. An id
            // missing from the map yields null, and getName then throws.
            assertEquals(city.getResources().getResourceEntryName(row.getId()), rows.get(row.getId()).getName(),
                    Screens.nextActivity(2000).getComponent().getClassName());
        }
        // Equal counts, with every shown row found in the map, catch a row that went missing or
        // stopped responding.
        assertEquals(rows.size(), shown);
        Screens.tap(city.findViewById(R.id.menu5));
        assertEquals("This opens an outside website. Continue?", Screens.answerDialog());
        // menu5 asks first, then leaves the app with an ACTION_VIEW intent instead of one of its
        // own screens.
        assertEquals(Intent.ACTION_VIEW, Screens.nextActivity(2000).getAction());

        // What's new goes through the external-site alert.
        Screens.tap(city.findViewById(R.id.slide_whatsnew));
        Intent alert = Screens.nextActivity(2000);
        // The alert screen is opened on its own, shows its question and finishes once it is
        // answered.
        Activity confirm = Screens.open(alert);
        assertEquals("This opens an outside website. Continue?", Screens.answerDialog());
        assertTrue(confirm.isFinishing());
        // Its OK result is handed back to the city top by hand, and the top then starts the news
        // screen.
        shadowOf(city).receiveResult(alert, Activity.RESULT_OK, null);
        assertEquals(InformationNewsActivity.class.getName(), Screens.nextActivity(2000).getComponent().getClassName());

        // A guide group, its card sub menu and their pages.
        Screens.tap(city.findViewById(R.id.menu2_3));
        Activity group = Screens.open(Screens.nextActivity(2000));
        Screens.tap(group.findViewById(R.id.layout_menu2_3_2));
        // Leaf rows of a guide group pass the page to show as an html file name in the "html"
        // extra.
        assertEquals("cash.html", Screens.nextActivity(2000).getStringExtra("html"));
        Screens.tap(group.findViewById(R.id.layout_menu2_3_1));
        Activity sub = Screens.open(Screens.nextActivity(2000));
        assertTrue(Screens.texts(sub).contains("At the restaurant"));
        Screens.tap(sub.findViewById(R.id.layout_menu2_3_1_4));
        assertEquals("at_restaurant.html", Screens.nextActivity(2000).getStringExtra("html"));

        // Each entry holds a tab's view id, the screen it opens and the last-tab index
        // DataApplication records: 1 search, 2 map, 3 bookmarks, 0 home. Home comes last.
        Object[][] tabs = {{R.id.tab_2_layout, SearchActivity.class, 1}, {R.id.tab_3_layout, MapActivity.class, 2},
                {R.id.tab_4_layout, BookMarkActivity.class, 3}, {R.id.tab_1_layout, TopActivity.class, 0}};
        Screens.tap(city.findViewById(R.id.menu1));
        for (Object[] tab : tabs) {
            Screens.tap(city.findViewById((Integer) tab[0]));
            assertEquals(((Class<?>) tab[1]).getName(), Screens.nextActivity(2000).getComponent().getClassName());
            assertEquals(tab[2], ((DataApplication) city.getApplication()).getLastTabView());
        }
    }

    @Test
    public void tutorialOnFirstRunLeadsToTheCityListAndFromTheMenuBack() throws Exception {
        Activity top = Screens.launch();
        Screens.tap(top.findViewById(R.id.select_travel_btn));
        Activity intro = Screens.open(Screens.nextActivity(2000));
        ViewFlow pages = (ViewFlow) intro.findViewById(R.id.appintro_viewflow);
        // On first run the intro has five pages, against six when it is opened from the menu.
        assertEquals(5, pages.getChildCount());
        assertTrue(Screens.texts(intro).contains("Welcome! Pick a city guide to start."));
        // Four drags move from the first page to the fifth, the last.
        for (int page = 1; page < 5; page++) {
            swipe(pages);
        }
        // A first-run intro offers no close button, so its start button is the only way on.
        assertEquals(View.GONE, intro.findViewById(R.id.close_intro).getVisibility());
        Screens.tap(intro.findViewById(R.id.appintro_start));
        Intent list = Screens.nextActivity(2000);
        assertEquals(AddInActivity.class.getName(), list.getComponent().getClassName());
        // The intro-shown flag is still false after start, so it records nothing at this point.
        assertFalse(((DataApplication) top.getApplication()).getIsAppIntroShown());

        ((ListView) Screens.open(list).findViewById(R.id.add_in_list)).performItemClick(null, 1, 176);
        // Choosing the city in the list can take long, hence the twenty-second wait for the city
        // top.
        Activity city = Screens.openCityTop(Screens.nextActivity(20000));
        Screens.tapMenuRow(city, R.id.menu3_2);
        Activity again = Screens.open(Screens.nextActivity(2000));
        assertEquals(6, ((ViewGroup) again.findViewById(R.id.appintro_viewflow)).getChildCount());
        Screens.tap(again.findViewById(R.id.close_intro));
        assertTrue(again.isFinishing());
        // Closing the intro opened from the menu finishes it and starts no other screen.
        assertNull(Screens.nextActivity(500));
    }

    /** Drags the pages one page width to the left, slowly, as a finger does. */
    private static void swipe(View pages) throws Exception {
        // All three events share one down time so they form one gesture, with their event times a
        // second apart.
        long time = SystemClock.uptimeMillis();
        int width = pages.getWidth();
        // The press starts at the right edge (width - 1) and is released at x = -1, a drag of just
        // over one page width.
        pages.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 1, 10, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, -1, 10, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, -1, 10, 0));
        Screens.settle(100);
    }
}
