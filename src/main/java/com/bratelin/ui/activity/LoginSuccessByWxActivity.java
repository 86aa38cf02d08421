/*
 * Shows the account name and avatar held by Session, then either signs in directly or hands off to
 * LoginBindActivity for mobile or email binding. Direct sign-in runs a chain of asynchronous
 * calls: authenticate with empty credentials, activate, authenticate with the openid and token
 * from Session.getWxAuth(), load contacts, load the user if there are no contacts, and finally
 * loadDataSuccess. Binding is started for a result, and RESULT_OK opens MainActivity. This
 * activity's intent extras are forwarded to every activity it starts. finish is overridden so each
 * finish also calls closeAllActivity on HBActivityManager.
 */
package com.bratelin.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.bratelin.model2.User;
import com.bratelin.model2.post.WxAuth;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;
import com.bratelin.view.ResizeLayout;
import com.jalsalio.sdk.Session;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LoginSuccessByWxActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = LoginSuccessByWxActivity.class.getSimpleName();

    private final LoginSuccessByWxActivity mInstance = this;

    private TextView mBindMobileAccount;
    private TextView mBindEmailAccount;

    private SimpleDraweeView mIvAvatar;
    private TextView mUserName;

    private ResizeLayout mMainLayout;
    private ScrollView mCenterScrollView;
    private Button mBtnLogin;

    private AlertDialog mAlertDialog;
    private TextView mTextViewCopyRight;

    // Whether current activity is in front.
    private boolean mIsInFront = true;

    private int mKeyBoardDiff = 0;
    /**
     * Tags the LoginBindActivity launches so onActivityResult reacts only to their result.
     */
    private static final int REQUEST_CODE_BIND = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_success_bywx_layout);
        // setStatusBarColor exists only from API 21; 0x40000000 is ARGB black at alpha 0x40, about
        // 25% opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0x40000000);
        }
        findViews();
        HBDebug.v("dev", "LoginSuccessByWxActivity onCreate:" + getIntent().getStringExtra("type") + " " + getIntent().getStringExtra("account"));
    }

    private void findViews() {
        mTextViewCopyRight = (TextView) findViewById(R.id.tv_bratelin_copyright);
        mUserName = (TextView) findViewById(R.id.user_name);

        mCenterScrollView = (ScrollView) findViewById(R.id.sl_center);
        mMainLayout = (ResizeLayout) findViewById(R.id.main_layout);
        mMainLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The first layout reports an old size of 0, and skipping it keeps that pass from
                // counting as a resize. A drop from 1200 to 700 (500 > 50) hides the line, while
                // 1200 to 1180 (20) leaves it visible.
                if (oldh != 0 && oldw != 0) {
                    // Hide the copyright line while the keyboard shrinks the layout.
                    if (h < oldh && oldh - h > 50) {
                        mTextViewCopyRight.setVisibility(View.INVISIBLE);
                    } else {
                        mTextViewCopyRight.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mIvAvatar = (SimpleDraweeView) findViewById(R.id.login_avatar);
        // The name and avatar are only filled when Session has user info, and the avatar also
        // needs a non-empty URL.
        if (Session.getWxUserInfo() != null) {
            mUserName.setText(AuthorizationManager.getInstance().getUserName());
            String url = Session.getWxUserInfo().avatar;
            if (url != null && url.length() > 0)
                mIvAvatar.setImageURI(Uri.parse(url));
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
            Intent intent = new Intent(this, LoginBindActivity.class);
            // Copies this intent's extras, such as "type" and "account", so LoginBindActivity can
            // prefill them; the bind type is put afterwards, so it overrides any copied value.
            intent.putExtras(getIntent());
            intent.putExtra(LoginBindActivity.PARAM_KEY_BIND_TYPE, 0);
            startActivityForResult(intent, REQUEST_CODE_BIND);
        } else if (v.getId() == R.id.bind_by_email) {

            Intent intent = new Intent(this, LoginBindActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra(LoginBindActivity.PARAM_KEY_BIND_TYPE, 1);
            startActivityForResult(intent, REQUEST_CODE_BIND);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind moves on; a cancelled bind leaves this screen open for another
        // choice.
        if (requestCode == REQUEST_CODE_BIND && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts the direct sign-in chain under a progress dialog that cannot be cancelled; every
     * error branch and loadDataSuccess close it.
     */
    private void login() {
        DialogShow.showUnCancleableRoundProcessDialog(this, getResources().getString(R.string.init_data));

        Bratelin.sessionHelper.authenticateWithEmptyCredentials(new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                activeUser();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                DialogShow.closeDialog();
                if (e == null) {
                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                } else {
                    HBToast.showToast(isInFront(), e.getMessage());
                }
            }
        });
    }

    /**
     * Runs only after the empty-credential authentication succeeds, and records the activation in
     * both MobclickAgent and the event log before the next step.
     */
    private void activeUser() {

        Bratelin.authHelper.active(new NetDataLoaderCallback<ActiveUser>() {
            @Override
            public void onLoadDataFinished(ActiveUser object) {
                MobclickAgent.onEvent(mInstance, "v4_account_wechat_login_active");
                EventLogAgent.insertEventLog("v4_account_wechat_login_active");
                loginByWxAuth();

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                DialogShow.closeDialog();
                if (e == null) {
                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                } else {
                    HBToast.showToast(isInFront(), e.getMessage());
                }
            }
        });
    }

    /**
     * Session.set is called with nulls and 0 before the request is built, and the request carries
     * empty code and state plus only the openid and token from Session.getWxAuth().
     */
    private void loginByWxAuth() {
        Session.set(null, null, 0L);
        WxAuth wxAuth = new WxAuth();
        wxAuth.code = "";
        wxAuth.state = "";
        wxAuth.openid = Session.getWxAuth().openid;
        wxAuth.token = Session.getWxAuth().token;

        Bratelin.sessionHelper.authenticateWithWxAuthInfo(wxAuth, new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                initAppData();

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                DialogShow.closeDialog();
                if (e == null) {
                    HBToast.showToast(isInFront(), getResources().getString(R.string.login_failed));
                } else {
                    HBToast.showToast(isInFront(), e.getMessage());
                }
            }
        });
    }

    /**
     * Also the retry target of the failure alert; an empty contact list leads to getUserInfo, and
     * a non-empty one goes straight to loadDataSuccess.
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
     * Builds a new alert only when none is showing. Retry reruns initAppData without the progress
     * dialog, and Cancel calls logout.
     */
    private void showFailedAlert() {
        if (mAlertDialog == null || (!mAlertDialog.isShowing())) {
            mAlertDialog = HBUtils.getDialogBuilder(this).setIconAttribute(android.R.attr.alertDialogIcon)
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

    /**
     * Unlike the bind path, this sets the video-guide flag every time. Any non-null "type" extra
     * leads to MainActivity and a missing one to MarketPreInstallActivity, and both get this
     * intent's extras.
     */
    private void loadDataSuccess() {
        DialogShow.closeDialog();
        SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", true);
        AuthorizationManager.getInstance().saveUserAvatar(ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId()).getAvatar().getMediumLink());
        HBUtils.requestNotice();
        HBUtils.requestConfigData();
        String invite = getIntent().getStringExtra("type");
        HBDebug.v("dev", "LoginSuccessByWxActivity onCreate invite:" + invite);
        if (invite != null) {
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

    /**
     * The base finish runs first, then closeAllActivity, and this happens for each finish call,
     * including those after a successful bind or sign-in.
     */
    @Override
    public void finish() {
        super.finish();
        HBActivityManager.getInstance().closeAllActivity();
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
