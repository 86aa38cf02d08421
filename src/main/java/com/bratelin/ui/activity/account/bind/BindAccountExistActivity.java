/*
 * Screen where the user enters a username and password to bind an existing account and hand them
 * to LoginActivity. A text watcher on the two clearable fields enables or disables the bind
 * button. A click checks the plain EditText fields, shows a toast if one is blank, and otherwise
 * delegates the login and closes the screen. Leaving the screen by any path other than the back
 * key logs the user out in onStop.
 */
package com.bratelin.ui.activity.account.bind;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.ui.activity.account.register.SimpleTextChangeWatcher;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;

public class BindAccountExistActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Cleared only by onBackPressed; while it stays true, onStop calls AuthorizationManager
	 * logout.
	 */
	private boolean mIsExitApp = true;

	private ClearableEditText mClearableUserName;
	private ClearableEditText mClearablePassword;

	private EditText mEtUsername;
	private EditText mEtPassword;
	private Button bindAccount;
	private SimpleTextChangeWatcher mSimpleTextChangeWatcher;
	/**
	 * Set in onResume and cleared in onPause, so toasts are told whether this screen is visible.
	 */
	private boolean mIsInFront;
	private AlertDialog mAlertDialog;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bind_account_exist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.title_activity_bind_account_exist);
		initView();
		initSimpleTextChangeWatcher();
	}




	/**
	 * The watcher reports on the clearable fields, while onClick reads mEtUsername and mEtPassword
	 * and does its own blank check.
	 */
	private void initSimpleTextChangeWatcher() {
		mSimpleTextChangeWatcher = new SimpleTextChangeWatcher();
		mSimpleTextChangeWatcher.watch(mClearableUserName, mClearablePassword);
		mSimpleTextChangeWatcher
				.setOnTextFillListener(new SimpleTextChangeWatcher.OnTextFillListener() {

					@Override
					public void onAllTextFill(boolean isTextAllFill) {
						setButton(isTextAllFill);
					}
				});
	}



	/**
	 * Enabled shows the green selector with white text; disabled shows the blue-disabled
	 * background with gray text.
	 */
	private void setButton(boolean enable) {
		bindAccount.setEnabled(enable);
		bindAccount
				.setBackgroundResource(enable ? R.drawable.btn_bg_green_selector
						: R.drawable.btn_bg_blue_disabled);
		bindAccount.setTextColor(getResources().getColor(
				enable ? R.color.white : R.color.gray_adadad));
	}
	

	private void initView() {

		mEtUsername = (EditText)bindView(R.id.et_username);
		mEtPassword = (EditText) bindView(R.id.et_password);

		mClearableUserName = (ClearableEditText) bindView(R.id.clr_et_username);
		mClearablePassword = (ClearableEditText) bindView(R.id.clr_et_password);

		bindAccount = (Button) bindView(R.id.btn_bind);
		bindAccount.setOnClickListener(this);
		// The button starts disabled until the watcher reports both fields filled.
		setButton(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:


			String username = mEtUsername.getText().toString();
			String password = mEtPassword.getText().toString();

			// Trimming is used only for this check, so a password of " a " is passed to login
			// unchanged.
			if (username.trim().isEmpty()) {
				HBToast.showToast(isInFront(), getResources().getString(
						R.string.username_not_null));

			} else if (password.trim().isEmpty()) {
				HBToast.showToast(isInFront(), getResources().getString(
						R.string.password_not_null));

			} else {

				login(username, password);
			}

			break;

		default:
			break;
		}

	}
	

	@Override
	public void onResume() {
		super.onResume();
		mIsInFront = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsInFront = false;
	}

	/**
	 * 退出登录
	 */
	@Override
	public void onStop() {
		super.onStop();


		if (mIsExitApp) {
			// 如果是从返回键返回，则不执行退出登录动作
			AuthorizationManager.getInstance().logout();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super, which also finishes the screen; onStop then skips the logout.
		mIsExitApp = false;
	}


	public boolean isInFront() {
		return mIsInFront;
	}
	/**
	 * 绑定接口
	 * @param username
	 * @param password
	 */
	private void login(String username,String password) {
		// mIsExitApp is still true after this finish, so onStop still logs out.
		DialogShow.closeDialog();
		LoginActivity.loginFromBind(this,username, password);
		finish();
	}
}
