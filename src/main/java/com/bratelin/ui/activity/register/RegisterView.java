/*
 * Contract the presenter drives to update the register screen: inviter panel, progress, messages
 * and the code button. It also extends View.OnClickListener, so an implementation handles the
 * screen's clicks.
 */
package com.bratelin.ui.activity.register;

import android.view.View;

public interface RegisterView extends View.OnClickListener {

    public void setInvitingViewVisibility(int visibility);

    public void setInvitingInfo(String userName, String spaceName, String avatar);

    public void showProgress();

    public void hideProgress();

    public void showFailedAlert();

    public void showMessage(int msgId);

    public void showMessage(CharSequence msg);

    public void onRetrieveAuthCodeButtonClick(View v);

    public void onSubmitButtonClick(View v);

    void onServiceClauseButtonClick(View v);

    void setLoginButtonVisibility(int visibility);

    /**
     * Called after a failed auth-code request so the button can be used again.
     */
    void resetAcquireAuthCodeButton();

}
