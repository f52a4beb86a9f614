/*
 * Drives the city top of city 174 under Robolectric through its campaign and feature screens, and
 * checks what each screen lists and which intent a tap starts. Each step takes the intent the last
 * tap started from Screens.nextActivity and opens it with Screens.open, so the taps must run in
 * the shown order. The campaign test reads the pop-up's grid items through its adapter. The
 * feature test swipes a view flow with synthetic touch events and reads page titles through the
 * title helper.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.draledor.traveldoor.bean.LCO_storeBean;
import com.draledor.traveldoor.utils.DataApplication;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CampaignFeatureTest {

    /**
     * The city top's pop-up lists the campaign stores by priority, place, running coupon,
     * rating and start (the rated store with an expired coupon after the two with a running one;
     * the store with no coupon and no priority last); a pick opens the store.
     */
    @Test
    public void campaignPopUpListsTheCampaignStoresInOrder() throws Exception {
        Activity city = Screens.openCity(174);
        ((DataApplication) city.getApplication()).setCurrent("1", "0", "100", 174); // another day
        // Once setCurrent has moved the app's state, tapping the home tab opens a screen that
        // shows the campaign pop-up as a dialog.
        Screens.tap(city.findViewById(R.id.tab_1_layout));
        Screens.open(Screens.nextActivity(2000));
        GridView campaigns = null;
        // Only a dialog that is still showing and holds the campaign grid is taken; if several
        // match, the last one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.gridview_campaign) != null) {
                campaigns = (GridView) dialog.findViewById(R.id.gridview_campaign);
            }
        }
        List<String> shown = new ArrayList<>();
        // Each entry joins the item's store id with the texts of a row the adapter builds fresh,
        // so data and display are checked together, e.g. "820 [[Campaign] Kaha..., Free drink]".
        for (int i = 0; i < campaigns.getCount(); i++) {
            shown.add(((LCO_storeBean) campaigns.getItemAtPosition(i)).get_id() + " "
                    + Screens.texts(campaigns.getAdapter().getView(i, null, campaigns)));
        }
        assertEquals("[820 [[Campaign] Kaha..., Free drink], 62 [[Campaign] Ala ..., Free tote bag],"
                + " 823 [[Campaign] Roya...], 822 [Ward Village Sh...]]", shown.toString());
        // The first grid child is store 820, the top of the order; its intent carries the id and
        // the campaign category flag.
        Screens.tap(campaigns.getChildAt(0));
        Intent store = Screens.nextActivity(2000);
        assertEquals(820, store.getIntExtra("LCO_Store_id", 0));
        assertTrue(store.getBooleanExtra("isCampaignCategory", false));
    }

    /** The current feature's stores, swiping through them to a store, a past volume, and a store's feature detail. */
    @Test
    public void featureStoresSwipingPastVolumesAndDetail() throws Exception {
        Activity city = Screens.openCity(174);
        // The city top keeps its feature module hidden for this app: the screen it opens, opened as it does.
        Activity main = Screens.open(new Intent(city, FeatureMainActivity.class));
        assertEquals("[Waikiki dinners, Book a table by the window....]", Screens.texts(main.findViewById(R.id.feature_main_list1)).toString());
        assertEquals("[Waikiki dinners, Dessert after dinner....]", Screens.texts(main.findViewById(R.id.feature_main_list2)).toString());

        Screens.tap(((ViewGroup) main.findViewById(R.id.feature_main_list1)).getChildAt(0));
        Activity swipe = Screens.open(Screens.nextActivity(2000));
        assertEquals("Waikiki Grill 1/2", title(swipe));
        ViewGroup flow = (ViewGroup) swipe.findViewById(R.id.swipe_viewflow);
        // The seven events share one down time t and are 10 apart in event time: DOWN at i = 0,
        // MOVE from 1 to 5, UP at 6.
        long t = SystemClock.uptimeMillis();
        float y = flow.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x starts at 0.9 of the width and drops by 0.13 a step, reaching 0.12 at i = 6, so
            // the finger drags right to left across most of the flow at mid height.
            flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, flow.getWidth() * (0.9f - 0.13f * i), y, 0));
        }
        // Lets the page change finish before the title is read again.
        Screens.settle(500);
        assertEquals("Kapahulu Bakery 2/2", title(swipe));
        // Child 1 of the flow is the page now shown; its go-to-store link must start the screen
        // for store 65.
        Screens.tap(flow.getChildAt(1).findViewById(R.id.feature_go_to_store_text));
        assertEquals(65, Screens.nextActivity(2000).getIntExtra("LCO_Store_id", 0));

        Screens.tap(main.findViewById(R.id.feature_past_link));
        Activity past = Screens.open(Screens.nextActivity(2000));
        assertEquals("[Past features, Waikiki dinners, Vol.2, Island classics, Vol.1]", Screens.texts(past).toString());
        Screens.tap(((ViewGroup) past.findViewById(R.id.feature_past_list)).getChildAt(1));
        Activity older = Screens.open(Screens.nextActivity(2000));
        assertEquals("[Island classics, Sit on the right for the ocean view....]", Screens.texts(older.findViewById(R.id.feature_main_list1)).toString());
        // An older volume hides the link to past volumes.
        assertEquals(View.GONE, older.findViewById(R.id.feature_past_link).getVisibility());

        // Store 61 is opened directly; its feature button leads to a detail holding the feature
        // text and the store name.
        Activity store = Screens.open(new Intent(city, StoreWithMapActivity.class).putExtra("LCO_Store_id", 61));
        Screens.tap(store.findViewById(R.id.feature_btn));
        assertEquals("[Book a table by the window., Waikiki Grill]", Screens.texts(Screens.open(Screens.nextActivity(2000))).toString());
    }

    /**
     * Joins the title and the page count with a space, e.g. "Waikiki Grill 1/2".
     */
    private static String title(Activity swipe) {
        return ((TextView) swipe.findViewById(R.id.swipe_title)).getText() + " " + ((TextView) swipe.findViewById(R.id.swipe_count)).getText();
    }
}
