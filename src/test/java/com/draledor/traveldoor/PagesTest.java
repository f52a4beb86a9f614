/*
 * Drives the app's web and PDF screens through the Screens helpers, starting each time from a city
 * top that Screens.openCity reaches by launching the app, picking the city and waiting for its
 * update. Each step taps a view, takes the intent the app started from Screens.nextActivity and
 * opens it by hand, so screens follow one another as the app orders them. The first test checks
 * the URL each WebView was given, following outside links through the alert; the second checks
 * that each PDF screen saves the stub server's file and starts a PDF viewer on it.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.draledor.traveldoor.utils.ApiTravelDoor;
import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorConstant;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void webAndPdfPagesOpenFromTheirMenuRows() throws Exception {
        // Goes through the launcher, tutorial and city list, and returns once the city top's
        // loading bar is no longer visible.
        Activity city = Screens.openCity(176);
        // The application object also holds the app's settings; setCurrentAppId on it below
        // changes which city's rows the side-menu screens build.
        DataApplication data = (DataApplication) city.getApplication();

        // An asset page from the guide menu; its outside link goes through the alert to the web page.
        Screens.tapMenuRow(city, R.id.menu2_1);
        // The guide row starts a list screen, which is opened so its layout_menu2_1_3 entry can be
        // tapped; that entry starts the page screen opened next.
        Screens.tap(Screens.open(Screens.nextActivity(2000)).findViewById(R.id.layout_menu2_1_3));
        Activity guide = Screens.open(Screens.nextActivity(2000));
        WebView guidePage = (WebView) guide.findViewById(R.id.background);
        // The shadow WebView keeps the last URL passed to loadUrl, so this shows the page is
        // loaded from the app's bundled assets.
        assertEquals("file:///android_asset/rent_a_car.html", shadowOf(guidePage).getLastLoadedUrl());
        // Calling the page's own WebViewClient plays a link tap inside the page; the screen
        // answers by starting the external-site alert that confirm then accepts.
        shadowOf(guidePage).getWebViewClient().shouldOverrideUrlLoading(guidePage, "https://rentacar.example/");
        // confirm gives the intent the guide screen starts after receiving the alert's result,
        // here the plain web screen.
        Activity web = Screens.open(Screens.confirm(guide, true));
        assertTrue(Screens.texts(web).contains("Rent a car"));
        assertEquals("https://rentacar.example/", shadowOf((WebView) web.findViewById(R.id.simple_webview)).getLastLoadedUrl());
        // "Returning home" opens its asset page with no alert for its links.
        Screens.tapMenuRow(city, R.id.menu2_4);
        Activity home = Screens.open(Screens.nextActivity(2000));
        WebView homePage = (WebView) home.findViewById(R.id.background);
        assertEquals("file:///android_asset/return_home.html", shadowOf(homePage).getLastLoadedUrl());
        shadowOf(homePage).getWebViewClient().shouldOverrideUrlLoading(homePage, "https://airport.example/");
        // Here the link is read from the "link" extra of the intent that follows the alert,
        // without opening that screen.
        assertEquals("https://airport.example/", Screens.confirm(home, true).getStringExtra("link"));

        // The rows of the side menu's city pages, for the app ids that show them.
        String pdfs = ApiTravelDoor.URL_PDF + "/side_menu/";
        // Each row holds the app id to set, the side-menu row to tap, the id of the WebView the
        // page loads into, and the URL it must load; the PDF rows wrap the stub server's file URL
        // in an online viewer's url parameter.
        Object[][] rows = {
                {22, R.id.slide_youtube, R.id.mrttab_background, "http://www.youtube.com/watch?v=0NuklSbx9so&list=PLpSXUY_aJB0L-Q_rdF3d7RGvQTCeHy5_h"},
                {26, R.id.slide_flickr, R.id.mrttab_background, "http://www.flickr.com/photos/exampleuser/collections/72157639503916366/"},
                {21, R.id.slide_free_paper, R.id.mrttab_background, "http://issuu.com/navimanila/docs/navi_23_for_webb?e=3120304/30519837"},
                {22, R.id.slide_todays_philippines_news, R.id.mrttab_background, "http://www.manila-shimbun.com/"},
                {21, R.id.slide_flight_schedule_philippine, R.id.simple_webview, "http://navimanila.com/images/jtbFlightSchedule.jpg"},
                {22, R.id.slide_pdf_philippine, R.id.simple_webview, "https://docs.google.com/viewer?url=" + pdfs + "cebu.pdf"},
                {1, R.id.slide_pdf_airasia_kl, R.id.simple_webview, "https://docs.google.com/viewer?url=" + pdfs + "airasia.pdf"},
                {1, R.id.slide_pdf_kualalumpur, R.id.simple_webview, "https://docs.google.com/viewer?url=" + pdfs + "KL.pdf"}};
        // The city top's side menu is opened once so tab_2_layout is on screen for every pass; tap
        // fails on a view that is not shown.
        Screens.tap(city.findViewById(R.id.slide_menu));
        for (Object[] row : rows) {
            // Set before each tap so the tab screen is built for that id; the first row, for
            // example, uses 22.
            data.setCurrentAppId("CurrentAppId", (Integer) row[0]);
            Screens.tap(city.findViewById(R.id.tab_2_layout));
            Activity tab = Screens.open(Screens.nextActivity(2000));
            // tapMenuRow opens the tab screen's own menu first when the row is not shown.
            Screens.tapMenuRow(tab, (Integer) row[1]);
            Activity page = Screens.open(Screens.nextActivity(2000));
            assertEquals(row[3], shadowOf((WebView) page.findViewById((Integer) row[2])).getLastLoadedUrl());
        }
        // The PDFs the viewer is pointed at are served.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/pdf/side_menu/KL.pdf").toPath()), fetch(pdfs + "KL.pdf"));

        // The concierge page, opened as the city top opens it (the city top keeps its module hidden).
        data.setCurrentAppId("CurrentAppId", 176);
        // open fails on any clickable view or text that has no area, so reaching the asserts also
        // checks the page's layout.
        Activity concierge = Screens.open(new Intent(city, ConciergeActivity.class));
        assertTrue(concierge.findViewById(R.id.concierge_line_title).isShown());
        assertEquals("Arrival", ((android.widget.TextView) concierge.findViewById(R.id.concierge_line_description)).getText().toString());
    }

    @Test
    public void pdfDownloadScreensSaveTheServersPdfAndHandItToAViewer() throws Exception {
        Activity city = Screens.openCity(176);
        // Each pair is a PDF download screen and the file name it saves, which is also the name of
        // the stub server's data file.
        Object[][] screens = {{PdfAirAsiaActivity.class, "airasia.pdf"}, {PdfKualaLumpurActivity.class, "KL.pdf"},
                {PdfPhilippineActivity.class, "manira.pdf"}};
        List<String> shown = new ArrayList<>();
        for (Object[] screen : screens) {
            Screens.open(new Intent(city, (Class<?>) screen[0]));
            // The long wait covers the download; the intent returned is the viewer the screen
            // starts once the file is written.
            Intent viewer = Screens.nextActivity(20000);
            // The app's PDF folder; the viewer gets it from the storage root, which is the same
            // folder in the app's process (the tests' class loader keeps the first test's root).
            File saved = new File(new TravelDoorConstant().path_pdf(), (String) screen[1]);
            // The viewer's URI is built from the external storage root, while the saved file is
            // read through path_pdf; the two must name the same file.
            assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ".td_pdf/" + screen[1])), viewer.getData());
            // Action and type are gathered and checked once after the loop, so one assert covers
            // all three screens.
            shown.add(viewer.getAction() + " " + viewer.getType());
            // The saved file must match the server's data file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/pdf/side_menu/" + screen[1]).toPath()),
                    Files.readAllBytes(saved.toPath()));
        }
        assertEquals("[android.intent.action.VIEW application/pdf, android.intent.action.VIEW application/pdf, "
                + "android.intent.action.VIEW application/pdf]", shown.toString());
    }

    /**
     * Reads the whole body at the URL; try-with-resources closes the stream even when reading
     * fails.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
