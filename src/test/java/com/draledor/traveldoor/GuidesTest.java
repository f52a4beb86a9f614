/*
 * Checks city guide screens opened from the city top: the phrasebook's sections and phrase rows,
 * the tip calculator, and the country overview. For the tip calculator it checks formatting and
 * arithmetic per city currency and for restaurant or taxi. For the country overview it checks that
 * only sections with content show, and that this holds offline. Each test opens a downloaded city
 * through Screens.openCity, or opens the calculator directly with an app id. It then taps views
 * and reads texts through Screens or the helpers shown and shownSections.
 */
package com.draledor.traveldoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draledor.traveldoor.database.CreateDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    @Test
    public void phrasebookShowsTheCityLanguagesPhrases() throws Exception {
        Activity city = Screens.openCity(184);
        Screens.tap(city.findViewById(R.id.jcb_english_phrase_relative));
        Activity sections = Screens.open(Screens.nextActivity(2000));
        assertEquals(Arrays.asList("Greetings", "Useful phrases", "Food", "Sightseeing", "Shopping", "Hotel"), Screens.texts(sections));
        Screens.tap(sections.findViewById(R.id.jcbenglish_food_layout));
        Activity food = Screens.open(Screens.nextActivity(2000));
        assertEquals("Food", ((TextView) food.findViewById(R.id.simplelist_header_text)).getText().toString());
        // Each phrase row has three texts: the English phrase, its spelling in Latin letters, and
        // the phrase in the local script.
        assertEquals(Arrays.asList(Arrays.asList("A table for two, please.", "kho to samrap song khon", "ขอโต๊ะสำหรับสองคน"),
                Arrays.asList("The menu, please.", "kho menu noi", "ขอเมนูหน่อย"),
                Arrays.asList("The bill, please.", "check bin duay", "เช็คบิลด้วย")),
                Screens.rows((ListView) food.findViewById(R.id.simplelist_listview)));
    }

    @Test
    public void tipCalculatorForTheCityRestaurantAndTaxi() throws Exception {
        Activity city = Screens.openCity(176);
        Screens.tap(city.findViewById(R.id.jcb_tip_calculator_relative));
        Activity tips = Screens.open(Screens.nextActivity(2000));
        EditText amount = (EditText) tips.findViewById(R.id.jcbtips_input_amount);
        // Digits are appended one at a time as if typed; the field keeps its currency prefix,
        // giving "US$40".
        amount.append("4");
        amount.append("0");
        assertEquals("US$40", amount.getText().toString());
        Screens.tap(tips.findViewById(R.id.jcbtips_calculate_btn));
        // At the default 15%, a tip on 40 is 6.00 and the total is 46.00.
        assertEquals(Arrays.asList("15%", "Usual tip: 15 to 20 percent", "US$40.00", "US$6.00", "US$46.00"), shown(tips));
        ((SeekBar) tips.findViewById(R.id.jcbtips_percentage_seekbar)).setProgress(18);
        assertEquals(Arrays.asList("18%", "Usual tip: 15 to 20 percent", "US$40.00", "US$7.20", "US$47.20"), shown(tips));
        // Switching to taxi resets the rate to 10% and changes the guidance line: 4.00 tip, 44.00
        // total.
        Screens.tap(tips.findViewById(R.id.jcbtips_switch_right));
        assertEquals(Arrays.asList("10%", "Usual tip: 10 to 20 percent", "US$40.00", "US$4.00", "US$44.00"), shown(tips));
    }

    @Test
    public void tipArithmeticPerCurrencyAndRate() throws Exception {
        Screens.app();
        // app id, restaurant (false) or taxi, amount typed after the prefix, then the screen's
        // rate, amount, tip and total; no app id (the push message's page) is US$ at 15%.
        Object[][] cases = {{190, false, "12.5", "10%", "A$12.5", "A$1.25", "A$13.75"},
                {187, false, "200000", "5%", "Rp.200000.00", "Rp.10000.00", "Rp.210000.00"},
                {193, true, "33.3", "10%", "£33.3", "£3.33", "£36.63"},
                {197, true, "18", "0%", "€18.00", "€0.00", "€18.00"},
                {0, false, "19.99", "15%", "US$19.99", "US$3.00", "US$22.99"}};
        List<List<String>> results = new ArrayList<>();
        for (Object[] c : cases) {
            // Each case opens a fresh calculator, so the rate and the switch start from that app
            // id's defaults.
            Activity tips = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), JCBTipsCalculator.class)
                    .putExtra("appId", (Integer) c[0]));
            if ((Boolean) c[1]) {
                Screens.tap(tips.findViewById(R.id.jcbtips_switch_right));
            }
            for (char digit : ((String) c[2]).toCharArray()) {
                ((EditText) tips.findViewById(R.id.jcbtips_input_amount)).append(String.valueOf(digit));
            }
            Screens.tap(tips.findViewById(R.id.jcbtips_calculate_btn));
            List<String> shown = shown(tips);
            // Text 1, the guidance line, is left out; only the rate, amount, tip and total are
            // compared.
            results.add(Arrays.asList(shown.get(0), shown.get(2), shown.get(3), shown.get(4)));
        }
        List<List<String>> expected = new ArrayList<>();
        for (Object[] c : cases) {
            expected.add(Arrays.asList((String) c[3], (String) c[4], (String) c[5], (String) c[6]));
        }
        // All cases are compared in one assertion, so a failure shows every mismatch at once.
        assertEquals(expected, results);
    }

    @Test
    public void countryOverviewRewritesItsRowsAndShowsTheSectionsWithContent() throws Exception {
        Activity city = Screens.openCity(176);
        // Rows kept from an earlier download of the city, which the update replaces.
        SQLiteDatabase db = new CreateDatabase(city).open();
        // These rows stand for an earlier download of the city; the update is expected to replace
        // them, and the section numbers below must not change because of them.
        db.execSQL("INSERT INTO Country_information (_id, code, name, discription, parent_id, application_id) VALUES "
                + "(3406, '006', 'What to pack', '', '0', '176'), (3461, '', 'Adapters', 'Type A plugs', '3406', '176')");
        Screens.tap(city.findViewById(R.id.overview_relative));
        Intent overviewIntent = Screens.nextActivity(2000);
        Activity overview = Screens.open(overviewIntent);
        // Waits up to 10 s for the first section to appear, which marks the update as done; the
        // next assertion fails if it never appears.
        Screens.until(() -> overview.findViewById(R.id.view1).getVisibility() == View.VISIBLE, 10000);
        assertEquals("[1, 2, 4, 7, 9]", shownSections(overview));

        Screens.tap(overview.findViewById(R.id.view1));
        Activity detail = Screens.open(Screens.nextActivity(2000));
        assertEquals("Country info", ((TextView) detail.findViewById(R.id.countryoverview_detail_text)).getText().toString());
        ListView entries = (ListView) detail.findViewById(R.id.listCountryOverView);
        assertEquals(Arrays.asList(Arrays.asList("Capital", "Washington, D.C."), Arrays.asList("Currency", "US dollar (US$)"),
                Arrays.asList("Time", "Pacific Time: UTC-8 (UTC-7 in summer)")), Screens.rows(entries));
        View capital = entries.getChildAt(0);
        // Tapping a header collapses its entry to the title alone, and a second tap expands it
        // again.
        Screens.tap(capital.findViewById(R.id.countryoverview_detail_header));
        assertEquals(Arrays.asList("Capital"), Screens.texts(capital));
        Screens.tap(capital.findViewById(R.id.countryoverview_detail_header));
        assertEquals(Arrays.asList("Capital", "Washington, D.C."), Screens.texts(capital));

        Screens.tap(overview.findViewById(R.id.view9));
        assertEquals("imigration_usa.html", Screens.nextActivity(2000).getStringExtra("html"));

        // Offline the overview shows what the update stored.
        ConnectivityManager connectivity = (ConnectivityManager) city.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, reopening the same intent must show the same sections from what
        // the update stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("[1, 2, 4, 7, 9]", shownSections(Screens.open(overviewIntent)));
    }

    private static String shownSections(Activity overview) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            // Sections are found by the resource names view1 to view9, so they must keep those
            // ids.
            if (overview.findViewById(overview.getResources().getIdentifier("view" + i, "id", overview.getPackageName())).getVisibility() == View.VISIBLE) {
                shown.add(i);
            }
        }
        return shown.toString();
    }

    /** The rate, the local guidance, and the amount, tip and total rows. */
    private static List<String> shown(Activity tips) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.jcbtips_percentage_text, R.id.txt_tip_standard, R.id.jcbtips_result_amount,
                R.id.jcbtips_result_tips, R.id.jcbtips_result_total}) {
            shown.add(((TextView) tips.findViewById(id)).getText().toString());
        }
        return shown;
    }
}
