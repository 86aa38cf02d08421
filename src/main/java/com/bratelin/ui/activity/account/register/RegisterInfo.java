/*
 * Carries the typed sign-up fields and optional token to the presenter.
 */
package com.bratelin.ui.activity.account.register;

public class RegisterInfo {
	public String account;
	public String code;
	public String name;
	public String password;
	public String token;
}
