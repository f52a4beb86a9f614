/*
 * Robolectric tests drive hotel search screen by screen: the city top, the search form, the place
 * picker, the result list and its sort pop-up, then a hotel's detail with its map, description,
 * reviews, agent prices and deal links. Each step taps a view, takes the intent the app started
 * from Screens.nextActivity, opens it, and waits with Screens.settle before reading rows or texts,
 * so the order of tap, open and settle matters. The place, dates, rooms and guests live in the
 * shared DataApplication. The tests set these values either directly or through the form and the
 * calendar.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;

import com.draledor.traveldoor.utils.DataApplication;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.jaldevik.portal.R;

@RunWith(RobolectricTestRunner.class)
public class HotelSearchTest {

    @Test
    public void searchFromTheCityTopToAHotelsDetailMapReviewsAndDeals() throws Exception {
        Activity top = Screens.cityTop();
        Screens.tap(top.findViewById(R.id.hotel_relative));
        // The form is kept as a controller, not opened through Screens.open, so the test can pause
        // and resume it after the place is picked and then read its texts again.
        ActivityController<HotelSearchActivity> form = Robolectric.buildActivity(HotelSearchActivity.class, Screens.nextActivity(3000)).setup();
        Screens.tap(form.get().findViewById(R.id.hotel_name_relative));
        Activity places = Screens.open(Screens.nextActivity(3000));
        ((SearchView) places.findViewById(R.id.search_field)).setQuery("waik", false);
        Screens.settle(1500);
        ListView placeRows = places.findViewById(R.id.search_result_list);
        // Each row is read as its texts in view order, here the place name and then its region.
        assertEquals(Arrays.asList(Arrays.asList("Waikiki", "Hawaii, Honolulu, (United States)"),
                Arrays.asList("Waikiki Beach Hotel", "Hawaii, Honolulu, (United States)")), Screens.rows(placeRows));
        // Row 0 is "Waikiki", the place the form should then show.
        shadowOf(placeRows).performItemClick(0);
        form.pause().resume();
        assertTrue(Screens.texts(form.get()).contains("Waikiki"));

        Screens.tap(form.get().findViewById(R.id.hotel_search_btn));
        Activity results = Screens.open(Screens.nextActivity(3000));
        Screens.settle(3000);
        ListView rows = results.findViewById(R.id.basic_listview);
        // The Waikiki hotels (not the one elsewhere in Honolulu), for one room and one night, the
        // cheapest agent's price first, by popularity.
        assertEquals(Arrays.asList(
                Arrays.asList("Aloha Grand Resort", "Excellent, 9.3", "¥30,400", "Rooms：1 / Nights：1"),
                Arrays.asList("Waikiki Beach Hotel", "Great, 8.8", "¥17,100", "Rooms：1 / Nights：1"),
                Arrays.asList("Diamond Head Inn", "Very good, 7.2", "¥19,000", "Rooms：1 / Nights：1")), Screens.rows(rows));
        // The spinner is gone once the results have been put in the list.
        assertEquals(View.GONE, results.findViewById(R.id.loading_progressbar).getVisibility());

        // Row 1 is "Waikiki Beach Hotel" at ¥17,100, the score and price the detail page must
        // repeat below.
        shadowOf(rows).performItemClick(1);
        Activity detail = Screens.open(Screens.nextActivity(3000));
        Screens.settle(3000);
        List<String> shown = Screens.texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2300 Kalakaua Ave, Honolulu, HI 96815", "Great, 8.8",
                "Internet", "Free Wi-Fi", "Food", "Restaurant, Bar", "Pets", "Pets allowed", "¥17,100")));
        // The image strip holds one child view per hotel image, two for this hotel.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.hotel_images_linear)).getChildCount());

        Screens.tap(detail.findViewById(R.id.info_relative));
        HotelMapActivity map = (HotelMapActivity) Screens.open(Screens.nextActivity(3000));
        LatLng marker = map.googleMap.getMarkers().get(0).getPosition();
        // The marker position is joined as text, so the doubles must print exactly as "21.2765"
        // and "-157.827"; no delta is allowed.
        assertEquals("21.2765,-157.827", marker.latitude + "," + marker.longitude);

        // The detail activity stays open underneath, so each of its rows can be tapped in turn and
        // the intent it starts read next.
        Screens.tap(detail.findViewById(R.id.description_relative));
        assertTrue(Screens.texts(Screens.open(Screens.nextActivity(3000))).contains(
                "A beachfront hotel on Kalakaua Avenue with ocean-view rooms, a pool deck and two restaurants."));

        Screens.tap(detail.findViewById(R.id.review_relative));
        List<String> reviews = Screens.texts(Screens.open(Screens.nextActivity(3000)));
        assertTrue(reviews.toString(), reviews.containsAll(Arrays.asList("Couples", "46%", "Solo", "23%", "9.4", "Location",
                "\"Steps from the beach\", \"Right on Kalakaua\"", "5.5", "Quiet Rooms")));
        // Traveller types with no share for this hotel are not listed at all.
        assertTrue(!reviews.contains("Business"));

        Screens.tap(detail.findViewById(R.id.more_prices_btn));
        Activity agents = Screens.open(Screens.nextActivity(3000));
        ListView prices = agents.findViewById(R.id.simplelist_listview);
        List<String> totals = new ArrayList<>();
        // Column 2 of each agent row is the total; the first, ¥17,100, matches the price on the
        // result list.
        for (List<String> row : Screens.rows(prices)) {
            totals.add(row.get(2));
        }
        assertEquals(Arrays.asList("¥17,100", "¥18,000", "¥19,440"), totals);
        // The deal button inside the third agent's row (¥19,440) links with agent=33, while the
        // detail page's own deal button below links with agent=32.
        Screens.tap(prices.getChildAt(2).findViewById(R.id.view_deal_btn));
        assertTrue(Screens.nextActivity(3000).getDataString().startsWith("http://www.skyscanner.com/hotels/deeplink?agent=33&hotel=1001&"));

        Screens.tap(detail.findViewById(R.id.view_deal_btn));
        Intent deal = Screens.nextActivity(3000);
        // The deal leaves the app as a plain ACTION_VIEW of the link.
        assertEquals(Intent.ACTION_VIEW, deal.getAction());
        assertTrue(deal.getDataString().startsWith("http://www.skyscanner.com/hotels/deeplink?agent=32&hotel=1001&"));
    }

    @Test
    public void roomsGuestsAndNightsArePricedAndEachSortOrderHolds() throws Exception {
        DataApplication data = (DataApplication) Screens.app();
        // The place is written straight into the app data, so this test skips the picker.
        data.setHotelSearchName("Honolulu");
        data.setHotelSearchId("27539733");
        ActivityController<HotelSearchActivity> form = Robolectric.buildActivity(HotelSearchActivity.class).setup();
        // From the defaults, 1 room plus one tap gives 2 rooms, and 1 guest plus four taps gives 5
        // guests, which is the "2 rooms with 2 guests each and one more guest" priced below.
        click(form.get(), R.id.hotel_room_plus_img, 1);
        click(form.get(), R.id.hotel_guest_plus_img, 4);
        // The check-in row opens the calendar screen, where two picks in a row set both dates.
        Screens.tap(form.get().findViewById(R.id.hotel_checkin_relative));
        FlightCalendarActivity calendar = (FlightCalendarActivity) Screens.open(Screens.nextActivity(3000));
        CalendarView days = calendar.findViewById(R.id.flight_calendar_view);
        // Calendar months are 0-based, the same way CalendarView reports them to
        // onSelectedDayChange, so they are passed on unchanged.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 10);
        // First pick: today + 10 days, the check-in.
        calendar.onSelectedDayChange(days, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        date.add(Calendar.DATE, 3);
        // Second pick: today + 13 days, the checkout, which makes 3 nights.
        calendar.onSelectedDayChange(days, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        form.pause().resume();
        // The app data keeps dates as yyyy-MM-dd text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()), data.getHotelCheckoutDate());

        Screens.tap(form.get().findViewById(R.id.hotel_search_btn));
        Activity results = Screens.open(Screens.nextActivity(3000));
        Screens.settle(3000);
        ListView rows = results.findViewById(R.id.basic_listview);
        // 2 rooms with 2 guests each and one more guest, for 3 nights, at the cheapest agent's price.
        assertEquals(Arrays.asList(
                Arrays.asList("Aloha Grand Resort", "Excellent, 9.3", "¥190,950", "Rooms：2 / Nights：3"),
                Arrays.asList("Kalakaua Budget Stay", "Excellent, 9.1", "¥48,450", "Rooms：2 / Nights：3"),
                Arrays.asList("Waikiki Beach Hotel", "Great, 8.8", "¥111,150", "Rooms：2 / Nights：3"),
                Arrays.asList("Diamond Head Inn", "Very good, 7.2", "¥122,550", "Rooms：2 / Nights：3")), Screens.rows(rows));

        // Star order is not the review score: Kalakaua's 9.1 beats Waikiki's 8.8, yet Kalakaua
        // comes last here.
        assertEquals("Aloha, Waikiki, Diamond, Kalakaua", sortBy(results, R.id.sort_star_decreasing_row));
        assertEquals("Kalakaua, Diamond, Waikiki, Aloha", sortBy(results, R.id.sort_star_increasing_row));
        // Price orders follow the totals shown: 48,450 < 111,150 < 122,550 < 190,950.
        assertEquals("Aloha, Diamond, Waikiki, Kalakaua", sortBy(results, R.id.sort_price_decreasing_row));
        assertEquals("Kalakaua, Waikiki, Diamond, Aloha", sortBy(results, R.id.sort_price_increasing_row));
        // Popularity gives back the list's first order.
        assertEquals("Aloha, Kalakaua, Waikiki, Diamond", sortBy(results, R.id.sort_popularity_row));
        assertEquals("Aloha, Diamond, Kalakaua, Waikiki", sortBy(results, R.id.sort_hotel_name_row));
        // For these four hotels, the cancel sort gives the same order as the name sort.
        assertEquals("Aloha, Diamond, Kalakaua, Waikiki", sortBy(results, R.id.sort_cancel_row));
    }

    @Test
    public void formKeepsRoomsGuestsAndDatesInBoundsAndAsksForAPlace() throws Exception {
        DataApplication data = (DataApplication) Screens.app();
        // Past dates are stored first; creating the form resets them to today and tomorrow.
        data.setHotelCheckinDate("2020-01-01");
        data.setHotelCheckoutDate("2020-01-03");
        Activity form = Robolectric.buildActivity(HotelSearchActivity.class).setup().get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar today = Calendar.getInstance();
        assertEquals(format.format(today.getTime()), data.getHotelCheckinDate());
        today.add(Calendar.DATE, 1);
        assertEquals(format.format(today.getTime()), data.getHotelCheckoutDate());

        // Minus at the defaults of 1 room and 1 guest leaves both at 1.
        click(form, R.id.hotel_room_minus_img, 1);
        click(form, R.id.hotel_guest_minus_img, 1);
        assertEquals("1 1", text(form, R.id.hotel_no_room_text) + " " + text(form, R.id.hotel_no_guest_text));
        // Six taps from 1 room stop at 5, and eleven taps from 1 guest stop at 10.
        click(form, R.id.hotel_room_plus_img, 6);
        click(form, R.id.hotel_guest_plus_img, 11);
        assertEquals("5 10", text(form, R.id.hotel_no_room_text) + " " + text(form, R.id.hotel_no_guest_text));

        // With no place chosen, search shows a dialog instead of starting the results.
        Screens.tap(form.findViewById(R.id.hotel_search_btn));
        Screens.settle(200);
        assertEquals("Please enter a hotel name or place.", Screens.answerDialog());
        // Null means no activity was started within 500 ms.
        assertEquals(null, Screens.nextActivity(500));

        // A place without hotels ends with the no-result alert.
        data.setHotelSearchName("Nowhere");
        data.setHotelSearchId("1");
        Screens.tap(Robolectric.buildActivity(HotelSearchActivity.class).setup().get().findViewById(R.id.hotel_search_btn));
        // The results screen still opens, and the alert comes after its lookup, so the test polls
        // for it for up to 10 s.
        Screens.open(Screens.nextActivity(3000));
        assertTrue(Screens.until(Screens::alertShown, 10000));
        assertEquals("No results found.", Screens.answerDialog());
    }

    /** A stay over the change to daylight saving time, where a day is an hour short, counts its calendar nights. */
    @Test
    public void aStayOverTheDaylightSavingChangeCountsItsNights() throws Exception {
        // The default zone is saved so the finally block can restore it for the tests that run
        // after this one.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // On the spring change the clocks skip an hour, so three calendar nights span 71
            // hours; dividing that by 24 h and truncating would give 2, and the test expects 3.
            LocalDate change = Screens.nextSpringChange("America/Los_Angeles");
            DataApplication data = (DataApplication) Screens.app();
            data.setHotelSearchName("Honolulu");
            data.setHotelSearchId("27539733");
            data.setHotelCheckinDate(change.toString());
            data.setHotelCheckoutDate(change.plusDays(3).toString());
            data.setHotelRoom(1);
            data.setHotelGuest(1);
            // The results screen is opened straight from an intent, so it reads the dates, rooms
            // and guests just written to the app data.
            Activity results = Screens.open(new Intent(data, HotelSearchResultActivity.class));
            Screens.settle(3000);
            List<List<String>> rows = Screens.rows((ListView) results.findViewById(R.id.basic_listview));
            // The rows text serves as the failure message if no hotel came back.
            assertTrue(rows.toString(), rows.size() > 0);
            assertEquals("Rooms：1 / Nights：3", rows.get(0).get(3));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Taps the view the given number of times, then waits once for all the taps.
     */
    private static void click(Activity activity, int id, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Screens.tap(activity.findViewById(id));
        }
        Screens.settle(100);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the sort order in the sort pop-up and gives the hotels' first names in the new order. */
    private static String sortBy(Activity results, int row) throws Exception {
        Screens.tap(results.findViewById(R.id.sorting_linear));
        Screens.settle(400);
        // The sort pop-up is not part of the activity's views, so the row is looked up in the
        // latest popup window the shadow application recorded.
        Screens.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row));
        Screens.settle(200);
        List<String> names = new ArrayList<>();
        for (List<String> hotel : Screens.rows((ListView) results.findViewById(R.id.basic_listview))) {
            // Keeps the first word of each name, e.g. "Aloha Grand Resort" gives "Aloha".
            names.add(hotel.get(0).split(" ")[0]);
        }
        return String.join(", ", names);
    }
}
