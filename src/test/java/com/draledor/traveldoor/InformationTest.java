/*
 * Tests the information screens reached from a city's menu and from the app top: about, flash
 * news, the info page, the trolley page and card troubles. A link to an outside site goes through
 * a confirm alert. Screens.confirm answers that alert and returns the next intent the app started,
 * or null after "no". A local page is checked by the asset URL its WebView last loaded. Flash news
 * is stored per language in the shared DataApplication, and offline that stored copy is shown.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.draledor.traveldoor.utils.DataApplication;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Test
    public void aboutNewsPageLinksAndTheOutsideSiteAlert() throws Exception {
        Activity city = Screens.openCity(176);
        DataApplication data = (DataApplication) city.getApplication();

        // About: the version, a link through the alert ("yes" opens the site, "no" nothing), terms and licences.
        Screens.tapMenuRow(city, R.id.menu3_3);
        Activity about = Screens.open(Screens.nextActivity(2000));
        assertTrue(Screens.texts(about).contains("Version 1.0.0"));
        Screens.tap(about.findViewById(R.id.information_website));
        // "Yes" starts a VIEW intent for the site.
        assertEquals(Intent.ACTION_VIEW, Screens.confirm(about, true).getAction());
        Screens.tap(about.findViewById(R.id.information_policy));
        // "No" starts nothing.
        assertNull(Screens.confirm(about, false));
        Screens.tap(about.findViewById(R.id.information_tnc));
        assertEquals("file:///android_asset/JCB/termofuse.html", loaded(Screens.open(Screens.nextActivity(2000))));
        Screens.tap(about.findViewById(R.id.information_libraries));
        assertEquals("file:///android_asset/license.html", loaded(Screens.open(Screens.nextActivity(2000))));

        // The information screen: the card site through the alert, and this app's own launch intent.
        Activity info = Screens.open(new Intent(city, InformationActivity.class));
        Screens.tap(info.findViewById(R.id.jcbinfo_scattered_link));
        Intent site = Screens.confirm(info, true);
        assertEquals(Intent.ACTION_VIEW + " http://tabilover.card-brand.example/sp/", site.getAction() + " " + site.getDataString());
        Screens.tap(info.findViewById(R.id.jcbinfo_intl_travel));
        // This row starts the app's own start activity again.
        assertEquals(TravelDoorStartActivity.class.getName(), Screens.nextActivity(2000).getComponent().getClassName());

        // Flash news: fetched for the language and kept; its links go through the alert.
        data.setFlashNews("JP", "");
        Screens.tapMenuRow(city, R.id.menu3_1);
        // An alert comes up before the news opens; the test answers it without checking its text.
        Screens.answerDialog();
        Activity news = Screens.open(Screens.nextActivity(2000));
        WebView page = (WebView) news.findViewById(R.id.information_news_webview);
        String content = "<p>Welcome to Travel Door (JP).</p><p><a href=\"http://cardportal.example/news/\">Card news</a></p>";
        assertEquals(content, shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals(content, data.getFlashNews("JP"));
        // A link tapped inside the page is routed by the WebViewClient to the outside-site alert.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cardportal.example/news/");
        assertEquals("http://cardportal.example/news/", Screens.confirm(news, true).getDataString());
        // Offline, "what's new" shows the kept copy.
        ConnectivityManager connectivity = (ConnectivityManager) city.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.tapMenuRow(city, R.id.slide_whatsnew);
        // Offline, "what's new" asks first; "yes" opens the news screen with the stored copy.
        Activity offline = Screens.open(Screens.confirm(city, true));
        assertEquals(content, shadowOf((WebView) offline.findViewById(R.id.information_news_webview)).getLastLoadDataWithBaseURL().data);

        // The trolley page's own links: the map image, the stores, the phone, and an outside site through the alert.
        Screens.tapMenuRow(city, R.id.slide_waikiki_trolley);
        Activity trolley = Screens.open(Screens.nextActivity(2000));
        WebView view = (WebView) trolley.findViewById(R.id.webView);
        List<String> opened = new ArrayList<>();
        // Every href in the trolley asset is fed to the page's client, which must handle each one
        // (true). Links starting with "http", which include https, go through the alert; the rest
        // start an activity directly.
        for (String link : links("JCB/waikikitrolley.html")) {
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
            Intent next = link.startsWith("http") ? Screens.confirm(trolley, true) : Screens.nextActivity(2000);
            // An implicit intent is recorded as action plus data. An explicit one is recorded as
            // its class name without the package, plus the first of the extras "img", "link" or
            // "LCO_Store_id" it carries.
            opened.add(next.getComponent() == null ? next.getAction() + " " + next.getDataString()
                    : next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getExtras().get(next.hasExtra("img") ? "img" : next.hasExtra("link") ? "link" : "LCO_Store_id"));
        }
        assertEquals("[ImmigrationCardActivity waikiki_route_map.png, StoreWithMapActivity 59, StoreWithMapActivity 10768, "
                + "StoreWithMapActivity 10835, android.intent.action.DIAL tel:+18085550100, Webview https://trolley.example/timetable]", opened.toString());

        // OpenBrowser hands its url to a viewer and closes.
        Activity browser = Screens.open(new Intent(city, OpenBrowser.class).putExtra("url", "http://cardportal.example/sp/"));
        assertEquals("http://cardportal.example/sp/", Screens.nextActivity(2000).getDataString());
        // OpenBrowser finishes itself once it has started the viewer.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void cardTroublesOpenTheirThreePages() throws Exception {
        Activity top = Screens.launch();
        Screens.tap(top.findViewById(R.id.trouble_btn));
        Activity troubles = Screens.open(Screens.nextActivity(2000));
        List<String> pages = new ArrayList<>();
        for (int row : new int[] {R.id.jcbtroubles_emergency, R.id.jcbtroubles_thief, R.id.jcbtroubles_trick}) {
            Screens.tap(troubles.findViewById(row));
            Activity page = Screens.open(Screens.nextActivity(2000));
            // The first text on each page is its title, paired here with the asset URL its WebView
            // loaded.
            pages.add(Screens.texts(page).get(0) + " " + loaded(page));
        }
        assertEquals("[Emergencies file:///android_asset/JCB/emergency.html, Theft file:///android_asset/JCB/thief.html, "
                + "Scams file:///android_asset/JCB/trick.html]", pages.toString());
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Reads the asset as UTF-8 and returns every double-quoted href value in page order; the regex
     * does not match single-quoted hrefs.
     */
    private static List<String> links(String asset) throws Exception {
        List<String> links = new ArrayList<>();
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (href.find()) {
                links.add(href.group(1));
            }
        }
        return links;
    }
}
