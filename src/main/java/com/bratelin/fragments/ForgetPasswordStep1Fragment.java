/*
 * First step of password recovery: checks the phone number, requests a verification code for it
 * and locks the retrieve button behind a 60-second countdown. The countdown runs on a
 * java.util.Timer thread whose ticks are posted to mCountDownHandler, tagged with countDownId so
 * ticks from a replaced task are dropped. A failed request stops the countdown early through
 * cancelTimeCount. The next-step button stores the entered code and phone in
 * ForgetPasswordActivity.body, which the second step reads, and switches to page TWO.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.ui.activity.ForgetPasswordActivity;
import com.bratelin.view.HBToast;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordStep1Fragment extends Fragment implements
View.OnClickListener {
	private EditText mEditTextPhone;
	private EditText mEditTextAuthCode;
	private TextView mTextViewRetrieveAuthCode;
	private Button mButtonNextStep;

	/**
	 * One Timer for the fragment's whole life; onDestroy cancels it, after which a java.util.Timer
	 * accepts no new tasks.
	 */
	private Timer mCountTimer = new Timer();
	private TimerTask countDownTask = null;
	/**
	 * Seconds left on the button; it counts down from 60 and is reset to 60 only when
	 * cancelTimeCount stops a running task.
	 */
	private int count = 60;
	/**
	 * Id of the current countdown task, bumped for each new task so the handler can tell its ticks
	 * from stale ones.
	 */
	private int countDownId = 0;
	private boolean isCountOver = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.field_image_single, null, false);
		initView(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCountTimer.cancel();
	}

	private void initView(View v) {
		mEditTextPhone = (EditText) v.findViewById(R.id.rich_text);
		mEditTextAuthCode = (EditText) v.findViewById(R.id.add_layout);
		mTextViewRetrieveAuthCode = (TextView) v
				.findViewById(R.id.range_hint);
		mButtonNextStep = (Button) v.findViewById(R.id.user_avatar);

		mButtonNextStep.setOnClickListener(this);
		mTextViewRetrieveAuthCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonNextStep) {
			toNextStep();
		} else if (v == mTextViewRetrieveAuthCode) {
			String phone = mEditTextPhone.getText().toString();
			// The countdown starts together with the request, not after it succeeds; a failure of
			// either request stops it.
			if (validatePhone(phone)) {
				retrieveAuthCode();
				executeAcquireAuthCodeTask();
			}
		}
	}

	// 点击获取验证码的按钮，获取验证码->启动获取计时器
	private void executeAcquireAuthCodeTask() {
		if (countDownTask != null) {
			countDownTask.cancel();
		}
		// Bumped before the task is built because CountTimerTask copies countDownId when
		// constructed; ticks of the cancelled task still queued then fail the handler's id check.
		countDownId++;
		countDownTask = new CountTimerTask();
		// The first tick runs at once, then one every second.
		mCountTimer.schedule(countDownTask, 0, 1000);
	}

	// 计时任务：更新按钮的显示
	private void udpateAcquireButton(boolean isEnable, String text) {
		mTextViewRetrieveAuthCode.setEnabled(isEnable);
		mTextViewRetrieveAuthCode.setText(text);
	}

	// 取消计时任务，使用按钮的显示也随之更新
	private void cancelTimeCount() {
		if (countDownTask != null) {
			countDownTask.cancel();
			countDownTask = null;
			count = 60;
		}
		isCountOver = true;
		// getString needs the fragment attached; the countdown state is reset even when it is not.
		if (isAdded()) {
			udpateAcquireButton(true, getString(R.string.push_setting));
		}
	}

	// 获取手机验证码
	private void retrieveAuthCode() {
		// A session with empty credentials is requested first, and the code is sent only after it
		// succeeds. A session failure stops the countdown and says the request failed.
		Bratelin.sessionHelper.authenticateWithEmptyCredentials(new NetDataLoaderCallback<Void>() {

			@Override
			public void onLoadDataFinished(Void object) {
				// The phone is read from the field again here, after the session call returns.
				Bratelin.captchaHelper.sendByUpdate(mEditTextPhone.getText().toString(), new NetDataLoaderCallback<Void>() {
					@Override
					public void onLoadDataFinished(Void object) {
						if (isAdded()) {
							show(R.string.register_form_text_phone);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorOccured(HBException e) {
						cancelTimeCount();
						if (e != null) {
							HBToast.showToast(e.getMessage());
						}
					}
				});
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				cancelTimeCount();
				HBToast.showToast(R.string.submit_error);
			}
		});
	}

	// 进入下一阶段填写密码的AcitivtyContent
	private void toNextStep() {
		String authCode = mEditTextAuthCode.getText().toString();
		if (TextUtils.isEmpty(authCode)) {
			Toast.makeText(getActivity(), R.string.authcode_empty_error, Toast.LENGTH_SHORT).show();
			return;
		} else {
			((ForgetPasswordActivity) getActivity()).switchToPage(ForgetPasswordActivity.Page.TWO);

			// body is static and shared: step 2 reads code and account from it when it submits the
			// new password.
			ForgetPasswordActivity.body.code = authCode;
			ForgetPasswordActivity.body.account = mEditTextPhone.getText().toString();
		}
	}

	// 倒计时更新按钮的内容
	private Handler mCountDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the id of the task that ticked; ticks of a cancelled task are ignored.
			// Values 60 down to 1 show the remaining seconds, and 0 ends the countdown and
			// re-enables the button.
			if (msg.what != countDownId || countDownTask == null) {
				return;
			}
			// Worked example: the first tick shows 60 and leaves 59, the 60th shows 1 and leaves
			// 0, and the 61st, about 60 seconds after start, calls cancelTimeCount.
			if(count < 1){
				cancelTimeCount();
			}else{
				udpateAcquireButton(false, "剩余" + count-- + "秒");
			}
		};
	};

	private class CountTimerTask extends TimerTask {
		/**
		 * Fixed at construction, so each task keeps the id it was created under after countDownId
		 * moves on.
		 */
		private final int id = countDownId;

		@Override
		public void run() {
			// Runs on the Timer thread; the handler carries the update to the thread it was
			// created on before views are touched.
			mCountDownHandler.sendEmptyMessage(id);
		}
	}

	// 验证手机号
	public boolean validatePhone(String phone) {
		// Accepts only an 11-character string whose first character is "1": a "1" followed by ten
		// digits passes, while a 10-character one or one starting with "2" gets a toast and false.
		boolean isValidate = false;

		if (TextUtils.isEmpty(phone)) {
			show(R.string.notification_impot_message);
		} else {
			String phoneNum = phone.substring(0, 1);
			if (TextUtils.isEmpty(phoneNum) || phoneNum.equals("1")) {
				if (phone.length() != 11) {
					show(R.string.notification_receive_invite);
				} else {
					isValidate = true;
				}
			} else {
				show(R.string.notification_receive_invite);
			}
		}

		return isValidate;
	}

	private void show(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}
}
