/*
 * Stand-in API server, table permission area: a table's permission groups, made with it on first use
 * (管理员: every right, its creator in it; 成员: view and add, the default for members), served in the
 * table's "permissions", and authorizing users of its space into a group, which moves them out of the others.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class PermissionApi {

	private final ApiServer s;

	PermissionApi(ApiServer server) {
		s = server;
		s.on("PUT v2/permissions/table/*/authorize", this::authorize);
	}

	/** The table's permission groups, made on first use. */
	static JsonArray of(ApiServer s, JsonObject table) {
		if (!table.has("permissions")) {
			JsonArray creator = new JsonArray();
			creator.add(SpaceApi.brief(s.accounts.get(num(table, "created_by_id"))));
			JsonArray groups = new JsonArray();
			groups.add(group(s, table, "管理员", false, creator, "view", "create", "update", "delete", "export", "lock", "share"));
			groups.add(group(s, table, "成员", true, new JsonArray(), "view", "create"));
			table.add("permissions", groups);
			table.add("app_permissions", new JsonArray());
		}
		return table.getAsJsonArray("permissions");
	}

	private static JsonObject group(ApiServer s, JsonObject table, String name, boolean isDefault, JsonArray users, Object... rights) {
		return obj("permission_id", s.nextId(), "table_id", table.get("table_id"), "space_id", table.get("space_id"),
				"name", name, "default", isDefault, "rights", ApiServer.arr(rights), "users", users, "departments", new JsonArray(),
				"created_by_id", table.get("created_by_id"));
	}

	private JsonElement authorize(ApiServer.Call c) {
		JsonObject table = TableApi.table(s, c.id(3), c.me);
		if (!TableApi.manages(s, table, c.me)) {
			throw error(403, "没有设置权限的权限");
		}
		JsonObject target = null;
		for (JsonElement g : of(s, table)) {
			if (num(g.getAsJsonObject(), "permission_id") == num(c.obj(), "target_permission_id")) {
				target = g.getAsJsonObject();
			}
		}
		if (target == null) {
			throw error(404, "权限不存在");
		}
		for (JsonElement id : ApiServer.arr(c.obj(), "user_ids")) {
			ApiServer.Account user = s.accounts.get(id.getAsLong());
			if (user == null || SpaceApi.membership(s, num(table, "space_id"), user.id) == null) {
				throw error(400, "只能授权给空间成员");
			}
			for (JsonElement g : of(s, table)) {
				JsonArray users = g.getAsJsonObject().getAsJsonArray("users");
				for (int i = users.size() - 1; i >= 0; i--) {
					if (num(users.get(i).getAsJsonObject(), "user_id") == user.id) {
						users.remove(i);
					}
				}
			}
			target.getAsJsonArray("users").add(SpaceApi.brief(user));
		}
		return obj("target_permission_id", target.get("permission_id"));
	}
}
