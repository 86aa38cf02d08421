/*
 * Lets a signed-in user bind a mobile number or an email by entering that account and its
 * password, and then loads the data the app needs before returning RESULT_OK. The bind-type extra
 * sets the title, hint and keyboard, and a "login"-type intent can prefill the account. Pressing
 * the button runs a chain of asynchronous calls: authenticate, then bind, then load contacts, then
 * load the user only if no contacts came back, and finally loadDataSuccess. The progress dialog
 * opened at the start stays up through the chain and is closed by whichever step ends it.
 * mIsInFront, set in onResume and onPause, is passed to every toast.
 */
package com.bratelin.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.User;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;

import java.util.List;

public class LoginBindActivity extends BaseActivity{

    /**
     * Intent extra key read in onCreate: 0, or a missing extra, means mobile binding, and any
     * other value means email binding.
     */
    public static final String PARAM_KEY_BIND_TYPE = "bind_type";

    /**
     * Refers to this activity and is used as the dialog builder's context in showFailedAlert.
     */
    private final LoginBindActivity mInstance = this;

    /**
     * Holds the "type" extra, which onCreate reads only for mobile binding and loadDataSuccess
     * reads again.
     */
    private String mType;

    private ClearableEditText mClearableUserName;
    private ClearableEditText mClearablePassword;
    private EditText mEtUsername;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private int mBindType;

    /**
     * Kept so showFailedAlert can see whether an alert is already showing and not stack a second
     * one.
     */
    private AlertDialog mAlertDialog;

    // Whether current activity is in front.
    private boolean mIsInFront = true;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        // Hides the soft keyboard for the whole window before finishing, and skips that step when
        // the service is unavailable.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                finish();
            }
        });

        mClearableUserName = (ClearableEditText) findViewById(R.id.clr_et_username);
        mClearablePassword = (ClearableEditText) findViewById(R.id.clr_et_password);
        mEtUsername = (EditText) findViewById(R.id.et_username);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mBindType = getIntent().getIntExtra(PARAM_KEY_BIND_TYPE, 0);

        if (mBindType == 0)
        {
            setTitle(getResources().getString(R.string.bind_mobile));
            mEtUsername.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEtUsername.setHint(R.string.mobile_hint);
        }
        else
        {
            setTitle(getResources().getString(R.string.bind_email));
            mEtUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            mEtUsername.setHint(R.string.email_hint);
        }

        // The button's look follows only the username field; the button stays clickable with an
        // empty field, and login() does the real checks.
        mEtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mBtnLogin.setBackgroundResource(R.drawable.btn_bg_green_selector);
                    mBtnLogin.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mBtnLogin.setBackgroundResource(R.drawable.btn_bg_bind_normal);
                    mBtnLogin.setTextColor(getResources().getColor(R.color.bg_bind_btn));
                }
            }
        });
        // Prefills the account only for mobile binding when the "type" extra is "login" and an
        // "account" extra is present.
        if (mBindType == 0)
        {
            mType = getIntent().getStringExtra("type");
            if (mType != null && mType.equals("login"))
            {
                String account = getIntent().getStringExtra("account");
                if (account != null)
                {
                    mEtUsername.setText(account);
                }
            }
        }
        HBDebug.v("dev", "LoginBindActivity onCreate:" + mType +" "+getIntent().getStringExtra("account"));

    }
    private void login(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0); //强制隐藏键盘


        final String password = mEtPassword.getEditableText().toString();
        final String username = mEtUsername.getEditableText().toString();

        // The trimmed text is only used for the emptiness check, so "  " is rejected, while the
        // untrimmed strings are what gets sent.
        if (username.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.username_not_null));
        } else if (password.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.password_not_null));
        } else {
            // The dialog cannot be cancelled, so the user waits until a later callback closes it;
            // each error branch and loadDataSuccess do so.
            DialogShow.showUnCancleableRoundProcessDialog(this, getResources().getString(R.string.login_loading));

            // Binding only starts after this authentication succeeds, and the username is saved
            // before bind() so later steps see it.
            Bratelin.sessionHelper.authenticateWithUser(username, password, new NetDataLoaderCallback<Void>() {
                @Override
                public void onLoadDataFinished(Void object) {
                    // Save login info.
                    AuthorizationManager.getInstance().saveUserName(username);
                    bind();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    DialogShow.closeDialog();
                    // A null exception carries no message, so the generic login-failed text is
                    // shown instead.
                    if (e == null) {
                        HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                    } else {
                        HBToast.showToast(isInFront(), e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Runs only after authenticateWithUser succeeds; on success it logs an event and moves to
     * initAppData with the progress dialog still open.
     */
    private void bind()
    {
        Bratelin.userHelper.bind( new NetDataLoaderCallback<Void>(){

            @Override
            public void onLoadDataFinished(Void object) {
                EventLogAgent.insertEventLog("v4_account_wechat_login_bind");
                initAppData();
            }

        }, new ErrorListener(){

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

    /**
     * Also serves as the retry target of the failure alert; an empty contact list triggers
     * getUserInfo, and a non-empty one finishes the login at once.
     */
    private void initAppData() {
        Bratelin.userHelper.getUserContact( new NetDataLoaderCallback<List<User>>(){

            @Override
            public void onLoadDataFinished(List<User> object) {
                if(object.isEmpty()){
                    getUserInfo();
                } else {
                    loadDataSuccess();
                }

            }

        }, new ErrorListener(){

            @Override
            public void onErrorOccured(HBException error) {
                DialogShow.closeDialog();
                showFailedAlert();
            }

        });
    }

    /**
     * Its result is not used here; its success just leads to the same loadDataSuccess step.
     */
    private void getUserInfo() {

        Bratelin.userHelper.getUser( new NetDataLoaderCallback<User>(){

            @Override
            public void onLoadDataFinished(User object) {
                loadDataSuccess();
            }

        }, new ErrorListener(){
            @Override
            public void onErrorOccured(HBException error) {
                DialogShow.closeDialog();
                showFailedAlert();
            }

        });
    }

    /**
     * Builds a new alert only when none is showing. Retry reruns initAppData without reopening the
     * progress dialog, and Cancel calls logout on the authorization manager.
     */
    private void showFailedAlert() {
        if (mAlertDialog == null || (!mAlertDialog.isShowing())) {
            mAlertDialog = HBUtils.getDialogBuilder(mInstance).setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.login_init_failed)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            initAppData();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AuthorizationManager.getInstance().logout();
                        }
                    }).create();

            mAlertDialog.show();
        }
    }

    private void loadDataSuccess() {
        DialogShow.closeDialog();
        HBToast.showToast(isInFront(), getResources().getString(R.string.login_successful));
        // The field is read before the account extra may be written back into it below. For
        // example, typed "456" with account "123" gives "456" here, the field then shows "123",
        // and the guide flag is not set.
        String submittedUsername = mEtUsername.getText().toString();
        mType = getIntent().getStringExtra("type");
        if (mBindType == 0)
        {
            mType = getIntent().getStringExtra("type");
            if (mType != null && mType.equals("login"))
            {
                String account = getIntent().getStringExtra("account");
                if (account != null)
                {
                    mEtUsername.setText(account);
                }
            }
        }
        String account = getIntent().getStringExtra("account");
        // Sets the video-guide flag only for mobile binding from a "login" intent whose account
        // matches the number actually submitted.
        if (mBindType == 0 && mType != null && mType.equals("login") && account != null && account.equals(submittedUsername))
        {
            SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", true);
        }

        // Depends on ContactsManager2 already holding the current user, whom the earlier contact
        // or user load is expected to have supplied.
        AuthorizationManager.getInstance().saveUserAvatar(ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId()).getAvatar().getMediumLink());

        HBUtils.requestNotice();
        HBUtils.requestConfigData();

        // The caller sees RESULT_OK only on this path; a back press or the toolbar's up button
        // finishes without it.
        setResult(RESULT_OK);
        finish();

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
     * Gives toasts the foreground state that onResume and onPause keep up to date.
     */
    public boolean isInFront() {
        return mIsInFront;
    }

}
