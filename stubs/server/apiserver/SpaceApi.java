/*
 * Stand-in API server, space area: the spaces a user joined, create, rename and settings, delete, members
 * (list, roles, removal), invitations (by account, by invite code), join and leave, table order.
 * An admin has the rights view, update, delete and manage; a member has view.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class SpaceApi {

	private static final String[] SETTINGS = {"name", "allow_invite", "allow_invite_code", "hidden_space_member"};

	private final ApiServer s;

	SpaceApi(ApiServer server) {
		s = server;
		s.on("GET v2/spaces/joined", this::joined);
		s.on("POST v2/space", this::create);
		s.on("GET v2/space/*", c -> space(s, c.id(2), c.me));
		s.on("PUT v2/space/*", this::update);
		s.on("DELETE v2/space/*", this::delete);
		s.on("GET v2/space/*/members", this::members);
		s.on("GET v2/space/*/member/*", this::profile);
		s.on("POST v2/space/*/member/invite", this::invite);
		s.on("POST v2/space/*/member/join", this::join);
		s.on("POST v2/space/*/member/leave", this::leave);
		s.on("POST v2/space/*/update_table_order", this::tableOrder);
		s.on("PUT v2/space_member/*", this::role);
		s.on("DELETE v2/space_member/*", this::removeMember);
	}

	// ---- shared with the other areas ----

	static Set<Long> spacesOf(ApiServer s, long userId) {
		Set<Long> ids = new LinkedHashSet<>();
		for (JsonObject m : s.members.values()) {
			if (num(m, "user_id") == userId && "joined".equals(str(m, "status"))) {
				ids.add(num(m, "space_id"));
			}
		}
		return ids;
	}

	static JsonObject membership(ApiServer s, long spaceId, long userId) {
		for (JsonObject m : s.members.values()) {
			if (num(m, "space_id") == spaceId && num(m, "user_id") == userId && "joined".equals(str(m, "status"))) {
				return m;
			}
		}
		return null;
	}

	/** The space as a member sees it; 404 for anyone else. */
	static JsonObject space(ApiServer s, long spaceId, ApiServer.Account me) {
		JsonObject stored = s.spaces.get(spaceId);
		JsonObject mine = membership(s, spaceId, me.id);
		if (stored == null || mine == null) {
			throw error(404, "空间不存在");
		}
		int joined = 0;
		for (JsonObject m : s.members.values()) {
			if (num(m, "space_id") == spaceId && "joined".equals(str(m, "status"))) {
				joined++;
			}
		}
		JsonArray tableIds = new JsonArray();
		for (JsonObject t : s.tables.values()) {
			if (num(t, "space_id") == spaceId) {
				tableIds.add(t.get("table_id"));
			}
		}
		JsonObject out = stored.deepCopy();
		out.addProperty("member_number", joined);
		out.addProperty("record_member_number", joined);
		out.add("app_ids", tableIds);
		out.add("rights", isAdmin(mine) ? ApiServer.arr("view", "update", "delete", "manage") : ApiServer.arr("view"));
		return out;
	}

	static boolean isAdmin(JsonObject membership) {
		return membership != null && "admin".equals(str(membership, "role"));
	}

	static JsonObject requireAdmin(ApiServer s, long spaceId, ApiServer.Account me) {
		space(s, spaceId, me);
		JsonObject mine = membership(s, spaceId, me.id);
		if (!isAdmin(mine)) {
			throw error(403, "只有管理员可以这样做");
		}
		return s.spaces.get(spaceId);
	}

	static JsonObject addMember(ApiServer s, long spaceId, ApiServer.Account user, String role, ApiServer.Account by) {
		JsonObject m = membership(s, spaceId, user.id);
		if (m != null) {
			return m;
		}
		long id = s.nextId();
		String now = ApiServer.now();
		m = obj("space_member_id", id, "space_id", spaceId, "user_id", user.id, "role", role, "status", "joined",
				"joined_on", now, "created_on", now, "created_by_id", by.id);
		s.members.put(id, m);
		return m;
	}

	static JsonObject invitation(ApiServer s, String token) {
		for (JsonObject m : s.members.values()) {
			if (token.equals(str(m, "invite_token")) && "inviting".equals(str(m, "status"))) {
				return m;
			}
		}
		throw error(404, "邀请已失效");
	}

	/** The invited account registered with the token: the invitation becomes its membership. */
	static void acceptInvitation(ApiServer s, String token, ApiServer.Account user) {
		JsonObject m = invitation(s, token);
		m.addProperty("user_id", user.id);
		m.addProperty("status", "joined");
		m.addProperty("joined_on", ApiServer.now());
		m.remove("invite_token");
	}

	static JsonObject memberJson(ApiServer s, JsonObject m) {
		JsonObject out = m.deepCopy();
		out.remove("invite_token");
		ApiServer.Account user = s.accounts.get(num(m, "user_id"));
		JsonObject userJson = user != null ? user.json : obj("user_id", 0, "name", str(m, "invited_account"), "avatar", "");
		out.add("member", userJson);
		out.add("account", userJson);
		out.add("created_by", brief(s.accounts.get(num(m, "created_by_id"))));
		out.addProperty("type", m.has("department_id") ? "department" : "user");
		out.addProperty("is_company_member", false);
		return out;
	}

	static JsonObject brief(ApiServer.Account a) {
		return obj("user_id", a.id, "name", str(a.json, "name"), "avatar", str(a.json, "avatar"));
	}

	// ---- calls ----

	private JsonElement joined(ApiServer.Call c) {
		JsonArray out = new JsonArray();
		for (long id : spacesOf(s, c.me.id)) {
			out.add(space(s, id, c.me));
		}
		return out;
	}

	private JsonElement create(ApiServer.Call c) {
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入空间名称");
		}
		return space(s, newSpace(s, name, num(c.obj(), "company_id"), c.me), c.me);
	}

	static long newSpace(ApiServer s, String name, long company, ApiServer.Account me) {
		long id = s.nextId();
		s.spaces.put(id, obj("space_id", id, "name", name, "type", company == 0 ? "personal" : "company",
				"created_on", ApiServer.now(), "created_by_id", me.id, "created_by", brief(me),
				"allow_invite", true, "allow_invite_code", true, "invite_code", s.digits(6).replaceFirst("^0", "1"), // no leading 0: the app carries the code as a number
				"hidden_space_member", false, "company_id", company));
		addMember(s, id, me, "admin", me);
		NavigationApi.add(s, "space", id, "表格及动态", "table_stream", new JsonObject());
		return id;
	}

	private JsonElement update(ApiServer.Call c) {
		JsonObject space = requireAdmin(s, c.id(2), c.me);
		for (String key : SETTINGS) {
			if (c.obj().has(key)) {
				space.add(key, c.obj().get(key));
			}
		}
		return space(s, c.id(2), c.me);
	}

	private JsonElement delete(ApiServer.Call c) {
		long id = c.id(2);
		requireAdmin(s, id, c.me);
		s.spaces.remove(id);
		s.members.values().removeIf(m -> num(m, "space_id") == id);
		for (Iterator<Map.Entry<Long, JsonObject>> it = s.tables.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<Long, JsonObject> t = it.next();
			if (num(t.getValue(), "space_id") == id) {
				TableApi.dropContents(s, t.getKey());
				it.remove();
			}
		}
		s.navigation.remove("space/" + id);
		return null;
	}

	private JsonElement members(ApiServer.Call c) {
		long id = c.id(2);
		space(s, id, c.me);
		JsonArray out = new JsonArray();
		for (JsonObject m : s.members.values()) {
			if (num(m, "space_id") == id) {
				out.add(memberJson(s, m));
			}
		}
		return out;
	}

	private JsonElement profile(ApiServer.Call c) {
		space(s, c.id(2), c.me);
		JsonObject m = membership(s, c.id(2), c.id(4));
		if (m == null) {
			throw error(404, "成员不存在");
		}
		JsonObject out = s.accounts.get(c.id(4)).json.deepCopy();
		out.addProperty("profile_id", c.id(4));
		return out;
	}

	/** A registered account joins at once; any other gets an invitation token, sent to it and used when it registers. */
	private JsonElement invite(ApiServer.Call c) {
		long id = c.id(2);
		JsonObject space = s.spaces.get(id);
		space(s, id, c.me);
		if (!space.get("allow_invite").getAsBoolean() && !isAdmin(membership(s, id, c.me.id))) {
			throw error(403, "空间不允许邀请成员");
		}
		String login = c.str("account");
		if (login == null || login.isEmpty()) {
			throw error(400, "请输入账号");
		}
		String role = "admin".equals(c.str("role")) ? "admin" : "member";
		ApiServer.Account user = s.byLogin.get(login);
		if (user != null) {
			addMember(s, id, user, role, c.me);
			return null;
		}
		String token = ApiServer.newToken();
		long memberId = s.nextId();
		String now = ApiServer.now();
		s.members.put(memberId, obj("space_member_id", memberId, "space_id", id, "user_id", 0, "role", role,
				"status", "inviting", "created_on", now, "created_by_id", c.me.id, "invited_account", login,
				"invite_token", token));
		s.send(login, "invite", token);
		return null;
	}

	private JsonElement join(ApiServer.Call c) {
		long id = c.id(2);
		JsonObject space = s.spaces.get(id);
		String code = c.str("invite_code");
		if (space == null || code == null || !space.get("allow_invite_code").getAsBoolean()
				|| !code.equals(str(space, "invite_code"))) {
			throw error(403, "邀请码无效");
		}
		addMember(s, id, c.me, "member", s.accounts.get(num(space, "created_by_id")));
		return null;
	}

	private JsonElement leave(ApiServer.Call c) {
		long id = c.id(2);
		space(s, id, c.me);
		s.members.values().remove(membership(s, id, c.me.id));
		return null;
	}

	private JsonElement tableOrder(ApiServer.Call c) {
		long id = c.id(2);
		requireAdmin(s, id, c.me);
		int order = 0;
		for (JsonElement tableId : ApiServer.arr(c.obj(), "table_ids")) {
			JsonObject table = s.tables.get(tableId.getAsLong());
			if (table != null && num(table, "space_id") == id) {
				table.addProperty("order", order++);
			}
		}
		return null;
	}

	private JsonObject managedMember(ApiServer.Call c) {
		JsonObject m = s.members.get(c.id(2));
		if (m == null) {
			throw error(404, "成员不存在");
		}
		requireAdmin(s, num(m, "space_id"), c.me);
		return m;
	}

	private JsonElement role(ApiServer.Call c) {
		JsonObject m = managedMember(c);
		String role = c.str("role");
		if (!"admin".equals(role) && !"member".equals(role)) {
			throw error(400, "身份有误");
		}
		m.addProperty("role", role);
		return memberJson(s, m);
	}

	private JsonElement removeMember(ApiServer.Call c) {
		s.members.remove(num(managedMember(c), "space_member_id"));
		return null;
	}
}
