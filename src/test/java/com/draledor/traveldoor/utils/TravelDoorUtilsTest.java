/*
 * Checks the language lookup in TravelDoorUtils. Given a resource-name prefix and a language flag,
 * getStringResIdWithLan is expected to return the id named prefix plus jp for flag 001, and prefix
 * plus en for any other flag, the empty one included. getStringWithLan is expected to return the
 * text of that same resource.
 */
package com.draledor.traveldoor.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import jp.co.jaldevik.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TravelDoorUtilsTest {

    @Test
    public void languageFlag001PicksTheJapaneseStringAndAnyOtherTheEnglishOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.general_cancel_jp, TravelDoorUtils.getStringResIdWithLan(context, "general_cancel_", "001"));
        assertEquals(R.string.general_cancel_en, TravelDoorUtils.getStringResIdWithLan(context, "general_cancel_", "002"));
        assertEquals(R.string.general_cancel_en, TravelDoorUtils.getStringResIdWithLan(context, "general_cancel_", ""));
        assertEquals(context.getString(R.string.top_map_en), TravelDoorUtils.getStringWithLan(context, "top_map_", "002"));
    }
}
