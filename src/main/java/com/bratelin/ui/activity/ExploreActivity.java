/*
 * Hosts an ExploreFragment in the shared fragment container, reusing the login-validate layout.
 */
package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.main.settings.ExploreFragment;

/** The discovery page, opened from the settings. */
public class ExploreActivity extends BaseActivity {

	/**
	 * Needs no extras.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, ExploreActivity.class));
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login_validate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolBar();
		// After a recreation the fragment manager restores the old fragment, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ExploreFragment()).commit();
		}
	}
}
