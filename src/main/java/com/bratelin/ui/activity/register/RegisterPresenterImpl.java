/*
 * Drives the registration screen: it checks the typed fields, sends the sign-up through the
 * interactor, then logs in with the same phone and password, loads the user's contacts and opens
 * the next screen. Each step starts the next one from its success callback, so the order is
 * register, login, refreshAppData, loadDataSuccess. Every failure branch hides the progress and
 * reports to the RegisterView. The inviteInfo field, when set through setInviteInfo before
 * registration finishes, changes which event is logged and which activity opens. parseToken and
 * getInviterInfo fill the inviter panel on their own, apart from that chain.
 */
package com.bratelin.ui.activity.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.InviterInfo;
import com.bratelin.model2.InvitingInfo;
import com.bratelin.model2.User;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.filter.CaptchaFilter;

import java.util.List;

public class RegisterPresenterImpl implements RegisterPresenter {

	private boolean mIsBack;
	private RegisterView mRegisterView;
	private RegisterInteractor mRegisterInteractorImpl;
	private Context context;
	/**
	 * Optional; when non-null, loadDataSuccess opens MainActivity with its space id, invite code
	 * and type, otherwise MarketPreInstallActivity.
	 */
	private InviteInfo inviteInfo;

	public void setInviteInfo(InviteInfo inviteInfo) {
		this.inviteInfo = inviteInfo;
	}

	/**
	 * The context must be an Activity, because loadDataSuccess casts it to finish the screen.
	 */
	public RegisterPresenterImpl(Context context, RegisterView registerView) {
		mRegisterView = registerView;
		mRegisterInteractorImpl = new RegisterInteractorImpl();
		this.context = context;
	}

	@Override
	public void register(final RegisterInfo registerInfo) {
		// Each validator shows its own toast, and && stops at the first false, so only the first
		// bad field is reported and nothing is sent; a bad phone skips the name and password
		// checks.
		if (RegisterValidateUtils.validatePhone(registerInfo.account) && RegisterValidateUtils.validateName(registerInfo.name) && RegisterValidateUtils.validatePassword(registerInfo.password)) {
			mRegisterView.showProgress();
			final String channelName = App.getInstance().getChannelName();
			mRegisterInteractorImpl.register(registerInfo.account, registerInfo.code, registerInfo.name, registerInfo.password, registerInfo.token, channelName, new OnResultListener() {

				@Override
				public void onSuccess() {
					EventLogAgent.insertEventLog("v4_account_register_type_invite_all");
					// A token marks an invited sign-up; the invite type then tells email from
					// phone. The invite_all event above is logged on every success.
					if (registerInfo != null && registerInfo.token != null) {
						if (inviteInfo != null && inviteInfo.type != null) {
							EventLogAgent.insertEventLog("v4_account_register_type_invite_by_email");
						} else {
							EventLogAgent.insertEventLog("v4_account_register_type_invite_by_phone");
						}
					} else {
						EventLogAgent.insertEventLog("v4_account_register_type_normal");
					}
					// The progress stays visible here; login failure, contact-load failure or
					// loadDataSuccess hide it.
					login(registerInfo);
				}

				@Override
				public void onFailed(String failedMsg) {
					mRegisterView.hideProgress();
					mRegisterView.showMessage(failedMsg);
				}

			});
		}
	}

	private void login(RegisterInfo registerInfo) {
		String phone = registerInfo.account;
		String password = registerInfo.password;
		// The phone is stored as the user name before authenticating, so it is kept even if login
		// fails.
		AuthorizationManager.getInstance().saveUserName(phone);
		Bratelin.sessionHelper.authenticateWithUser(phone, password, new NetDataLoaderCallback<Void>() {

			@Override
			public void onLoadDataFinished(Void object) {
				refreshAppData();

			}

		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				mRegisterView.hideProgress();
				// A null exception falls back to the generic login-failed string; otherwise the
				// exception's text is toasted.
				if (e == null) {
					mRegisterView.showMessage(R.string.login_failed);
				} else {
					HBToast.showToast(e.getMessage());
				}
			}

		});

	}

	private void loadDataSuccess() {
		mRegisterView.hideProgress();
		SharedPreferenceUtil.getInstance().putBoolean("isShowVideoGuide", true);
		// Looks up the current user among the contacts that refreshAppData just loaded, which is
		// why this runs only after that fetch succeeds.
		AuthorizationManager.getInstance().saveUserAvatar(ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId()).getAvatar().getMediumLink());
		HBUtils.requestNotice();
		HBUtils.requestConfigData();
		Intent intent = new Intent();
		if (inviteInfo != null) {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("space_id", inviteInfo.spaceId);
			intent.putExtra("invite_code", inviteInfo.inviteCode);
			intent.putExtra("type", inviteInfo.type);
		} else {
			intent.setClass(context, MarketPreInstallActivity.class);
		}
		// Finishing the register activity keeps back navigation from returning to the form.
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	public void retrieveAuthCode(String phoneNumber) {
		mRegisterInteractorImpl.retrieveAuthCode(phoneNumber, new OnResultListener() {

			@Override
			public void onSuccess() {
				mRegisterView.showMessage(R.string.send_succeed);
			}

			@Override
			public void onFailed(String failedMsg) {
				mRegisterView.showMessage(failedMsg);
				// After a failed send the code button is reset so the user can ask again.
				mRegisterView.resetAcquireAuthCodeButton();
			}
		});
	}

	@Override
	public void refreshAppData() {
		// On success the flow continues to loadDataSuccess; on failure the progress is hidden and
		// a failure alert replaces navigation.
		Bratelin.userHelper.getUserContact(new NetDataLoaderCallback<List<User>>() {
			@Override
			public void onLoadDataFinished(List<User> object) {
				loadDataSuccess();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				mRegisterView.hideProgress();
				mRegisterView.showFailedAlert();
			}

		});
	}

	@Override
	public void parseToken(final String account, String token) {
		Bratelin.authHelper.parseToken(token, new NetDataLoaderCallback<InvitingInfo>() {

			@Override
			public void onLoadDataFinished(InvitingInfo object) {
				// The panel is shown first, then hidden when the account is empty; with an account
				// but a null result it stays visible with no inviter details.
				mRegisterView.setInvitingViewVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(account)) {
					if(object != null){
						mRegisterView.setInvitingInfo(object.getUser_name(), object.getSpace_name(), object.getAvatar().getMediumLink());
					}
				} else {
					mRegisterView.setInvitingViewVisibility(View.GONE);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				mRegisterView.setInvitingViewVisibility(View.GONE);
				// Only a non-empty error text is shown; the panel is hidden either way.
				if (e != null && !TextUtils.isEmpty(e.getMessage())) {
					mRegisterView.showMessage(e.getMessage());
				}
			}
		});
	}

	@Override
	public void getInviterInfo(final int code, final CaptchaFilter.InvitingInfo invitingInfo) {
		// The inviter lookup is nested in the success callback of a session opened with empty
		// credentials, so it runs only once that session exists.
		Bratelin.sessionHelper.authenticateWithEmptyCredentials(new NetDataLoaderCallback<Void>() {

			@Override
			public void onLoadDataFinished(Void object) {
				Bratelin.captchaHelper.getInviterInfo(code, invitingInfo, new NetDataLoaderCallback<InviterInfo>() {

					@Override
					public void onLoadDataFinished(InviterInfo object) {
						if (object != null) {
							// An unverified inviter hides the panel but still gets its details
							// set; a null result leaves the panel visible.
							if (object.isVerified()) {
								mRegisterView.setInvitingViewVisibility(View.VISIBLE);
							} else {
								mRegisterView.setInvitingViewVisibility(View.GONE);
							}
							mRegisterView.setInvitingInfo(object.getUser_name(), object.getSpace_name(), object.getAvatar().getMediumLink());
						} else {
							mRegisterView.setInvitingViewVisibility(View.VISIBLE);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						if (e != null) {
							mRegisterView.showMessage(e.getMessage());
						}
						mRegisterView.setInvitingViewVisibility(View.GONE);
					}
				});
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException e) {
				// A failed session only shows the message and leaves the panel's visibility
				// unchanged.
				if (e != null) {
					mRegisterView.showMessage(e.getMessage());
				}
			}
		});

	}
}
