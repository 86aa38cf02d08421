/*
 * Drives account registration and the sign-in that follows it. Input is validated, the account is
 * created through the interactor, the same credentials are used to authenticate, and contacts are
 * loaded; only then is the next screen opened and the current activity finished. Each step starts
 * the next from its success callback, so the chain runs strictly in order, and the failure
 * callbacks of these steps hide the progress shown at the start. A separate path fetches
 * invitation details for display, either from a token or from a code after an anonymous session.
 * The invite set through setInviteInfo decides which screen follows registration.
 */
package com.bratelin.ui.activity.account.register;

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
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.MarketPreInstallActivity;
import com.bratelin.view.HBToast;
import com.jalsalio.sdk.filter.CaptchaFilter;

public class RegisterPresenterImpl implements RegisterPresenter {

	private RegisterInteractor mRegisterInteractorImpl;
	private RegisterView mRegisterView;
	/**
	 * When non-null after registration, the user goes to the main screen with its space, code and
	 * type; when null, to the market pre-install screen. Its type also picks which invite event is
	 * logged.
	 */
	private InviteInfo inviteInfo;
	/**
	 * Also cast to Activity when finishing, so it must be the hosting activity.
	 */
	private Context context;
	private boolean mIsBack;

	public void setInviteInfo(InviteInfo inviteInfo) {
		this.inviteInfo = inviteInfo;
	}

	public RegisterPresenterImpl(Context context, RegisterView mRegisterView) {
		this.mRegisterView = mRegisterView;
		mRegisterInteractorImpl = new RegisterInteractorImpl();
		this.context = context;
	}

	@Override
	public void register(final RegisterInfo registerInfo) {
		// The validators run left to right and stop at the first failure, each showing its own
		// toast; on failure no progress starts and no request is sent.
		if (RegisterValidateUtils.validatePhone(registerInfo.account)
				&& RegisterValidateUtils.validateName(registerInfo.name)
				&& RegisterValidateUtils
						.validatePassword(registerInfo.password)) {

				// Progress stays visible through registration, login and contact loading; each
				// failure path of these steps, or loadDataSuccess, hides it.
				mRegisterView.showProgress();
				final String channelName = App.getInstance().getChannelName();

				mRegisterInteractorImpl.register(registerInfo.account,
						registerInfo.code, registerInfo.name,
						registerInfo.password, registerInfo.token, channelName,
						new OnResultListener() {

							@Override
							public void onSuccess() {
								EventLogAgent
								.insertEventLog("v4_account_register_type_invite_all");

								// A token marks an invited registration: an invite with a type is
								// logged as an email invite, otherwise as a phone invite.
								if(registerInfo != null && registerInfo.token != null) 
								{
									if((inviteInfo != null && inviteInfo.type != null)) {
								
										EventLogAgent
										.insertEventLog("v4_account_register_type_invite_by_email");
								}
									else {
										
										EventLogAgent
										.insertEventLog("v4_account_register_type_invite_by_phone");
									}
								}
								else {
									EventLogAgent
									.insertEventLog("v4_account_register_type_normal");
								}
								
								// Signs in with the account and password just registered, so the
								// user lands logged in.
								login(registerInfo);
							}

							@Override
							public void onFailed(String errorMessage) {
								mRegisterView.hideProgress();
								mRegisterView.showMessage(errorMessage);
							}
						});
			}

	}

	private void login(RegisterInfo registerInfo) {
		final String phone = registerInfo.account;
		String password = registerInfo.password;
		// The user name is saved before authenticating, so it stays stored even if login then
		// fails.
		AuthorizationManager.getInstance().saveUserName(phone);
		Bratelin.sessionHelper.authenticateWithUser(phone, password,
				new NetDataLoaderCallback<Void>() {

					@Override
					public void onLoadDataFinished(Void object) {
						refreshAppData();
					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						mRegisterView.hideProgress();
						// A null error falls back to the generic login-failed message.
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
		// Reads the current user from the contacts that refreshAppData has just loaded, since this
		// runs only from that success callback.
		AuthorizationManager.getInstance().saveUserAvatar(ContactsManager2.getInstance()
				.getUser(AuthorizationManager.getInstance().getUserId()).getAvatar());
		HBUtils.requestNotice();
		HBUtils.requestConfigData();

		Intent intent = new Intent();

		if (inviteInfo != null) {
			intent.setClass(context, MainActivity.class);
			intent.putExtra("space_id", inviteInfo.spaceId);
			intent.putExtra("invite_code", inviteInfo.inviteCode);
			intent.putExtra("type", inviteInfo.type);
			intent.putExtra("account", AuthorizationManager.getInstance().getUserName());
		} else {
			intent.setClass(context, MarketPreInstallActivity.class);
		}

		// Finishing after starting the next activity removes the registration screen, so back does
		// not return to it.
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@Override
	public void retrieveAuthCode(String phone) {
		mRegisterInteractorImpl.retrieveAuthCode(phone, new OnResultListener() {

			@Override
			public void onSuccess() {
				mRegisterView.showMessage(R.string.send_succeed);
			}

			@Override
			public void onFailed(String errorMessage) {
				// Resetting the button on failure lets the user request a code again.
				mRegisterView.showMessage(errorMessage);
				mRegisterView.resetAcquireAuthCodeButton();
			}
		});
	}

	@Override
	public void refreshAppData() {
		Bratelin.multiRequestHelper.getContact(
				new NetDataLoaderCallback<Void>() {

					@Override
					public void onLoadDataFinished(Void object) {
						loadDataSuccess();
					}

				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						mRegisterView.hideProgress();
						// At this point the account exists and login succeeded; only the contact
						// load failed, so an alert is shown rather than a message.
						mRegisterView.showFailedAlert();
					}
				});
	}

	@Override
	public void parseToken(final String account, String token) {
		Bratelin.authHelper.parseToken(token,
				new NetDataLoaderCallback<InvitingInfo>() {

					@Override
					public void onLoadDataFinished(InvitingInfo object) {
						// The panel is shown first and hidden again when the account is empty;
						// with an account but a null result it stays visible without details.
						mRegisterView.setInvitingViewVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(account)) {
							if (object != null) {
								mRegisterView.setInvitingInfo(object.getUser_name(),
										object.getSpace_name(), object.getAvatar()
												.getMediumLink());
							}
						} else {
							mRegisterView.setInvitingViewVisibility(View.GONE);
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						mRegisterView.setInvitingViewVisibility(View.GONE);
						if (e != null && !TextUtils.isEmpty(e.getMessage())) {
							mRegisterView.showMessage(e.getMessage());
						}
					}
				});
	}

	@Override
	public void getInviteInfo(final int code,
			final CaptchaFilter.InvitingInfo invitingInfo) {
		// The inviter lookup runs only after an anonymous session is set up; if that fails, only a
		// message is shown and the panel is left as it was.
		Bratelin.sessionHelper.authenticateWithEmptyCredentials(
				new NetDataLoaderCallback<Void>() {

					@Override
					public void onLoadDataFinished(Void object) {
						Bratelin.captchaHelper.getInviterInfo(code, invitingInfo,
								new NetDataLoaderCallback<InviterInfo>() {

									@Override
									public void onLoadDataFinished(
											InviterInfo object) {
										if (object != null) {
											// An unverified inviter hides the panel but its
											// details are still filled in; a null result shows the
											// panel without details.
											if (object.isVerified()) {
												mRegisterView
														.setInvitingViewVisibility(View.VISIBLE);
											} else {
												mRegisterView
														.setInvitingViewVisibility(View.GONE);
											}
											mRegisterView.setInvitingInfo(
													object.getUser_name(),
													object.getSpace_name(),
													object.getAvatar()
															.getMediumLink());
										} else {
											mRegisterView
													.setInvitingViewVisibility(View.VISIBLE);
										}
									}
								}, new ErrorListener() {

									@Override
									public void onErrorOccured(HBException e) {
										if (e != null) {
											mRegisterView.showMessage(e
													.getMessage());
										}
										mRegisterView
												.setInvitingViewVisibility(View.GONE);
									}
								});
					}
				}, new ErrorListener() {

					@Override
					public void onErrorOccured(HBException e) {
						if (e != null) {
							mRegisterView.showMessage(e.getMessage());
						}
					}
				});
	}
}
