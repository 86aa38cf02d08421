/*
 * Starts the about screen through Robolectric and checks that its title comes from title_about and
 * its version line is version_hint_head filled in with 2.7.0.
 */
package com.bratelin.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bratelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutShowsTheAppsVersion() {
		// setup() takes the activity through create, start and resume and makes it visible before
		// the views are read.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.title_about), about.getTitle().toString());
		assertEquals(about.getString(R.string.version_hint_head, "2.7.0"),
				((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
	}
}
