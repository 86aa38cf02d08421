/*
 * Builds user-account request paths under "v2/": the user record, contacts, password, bound
 * accounts, the pipe and user search. Most profile methods add a "user" segment plus one query
 * parameter, so each call sends one field such as name, title, gender, a notification flag or the
 * avatar id.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class UserFilter extends Filter {

	public UserFilter() {
		super("v2/");
	}

	public UserFilter withUser() {
		addPathSegment("user");
		return this;
	}

	/*
	 * 获取联系人
	 */
	public UserFilter withContact() {
		addPathSegment("user");
		addPathSegment("contact");
		addLineSegment();
		return this;
	}

	/*
	 * 获取联系人
	 */
	public UserFilter withContact(int spaceId, String keyword) {
		addPathSegment("user");
		addPathSegment("contact");
		addLineSegment();
		addQueryParameter("space_id", String.valueOf(spaceId));
		addQueryParameter("keyword", keyword);
		return this;
	}

	public UserFilter withPassword() {
		addPathSegment("user");
		addPathSegment("password");
		return this;
	}

	/*
	 * 用户姓名
	 */
	public UserFilter withTargetName(String targetName) {
		addPathSegment("user");
		addQueryParameter("name", targetName);
		return this;
	}

	/*
	 * 用户title
	 */
	public UserFilter withTargetTitle(String targetTitle) {
		addPathSegment("user");
		addQueryParameter("title", targetTitle);
		return this;
	}

	/*
	 * 用户性别
	 */
	public UserFilter withTargetGender(String targetGender) {
		addPathSegment("user");
		addQueryParameter("gender", targetGender);
		return this;
	}

	/*
	 * 是否发送邮件
	 */
	public UserFilter withTargetIsMailSend(boolean targetIsSend) {
		// String.valueOf turns the flag into "true" or "false" for the send_mail_notification
		// parameter; the mobile and daily paper methods below work the same way.
		addPathSegment("user");
		addQueryParameter("send_mail_notification", String.valueOf(targetIsSend));
		return this;
	}

	/*
	 * 是否发送短信
	 */
	public UserFilter withTargetIsMobileSend(boolean targetIsSend) {
		addPathSegment("user");
		addQueryParameter("send_mobile_notification",
				String.valueOf(targetIsSend));
		return this;
	}

	/*
	 * 是否发送日报
	 */
	public UserFilter withSendDailyPaper(boolean isDailyPaperOn) {
		addPathSegment("user");
		addQueryParameter("send_daily_paper", String.valueOf(isDailyPaperOn));
		return this;
	}

	/*
	 * 用户头像文件ID
	 */
	public UserFilter withFileId(int fileId) {
		addPathSegment("user");
		addQueryParameter("avatar_id", String.valueOf(fileId));
		return this;
	}

	/**
	 * The old and new passwords travel as the "old_password" and "password" query parameters, each
	 * method adding its own "user" segment; withPassword supplies the "password" path segment.
	 */
	public UserFilter withOldPassword(String oldPassword) {
		addPathSegment("user");
		addQueryParameter("old_password", oldPassword);
		return this;
	}

	public UserFilter withNewPassword(String newPassword) {
		addPathSegment("user");
		addQueryParameter("password", newPassword);
		return this;
	}

	public UserFilter withBindAccount() {
		addPathSegment("user");
		addPathSegment("bind_account");
		return this;
	}

	public UserFilter withPipe() {
		addPathSegment("user");
		addPathSegment("pipe");
		return this;
	}

	/*
	 * 查找用户
	 */
	public UserFilter withFind() {
		// Uses the plural "users" segment, while every other method here uses "user".
		addPathSegment("users");
		addPathSegment("find");
		return this;
	}
}
