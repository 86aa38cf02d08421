/*
 * Stand-in API server, notification area: a user's notifications, each in its own group, made from what
 * is stored when the user asks: being added to a space by someone else, a company invitation waiting,
 * being named in an item's member field by someone else, the daily paper of each day with item activity
 * in the user's spaces (when the user takes it), and those other areas record (a finished BI sync) or a
 * reminder that comes due. Lists (all, unread, by types) newest first, the unread count, marking one or
 * all read. The daily paper itself: per space the tables with activity that day (added, changed, deleted
 * items) and their counts, and a table's activity of that day.
 */
package apiserver;

import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class NotificationApi {

	private final ApiServer s;

	NotificationApi(ApiServer server) {
		s = server;
		s.on("GET v2/notification_groups", c -> page(c, collect(c.me), false));
		s.on("GET v2/notification_groups/unread", c -> page(c, collect(c.me), true));
		s.on("GET v2/notification/count", c -> obj("unread_count", collect(c.me).stream().filter(n -> str(n, "viewed_on") == null).count()));
		s.on("POST v2/notification_group/read", this::read);
		s.on("POST v2/notification/read_all", c -> {
			double until = c.str("mts_created_on") == null || c.str("mts_created_on").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(c.str("mts_created_on"));
			collect(c.me).stream().filter(n -> Double.parseDouble(str(n, "mts")) <= until).forEach(n -> n.addProperty("viewed_on", ApiServer.now()));
			return ApiServer.json(true);
		});
		s.on("GET v2/space/paper/*", this::papers);
		s.on("GET v2/stream/paper/*/table/*", this::paperStream);
	}

	/** Keeps a notification for the user once (by key), as the server sends it when the thing happens. */
	static void send(ApiServer s, long userId, String key, String type, String refType, long refId, JsonObject data, long byId, String on, String title) {
		for (JsonObject n : s.notifications) {
			if (num(n, "user_id") == userId && key.equals(str(n, "key"))) {
				return;
			}
		}
		try {
			long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(on).getTime();
			s.notifications.add(obj("notification_group_id", s.nextId(), "user_id", userId, "key", key, "type", type, "ref_type", refType,
					"ref_id", refId, "data", data, "created_by_id", byId, "created_on", on, "title", title, "mts", String.valueOf(millis / 1000.0)));
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The notification of a due reminder on an item's date field, naming the item, the field, its date and the table. */
	static void remind(ApiServer s, ApiServer.Account me, long itemId, String fieldId, String refType) {
		JsonObject item = s.items.get(itemId), table = s.tables.get(num(item, "table_id"));
		String field = "";
		for (JsonElement f : arr(table, "fields")) {
			if (fieldId.equals(str(f.getAsJsonObject(), "field_id"))) {
				field = str(f.getAsJsonObject(), "name");
			}
		}
		String title = DashboardApi.call(s, me, "GET", "v2/item/" + itemId, null).getAsJsonObject().get("title").getAsString(), on = ApiServer.now();
		send(s, me.id, "remind:" + itemId + ":" + fieldId + ":" + on, "remind", refType, "app".equals(refType) ? num(table, "table_id") : itemId,
				obj("title", title, "field_name", field, "time", str(item.getAsJsonObject("values"), fieldId), "app_id", num(table, "table_id"),
						"app_name", str(table, "name"), "app_icon", table.get("icon")), 0, on, title);
	}

	private List<JsonObject> collect(ApiServer.Account me) {
		for (JsonObject m : s.members.values()) {
			if (num(m, "user_id") == me.id && "joined".equals(str(m, "status")) && num(m, "created_by_id") != me.id) {
				String name = str(s.spaces.get(num(m, "space_id")), "name");
				send(s, me.id, "member:" + num(m, "space_member_id"), "admin".equals(str(m, "role")) ? "space_admin_add" : "space_member_add",
						"space", num(m, "space_id"), obj("space_id", num(m, "space_id"), "space_name", name), num(m, "created_by_id"), str(m, "joined_on"), name);
			}
		}
		for (JsonObject m : s.companyMembers.values()) {
			if (num(m, "user_id") == me.id && "unactive".equals(str(m, "status"))) {
				String name = str(s.companies.get(num(m, "company_id")), "name");
				send(s, me.id, "company:" + num(m, "company_member_id"), "company_member_invite", "company", num(m, "company_id"),
						obj("company_id", num(m, "company_id"), "company_name", name), num(m, "invited_by_id"), ApiServer.now(), name);
			}
		}
		Map<String, JsonObject> days = new TreeMap<>();
		Set<Long> mySpaces = SpaceApi.spacesOf(s, me.id);
		for (JsonObject item : s.items.values()) {
			JsonObject table = s.tables.get(num(item, "table_id"));
			if (table == null || !mySpaces.contains(num(table, "space_id"))) {
				continue;
			}
			days.putIfAbsent(str(item, "created_on").substring(0, 10), table);
			for (JsonElement f : arr(table, "fields")) {
				JsonElement raw = item.getAsJsonObject("values").get(str(f.getAsJsonObject(), "field_id"));
				if ("user".equals(str(f.getAsJsonObject(), "type")) && names(raw, me.id) && num(item, "created_by_id") != me.id) {
					JsonElement title = DashboardApi.call(s, me, "GET", "v2/item/" + num(item, "item_id"), null).getAsJsonObject().get("title");
					send(s, me.id, "user_field:" + num(item, "item_id") + ":" + str(f.getAsJsonObject(), "field_id"), "item_user_field_add", "item",
							num(item, "item_id"), obj("item_title", title, "field_name", str(f.getAsJsonObject(), "name"), "app_id", num(table, "table_id"),
									"app_name", str(table, "name"), "app_icon", table.get("icon")), num(item, "created_by_id"), str(item, "created_on"), title.getAsString());
				}
			}
		}
		if (me.json.get("send_daily_paper").getAsBoolean()) {
			days.forEach((day, table) -> send(s, me.id, "paper:" + day, "send_daily_paper", "paper", 0,
					obj("date", day, "app_icon", table.get("icon")), 0, day + " 23:59:59", "表格日报 " + day));
		}
		List<JsonObject> mine = new ArrayList<>();
		s.notifications.stream().filter(n -> num(n, "user_id") == me.id).forEach(mine::add);
		mine.sort((a, b) -> Double.compare(Double.parseDouble(str(b, "mts")), Double.parseDouble(str(a, "mts"))));
		return mine;
	}

	/** Whether a member field's value (a user id or a list of them) holds the user. */
	private static boolean names(JsonElement raw, long userId) {
		JsonArray ids = raw == null ? new JsonArray() : raw.isJsonArray() ? raw.getAsJsonArray() : arr(raw);
		for (JsonElement id : ids) {
			if (id.isJsonPrimitive() && id.getAsString().equals(String.valueOf(userId))) {
				return true;
			}
		}
		return false;
	}

	/** A notification as its one-notification group. */
	private JsonObject group(JsonObject n) {
		boolean unread = str(n, "viewed_on") == null;
		ApiServer.Account by = s.accounts.get(num(n, "created_by_id"));
		JsonObject one = obj("notification_id", num(n, "notification_group_id"), "type", str(n, "type"), "ref_type", str(n, "ref_type"),
				"ref_id", num(n, "ref_id"), "title", str(n, "title"), "content", str(n, "title"), "created_on", str(n, "created_on"),
				"mts_created_on", str(n, "mts"), "created_by", by == null ? null : SpaceApi.brief(by), "data", n.get("data"));
		if (n.getAsJsonObject("data").has("app_id")) {
			one.add("app_id", n.getAsJsonObject("data").get("app_id"));
		}
		return obj("notification_group_id", num(n, "notification_group_id"), "type", str(n, "type"), "updated_on", str(n, "created_on"),
				"mts_updated_on", str(n, "mts"), "all_notification_number", 1, "unread_notification_number", unread ? 1 : 0,
				"has_unread", unread, "receiver", SpaceApi.brief(s.accounts.get(num(n, "user_id"))), "data", n.get("data"), "notifications", arr(one));
	}

	/** The groups of the asked types (all when none), unread only if asked, older than mts_created_on when given. */
	private JsonElement page(ApiServer.Call c, List<JsonObject> all, boolean unreadOnly) {
		String types = c.query.containsKey("types[]") ? c.query.get("types[]") : c.query.get("types%5B%5D");
		Set<String> wanted = types == null || types.isEmpty() ? null : new HashSet<>(Arrays.asList(types.split(",")));
		String before = c.query.get("mts_created_on");
		JsonArray out = new JsonArray();
		all.stream().filter(n -> (wanted == null || wanted.contains(str(n, "type"))) && (!unreadOnly || str(n, "viewed_on") == null)
						&& (before == null || before.isEmpty() || Double.parseDouble(str(n, "mts")) < Double.parseDouble(before)))
				.limit(Long.parseLong(c.query.getOrDefault("limit", "20"))).forEach(n -> out.add(group(n)));
		return out;
	}

	private JsonElement read(ApiServer.Call c) {
		for (JsonObject n : collect(c.me)) {
			if (String.valueOf(num(n, "notification_group_id")).equals(c.str("notification_group_id"))) {
				n.addProperty("viewed_on", ApiServer.now());
				return ApiServer.json(true);
			}
		}
		throw error(404, "通知不存在");
	}

	// ---- the daily paper ----

	private static boolean on(JsonObject item, String key, String day) {
		String when = str(item, key);
		return when != null && when.startsWith(day);
	}

	/** Per space of the user, the tables with items added, changed or deleted that day and how many, by how many people. */
	private JsonElement papers(ApiServer.Call c) {
		String day = c.path[3];
		JsonArray out = new JsonArray();
		for (long spaceId : SpaceApi.spacesOf(s, c.me.id)) {
			JsonArray tables = new JsonArray();
			for (JsonObject t : s.tables.values()) {
				if (num(t, "space_id") != spaceId) {
					continue;
				}
				int added = 0, updated = 0;
				Set<Long> people = new HashSet<>();
				for (JsonObject item : s.items.values()) {
					if (num(item, "table_id") == num(t, "table_id")) {
						if (on(item, "created_on", day)) {
							added++;
							people.add(num(item, "created_by_id"));
						}
						if (num(item, "updated_number") > 0 && on(item, "updated_on", day)) {
							updated++;
							people.add(num(item, "updated_by_id"));
						}
					}
				}
				int deleted = 0;
				for (JsonObject gone : s.deletedItems) {
					if (num(gone, "table_id") == num(t, "table_id") && on(gone, "created_on", day)) {
						added++;
					}
					if (num(gone, "table_id") == num(t, "table_id") && on(gone, "deleted_on", day)) {
						deleted++;
						people.add(num(gone, "deleted_by_id"));
					}
				}
				if (added + updated + deleted > 0) {
					tables.add(obj("table_id", num(t, "table_id"), "name", str(t, "name"), "icon", t.get("icon"),
							"add_num", added, "update_num", updated, "delete_num", deleted, "user_num", people.size()));
				}
			}
			if (tables.size() > 0) {
				out.add(obj("name", str(s.spaces.get(spaceId), "name"), "tables", tables));
			}
		}
		return out;
	}

	/** The table's items added, changed or deleted that day as stream entries (a deleted one names no item), newest first. */
	private JsonElement paperStream(ApiServer.Call c) {
		String day = c.path[3];
		JsonObject table = TableApi.table(s, c.id(5), c.me);
		List<JsonObject> entries = new ArrayList<>();
		for (JsonObject item : s.items.values()) {
			boolean added = on(item, "created_on", day), updated = num(item, "updated_number") > 0 && on(item, "updated_on", day);
			if (num(item, "table_id") == c.id(5) && (added || updated)) {
				JsonElement title = DashboardApi.call(s, c.me, "GET", "v2/item/" + num(item, "item_id"), null).getAsJsonObject().get("title");
				long by = num(item, updated ? "updated_by_id" : "created_by_id");
				entries.add(obj("stream_id", num(item, "item_id"), "object_action", updated ? "item_updated" : "item_created",
						"title", str(s.accounts.get(by).json, "name") + (updated ? " 修改了数据 " : " 添加了数据 ") + title.getAsString(),
						"created_by", SpaceApi.brief(s.accounts.get(by)), "created_on", str(item, updated ? "updated_on" : "created_on"),
						"content", new JsonArray(), "data", arr(obj("item_id", num(item, "item_id"), "title", title,
								"app", obj("app_id", num(table, "table_id"), "name", str(table, "name"), "icon", table.get("icon"))))));
			}
		}
		for (JsonObject gone : s.deletedItems) {
			if (num(gone, "table_id") == c.id(5) && on(gone, "deleted_on", day)) {
				ApiServer.Account by = s.accounts.get(num(gone, "deleted_by_id"));
				entries.add(obj("stream_id", num(gone, "item_id"), "object_action", "item_deleted", "title", str(by.json, "name") + " 删除了数据 "
						+ str(gone, "title"), "created_by", SpaceApi.brief(by), "created_on", str(gone, "deleted_on"), "content", new JsonArray(),
						"data", arr(obj("item_id", 0, "title", str(gone, "title"), "app", obj("app_id", num(table, "table_id"), "name",
								str(table, "name"), "icon", table.get("icon"))))));
			}
		}
		entries.sort((a, b) -> str(b, "created_on").compareTo(str(a, "created_on")));
		JsonArray out = new JsonArray();
		entries.stream().skip(Long.parseLong(c.query.getOrDefault("offset", "0"))).limit(Long.parseLong(c.query.getOrDefault("limit", "20"))).forEach(out::add);
		return out;
	}
}
