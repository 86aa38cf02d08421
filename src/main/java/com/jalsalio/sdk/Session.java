package com.jalsalio.sdk;

import com.bratelin.model2.MobileInitResult;
import com.bratelin.model2.post.WxAuth;
import com.bratelin.model2.post.WxUserInfo;

/**
 * The tokens of the signed-in user, held in memory for every request. The app keeps a stored copy
 * (com.bratelin.model.Session) and seeds this one from it at start.
 */
public class Session {

	/**
	 * The token answer of the auth calls, also the shape of the login results.
	 */
	static class Token {
		String accessToken;
		String refreshToken;
		String tokenType;
		long expiresIn;
		long userId;
		Token user;
		WxAuth wechatAuth;
		WxUserInfo wechatUserInfo;
	}

	private static String accessToken;
	private static String refreshToken;
	private static String tokenType;
	private static long expires;
	private static long expiresIn;
	private static long userId;
	private static WxAuth wxAuth;
	private static WxUserInfo wxUserInfo;

	public static synchronized String accessToken() {
		return accessToken;
	}

	public static synchronized String refreshToken() {
		return refreshToken;
	}

	/**
	 * Epoch seconds at which the access token runs out.
	 */
	public static synchronized long expires() {
		return expires;
	}

	public static synchronized long expiresIn() {
		return expiresIn;
	}

	public static synchronized String tokenType() {
		return tokenType;
	}

	public static synchronized long userId() {
		return userId;
	}

	public static synchronized WxAuth getWxAuth() {
		return wxAuth;
	}

	public static synchronized WxUserInfo getWxUserInfo() {
		return wxUserInfo;
	}

	public static synchronized void set(String accessToken, String refreshToken, long expires) {
		Session.accessToken = accessToken;
		Session.refreshToken = refreshToken;
		Session.expires = expires;
	}

	public static synchronized void set(String accessToken, String refreshToken, long expires, long userId) {
		set(accessToken, refreshToken, expires);
		Session.userId = userId;
	}

	/**
	 * Reads a token answer (or a login result holding one). WeChat data is kept when the answer
	 * brings none.
	 */
	public static synchronized void set(String json) {
		Token token = json == null ? null : JsonParser.fromJson(json, Token.class);
		if (token == null) {
			return;
		}
		set(token.accessToken, token.refreshToken,
				token.expiresIn > 0 ? System.currentTimeMillis() / 1000 + token.expiresIn : 0);
		expiresIn = token.expiresIn;
		tokenType = token.tokenType;
		if (token.userId != 0) {
			userId = token.userId;
		} else if (token.user != null && token.user.userId != 0) {
			userId = token.user.userId;
		}
		if (token.wechatAuth != null) {
			wxAuth = token.wechatAuth;
		}
		if (token.wechatUserInfo != null) {
			wxUserInfo = token.wechatUserInfo;
		}
	}

	public static void set(MobileInitResult result) {
		set(JsonParser.toJson(result));
	}
}
