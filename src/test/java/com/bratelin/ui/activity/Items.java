package com.bratelin.ui.activity;

import com.bratelin.Host;
import com.bratelin.manager.AuthorizationManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import apiserver.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Data for the item tests, made through the stand-in server as the signed-in user. */
final class Items {

	static long spaceId;
	static long me;

	private Items() {
	}

	/** Signs a new user in and makes them a space; returns the user's id. */
	static long user(String phone) {
		Host.signIn(phone, "secret123");
		spaceId = call("POST", "v2/space", "{\"name\":\"空间\"}").getAsJsonObject().get("space_id").getAsLong();
		return me = ApiServer.get().userOf(AuthorizationManager.getInstance().getAccessToken());
	}

	/** A table in the space with the given fields (a JSON array), laid out in their order; returns its id. */
	static int table(String name, String fields) {
		JsonObject table = call("POST", "v2/table/space/" + spaceId, "{\"name\":\"" + name + "\",\"fields\":" + fields + "}").getAsJsonObject();
		com.google.gson.JsonArray layout = new com.google.gson.JsonArray();
		table.getAsJsonArray("fields").forEach(f -> layout.add(f.getAsJsonObject().get("field_id").getAsString()));
		call("PUT", "v2/table/" + table.get("table_id"), "{\"field_layout\":" + layout + "}");
		return table.get("table_id").getAsInt();
	}

	static JsonObject table(int tableId) {
		return call("GET", "v2/table/" + tableId, null).getAsJsonObject();
	}

	static String fieldId(int tableId, int index) {
		return table(tableId).getAsJsonArray("fields").get(index).getAsJsonObject().get("field_id").getAsString();
	}

	/** An item with the given values ({field id: value}); returns its id. */
	static long item(int tableId, String values) {
		return call("POST", "v2/item/table/" + tableId, "{\"fields\":" + values + "}").getAsJsonObject().get("item_id").getAsLong();
	}

	static JsonObject item(long itemId) {
		JsonElement item = call("GET", "v2/item/" + itemId, null);
		return item == null ? null : item.getAsJsonObject();
	}

	/** Starts the screen with its first frames (the options menu) drawn before the server answers, as on a device. */
	static <T extends android.app.Activity> T start(Class<T> type, android.content.Intent intent) {
		synchronized (ApiServer.get()) {
			T activity = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return activity;
		}
	}

	/** The texts the activity's window shows, in order. */
	static String shown(android.app.Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(android.view.View v, StringBuilder out) {
		if (v.getVisibility() != android.view.View.VISIBLE) {
			return;
		}
		if (v instanceof android.widget.TextView) {
			out.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				texts(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The server's answer to a call with the signed-in user's token; null for an error or no body. */
	static JsonElement call(String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.get().url + "/" + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Authorization", "Bearer " + AuthorizationManager.getInstance().getAccessToken());
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			if (c.getResponseCode() >= 300) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0; ) {
					out.write(b, 0, n);
				}
			}
			return out.size() == 0 ? null : new JsonParser().parse(out.toString("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
