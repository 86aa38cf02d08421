/*
 * Checks that an AppIconPanel built with a single plugin shows a ViewPager whose first page is a
 * grid, and that the grid's first cell shows that plugin's icon text.
 */
package com.bratelin.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.model2.AppIconPlugin;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppIconPanelTest {

    @Test
    public void aCellShowsTheIconOfItsOwnPlugin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        AppIconPlugin plugin = new AppIconPlugin();
        // The icon is set as an HTML-style numeric character reference with no trailing semicolon;
        // the assertion expects the cell to show the single character it names.
        plugin.setAppIcon("&#xe614");
        new AppIconPanel(activity, parent, Collections.singletonList(plugin)).show();
        // Idling the main looper runs the posted work, so the pager has built its first page
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's first child is the first page's grid, and that grid's first child is the
        // cell for the only plugin.
        GridView grid = (GridView) ((ViewPager) parent.findViewById(R.id.multifunction_viewpager)).getChildAt(0);
        assertEquals("\ue614", ((TextView) grid.getChildAt(0).findViewById(R.id.app_icon)).getText().toString());
    }
}
