/*
 * Checks the images that guide screens load into web views: the city guide map, the paged area map
 * and timetables, and the images reached from the side menu and the trolley page. The image helper
 * takes the first src attribute from the HTML last loaded into a web view. When that HTML is based
 * on the app's drawable folder, it also checks that a drawable of that name exists. The pages
 * helper taps the tabs in a fixed sequence and records the page number read from each image name.
 * The application's current app id chooses which map or timetable set a screen loads.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidePagesTest {

    /** The image the screen's web view shows; a drawable's file must be one of the app's drawables. */
    private static String image(Activity screen, int webView) {
        WebView web = (WebView) screen.findViewById(webView);
        // The pattern allows spaces around "=" and either quote, and it captures what lies between
        // the quotes.
        Matcher src = Pattern.compile("src *= *['\"]([^'\"]*)['\"]").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(src.find());
        String image = src.group(1);
        if ("file:///android_res/drawable/".equals(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl)) {
            // The extension is stripped before the lookup, so "card_in_store.webp" is looked up as
            // "card_in_store"; getIdentifier gives 0 when there is no such drawable.
            assertNotEquals(image, 0, screen.getResources().getIdentifier(image.replaceFirst("\\.\\w+$", ""), "drawable", screen.getPackageName()));
        }
        return image;
    }

    /** The pages shown after each tab of the page screen is tapped in turn (next, next, back, back, next, first). */
    private static List<String> pages(Intent intent) throws Exception {
        Activity screen = Screens.open(intent);
        List<String> pages = new ArrayList<>();
        pages.add(image(screen, R.id.mrttab_background));
        for (int tab : new int[] {R.id.tab_1_layout, R.id.tab_1_layout, R.id.tab_2_layout, R.id.tab_2_layout, R.id.tab_1_layout, R.id.tab_3_layout}) {
            Screens.tap(screen.findViewById(tab));
            // Every non-digit is removed after a tap, so a name such as "x_39_2.jpg" is recorded
            // as "392".
            pages.add(image(screen, R.id.mrttab_background).replaceAll("\\D", ""));
        }
        return pages;
    }

    @Test
    public void guideMapShowsTheCitysMapAndTheAreaMapAndTimetablesStepThroughTheirPages() throws Exception {
        Activity city = Screens.openCity(176);
        Screens.tap(city.findViewById(R.id.slide_menu));
        Screens.tap(city.findViewById(R.id.slide_transportation));
        Activity guide = Screens.open(Screens.nextActivity(2000));
        // The city's guide map, kept (as every image) without its extension.
        String map = new TravelDoorConstant().path_mrt("003", "001") + "guide_map";
        // The guide map is a file on disk, written when openCity downloads the city, not an app
        // resource.
        assertTrue(new File(map).isFile());
        assertEquals("file://" + map, image(guide, R.id.mrttab_background));
        assertTrue(Screens.texts(guide).contains("Guide"));
        Screens.tap(guide.findViewById(R.id.guide_back));
        assertEquals(TopActivity.class.getName(), Screens.nextActivity(1000).getComponent().getClassName());

        // The area map is Guam's (app id 39), the timetables Sydney's and Penang's (app id 53).
        DataApplication data = (DataApplication) city.getApplication();
        data.setCurrentAppId("CurrentAppId", 39);
        // Reading the sequence next, next, back, back, next, first: this map has two pages, and
        // next and back stay put at the ends (2, 2, 1, 1).
        assertEquals("[analog_map_39_1.jpg, 392, 392, 391, 391, 392, 391]", pages(new Intent(city, AnalogMapActivity.class)).toString());
        assertEquals("[australia_timetable_1.webp, 2, 2, 1, 1, 2, 1]",
                pages(new Intent(city, TrafficTimeTableActivity.class).putExtra("australia", true)).toString());
        // With app id 53 the timetable has three pages: next, next gives 2 then 3, back, back
        // gives 2 then 1, and first returns to 1.
        data.setCurrentAppId("CurrentAppId", 53);
        assertEquals("[traffic_time_table_53_1.jpg, 532, 533, 532, 531, 532, 531]",
                pages(new Intent(city, TrafficTimeTableActivity.class)).toString());
    }

    @Test
    public void theSideMenusCardAndImmigrationRowsAndTheTrolleyPagesRouteMapOpenTheirImage() throws Exception {
        Activity city = Screens.openCity(176);
        Screens.tap(city.findViewById(R.id.slide_menu));
        Screens.tap(city.findViewById(R.id.slide_immigration_card));
        Activity card = Screens.open(Screens.nextActivity(2000));
        assertTrue(Screens.texts(card).contains("Immigration card"));
        assertEquals("immigration_card_usa.png", image(card, R.id.simple_webview));

        Screens.tap(city.findViewById(R.id.slide_jcb_card_in_store));
        Activity shops = Screens.open(Screens.nextActivity(2000));
        assertTrue(Screens.texts(shops).contains("Using your card in shops"));
        assertEquals("card_in_store.webp", image(shops, R.id.simple_webview));
        Screens.tap(shops.findViewById(R.id.webview_back));
        assertEquals(TopActivity.class.getName(), Screens.nextActivity(1000).getComponent().getClassName());

        Screens.tap(city.findViewById(R.id.jcb_waikiki_trolley_relative));
        Activity trolley = Screens.open(Screens.nextActivity(2000));
        WebView page = (WebView) trolley.findViewById(R.id.webView);
        assertTrue(page.getUrl(), page.getUrl().endsWith("waikikitrolley.html"));
        // The link is fed straight to the page's web view client, as a tap on it would be; the
        // navigation URL opens the route map screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "navigation://waikiki_route_map_img");
        Activity route = Screens.open(Screens.nextActivity(2000));
        assertTrue(Screens.texts(route).contains("Trolley route map"));
        assertEquals("waikiki_route_map.png", image(route, R.id.simple_webview));
    }
}
