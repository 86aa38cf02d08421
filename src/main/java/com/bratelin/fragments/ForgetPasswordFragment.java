/*
 * Runs a password-reset screen: the user enters a phone number, requests an auth code through
 * Bratelin.captchaHelper, then submits the code, phone and new password through
 * Bratelin.authHelper. Text watchers control the two buttons. The retrieve button follows whether
 * the phone field has text, and the confirm button follows whether the watched fields are all
 * filled. Tapping retrieve sends the request and starts a one-second Timer whose ticks are posted
 * to mCountDownHandler. That handler relabels the retrieve button each second and re-enables it
 * when the countdown ends or the request fails. isTimerRunning, count and countDownId are shared
 * by the tick handler, the phone watcher and the cancel path.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.tools.WeakHandler;
import com.bratelin.ui.activity.account.register.SimpleTextChangeWatcher;
import com.bratelin.view.ClearableEditText;
import com.bratelin.view.HBToast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {

    private EditText mEditTextPhone;
    private EditText mEditTextAuthCode;
    private EditText mNewPasswordEditText;
    private Button mConfirmButton;
    private TextView mRetrieveAuthCodeButton;

    private ClearableEditText mClearableEditTextPhone;
    private ClearableEditText mClearableEditTextAuthCode;
    private ClearableEditText mClearableEditTextPasswordConfirmed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_forget_password, null, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attached here rather than in onCreateView's caller chain because the watchers reference
        // views that initView has already looked up.
        initSimpleTextChangeWatcher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so no further ticks are posted after destruction; a cancelled
        // Timer accepts no new tasks.
        mCountTimer.cancel();
    }

    private SimpleTextChangeWatcher mSimpleTextChangeWatcher;

     private void initSimpleTextChangeWatcher() {
         mSimpleTextChangeWatcher = new SimpleTextChangeWatcher();
         mSimpleTextChangeWatcher.watch(mClearableEditTextAuthCode,mClearableEditTextPasswordConfirmed);
         // onAllTextFill reports whether both watched fields hold text, and setButton enables or
         // disables the confirm button to match.
         mSimpleTextChangeWatcher.setOnTextFillListener(onTextFillListener);
         mClearableEditTextPhone.getEditText().addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             }
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
             }
             @Override
             public void afterTextChanged(Editable s) {
                 // While the countdown runs the button keeps its disabled countdown label; phone
                 // edits only change it once the countdown has ended.
                 if (!isTimerRunning) {
                     if (s.length() >0) {
                         updateAcquireButtonState(true, getString(R.string.retrieve_auth_code));
                     } else {
                         updateAcquireButtonState(false, getString(R.string.retrieve_auth_code));
                     }
                 }

             }
         });
     }

    /**
     * Guarded because the tick handler and watchers can fire after the fragment is detached, when
     * getResources would throw.
     */
    private void updateAcquireButtonState(boolean isEnable, String text){
        if (getActivity() != null && isAdded()){
            mRetrieveAuthCodeButton.setEnabled(isEnable);
            mRetrieveAuthCodeButton.setTextColor(getResources().getColor(isEnable ?
                    R.color.white : R.color.gray_9E9E9E));
            mRetrieveAuthCodeButton.setText(text);
            mRetrieveAuthCodeButton.setBackgroundDrawable(getResources().getDrawable(isEnable ? R.drawable.bg_rectangle_retrieve_auth_code_pressed : R.drawable.bg_rectangle_retrieve_auth_code));
        }
    }

    private SimpleTextChangeWatcher.OnTextFillListener onTextFillListener = new SimpleTextChangeWatcher.OnTextFillListener() {
        @Override
        public void onAllTextFill(boolean isFilled) {
            setButton(isFilled);
        }
    };

    private void setButton(boolean enable){
        mConfirmButton.setEnabled(enable);
        mConfirmButton.setBackgroundResource(enable ? R.drawable.btn_bg_green_selector : R.drawable.btn_bg_blue_disabled);
        mConfirmButton.setTextColor(getResources().getColor(enable ? R.color.white : R.color.gray_adadad));
    }

    private void initView(View view){
        mEditTextPhone = (EditText) view.findViewById(R.id.et_phone);
        mEditTextAuthCode = (EditText) view.findViewById(R.id.et_register_authcode);
        mNewPasswordEditText = (EditText) view.findViewById(R.id.et_forget_password_pwd_new);
        mClearableEditTextPhone = (ClearableEditText) view.findViewById(R.id.c__et_forget_password_phone);
        mClearableEditTextAuthCode = (ClearableEditText) view.findViewById(R.id.c__et_forget_password_new_password);
        mClearableEditTextPasswordConfirmed = (ClearableEditText) view.findViewById(R.id.c__et_auth_code);
        mRetrieveAuthCodeButton = (TextView) view.findViewById(R.id.btn_retrieve_auth_code);
        mConfirmButton = (Button) view.findViewById(R.id.btn_forget_password_confirm);

        // The confirm button starts disabled until the watcher reports every watched field filled.
        setButton(false);
        mConfirmButton.setOnClickListener(this);
        mRetrieveAuthCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmButton){
            updatePassword();
        } else if (v == mRetrieveAuthCodeButton){
            mEditTextPhone.getText().toString();
            // The request and the countdown start together; the error callback in retrieveAuthCode
            // stops the countdown again.
            retrieveAuthCode();
            executeAcquireAuthCodeTask();
        }
    }

    /**
     * These three hold the last values read by updatePassword; a field whose getText is null keeps
     * its previous value.
     */
    private String newPassword = null;

    private String code = null;

    private String phone = null;

    private void updatePassword() {
        if (mNewPasswordEditText.getText() != null) {
            newPassword = mNewPasswordEditText.getText().toString();
        }
        if (mEditTextPhone.getText() != null) {
            phone = mEditTextPhone.getText().toString();
        }
        if (mEditTextAuthCode.getText() != null) {
            code = mEditTextAuthCode.getText().toString();
        }

        // Only the new password is checked before the request; code and phone are sent as read.
        if (validatePasswords(newPassword)) {
            Bratelin.authHelper.updatePassword(code, phone, newPassword,
                    new DataLoaderCallback<Void>() {

                        @Override
                        public void onLoadCacheFinished(Void object) {
                        }

                        @Override
                        public void onLoadDataFinished(Void object) {
                            // The result can arrive after the fragment has left its activity, in
                            // which case nothing is shown or finished.
                            if (getActivity() == null) {
                                return;
                            }
                            show(R.string.update_password_succeed);
                            getActivity().finish();
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            // A failure with an exception shows its message; a null exception
                            // falls back to the generic failure text.
                            if (e != null) {
                                HBToast.showToast(e.getMessage());
                            } else {
                                show(R.string.tip_message_update_password_failed);
                            }
                        }
                    });
        }
    }

    /**
     * Empty input and input failing isPasswordLegal each show their own message and return false;
     * only a legal password returns true.
     */
    private boolean validatePasswords(String passwordNew) {
        boolean valid = false;
        if (TextUtils.isEmpty(passwordNew)) {
            show(R.string.password_new_empty);
        } else {
            if (!isPasswordLegal(passwordNew)) {
                show(R.string.password_illegal);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private boolean isPasswordLegal(String password) {
        // Requires 6 to 16 characters, letters and digits only, not all digits and not all
        // letters: "abc123" passes, "123456", "abcdef" and "abc12" fail.
        Pattern pattern = Pattern
                .compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
        Matcher match = pattern.matcher(password);
        return match.matches();
    }

    /**
     * One Timer thread per fragment; every countdown task is scheduled on it.
     */
    private Timer mCountTimer = new Timer();
    private TimerTask countDownTask = null;
    /**
     * Seconds left in the current countdown, decremented by the handler and reset to 60 by
     * cancelTimeCount.
     */
    private int count = 60;
    private boolean isTimerRunning = false;
    /**
     * Generation number of the current countdown; each new task captures it so ticks from a
     * replaced task can be told apart.
     */
    private int countDownId = 0;
    private class CountTimerTask extends TimerTask {
        /**
         * Captured at construction, after executeAcquireAuthCodeTask has already incremented
         * countDownId.
         */
        private final int id = countDownId;

        @Override
        public void run() {
            // Runs on the Timer thread. The task's id travels as the message's what field so that
            // the handler, not this thread, counts down and updates the views.
            mCountDownHandler.sendEmptyMessage(id);
        }

    }

    /**
     * Trace from count 60: the first tick shows 60 and leaves 59, the sixtieth shows 1 and leaves
     * 0, and the sixty-first cancels, so the label counts 60 down to 1.
     */
    private WeakHandler mCountDownHandler =new WeakHandler(getActivity()){
        @Override
        public void handleMessage(Message msg) { 
            // Drops ticks still queued from an older task, whose what carries a stale id, and any
            // tick arriving after the countdown stopped.
            if (msg.what != countDownId || !isTimerRunning) {
                return;
            }
            // A count of 0 means the countdown is over.
            if(count<1){
                cancelTimeCount();
            }else
              updateAcquireButtonState(false,"剩余"+(count--)+"秒");
        }
    };

    private void executeAcquireAuthCodeTask(){
        // A running task is cancelled first so only one task posts ticks at a time.
        if(countDownTask!=null){
            countDownTask.cancel();
        }
         countDownId++;
         countDownTask = new CountTimerTask();
         // Delay 0 and period 1000 ms: the first tick is posted at once, then one per second.
         mCountTimer.schedule(countDownTask, 0,1000);
         isTimerRunning  = true;
    }
    
    private void cancelTimeCount(){
      if(countDownTask!= null){
          countDownTask.cancel();
          countDownTask = null;
          // Restores the full length so the next countdown starts again from 60.
          count =60;
      }
      isTimerRunning = false;
      // cancelTimeCount can run from a network error callback after the fragment has left its
      // activity.
      if (isAdded()) {
          updateAcquireButtonState(true, getString(R.string.retrieve_auth_code_again));
      }
    }

    private void retrieveAuthCode(){
        Bratelin.captchaHelper.sendByUpdate(mEditTextPhone.getText().toString(), new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void object) {
                show(R.string.send_succeed);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // A failed request ends the countdown at once so the user can ask again.
                cancelTimeCount();
                if (e != null) {
                    HBToast.showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Accepts only non-empty input of exactly 11 characters starting with "1": "13800000000"
     * passes, "23800000000" and "1380000" fail; characters are not checked for digits.
     */
    public boolean validatePhone(String phone) {
        boolean valid = false;
        if (TextUtils.isEmpty(phone)) {
            show(R.string.phone_empty_error);
        } else {
            String flag = "";
            // A one-character input leaves flag empty, and the length check then rejects it.
            if (phone.length() > 1) {
                flag = phone.substring(0, 1);
            }
            if (TextUtils.isEmpty(flag) || flag.equals("1")) {
                int length = phone.length();
                if (length == 11) {
                    valid = true;
                } else {
                    show(R.string.phone_input_error);
                }
            } else {
                show(R.string.phone_input_error);
            }
        }
        return valid;
    }

    private void show(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }
}
