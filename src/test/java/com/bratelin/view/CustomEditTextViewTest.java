/*
 * Checks that setTitleTag inserts the tag text at the cursor and covers exactly that text with one
 * ImageSpan whose source is the tag.
 */
package com.bratelin.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Editable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEditTextViewTest {

    @Test
    public void aTagGoesInAtTheCursorUnderASpanNamedByIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomEditTextView editText = new CustomEditTextView(activity);
        editText.setText("ab");
        // The cursor sits between the two letters, so the tag goes in between them.
        editText.setSelection(1);

        editText.setTitleTag("Total");

        Editable text = editText.getEditableText();
        assertEquals("aTotalb", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals("Total", spans[0].getSource());
        // The tag starts at offset 1 and is five characters long, so its span runs from 1 to 6.
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanEnd(spans[0]));
    }
}
