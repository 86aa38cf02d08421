/*
 * Robolectric test of MaterialDialogSimpleMenuAdapter inside a real ListView. It checks that each
 * string given to setData becomes one TextView row in order. It also checks that getView rebinds a
 * passed-in row instead of making a new one, and that clearData leaves the adapter with no items.
 */
package com.bratelin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MaterialDialogSimpleMenuAdapterTest {

    @Test
    public void aCommonAdapterListShowsEachItemInItsRowAndReusesRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        MaterialDialogSimpleMenuAdapter adapter = new MaterialDialogSimpleMenuAdapter(activity);
        adapter.setData(Arrays.asList("Edit", "Delete"));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Measuring and laying out by hand makes the ListView create its child rows without a
        // frame pass. An 800 pixel height leaves room for both rows, which the count of 2 below
        // confirms.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("Edit", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Delete", ((TextView) list.getChildAt(1)).getText().toString());

        TextView row = (TextView) adapter.getView(0, null, list);
        // Passing row back as convertView must return that same object, now bound to position 1,
        // so its text changes from Edit to Delete.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Delete", row.getText().toString());

        adapter.clearData();
        assertEquals(0, adapter.getCount());
    }
}
