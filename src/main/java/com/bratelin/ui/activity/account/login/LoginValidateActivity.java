/*
 * Hosts one of two login-check fragments, chosen by the EXTRA_KEY_IS_DOUBLE_VALIDATE boolean
 * extra. When the flag is true it shows the double-validation fragment, built with the phone
 * extra, under the twice-validate title; otherwise it shows the login-limit fragment under the
 * limit title. A missing flag counts as false.
 */
package com.bratelin.ui.activity.account.login;

import android.content.Intent;
import android.os.Bundle;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.fragments.LoginDoubleValidateFragment;
import com.bratelin.fragments.LoginLimitFragment;

public class LoginValidateActivity extends BaseActivity {

	public static final String EXTRA_KEY_PHONE = "EXTRA_KEY_PHONE";
	public static final String EXTRA_KEY_PASSWORD = "EXTRA_KEY_PASSWORD";
	public static final String EXTRA_KEY_IS_DOUBLE_VALIDATE = "EXTRA_KEY_IS_DOUBLE_VALIDATE";
	public static final String EXTRA_KEY_IMAGE_DATA = "EXTRA_KEY_IMAGE_DATA";
	public static final String EXTRA_KEY_IMAGE_CODE = "EXTRA_KEY_IMAGE_CODE";
	public static final String EXTRA_KEY_IMAGE_WITNESS = "EXTRA_KEY_IMAGE_WITNESS";
	
	public static final int RESULT_CODE_DOUBLE_LOGIN_VALIDATE = 24;
	public static final int RESULT_CODE_LOGIN_LIMIT = 25;

	private boolean isDoubleValidate;
	private String password = null;
	private String phone = null;
	private String imageWitness;

	public LoginValidateActivity() {
		isDoubleValidate = false;
	}

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_validate);

		if (getIntent() != null) {
			final Intent intent = getIntent();
			phone = intent.getStringExtra(EXTRA_KEY_PHONE);
			password = intent.getStringExtra(EXTRA_KEY_PASSWORD);
			isDoubleValidate = intent.getBooleanExtra(
					EXTRA_KEY_IS_DOUBLE_VALIDATE, false);

			initToolBarWithTitle(isDoubleValidate ? R.string.activity_title_login_validate_twice
					: R.string.activity_title_login_limit);
		}

		// Adds a fragment only on first creation. After a recreation the fragment manager restores
		// the existing fragment, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container,isDoubleValidate ? new LoginDoubleValidateFragment(phone) :  new LoginLimitFragment()).commit();
		}
	}

}
