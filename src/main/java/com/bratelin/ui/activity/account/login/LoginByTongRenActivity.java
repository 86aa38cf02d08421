/*
 * Signs the user in with a username and password, loads contacts and then opens MainActivity. A
 * SimpleTextChangeWatcher over both input wrappers enables the login button only while it reports
 * every field as filled. A press of the button runs authenticateWithUser, saveUserName, getContact
 * and then loadDataSuccess, all under one uncancelable progress dialog. If contact loading fails,
 * a dialog offers a retry or a logout.
 */
package com.bratelin.ui.activity.account.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.account.register.SimpleTextChangeWatcher;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.DialogShow;

public class LoginByTongRenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as fields so the success callback saves the same username that was sent for
     * authentication.
     */
    private String mUsername;

    private String mPassword;

    private Button mLoginButton;

    private boolean loginButtonEnabled;

    private AlertDialog mAlertDialog;

    private ClearableEditText mClearableUserName;

    private ClearableEditText mClearablePassword;

    private EditText mEtUsername;

    private EditText mEtPassword;

    private SimpleTextChangeWatcher simpleTextChangeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_tongren);
        initToolBarWithTitle(R.string.title_activity_tongren);

        initView();

    }

    private void initView() {
        mLoginButton = (Button) findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);
        // Starts disabled; after this only the watcher's callback changes the enabled state.
        setLoginButtonEnabled(false);
        mClearableUserName = (ClearableEditText) bindView(R.id.clr_et_username);
        mClearablePassword = (ClearableEditText) bindView(R.id.clr_et_password);

        mEtUsername = (EditText) bindView(R.id.et_username);
        mEtPassword = (EditText) bindView(R.id.et_password);

        simpleTextChangeWatcher = new SimpleTextChangeWatcher();
        // The watcher observes the two ClearableEditText wrappers, while login() reads the inner
        // EditText fields.
        simpleTextChangeWatcher.watch(mClearableUserName, mClearablePassword);

        // Passes the watcher's filled or not-filled result straight into the button's enabled
        // state.
        simpleTextChangeWatcher.setOnTextFillListener(new SimpleTextChangeWatcher.OnTextFillListener() {
            @Override
            public void onAllTextFill(boolean isFilled) {
                setLoginButtonEnabled(isFilled);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;

            default:
                break;
        }
    }

    private void login() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
        mPassword = mEtPassword.getEditableText().toString();
        mUsername = mEtUsername.getEditableText().toString();
        // Rejects whitespace-only values; the strings that get sent are not trimmed. Only the
        // first empty field is reported.
        if (mUsername.trim().isEmpty()) {
            show(R.string.username_not_null);
        } else if (mPassword.trim().isEmpty()) {
            show(R.string.password_not_null);
        } else {
            // This dialog stays open through authentication and contact loading. Both error
            // listeners close it, and loadDataSuccess closes it on success.
            DialogShow.ShowUncancleableRoundProcessDialog(this,
                    getResources().getString(R.string.login_loading));
            Bratelin.sessionHelper.authenticateWithUser(mUsername, mPassword,
                    new NetDataLoaderCallback<Void>() {

                        @Override
                        public void onLoadDataFinished(Void object) {
                            AuthorizationManager.getInstance().saveUserName(mUsername);
                            // There is no bind step here, so contact loading starts right after
                            // the username is saved.
                            initAppData();
                        }
                    },
                    new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            DialogShow.closeDialog();
                            if (e == null) {
                                show(R.string.login_failed);
                            } else if (e != null) {
                                show(e.getMessage());
                            }

                        }
                    });
        }
    }

    private void initAppData() {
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
        // Prevents stacked dialogs when a retry fails again. Retry calls initAppData without a
        // progress dialog, and cancel logs out but leaves the activity open.
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            mAlertDialog = HBUtils.getDialogBuilder(this)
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
        DialogShow.closeDialog();
        // Reads the avatar from the contacts that initAppData just loaded, so it must not run
        // before that load.
        AuthorizationManager.getInstance().saveUserAvatar(
                ContactsManager2.getInstance()
                        .getUser(AuthorizationManager.getInstance().getUserId())
                        .getAvatar());
        HBUtils.requestNotice();
        HBUtils.requestConfigData();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity, and the launch extras are forwarded to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * @function 登录按键根据文本填写情况是否可用
     */
    public void setLoginButtonEnabled(boolean isTextFilled) {
        // Called with false from initView, and then by the watcher callback as the fields fill or
        // empty.
        this.mLoginButton.setEnabled(isTextFilled);
    }
}
