package com.bratelin.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.ForgetPasswordFragment;
import com.bratelin.fragments.ForgetPasswordStep1Fragment;
import com.bratelin.fragments.ForgetPasswordStep2Fragment;

/**
 * Resets a forgotten password with a code sent to the phone. It shows the one-page form; the
 * two-step form (phone and code, then the new password) runs through switchToPage and body.
 */
public class ForgetPasswordActivity extends BaseActivity {

	public enum Page {
		ONE, TWO
	}

	/** What step one collected, for step two. */
	public static class Body {
		public String code;
		public String account;
	}

	public static Body body = new Body();

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login_validate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.title_forget_password);
		if (savedInstanceState == null) {
			show(new ForgetPasswordFragment());
		}
	}

	public void switchToPage(Page page) {
		show(page == Page.ONE ? new ForgetPasswordStep1Fragment() : new ForgetPasswordStep2Fragment());
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}
}
