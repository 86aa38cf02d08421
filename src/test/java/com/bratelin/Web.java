package com.bratelin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

/** The web client of an account: makes, on the stand-in server, what the app only reads (tables, items, dashboards). */
public final class Web {

	private final String token;

	/** Signs the registered account in, as the web client does. */
	public Web(String phone, String password) {
		token = call(null, "POST", "v2/auth/token",
				"{\"grant_type\":\"password\",\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}")
				.getAsJsonObject().get("access_token").getAsString();
	}

	/** The access token the server issued. */
	public String token() {
		return token;
	}

	/** The answer of a call (JSON body, may be null); fails on an error status. */
	public JsonElement call(String method, String path, String json) {
		return call(token, method, path, json);
	}

	public JsonObject post(String path, String json) {
		return call(token, "POST", path, json).getAsJsonObject();
	}

	public long id(String path, String json, String key) {
		return post(path, json).get(key).getAsLong();
	}

	private static JsonElement call(String token, String method, String path, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.get().url + "/" + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Content-Type", "application/json");
			if (token != null) {
				c.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (json != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = c.getResponseCode();
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(body);
			}
			String text = body.toString(StandardCharsets.UTF_8.name());
			if (status >= 400) {
				throw new AssertionError(method + " " + path + ": " + status + " " + text);
			}
			return text.isEmpty() ? null : new JsonParser().parse(text);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
