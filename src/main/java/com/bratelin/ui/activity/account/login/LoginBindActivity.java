/*
 * Signs the user in with a username and password, then binds the account, loads contacts and opens
 * MainActivity. The intent extra PARAM_KEY_BIND_TYPE chooses the form: 0 (also the default) sets
 * up a numeric mobile field, and any other value sets up an email field. A press of the login
 * button runs a strict chain of callbacks: authenticateWithUser, saveUserName, bind, an event log,
 * getContact, then loadDataSuccess. One uncancelable progress dialog stays open across the whole
 * chain, and each failure branch closes it. Toasts receive mIsInFront, which onResume and onPause
 * keep current.
 */
package com.bratelin.ui.activity.account.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;

public class LoginBindActivity extends BaseActivity {

    /**
     * Gives the anonymous dialog listeners a reference to the activity as the dialog builder's
     * context, because inside them `this` is the listener.
     */
    private final LoginBindActivity mInstance = this;

    public static final String PARAM_KEY_BIND_TYPE = "bind_type";

    /**
     * 0 means mobile binding and any other value means email; it is read once in onCreate and
     * checked again in loadDataSuccess.
     */
    private int mBindType;

    private ClearableEditText mClearableUserName;

    private ClearableEditText mClearablePassword;

    private EditText mEtUsername;

    private EditText mEtPassword;

    private Button mBtnLogin;

    /**
     * True between onResume and onPause. Every toast call receives it, so a callback that finishes
     * while the activity is paused reports false.
     */
    private boolean mIsInFront = true;

    /**
     * Kept so that showFailedAlert can see whether a dialog is already on screen and avoid
     * stacking a second one after repeated failures.
     */
    private AlertDialog mAlertDialog;

    /**
     * The "type" extra, read only for mobile binding; the value "login" turns on account prefill
     * and the video guide check.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the up button still finish the activity if the input service
                // is unavailable.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                finish();
            }
        });

        mClearableUserName = (ClearableEditText)findViewById(R.id.clr_et_username);
        mClearablePassword = (ClearableEditText)findViewById(R.id.clr_et_password);

        mEtUsername = (EditText)findViewById(R.id.et_username);
        mEtPassword = (EditText)findViewById(R.id.et_password);

        mBtnLogin = (Button)findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });

        // A missing extra gives 0, so a plain launch with no extras shows the mobile form.
        mBindType = getIntent().getIntExtra(PARAM_KEY_BIND_TYPE, 0);

        if (mBindType == 0) {
            setTitle(getResources().getString(R.string.bind_mobile));
            int inputType = InputType.TYPE_CLASS_NUMBER;
            mEtUsername.setInputType(inputType);
            mEtUsername.setHint(R.string.mobile_hint);
        } else {
            setTitle(getResources().getString(R.string.bind_email));
            int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            mEtUsername.setInputType(inputType);
            mEtUsername.setHint(R.string.email_hint);
        }

        mEtUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only restyles the button, which stays clickable whatever the text; login()
                // does the real validation. Typing "a" turns it green, and deleting back to empty
                // restores the bind style.
                if (s.toString().length() > 0) {
                    mBtnLogin.setBackgroundResource(R.drawable.btn_bg_green_selector);
                    mBtnLogin.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mBtnLogin.setBackgroundResource(R.drawable.btn_bg_bind_normal);
                    mBtnLogin.setTextColor(getResources().getColor(R.color.bg_bind_btn));
                }
            }
        });

        // Prefills the username only when the launch carries type "login" and an account; with
        // type null or any other value the field starts empty.
        if (mBindType == 0) {
            mType = getIntent().getStringExtra("type");

            if (mType != null && mType.equals("login")) {
                String account = getIntent().getStringExtra("account");
                if (account != null) {
                    mEtUsername.setText(account);
                }
            }
        }
        HBDebug.v("tester", "LoginBindActivity OnBindData:" + mType + " "
                + getIntent().getStringExtra("account"));
    }

    private void login() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard before the validation toasts and the progress dialog appear.
        imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
        final String password = mEtPassword.getEditableText().toString();
        final String username = mEtUsername.getEditableText().toString();
        // Whitespace-only input such as "  " counts as empty, but the untrimmed strings are what
        // get sent. The username is checked first, so only one toast shows.
        if (username.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.username_not_null));
        } else if (password.trim().isEmpty()) {
            HBToast.showToast(isInFront(), getResources().getString(R.string.password_not_null));
        } else {
            // This dialog stays open through authentication, bind and contact loading. Each error
            // listener closes it, and loadDataSuccess closes it on success.
            DialogShow.ShowUncancleableRoundProcessDialog(this,
                    getResources().getString(R.string.login_loading));
            Bratelin.sessionHelper.authenticateWithUser(username, password,
                    new NetDataLoaderCallback<Void>() {

                        @Override
                        public void onLoadDataFinished(Void object) {
                            // The username is saved only after authentication succeeds, and bind()
                            // runs only after that save.
                            AuthorizationManager.getInstance().saveUserName(username);
                            bind();
                        }
                    },
                    new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            DialogShow.closeDialog();
                            if (e == null) {
                                HBToast.showToast(isInFront(), getResources().getString(
                                        R.string.login_failed));
                            } else {
                                HBToast.showToast(isInFront(), e.getMessage());
                            }
                        }
                    });
        }
    }

    private void bind() {
        // Binds the session that just authenticated. Success logs an event and moves on to contact
        // loading, and failure ends the chain with a toast.
        Bratelin.userHelper.bind(new NetDataLoaderCallback<Void>() {

            @Override
            public void onLoadDataFinished(Void object) {
                EventLogAgent.insertEventLog("v4_account_wechat_login_bind");
                initAppData();
            }
        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException e) {
                DialogShow.closeDialog();
                if (e == null) {
                    HBToast.showToast(isInFront(),
                            getResources().getString(R.string.login_failed));
                } else {
                    HBToast.showToast(isInFront(), e.getMessage());
                }
            }
        });
    }

    private void initAppData() {
        // Contacts have to load before loadDataSuccess, because it reads the user's avatar from
        // ContactsManager2. A failure here offers a retry instead of a toast.
        Bratelin.multiRequestHelper.getContact(new NetDataLoaderCallback<Void>() {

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
        // Retry calls initAppData again without reopening the progress dialog. Cancel logs out but
        // leaves this activity open.
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            mAlertDialog = HBUtils.getDialogBuilder(mInstance)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.login_init_failed)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            initAppData();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AuthorizationManager.getInstance().logout();
                        }
                    })
                    .create();

            mAlertDialog.show();
        }
    }

    private void loadDataSuccess() {
        // Captures the typed text before the prefill below can overwrite the field with the
        // "account" extra, so the comparison uses what the user actually entered.
        String typedUsername = mEtUsername.getText().toString();
        DialogShow.closeDialog();
        mType = getIntent().getStringExtra("type");

        if (mBindType == 0) {
            mType = getIntent().getStringExtra("type");

            if (mType != null && mType.equals("login")) {
                String account = getIntent().getStringExtra("account");
                if (account != null) {
                    mEtUsername.setText(account);
                }
            }
        }
        String account = getIntent().getStringExtra("account");
        // The guide flag is set only for a mobile bind launched with type "login" whose account
        // matches the typed name. With account "123", typing "123" sets it, and editing to "124"
        // does not.
        if (mBindType == 0 && mType != null && mType.equals("login") && account != null
                && account.equals(typedUsername)) {
            SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", true);
        }
        // Looks up the current user's avatar in the contacts that initAppData just loaded.
        AuthorizationManager.getInstance().saveUserAvatar(
                ContactsManager2.getInstance()
                        .getUser(AuthorizationManager.getInstance().getUserId())
                        .getAvatar());
        HBUtils.requestNotice();
        HBUtils.requestConfigData();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task. The copied extras forward this
        // activity's launch parameters to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(getIntent());
        startActivity(intent);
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
     * Exposes the visibility flag kept by onResume and onPause.
     */
    public boolean isInFront() {
        return mIsInFront;
    }
}
