/*
 * Captcha request paths under v2/captcha, with builder methods that add path segments and return
 * this so calls can be chained. Body and InvitingInfo are write-only request bodies; Type holds
 * the wire strings a Body's type takes.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class CaptchaFilter extends Filter {

	public enum Type {
		ACTIVE("active"), LOGIN_VALIDATE("login_validate"), UPDATE_PASSSWORD("update_password");

		public final String name;

		Type(String name) {
			this.name = name;
		}
	}

	public CaptchaFilter() {
		super("v2/captcha");
	}

	/**
	 * Adds the bind_account segment after whatever segments came before.
	 */
	public CaptchaFilter sendForBindAccount() {
		addPathSegment("bind_account");
		return this;
	}

	/**
	 * Adds two segments in order: for code 123 these are inviter, then 123.
	 */
	public CaptchaFilter withIniviter(int code) {
		addPathSegment("inviter");
		addPathSegment(String.valueOf(code));
		return this;
	}

	public static class Body {
		private String account;
		private String type;

		public void setAccount(String account) {
			this.account = account;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	public static class InvitingInfo {
		private String account;
		private String space_id;
		private String user_id;

		public void setAccount(String account) {
			this.account = account;
		}

		public void setSpace_id(String space_id) {
			this.space_id = space_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
	}
}
