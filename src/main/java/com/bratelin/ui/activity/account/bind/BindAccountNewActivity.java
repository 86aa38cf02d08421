/*
 * Drives the screen that links a WeChat sign-in to a phone account, in one of two modes chosen by
 * an intent extra. In the default mode the user binds an existing phone number with an SMS code
 * and sets a password. In the other mode the user registers a new account with the WeChat nickname
 * and then binds it. Both paths close with the same steps: a shared progress dialog, saving the
 * session, loading contacts, then opening MainActivity. A Timer and a WeakHandler run a 60-second
 * countdown on the auth-code button, and the account is logged out on stop unless the screen is
 * leaving for another screen of the flow.
 */
package com.bratelin.ui.activity.account.bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.bratelin.model2.ActiveUser;
import com.bratelin.model2.LoginCallBackResult;
import com.bratelin.model2.User;
import com.bratelin.model2.post.WxAuth;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.WeakHandler;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.account.register.OnResultListener;
import com.bratelin.ui.activity.account.register.RegisterInteractorImpl;
import com.bratelin.ui.activity.account.register.SimpleTextChangeWatcher;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Session;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The clicks, the countdown and the onStop logout share the bind-type, countdown and exit fields
 * declared here and at the end of the class.
 */
public class BindAccountNewActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_KEY_BIND_TYPE = "EXTRA_KEY_BIND_TYPE";
    /**
     * This is also the default when the intent carries no EXTRA_KEY_BIND_TYPE. It selects the
     * bind-existing-phone path.
     */
    public static final int BIND_TYPE_WX_RIGISTERED = 0;
    public static final int BIND_TYPE_WX_UN_RIGISTERED = 1;
    private final ArrayList<EditText> editTextList = new ArrayList<EditText>(3);
    private ClearableEditText mClearableEditTextPhone;
    private ClearableEditText mClearableEditTextAuthCode;
    private ClearableEditText mClearableEditTextPassword;
    private EditText mEditTextPhone;
    private EditText mEditTextCode;
    private EditText mEditTextPassword;
    private TextView mTextViewRetrieveAuthCode;
    private Button mBindNewAccountButton;
    private Button mBindAccountExistButton;
    private View mBindAccountExistView;
    private SimpleTextChangeWatcher mSimpleTextChangeWatcher;
    private String mAccount;
    private SimpleDraweeView mWxAvatar;
    private TextView mWeixinNickname;
    /**
     * This is read only after parseIntent has run, so it fixes the layout choices in initView and
     * the click routing for the life of the screen.
     */
    private int mBindType = BIND_TYPE_WX_RIGISTERED;
    /**
     * onStop logs out while this is true. onResume sets it back to true each time, and it is
     * cleared only just before moving to BindAccountExistActivity or MainActivity.
     */
    private boolean mIsExitApp = true;
    /**
     * These hold the last submitted values. initLoginInfo later reads phone to save the user name,
     * so each bind handler assigns it before any network call.
     */
    String phone ;
    String code;
    String password;
    private TextView mReturnToLogin;

    /**
     * Each message's what is the remaining second count sent by CountTimerTask. For example, the
     * first tick sends 60 and shows the 60-second label with the button disabled. Sixty ticks
     * later it sends 0, which re-enables the button with the retry text. A what of -1 only
     * restores the initial enabled state.
     */
    private WeakHandler mCountDownHandler = new WeakHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                updateAcquireButtonState(true, getString(R.string.retrieve_auth_code));
            } else if (msg.what < 1) {
                //倒计时到0要做的事
                if (countDownTask != null) {
                    // Cancelling and nulling the task, then restoring count to 60, lets the next
                    // code request start a fresh 60-second run.
                    countDownTask.cancel();
                    countDownTask = null;
                    count = COUNNT_DEFAULT;
                }
                updateAcquireButtonState(true, getString(R.string.retrieve_auth_code_again));
                // Once cleared, the phone watcher in initView is allowed to control the button's
                // state again.
                isTimerRunning = false;
            } else {
                // The label shows msg.what as it was received. The post-decrement does not change
                // what is displayed.
                updateAcquireButtonState(false, "剩余" + (msg.what--) + "秒");
            }
        }
    };
    private AlertDialog mAlertDialog;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login_bind_to_wx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseIntent must run before initView, because initView reads mBindType to pick
        // visibility, button text and watchers.
        parseIntent();
        initUserData();
        initView();
    }

    private void initUserData() {
        mAccount = AuthorizationManager.getInstance().getUserName();
    }

    private void parseIntent() {
        mBindType = getIntent().getIntExtra(EXTRA_KEY_BIND_TYPE, BIND_TYPE_WX_RIGISTERED);
    }

    private void initView() {
        mWeixinNickname = (TextView) bindView(R.id.tv_wx_nickname);
        mWxAvatar = (SimpleDraweeView) bindView(R.id.sdv_wx_avatar);
        mReturnToLogin = (TextView) bindView(R.id.tv_return_to_login);
        mReturnToLogin.setOnClickListener(this);
        mBindAccountExistView = bindView(R.id.ll_account_exist);
        // The link to an existing account is offered only in the register-new mode.
        mBindAccountExistView.setVisibility(mBindType == BIND_TYPE_WX_UN_RIGISTERED ?
                View.VISIBLE : View.GONE);

        mBindNewAccountButton = (Button) bindView(R.id.btn_bind_new_account);
        mBindNewAccountButton.setText(mBindType == BIND_TYPE_WX_UN_RIGISTERED ?
                R.string.bind_new_account: R.string.bing_account);
        mBindAccountExistButton = (Button) bindView(R.id.btn_bind_account_exist);
        // The bind button starts disabled. The SimpleTextChangeWatcher enables it once all three
        // watched fields are filled.
        setButton(false);
        mBindAccountExistButton.setOnClickListener(this);
        mBindNewAccountButton.setOnClickListener(this);

        mTextViewRetrieveAuthCode = (TextView) bindView(R.id.btn_retrieve_auth_code);
        mTextViewRetrieveAuthCode.setOnClickListener(this);
        mClearableEditTextPhone = (ClearableEditText) bindView(R.id.c__et_register_phone);
        mClearableEditTextAuthCode = (ClearableEditText) bindView(R.id.c__et_auth_code);
        mClearableEditTextPassword = (ClearableEditText) bindView(R.id.c__et_register_password);

        mEditTextPhone = (EditText) bindView(R.id.et_register_phone);
        mEditTextCode = (EditText) bindView(R.id.et_register_authcode);
        mEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mEditTextPassword = (EditText) bindView(R.id.et_register_password);

        editTextList.add(mEditTextCode);
        editTextList.add(mEditTextPassword);
        initSimpleTextChangeWatcher();
        // Only the bind-existing mode ties the auth-code button to the phone field. The other mode
        // shows the WeChat profile instead.
        if(mBindType == BIND_TYPE_WX_RIGISTERED) {
            mClearableEditTextPhone.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // While a countdown runs, phone edits are ignored, so the remaining-seconds
                    // label is not overwritten. Otherwise the button is enabled only when the
                    // field is non-empty.
                    if(!isTimerRunning){
                        if(editable.length()>0){
                            updateAcquireButtonState(true, getString(R.string.retrieve_auth_code));
                        }else{
                            updateAcquireButtonState(false, getString(R.string.retrieve_auth_code));
                        }
                    }
                }
            });
      }else{
            // The nickname label shows the stored user name from AuthorizationManager. The avatar
            // URL comes from the session's WeChat info and is skipped when null or empty.
            if(Session.getWxUserInfo() != null) {
                mWeixinNickname.setText(AuthorizationManager.getInstance().getUserName());
                String url = Session.getWxUserInfo().avatar;
                if (url != null && url.length() > 0) {
                    mWxAvatar.setImageURI(Uri.parse(url));
                }
            }
        }

    }

    /**
     * Any earlier task is cancelled, so only one task ticks at a time. The new task fires
     * immediately and then every 1000 ms on mCountTimer's thread.
     */
    private void executeAcquireAuthCodeTask() {
        if (countDownTask != null) {
            countDownTask.cancel();
        }

        countDownTask = new CountTimerTask();
        mCountTimer.schedule(countDownTask, 0, 1000);
        isTimerRunning = true;
    }

    // request a verification code
    public void onRetrieveAuthCodeButtonClick(View view) {
        // The countdown starts only when the server reports success, so a failed send leaves the
        // button usable.
        final String phone = mEditTextPhone.getText().toString();

        if (!TextUtils.isEmpty(phone)) {
            // The bind-existing mode asks the captcha helper for a binding code. The register mode
            // asks RegisterInteractorImpl for a registration code.
            if(mBindType == BIND_TYPE_WX_RIGISTERED){
                Bratelin.captchaHelper.sendForBindAccount(phone, new NetDataLoaderCallback<Void>(){
                    @Override
                    public void onLoadDataFinished(Void object) {
                        show("发送成功");
                        executeAcquireAuthCodeTask();
                    }
                }, new ErrorListener(){
                    @Override
                    public void onErrorOccured(HBException exception) {
                        show("发送失败:"+exception.getMessage());
                    }
                });
            }else {
                RegisterInteractorImpl registerInteractorImpl = new RegisterInteractorImpl();
                registerInteractorImpl.retrieveAuthCode(
                        phone,
                        new OnResultListener() {
                            @Override
                            public void onSuccess() {
                                executeAcquireAuthCodeTask();
                                show("发送成功");
                            }

                            @Override
                            public void onFailed(String errorMessage) {
                                show("发送失败:"+errorMessage);
                            }
                        });
            }
        } else {
            show(R.string.phone_input_error);
        }
    }

    /**
     * When enabled, the button shows white text on the pressed-style background. When disabled, it
     * shows grey text on the plain background.
     */
    private void updateAcquireButtonState(boolean enable, String text) {
        mTextViewRetrieveAuthCode.setEnabled(enable);
        mTextViewRetrieveAuthCode.setTextColor(getResources().getColor(
                enable ? R.color.white : R.color.gray_9E9E9E));
        mTextViewRetrieveAuthCode.setText(text);
        mTextViewRetrieveAuthCode.setBackgroundDrawable(getResources().getDrawable(
                enable ? R.drawable.bg_rectangle_retrieve_auth_code_pressed
                        : R.drawable.bg_rectangle_retrieve_auth_code));
    }

    /**
     * The three clearable wrappers are watched, not the inner EditTexts that the click handlers
     * read.
     */
    private void initSimpleTextChangeWatcher() {
        mSimpleTextChangeWatcher = new SimpleTextChangeWatcher();
        mSimpleTextChangeWatcher.watch(mClearableEditTextPhone, mClearableEditTextAuthCode,
                mClearableEditTextPassword);
        mSimpleTextChangeWatcher.setOnTextFillListener(onTextFillListener);
    }
    private SimpleTextChangeWatcher.OnTextFillListener onTextFillListener = new SimpleTextChangeWatcher.OnTextFillListener() {

        @Override
        public void onAllTextFill(boolean isTextFill) {
            setButton(isTextFill);
        }
    };
    /**
     * This is the single place that keeps the bind button's enabled state, background and text
     * colour in step.
     */
    private void setButton(boolean isEnable){
        mBindNewAccountButton.setEnabled(isEnable);
        mBindNewAccountButton.setBackgroundResource(isEnable ? R.drawable.btn_bg_green_selector : R.drawable.btn_bg_blue_disabled);
        mBindNewAccountButton.setTextColor(getResources().getColor(
                isEnable ? R.color.white : R.color.gray_adadad));
    }

    /**
     * Views are matched by identity. The bind button is routed by mBindType, so the same button
     * either binds an existing phone or registers a new account.
     */
    @Override
    public void onClick(View v) {
        if(mTextViewRetrieveAuthCode == v){
            onRetrieveAuthCodeButtonClick(v);
        }else if(mBindNewAccountButton == v){
            if(mBindType == BIND_TYPE_WX_RIGISTERED){
                onBindAccountClick();
            }else{
                onBindNewAccountClick();
            }
        }else if(mBindAccountExistButton == v){
            onBindAccountExistClick();
        }else if(mReturnToLogin == v){
            onReturnToLogin();
        }
    }

    private void onBindAccountClick() {
        // The progress dialog is shown before validation, so each early exit below must close it.
        // The auth code is not checked here and is passed through as entered.
        DialogShow.showRoundProcessDialog(this, "正在绑定...");
        phone = mEditTextPhone.getText().toString();
        code = mEditTextCode.getText().toString();
        password = mEditTextPassword.getText().toString();
        if (phone.trim().isEmpty()) {
            DialogShow.closeDialog();
            HBToast.showToast(isInFront(), getResources().getString(R.string.username_not_null));
        } else if (password.trim().isEmpty()) {
            DialogShow.closeDialog();
            HBToast.showToast(isInFront(), getResources().getString(R.string.password_not_null));
        } else {
            bindAccount(phone, code, password);
        }
    }

    /**
     * The steps are chained: bind phone and code, then set the password, then log in with phone
     * and password. Each step starts only from the previous step's success callback, and every
     * failure closes the progress dialog.
     */
    private void bindAccount(final String phone, String code,final String password){
        Bratelin.userHelper.bindAccount(phone, code, new NetDataLoaderCallback<User>(){
            @Override
            public void onLoadDataFinished(User user) {
                password();
            }

            private void password() {
                Bratelin.userHelper.setNewPassword(password, new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        // Logging in with the newly set password produces the session that
                        // initLoginInfo stores.
                        Bratelin.authHelper.login(phone, password, new NetDataLoaderCallback<LoginCallBackResult>(){

                            @Override
                            public void onLoadDataFinished(LoginCallBackResult loginCallBackResult) {
                                initLoginInfo(loginCallBackResult);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException exception) {
                                DialogShow.closeDialog();
                                if(exception == null){
                                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                                }else{
                                    HBToast.showToast(isInFront(), exception.getMessage());
                                }
                            }
                        });
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException exception) {
                        DialogShow.closeDialog();
                        show(R.string.tips_message_bind_failed);
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                if(exception == null){
                    show(getString(R.string.tips_message_bind_failed));
                }else{
                    show(getString(R.string.tips_message_bind_failed) + ":" + exception.getMessage());
                }
            }
        });
    }

    /**
     * This chain runs empty-credential authentication, then activeUser, then loginByWxAuth, each
     * step only after the previous one succeeds. Any failure closes the dialog and shows the
     * exception message, or the generic login-failed text when the exception is null.
     */
    private void loginByWx(){
        Bratelin.sessionHelper.authenticateWithEmptyCredentials(new NetDataLoaderCallback<Void>(){
                    @Override
                    public void onLoadDataFinished(Void object) {
                        activeUser();
                    }
                },
                new ErrorListener(){
                    @Override
                    public void onErrorOccured(HBException exception) {
                        DialogShow.closeDialog();
                        if(exception == null){
                            HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                        }else{
                            HBToast.showToast(isInFront(), exception.getMessage());
                        }
                    }
                });
    }

    private void activeUser() {
        Bratelin.authHelper.active(new NetDataLoaderCallback<ActiveUser>() {
            @Override
            public void onLoadDataFinished(ActiveUser activeUser) {
                // The activation event is recorded in both the Umeng analytics and the local event
                // log before moving on to WeChat authentication.
                MobclickAgent.onEvent(BindAccountNewActivity.this, "v4_account_wechat_login_active");
                EventLogAgent.insertEventLog("v4_account_wechat_login_active");
                loginByWxAuth();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                if(exception == null){
                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                }else{
                    HBToast.showToast(isInFront(), exception.getMessage());
                }
            }
        });
    }
    private void loginByWxAuth(){
        // Session.set(null, null, 0) is called before the openid and token are read back from
        // Session.getWxAuth(). The WxAuth sent to the server carries empty code and state strings.
        Session.set(null,null,0);
        WxAuth wxAuth = new WxAuth();
        wxAuth.code = "";
        wxAuth.state = "";
        wxAuth.openid = Session.getWxAuth().openid;
        wxAuth.token = Session.getWxAuth().token;
        Bratelin.sessionHelper.authenticateWithWxAuthInfo(wxAuth,new NetDataLoaderCallback<Void>(){
                    @Override
                    public void onLoadDataFinished(Void object) {
                        DialogShow.closeDialog();
                        initAppData();
                    }
                },
                new ErrorListener(){
                    @Override
                    public void onErrorOccured(HBException exception) {
                        DialogShow.closeDialog();
                        if(exception == null){
                            HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                        }else{
                            HBToast.showToast(isInFront(), exception.getMessage());
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The foreground flag set here is passed to every HBToast.showToast call in this class.
        mIsInFront = true;
        mIsExitApp = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsInFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops its thread and drops any pending CountTimerTask, so no
        // further countdown messages are posted.
        mCountTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving by any path that does not clear mIsExitApp, such as backgrounding or
        // onReturnToLogin, logs the account out.
        if(mIsExitApp){
            AuthorizationManager.getInstance().logout();
        }
    }

    private boolean mIsInFront;
    public boolean isInFront() {
        return mIsInFront;
    }

    private void onReturnToLogin() {
        finish();
    }

    private void onBindAccountExistClick() {
        // This is cleared before starting the next screen, so this activity's onStop does not log
        // out during the hand-off.
        mIsExitApp = false;
        Intent intent = new Intent(this, BindAccountExistActivity.class);
        startActivity(intent);
    }
    private void onBindNewAccountClick(){
        DialogShow.showRoundProcessDialog(this, "正在绑定...");
        phone = mEditTextPhone.getText().toString();
        final String code = mEditTextCode.getText().toString();
        final String password = mEditTextPassword.getText().toString();
        // The WeChat nickname becomes the new account's name. The call chain is register, then
        // login, then bind, then initLoginInfo, with the progress dialog open throughout.
        String name = Session.getWxUserInfo().nickname;
        LogUtil.d(TAG,"onBindNewAccountClick: " + "phone = " + phone + ", code = " +code
        + ", name = " + name);
        RegisterInteractorImpl registerInteractorImpl = new RegisterInteractorImpl();
        // The null argument and the app's channel name are passed through to
        // RegisterInteractorImpl.register as given.
        registerInteractorImpl.register(phone, code, name, password, null, App.getInstance().getChannelName(),
                new OnResultListener() {
            @Override
            public void onSuccess() {
                login(phone, code, password);
            }

            @Override
            public void onFailed(String errorMessage) {
                DialogShow.closeDialog();
                show(getString(R.string.tips_message_bind_failed) + ":" + errorMessage);
            }
        });
    }
    /**
     * The code argument is not used here. Only the phone and password are sent to login, and
     * success continues to bind with the login result.
     */
    private void login(String phone, String code, final String password){
        Bratelin.authHelper.login(phone, password, new NetDataLoaderCallback<LoginCallBackResult>(){
            @Override
            public void onLoadDataFinished(LoginCallBackResult loginCallBackResult) {
                bind(loginCallBackResult);
            }
        }, new ErrorListener(){
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                if(exception == null){
                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                }else{
                    HBToast.showToast(isInFront(), exception.getMessage());
                }
            }
        });
    }
    /**
     * The login result is stored as JSON in Session and persisted before contacts load. The user
     * name saved is the phone field set by the click handler.
     */
    private void initLoginInfo(LoginCallBackResult loginCallBackResult){
        Session.set(JsonParser.toJson(loginCallBackResult));
        Bratelin.authHelper.saveSession();
        AuthorizationManager.getInstance().saveUserName(phone);
        initAppData();
    }
    /**
     * The login result is held until the bind succeeds. It is written to the session only after
     * that, through initLoginInfo.
     */
    private void  bind(final  LoginCallBackResult loginCallBackResult){
        Bratelin.userHelper.bind(new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        EventLogAgent.insertEventLog("v4_account_wechat_login_bind");
                        initLoginInfo(loginCallBackResult);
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
     * Both bind paths end here. Contacts must load before MainActivity opens, and a failure offers
     * a retry instead of continuing.
     */
    private void initAppData() {
        Bratelin.multiRequestHelper.getContact(new NetDataLoaderCallback<Void>(){
            @Override
            public void onLoadDataFinished(Void object) {
                loadDataSuccess();
            }
        }, new ErrorListener(){
            @Override
            public void onErrorOccured(HBException exception) {
                DialogShow.closeDialog();
                showFailedAlert();
            }
        });
    }

    private void loadDataSuccess() {
        DialogShow.closeDialog();
        // The avatar is cached only when the contacts just loaded include the current user.
        User user = ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId());
        if (user != null) {
            AuthorizationManager.getInstance().saveUserAvatar(user.getAvatar());
        }
        HBUtils.requestNotice();
        HBUtils.requestConfigData();
        // Cleared before startActivity, so the onStop caused by finishing does not log the new
        // session out.
        mIsExitApp = false;
        Intent intent = new Intent(this, MainActivity.class);
        // The incoming extras, including EXTRA_KEY_BIND_TYPE, are forwarded to MainActivity.
        // CLEAR_TOP clears any activities above an existing MainActivity in the task.
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showFailedAlert() {
        // The guard keeps a second failure from stacking another alert while one is still showing.
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            mAlertDialog = HBUtils.getDialogBuilder(this).setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.login_init_failed)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Retry calls only the contact load again. The progress dialog is not
                            // reopened.
                            initAppData();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel logs out but leaves this activity open.
                            AuthorizationManager.getInstance().logout();
                        }
                    })
                    .create();
            mAlertDialog.show();
        }
    }
    /**
     * 用于获取验证码操作的定时器Task
     */
    private class CountTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer thread. The handler posts the value before the decrement, so
            // the sequence seen is 60, 59, … 0, after which the handler cancels the task.
            mCountDownHandler.sendEmptyMessage(count--);
        }
    }

    /**
     * A single Timer serves the whole activity. It is created with the activity and cancelled in
     * onDestroy.
     */
    private final Timer mCountTimer = new Timer();
    /**
     * This is the countdown length in seconds, used both as the starting value and as the reset
     * value.
     */
    private static final int COUNNT_DEFAULT = 60;
    private int count = COUNNT_DEFAULT;
    // get authenticate timer task
    private TimerTask countDownTask = null;
    /**
     * This is set when a task is scheduled and cleared when the countdown reaches zero. It stops
     * the phone watcher from re-enabling the button mid-countdown.
     */
    private boolean isTimerRunning = false;
}
