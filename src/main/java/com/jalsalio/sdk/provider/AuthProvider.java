/*
 * Builds account requests through VolleyProvider's put, post and get, mostly to v2/auth/ plus an
 * action name made by Path. Bodies are plain string maps.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.ActiveUser;
import com.bratelin.model2.InvitingInfo;
import com.bratelin.model2.LoginCallBackResult;
import com.bratelin.model2.MobileInitResult;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.Session;
import com.jalsalio.sdk.filter.AuthFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

/**
 * Account calls under v2/auth. login posts the password grant (with the captcha answers) to the
 * same token endpoint as the client; its result's tokens are held in the Session when it answers.
 */
public class AuthProvider extends VolleyProvider {

	public Request<Void> udpatePassword(String code, String account, String password) {
		HashMap<String, String> body = new HashMap<>();
		body.put("code", code);
		body.put("account", account);
		body.put("password", password);
		// Sent to v2/auth/password with method PUT.
		return put(new Path("password"), body, Void.class);
	}

	public Request<Void> register(String phone, String code, String name, String password, String token,
			String channelName) {
		HashMap<String, String> body = new HashMap<>();
		body.put("phone", phone);
		body.put("code", code);
		body.put("name", name);
		body.put("password", password);
		body.put("token", token);
		body.put("channel_name", channelName);
		return post(new Path("register"), body, Void.class);
	}

	public Request<MobileInitResult> mobileInit(String deviceToken) {
		HashMap<String, String> body = new HashMap<>();
		body.put("device_token", deviceToken);
		return post(new AuthFilter().withMobileInit(), body, MobileInitResult.class);
	}

	public Request<LoginCallBackResult> login(String user, String password, String witness, String imageCode,
			String captchaCode) {
		HashMap<String, String> body = new HashMap<>();
		body.put("grant_type", "password");
		body.put("username", user);
		body.put("password", password);
		body.put("witness", witness);
		body.put("image_code", imageCode);
		body.put("captcha_code", captchaCode);
		// the tokens are held before the caller's listeners run, as the client's grants hold theirs
		return post(new AuthFilter().withEmptyToken(), body, LoginCallBackResult.class).withResultListener(result -> {
			// Session.set is given the whole result as JSON text, not separate token fields.
			Session.set(JsonParser.toJson(result));
			// Returns false so the event is not consumed and the caller's own result listeners
			// still run after this one.
			return false;
		});
	}

	public Request<InvitingInfo> parseToken(String token) {
		// The token goes into the filter, so this GET has no body.
		return get(new AuthFilter().withToken(token), InvitingInfo.class);
	}

	public Request<ActiveUser> active() {
		// A null body reaches the client as no JSON at all, so this POST is sent without a body.
		return post(new Path("active"), null, ActiveUser.class);
	}

	/**
	 * Turns an action name into a path: "register" becomes v2/auth/register.
	 */
	static class Path extends Filter {
		Path(String action) {
			super("v2/auth/" + action);
		}
	}
}
