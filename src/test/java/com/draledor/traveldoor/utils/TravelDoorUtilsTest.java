package com.draledor.traveldoor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draledor.traveldoor.database.CouponDAO;
import com.draledor.traveldoor.database.CouponScheme;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.jaldevik.portal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Coupons;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TravelDoorUtilsTest {

    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    @Test
    public void languageFlag001PicksTheJapaneseStringAndAnyOtherTheEnglishOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.general_cancel_jp, TravelDoorUtils.getStringResIdWithLan(context, "general_cancel_", "001"));
        assertEquals(R.string.general_cancel_en, TravelDoorUtils.getStringResIdWithLan(context, "general_cancel_", "002"));
        assertEquals(R.string.general_cancel_en, TravelDoorUtils.getStringResIdWithLan(context, "general_cancel_", ""));
        assertEquals(context.getString(R.string.top_map_en), TravelDoorUtils.getStringWithLan(context, "top_map_", "002"));
    }

    @Test
    public void couponIsValidThroughItsExpiryDayAndNewUntilItsStartDay() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        CouponScheme.onCreate(db);
        CouponDAO coupons = new CouponDAO(db);
        coupons.insertReplaceCoupon(1, "7", "1234", day(0), "176", "", "", "c1", "today", 1, "", day(1), "", "", 1);
        coupons.insertReplaceCoupon(2, "7", "1234", day(-1), "176", "", "", "c2", "yesterday", 1, "", "0000-00-00", "", "", 1);

        Cursor valid = coupons.getValidCouponsWithStoreId(7);
        assertEquals(1, valid.getCount());
        valid.moveToFirst();
        assertEquals(1, valid.getInt(0));

        long now = System.currentTimeMillis() / 1000L;
        assertTrue(TravelDoorUtils.getExpireUnixTime(day(0)) > now);
        assertTrue(TravelDoorUtils.getExpireUnixTime(day(-1)) < now);
        assertFalse(TravelDoorUtils.hasCouponStarted(day(1)));
        assertTrue(TravelDoorUtils.hasCouponStarted(day(0)));
        assertTrue(TravelDoorUtils.hasCouponStarted("0000-00-00"));
    }

    @Test
    public void storeCoordinateParsesAndGivesTheDistanceInKilometres() {
        double[] waikiki = TravelDoorUtils.coordinateToDouble("21.2793:-157.8294");
        assertArrayEquals(new double[] {21.2793, -157.8294}, waikiki, 0);
        assertNull(TravelDoorUtils.coordinateToDouble("21.2793,-157.8294"));
        assertNull(TravelDoorUtils.stringToSKCoord(""));

        // Waikiki to Honolulu airport is about 11 km.
        double km = TravelDoorUtils.distanceBetweenTwoPoints(waikiki[0], waikiki[1], 21.3245, -157.9251);
        assertEquals(11.1, km, 0.3);
    }

    @Test
    public void couponClickReachesTheServerAndAFailedSendSaysSo() throws Exception {
        StubServer.start();
        String click = "{\"store_id\":42,\"uuid\":\"u-1\",\"os_type\":\"2\",\"gps\":\"\",\"click_datetime\":\"2024-05-01 10:00:00\"}";

        assertTrue(TravelDoorUtils.sendCouponCountByHttpPost("{\"coupon_count\":[" + click + "]}"));
        List<JSONObject> received = Coupons.clicks();
        assertEquals(42, received.get(received.size() - 1).getInt("store_id"));
        assertEquals("u-1", received.get(received.size() - 1).getString("uuid"));

        String url = ApiTravelDoor.COUPON_COUNT;
        ApiTravelDoor.COUPON_COUNT = "http://127.0.0.1:1/web/api/coupon_count.php";
        try {
            assertFalse(TravelDoorUtils.sendCouponCountByHttpPost("{\"coupon_count\":[" + click + "]}"));
        } finally {
            ApiTravelDoor.COUPON_COUNT = url;
        }
    }
}
