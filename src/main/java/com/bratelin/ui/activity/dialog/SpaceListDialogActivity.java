/*
 * Shows the space list as a floating window. A SpaceListFragment fills the content area and
 * reports taps back here: a tapped space ends the screen as its result, and a create tap goes back
 * to the fragment.
 */
package com.bratelin.ui.activity.dialog;

import android.content.Intent;
import android.os.Bundle;

import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.main.space.SpaceListFragment;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBUtils;

/** The joined spaces as a dialog; the one tapped is the result, under EXTRA_KEY_CHOSE_SPACE. */
public class SpaceListDialogActivity extends BaseActivity implements SpaceListFragment.OnSpaceItemClickListener {

	@Override
	protected int getContentViewId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window takes 80% of the screen width and 75% of its height, so a 1080 px wide screen
		// gives 864 px.
		getWindow().setLayout((int) (HBUtils.getScreenWidth(this) * 0.8), (int) (HBUtils.getScreenHeight(this) * 0.75));
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SpaceListFragment()).commit();
		}
	}

	@Override
	public void onSpaceItemClick(Space space) {
		setResult(RESULT_OK, new Intent().putExtra(SpaceListFragment.EXTRA_KEY_CHOSE_SPACE, space));
		finish();
	}

	@Override
	public void onCreateSpaceItemClick() {
		((SpaceListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).createSpace(false);
	}
}
