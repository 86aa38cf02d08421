/*
 * Actions the register screen asks of its presenter: token parsing, sign-up, auth-code requests,
 * data refresh and invite lookup.
 */
package com.bratelin.ui.activity.account.register;

import com.jalsalio.sdk.filter.CaptchaFilter;

public interface RegisterPresenter {

    void parseToken(String account, String token);

    void register(RegisterInfo registerInfo);

    void retrieveAuthCode(String account);

    void refreshAppData();

	void getInviteInfo(int code, CaptchaFilter.InvitingInfo invitingInfo);
}
