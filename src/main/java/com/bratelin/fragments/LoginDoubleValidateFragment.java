/*
 * Runs the second login step: asks for a code sent to the user's phone and returns that code to
 * the hosting activity. The phone arrives through the fragment arguments and is shown masked.
 * Tapping the retrieve button requests a code and starts a countdown, in which a Timer task posts
 * the remaining seconds to a handler that relabels and disables the button until zero. A text
 * watcher on the code field toggles the complete button, which hands the typed code back with
 * setResult and finishes the activity.
 */
package com.bratelin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.WeakHandler;
import com.bratelin.ui.activity.account.login.LoginValidateActivity;
import com.bratelin.ui.activity.account.register.SimpleTextChangeWatcher;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.HBToast;

import java.util.Timer;
import java.util.TimerTask;

public class LoginDoubleValidateFragment extends Fragment implements View.OnClickListener {
    private TextView mValidatePhone;
    private EditText mAuthCodeEditText;
    private Button mCompleteButton;
    private Button mRetrieveAuthCodeButton;
    private String phone;

    private ClearableEditText mClearableEditTextAuthCode;

    private SimpleTextChangeWatcher mSimpleTextChangeWatcher;

    private SimpleTextChangeWatcher.OnTextFillListener onTextFillListener = new SimpleTextChangeWatcher.OnTextFillListener() {

        @Override
        public void onAllTextFill(boolean isFilled) {
            setButton(isFilled);
        }
    };

    /**
     * One timer is shared by every countdown and is cancelled for good in onDestroy.
     */
    private Timer mCountTimer = new Timer();
    private TimerTask countDownTask = null;
    /**
     * Seconds left in the countdown. Each timer tick decrements it, and only cancelTimeCount
     * resets it to 60.
     */
    private int count = 60;
    private boolean isTimerRunning = false;

    private void setButton(boolean enable) {
        mCompleteButton.setEnabled(enable);
        mCompleteButton.setBackgroundResource(enable ? R.drawable.btn_bg_green_selector : R.drawable.btn_bg_blue_disabled);
        mCompleteButton.setTextColor(getResources().getColor(enable ? R.color.white : R.color.gray_adadad));
    }

    /**
     * Receives the count in msg.what. A value of 1 or more relabels the button with the remaining
     * seconds and keeps it disabled. A value of 0 ends the countdown and re-enables the button.
     */
    private WeakHandler mCountDownHandler = new WeakHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what < 1) {
                cancelTimeCount();
            } else {
                updateAcquireButtonState(false, "剩余" + msg.what-- + "秒");
            }
        }
    };

    public LoginDoubleValidateFragment() {
    }

    /**
     * Stores the phone in the arguments rather than in a field, so the value is still there when
     * the framework recreates the fragment through the empty constructor.
     */
    public LoginDoubleValidateFragment(String phone) {
        Bundle arguments = new Bundle();
        arguments.putString(LoginValidateActivity.EXTRA_KEY_PHONE, phone);
        setArguments(arguments);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer's thread so no more ticks are scheduled once the fragment is destroyed.
        mCountTimer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_validate_step1, container, false);
        // Read before initView, which shows the phone in masked form.
        phone = getArguments().getString(LoginValidateActivity.EXTRA_KEY_PHONE);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mValidatePhone = (TextView) view.findViewById(R.id.tv_validate_phone);
        mValidatePhone.setText(getString(R.string.text_login_double_validate, getEncryptedPhone(phone)));

        mAuthCodeEditText = (EditText) view.findViewById(R.id.et_register_authcode);
        mClearableEditTextAuthCode = (ClearableEditText) view.findViewById(R.id.c__et_auth_code);
        mRetrieveAuthCodeButton = (Button) view.findViewById(R.id.btn_retrieve_auth_code);
        mCompleteButton = (Button) view.findViewById(R.id.btn_forget_password_confirm);
        mRetrieveAuthCodeButton.setOnClickListener(this);
        mCompleteButton.setOnClickListener(this);
    }

    private String getEncryptedPhone(String phone) {
        // Keeps the first three characters and everything from index 7 on, so "12345678901"
        // becomes "123****8901". Null or empty input gives an empty string.
        return TextUtils.isEmpty(phone) ? "" : new StringBuffer().append(phone.substring(0, 3)).append("****").append(phone.substring(7)).toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initSimpleTextChangeWatcher();
    }

    private void initSimpleTextChangeWatcher() {
        mSimpleTextChangeWatcher = new SimpleTextChangeWatcher();
        mSimpleTextChangeWatcher.watch(mClearableEditTextAuthCode);
        mSimpleTextChangeWatcher.setOnTextFillListener(onTextFillListener);
    }

    @Override
    public void onClick(View v) {
        // Sends the code request and starts the countdown at once, without waiting for the request
        // to succeed.
        if (v == mRetrieveAuthCodeButton) {
            retrieveAuthCode();

            executeAcquireAuthCodeTask();
        } else if (v == mCompleteButton) {
            complete();
        }
    }

    public final static String EXTRA_KEY_CAPTCHA_CODE = "EXTRA_KEY_CAPTCHA_CODE";

    private void complete() {
        KeyBoardUtils.hideKeyBoard(getActivity());

        Intent intent = new Intent();

        // Returns the raw text under EXTRA_KEY_CAPTCHA_CODE with the double-login result code.
        intent.putExtra(EXTRA_KEY_CAPTCHA_CODE, mAuthCodeEditText.getText().toString());

        getActivity().setResult(LoginValidateActivity.RESULT_CODE_DOUBLE_LOGIN_VALIDATE, intent);

        getActivity().finish();
    }

    //循环计时倒数
    private class CountTimerTask extends TimerTask {
        @Override
        public void run() {
            // Posts the current value and then decrements it, so ticks arrive as 60, 59, ... 0 one
            // second apart. The 0 message stops the countdown about 60 s after the tap.
            mCountDownHandler.sendEmptyMessage(count--);
        }
    }

    //开始计时
    private void executeAcquireAuthCodeTask() {
        if (countDownTask != null) {
            countDownTask.cancel();
        }
        countDownTask = new CountTimerTask();
        // The first tick runs immediately, then one follows every 1000 ms.
        mCountTimer.schedule(countDownTask, 0, 1000);
        isTimerRunning = true;
    }

    //结束计时
    private void cancelTimeCount() {
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
            count = 60;
        }
        isTimerRunning = false;

        // The re-enable label needs getString, so the button update is skipped when the fragment
        // is detached.
        if (isAdded()) {
            updateAcquireButtonState(true, getString(R.string.retrieve_auth_code_again));
        }

    }

    private void updateAcquireButtonState(boolean isEnable, String text) {
        // Timer ticks can still arrive after the fragment is detached, and they are ignored then.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        mRetrieveAuthCodeButton.setEnabled(isEnable);
        mRetrieveAuthCodeButton.setTextColor(getResources().getColor(isEnable ? R.color.white : R.color.gray_9E9E9E));
        mRetrieveAuthCodeButton.setText(text);
        mRetrieveAuthCodeButton.setBackgroundDrawable(getResources().getDrawable(isEnable ? R.drawable.bg_rectangle_retrieve_auth_code_pressed : R.drawable.bg_rectangle_retrieve_auth_code));
    }

    private void retrieveAuthCode() {
        Bratelin.captchaHelper.sendForLoginValidate(phone, new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                HBToast.showToast(R.string.send_succeed);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // Only a non-null error shows its message. A failed request does not stop the
                // countdown.
                if (e != null) {
                    HBToast.showToast(e.getMessage());
                }
            }
        });
    }
}
