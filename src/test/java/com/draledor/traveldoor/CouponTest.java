/*
 * Tests the coupons of city 174. A tour's coupon opens through a four-digit PIN dialog, and each
 * view of it is sent to the stub server in server.Coupons; views made offline are kept in
 * DataApplication and sent later. A store's coupon list is also checked for what it holds and in
 * what order. The clicks helper counts the views the stub holds for a store from this device's
 * UUID, so the tests compare counts before and after an action instead of absolute numbers.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draledor.traveldoor.utils.DataApplication;
import com.draledor.traveldoor.utils.TravelDoorUtils;

import java.util.Arrays;

import jp.co.jaldevik.portal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Coupons;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /** A tour's coupon refuses a wrong PIN, opens with the right one, and each view of it is counted, offline ones later. */
    @Test
    public void couponUsedWithItsPinAndItsViewsCounted() throws Exception {
        Intent cityTop = Screens.pickCity(174);
        Activity city = Screens.openCityTop(cityTop);
        DataApplication data = (DataApplication) city.getApplication();
        final Activity tour = Screens.open(new Intent(city, OptionalTourDetailActivity.class).putExtra("LCO_Store_id", 810)
                .putExtra("FromOptionalTourActivity", true));
        // The test waits until the coupon button is visible before tapping it.
        Screens.until(() -> tour.findViewById(R.id.coupon_btn).getVisibility() == View.VISIBLE, 5000);
        Screens.tap(tour.findViewById(R.id.coupon_btn));
        enterPin("1111");
        Screens.until(Screens::alertShown, 5000);
        // A wrong PIN raises an alert and must start no coupon screen.
        assertEquals("The PIN is wrong.", Screens.answerDialog(Dialog.BUTTON_POSITIVE));
        assertEquals(null, Screens.nextActivity(500));

        Screens.tap(tour.findViewById(R.id.coupon_btn));
        enterPin("8100");
        // The right PIN starts the coupon screen for coupon 811.
        Intent use = Screens.nextActivity(5000);
        assertEquals(811, use.getIntExtra("couponId", 0));
        // The count is taken before the coupon screen opens, so the one view it records shows as
        // counted + 1.
        int counted = clicks(810, data);
        Activity coupon = Screens.open(use);
        assertTrue(Screens.texts(coupon).containsAll(Arrays.asList("North Shore Day Tour", "2024/1/1 ~ 2099/12/31", "A free drink on the bus.")));
        assertEquals(counted + 1, clicks(810, data));

        // Seen offline: the view is kept, and sent when the city top opens online.
        ConnectivityManager connectivity = (ConnectivityManager) city.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Opening the coupon again with no network keeps the view on the device, as the pending
        // JSON naming store 810 shows.
        Screens.open(use);
        assertEquals(810, new JSONObject(data.getUnregisterdCouponCount()).getInt("store_id"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Screens.openCityTop(cityTop);
        // Opening the city top online sends the kept view, which brings the count to two over the
        // start and clears the pending data.
        assertTrue(Screens.until(() -> clicks(810, data) == counted + 2, 5000));
        assertEquals("", data.getUnregisterdCouponCount());
    }

    /** A store's coupon list holds its coupons that have not expired, those not started yet greyed out and last. */
    @Test
    public void couponListHoldsTheUnexpiredCouponsByStartDate() throws Exception {
        Activity city = Screens.openCity(174);
        Activity store = Screens.open(new Intent(city, StoreWithMapActivity.class).putExtra("LCO_Store_id", 820));
        assertTrue(Screens.texts(store).contains("Free drink"));
        Screens.tap(store.findViewById(R.id.store_coupon_layout));
        Activity coupons = Screens.open(Screens.nextActivity(2000));
        ViewGroup items = (ViewGroup) coupons.findViewById(R.id.coupon_items_layout);
        // Two coupons are listed: the running one first, then the one that has not started yet.
        assertEquals(2, items.getChildCount());
        assertEquals("[Valid until, 2024/5/1 ~ 2099/12/31, A drink with any purchase., Local]", Screens.texts(items.getChildAt(0)).toString());
        assertEquals("[Valid until, 2098/1/1 ~ 2099/12/31, New Year: a lucky bag.]", Screens.texts(items.getChildAt(1)).toString());
        int grey = coupons.getColor(R.color.coupon_expire_date_greybg);
        // The later coupon's date band takes the grey color resource as its background.
        assertEquals(grey, ((ColorDrawable) items.getChildAt(1).findViewById(R.id.expire_date_linear).getBackground()).getColor());
    }

    /** The coupon views the stub server has received from this device for the store. */
    private static int clicks(int storeId, DataApplication data) {
        // Counts each view the stub holds whose store id matches and whose uuid is this device's.
        int count = 0;
        for (JSONObject click : Coupons.clicks()) {
            if (click.optInt("store_id") == storeId && click.optString("uuid").equals(TravelDoorUtils.getUUID(data))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fills the latest dialog's four fields with one character each, e.g. "8100" as 8, 1, 0, 0,
     * then taps pin_btn1; a code shorter than four characters makes substring throw.
     */
    private static void enterPin(String code) {
        Dialog pin = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.pin_edit_text1, R.id.pin_edit_text2, R.id.pin_edit_text3, R.id.pin_edit_text4};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        Screens.tap(pin.findViewById(R.id.pin_btn1));
    }
}
