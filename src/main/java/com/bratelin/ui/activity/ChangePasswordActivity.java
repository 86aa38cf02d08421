/*
 * Checks the three password fields when the button is tapped and, only if they pass, asks the user
 * helper to change the password, closing the screen on success. An empty current password is
 * refused here, while the new password's rules and its match with the confirmation are left to
 * RegisterValidateUtils.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.ui.activity.account.register.RegisterValidateUtils;
import com.bratelin.view.HBToast;

/** Changes the signed-in user's password: the current one, then the new one twice. */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText mOldPasswordEditText;
	private EditText mNewPasswordEditText;
	private EditText mConfirmPasswordEditText;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_change_password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.title_change_password);
		mOldPasswordEditText = (EditText) findViewById(R.id.et_password_old);
		mNewPasswordEditText = (EditText) findViewById(R.id.et_password_new);
		mConfirmPasswordEditText = (EditText) findViewById(R.id.et_password_confirm);
		findViewById(R.id.btn_change_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String oldPassword = mOldPasswordEditText.getText().toString();
		String newPassword = mNewPasswordEditText.getText().toString();
		// The current password is only checked for being empty here; whether it is correct is left
		// to updatePassword.
		if (TextUtils.isEmpty(oldPassword)) {
			HBToast.showToast(R.string.password_not_null);
		} else if (RegisterValidateUtils.validatePassword(newPassword)
				&& RegisterValidateUtils.validateConsistency(newPassword, mConfirmPasswordEditText.getText().toString())) {
			// validateConsistency runs only when validatePassword passed, because &&
			// short-circuits; when either check fails nothing is sent, and any message shown is up
			// to those utilities.
			Bratelin.userHelper.updatePassword(oldPassword, newPassword, new NetDataLoaderCallback<Void>() {
				@Override
				public void onLoadDataFinished(Void object) {
					HBToast.showToast(R.string.update_password_succeed);
					finish();
				}
			}, new ErrorListener() {
				@Override
				public void onErrorOccured(HBException e) {
					// Prefers the exception's own message and falls back to the generic failure
					// text when the message is null or empty.
					if (e != null && !TextUtils.isEmpty(e.getMessage())) {
						HBToast.showToast(e.getMessage());
					} else {
						HBToast.showToast(R.string.tip_message_update_password_failed);
					}
				}
			});
		}
	}
}
