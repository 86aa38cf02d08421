/*
 * Screen contract the register presenter drives: click handlers, progress, failure alert and the
 * inviting-info panel, plus auth-code and message display from the two extended interfaces.
 */
package com.bratelin.ui.activity.account.register;

import android.view.View;

public interface RegisterView extends View.OnClickListener, IRetrieveAuthCodeView,
		IMessageShow {
	
	public void onSubmitButtonClick(View view);

	public void onServiceClauseButtonClick(View view);

	public void onRetrieveAuthCodeButtonClick(View view);

	public void setLoginButtonVisibility(int visibility) ;
	
	// show progress.
	public void showProgress();
	
	// hide progress.
	public void hideProgress();

	public void showFailedAlert();

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setInvitingViewVisibility(int visibility);
	
	public void setInvitingInfo(String userName, String spaceName, String avatarUrl);
}
