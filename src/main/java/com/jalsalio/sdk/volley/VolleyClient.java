package com.jalsalio.sdk.volley;

import com.android.volley.RequestQueue;
import com.bratelin.config.AppConstants;
import com.bratelin.model2.post.ClientAuth;
import com.bratelin.model2.post.WxAuth;
import com.bratelin.tools.EtagSharedPreference;
import com.jalsalio.sdk.Client;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.Session;
import com.jalsalio.sdk.filter.AuthFilter;
import com.jalsalio.sdk.internal.Utils;

import java.util.HashMap;

/**
 * Client that puts every call on one Volley queue, against scheme://authority. The token calls
 * post to v2/auth/token; their answer fills the Session and reaches the SessionListeners.
 */
public class VolleyClient implements Client {

	private final RequestQueue requestQueue;
	private final String scheme;
	private final String authority;

	public VolleyClient(RequestQueue requestQueue, String scheme, String authority) {
		this.requestQueue = requestQueue;
		this.scheme = scheme;
		this.authority = authority;
	}

	@Override
	public Request<Void> authenticateWithAppCredentials(String appID, String appToken) {
		// An app grant body: grant_type app plus app_id and app_token.
		HashMap<String, String> body = grant("app");
		body.put("app_id", appID);
		body.put("app_token", appToken);
		return authenticate(body);
	}

	@Override
	public Request<Void> authenticateWithEmptyCredentials() {
		// The body carries only grant_type client_credentials.
		return authenticate(grant("client_credentials"));
	}

	@Override
	public Request<Void> authenticateWithUserCredentials(String userEmail, String userPassword) {
		HashMap<String, String> body = grant("password");
		body.put("username", userEmail);
		body.put("password", userPassword);
		return authenticate(body);
	}

	@Override
	public Request<Void> authenticateWithWxAuth(WxAuth wxAuth) {
		// A ClientAuth object rather than a map, which authenticate accepts since it takes any
		// Object.
		ClientAuth body = new ClientAuth();
		body.grant_type = "wechat";
		body.type = "wechat";
		body.wechat_auth = wxAuth;
		return authenticate(body);
	}

	public Request<Void> authenticateWithRefreshToken() {
		HashMap<String, String> body = grant("refresh_token");
		// Reads the refresh token when called; a missing token is put into the body as it is.
		body.put("refresh_token", Session.refreshToken());
		return authenticate(body);
	}

	@Override
	@Deprecated
	public Request<Void> forceRefreshTokens() {
		return authenticateWithRefreshToken();
	}

	@Override
	public <T> Request<T> request(Request.Method method, Filter filter, Object body, Class<T> type) {
		String url = filter.buildUri(scheme, authority).toString();
		// No body gives null JSON; a filter that needs nulls keeps null fields in the JSON, others
		// go through plain toJson.
		String json = body == null ? null : filter.isNeedJsonNulls() ? JsonParser.toJsonNulls(body) : JsonParser.toJson(body);
		// The final flag is false here and true only in authenticate, the token path.
		VolleyRequest<T> request = VolleyRequest.newRequest(method, url, json, type, false);
		// With token abc and fields "id,name" the request gets Authorization Bearer abc and
		// X-Bratelin-Return-Fields id,name; an empty token adds no Authorization header.
		if (Utils.notEmpty(Session.accessToken())) {
			request.headers.put("Authorization", "Bearer " + Session.accessToken());
		}
		if (Utils.notEmpty(filter.getFields())) {
			request.headers.put("X-Bratelin-Return-Fields", filter.getFields());
		}
		// ETags are looked up by the full URL, query included, and sent only when the filter asks
		// and one is stored.
		String etag = EtagSharedPreference.getInstance().getString(url);
		if (filter.isNeedEtag() && Utils.notEmpty(etag)) {
			request.headers.put("If-None-Match", etag);
		}
		return enqueue(request);
	}

	private static HashMap<String, String> grant(String grantType) {
		HashMap<String, String> body = new HashMap<>();
		body.put("grant_type", grantType);
		return body;
	}

	private Request<Void> authenticate(Object body) {
		String url = new AuthFilter().withEmptyToken().buildUri(scheme, authority).toString();
		// Goes through neither the Authorization nor the ETag step of request, and the body is
		// always plain toJson.
		return enqueue(VolleyRequest.newRequest(Request.Method.POST, url, JsonParser.toJson(body), Void.class, true));
	}

	private <T> VolleyRequest<T> enqueue(VolleyRequest<T> request) {
		// Dev builds add a cookie naming AppConstants.HOST before queueing.
		if (AppConstants.IS_DEV) {
			request.headers.put("Cookie", "hb_dev_server=;hb_dev_host=" + AppConstants.HOST);
		}
		requestQueue.add(request);
		// Returns the queued request itself, so callers add listeners to an object already on the
		// queue.
		return request;
	}
}
