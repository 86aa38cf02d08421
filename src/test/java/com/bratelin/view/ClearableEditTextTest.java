/*
 * Checks ClearableEditText's clear button: it stays hidden while the field holds text but lacks
 * focus, shows once the inner EditText gains focus, and clicking it empties the field and hides it
 * again.
 */
package com.bratelin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    @Test
    public void theClearButtonShowsWithFocusedTextAndEmptiesTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearableEditText field = new ClearableEditText(activity);
        activity.setContentView(field);
        final View[] focused = new View[1];
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focused[0] = v;
            }
        });
        EditText editText = field.getEditText();
        // The clear button is the wrapper's second child.
        View clear = field.getChildAt(1);

        editText.setText("abc");
        assertEquals(View.INVISIBLE, clear.getVisibility());
        editText.requestFocus();
        // The listener set on the wrapper is called with the inner EditText as its view, so the
        // wrapper passes the inner field's focus changes through.
        assertSame(editText, focused[0]);
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        assertEquals("", editText.getText().toString());
        // With the text gone the button hides even though the field keeps focus.
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
