/*
 * Network layer for sign-up: it submits registration data and requests a phone auth code, each
 * answering through an OnResultListener.
 */
package com.bratelin.ui.activity.account.register;

public interface RegisterInteractor {

    void register(String phone, String authCode, String name, String password,
                  String token, String channelName,
                  OnResultListener onResultListener);

    void retrieveAuthCode(String phone,
                          final OnResultListener onResultListener);
}
