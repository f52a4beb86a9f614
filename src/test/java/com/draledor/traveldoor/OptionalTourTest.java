/*
 * Exercises optional tours for city 184. It covers the tour list with distances from the last kept
 * position, a tour's detail screen with its coupon PIN, bookmark, map, review and share buttons,
 * and booking by mail. The booking form gets its date from a calendar screen. The second test
 * feeds the form bad input in turn, collects each alert, then checks the attendee counter and a
 * booking by phone. Helpers pick a date by finishing the calendar and passing its result back,
 * type a four-digit PIN into the coupon dialog, register a mail compose activity so send intents
 * resolve, and read a text view or one database column.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledor.traveldoor.database.CreateDatabase;
import com.draledor.traveldoor.utils.DataApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionalTourTest {

    @Test
    public void toursWithDistanceDetailCouponAndTheBookingMail() throws Exception {
        Activity city = Screens.openCity(184);
        DataApplication data = (DataApplication) city.getApplication();
        // The last position the app kept (central Bangkok), at a fresh start of the app.
        data.setGpsLocationLatitude("13.7563");
        data.setGpsLocationLongitude("100.5018");
        // Zeroing the activity's static position acts like a fresh process, so the distances must
        // come from the position set just above. Statics can outlive a single test.
        OptionalTourActivity.gpsLocationLatitude = 0.0;
        OptionalTourActivity.gpsLocationLongitude = 0.0;
        // This must come before sharing and booking so an ACTION_SEND of message/rfc822 finds an
        // activity.
        installMailApp();

        // The tours the city top's update brought show on its next opening, from the home tab.
        Screens.tap(city.findViewById(R.id.tab_1_layout));
        // The home tab opens the top, and its tour tile opens the list.
        Screens.tap(Screens.open(Screens.nextActivity(2000)).findViewById(R.id.optional_tour_relative));
        Activity tours = Screens.open(Screens.nextActivity(2000));
        ViewGroup list = (ViewGroup) tours.findViewById(R.id.optional_tour_list1);
        List<List<String>> rows = new ArrayList<>();
        // Texts are read row by row in screen order, and only the first tour carries a coupon.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(Screens.texts(list.getChildAt(i)));
        }
        assertEquals(Arrays.asList(Arrays.asList("Floating Market Tour", "Day tours", "64.4km", "Coupon"),
                Arrays.asList("Ayutthaya Day Trip", "Day tours", "66.8km")), rows);

        Screens.tap(list.getChildAt(0));
        Intent detailIntent = Screens.nextActivity(2000);
        // The row passes the tour's store id in the LCO_Store_id extra.
        assertEquals(1103, detailIntent.getIntExtra("LCO_Store_id", 0));
        Activity detail = Screens.open(detailIntent);
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("Floating Market Tour", "Morning boat tour of Damnoen Saduak.", "Book")));
        // The detail's image flow holds two pages.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.store_viewflow)).getChildCount());

        // The coupon: a wrong PIN is refused; the right one keeps the coupon (its points a draft until sign-in) and shows it.
        Screens.tap(detail.findViewById(R.id.coupon_btn));
        // A wrong PIN gives an alert. The coupon button is then tapped again to get a new PIN
        // dialog.
        assertEquals("The PIN is wrong.", enterPin("1111"));
        Screens.tap(detail.findViewById(R.id.coupon_btn));
        enterPin("1103");
        Intent coupon = Screens.nextActivity(5000);
        assertEquals(CouponActivity.class.getName(), coupon.getComponent().getClassName());
        // The coupon screen opens with coupon id 11103.
        assertEquals(11103, coupon.getIntExtra("couponId", 0));
        // The query joins each kept coupon's id and draft flag with a space, and exactly one row
        // is expected.
        assertEquals("[11103 0]", column("SELECT coupon_id || ' ' || draft FROM Got_Coupon"));

        // Bookmark, map, reviews, share.
        Screens.tap(detail.findViewById(R.id.store_bookmark_linear));
        // Bookmarking writes one BookMark row holding the tour's id.
        assertEquals("[1103]", column("SELECT lco_store_id FROM BookMark"));
        // Each entry pairs a button id with the screen it must start, and every started intent
        // must carry the tour's id.
        Object[][] buttons = {{R.id.store_go_to_map_linear, MapActivity.class}, {R.id.store_review_linear, AddCommentActivity.class},
                {R.id.store_all_review_btn, StoreCommentActivity.class}};
        for (Object[] button : buttons) {
            Screens.tap(detail.findViewById((Integer) button[0]));
            Intent next = Screens.nextActivity(2000);
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals(1103, next.getIntExtra("LCO_Store_id", 0));
        }
        Screens.tap(detail.findViewById(R.id.share_img));
        Screens.tap(detail.findViewById(R.id.share_email_relative));
        // Sharing by mail starts a chooser, and the mail itself is the intent wrapped in
        // EXTRA_INTENT.
        Intent share = Screens.nextActivity(2000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Floating Market Tour", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Hotel pick-up 6:30, back by 13:00."));

        // Booking by mail: the form's date from the calendar, attendees and contact, handed to a mail app.
        Screens.tap(detail.findViewById(R.id.book_btn));
        // The book button shows the booking choices, and the mail choice opens the form.
        Screens.tap(detail.findViewById(R.id.optional_tour_book_mail_layout));
        Activity form = Screens.open(Screens.nextActivity(2000));
        assertEquals("Floating Market Tour", text(form, R.id.optional_tour_name_text));
        // The month is zero-based as CalendarView gives it, so 4 shows as 5 on the form, while the
        // mail writes it zero-padded and dashed.
        pickDate(form, 2030, 4, 12);
        assertEquals("2030/5/12", text(form, R.id.optional_tour_date_text));
        Screens.tap(form.findViewById(R.id.visitor_plus_img));
        // The count starts at one, so two taps make three people, as the mail body states.
        Screens.tap(form.findViewById(R.id.visitor_plus_img));
        ((EditText) form.findViewById(R.id.rep_name_text)).setText("Ken Sato");
        ((EditText) form.findViewById(R.id.rep_email_text)).setText("ken@example.com");
        Screens.tap(form.findViewById(R.id.send_email_btn));
        Intent chooser = Screens.nextActivity(2000);
        // The form wraps its mail in a chooser, which resolves thanks to installMailApp.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("[jakarta-info@tour-desk.example]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Tour booking request Floating Market Tour", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With contact by email the Phone line stays empty but is still written.
        assertEquals("Tour: Floating Market Tour\nDate: 2030-05-12\nPeople: 3\nContact by: Email\nName: Ken Sato\nPhone: \n"
                + "Email: ken@example.com", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A tour whose category the city does not list still opens.
        new CreateDatabase(city).open().execSQL("UPDATE LCO_store SET category_id = 9999 WHERE _id = 1103");
        // After the tour moves to category 9999, which the city does not list, the same intent
        // still opens its detail.
        assertTrue(Screens.texts(Screens.open(detailIntent)).contains("Floating Market Tour"));
    }

    @Test
    public void bookingFormChecksDateNameContactAndAttendees() throws Exception {
        // The application is set up first, then the form opens directly with only the tour name
        // and mail address extras.
        Screens.app();
        Activity form = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OptionalTourEmailActivity.class)
                .putExtra("tour_name", "Ayutthaya Day Trip").putExtra("mail_address", "tours@tour-desk.example"));
        // Each send checks the form and raises one alert, so the alerts gathered here show the
        // order of the checks.
        List<String> alerts = new ArrayList<>();
        Screens.tap(form.findViewById(R.id.send_email_btn));
        // Nothing is filled in, so the date is reported first.
        alerts.add(Screens.answerDialog());
        pickDate(form, 2030, 0, 3);
        Screens.tap(form.findViewById(R.id.send_email_btn));
        alerts.add(Screens.answerDialog());
        ((EditText) form.findViewById(R.id.rep_name_text)).setText("Ken Sato");
        // Phone is chosen as the contact while its field is still empty.
        Screens.tap(form.findViewById(R.id.telephone_btn));
        Screens.tap(form.findViewById(R.id.send_email_btn));
        alerts.add(Screens.answerDialog());
        Screens.tap(form.findViewById(R.id.email_btn));
        ((EditText) form.findViewById(R.id.rep_email_text)).setText("ken@");
        Screens.tap(form.findViewById(R.id.send_email_btn));
        alerts.add(Screens.answerDialog());
        assertEquals(Arrays.asList("Please choose a date.", "Please enter a name.", "Please enter a phone number.",
                "Please check the email address."), alerts);

        // Attendees: never below one; the minus button turns green above one and grey at one.
        ImageView minus = (ImageView) form.findViewById(R.id.visitor_minus_img);
        // Minus at one leaves the count at one.
        Screens.tap(form.findViewById(R.id.visitor_minus_img));
        assertEquals("1", text(form, R.id.no_of_visitor_text));
        Screens.tap(form.findViewById(R.id.visitor_plus_img));
        // Count and drawable resource id go into one string so a failure shows both.
        assertEquals("2 " + R.drawable.hotel_btn_minus_green, text(form, R.id.no_of_visitor_text) + " " + shadowOf(minus.getDrawable()).getCreatedFromResId());
        Screens.tap(form.findViewById(R.id.visitor_minus_img));
        assertEquals("1 " + R.drawable.hotel_btn_minus_grey, text(form, R.id.no_of_visitor_text) + " " + shadowOf(minus.getDrawable()).getCreatedFromResId());

        // A phone contact needs no email; the mail goes out with the phone.
        Screens.tap(form.findViewById(R.id.telephone_btn));
        ((EditText) form.findViewById(R.id.rep_tel_text)).setText("+66 2 555 0100");
        // The bad email from earlier is still in its field, yet sending goes ahead, since contact
        // by phone does not check it.
        Screens.tap(form.findViewById(R.id.send_email_btn));
        Intent mail = Screens.nextActivity(2000).getParcelableExtra(Intent.EXTRA_INTENT);
        // Month 0 becomes 01 in the mail, and the people count is back at one.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Date: 2030-01-03\nPeople: 1\nContact by: Phone\nName: Ken Sato\nPhone: +66 2 555 0100"));
    }

    /** Picks the day in the calendar the form's date row opens, and hands the date back to the form. */
    private static void pickDate(Activity form, int year, int month, int day) throws Exception {
        Screens.tap(form.findViewById(R.id.optional_tour_date_linear));
        Intent calendarIntent = Screens.nextActivity(2000);
        // The TourForm extra is set so the calendar returns its day to the form.
        assertTrue(calendarIntent.getBooleanExtra("TourForm", false));
        FlightCalendarActivity calendar = (FlightCalendarActivity) Screens.open(calendarIntent);
        // The day is chosen by calling the calendar's change listener directly.
        calendar.onSelectedDayChange((CalendarView) calendar.findViewById(R.id.flight_calendar_view), year, month, day);
        // Choosing a day finishes the calendar at once.
        assertTrue(calendar.isFinishing());
        // The calendar's result code and intent are given to the form by hand, along with the
        // intent that started it.
        shadowOf(form).receiveResult(calendarIntent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    /** Types the PIN into the coupon's PIN dialog, presses OK, and gives the alert it brings, if any. */
    private static String enterPin(String pin) throws Exception {
        // The latest dialog is the PIN dialog the coupon button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.pin_edit_text1, R.id.pin_edit_text2, R.id.pin_edit_text3, R.id.pin_edit_text4};
        // One character goes into each of the four boxes, so pin needs at least four characters or
        // substring throws.
        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        }
        Screens.tap(dialog.findViewById(R.id.pin_btn1));
        // The PIN check is given 1.5 s before any alert is read.
        Screens.settle(1500);
        return Screens.answerDialog();
    }

    private static void installMailApp() {
        ResolveInfo mailApp = new ResolveInfo();
        // Package and class name are all a resolvable activity needs here.
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // The registered intent matches the action and type the form's mail uses.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
    }

    private static String text(Activity activity, int id) {
        // Throws if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String column(String sql) {
        List<String> values = new ArrayList<>();
        // Opens the app's database through CreateDatabase, and try-with-resources closes the
        // cursor after reading.
        try (Cursor cursor = new CreateDatabase(org.robolectric.RuntimeEnvironment.getApplication()).open().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // Only the first column is read, as text, from each row.
                values.add(cursor.getString(0));
            }
        }
        // Rows come back in list form, such as "[1103]", or "[]" when there are none.
        return values.toString();
    }
}
