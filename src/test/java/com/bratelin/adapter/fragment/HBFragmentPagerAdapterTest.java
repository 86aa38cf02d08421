/*
 * Checks that HBFragmentPagerAdapter, attached to a ViewPager, lets new fragments replace the old
 * ones after its list is swapped. The test keeps the list it gave the constructor and changes it
 * in place rather than passing a new one. It then calls resetFragment before notifyDataSetChanged,
 * and checks the FragmentManager for which fragments are added.
 */
package com.bratelin.adapter.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HBFragmentPagerAdapterTest {

    @Test
    public void afterResetThePagesShowTheNewFragmentsAndDropTheOld() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs a view id because fragment transactions place pages into a container by
        // id.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Fragment old = new Fragment();
        List<Fragment> pages = new ArrayList<>(Arrays.asList(old, new Fragment()));
        HBFragmentPagerAdapter adapter = new HBFragmentPagerAdapter(activity.getSupportFragmentManager(), pages);
        pager.setAdapter(adapter);
        // Idling the main looper runs the fragment transactions the pager queued, so old is added
        // only after this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(old.isAdded());

        Fragment fresh = new Fragment();
        pages.clear();
        pages.add(fresh);
        // The old fragment must end up removed from the FragmentManager, not just detached or
        // hidden, so the last assertion checks that it is gone from getFragments.
        adapter.resetFragment();
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fresh.isAdded());
        // With one page left the current item is 0, and it must map to fresh.
        assertSame(fresh, adapter.getItem(pager.getCurrentItem()));
        assertFalse(old.isAdded());
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(old));
    }
}
