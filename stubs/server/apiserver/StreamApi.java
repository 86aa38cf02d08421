/*
 * Stand-in API server, stream area: a space's activity feed, newest first, built from what is stored:
 * the space's creation, the members who joined it, the tables created in it and their items.
 */
package apiserver;

import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class StreamApi {

	private final ApiServer s;

	StreamApi(ApiServer server) {
		s = server;
		s.on("GET v2/streams/space/*", this::ofSpace);
	}

	private JsonObject entry(long id, String action, long userId, String createdOn, String title, JsonObject data) {
		JsonObject by = SpaceApi.brief(s.accounts.get(userId));
		return obj("stream_id", id, "object_action", action, "title", str(by, "name") + " " + title,
				"created_by", by, "created_on", createdOn, "content", new JsonArray(),
				"data", data == null ? new JsonArray() : ApiServer.arr(data));
	}

	private static JsonObject app(JsonObject t) {
		return obj("app_id", num(t, "table_id"), "name", str(t, "name"), "icon", t.has("icon") ? t.get("icon") : obj("id", "", "color", ""));
	}

	private JsonElement ofSpace(ApiServer.Call c) {
		long spaceId = c.id(3);
		JsonObject space = SpaceApi.space(s, spaceId, c.me);
		List<JsonObject> all = new ArrayList<>();
		all.add(entry(spaceId, "space_created", num(space, "created_by_id"), str(space, "created_on"),
				"创建了工作区 " + str(space, "name"), null));
		for (JsonObject m : s.members.values()) {
			if (num(m, "space_id") == spaceId && "joined".equals(str(m, "status"))
					&& num(m, "user_id") != num(space, "created_by_id")) {
				ApiServer.Account user = s.accounts.get(num(m, "user_id"));
				all.add(entry(num(m, "space_member_id"), "space_member_joined", user.id, str(m, "joined_on"),
						"加入了工作区", obj("avatar", str(user.json, "avatar"))));
			}
		}
		for (JsonObject t : s.tables.values()) {
			if (num(t, "space_id") == spaceId) {
				all.add(entry(num(t, "table_id"), "app_created", num(t, "created_by_id"), str(t, "created_on"),
						"创建了表格 " + str(t, "name"), obj("app", app(t))));
			}
		}
		for (JsonObject i : s.items.values()) {
			JsonObject t = s.tables.get(num(i, "table_id"));
			if (t != null && num(t, "space_id") == spaceId) {
				all.add(entry(num(i, "item_id"), "item_created", num(i, "created_by_id"), str(i, "created_on"),
						"添加了 " + str(t, "name") + " 的数据", obj("item_id", num(i, "item_id"), "app", app(t))));
			}
		}
		all.sort(Comparator.comparing((JsonObject e) -> str(e, "created_on")).thenComparing(e -> num(e, "stream_id")).reversed());
		long limit = c.query.containsKey("limit") ? Long.parseLong(c.query.get("limit")) : all.size();
		long offset = c.query.containsKey("offset") ? Long.parseLong(c.query.get("offset")) : 0;
		JsonArray out = new JsonArray();
		all.stream().skip(offset).limit(limit).forEach(out::add);
		return out;
	}
}
