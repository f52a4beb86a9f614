/*
 * Drives one favourite spot through its whole life under Robolectric. A long press on the
 * downloaded map drops a pin, and the pin's add text opens the save form with a name already
 * filled in. Saving returns to the map, and the favourites list then renames the spot through its
 * long-press menu. The spot is then opened on a new map, used as the start of a route, and finally
 * deleted. Each screen is reached by tapping a view and opening the next started intent through
 * the Screens and MapTest helpers. The steps must run in this order, since each reads the state
 * the previous one left.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zentatec.ngx.map.SKScreenPoint;

import java.util.Arrays;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Test
    public void aDroppedPinSavedRenamedShownOnTheMapRoutedFromAndDeleted() throws Exception {
        MapActivity map = MapTest.downloadedMap();
        // The long press at the screen origin drops a pin, which is then tapped by its id 100001;
        // the same id is looked up later through MapTest.pins.
        map.onLongPress(new SKScreenPoint(0, 0));
        MapTest.tap(map, 100001);
        Screens.tap(map.findViewById(R.id.add_pin_text));
        // nextActivity waits up to 1000 ms for the next started intent, and Screens.open builds
        // the activity it names.
        Activity add = Screens.open(Screens.nextActivity(1000));
        EditText name = (EditText) add.findViewById(R.id.add_favorite_spot_input_name);
        // The name comes filled in rather than typed, so the save below stores exactly this text.
        assertEquals("Waikiki", name.getText().toString());
        Screens.tap(add.findViewById(R.id.add_favorite_spot_save));
        Intent backToMap = Screens.nextActivity(1000);
        // Saving starts the map screen again instead of returning a result.
        assertEquals(MapActivity.class.getName(), backToMap.getComponent().getClassName());

        Screens.tap(map.findViewById(R.id.favorite_image));
        Activity favorites = Screens.open(Screens.nextActivity(1000));
        assertEquals(Arrays.asList("Favourite spots", "Waikiki"), Screens.texts(favorites));
        ((LinearLayout) favorites.findViewById(R.id.favorite_list)).getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The rename screen is started for a result, so the list only rebuilds its rows once that
        // result is fed back below; without it the old name would still show.
        Intent edit = shadowOf(favorites).getNextStartedActivityForResult().intent;
        Activity rename = Screens.open(edit);
        ((EditText) rename.findViewById(R.id.add_favorite_spot_input_name)).setText("Beach spot");
        Screens.tap(rename.findViewById(R.id.add_favorite_spot_save));
        // The result is handed back by hand, because the rename screen was built from the intent
        // and never returns to the list on its own.
        shadowOf(favorites).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Favourite spots", "Beach spot"), Screens.texts(favorites));

        // Picked, it shows on the map where it was dropped.
        Screens.tap(((LinearLayout) favorites.findViewById(R.id.favorite_list)).getChildAt(0));
        MapActivity shown = (MapActivity) Screens.open(Screens.nextActivity(1000));
        // Locations are compared through toString, so the pin on the new map and that map's centre
        // must both equal the dropped point exactly.
        String dropped = MapTest.pins(map).get(100001).getLocation().toString();
        assertEquals(dropped, MapTest.pins(shown).get(100001).getLocation().toString());
        assertEquals(dropped, MapTest.surface(shown).getMapCenter().toString());

        // Routed from: Diamond Head's route, from the favourite.
        MapTest.category(shown, "Sightseeing");
        MapTest.tap(shown, 64);
        MapTest.route(shown, R.id.map_route_layout, 2);
        // Asking for a route opens the favourites list as a picker for the starting point, and the
        // map that asked finishes itself.
        Activity forRouting = Screens.open(Screens.nextActivity(1000));
        assertTrue(shown.isFinishing());
        Screens.tap(((LinearLayout) forRouting.findViewById(R.id.favorite_list)).getChildAt(0));
        MapActivity routed = (MapActivity) Screens.open(Screens.nextActivity(1000));
        // The route figures are read only after a 300 ms settle, giving the route time to be
        // drawn.
        Screens.settle(300);
        assertEquals("[40分 ] [(3.3 km)]", MapTest.routeFigures(routed));

        Screens.tap(routed.findViewById(R.id.favorite_image));
        Activity list = Screens.open(Screens.nextActivity(1000));
        ((LinearLayout) list.findViewById(R.id.favorite_list)).getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // Item 1 of the long-press menu deletes the spot; the list is polled for up to 5000 ms for
        // its empty text, because it updates after the click returns.
        assertTrue(Screens.until(() -> Screens.texts(list).contains("No saved spots."), 5000));
    }
}
