/*
 * Runs the sign-in screen: username and password login, WeChat authorization login, trial-user
 * login, and forwarding to registration, all of which end by loading contacts and opening the next
 * screen. Password login goes from login() through the auth callback to doLogin(). doLogin()
 * either sends the user to LoginValidateActivity or saves the session and calls bind() or
 * initAppData(). The validation result comes back through onActivityResult to loginWithCaptchaCode
 * or loginWithWitness, which reuse mUsername and mPassword from login() and feed doLogin() again.
 * Error toasts are gated by isInFront(), which onResume and onPause keep current.
 */
package com.bratelin.ui.activity.account.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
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
import com.bratelin.config.AppConstants;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.LoginCallBackResult;
import com.bratelin.model2.MobileInitResult;
import com.bratelin.model2.User;
import com.bratelin.model2.post.WxAuth;
import com.bratelin.tools.AppUpdateUtil;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.ForgetPasswordActivity;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.ui.activity.account.bind.BindAccountNewActivity;
import com.bratelin.ui.activity.account.register.RegisterActivity;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;
import com.bratelin.view.DialogUtils;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.ResizeLayout;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Session;
import com.jalsalio.sdk.domain.Version;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag used by the LogUtil calls in this class.
     */
    public static final String TAG = LoginActivity.class.getSimpleName();

    //登录注册类型
    private String mType;
    /*空间ID*/
    public static final String PARAM_KEY_SPACE_ID = "space_id";
    /*邀请码*/
    public static final String PARAM_KEY_INVITE_CODE = "invite_code";

    /**
     * Intent extra read in onCreate: TYPE_REGISTER forwards to RegisterActivity, TYPE_LOGIN
     * prefills the username from PARAM_KEY_ACCOUNT, and null runs checkWxAuth instead;
     * loadDataSuccess reads it again to decide the video-guide flag.
     */
    public static final String PARAM_KEY_TYPE = "type";

    /**
     * Account prefilled under TYPE_LOGIN; if it still equals the typed username when loading
     * succeeds, loadDataSuccess sets isShowVideoGuide.
     */
    public static final String PARAM_KEY_ACCOUNT = "account";

    /**
     * Boolean extra that makes checkWxAuth act; without it the two extras below are ignored.
     */
    public static final String PARAM_KEY_FROM_WX_AUTH = "fromWXAuth";

    /**
     * Read with default -1, which matches none of the switch cases in checkWxAuth, so a missing
     * code shows nothing.
     */
    public static final String PARAM_KEY_FROM_WX_ERROR_CODE = "wxErrorCode";

    /**
     * Authorization code passed to loginByWxCode when the error code is ERR_OK.
     */
    public static final String PARAM_KEY_FROM_WX_CODE = "wxCode";

    /**
     * When true, onCreate shows the authentication-error dialog right away.
     */
    public static final String EXTRA_LOGOUT_KEY = "isLogout";

    /**
     * Action set by startByTrialUser; when it matches, onCreate skips reading isLoginedUser and
     * initData hides the "or" and try-it views.
     */
    public static final String ACTION_FROM_TRIAL_USER = "com.bratelin.action.login.trial_user";
    private boolean isActionFromTrialUser = false;

    /**
     * Action set only by loginFromBind and checked by checkActionToLogin, which then sets
     * isActionFromBind so doLogin calls bind() before loading data.
     */
    private static final String ACTION_FROM_LOGIN_BIND = "com.bratelin.action.login.bind";
    /**
     * Username extra that checkActionToLogin copies into the username field before auto-clicking
     * login.
     */
    public static final String EXTRA_KEY_LOGIN_BIND_USERNAME = "EXTRA_KEY_LOGIN_BIND_USERNAME";
    /**
     * Password extra that checkActionToLogin copies into the password field.
     */
    public static final String EXTRA_KEY_LOGIN_BIND_PASSWORD = "EXTRA_KEY_LOGIN_BIND_PASSWORD";

    //根页面
    private ResizeLayout mMainLayout;
    /**
     * Scrolled by the delayed runnable in onTouchListener when an input field is touched.
     */
    private ScrollView mCenterScrollView;
    //最底部控件的容器
    private RelativeLayout mFootLayout;

    /**
     * Alias of this, used where dialogs and analytics need the activity from inside inner classes.
     */
    private final LoginActivity mInstance = this;
    /**
     * Source of mUsername at login time; also compared with mAccount on every text change to pick
     * the avatar.
     */
    private EditText mEtUsername;
    private EditText mEtPassword;
    //登录按钮
    private Button mBtnLogin;
    //用户名,密码
    private String mUsername;
    /**
     * Captured in login() and reused unchanged by loginWithCaptchaCode and loginWithWitness, so
     * those retries send the same credentials.
     */
    private String mPassword;
    //上次登录保存的账号
    private String mAccount;
    /**
     * Bind credentials taken from the intent by checkActionToLogin; they reach the server only
     * through the fields they are copied into.
     */
    private String mActionLoginUserName;
    private String mActionLoginPassword;
    //用户头像
    private SimpleDraweeView mIvAvatar;
    //邮箱,电话,密码
    private ClearableEditText mClearableUserName;
    /**
     * Gets the same focus listener as mClearableUserName, so its hint swaps with its tag.
     */
    private ClearableEditText mClearablePassword;
    //试用
    private TextView mTryIt;
    //忘记密码
    private TextView mTextViewForgetPassword;
    //微信登录
    private LinearLayout mWxLogin;
    /**
     * Uses the app's common typeface so the HTML entity set in findViews renders as an icon glyph.
     */
    private TextView mWxIcon;
    //注册
    private TextView mRegister;
    //类型：注册或登录
    public static final String TYPE_REGISTER = "register";
    /**
     * Value of PARAM_KEY_TYPE that keeps this screen open with the account field prefilled.
     */
    public static final String TYPE_LOGIN = "login";
    //OR
    private View mOrTextView;
    //通人登录
    private View mTongRenLogin;
    /**
     * Hidden by the resize listener in findViews while the keyboard shrinks the layout.
     */
    private TextView mTextViewCopyRight;

    /**
     * 从登录注册页面跳转请求码
     */
    public static final int REQUEST_CODE_REGISTER = 1000;
    /**
     * Loaded from the isLoginedUser preference only for non-trial launches; true hides the "or"
     * and try-it views in initData.
     */
    private boolean mIsLoginOrRegister;
    /**
     * Kept so showFailedAlert can tell whether its dialog is already showing and avoid stacking a
     * second one.
     */
    private AlertDialog mAlertDialog;

    /**
     * Lets an already running instance receive loginFromBind requests.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent() calls in checkActionToLogin see the new
        // action and extras instead of the launch intent.
        setIntent(intent);
        checkActionToLogin();
    }

    /**
     * Order matters here: mType is read before findViews because findViews prefills the saved
     * account only when mType is null, and findViews must run before setListener and
     * checkActionToLogin-style code touches the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上将状态栏颜色着为半透明
            // Alpha 64 of 255 gives a black status bar at about 25% opacity.
            getWindow().setStatusBarColor(Color.argb(64, 0, 0, 0));
        }
        if (getIntent() != null) {
            mType = getIntent().getStringExtra(PARAM_KEY_TYPE);//获取登录注册类型
        }
        Intent intent = getIntent();
        // A trial launch leaves mIsLoginOrRegister false, so the trial entry points are hidden
        // only by the action check in initData.
        isActionFromTrialUser = ACTION_FROM_TRIAL_USER.equals(intent.getAction());
        if (!isActionFromTrialUser) {
            mIsLoginOrRegister = SharedPreferenceUtil.getInstance().getBoolean("isLoginedUser");//是否曾经登录过
        }


        //寻找界面元素
        findViews();
        //设置监听器
        setListener();
        //被登出时弹出提示
        boolean isLogout = intent.getBooleanExtra(LoginActivity.EXTRA_LOGOUT_KEY, false);
        // Logged-out users see the network authentication dialog on top of the login form.
        if (isLogout) {
            DialogUtils.showResultDialog(mInstance, App.getInstance().getString(R.string.network_authentication_title), App.getInstance().getString(R.string.network_authentication_error));
        }
        // 添加桌面快捷图标
        if (HBUtils.isFirstLauncher()) {
            // Runs only when HBUtils reports the first launch, so the shortcut is not added on
            // later visits.
            HBUtils.addShortcutToDesktop(this);
        }

        setKeyboardDiff();

        //跳转至注册页
        HBDebug.v("dbg", "Login2 OnBindData invite:" + mType);
        // The Wx auth check runs only on the null-type branch, so a register or login type intent
        // never triggers loginByWxCode.
        if (mType != null) {
            if (mType.equals(TYPE_REGISTER)) {
                Intent registerIntent = new Intent();
                // Copies every extra, such as space id and invite code, so the register screen
                // receives them; this screen then finishes.
                registerIntent.putExtras(getIntent());
                registerIntent.setClass(this, RegisterActivity.class);
                startActivity(registerIntent);
                finish();
            } else if (mType.equals(TYPE_LOGIN)) {
                // Prefill from the caller; a null account extra sets an empty field.
                mEtUsername.setText(getIntent().getStringExtra(PARAM_KEY_ACCOUNT));
            }
        } else {
            checkWxAuth();
        }
        // Runs on every branch, including the one that already called finish().
        checkVersionUpdate();//检查版本更新
        initData();
    }

    /**
     * Both the "or" label and the try-it link are GONE when the launch is a trial action or the
     * user has logged in before, and VISIBLE otherwise.
     */
    private void initData() {
        findViewById(R.id.tv_or).setVisibility((isActionFromTrialUser || mIsLoginOrRegister) ? View.GONE : View.VISIBLE);
        findViewById(R.id.try_it).setVisibility((isActionFromTrialUser || mIsLoginOrRegister) ? View.GONE : View.VISIBLE);
    }

    /**
     * Entry point for the bind flow: the extras are picked up by checkActionToLogin through
     * onNewIntent, which submits the login automatically.
     */
    public static void loginFromBind(Context context, String username, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setAction(ACTION_FROM_LOGIN_BIND);
        intent.putExtra(EXTRA_KEY_LOGIN_BIND_USERNAME, username);
        intent.putExtra(EXTRA_KEY_LOGIN_BIND_PASSWORD, password);
        context.startActivity(intent);
    }

    /**
     * Fills both fields from the bind extras and calls performClick, which reaches login() through
     * the listener set in setListener; it needs findViews and setListener to have run already.
     */
    private void checkActionToLogin() {
        if (ACTION_FROM_LOGIN_BIND.equals(getIntent().getAction())) {
            // The keyboard is hidden first because the form is submitted without user typing.
            KeyBoardUtils.hideKeyBoard(this);
            isActionFromBind = true;
            mActionLoginUserName = getIntent().getStringExtra(EXTRA_KEY_LOGIN_BIND_USERNAME);
            mActionLoginPassword = getIntent().getStringExtra(EXTRA_KEY_LOGIN_BIND_PASSWORD);
            mEtUsername.setText(mActionLoginUserName);
            mEtPassword.setText(mActionLoginPassword);
            LogUtil.d(TAG, "loginFromBind: username = " + mActionLoginUserName);
            mBtnLogin.performClick();
        }
    }

    /**
     * 微信授权页面返回后检查授权是否成功
     */
    private void checkWxAuth() {
        // Only intents flagged as coming back from Wx authorization are handled; others return
        // without effect.
        boolean isWxAuth = getIntent().getBooleanExtra(LoginActivity.PARAM_KEY_FROM_WX_AUTH, false);
        if (isWxAuth) {
            int wxAuthErrorCode = getIntent().getIntExtra(LoginActivity.PARAM_KEY_FROM_WX_ERROR_CODE, -1);
            String code = getIntent().getStringExtra(LoginActivity.PARAM_KEY_FROM_WX_CODE);

            // wxLogin stored the original launch intent in App before finishing; merging its
            // extras back keeps values such as type and account available to loadDataSuccess after
            // the round trip.
            Intent wxIntent = App.getInstance().getWxIntent();
            if (wxIntent != null) {
                HBDebug.v("dbg", "wxIntent != null");
                getIntent().putExtras(wxIntent);
            } else {
                HBDebug.v("dbg", "wxIntent == null");
            }
            HBDebug.v("dbg", "LoginActivity wx OnBindData :" + getIntent().getStringExtra("type"));

            // ERR_OK logs in with the code, denied or cancelled shows a one-button dialog, and any
            // other code, including the default -1, does nothing.
            switch (wxAuthErrorCode) {
                case SendAuth.Resp.ErrCode.ERR_OK:
                    //授权成功,进行登录操作
                    loginByWxCode(code);
                    break;
                case SendAuth.Resp.ErrCode.ERR_AUTH_DENIED:
                    //授权拒绝
                    final MaterialDialog dialog = new MaterialDialog(LoginActivity.this, MaterialDialog.Type.ONLY_TITLE);
                    dialog.setTitle(getString(R.string.wx_auth_denied));
                    dialog.setOnlyOneButton("确定", new MaterialDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case SendAuth.Resp.ErrCode.ERR_USER_CANCEL:
                    //授权取消
                    final MaterialDialog cancel = new MaterialDialog(LoginActivity.this, MaterialDialog.Type.ONLY_TITLE);
                    cancel.setTitle(getString(R.string.wx_auth_cancel));
                    cancel.setOnlyOneButton("确定", new MaterialDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            cancel.dismiss();
                        }
                    });
                    cancel.show();
                    break;
            }
        }
    }


    /**
     * 根据微信CODE登录
     *
     * @param code
     */
    private void loginByWxCode(String code) {
        // The uncancelable progress dialog is closed in both callbacks, so the user cannot
        // interact until the server answers.
        DialogShow.ShowUncancleableRoundProcessDialog(this, getResources().getString(R.string.login_bywx_loading));//显示登录进度框
        WxAuth wxAuth = new WxAuth();
        wxAuth.code = code;
        // Fixed state value sent with the code in the WxAuth body.
        wxAuth.state = "STATE";
        Bratelin.sessionHelper.authenticateWithWxAuth(wxAuth, new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                DialogShow.closeDialog();//关闭登录进度框
                // Refreshes the login state before the token check below reads the Session.
                AuthorizationManager.getInstance().checkLoginStatus();
                // A non-empty access token means the Wx account already maps to a user, so data
                // loading starts; otherwise the user must bind an account.
                if (com.jalsalio.sdk.Session.accessToken() != null && com.jalsalio.sdk.Session.accessToken().length() > 0) {
                    //已获取到token,登录成功
                    HBDebug.v("dbg", "session:" + JsonParser.toJson(com.jalsalio.sdk.Session.getWxUserInfo()));
                    if (com.jalsalio.sdk.Session.getWxUserInfo() != null) {
                        mUsername = com.jalsalio.sdk.Session.getWxUserInfo().nickname;
                    }
                    // Continues to the shared contact-loading step that every successful login
                    // path ends in.
                    initAppData();//初始化应用信息
                } else {
                    //未获取到token,进入绑定页面
                    if (com.jalsalio.sdk.Session.getWxUserInfo() != null) {
                        // The nickname and avatar are stored so the bind screen and later logins
                        // can show them even though no token was issued.
                        AuthorizationManager.getInstance().saveUserName(com.jalsalio.sdk.Session.getWxUserInfo().nickname);//设置微信用户的用户名为微信昵称
                        AuthorizationManager.getInstance().saveUserAvatar(com.jalsalio.sdk.Session.getWxUserInfo().avatar);//设置用户头像
                    }
                    // Sends the unregistered-Wx bind type; this screen stays open underneath.
                    toBindAccountActivity(BindAccountNewActivity.BIND_TYPE_WX_UN_RIGISTERED);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();//关闭框
                // A null exception falls back to the generic login-failed text; otherwise the
                // server message is shown.
                if (exception == null) {
                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                } else {
                    HBToast.showToast(isInFront(), exception.getMessage());
                }
            }
        });
    }

    /**
     * 跳到账户绑定页面
     */
    private void toBindAccountActivity(int bindType) {
        // The bind type is passed under a string key that BindAccountNewActivity reads.
        Intent intent = new Intent(this, BindAccountNewActivity.class);
        intent.putExtra("EXTRA_KEY_BIND_TYPE", bindType);
        startActivity(intent);
    }


    private boolean mIsBack = false;

    /**
     * 设置监听事件
     */
    private void setListener() {
        //用户名和密码输入框的提示文字更换
        View.OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
            // Each field's hint is cleared while it has focus and restored from the view's tag
            // when focus leaves, so the tag must hold the hint text.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setHint("");
                } else {
                    ((EditText) v).setHint(v.getTag().toString());
                }
            }
        };

        mClearableUserName.setOnFocusChangeListener(onFocusChangeListener);
        mClearablePassword.setOnFocusChangeListener(onFocusChangeListener);

        //检测用户名
        mEtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows the saved avatar only while the typed text exactly equals the saved account
            // mAccount; any other text, including a partial match, resets the placeholder.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取用户输入的用户名
                String usernameInput = mEtUsername.getText().toString();

                //和之前登录时保存的用户名进行比较
                if (!TextUtils.isEmpty(mAccount) && mAccount.equals(usernameInput) && !usernameInput.isEmpty()) {
                    // Parses whatever AuthorizationManager stores as the avatar link for the saved
                    // account.
                    mIvAvatar.setImageURI(Uri.parse(AuthorizationManager.getInstance().getUserAvatarLink()));
                } else {
                    GenericDraweeHierarchy gHierarchy = mIvAvatar.getHierarchy();
                    gHierarchy.setPlaceholderImage(R.drawable.ic_launcher);
                    mIvAvatar.setHierarchy(gHierarchy);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Button clicks, including the performClick from checkActionToLogin, all go through
        // login() and its validation.
        mBtnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mWxLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });

        //注册按钮被点击
        mRegister.setOnClickListener(new OnClickListener() {
            // Forwards every extra of this screen to registration, then finishes this screen.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtras(getIntent());
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                finish();
            }
        });

        // Trial login needs no typed credentials; it is keyed only by the device id.
        mTryIt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByTrialUser();
            }
        });
        mTextViewForgetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActivity(ForgetPasswordActivity.class);
            }
        });
    }

    /**
     * Returns the platform's ANDROID_ID string, used as the device key for trial login.
     */
    private String getDeviceId_2() {
        return Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Asks the server to create or fetch a trial account for this device, then hands the result to
     * the overload below.
     */
    private void loginByTrialUser() {
        DialogShow.ShowUncancleableRoundProcessDialog(this, getResources().getString(R.string.init_data));
        Bratelin.authHelper.loginMobileInit(getDeviceId_2(), new NetDataLoaderCallback<MobileInitResult>() {
            @Override
            public void onLoadDataFinished(MobileInitResult object) {
                DialogShow.closeDialog();
                loginByTrialUser(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                if (exception == null) {
                    // A null exception falls back to the mobile-init error text.
                    HBToast.showToast(isInFront(), getResources().getString(R.string.error_mobile_init));
                } else {
                    HBToast.showToast(isInFront(), exception.getMessage());
                }
            }
        });
    }

    /**
     * Order matters: the Session must be set and saved before user details are stored and notice
     * and config requests are sent, so later calls can use the new session.
     */
    private void loginByTrialUser(MobileInitResult result) {
        // Flags the stored account as a trial user.
        SharedPreferenceUtil.getInstance().putBoolean("isMobileInitUser", true);
        Session.set(result);
        Bratelin.authHelper.saveSession();
        AuthorizationManager.getInstance().saveUserNameByTrialUser(result.getUser().getName());
        AuthorizationManager.getInstance().saveUserAvatar(result.getUser().getAvatar());
        // Seeds the contact cache with the trial user so screens that read contacts can find them
        // without a contact fetch.
        ContactsManager2.getInstance().addUser(new User.Builder()
                .setUserId(result.getUser().getUserId())
                .setAvatar(result.getUser().getAvatar())
                .setName(result.getUser().getName()).build());
        HBUtils.requestNotice();
        HBUtils.requestConfigData();
        // Trial users skip contact loading and go to MarketPreInstallActivity with this screen's
        // extras, and this screen finishes.
        Intent intent = new Intent(this, MarketPreInstallActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * 寻找各个元素
     */
    private void findViews() {
        // Looks up every view the other methods use, prefills the saved account, and prepares
        // loginDialog; setListener depends on these fields being non-null.
        mTextViewCopyRight = (TextView) findViewById(R.id.tv_bratelin_copyright);
        mCenterScrollView = (ScrollView) findViewById(R.id.sl_center);
        mClearableUserName = (ClearableEditText) findViewById(R.id.clr_et_username);
        mClearablePassword = (ClearableEditText) findViewById(R.id.clr_et_password);
        mMainLayout = (ResizeLayout) findViewById(R.id.main_layout);
        mFootLayout = (RelativeLayout) findViewById(R.id.foot_container);
        mMainLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The first layout pass reports old sizes of 0, so it is skipped rather than
                // treated as a resize.
                if (oldh == 0 || oldw == 0) {
                    return;
                }
                if (h < oldh && (oldh - h) > 50) {
                    mTextViewCopyRight.setVisibility(View.INVISIBLE);
                } else {
                    mTextViewCopyRight.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);

        // The same listener on both fields scrolls the form up once the keyboard has had time to
        // appear.
        mEtUsername.setOnTouchListener(onTouchListener);
        mEtPassword.setOnTouchListener(onTouchListener);

        mIvAvatar = (SimpleDraweeView) findViewById(R.id.login_avatar);
        // The tag stores the hint text that the focus listener puts back when the field loses
        // focus.
        mEtUsername.setTag(getResources().getString(R.string.username_hint));
        mRegister = (TextView) findViewById(R.id.register);
        mOrTextView = findViewById(R.id.tv_or);
        mTryIt = (TextView) findViewById(R.id.try_it);
        mTextViewForgetPassword = (TextView) findViewById(R.id.tv_find_password);

        /**
         * 获取登录数据
         */
        HBDebug.v("dbg", "Avatar:" + mType);
        // Saved account and avatar are loaded only for plain launches; register and login type
        // launches get no prefill here.
        if (mType == null) {
            mAccount = AuthorizationManager.getInstance().getUserName();
            String avatar = AuthorizationManager.getInstance().getUserAvatarLink().trim();
            if (!TextUtils.isEmpty(avatar)) {
                mIvAvatar.setImageURI(Uri.parse(avatar));
            }
            if (mAccount != null && !mAccount.isEmpty()) {
                char c = mAccount.charAt(0);
                //第一个字符为数字或者账号中包含@
                if ((c >= '0' && c <= '9') || mAccount.contains("@")) {
                    mEtUsername.setText(mAccount);
                    mEtUsername.setSelection(mAccount.length());
                }
            }
        }

        mEtPassword.setTag(getResources().getString(R.string.password_hint));
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mWxLogin = (LinearLayout) findViewById(R.id.btn_wx_login);
        mWxIcon = (TextView) findViewById(R.id.wx_icon);
        mWxIcon.setTypeface(App.getInstance().getCommnonTypeface());
        // Shows the icon glyph from the common typeface set above.
        mWxIcon.setText(Html.fromHtml("&#xe63d"));

        // Uncancelable, indeterminate login progress dialog; its key listener returns false, so
        // key events pass to the dialog's default handling.
        loginDialog = new ProgressDialog(this, R.style.customProgressStyle);
        loginDialog.setIndeterminate(true);

        loginDialog.setMessage(getString(R.string.login_loading));
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return false;
            }
        });
    }


    /**
     * 触摸事件主要是响应软件盘以外的问题
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN outside the fields is handled; all events still go to the superclass.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        // A touch outside the inputs hides the keyboard and clears focus from both fields, which
        // also restores their hints through the focus listener.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mEtUsername.clearFocus();
            mEtPassword.clearFocus();
        }
        return super.onTouchEvent(event);
    }

    ProgressDialog loginDialog = null;

    /**
     * Validates before any network call: an empty or whitespace-only username shows its toast
     * first, then the password is checked; the untrimmed values are what get sent.
     */
    private void login() {
        KeyBoardUtils.hideKeyBoard(this);
        mPassword = mEtPassword.getEditableText().toString();
        mUsername = mEtUsername.getEditableText().toString();

        if (mUsername.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.username_not_null));
        } else if (mPassword.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.password_not_null));
        } else {
            DialogShow.ShowUncancleableRoundProcessDialog(this, getResources().getString(R.string.login_loading));//显示登录进度框
            Bratelin.authHelper.login(mUsername,
                    mPassword,
                    new NetDataLoaderCallback<LoginCallBackResult>() {
                        @Override
                        public void onLoadDataFinished(LoginCallBackResult object) {
                            doLogin(object);
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException exception) {
                            DialogShow.closeDialog();
                            // Error code 1000015 routes to LoginValidateActivity with
                            // isDoubleValidate false, and any other failure shows a toast.
                            if (exception != null && exception.getErrorCode() == 1000015) {
                                jumpToLoginValidateActivity(false);
                            } else {
                                if (exception == null) {
                                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                                } else {
                                    HBToast.showToast(isInFront(), exception.getMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * A null result does nothing. secondary_valid routes to validation with isDoubleValidate true,
     * and any other result stores the session and goes on to bind() or initAppData().
     */
    private void doLogin(LoginCallBackResult result) {
        if (result != null) {
            LogUtil.d(TAG, "doLogin: result = " + JsonParser.toJson(result));
            if (result.isSecondary_valid()) {
                DialogShow.closeDialog();
                jumpToLoginValidateActivity(true);
            } else {//正常登录现在的逻辑
                processLoginInfo(result);
                // Bind launches save the session first, then link the account before loading data.
                if (isActionFromBind) {
                    bind(result);
                } else {
                    initAppData();//初始化数据
                }
            }
        }
    }

    /**
     * The progress dialog stays open on success because loadDataSuccess closes it; on failure it
     * is closed here.
     */
    private void bind(LoginCallBackResult result) {
        Bratelin.userHelper.bind(new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                // Records the bind event before contact loading starts.
                EventLogAgent.insertEventLog("v4_account_wechat_login_bind");
                initAppData();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                if (exception == null) {
                    HBToast.showToast(isInFront(), getResources().getString(R.string.tips_message_bind_failed));
                } else {
                    HBToast.showToast(isInFront(), exception.getMessage());
                }
            }
        });
    }

    /**
     * Stores the whole login result as JSON in the Session, saves it, and saves the username as
     * typed.
     */
    private void processLoginInfo(LoginCallBackResult result) {
        Session.set(JsonParser.toJson(result));
        Bratelin.authHelper.saveSession();
        AuthorizationManager.getInstance().saveUserName(mUsername);
    }

    /**
     * 界面返回接收
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the keyboard for both fields, which may have focus again after returning.
        KeyBoardUtils.hideKeyBoard(this, mEtUsername, mEtPassword);
        if (resultCode == LoginValidateActivity.RESULT_CODE_DOUBLE_LOGIN_VALIDATE) {
            String code = data.getStringExtra("EXTRA_KEY_CAPTCHA_CODE");
            // Retries with the captcha code, using the credentials kept from login().
            loginWithCaptchaCode(code);
        } else if (resultCode == LoginValidateActivity.RESULT_CODE_LOGIN_LIMIT) {
            String imageWitness = data.getStringExtra("EXTRA_KEY_IMAGE_WITNESS");
            String imageCode = data.getStringExtra("EXTRA_KEY_IMAGE_CODE");
            // Retries with the image witness and image code from the validation screen.
            loginWithWitness(imageWitness, imageCode);
            LogUtil.d(TAG, "onActivityResult: imageWitness = " + imageWitness);
            LogUtil.d(TAG, "onActivityResult: imageCode  = " + imageCode);
        }
    }

    /**
     * Same error handling as login(), except that no error code opens the validation screen again.
     */
    private void loginWithCaptchaCode(String code) {
        DialogShow.ShowUncancleableRoundProcessDialog(this, getResources().getString(R.string.login_loading));//显示登录进度框
        Bratelin.authHelper.loginWithCaptchaCode(mUsername,
                mPassword,
                code,
                new NetDataLoaderCallback<LoginCallBackResult>() {
                    @Override
                    public void onLoadDataFinished(LoginCallBackResult object) {
                        doLogin(object);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException exception) {
                        DialogShow.closeDialog();
                        if (exception == null) {
                            HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                        } else {
                            HBToast.showToast(isInFront(), exception.getMessage());
                        }
                    }
                });
    }

    /**
     * Same flow as loginWithCaptchaCode, but sends the image witness and code pair.
     */
    private void loginWithWitness(String imageWitness, String imageCode) {
        DialogShow.ShowUncancleableRoundProcessDialog(this, getResources().getString(R.string.login_loading));//显示登录进度框
        Bratelin.authHelper.loginWithValidateInfo(mUsername,
                mPassword,
                imageWitness,
                imageCode,
                new NetDataLoaderCallback<LoginCallBackResult>() {
                    @Override
                    public void onLoadDataFinished(LoginCallBackResult object) {
                        doLogin(object);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException exception) {
                        DialogShow.closeDialog();
                        if (exception == null) {
                            HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                        } else {
                            HBToast.showToast(isInFront(), exception.getMessage());
                        }
                    }
                });
    }

    /**
     * Request code for LoginValidateActivity; onActivityResult does not check it.
     */
    public static final int REQ_CODE_LOGIN_VALIDATE = 200;

    /**
     * Closes any progress dialog first, since callers may come straight from an error or from
     * doLogin.
     */
    private void jumpToLoginValidateActivity(boolean isDoubleValidate) {
        DialogShow.closeDialog();
        Intent intent = new Intent(this, LoginValidateActivity.class);
        // The typed username is passed as the phone value for the validation screen.
        intent.putExtra("EXTRA_KEY_PHONE", mUsername);
        intent.putExtra("EXTRA_KEY_IS_DOUBLE_VALIDATE", isDoubleValidate);
        startActivityForResult(intent, REQ_CODE_LOGIN_VALIDATE);
    }

    /**
     * With the Wx app installed, this screen stores its intent in App, sends the authorization
     * request and finishes; checkWxAuth reads the result extras when the screen is opened again
     * with them.
     */
    private void wxLogin() {
        if (App.getInstance().getWxApi().isWXAppInstalled()) {
            App.getInstance().setWxIntent(getIntent());
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for profile access, which is where the nickname and avatar used
            // in loginByWxCode come from.
            req.scope = "snsapi_userinfo";
            req.state = "none";
            App.getInstance().getWxApi().sendReq(req);
            finish();
        } else {
            // Without the Wx app, a dialog offers a download page; the positive button opens it in
            // a viewer.
            final MaterialDialog dialog = new MaterialDialog(LoginActivity.this, MaterialDialog.Type.NORMAL);
            dialog.setTitle(getString(R.string.wx_unintalled));
            dialog.setMessage(getString(R.string.wx_unintalled_info));
            dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                @Override
                public void onClick() {
                    Uri uri = Uri
                            .parse("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.mm");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
            dialog.show();
        }
    }


    /**
     * Set only by checkActionToLogin; true makes doLogin call bind() before initAppData.
     */
    private boolean isActionFromBind = false;

    /**
     * Final step shared by the password, bind and Wx logins: fetch contacts, then either go to
     * loadDataSuccess or show the retry alert.
     */
    private void initAppData() {
        Bratelin.multiRequestHelper.getContact(new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                loadDataSuccess();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                showFailedAlert();
            }
        });
    }

    private void showFailedAlert() {
        // Read as isFinishing() or (dialog exists and is showing), so a finishing activity or an
        // open alert both skip creating another.
        if (isFinishing() || mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }
        mAlertDialog = HBUtils.getDialogBuilder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.login_init_failed)
                .setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Retry runs the contact fetch again and may bring this alert back
                                // if it fails again.
                                initAppData();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Cancel discards the session just stored.
                                AuthorizationManager.getInstance().logout();
                            }
                        }).create();
        mAlertDialog.show();
    }

    /**
     * 登录成功数据加载完成事件
     */
    private void loadDataSuccess() {
        // Refreshes the login state before reading the current user id below.
        AuthorizationManager.getInstance().checkLoginStatus();
        DialogShow.closeDialog();
        // The user is looked up in the contact cache filled by initAppData; if it is missing, the
        // avatar is not updated and the user counts as unbound.
        User user = ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId());
        LogUtil.d(TAG, "loadDataSuccess: user = " + user);
        if (user != null) {
            AuthorizationManager.getInstance().saveUserAvatar(user.getAvatar());
        }
        // Users without a non-wechat account have their stored data and contacts cleared and are
        // sent to bind with the registered-Wx type.
        if (!isUserBinded(user)) {
            AuthorizationManager.getInstance().clearUserInSharedPreference();
            ContactsManager2.getInstance().clear();
            toBindAccountActivity(BindAccountNewActivity.BIND_TYPE_WX_RIGISTERED);
        } else {
            MobclickAgent.onEvent(mInstance, "user_login_succeed");
            HBUtils.requestNotice();
            HBUtils.requestConfigData();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent());
            // Reread from the current intent, which checkWxAuth may have filled with the extras of
            // the launch intent.
            mType = getIntent().getStringExtra(LoginActivity.PARAM_KEY_TYPE);
            String account = getIntent().getStringExtra(LoginActivity.PARAM_KEY_ACCOUNT);
            if (mType != null && mType.equals(LoginActivity.TYPE_LOGIN) && account != null && account.equals(mEtUsername.getText().toString())) {
                SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", true);
            }

            HBDebug.v("dbg", "loadDataSuccess invite:" + mType + " " + account + " " + mEtUsername.getText().toString());
            // Extras are forwarded to MainActivity, then finish() also closes the other tracked
            // activities.
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true if any linked account has a type other than "wechat": [wechat, phone] is true,
     * [wechat] is false, and a null user or empty list is false.
     */
    private boolean isUserBinded(User user) {
        if (user == null || HBUtils.isEmpty(user.getUserAccounts())) {
            return false;
        }
        List<User.UserAccount> userAccounts = user.getUserAccounts();
        LogUtil.d(TAG, "isUserBinded: userAccounts = " + JsonParser.toJson(userAccounts));
        for (User.UserAccount userAccount : userAccounts) {
            if ("wechat".equals(userAccount.getType())) {
                continue;
            }
            return true;
        }
        return false;
    }


    @Override
    public void finish() {
        super.finish();
        HBActivityManager.getInstance().closeAllActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        insertEventLog("v4_account_login_view");
        mIsInFront = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInFront = false;
    }

    /**
     * Starts true so toasts raised before the first onResume are still shown.
     */
    private boolean mIsInFront = true;
    /**
     * Set by setKeyboardDiff from the dimension resource plus the computed status bar height.
     */
    private int mKeyBoardDiff = 0;

    /**
     * The value is the real display height minus the usable height, plus the keyboard_diff
     * dimension: real 1920 and usable 1794 give 126; below API 17 a fixed 100 is used.
     */
    private void setKeyboardDiff() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int statusBarHeight = 0;
        int usableHeight = dm.heightPixels;

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            }
            statusBarHeight = dm.heightPixels - usableHeight;
        } else {
            statusBarHeight = 100;
        }
        mKeyBoardDiff = getResources().getDimensionPixelSize(R.dimen.keyboard_diff) + statusBarHeight;
    }

    /**
     * Returns false so the field still gets the touch for focus and cursor placement.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            changeScrollView();
            return false;
        }

        private void changeScrollView() {
            // The 300 ms delay lets the keyboard open first; scrolling to y 1000 is clamped by
            // ScrollView to its content, which brings the lower fields and button into view.
            mClearablePassword.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCenterScrollView.scrollTo(0, 1000);
                }
            }, 300);
        }
    };

    /**
     * Passed to HBToast so toasts are shown only while this screen is resumed.
     */
    public boolean isInFront() {
        return mIsInFront;
    }

    /**
     * Only the btn_tongren_login id is handled; every other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_tongren_login:
                loginByTongRen();
                break;

            default:
                break;
        }
    }

    /**
     * Checks for an update only when NEED_FORCE_UDDATE is false; errors are ignored, and no dialog
     * is shown once the screen is finishing.
     */
    private void checkVersionUpdate() {
        if (!AppConstants.NEED_FORCE_UDDATE) {
            Bratelin.upgradeHelper.getUpdate(new NetDataLoaderCallback<Version>() {
                @Override
                public void onLoadDataFinished(Version version) {
                    if (version != null && !isFinishing()) {
                        AppUpdateUtil util = new AppUpdateUtil(LoginActivity.this, version);
                        Dialog dialog = util.createUpdateDialog();
                        dialog.show();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException exception) {

                }
            });
        }
    }

    /**
     * Opens LoginByTongRenActivity on top without finishing this screen.
     */
    private void loginByTongRen() {
        startActivity(new Intent(this, LoginByTongRenActivity.class));
    }

    /**
     * Plain launch: with no type or action, the saved account is prefilled and the Wx check runs.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers outside an activity context start the trial launch.
     */
    public static void startByTrialUser(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        intent.setAction(ACTION_FROM_TRIAL_USER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
