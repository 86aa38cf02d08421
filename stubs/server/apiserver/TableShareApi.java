/*
 * Stand-in API server, public share link area: a table's share links (title, status, what visitors may do,
 * which fields, the order), created, listed a page at a time, changed and deleted by those who manage the
 * table. Each link gets its own address on this server.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class TableShareApi {

	private final ApiServer s;
	private final Map<Long, JsonObject> shares = new LinkedHashMap<>();

	TableShareApi(ApiServer server) {
		s = server;
		s.on("GET v2/table_shares/table/*", this::list);
		s.on("POST v2/table_share/table/*", this::create);
		s.on("PUT v2/table_share/*", c -> save(share(c), c.obj()));
		s.on("DELETE v2/table_share/*", c -> shares.remove(num(share(c), "table_share_id")));
	}

	private JsonObject managed(long tableId, ApiServer.Account me) {
		JsonObject table = TableApi.table(s, tableId, me);
		if (!TableApi.manages(s, table, me)) {
			throw error(403, "没有分享表格的权限");
		}
		return table;
	}

	private JsonObject share(ApiServer.Call c) {
		JsonObject share = shares.get(c.id(2));
		if (share == null) {
			throw error(404, "分享链接不存在");
		}
		managed(num(share, "table_id"), c.me);
		return share;
	}

	private JsonElement list(ApiServer.Call c) {
		managed(c.id(3), c.me);
		int offset = Integer.parseInt(c.query.getOrDefault("offset", "0"));
		int limit = Integer.parseInt(c.query.getOrDefault("limit", "20"));
		JsonArray out = new JsonArray();
		shares.values().stream().filter(t -> num(t, "table_id") == c.id(3)).skip(offset).limit(limit).map(this::answer).forEach(out::add);
		return out;
	}

	/** The link as the server answers it: a part (view, create, update) that shares all fields lists the ids of the table's fields. */
	private JsonObject answer(JsonObject share) {
		JsonObject out = share.deepCopy();
		for (String part : new String[] {"view", "create", "update"}) {
			JsonObject fields = out.has("fields") ? out.getAsJsonObject("fields").getAsJsonObject(part) : null;
			if (fields != null && fields.has("is_all") && fields.get("is_all").getAsBoolean()) {
				JsonArray ids = new JsonArray();
				ApiServer.arr(s.tables.get(num(share, "table_id")), "fields").forEach(f -> ids.add(f.getAsJsonObject().get("field_id")));
				fields.add("field_ids", ids);
			}
		}
		return out;
	}

	private JsonElement create(ApiServer.Call c) {
		managed(c.id(3), c.me);
		long id = s.nextId();
		JsonObject share = ApiServer.obj("table_share_id", id, "table_id", c.id(3), "status", "enable",
				"url", s.url + "/share/" + ApiServer.newToken(), "created_on", ApiServer.now(), "created_by_id", c.me.id);
		shares.put(id, share);
		return save(share, c.obj());
	}

	/** Takes what the app sent, less the keys the server sets. */
	private JsonObject save(JsonObject share, JsonObject body) {
		for (Map.Entry<String, JsonElement> e : body.entrySet()) {
			if (!share.has(e.getKey()) || !e.getKey().matches("table_share_id|table_id|url|created_.*")) {
				share.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		return share;
	}
}
