/*
 * Stand-in API server, table area: create, read, update (fields, settings, item title) and delete tables,
 * a space's table list and the mobile list layout. New fields get ids. A space admin or the table's
 * creator has every right on it; other members may view it and add items. Every answer for a table carries
 * its sync state, as the warehouse list does.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TableApi {

	private final ApiServer s;

	TableApi(ApiServer server) {
		s = server;
		s.on("POST v2/table/space/*", this::create);
		s.on("GET v2/table/*", c -> json(s, table(s, c.id(2), c.me), c.me));
		s.on("PUT v2/table/*", this::update);
		s.on("POST v2/table/*/update_preference", this::update);
		s.on("DELETE v2/table/*", this::delete);
		s.on("GET v2/tables/space/*", this::ofSpace);
		s.on("GET v2/mobile_table_layout/table/*", this::layout);
		s.on("PUT v2/mobile_table_layout/table/*", this::setLayout);
	}

	/** The stored table, for members of its space. */
	static JsonObject table(ApiServer s, long tableId, ApiServer.Account me) {
		JsonObject t = s.tables.get(tableId);
		if (t == null) {
			throw error(404, "表格不存在");
		}
		SpaceApi.space(s, num(t, "space_id"), me);
		PermissionApi.of(s, t);
		return t;
	}

	static boolean manages(ApiServer s, JsonObject table, ApiServer.Account me) {
		return num(table, "created_by_id") == me.id || SpaceApi.isAdmin(SpaceApi.membership(s, num(table, "space_id"), me.id));
	}

	/** Those who manage the table have every right on it; a space admin also has "manage", which the app reads as admin of the table. */
	static JsonArray rights(ApiServer s, JsonObject table, ApiServer.Account me) {
		JsonArray rights = manages(s, table, me)
				? ApiServer.arr("view", "update", "delete", "item_create", "item_delete", "bulk_update", "bulk_delete", "update_preference")
				: ApiServer.arr("view", "item_create");
		if (SpaceApi.isAdmin(SpaceApi.membership(s, num(table, "space_id"), me.id))) {
			rights.add("manage");
		}
		return rights;
	}

	static JsonObject json(ApiServer s, JsonObject table, ApiServer.Account me) {
		JsonObject out = table.deepCopy();
		out.remove("customization");
		out.add("rights", rights(s, table, me));
		for (JsonElement f : ApiServer.arr(out, "fields")) {
			f.getAsJsonObject().addProperty("allow_create", true);
			f.getAsJsonObject().addProperty("allow_update", true);
		}
		out.add("allow_order_system_fields", ApiServer.arr(obj("created_on", "创建时间"), obj("updated_on", "更新时间")));
		if (!out.has("share")) {
			out.add("share", obj("open", false));
		}
		// its sync state as stored, a table that never synced counting as in order since it was made
		for (String key : new String[]{"is_sync", "sync_status", "rely_status"}) {
			if (!out.has(key)) {
				out.addProperty(key, key.equals("is_sync") ? 0 : 1);
			}
		}
		if (!out.has("last_sync_on")) {
			out.add("last_sync_on", table.get("created_on"));
		}
		if (!out.has("type")) {
			out.addProperty("type", "table");
		}
		return out;
	}

	static void dropContents(ApiServer s, long tableId) {
		s.items.values().removeIf(i -> num(i, "table_id") == tableId);
		s.layouts.remove(tableId);
	}

	/** Takes what the app sent, less its local keys (id, *_string) and what the server sets; new fields get ids. */
	private static void merge(ApiServer s, JsonObject table, JsonObject body) {
		for (Map.Entry<String, JsonElement> e : body.entrySet()) {
			String key = e.getKey();
			if (!key.equals("id") && !key.endsWith("_string") && !key.equals("table_id") && !key.equals("space_id")
					&& !key.startsWith("created_") && !key.equals("rights") && !key.equals("delete_field_ids")
					&& !key.endsWith("permissions")) {
				table.add(key, e.getValue().deepCopy());
			}
		}
		List<JsonElement> deleted = new ArrayList<>();
		ApiServer.arr(body, "delete_field_ids").forEach(deleted::add);
		JsonArray fields = new JsonArray();
		for (JsonElement f : ApiServer.arr(table, "fields")) {
			JsonObject field = f.getAsJsonObject();
			if (num(field, "field_id") == 0) {
				field.addProperty("field_id", s.nextId());
			}
			if (!deleted.contains(field.get("field_id"))) {
				fields.add(field);
			}
		}
		table.add("fields", fields);
		if (body.has("sync")) {
			table.addProperty("is_sync", body.get("sync").getAsBoolean() ? 1 : 0);
		}
		table.addProperty("updated_on", ApiServer.now());
	}

	/** A new table in the space, of what the body gives (name, icon, fields...), created by me. */
	static JsonObject add(ApiServer s, long spaceId, JsonObject body, ApiServer.Account me) {
		long id = s.nextId();
		JsonObject table = obj("table_id", id, "space_id", spaceId, "created_on", ApiServer.now(), "created_by_id", me.id,
				"created_by", SpaceApi.brief(me), "order", s.tables.size(), "table_app_status", "enable");
		merge(s, table, body);
		s.tables.put(id, table);
		return table;
	}

	private JsonElement create(ApiServer.Call c) {
		long spaceId = c.id(3);
		SpaceApi.space(s, spaceId, c.me);
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入表格名称");
		}
		return json(s, add(s, spaceId, c.obj(), c.me), c.me);
	}

	private JsonElement update(ApiServer.Call c) {
		JsonObject table = table(s, c.id(2), c.me);
		if (!manages(s, table, c.me)) {
			throw error(403, "没有修改表格的权限");
		}
		merge(s, table, c.obj());
		return json(s, table, c.me);
	}

	private JsonElement delete(ApiServer.Call c) {
		JsonObject table = table(s, c.id(2), c.me);
		if (!manages(s, table, c.me)) {
			throw error(403, "没有删除表格的权限");
		}
		dropContents(s, c.id(2));
		s.tables.remove(c.id(2));
		return null;
	}

	private JsonElement ofSpace(ApiServer.Call c) {
		if (c.query.containsKey("limit")) {
			return BITableApi.page(s, c);
		}
		long spaceId = c.id(3);
		SpaceApi.space(s, spaceId, c.me);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject t : s.tables.values()) {
			if (num(t, "space_id") == spaceId) {
				list.add(json(s, t, c.me));
			}
		}
		list.sort((a, b) -> Long.compare(num(a, "order"), num(b, "order")));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return out;
	}

	private JsonElement layout(ApiServer.Call c) {
		table(s, c.id(3), c.me);
		JsonObject layout = s.layouts.get(c.id(3));
		return layout != null ? layout : obj("table_id", c.id(3), "layout", new JsonArray());
	}

	private JsonElement setLayout(ApiServer.Call c) {
		JsonObject table = table(s, c.id(3), c.me);
		if (!manages(s, table, c.me)) {
			throw error(403, "没有修改表格的权限");
		}
		JsonObject layout = obj("table_id", c.id(3), "layout", ApiServer.arr(c.obj(), "layout"));
		s.layouts.put(c.id(3), layout);
		return layout;
	}
}
