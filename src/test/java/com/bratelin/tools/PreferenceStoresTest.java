/*
 * Checks that the preference stores are kept apart. Clearing the ETag store and the user settings
 * wipes only those two, while the shared preferences and the global settings keep their values.
 */
package com.bratelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bratelin.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoresTest {

    @Test
    public void clearingTheETagsOrTheUsersSettingsKeepsTheRest() {
        SharedPreferenceUtil.getInstance().putString("userName", "ann");
        // ETags are keyed by request URL and stored with their quotes.
        EtagSharedPreference.getInstance().putString("http://127.0.0.1/v2/spaces", "\"e1\"");
        App.getInstance().getGlobalSettings().MARKET_VERSION.setValue(3);
        App.getInstance().getSettings().IS_FILTER_SHOW.setValue(true);

        EtagSharedPreference.getInstance().clear();
        App.getInstance().getSettings().clearAll();

        // A cleared ETag reads back as an empty string.
        assertEquals("", EtagSharedPreference.getInstance().getString("http://127.0.0.1/v2/spaces"));
        // A cleared boolean reads back as false.
        assertFalse(App.getInstance().getSettings().IS_FILTER_SHOW.getValue());
        assertEquals("ann", SharedPreferenceUtil.getInstance().getString("userName"));
        // The global market version survives clearing the user settings.
        assertEquals(3, App.getInstance().getGlobalSettings().MARKET_VERSION.getValue());
    }
}
