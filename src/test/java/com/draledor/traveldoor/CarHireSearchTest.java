/*
 * Tests the car hire flow under Robolectric: the search form filled through its place search, its
 * date and time dialogs and its age spinner, then the results fed by the stub server in
 * server.CarHire, the detail screen and the booking intent. The form's choices are kept in
 * DataApplication. That is why places picked on another screen show up after
 * form.pause().resume(), and why some tests skip the form by setting the places and dates directly
 * before they open the results. The pickPlace, pickDate and pickTime helpers tap a field, answer
 * what it opens and let it settle; cars flattens the results list into strings for order checks.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.jaldevik.portal.R;

import server.CarHire;

@RunWith(RobolectricTestRunner.class)
public class CarHireSearchTest {

    /**
     * A full one-way search: both places picked by typing, dates 30 and 33 days ahead, 09:30 and
     * 18:00, and a driver of 22; then the server polling, both sort buttons, the detail and the
     * booking intent.
     */
    @Test
    public void oneWaySearchFromTheCityTopPolledSortedToACarsBookingLink() throws Exception {
        Activity top = Screens.cityTop();
        Screens.tap(top.findViewById(R.id.carhire_relative));
        // The form is built from the intent the tap started, inside a controller that can be
        // paused and resumed so the form reloads the places chosen on the place screen.
        ActivityController<CarHireSearchActivity> form = Robolectric.buildActivity(CarHireSearchActivity.class, Screens.nextActivity(3000)).setup();
        pickPlace(form, R.id.carhire_from_icon_image, "internat", "Los Angeles International  (LAX)");
        // Turning on a different return place brings up the return place field used next.
        Screens.tap(form.get().findViewById(R.id.return_different_location_relative));
        pickPlace(form, R.id.carhire_to_icon_image, "bur", "Burbank  (BUR)");
        pickDate(form.get(), R.id.carhire_pickup_date_text, 30);
        pickDate(form.get(), R.id.carhire_return_date_text, 33);
        // Half hour 1 gives 09:30, as the form text checked below shows.
        pickTime(form.get(), R.id.carhire_pickup_time_text, 9, 1);
        pickTime(form.get(), R.id.carhire_return_time_text, 18, 0);
        // A time dialog left with Cancel changes nothing.
        Screens.tap(form.get().findViewById(R.id.carhire_return_time_text));
        // The dialog is set to 20:00 but left with its negative button, so the return time must
        // still read 18:00.
        TimePickerDialog cancelled = (TimePickerDialog) ShadowDialog.getLatestDialog();
        cancelled.updateTime(20, 0);
        Screens.tap(cancelled.getButton(Dialog.BUTTON_NEGATIVE));
        ((Spinner) form.get().findViewById(R.id.driver_age_selector)).setSelection(22 - 21);
        Screens.settle(200);
        List<String> shown = Screens.texts(form.get());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Los Angeles International", "Burbank", "09:30", "18:00", "22")));

        Screens.tap(form.get().findViewById(R.id.carhire_search_btn));
        Activity results = Screens.open(Screens.nextActivity(3000));
        Screens.settle(4000);
        // The websites finish one by one; each poll leaves out those already answered.
        List<String> polls = CarHire.polls();
        // Only the last three polls are compared: the first sends an empty list, and each later
        // one names the websites that have already answered, joined by commas.
        assertEquals(Arrays.asList("", "rentfast", "rentfast,carbox"), polls.subList(polls.size() - 3, polls.size()));
        // The cars that go from LAX to BUR, per website, for 3 days with the young driver's and
        // the one-way fee, cheapest first.
        List<String> ascending = Arrays.asList("Toyota Yaris ¥29,940 per day¥9,980", "Toyota Yaris ¥31,500 per day¥10,500",
                "Jeep Wrangler ¥49,500 per day¥16,500", "Jeep Wrangler ¥53,250 per day¥17,750");
        // Each total is three daily prices, e.g. 3 × ¥9,980 = ¥29,940 for the cheapest Yaris and 3
        // × ¥16,500 = ¥49,500 for the cheaper Jeep.
        assertEquals(ascending, cars(results));
        List<List<String>> rows = Screens.rows((ListView) results.findViewById(R.id.basic_listview));
        // A full row holds the name, the total and the per-day price, followed by the car's
        // features as the list shows them.
        assertEquals(Arrays.asList("Jeep Wrangler", "¥49,500", "per day¥16,500", "2doors", "4", "Air con", "Automatic"), rows.get(2));
        // The decreasing price icon must show exactly the reverse order, and the increasing icon
        // must bring back the first order.
        Screens.tap(results.findViewById(R.id.decreasing_price_img));
        Screens.settle(100);
        List<String> descending = new ArrayList<>(ascending);
        java.util.Collections.reverse(descending);
        assertEquals(descending, cars(results));
        Screens.tap(results.findViewById(R.id.increasing_price_img));
        Screens.settle(100);
        assertEquals(ascending, cars(results));

        ListView list = results.findViewById(R.id.basic_listview);
        // Position 0 is the cheapest car, the ¥29,940 Yaris checked on the detail screen.
        shadowOf(list).performItemClick(0);
        Activity detail = Screens.open(Screens.nextActivity(3000));
        shown = Screens.texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Toyota Yaris", "5doors", "Los Angeles International (LAX)",
                "Burbank (BUR)", "09:30", "18:00", "22", "¥29,940")));
        Screens.tap(detail.findViewById(R.id.carhire_book_btn));
        Intent book = Screens.nextActivity(3000);
        assertEquals(Intent.ACTION_VIEW, book.getAction());
        DataApplication data = (DataApplication) detail.getApplication();
        // The expected link takes the pick-up and return dates from DataApplication, because they
        // depend on the day the test runs; times, places, age and currency are fixed.
        assertEquals("http://carbox.example/reserve?vehicle=Toyota+Yaris&pickup=LAX&dropoff=BUR&from=" + data.getCarPickupDate()
                + "T09:30&to=" + data.getCarReturnDate() + "T18:00&age=22&currency=JPY", book.getDataString());
    }

    /**
     * Form checks: missing places are refused one at a time, a time outside opening hours is
     * warned of but kept, a time already past is replaced by the form's minimum time, and an age
     * under 25 is warned of and stored.
     */
    @Test
    public void formAsksForPlacesKeepsTimesInTheFutureAndWarnsOfHoursAndYoungDrivers() throws Exception {
        DataApplication data = (DataApplication) Screens.app();
        ActivityController<CarHireSearchActivity> form = Robolectric.buildActivity(CarHireSearchActivity.class).setup();
        Screens.tap(form.get().findViewById(R.id.carhire_search_btn));
        assertEquals("Please pick a pick-up place.", Screens.answerDialog());
        data.setCarPickupLocation("Honolulu");
        data.setCarPickupLocationId("HNL-sky");
        // Pausing and resuming makes the form load the pick-up place just set on DataApplication,
        // so the next refusal is for the return place.
        form.pause().resume();
        Screens.tap(form.get().findViewById(R.id.return_different_location_relative));
        Screens.tap(form.get().findViewById(R.id.carhire_search_btn));
        assertEquals("Please pick a return place.", Screens.answerDialog());

        pickDate(form.get(), R.id.carhire_pickup_date_text, 1);
        pickTime(form.get(), R.id.carhire_pickup_time_text, 3, 0);
        assertEquals("Please pick a time within opening hours.", ShadowToast.getTextOfLatestToast());
        // The out-of-hours time is stored anyway; only the toast warns of it.
        assertEquals("03:00", data.getCarPickupTime());
        pickDate(form.get(), R.id.carhire_pickup_date_text, 0);
        // Midnight today has already passed, so the field falls back to the form's getMinmumTime
        // value.
        pickTime(form.get(), R.id.carhire_pickup_time_text, 0, 0);
        assertEquals("Please pick a time in the future.", ShadowToast.getTextOfLatestToast());
        assertEquals(form.get().getMinmumTime(), ((TextView) form.get().findViewById(R.id.carhire_pickup_time_text)).getText().toString());

        ((Spinner) form.get().findViewById(R.id.driver_age_selector)).setSelection(24 - 21);
        // Position 3 is age 24, counting from 21; settling lets the selection take effect before
        // the toast is read.
        Screens.settle(200);
        assertEquals("Drivers under 25 may pay a young driver fee.", ShadowToast.getTextOfLatestToast());
        assertEquals(24, data.getDriverAge());
    }

    /**
     * With only a pick-up place and dates set, the stub refuses the search: the loading dialog
     * must be closed, an error alert and then a no-results alert shown, and the screen must finish
     * once they are answered.
     */
    @Test
    public void aSearchTheServerRefusesSaysSoAndEndsWithNoResults() throws Exception {
        DataApplication data = (DataApplication) Screens.app();
        data.setCarPickupLocation("Honolulu");
        data.setCarPickupLocationId("HNL-sky");
        data.setCarPickupDate("2020-01-01");
        data.setCarReturnDate("2020-01-03");
        Activity results = Screens.open(new Intent(data, CarHireSearchResultActivity.class));
        Screens.settle(500);
        List<String> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every progress dialog shown so far must be closed by now; alert messages are
            // collected in the order they were shown.
            if (dialog instanceof ProgressDialog) {
                assertFalse("the loading dialog is closed", dialog.isShowing());
            } else if (dialog instanceof AlertDialog) {
                alerts.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        assertEquals(Arrays.asList("Something went wrong.", "No results found."), alerts);
        Screens.answerDialog();
        assertTrue(results.isFinishing());
    }

    /** A hire over the change to daylight saving time, where a day is an hour short, is priced per calendar day. */
    @Test
    public void aHireOverTheDaylightSavingChangeIsPricedPerCalendarDay() throws Exception {
        // The default zone is switched for this test and put back in the finally block, so later
        // tests in the same JVM keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // Starting on the spring change day puts the three-day hire across the day that lasts
            // 23 hours, so it spans 71 hours rather than 72.
            LocalDate change = Screens.nextSpringChange("America/Los_Angeles");
            DataApplication data = (DataApplication) Screens.app();
            data.setCarPickupLocation("Los Angeles International");
            data.setCarPickupLocationId("LAX-sky");
            data.setCarPickupDate(change.toString());
            data.setCarReturnDate(change.plusDays(3).toString());
            data.setCarPickupTime("10:00");
            data.setCarReturnTime("10:00");
            Activity results = Screens.open(new Intent(data, CarHireSearchResultActivity.class));
            Screens.settle(4000);
            List<List<String>> rows = Screens.rows((ListView) results.findViewById(R.id.basic_listview));
            assertTrue(rows.toString(), rows.size() > 0);
            for (List<String> row : rows) {
                // Stripping each non-digit turns "¥29,940" into 29940 and "per day¥9,980" into
                // 9980; every total must equal exactly three daily prices.
                assertEquals(row.toString(), Long.parseLong(row.get(1).replaceAll("\\D", "")), 3 * Long.parseLong(row.get(2).replaceAll("\\D", "")));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Opens the place screen from the given button, types the query without submitting it, expects
     * exactly one result row with the given text, picks it, then pauses and resumes the form so
     * the form reloads the choice.
     */
    private static void pickPlace(ActivityController<CarHireSearchActivity> form, int button, String typed, String row) throws Exception {
        Screens.tap(form.get().findViewById(button));
        Activity places = Screens.open(Screens.nextActivity(3000));
        ((SearchView) places.findViewById(R.id.search_field)).setQuery(typed, false);
        Screens.settle(1500);
        ListView list = places.findViewById(R.id.search_result_list);
        assertEquals(Arrays.asList(Arrays.asList(row)), Screens.rows(list));
        shadowOf(list).performItemClick(0);
        form.pause().resume();
    }

    /** Picks the day so many days from today in the form's date dialog. */
    private static void pickDate(Activity form, int field, int daysAhead) throws Exception {
        Screens.tap(form.findViewById(field));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so 30 days ahead may land in the next month
        // or year.
        day.add(Calendar.DATE, daysAhead);
        // Calendar months start at 0, as updateDate also expects, so the month is passed on
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Screens.tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
        Screens.settle(100);
    }

    /** Picks the hour and the half hour (0 for :00, 1 for :30) in the form's time dialog. */
    private static void pickTime(Activity form, int field, int hour, int halfHour) throws Exception {
        Screens.tap(form.findViewById(field));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The half-hour index goes into the minute argument as it is; the form's dialog reads it
        // as a half-hour step, as the 09:30 checks show.
        dialog.updateTime(hour, halfHour);
        Screens.tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
        Screens.settle(100);
    }

    /** Each result row's car, total price and price per day. */
    private static List<String> cars(Activity results) {
        List<String> cars = new ArrayList<>();
        for (List<String> row : Screens.rows((ListView) results.findViewById(R.id.basic_listview))) {
            // Joins name, total and per-day price, e.g. "Toyota Yaris ¥29,940 per day¥9,980".
            cars.add(row.get(0) + " " + row.get(1) + " " + row.get(2));
        }
        return cars;
    }
}
