/*
 * Runs a coupon-points flow end to end against the stub server: a coupon used while signed out,
 * then sign-in from the points page, after which the server balance must reach 30. The points
 * screen's gift list spends them, and a second spend from the same gift screen, whose shown
 * balance is stale, must be refused by the server with the balance left at zero. Screens helpers
 * open each started intent in turn and answer the alerts, so every nextActivity call must consume
 * exactly the screen the app started at that step.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.traveldoor.utils.DataApplication;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Points;
import signin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /**
     * A coupon used signed out is turned into points once the user signs in on the points
     * page; a gift spends them, and a second one past the balance is refused; the help page opens.
     */
    @Test
    public void couponPointsBuyAGiftButNotPastTheBalance() throws Exception {
        // Set before any screen opens, so the sign-in step later in the test runs with it.
        SocialSignIn.id = "700800900";
        Activity city = Screens.openCity(174);
        DataApplication data = (DataApplication) city.getApplication();
        // The store id picks the tour whose coupon is used; the extra marks the detail screen as
        // reached from the tour list.
        final Activity tour = Screens.open(new Intent(city, OptionalTourDetailActivity.class).putExtra("LCO_Store_id", 810)
                .putExtra("FromOptionalTourActivity", true));
        // The coupon button only becomes visible after the detail screen's background load, so the
        // test waits up to five seconds.
        Screens.until(() -> tour.findViewById(R.id.coupon_btn).getVisibility() == View.VISIBLE, 5000);
        Screens.tap(tour.findViewById(R.id.coupon_btn));
        Dialog pin = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.pin_edit_text1, R.id.pin_edit_text2, R.id.pin_edit_text3, R.id.pin_edit_text4};
        // Each PIN field takes one character: substring(i, i + 1) of "8100" gives "8", "1", "0",
        // "0".
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(fields[i])).setText("8100".substring(i, i + 1));
        }
        Screens.tap(pin.findViewById(R.id.pin_btn1));
        // The started coupon screen is only taken off the queue, so the next nextActivity returns
        // the screen that follows it.
        Screens.nextActivity(5000); // the coupon, used while signed out

        // The side menu keeps its gift row hidden: the screen it opens, opened as it does.
        Screens.tap(Screens.open(new Intent(city, CouponExplanationActivity.class)).findViewById(R.id.button));
        Activity points = Screens.open(Screens.nextActivity(2000));
        // Likewise drained, so the login tap below is what starts the next activity.
        Screens.nextActivity(1000); // the first visit's explanation
        assertEquals(View.VISIBLE, points.findViewById(R.id.coupon_point_btn_login).getVisibility());
        Screens.tap(points.findViewById(R.id.coupon_point_btn_login));
        // The sign-in screen is run until it finishes and its result handed back to the points
        // screen, which then credits the stored coupon.
        Screens.runForResult(points, Screens.nextActivity(2000), 10000);
        final int account = data.getAccount_ID("Account_ID");
        // The balance is polled from the stub server; 30 is the coupon's points.
        assertTrue(Screens.until(() -> Points.balance(account) == 30, 10000));

        // Reopened so the screen reads the new balance.
        points = Screens.open(new Intent(city, CouponPointActivity.class));
        assertEquals("30", ((TextView) points.findViewById(R.id.coupon_point_text_current_point_value)).getText().toString());
        ListView gifts = (ListView) points.findViewById(R.id.coupon_point_list_gift);
        assertEquals("[[Waikiki Grill dinner for two, 100 pts], [North Shore photo book, 30 pts]]", Screens.rows(gifts).toString());
        // Position 1 is the 30-point photo book, which the balance exactly covers.
        gifts.performItemClick(null, 1, 1);
        Activity gift = Screens.open(Screens.nextActivity(2000));
        Screens.tap(gift.findViewById(R.id.gift_btn2));
        // The positive button confirms the spend; the result alert that follows is read by its
        // message below.
        Screens.answerDialog(Dialog.BUTTON_POSITIVE);
        Screens.until(Screens::alertShown, 5000);
        assertEquals("The gift is yours.", Screens.answerDialog(Dialog.BUTTON_NEGATIVE));
        // 30 − 30 leaves 0 on the server.
        assertEquals(0, Points.balance(account));
        // The screen still counts the 30 points it was opened with; the server refuses.
        Screens.tap(gift.findViewById(R.id.gift_btn2));
        Screens.answerDialog(Dialog.BUTTON_POSITIVE);
        Screens.until(Screens::alertShown, 5000);
        assertEquals("The gift could not be used.", Screens.answerDialog(Dialog.BUTTON_NEGATIVE));
        assertEquals(0, Points.balance(account));

        points = Screens.open(new Intent(city, CouponPointActivity.class));
        assertEquals("0", ((TextView) points.findViewById(R.id.coupon_point_text_current_point_value)).getText().toString());
        Screens.tap(points.findViewById(R.id.coupon_point_help));
        assertEquals(CouponExplanationActivity.class.getName(), Screens.nextActivity(2000).getComponent().getClassName());
    }
}
