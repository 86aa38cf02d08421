/*
 * Signs a user in with a username and password or through WeChat authorization, then loads account
 * data before opening MainActivity. onCreate reads the type extra: register forwards to
 * RegisterActivity, login prefills the account field, and no type lets checkWxAuth act on a
 * returning WeChat result. Both sign-in paths authenticate through Bratelin.sessionHelper and
 * continue in initAppData. initAppData loads contacts, falls back to getUserInfo when the user is
 * not among them, and ends in loadDataSuccess or a retry alert. The current intent's extras are
 * passed on to RegisterActivity, LoginSuccessByWxActivity and MainActivity, and finish also closes
 * every activity tracked by HBActivityManager.
 */
package com.bratelin.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.User;
import com.bratelin.model2.post.WxAuth;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.account.register.RegisterActivity;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;
import com.bratelin.view.DialogUtils;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.ResizeLayout;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Session;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

public class LoginActivity extends BaseActivity {
	/**
	 * Values of the type extra. onCreate branches only on register and login, and loadDataSuccess
	 * checks login again; any other non-null value, invite and open included, skips both the
	 * prefill and the WeChat result check.
	 */
	public static final String TYPE_INVITE = "invite";
	public static final String TYPE_OPEN = "open";
	public static final String TYPE_REGISTER = "register";
	public static final String TYPE_LOGIN = "login";
	public static final String PARAM_KEY_TYPE = "type";
	public static final String PARAM_KEY_ACCOUNT = "account";
	public static final String PARAM_KEY_INVITE_CODE = "invite_code";
	public static final String PARAM_KEY_SPACE_ID = "space_id";
	public static final String PARAM_KEY_FROM_NOTIFICATION = "fromNotification";

	/**
	 * When this extra is true, onCreate opens with the network authentication error dialog.
	 */
	public static final String EXTRA_LOGOUT_KEY = "isLogout";
	public static final String TAG = LoginActivity.class.getSimpleName();
	public static final int REQUEST_CODE_REGISTER = 1000;
	/**
	 * These three extras are read by checkWxAuth; a missing error code defaults to -1, which
	 * matches no case there.
	 */
	public static final String PARAM_KEY_FROM_WX_AUTH = "fromWXAuth";
	public static final String PARAM_KEY_FROM_WX_CODE = "wxCode";
	public static final String PARAM_KEY_FROM_WX_ERROR_CODE = "wxErrorCode";
	/**
	 * Alias of this, used as the Context for the dialog, the input method service and the
	 * analytics event.
	 */
	private final LoginActivity mInstance = this;
	private Button mBtnLogin;
	private RelativeLayout mFootLayout;
	private EditText mEtUsername;
	private EditText mEtPassword;
	/**
	 * Filled from the username field on password login, or from the WeChat nickname on WeChat
	 * login; initAppData matches contacts by this name, and it stays null if WeChat returned no
	 * user info.
	 */
	private String mUsername;
	private String mPassword;
	private ClearableEditText mClearableUserName;
	private ClearableEditText mClearablePassword;
	private AlertDialog mAlertDialog;
	private LinearLayout mWxLogin;
	private SimpleDraweeView mIvAvatar;
	/**
	 * Last saved username, loaded only when there is no type extra; the avatar watcher shows the
	 * saved avatar only while the input equals it.
	 */
	private String mAccount;
	private boolean mIsBack = false;
	private String mType;
	/**
	 * Starts true, is set in onResume and cleared in onPause, and its value is passed to every
	 * HBToast call in this class.
	 */
	private boolean mIsInFront = true;
	private ResizeLayout mMainLayout;
	private ScrollView mCenterScrollView;
	/**
	 * Set by setKeyboardDiff as the system bar height difference plus the keyboard_diff dimension,
	 * in pixels.
	 */
	private int mKeyBoardDiff = 0;
	private TextView mRegister;
	private TextView mWxIcon;
	private TextView mTextViewForgetPassword;
	private TextView mTextViewCopyRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout3);
		// setStatusBarColor exists only from API 21; 0x40000000 is black at alpha 0x40, roughly a
		// quarter opaque.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(0x40000000);
		}
		mType = getIntent().getStringExtra("type");
		findViews();
		setListener();

		boolean isLogout = getIntent().getBooleanExtra(EXTRA_LOGOUT_KEY, false);
		if (isLogout) {
			DialogUtils.showResultDialog(mInstance, App.getInstance().getString(R.string.network_authentication_title), App.getInstance().getString(
					R.string.network_authentication_error));
		}
		// Lets the Umeng update check run on any network instead of Wi-Fi only.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		// The desktop shortcut is added only on the first launch.
		if (HBUtils.isFirstLauncher()) {
			HBUtils.addShortcutToDesktop(this);
		}
		setKeyboardDiff();

		HBDebug.v("robin", "Login2 onCreate invite:" + mType);

		if (mType != null) {
            // Register requests skip this screen: every extra goes to RegisterActivity, and this
            // activity finishes so Back does not return here.
            if(mType.equals(TYPE_REGISTER)){
                Intent intent = new Intent();
                intent.putExtras(getIntent());
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            } else if (mType.equals(TYPE_LOGIN)) {
                // Prefilling here does not clash with findViews, which restores the saved account
                // only when mType is null.
                mEtUsername.setText(getIntent().getStringExtra("account"));
            }
		} else {
			// Only a launch without a type can carry a WeChat auth result.
			checkWxAuth();
		}
	}

	private void checkWxAuth() {
		boolean fromWXAuth = getIntent().getBooleanExtra(PARAM_KEY_FROM_WX_AUTH, false);
		if (fromWXAuth) {
			int errorCode = getIntent().getIntExtra(PARAM_KEY_FROM_WX_ERROR_CODE, -1);
			String wxCode = getIntent().getStringExtra(PARAM_KEY_FROM_WX_CODE);

			// Merges in the intent that wxLogin stored before finishing, so its original extras
			// travel on with putExtras(getIntent()); keys present in both take the stored values.
			Intent wxIntent = App.getInstance().getWxIntent();
			if (wxIntent != null) {
				HBDebug.v("robin", "wxIntent != null");
				getIntent().putExtras(wxIntent);
			} else {
				HBDebug.v("robin", "wxIntent == null");
			}
			HBDebug.v("robin", "LoginActivity wx onCreate :" + getIntent().getStringExtra("type"));
			// WeChat auth result codes: 0 ok, -4 denied, -2 cancelled
			switch (errorCode) {
			case 0:
				loginByWxCode(wxCode);
				break;
			case -4:
				MaterialDialog denidedDialog = new MaterialDialog(this, MaterialDialog.Type.ONLY_TITLE);
				denidedDialog.setTitle(getString(R.string.wx_auth_denied));
				denidedDialog.setNegativeButtonText("确定");
				denidedDialog.show();
				break;
			case -2:
				MaterialDialog cancelDialog = new MaterialDialog(this, MaterialDialog.Type.ONLY_TITLE);
				cancelDialog.setTitle(getString(R.string.wx_auth_cancel));
				cancelDialog.setNegativeButtonText("确定");
				cancelDialog.show();
				break;
			}
		}
	}

	/**
	 * Trades the WeChat code for a session. A non-empty access token means the login completed:
	 * the nickname becomes mUsername so initAppData can match it among the contacts. Without a
	 * token, the WeChat name and avatar are saved and LoginSuccessByWxActivity continues with the
	 * current extras.
	 */
	private void loginByWxCode(String wxCode) {
		DialogShow.showUnCancleableRoundProcessDialog(this, getResources().getString(R.string.login_bywx_loading));
		WxAuth wxAuth = new WxAuth();
		wxAuth.code = wxCode;
		wxAuth.state = "STATE";

		Bratelin.sessionHelper.authenticateWithWxAuth(wxAuth, new NetDataLoaderCallback<Void>() {

			@Override
			public void onLoadDataFinished(Void object) {
				DialogShow.closeDialog();
				// The progress dialog is closed before either branch, and initAppData does not
				// reopen it.
				if (Session.accessToken() != null && Session.accessToken().length() > 0) {
					HBDebug.v("robin", "session:" + JsonParser.toJson(Session.getWxUserInfo()));
					if (Session.getWxUserInfo() != null) {
						mUsername = Session.getWxUserInfo().nickname;
					}
					initAppData();
				} else {
					if (Session.getWxUserInfo() != null) {
						AuthorizationManager.getInstance().saveUserName(Session.getWxUserInfo().nickname);
						AuthorizationManager.getInstance().saveUserAvatar(Session.getWxUserInfo().avatar);
					}
					Intent intent = new Intent(LoginActivity.this, LoginSuccessByWxActivity.class);
					intent.putExtras(getIntent());
					startActivity(intent);
					finish();
				}
			}
		}, new ErrorListener() {

			@Override
            public void onErrorOccured(HBException error) {
				DialogShow.closeDialog();
				// A null error falls back to the generic login_failed text.
				if (error == null) {
					HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
				} else {
                    HBToast.showToast(isInFront(), error.getMessage());
				}
			}
		});
	}

	private void setListener() {
		// A focused field shows no hint. When focus leaves, the hint is read back from the view's
		// tag, so each field given this listener needs a non-null tag.
		View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					((EditText) view).setHint("");
				} else {
					((EditText) view).setHint(view.getTag().toString());
				}
			}
		};
		mClearableUserName.setOnFocusChangeListener(mOnFocusChangeListener);
		mClearablePassword.setOnFocusChangeListener(mOnFocusChangeListener);
		mEtUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The saved avatar is shown only while the text equals the saved account exactly;
				// any other input, empty included, reverts to the launcher icon placeholder.
				String input = mEtUsername.getText().toString();
				if (!TextUtils.isEmpty(mAccount) && mAccount.equals(input) && !input.isEmpty()) {
					HBDebug.v("robin", "avatar is set " + mAccount + " " + input);
					mIvAvatar.setImageURI(Uri.parse(AuthorizationManager.getInstance().getUserAvatarLink()));
				} else {
					GenericDraweeHierarchy draweeHierarchy = mIvAvatar.getHierarchy();
					draweeHierarchy.setPlaceholderImage(R.drawable.ic_launcher);
					mIvAvatar.setHierarchy(draweeHierarchy);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		mWxLogin.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
				wxLogin();
			}
		});
		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The extras go on to RegisterActivity, and this activity finishes right after, so
				// REQUEST_CODE_REGISTER gets no result here.
				Intent intent = new Intent();
				intent.putExtras(getIntent());
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, REQUEST_CODE_REGISTER);
				finish();
			}
		});

		mTextViewForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToActivity(ForgetPasswordActivity.class);
			}
		});
	}

	private void findViews() {
		mTextViewCopyRight = (TextView) findViewById(R.id.tv_bratelin_copyright);
		mCenterScrollView = (ScrollView) findViewById(R.id.sl_center);
		mClearableUserName = (ClearableEditText) findViewById(R.id.clr_et_username);
		mClearablePassword = (ClearableEditText) findViewById(R.id.clr_et_password);
		mMainLayout = (ResizeLayout) findViewById(R.id.main_layout);
		mFootLayout = (RelativeLayout) findViewById(R.id.foot_container);
		mEtUsername = (EditText) findViewById(R.id.et_username);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		// Touching either field triggers the delayed scroll in onTouchListener.
		mEtUsername.setOnTouchListener(onTouchListener);
		mEtPassword.setOnTouchListener(onTouchListener);
		mIvAvatar = (SimpleDraweeView) findViewById(R.id.login_avatar);

		mEtUsername.setTag(getResources().getString(R.string.username_hint));
		mRegister = (TextView) findViewById(R.id.register);
		mTextViewForgetPassword = (TextView) findViewById(R.id.tv_find_password);
		HBDebug.v("robin", "Avatar:" + mType);
		// The saved account is prefilled only if it starts with a digit or contains '@'. For
		// example, a WeChat nickname saved by loginByWxCode that starts with a letter and has no
		// '@' only sets mAccount and is not typed into the field.
		if (mType == null) {
			mAccount = AuthorizationManager.getInstance().getUserName();
			String avaterLink = AuthorizationManager.getInstance().getUserAvatarLink().trim();
			if (avaterLink != null && avaterLink.length() > 0) {
				HBDebug.v("robin", "Avatar: isSet");
				mIvAvatar.setImageURI(Uri.parse(AuthorizationManager.getInstance().getUserAvatarLink()));
			}
			if (mAccount != null && !mAccount.isEmpty()) {
				char first = mAccount.charAt(0);
				if ((first >= '0' && first <= '9') || mAccount.contains("@")) {
					mEtUsername.setText(mAccount);
					// Puts the cursor after the last character.
					mEtUsername.setSelection(mAccount.length());
				}
			}
		}
		mEtPassword.setTag(getResources().getString(R.string.password_hint));
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mWxLogin = (LinearLayout) findViewById(R.id.btn_wx_login);
		mWxIcon = (TextView) findViewById(R.id.wx_icon);
		mWxIcon.setTypeface(App.getInstance().getCommnonTypeface());
		mWxIcon.setText(Html.fromHtml("&#xe63d"));

		// Cannot be dismissed by touching outside it or by Back; the key listener returns false,
		// so it consumes no keys itself.
		loginDialog = new ProgressDialog(this);
		loginDialog.setIndeterminate(true);
		loginDialog.setMessage(getString(R.string.login_loading));
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.setCancelable(false);
		loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity rather than a field hides the keyboard and drops focus
		// from both fields, which lets their hints return.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				mEtUsername.clearFocus();
				mEtPassword.clearFocus();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns false so the field still handles the touch and takes focus. The 300 ms delay gives
	 * the keyboard time to open and the layout to shrink. ScrollView clamps scrollTo, so y 1000
	 * scrolls as far down as the content allows.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			changeScrollView();
			return false;
		}

		private void changeScrollView() {
			mClearablePassword.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCenterScrollView.scrollTo(0, 1000);
				}
			}, 300);
		}
	};

	ProgressDialog loginDialog = null;

	/**
	 * The empty checks use trimmed text, but the untrimmed values are sent. Input of "  " shows
	 * username_not_null, while " bob " is authenticated with its spaces.
	 */
	private void login() {
		InputMethodManager imm = (InputMethodManager) mInstance.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
		this.mPassword = mEtPassword.getEditableText().toString();
		this.mUsername = mEtUsername.getEditableText().toString();

		if (mUsername.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.username_not_null));
		} else if (mPassword.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.password_not_null));
		} else {
			// This dialog stays open on success; it is closed by loadDataSuccess or by an
			// initAppData or getUserInfo error handler.
			DialogShow.showUnCancleableRoundProcessDialog(this, getResources().getString(R.string.login_loading));

			Bratelin.sessionHelper.authenticateWithUser(mUsername, mPassword, new NetDataLoaderCallback<Void>() {

				@Override
				public void onLoadDataFinished(Void object) {
					// The name is saved before initAppData so the next launch can prefill it in
					// findViews.
					AuthorizationManager.getInstance().saveUserName(mUsername);
					initAppData();
				}
			}, new ErrorListener() {

				@Override
				public void onErrorOccured(HBException error) {
					DialogShow.closeDialog();
					if (error == null) {
                        HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
					} else {
                        HBToast.showToast(isInFront(), error.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Without WeChat installed, a dialog offers a store page. Otherwise the current intent is
	 * stored in App so checkWxAuth can merge its extras back, the userinfo-scope auth request is
	 * sent, and this activity finishes.
	 */
	private void wxLogin() {
		if (!App.getInstance().getWxApi().isWXAppInstalled()) {
			MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
			dialog.setTitle(getString(R.string.wx_unintalled));
			dialog.setMessage(getString(R.string.wx_unintalled_info));
			dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
				public void onClick() {
					Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.mm");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}

			});
			dialog.show();
		} else {
			App.getInstance().setWxIntent(getIntent());
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "none";
			App.getInstance().getWxApi().sendReq(req);
			finish();
		}
	}

	/**
	 * An empty contact list goes straight to getUserInfo. Otherwise the user is found by name when
	 * mUsername is set, else by Session.userId when that is non-zero. For example, a WeChat login
	 * with no nickname and user id 42 matches a contact with id 42 and goes to loadDataSuccess. A
	 * name that finds no match does not fall back to the id, and ends in getUserInfo.
	 */
	private void initAppData() {
		Bratelin.userHelper.getUserContact(new NetDataLoaderCallback<List<User>>() {

			@Override
			public void onLoadDataFinished(List<User> object) {
				if (object.isEmpty()) {
					getUserInfo();
				} else {
					HBDebug.v("robin", "UserName1:" + mUsername);
					HBDebug.v("robin", "UserName2:" + Session.userId());
					boolean isHaveUser = false;
					if (mUsername != null) {
						for (User user : object) {
							if (mUsername.equals(user.getName())) {
								isHaveUser = true;
								break;
							}
						}
					} else if (Session.userId() != 0) {
						for (User user : object) {
							if (Session.userId() == user.getUserId()) {
								isHaveUser = true;
								break;
							}
						}
					}
					if (isHaveUser) {
						loadDataSuccess();
					} else {
						getUserInfo();
					}
				}
			}

		}, new ErrorListener() {
			@Override
            public void onErrorOccured(HBException error) {
				// Any failure closes the progress dialog and offers a retry through
				// showFailedAlert.
				DialogShow.closeDialog();
				showFailedAlert();
			}
		});
	}

	private void getUserInfo() {
		// The fetched User is not read here; a successful load alone leads to loadDataSuccess.
		Bratelin.userHelper.getUser(new NetDataLoaderCallback<User>() {

			@Override
			public void onLoadDataFinished(User object) {
				loadDataSuccess();
			}

		}, new ErrorListener() {
			@Override
            public void onErrorOccured(HBException error) {
				DialogShow.closeDialog();
				showFailedAlert();
			}
		});
	}

	private void showFailedAlert() {
		// The guard keeps repeated failures from stacking alerts. Retry reruns the whole
		// initAppData chain, and Cancel logs the account out.
		if ((mAlertDialog == null) || !mAlertDialog.isShowing()) {
			mAlertDialog = HBUtils.getDialogBuilder(this).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.login_init_failed).setPositiveButton(
					R.string.retry, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							initAppData();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					AuthorizationManager.getInstance().logout();
				}
			}).create();
			mAlertDialog.show();
		}
	}

	/**
	 * Reached only after authentication and data loading. It closes the progress dialog, records
	 * the success event, and saves the current user's medium avatar when ContactsManager2 knows
	 * that user. It then requests notice and config data and opens MainActivity with all current
	 * extras.
	 */
	private void loadDataSuccess() {
		DialogShow.closeDialog();
		HBToast.showToast(isInFront(), getResources().getString(R.string.login_successful));
		MobclickAgent.onEvent(mInstance, "user_login_succeed");
		User user = ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId());
		if (user != null) {
			AuthorizationManager.getInstance().saveUserAvatar(user.getAvatar().getMediumLink());
		}
		HBUtils.requestNotice();
		HBUtils.requestConfigData();

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(getIntent());
		mType = getIntent().getStringExtra("type");
		String account = getIntent().getStringExtra("account");
		if (mType != null
				&& mType.equals(TYPE_LOGIN)
				&& account != null
				&& account.equals(mEtUsername.getText().toString())) {
			SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", true);
		}
		HBDebug.v("robin", "loadDataSuccess invite:" + mType + " " + account + " " + mEtUsername.getText().toString());
		startActivity(intent);
		// Through the finish override this also closes every activity tracked by
		// HBActivityManager.
		this.finish();

	}

	@Override
	public void finish() {
		super.finish();
		HBActivityManager.getInstance().closeAllActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
        // Logs a view event on every resume, not only the first.
        EventLogAgent.insertEventLog("v4_account_login_view");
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

	/**
	 * Asks before adding the desktop shortcut; Cancel does nothing.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = HBUtils.getDialogBuilder(this);
		builder.setMessage(getString(R.string.add_shortcut_confirm));
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HBUtils.addShortcutToDesktop(LoginActivity.this);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * outMetrics.heightPixels 只包括了底部导航栏以上的屏幕高度
	 */
	private void setKeyboardDiff() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Before API 17 getRealMetrics is unavailable and the difference stays 100. From API 17
		// on, a real height of 1920 and a usable height of 1794 give 126. Adding a keyboard_diff
		// of 50 px then yields 176.
		int usableHeight = outMetrics.heightPixels;
		int diff = 100;
		if (Build.VERSION.SDK_INT >= 17) {
			getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
			int realHeight = outMetrics.heightPixels;
			diff = realHeight - usableHeight;
			HBDebug.v("robin", "usableHeight:" + usableHeight + " realHeight:" + realHeight);
		}
		mKeyBoardDiff = diff + getResources().getDimensionPixelSize(R.dimen.keyboard_diff);
		HBDebug.v("robin", "mKeyBoardDiff:" + mKeyBoardDiff);
	}
}
