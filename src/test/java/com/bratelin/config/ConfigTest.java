/*
 * Checks how Config._getIconColor turns a stored colour name into a colour. A key from
 * AppIconConfig's map gives back the colour it was picked with, and an unknown name gives gray.
 * Once categoryColorList holds the server's list, an alias in it gives that entry's rgb.
 */
package com.bratelin.config;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.bratelin.model2.CategoryColorConfig;
import com.jalsalio.sdk.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @After
    public void forgetTheServersColours() {
        // categoryColorList is static, so it is cleared after each test to keep the parsed server
        // list from leaking into other tests.
        Config.categoryColorList = null;
    }

    @Test
    public void aStoredColourNameShowsTheColourItWasPickedWithOrTheServersCategoryColour() {
        String picked = AppIconConfig.APP_COLORS[3];
        // APP_COLOR_MAPS maps the picked colour string to the stored name, so the lookup must lead
        // back to the same colour.
        assertEquals(Color.parseColor(picked), Config._getIconColor(AppIconConfig.APP_COLOR_MAPS.get(picked)));
        assertEquals(Color.GRAY, Config._getIconColor("no such colour"));

        Config.categoryColorList = JsonParser.fromJson("{\"map\":[{\"alias\":\"a\",\"rgb\":\"#123456\"}]}",
                CategoryColorConfig.class).getMap();
        assertEquals(Color.parseColor("#123456"), Config._getIconColor("a"));
    }
}
