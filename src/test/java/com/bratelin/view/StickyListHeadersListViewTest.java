/*
 * Checks that the adapter wrapped by StickyListHeadersListView puts a header in front of the first
 * row of each section, a section being a run of rows with equal header ids. The test adapter
 * groups strings by their first character, and headerOf builds one wrapped row to read its header
 * child.
 */
package com.bratelin.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickyListHeadersListViewTest {

    /**
     * The header id is the item's first character, so the two items starting with 'a' share one
     * section and the one starting with 'b' opens another.
     */
    static class Adapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {
        Adapter(Activity activity, String... items) {
            super(activity, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = new TextView(parent.getContext());
            header.setText("header " + getItem(position).charAt(0));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            return getItem(position).charAt(0);
        }
    }

    /**
     * A wrapped row counts as carrying a header only when it has two children and the first, the
     * header, is visible; otherwise this returns null.
     */
    private static String headerOf(ListAdapter rows, int position, ViewGroup parent) {
        ViewGroup row = (ViewGroup) rows.getView(position, null, parent);
        View first = row.getChildAt(0);
        return row.getChildCount() == 2 && first.getVisibility() == View.VISIBLE ? ((TextView) first).getText().toString() : null;
    }

    @Test
    public void eachSectionsFirstRowCarriesItsHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyListHeadersListView list = new StickyListHeadersListView(activity);
        list.setAdapter(new Adapter(activity, "a1", "a2", "b1"));
        ListAdapter rows = list.getWrappedList().getAdapter();

        // Headers add no rows of their own: three items give three wrapped rows.
        assertEquals(3, rows.getCount());
        assertEquals("header a", headerOf(rows, 0, list.getWrappedList()));
        // The second item shares the first's header id, so its header is hidden.
        assertEquals(null, headerOf(rows, 1, list.getWrappedList()));
        assertEquals("header b", headerOf(rows, 2, list.getWrappedList()));
    }
}
