/*
 * Fills the about screen's version label when the screen is created, passing HBUtils' version name
 * into the version_hint_head format string, under a toolbar with the about title.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.tools.HBUtils;

/** The app's name and version. */
public class AboutActivity extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.activity_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.title_about);
		((TextView) findViewById(R.id.tv_about_version))
				.setText(getString(R.string.version_hint_head, HBUtils.getVersionName(this)));
	}
}
