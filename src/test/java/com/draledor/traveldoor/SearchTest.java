/*
 * Robolectric test that opens the city top of app 176, taps its second tab to reach the search
 * list, and checks the listed stores in order with their coupon marks. It then opens one row as a
 * store screen. Finally it taps each category filter on the same city top and checks the list that
 * each one opens. The helper rows turns a list's items into one comparable string.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.draledor.traveldoor.bean.SearchStoreBean;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchTabAndCityTopFiltersListTheMatchingStoresAndARowOpensTheStore() throws Exception {
        Activity city = Screens.openCity(176);
        Screens.tap(city.findViewById(R.id.tab_2_layout));
        Activity search = Screens.open(Screens.nextActivity(2000));
        ListView stores = (ListView) search.findViewById(R.id.search_listview);
        // Stores with a valid coupon first; the cafe's coupon has expired.
        assertEquals("[Sunset Diner coupon, [Campaign] The Grove coupon, Echo Park Cafe, Santa Monica Beach, Hollywood Day Tour]", rows(stores));

        // Position 3 counts from 0 in the list asserted above, so it is Santa Monica Beach; the
        // intent must carry its id, 303, and its name.
        stores.performItemClick(null, 3, 3);
        Intent store = Screens.nextActivity(2000);
        assertEquals(StoreWithMapActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(303, store.getIntExtra("LCO_Store_id", 0));
        assertEquals("Santa Monica Beach", store.getStringExtra("store_name"));

        // Filters and expected lists are paired by index; the third filter opens an empty list,
        // "[]".
        int[] filters = {R.id.sightseeing_relative, R.id.campaign_relative, R.id.jcb_plaza_lounge_relative};
        String[] found = {"[Santa Monica Beach]", "[[Campaign] The Grove coupon]", "[]"};
        for (int i = 0; i < filters.length; i++) {
            // Each tap goes to the city top kept from the start, not to the search screen, and
            // each opens a fresh search list.
            Screens.tap(city.findViewById(filters[i]));
            assertEquals(found[i], rows((ListView) Screens.open(Screens.nextActivity(2000)).findViewById(R.id.search_listview)));
        }
    }

    /** The rows' store names, marked when they show a coupon. */
    private static String rows(ListView stores) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < stores.getCount(); i++) {
            SearchStoreBean row = (SearchStoreBean) stores.getItemAtPosition(i);
            // List.toString joins the entries as "[a, b]", so the assertion strings compare the
            // whole list and its order at once.
            rows.add(row.getStore_name() + (row.getCoupon_display() ? " coupon" : ""));
        }
        return rows.toString();
    }
}
