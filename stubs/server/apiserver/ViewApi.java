/*
 * Stand-in API server, view area: a table's saved views (a named filter, public or private to its
 * creator), listed, created, renamed or refiltered, deleted; a find through a view applies its filter.
 * Public views are for those who manage the table.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ViewApi {

	private final ApiServer s;

	ViewApi(ApiServer server) {
		s = server;
		s.on("POST v2/view/table/*", this::create);
		s.on("GET v2/views/table/*/public", c -> list(c, "public"));
		s.on("GET v2/views/table/*/private", c -> list(c, "private"));
		s.on("PUT v2/view/*", this::update);
		s.on("DELETE v2/view/*", this::delete);
	}

	private static JsonObject view(ApiServer s, ApiServer.Call c, long viewId) {
		JsonObject view = s.views.get(viewId);
		if (view == null || "private".equals(str(view, "permission")) && num(view, "created_by_id") != c.me.id) {
			throw error(404, "视图不存在");
		}
		TableApi.table(s, num(view, "app_id"), c.me);
		return view;
	}

	private void mayWrite(ApiServer.Call c, JsonObject view) {
		if ("public".equals(str(view, "permission")) && !TableApi.manages(s, s.tables.get(num(view, "app_id")), c.me)) {
			throw error(403, "没有修改公共视图的权限");
		}
	}

	private JsonElement create(ApiServer.Call c) {
		TableApi.table(s, c.id(3), c.me);
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入视图名称");
		}
		long id = s.nextId();
		JsonObject view = obj("id", id, "view_id", id, "app_id", c.id(3), "name", name, "order", s.views.size(),
				"permission", "public".equals(c.str("permission")) ? "public" : "private",
				"filter", c.obj().has("filter") ? c.obj().get("filter") : new JsonObject(),
				"created_on", ApiServer.now(), "created_by_id", c.me.id);
		mayWrite(c, view);
		s.views.put(id, view);
		return view;
	}

	private JsonElement list(ApiServer.Call c, String permission) {
		TableApi.table(s, c.id(3), c.me);
		JsonArray out = new JsonArray();
		for (JsonObject v : s.views.values()) {
			if (num(v, "app_id") == c.id(3) && permission.equals(str(v, "permission"))
					&& (permission.equals("public") || num(v, "created_by_id") == c.me.id)) {
				out.add(v);
			}
		}
		return out;
	}

	private JsonElement update(ApiServer.Call c) {
		JsonObject view = view(s, c, c.id(2));
		mayWrite(c, view);
		for (String key : new String[]{"name", "filter", "permission"}) {
			if (c.obj().has(key) && !c.obj().get(key).isJsonNull()) {
				view.add(key, c.obj().get(key).deepCopy());
			}
		}
		mayWrite(c, view);
		return view;
	}

	private JsonElement delete(ApiServer.Call c) {
		mayWrite(c, view(s, c, c.id(2)));
		s.views.remove(c.id(2));
		return ApiServer.json(c.id(2));
	}

	/** The find body with the view's conditions added to its where (view 0: the whole table). */
	static JsonObject applied(ApiServer s, ApiServer.Call c, long viewId) {
		JsonObject body = c.obj().deepCopy();
		if (viewId > 0) {
			JsonObject where = body.has("where") && body.get("where").isJsonObject() ? body.getAsJsonObject("where") : new JsonObject();
			JsonArray and = ApiServer.arr(where, "and").deepCopy();
			JsonElement filter = view(s, c, viewId).get("filter");
			and.addAll(ApiServer.arr(filter.isJsonObject() ? filter.getAsJsonObject() : new JsonObject(), "and"));
			where.add("and", and);
			body.add("where", where);
		}
		return body;
	}
}
