/*
 * Stand-in API server, user area: the signed-in user, their settings and password, bound accounts, and
 * contacts (everyone who shares a space with them, themselves included), and the feedback they send.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

final class UserApi {

	private static final String[] SETTINGS = {"name", "title", "gender", "send_mail_notification",
			"send_mobile_notification", "send_daily_paper", "avatar_id"};

	private final ApiServer s;

	UserApi(ApiServer server) {
		s = server;
		s.on("GET v2/user", c -> c.me.json);
		s.on("PUT v2/user", this::update);
		s.on("PUT v2/user/password", this::password);
		// the change of a known password, as UserFilter builds its path
		s.on("PUT v2/user/password/user/user", this::password);
		s.on("POST v2/user/bind_account", this::bind);
		s.on("GET v2/user/contact", c -> contacts(c.me, c.query.get("space_id"), c.query.get("keyword")));
		s.on("POST v2/users/find", this::find);
		s.on("GET v1/contact", c -> contacts(c.me, null, null));
		s.on("POST v2/feedback", c -> {
			s.feedback.add(obj("content", c.str("content"), "email", c.str("email"), "user_id", c.me.id, "created_on", ApiServer.now()));
			return null;
		});
	}

	private JsonElement update(ApiServer.Call c) {
		for (String key : SETTINGS) {
			String value = c.query.get(key);
			if (value == null) {
				continue;
			}
			if (key.startsWith("send_")) {
				c.me.json.addProperty(key, Boolean.parseBoolean(value));
			} else if (key.equals("avatar_id")) {
				JsonObject file = s.uploads.get(Long.parseLong(value));
				if (file == null) {
					throw error(404, "文件不存在");
				}
				c.me.json.addProperty("avatar", str(file.getAsJsonObject("link"), "medium"));
			} else {
				c.me.json.addProperty(key, value);
			}
		}
		return c.me.json;
	}

	/** With old_password and password in the query it changes the password; a body password sets a first one. */
	private JsonElement password(ApiServer.Call c) {
		String old = c.query.get("old_password");
		String next = c.query.containsKey("password") ? c.query.get("password") : c.str("password");
		if (next == null || next.isEmpty()) {
			throw error(400, "请输入新密码");
		}
		if (c.me.password != null && !c.me.password.equals(old)) {
			throw error(400, "原密码错误");
		}
		c.me.password = next;
		return null;
	}

	private JsonElement bind(ApiServer.Call c) {
		if ("wechat".equals(c.str("type"))) {
			JsonObject auth = c.obj().has("wechat_auth") ? c.obj().getAsJsonObject("wechat_auth") : new JsonObject();
			String openid = str(AuthApi.wechatAuth(s, auth), "openid");
			for (ApiServer.Account a : s.accounts.values()) {
				if (openid.equals(a.wechat) && a != c.me) {
					throw error(400, "该微信已绑定其他账号");
				}
			}
			c.me.wechat = openid;
			c.me.json.getAsJsonArray("user_accounts").add(obj("type", "wechat", "account", c.me.wechat));
			return c.me.json;
		}
		String login = c.str("account");
		if (!s.takeCode(String.valueOf(login), "bind_account", c.str("code"))) {
			throw error(400, "验证码错误");
		}
		if (s.byLogin.containsKey(login)) {
			throw error(400, "该账号已被绑定");
		}
		boolean mail = login.contains("@");
		c.me.json.addProperty(mail ? "email" : "phone", login);
		c.me.json.getAsJsonArray("user_accounts").add(obj("type", mail ? "email" : "phone", "account", login));
		s.byLogin.put(login, c.me);
		return c.me.json;
	}

	private JsonElement find(ApiServer.Call c) {
		JsonObject body = c.obj();
		JsonArray found = contacts(c.me, str(body, "space_id"), str(body, "keyword"));
		JsonArray ids = ApiServer.arr(body, "user_ids");
		long limit = ApiServer.num(body, "limit");
		JsonArray out = new JsonArray();
		for (JsonElement user : found) {
			if ((ids.size() == 0 || ids.contains(user.getAsJsonObject().get("user_id"))) && (limit <= 0 || out.size() < limit)) {
				out.add(user);
			}
		}
		return out;
	}

	/** Users sharing a space with me, or the members of one of my spaces, whose name or account has the keyword. */
	JsonArray contacts(ApiServer.Account me, String spaceId, String keyword) {
		Set<Long> mine = SpaceApi.spacesOf(s, me.id);
		Set<Long> ids = new LinkedHashSet<>();
		if (spaceId == null) {
			ids.add(me.id);
		}
		for (JsonObject m : s.members.values()) {
			long space = ApiServer.num(m, "space_id");
			if (mine.contains(space) && (spaceId == null || spaceId.equals(String.valueOf(space)))
					&& "joined".equals(str(m, "status"))) {
				ids.add(ApiServer.num(m, "user_id"));
			}
		}
		JsonArray out = new JsonArray();
		for (long id : ids) {
			JsonObject user = s.accounts.get(id).json;
			String text = str(user, "name") + " " + str(user, "phone") + " " + str(user, "email");
			if (keyword == null || keyword.isEmpty() || text.contains(keyword)) {
				out.add(user);
			}
		}
		return out;
	}
}
