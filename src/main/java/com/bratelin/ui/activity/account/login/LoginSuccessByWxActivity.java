/*
 * Shows the WeChat-signed-in user's name and avatar, then lets them either continue into the app
 * or bind a mobile or email account first. Continuing runs a chain of asynchronous steps, each
 * started from the previous step's success callback: an empty-credential session authentication,
 * user activation, authentication with the session's WeChat openid and token, and a contact
 * download. A failing step closes the progress dialog opened in login and shows a toast, except
 * the contact step, which offers a retry dialog. On success, or after a successful bind, it opens
 * the next screen and finishes, which also calls HBActivityManager.closeAllActivity.
 */
package com.bratelin.ui.activity.account.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.ActiveUser;
import com.bratelin.model2.post.WxAuth;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;
import com.bratelin.view.ResizeLayout;
import com.jalsalio.sdk.Session;
import com.umeng.analytics.MobclickAgent;

public class LoginSuccessByWxActivity extends BaseActivity implements
		View.OnClickListener {
	public final static String TAG = LoginSuccessByWxActivity.class
			.getSimpleName();
	/**
	 * Outer-instance reference so the anonymous callbacks can pass this activity as the Context
	 * for analytics.
	 */
	private final LoginSuccessByWxActivity mInstance = this;
	private Button mBtnLogin;

	private TextView mTextViewCopyRight;
	/**
	 * Set in onResume and cleared in onPause; isInFront passes it to every error toast, because
	 * those toasts come from asynchronous callbacks that may run after the screen has gone to the
	 * background.
	 */
	private boolean mIsInFront = true;
	private ScrollView mCenterScrollView;
	private ResizeLayout mMainLayout;
	private int mKeyBoardDiff = 0;

	private SimpleDraweeView mIvAvatar;
	private TextView mUserName;

	private TextView mBindMobileAccount;
	private TextView mBindEmailAccount;

	private AlertDialog mAlertDialog;

	/**
	 * Shared by both bind entries; onActivityResult reacts only to this code together with
	 * RESULT_OK.
	 */
	private final static int REQUEST_CODE_BIND = 100;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_success_bywx_layout);
		// The status bar color setter only exists from Lollipop on, so older devices keep the
		// theme's default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow()
					.setStatusBarColor(Color.argb(64, 0, 0x00, 0x00));
		}
		findViews();
		HBDebug.v("wxlogin", "LoginSuccessByWxActivity OnBindData:"
				+ getIntent().getStringExtra("type") + " "
				+ getIntent().getStringExtra("account"));
	}

	private void findViews() {
		mTextViewCopyRight = (TextView) findViewById(R.id.tv_bratelin_copyright);
		mUserName = (TextView) findViewById(R.id.user_name);
		mCenterScrollView = (ScrollView) findViewById(R.id.sl_center);
		mMainLayout = (ResizeLayout) findViewById(R.id.main_layout);
		mMainLayout.setOnResizeListener(new ResizeListener());
		mIvAvatar = (SimpleDraweeView) findViewById(R.id.login_avatar);
		// get session info

		if (Session.getWxUserInfo() != null) {
			mUserName.setText(AuthorizationManager.getInstance().getUserName());
			String avatart = Session.getWxUserInfo().avatar;
			if (!TextUtils.isEmpty(avatart)) {
				mIvAvatar.setImageURI(Uri.parse(avatart));
			}
		}
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBindMobileAccount = (TextView) findViewById(R.id.bind_by_mobile);
		mBindEmailAccount = (TextView) findViewById(R.id.bind_by_email);

		mBtnLogin.setOnClickListener(this);
		mBindMobileAccount.setOnClickListener(this);
		mBindEmailAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {

			login();
		} else if (v.getId() == R.id.bind_by_mobile) {
			// Copies every extra from the incoming intent, so LoginBindActivity gets the same
			// "type" and "account" values. bind_type 0 selects mobile binding here and 1 selects
			// email binding below.
			Intent i = new Intent(this, LoginBindActivity.class);
			i.putExtras(getIntent());
			i.putExtra("bind_type", 0);
			startActivityForResult(i, REQUEST_CODE_BIND);
		} else if (v.getId() == R.id.bind_by_email) {
			Intent i = new Intent(this, LoginBindActivity.class);
			i.putExtras(getIntent());
			i.putExtra("bind_type", 1);
			startActivityForResult(i, REQUEST_CODE_BIND);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled bind leaves the user on this screen. A successful bind always goes to
		// MainActivity, whatever the "type" extra that loadDataSuccess checks.
		if (requestCode == REQUEST_CODE_BIND && resultCode == RESULT_OK) {
			
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
			finish();

		}
	}

	private void login() {
		// The dialog can't be cancelled and stays open through the whole chain. Each error
		// handler, and loadDataSuccess, must close it.
		DialogShow.ShowUncancleableRoundProcessDialog(this,
				getResources().getString(R.string.init_data));
		
		// First step of the chain; success moves on to activeUser.
		Bratelin.sessionHelper.authenticateWithEmptyCredentials(
				new NetDataLoaderCallback<Void>() {

					@Override
					public void onLoadDataFinished(Void object) {

						activeUser();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						DialogShow.closeDialog();
						// A null exception falls back to the generic login_failed text, so the
						// toast never has to show a null message.
						if (e == null) {
							HBToast.showToast(
									isInFront(),
									getResources().getString(
											R.string.login_failed));
						} else {
							HBToast.showToast(isInFront(), e.getMessage());
						}
					}
				});

	}

	private void activeUser() {
		Bratelin.authHelper.active(new NetDataLoaderCallback<ActiveUser>() {

			@Override
			public void onLoadDataFinished(ActiveUser object) {
				// Activation success is logged to both Umeng and the app's own event log before
				// the WeChat authentication step.
				MobclickAgent.onEvent(mInstance,
						"v4_account_wechat_login_active");
				EventLogAgent
						.insertEventLog("v4_account_wechat_login_active");
				// activeUser success
				loginByWxAuth();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				DialogShow.closeDialog();
				if (e == null) {
					HBToast.showToast(
							isInFront(),
							getResources().getString(
									R.string.login_failed));
				} else {
					HBToast.showToast(isInFront(), e.getMessage());
				}
			}
		});
	}

	private void loginByWxAuth() {
		// Resets the session values before the WeChat request. The openid and token read below
		// still come from Session.getWxAuth.
		Session.set(null, null, 0);
		
		WxAuth wxAuth = new WxAuth();
		// The request carries the openid and token the session already holds, not an authorization
		// code.
		wxAuth.code = "";
		wxAuth.state = "";
		wxAuth.openid = Session.getWxAuth().openid;
		wxAuth.token = Session.getWxAuth().token;
		Bratelin.sessionHelper.authenticateWithWxAuthInfo(wxAuth,
				new NetDataLoaderCallback<Void>() {

					@Override
					public void onLoadDataFinished(Void object) {
						initAppData();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						DialogShow.closeDialog();
						if (e == null) {
							HBToast.showToast(
									isInFront(),
									getResources().getString(
											R.string.login_failed));
						} else {
							HBToast.showToast(isInFront(), e.getMessage());
						}
					}
				});
	}

	private void initAppData() {
		// Final step. A failure here shows no toast; it opens the retry dialog instead.
		Bratelin.multiRequestHelper.getContact(
				new NetDataLoaderCallback<Void>() {

					@Override
					public void onLoadDataFinished(Void object) {
						loadDataSuccess();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						DialogShow.closeDialog();
						showFailedAlert();
					}
				});
	}

	private void showFailedAlert() {
		// A new dialog is built only when none exists or the last one is no longer showing, so
		// repeated failures don't stack dialogs. Retry reruns only initAppData, not the
		// authentication steps.
		if (mAlertDialog == null || !mAlertDialog.isShowing()) {
			mAlertDialog = HBUtils
					.getDialogBuilder(this)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle(R.string.login_init_failed)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									initAppData();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel logs out but doesn't close this activity.
									AuthorizationManager.getInstance().logout();
								}
							}).create();
			mAlertDialog.show();
		}
	}

	private void loadDataSuccess() {
		DialogShow.closeDialog();
		// Set to true on every successful WeChat login, before navigating.
		SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", true);
		// Looks up the signed-in user among the contacts just downloaded by initAppData and saves
		// that user's avatar, so it depends on the contact step having succeeded.
		AuthorizationManager
				.getInstance()
				.saveUserAvatar(
						ContactsManager2
								.getInstance()
								.getUser(
										AuthorizationManager.getInstance()
												.getUserId()).getAvatar());
		// Both requests are started without waiting for them; navigation follows at once.
		HBUtils.requestNotice();
		HBUtils.requestConfigData();
		// The "type" extra is the invite type. Any non-null value goes to MainActivity,
		// and null goes to MarketPreInstallActivity.
		String inviteType = getIntent().getStringExtra("type");
		HBDebug.v("wxlogin", "LoginSuccessByWxActivity OnBindData invite:"
				+ inviteType);
		if (inviteType != null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MarketPreInstallActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void finish() {
		// Because closeAllActivity runs after every finish call, including the one in
		// onActivityResult, leaving this screen also clears the activities HBActivityManager
		// tracks.
		super.finish();
		HBActivityManager.getInstance().closeAllActivity();
	}

	class ResizeListener implements ResizeLayout.OnResizeListener {

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// A report with a zero old width or height is ignored. Example: a height change from
			// 1800 to 1100 is a drop of 700, which is over 50, so the text hides; going back to
			// 1800 makes it visible again.
			if (oldh != 0 && oldw != 0) {
				if (h < oldh && ((oldh - h) > 50)) {

					mTextViewCopyRight.setVisibility(View.INVISIBLE);
				} else {
					mTextViewCopyRight.setVisibility(View.VISIBLE);
				}

			}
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

	public boolean isInFront() {
		return mIsInFront;
	}

}
