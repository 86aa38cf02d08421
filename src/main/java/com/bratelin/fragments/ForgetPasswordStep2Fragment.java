/*
 * Second step of password recovery: checks the new and confirmation passwords, opens a session
 * with empty credentials, then calls Podio.auth.udpatePassword with the code and account that step
 * 1 stored in ForgetPasswordActivity.body. On the request's result a toast is shown and the
 * activity is finished. A request error shows the cause's message, and a session error a fixed
 * toast.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.ui.activity.ForgetPasswordActivity;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordStep2Fragment extends Fragment implements
View.OnClickListener {
	public static final String TAG = "ForgetPasswordStep2Fragment";

	private EditText mNewPasswordEditText;
	private EditText mConfirmPasswordEditText;
	private Button mConfirmButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.field_relation, null, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		mNewPasswordEditText = (EditText) v.findViewById(R.id.single_arrow);
		mConfirmPasswordEditText = (EditText) v.findViewById(R.id.all_count);
		mConfirmButton = (Button) v.findViewById(R.id.count);

		mConfirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirmButton) {
			updatePassword();
		}
	}

	// 修改密码
	private void updatePassword() {
		// Final so the nested callback can read it after the session call returns.
		final String newPassword = mNewPasswordEditText.getText().toString();
		String confirmPassword = mConfirmPasswordEditText.getText().toString();
		if (validatePasswords(newPassword, confirmPassword)) {
			Bratelin.sessionHelper.authenticateWithEmptyCredentials(new NetDataLoaderCallback<Void>() {

				@Override
				public void onLoadDataFinished(Void object) {
					// The chained listeners receive this request's outcome; only the result
					// listener closes the recovery activity.
					Podio.auth
					.udpatePassword(
							ForgetPasswordActivity.body.code,
							ForgetPasswordActivity.body.account,
							newPassword)
							.withResultListener(
									new Request.ResultListener<Void>() {
										@Override
										public boolean onRequestPerformed(
												Void content) {
											show(R.string.submit_error);
											getActivity().finish();
											return false;
										}
									})
									.withErrorListener(new Request.ErrorListener() {
										@Override
										public boolean onErrorOccured(Throwable cause) {
											HBToast.showToast(cause.getMessage());
											return false;
										}
									});
				}
			}, new ErrorListener() {
				@Override
				public void onErrorOccured(HBException e) {
					show(R.string.submit_error);
				}
			});
		}
	}

	// 验证新密码和确认密码的输入
	private boolean validatePasswords(String passwordNew, String passwordConfirm) {
		// Checks run in order and only the first failure is toasted: an empty new password is
		// reported before an empty confirmation, and an illegal password before a mismatch.
		boolean isValidate = false;

		if (TextUtils.isEmpty(passwordNew)) {
			show(R.string.not_wifi_no_update);
		} else if (TextUtils.isEmpty(passwordConfirm)) {
			show(R.string.no_notification);
		} else if (!isPasswordLegal(passwordNew)) {
			show(R.string.no_optional_managing_space);
		} else if (!passwordNew.equals(passwordConfirm)) {
			show(R.string.no_read_notification);
		} else {
			isValidate = true;
		}

		return isValidate;
	}

	private void show(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	// 密码合法性（至少6个字符，最多16个字符，且必须包含数字和字母两种以上）
	private boolean isPasswordLegal(String password) {
		// Letters and digits only, 6 to 16 long, and not all digits or all letters: "abc123"
		// passes, while "123456", "abcdef", "abc12" and "abc-123" fail.
		Pattern pattern = Pattern
				.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
		Matcher match = pattern.matcher(password);
		return match.matches();
	}
}
