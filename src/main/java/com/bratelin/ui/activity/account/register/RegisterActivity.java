/*
 * Drives the phone sign-up screen: it reads optional invite extras from the launching intent,
 * wires four input fields, and forwards submit, auth-code and invite requests to a
 * RegisterPresenterImpl that reports back through the RegisterView callbacks. A java.util.Timer
 * ticks once a second on its own thread and posts each tick to a WeakHandler, so the auth-code
 * button is only changed on the main thread. The fields count, countDownId, countDownTask and
 * isTimerRunning are shared by the click path, the handler and resetAcquireAuthCodeButton.
 * onCreate must build the presenter, then the views, then read the intent, since initIntentData
 * touches both.
 */
package com.bratelin.ui.activity.account.register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.WeakHandler;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.ResizeLayout;
import com.jalsalio.sdk.filter.CaptchaFilter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements
		RegisterView {
	public static final String PARAM_KEY_TOKEN = "token";
	public static final String PARAM_KEY_ACCOUNT = "account";
	public static final String PARAM_KEY_USER_ID = "userId";
	/**
	 * Length of the auth-code countdown in one-second ticks; count starts here and is restored to
	 * it whenever a countdown ends or is reset.
	 */
	public static final int MAX_COUNT = 60;
	private ResizeLayout rl_register_layout;
	/**
	 * Fields whose focus is cleared when the scroll view is touched; only code, name and password
	 * are added, not phone.
	 */
	private final ArrayList<EditText> editTextList = new ArrayList<EditText>(5);
	private TextView mTextViewAccountExist;
	private TextView mLoginButton;
	private TextView mTextViewServiceClause;
	private TextView mTextViewRetrieveAuthCode;
	private Button mButtonRegister;
	private EditText mEditTextPhone;
	private EditText mEditTextCode;
	private EditText mEditTextName;
	private EditText mEditTextPassword;
	private RegisterPresenterImpl mRegisterPresenterImpl;
	private TextView mInvitingUserName;
	private TextView mInvitingSpaceName;
	private LinearLayout mInviteLinearLayout;
	private SimpleDraweeView mInvitingAvatar;
	private String mToken;
	private String mAccount;
	private String mInviteCode;
	private String mType;
	private String mCode;
	/**
	 * Filled from intent extras in initIntentData and handed to the presenter; it keeps null
	 * fields when no type extra is given.
	 */
	private final InviteInfo inviteInfo = new InviteInfo();
	private ClearableEditText mClearableEditTextPhone;
	private ClearableEditText mClearableEditTextAuthCode;
	private ClearableEditText mClearableEditTextName;
	private ClearableEditText mClearableEditTextPassword;
	private SimpleTextChangeWatcher mSimpleTextChangeWatcher;
	/**
	 * The register button's state follows this fill callback, which is attached in
	 * initRegisterPresenter.
	 */
	private SimpleTextChangeWatcher.OnTextFillListener onTextFillListener = new SimpleTextChangeWatcher.OnTextFillListener() {
		@Override
		public void onAllTextFill(boolean isFilled) {
			setButton(isFilled);
		}
	};
	private AlertDialog mAlertDialog;
	private ProgressDialog mProgressDialog;
	private final Timer mCountTimer = new Timer();
	private TimerTask countDownTask = null;

	private ScrollView scrollView;
	/**
	 * Next number shown on the countdown; it is decremented per tick, so a fresh countdown shows
	 * 60 down to 1.
	 */
	private int count = MAX_COUNT;
	/**
	 * Generation counter: each new countdown bumps it, and the handler only accepts ticks whose id
	 * equals the current value.
	 */
	private int countDownId = 0;
	private String mUserId;
	/**
	 * True from the start of a countdown until it ends or is reset; while it is set, phone edits
	 * leave the auth-code button alone so the countdown label is not overwritten.
	 */
	private boolean isTimerRunning = false;

	private TextView mCopyRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mRegisterPresenterImpl = new RegisterPresenterImpl(this, this);
		initToolBar();
		initView();
		// Needs the views from initView, because it may prefill the phone field and toggle the
		// invite area, the account-exists text and the login button.
		initIntentData();
		initRegisterPresenter();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation, so returning from another screen is
        // counted again.
        EventLogAgent.insertEventLog("v4_account_register_view");
    }

	private void initIntentData() {
		if (getIntent() != null) {
			mType = getIntent().getStringExtra("type");
			LogUtil.d(TAG,"initIntentData: type= "+ mType);
			// Without a type extra nothing is read and inviteInfo is never passed to the
			// presenter.
			if(mType !=null){
				String mSpaceId = getIntent().getStringExtra("space_id");
				mInviteCode = getIntent().getStringExtra("invite_code");
				mCode = getIntent().getStringExtra("code");
				mToken = getIntent().getStringExtra("token");
				mAccount = getIntent().getStringExtra("account");
				mUserId = getIntent().getStringExtra("user_id");

				inviteInfo.spaceId = mSpaceId;
				inviteInfo.inviteCode = mInviteCode;
				inviteInfo.type = mType;

				mRegisterPresenterImpl.setInviteInfo(inviteInfo);


				// Only the "register" type changes the screen; other types still hand inviteInfo
				// to the presenter.
				if (mType.equals("register")) {
					// 注册自带邀请信息
					mInviteLinearLayout.setVisibility(View.VISIBLE);

					// Without a token, the account extra prefills the phone field, the
					// account-exists text and login button are shown, and invite details are
					// fetched by code.
					if (TextUtils.isEmpty(mToken)) {
						mEditTextPhone.setText(mAccount);
						mTextViewAccountExist
								.setVisibility(View.VISIBLE);
						mLoginButton
								.setVisibility(View.VISIBLE);
						CaptchaFilter.InvitingInfo invitingInfo = new CaptchaFilter.InvitingInfo();
						invitingInfo.setAccount(mAccount);
						invitingInfo.setSpace_id(mSpaceId);
						invitingInfo.setUser_id(mUserId);
						// 请求invite api，获取邀请相关信息
						if (!TextUtils.isEmpty(mCode)) {
                            // mCode is parsed as a decimal int, so it must be numeric text; an
                            // empty code skips the request and shows a message instead.
                            mRegisterPresenterImpl.getInviteInfo(
                                    Integer.parseInt(mCode), invitingInfo);
                        } else {
                            show(R.string.invite_code_unavailable);
                        }
					}else{
						mTextViewAccountExist
								.setVisibility(View.GONE);
						mLoginButton
								.setVisibility(View.GONE);
						// token存在，解析token，获取用户名、空间名和头像
						mRegisterPresenterImpl.parseToken(mAccount, mToken);
					}
				}
			}
		}
	}

	/**
	 * The watcher is attached to the four clearable wrappers, and its fill callback toggles the
	 * register button.
	 */
	private void initRegisterPresenter() {
		mSimpleTextChangeWatcher = new SimpleTextChangeWatcher();
		mSimpleTextChangeWatcher.watch(mClearableEditTextPhone,
				mClearableEditTextAuthCode, mClearableEditTextName,
				mClearableEditTextPassword);
		mSimpleTextChangeWatcher.setOnTextFillListener(onTextFillListener);
	}

	/**
	 * Enabled state, background and text color all derive from one flag, which keeps the button's
	 * look and state in step.
	 */
	private void setButton(boolean enable) {
		mButtonRegister.setEnabled(enable);
		mButtonRegister
				.setBackgroundResource(enable ? R.drawable.btn_bg_green_selector
						: R.drawable.btn_bg_blue_disabled);
		mButtonRegister.setTextColor(getResources().getColor(
				enable ? R.color.white : R.color.gray_adadad));
	}

	private void initView() {
        //注册页的版权信息
        mCopyRight = (TextView) findViewById(R.id.tv_register_copy_right);

        rl_register_layout = (ResizeLayout) findViewById(R.id.rl_register_layout);
        rl_register_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if(oldh == 0 || oldw ==0){
					return;
				}
				if(h < oldh && oldh-h > 50){
					mCopyRight.setVisibility(View.INVISIBLE);
				}else{
					mCopyRight.setVisibility(View.VISIBLE);
				}
			}
		});

        mInviteLinearLayout = bindView(R.id.ll_register_invite_area);
		mInvitingAvatar = (SimpleDraweeView) findViewById(R.id.draweeView_inviting_avatar);
		mInvitingUserName = (TextView) findViewById(R.id.tv_register_invite_username);
		mInvitingSpaceName = (TextView) findViewById(R.id.tv_register_invite);


		mTextViewAccountExist = bindView(R.id.tv_account_exists);
		mLoginButton = bindView(R.id.btn_register_login);

		mTextViewServiceClause = bindView(R.id.tv_service_clause);
		mTextViewRetrieveAuthCode = bindView(R.id.btn_retrieve_auth_code);
		mButtonRegister = bindView(R.id.btn_register);
		// Starts disabled; only the text watcher's callback enables it.
		setButton(false);
		mEditTextPhone = bindView(R.id.et_register_phone);
		mEditTextCode = bindView(R.id.et_register_authcode);
		mEditTextName = bindView(R.id.et_register_name);
		mEditTextPassword = bindView(R.id.et_register_password);
		editTextList.add(mEditTextCode);
		editTextList.add(mEditTextName);
		editTextList.add(mEditTextPassword);

		mClearableEditTextPhone = bindView(R.id.c__et_register_phone);
		mClearableEditTextAuthCode = bindView(R.id.c__et_auth_code);
		mClearableEditTextName = bindView(R.id.c__et_register_name);
		mClearableEditTextPassword = bindView(R.id.c__et_register_password);

		// When no countdown runs, the auth-code button is enabled exactly when the phone field is
		// non-empty, so clearing the field disables it.
		mClearableEditTextPhone.getEditText().addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (!isTimerRunning) {
							if (s.length() > 0) {
								updateAcquireButtonState(true,
										getString(R.string.retrieve_auth_code));
							} else {
								updateAcquireButtonState(false,
										getString(R.string.retrieve_auth_code));
							}
						}
					}
				});

		scrollView = bindView(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch down anywhere in the scroll view, the soft keyboard is hidden and the
				// listed fields lose focus.
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						for (EditText e : editTextList) {
							e.clearFocus();
						}
					}
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// and its children still receive the touch.
				return false;
			}
		});
		// All four clickable views share the activity's onClick, which dispatches by view
		// identity.
		mButtonRegister.setOnClickListener(this);
		mTextViewServiceClause.setOnClickListener(this);
		mTextViewRetrieveAuthCode.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
	}

	private void initToolBar() {
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		// Up navigation opens LoginActivity and finishes this screen, the same as onBackPressed.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				RegisterActivity.this.finish();
			}
		});
		setTitle(R.string.title_activity_register);
	}

	@Override
	public void showProgress() {
		// The dialog is created once and reused; back can cancel it, but a touch outside cannot.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("正在注册...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}

	@Override
	public void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showMessage(int resId) {
		show(resId);
	}

	@Override
	public void showMessage(CharSequence message) {
		show(message);
	}

	@Override
	public void setInvitingViewVisibility(int visibility) {
		mInviteLinearLayout.setVisibility(visibility);
	}

	@Override
	public void setInvitingInfo(String username, String spaceName,
			String avatar) {
		mInvitingUserName.setText(username);
		// Avatar and space text are only updated when the new values are non-empty, so earlier
		// values stay when blank ones arrive.
		if (!TextUtils.isEmpty(avatar)) {
			mInvitingAvatar.setImageURI(Uri.parse(avatar));
		}
		if (!TextUtils.isEmpty(spaceName)) {// space 绿色
			final String spaceNameStr = getString(
					R.string.register_form_text_invite, spaceName);
			// update textspace name color
			final SpannableStringBuilder ssb = new SpannableStringBuilder(
					spaceNameStr);
			final ForegroundColorSpan greenSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.green_2DAF5A)); // 指定部分的颜色
			// The green span runs from index 6 to 6 + spaceName.length() + 1, end exclusive; for a
			// four-character name that covers characters 6 to 10.
			ssb.setSpan(greenSpan, 6, spaceName.length() + 6 + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mInvitingSpaceName.setText(ssb);

		}
	}

	@Override
	public void setLoginButtonVisibility(int visibility) {
		mLoginButton.setVisibility(visibility);

	}

	@Override
	public void resetAcquireAuthCodeButton() {
		// Does nothing when no countdown task exists; otherwise it cancels the task and queues a
		// -1 message, which the handler turns into an enabled button with the first-request label.
		if (countDownTask != null) {
			countDownTask.cancel();
			countDownTask = null;
			count = MAX_COUNT;
			isTimerRunning = false;
			mCountDownHandler.sendEmptyMessage(-1);
			mCountDownHandler.removeMessages(0, null);
		}
	}

	@Override
	public void onSubmitButtonClick(View v) {
	    EventLogAgent.insertEventLog("v4_account_register_submit");
		// Fields are read as typed; token is mToken, which is null unless the launching intent
		// carried one.
		RegisterInfo registerInfo = new RegisterInfo();
		registerInfo.account = mEditTextPhone.getText().toString();
		registerInfo.code = mEditTextCode.getText().toString();
		registerInfo.name = mEditTextName.getText().toString();
		registerInfo.password = mEditTextPassword.getText().toString();
		registerInfo.token = mToken;
		mRegisterPresenterImpl.register(registerInfo);
	}

	@Override
	public void onServiceClauseButtonClick(View v) {
		 // Opens the service terms page in whichever app handles ACTION_VIEW for that web address.
		 Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.service-terms.example/treaty"));
		 it.setAction(Intent.ACTION_VIEW);
		 startActivity(it);
	}

	@Override
	public void onRetrieveAuthCodeButtonClick(View v) {
	    EventLogAgent.insertEventLog("v4_account_captcha_click");
		String phone = mEditTextPhone.getText().toString();
		// The countdown starts right after the request is sent, without waiting for its result; an
		// invalid number only shows an error.
		if (RegisterValidateUtils.validatePhone(phone)) {
			mRegisterPresenterImpl.retrieveAuthCode(phone);
			executeAcquireAuthCodeTask();
		} else {
			show(R.string.phone_input_error);
		}
	}

	@Override
	public void showFailedAlert() {
		// A new dialog is built only when none is showing, so repeated failures do not stack
		// alerts.
		if (mAlertDialog == null || !mAlertDialog.isShowing()) {
			mAlertDialog = HBUtils
					.getDialogBuilder(this)
					.setIconAttribute(android.R.attr.alertDialogIcon)
					.setTitle(R.string.login_init_failed)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Retry asks the presenter to refresh app data.
									mRegisterPresenterImpl.refreshAppData();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel logs out through AuthorizationManager.
									AuthorizationManager.getInstance()
											.logout();
								}
							}).create();
			mAlertDialog.show();
		}
	}

	private class CountTimerTask extends TimerTask {
		/**
		 * Captures countDownId at construction, so every tick this task posts carries the
		 * generation it was started in.
		 */
		private final int id = countDownId;

		public void run() {
			mCountDownHandler.sendEmptyMessage(id);
		}

	}

	private void executeAcquireAuthCodeTask() {
		// Cancelling the previous task and bumping countDownId before creating the new one means
		// stale ticks already queued fail the handler's id check.
		if (countDownTask != null) {
			countDownTask.cancel();
		}
		countDownId++;
		countDownTask = new CountTimerTask();
		// The first tick comes at delay 0, then one every 1000 ms on the Timer's thread; with
		// count at 60 the label shows 60 at once and the countdown ends about 60 seconds later.
		mCountTimer.schedule(countDownTask, 0, 1000);
		isTimerRunning = true;
	}

	/**
	 * Enabled state, text color, label and background are set together; the pressed-style
	 * background marks the enabled state.
	 */
	private void updateAcquireButtonState(boolean isEnable, String text) {
		mTextViewRetrieveAuthCode.setEnabled(isEnable);
		mTextViewRetrieveAuthCode.setTextColor(getResources().getColor(
				isEnable ? R.color.white : R.color.gray_9E9E9E));
		mTextViewRetrieveAuthCode.setText(text);
		mTextViewRetrieveAuthCode
				.setBackgroundDrawable(getResources().getDrawable(
						isEnable ? R.drawable.bg_rectangle_retrieve_auth_code_pressed
								: R.drawable.bg_rectangle_retrieve_auth_code));
	}

	private WeakHandler mCountDownHandler = new WeakHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// -1 comes from resetAcquireAuthCodeButton and restores the first-request label
			// whatever countDownId holds.
			if (msg.what == -1) {
				updateAcquireButtonState(true,
						getString(R.string.retrieve_auth_code));
			} else if (msg.what == countDownId && countDownTask != null) {
				// Ticks carry their task's id, so those of a cancelled task are ignored.
				// End of the countdown: the task is cancelled, count is reset, and the button
				// offers a re-request with the "again" label.
				if (count < 1) {
					if (countDownTask != null) {
						countDownTask.cancel();
						countDownTask = null;
						count = MAX_COUNT;
					}
					updateAcquireButtonState(true,
							getString(R.string.retrieve_auth_code_again));
					isTimerRunning = false;
				} else {
					// Shows the current count, then decrements it: ticks show 60, 59, down to 1,
					// and the 61st tick finds count 0 and ends the countdown.
					updateAcquireButtonState(false, "剩余" + count-- + "秒");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Register hides the keyboard before submitting.
		if (v == mTextViewRetrieveAuthCode) {
			onRetrieveAuthCodeButtonClick(v);
		} else if (v == mTextViewServiceClause) {
			onServiceClauseButtonClick(v);
		} else if (v == mButtonRegister) {
			KeyBoardUtils.hideKeyBoard(this);
			onSubmitButtonClick(v);
		} else if (v == mLoginButton) {
			toLoginActivity();
		}
	}

	private void toLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP reuses an existing LoginActivity in the task and removes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back opens LoginActivity and finishes this screen instead of the default back handling.
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread and drops a queued tick so it cannot update the button after
		// destroy.
		mCountTimer.cancel();
		mCountDownHandler.removeMessages(countDownId, null);
		super.onDestroy();
	}
}
