/*
 * Lets the presenter return the auth-code button to its first-request state.
 */
package com.bratelin.ui.activity.account.register;

public interface IRetrieveAuthCodeView {
    void resetAcquireAuthCodeButton();
}
