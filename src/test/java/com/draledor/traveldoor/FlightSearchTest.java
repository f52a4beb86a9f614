/*
 * Exercises flight search from the form to the agent's booking link, against the Flights server
 * class. That class's queries() lists every query received in order, and its answered() reports
 * when a reply has gone out. The first test fills the form screen by screen from the city top and
 * checks the query, results, detail and agent screens, first for a one-way trip and then for a
 * return trip. The second checks that the form refuses each missing or wrong field in turn. The
 * third checks that each sort sends a new query and changes the first row. The private helpers tap
 * a view and open the screen it starts, wait up to 15 s and then settle for 300 ms, and flatten a
 * row's visible texts into a list.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;
import server.Flights;

@RunWith(RobolectricTestRunner.class)
public class FlightSearchTest {

    /**
     * Both dates are relative to today, so the trip stays 30 days ahead and returns 7 days later
     * on any run; the expected query, texts and URLs are built from them, not fixed.
     */
    private final LocalDate out = LocalDate.now().plusDays(30);
    private final LocalDate back = out.plusDays(7);

    @Test
    public void oneWayAndReturnSearchFromTheCityTopToTheAgentsLink() throws Exception {
        DataApplication data = (DataApplication) Screens.app();
        // The city the top screen shows is chosen through the application before any screen opens.
        data.setCurrentAppId("CurrentAppId", 174);
        data.setCityCode("CityCode", "001");
        Activity top = Screens.open(new Intent(data, TopActivity.class));
        Activity form = next(top, R.id.flight_relative);

        // The expected suggestion text has two spaces before the bracketed code.
        pickAirport(next(form, R.id.departure_airport_name_image_relative), "narita", "東京成田  (NRT)");
        pickAirport(next(form, R.id.destination_airport_name_image_relative), "hono", "ホノルル  (HNL)");
        pickDates(next(form, R.id.depart_date_relative), out);
        Activity passengers = next(form, R.id.passengers_relative);
        // This brings the party to two adults.
        Screens.tap(passengers.findViewById(R.id.adult_add_image));
        // Two infants need two adults: the adult count does not drop below them
        for (int id : new int[] {R.id.infant_add_image, R.id.infant_add_image, R.id.adult_subtract_image,
                R.id.infant_subtract_image, R.id.infant_subtract_image}) {
            // The net effect is two adults and no infants, which the form text and the query's
            // adults=2 and infants=0 confirm below.
            Screens.tap(passengers.findViewById(id));
        }
        Screens.tap(passengers.findViewById(R.id.done_relative));
        Screens.tap(next(form, R.id.cabin_class_relative).findViewById(R.id.business_relative));
        Activity currencies = next(form, R.id.currency_icon);
        ViewGroup list = currencies.findViewById(R.id.listView);
        // The currency rows load after the screen opens, so the test waits until all four are
        // present before scanning them.
        waitFor(() -> list.getChildCount() == 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose first text ends in "($)" is tapped; the query's currency USD
            // confirms which one was chosen.
            if (texts(list.getChildAt(i)).get(0).endsWith("($)")) {
                Screens.tap(list.getChildAt(i));
            }
        }
        Screens.tap(form.findViewById(R.id.direct_check_image));
        // The form is resumed by hand so that it reloads what the pickers stored before its texts
        // are read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        List<String> shown = Screens.texts(form);
        // Passing the shown texts as the message prints them when the check fails; the date is
        // year/month/day without leading zeros.
        assertTrue(shown.toString(), shown.containsAll(List.of("NRT", "東京成田", "HNL", "ホノルル", "Adults x 2", "Business",
                out.getYear() + "/" + out.getMonthValue() + "/" + out.getDayOfMonth())));

        // One way, direct flights only: three flights, the cheapest first; Hawaiian or Tabi Desk sell it
        Activity results = search(form);
        // The last recorded query is the one this search sent; inbounddate is null because the
        // trip is one way.
        Map<String, String> asked = Flights.queries().get(Flights.queries().size() - 1);
        assertEquals("NRT-sky HNL-sky " + out + " null Business 2 USD", asked.get("originplace") + " " + asked.get("destinationplace")
                + " " + asked.get("outbounddate") + " " + asked.get("inbounddate") + " " + asked.get("cabinclass") + " " + asked.get("adults")
                + " " + asked.get("currency"));
        ListView rows = results.findViewById(R.id.ticket_listview);
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0 is the cheapest flight; its texts are price, departure, arrival, duration, stops
        // and carrier.
        assertEquals(List.of("$2,211", "21:00 NRT", "09:45 HNL", "7時間45分", "Direct", "Hawaiian Airlines"), row(rows, 0));
        assertEquals("$2,393", row(rows, 1).get(0));
        Activity detail = detail(results);
        // A one-way detail hides the whole return section.
        assertEquals(View.GONE, detail.findViewById(R.id.inbound_date_relative).getVisibility());
        assertTrue(Screens.texts(detail).containsAll(List.of("Adults x 2", "$2,211", "21:00", "東京成田 (NRT)", "09:45", "ホノルル (HNL)",
                "Hawaiian Airlines  HA822", "Hawaiian Airlines", "Available from 1 agents")));
        Activity agents = next(detail, R.id.agents_relative);
        ViewGroup agentRows = agents.findViewById(R.id.list);
        assertEquals(List.of("Hawaiian Airlines", "$2,211", "Tabi Desk", "$2,277"), List.of(texts(agentRows.getChildAt(0)).get(0),
                texts(agentRows.getChildAt(0)).get(1), texts(agentRows.getChildAt(1)).get(0), texts(agentRows.getChildAt(1)).get(1)));
        Screens.tap(agentRows.getChildAt(1));
        // Choosing the second agent and tapping done reopens the detail, which now shows that
        // agent and its price.
        detail = next(agents, R.id.done_relative);
        assertTrue(Screens.texts(detail).containsAll(List.of("Tabi Desk", "$2,277")));
        Screens.tap(detail.findViewById(R.id.book_relative));
        // Booking opens a popup window rather than a screen, so its view is read from the latest
        // popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.tap(popup.findViewById(R.id.website_relative));
        // The link carries the agent's full price, 2277.33, which the list showed rounded as
        // $2,277.
        assertEquals("https://www.tabi-desk.example/air?flights=HA822@" + out + "&adults=2&children=0&infants=0&cabin=Business"
                + "&price=2277.33&currency=USD", Screens.nextActivity(1000).getDataString());

        // Return, any number of stops: Korean Air through Seoul both ways is the cheapest, from SkyTrip
        Screens.tap(form.findViewById(R.id.direct_check_image));
        Screens.tap(form.findViewById(R.id.return_check_image));
        // With return checked, the calendar takes both dates and closes only after the second one.
        pickDates(next(form, R.id.return_date_relative), out, back);
        results = search(form);
        assertEquals(back.toString(), Flights.queries().get(Flights.queries().size() - 1).get("inbounddate"));
        rows = results.findViewById(R.id.ticket_listview);
        assertEquals(16, rows.getAdapter().getCount());
        assertEquals(List.of("$3,628", "18:00 NRT", "12:00 HNL", "13時間0分", "1 stop", "Korean Air",
                "15:00 HNL", "00:20 NRT", "14時間20分", "1 stop", "Korean Air"), row(rows, 0));
        detail = detail(results);
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.inbound_list)).getChildCount());
        assertTrue(Screens.texts(detail).containsAll(List.of("Outbound (1 stops)", "Korean Air  KE704", "Korean Air  KE53",
                "Korean Air  KE54", "Korean Air  KE705", "ソウル仁川 (ICN)", "SkyTrip", "$3,628")));
        Screens.tap(detail.findViewById(R.id.book_relative));
        // The last leg is dated back.plusDays(1) because it lands after midnight, as the 00:20
        // arrival shows.
        assertEquals("https://www.skytrip.example/flights?flights=KE704@" + out + ",KE53@" + out + ",KE54@" + back + ",KE705@"
                + back.plusDays(1) + "&adults=2&children=0&infants=0&cabin=Business&price=3627.65&currency=USD",
                Screens.nextActivity(1000).getDataString());
    }

    @Test
    public void theFormRefusesEachMissingOrWrongFieldWithItsMessage() throws Exception {
        DataApplication data = (DataApplication) Screens.app();
        // The form is opened directly with nothing chosen; each field is then filled in the
        // application data, in the order the form checks them.
        Activity form = Screens.open(new Intent(data, FlightTicketSetConditionActivity.class));
        assertEquals("Please choose a departure place.", refusal(form));
        data.setDeparturePlaceId("NRT-sky");
        assertEquals("Please choose a destination.", refusal(form));
        data.setDestinationPlaceId("HNL-sky");
        assertEquals("Please choose a departure date.", refusal(form));
        // Return is switched on so a return date is required, then switched off again so the check
        // can move on to the date.
        Screens.tap(form.findViewById(R.id.return_check_image));
        data.setDepartureDate(out.toString());
        assertEquals("Please choose a return date.", refusal(form));
        Screens.tap(form.findViewById(R.id.return_check_image));
        // A date of yesterday passes the presence check but fails the date check.
        data.setDepartureDate(LocalDate.now().minusDays(1).toString());
        assertEquals("The departure date has passed.", refusal(form));

        // The form has no check of its own for the same airport twice: the search service refuses the session
        data.setDepartureDate(out.toString());
        data.setDestinationPlaceId("NRT-sky");
        // With every field valid, search starts the results screen even though both ends are the
        // same airport.
        Activity results = next(form, R.id.search_btn);
        // The wait ends when the latest dialog is no longer the progress dialog, that is, when the
        // refusal dialog is up.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("No results found.", Screens.answerDialog());
        assertTrue(results.isFinishing());
    }

    @Test
    public void eachSortAsksTheServiceForItsOrder() throws Exception {
        DataApplication data = (DataApplication) Screens.app();
        data.setDeparturePlaceId("NRT-sky");
        data.setDestinationPlaceId("HNL-sky");
        data.setDepartureDate(out.toString());
        data.setDestinationDate(back.toString());
        data.setIsReturn(true);
        Activity results = Screens.open(new Intent(data, FlightTicketResultActivity.class));
        ListView rows = results.findViewById(R.id.ticket_listview);
        // A 0 means the first load with no sort tapped; each other id is a sort header that is
        // tapped in turn.
        int[] sorts = {0, R.id.duration_sort_linear, R.id.takeoff_sort_linear, R.id.return_takeoff_sort_linear, R.id.price_sort_linear};
        // Each entry gives the price, the outbound departure and the return departure (row text 6)
        // of the first row after that step; the default order and the price sort agree.
        String[][] first = {{"¥90,240", "18:00 NRT", "15:00 HNL"}, {"¥122,880", "21:30 NRT", "13:00 HNL"},
                {"¥103,680", "17:30 NRT", "15:00 HNL"}, {"¥105,060", "18:00 NRT", "10:40 HNL"}, {"¥90,240", "18:00 NRT", "15:00 HNL"}};
        for (int i = 0; i < sorts.length; i++) {
            if (sorts[i] != 0) {
                // The query count is taken before the tap, so the wait can tell when the sort's
                // own query has arrived.
                int sessions = Flights.queries().size();
                Screens.tap(results.findViewById(sorts[i]));
                waitFor(() -> Flights.queries().size() > sessions);
            }
            awaitResults(results);
            List<String> row = row(rows, 0);
            assertEquals(List.of(first[i]), List.of(row.get(0), row.get(1), row.get(6)));
        }
    }

    /**
     * Taps search, answers the dialog and returns its message, and asserts that no screen started
     * within 100 ms.
     */
    private static String refusal(Activity form) throws Exception {
        Screens.tap(form.findViewById(R.id.search_btn));
        String message = Screens.answerDialog();
        assertEquals(null, Screens.nextActivity(100));
        return message;
    }

    /**
     * Waits up to 3000 ms for the started intent, longer than the other waits here.
     */
    private static Activity next(Activity from, int viewId) throws Exception {
        Screens.tap(from.findViewById(viewId));
        return open(Screens.nextActivity(3000));
    }

    private static Activity open(Intent intent) throws Exception {
        return Screens.open(intent);
    }

    /**
     * Types the query without submitting it, waits for a non-empty suggestion list, checks that
     * the first suggestion is exactly the given text, picks it, and expects the picker to close.
     */
    private static void pickAirport(Activity picker, String typed, String row) throws Exception {
        ((SearchView) picker.findViewById(R.id.search_field)).setQuery(typed, false);
        ListView places = picker.findViewById(R.id.search_result_list);
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        assertEquals(List.of(row), texts(places.getAdapter().getView(0, null, places)));
        places.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
    }

    private static void pickDates(Activity calendar, LocalDate... dates) {
        for (LocalDate date : dates) {
            ((FlightCalendarActivity) calendar).onSelectedDayChange((CalendarView) calendar.findViewById(R.id.flight_calendar_view),
                    date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        }
        assertTrue(calendar.isFinishing());
    }

    private static Activity search(Activity form) throws Exception {
        Activity results = next(form, R.id.search_btn);
        awaitResults(results);
        return results;
    }

    private static void awaitResults(Activity results) throws Exception {
        // The server answering is not enough; the results screen must also hide its progress bar
        // before its rows are read.
        waitFor(Flights::answered);
        waitFor(() -> results.findViewById(R.id.loading_progressbar).getVisibility() == View.GONE);
    }

    private static Activity detail(Activity results) throws Exception {
        ListView rows = results.findViewById(R.id.ticket_listview);
        // Clicks the first row and waits until the detail's outbound list has been filled.
        rows.performItemClick(null, 0, 0);
        Activity detail = open(Screens.nextActivity(1000));
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.outbound_list)).getChildCount() > 0);
        return detail;
    }

    private static List<String> row(ListView rows, int position) {
        // Builds the row view fresh, with no view to reuse, so its texts reflect this position
        // only.
        return texts(rows.getAdapter().getView(position, null, rows));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The depth-first walk skips empty texts and any text view that is not visible.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Only visible children are descended into, so a hidden section adds nothing even when
            // its texts are filled.
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // The 300 ms settle after the condition holds lets work still queued after it run before
        // the test reads the screen.
        assertTrue(Screens.until(condition, 15000));
        Screens.settle(300);
    }
}
