/*
 * Stand-in API server, item area: create, read, update field values, delete and bulk delete items; find
 * with the where/search/order_by/offset/limit body the app sends (a main item's sub-table items: those
 * whose relation field, named by the sub-table layout field, holds it); stats (sum, avg, max, min, count)
 * over the items the filter keeps; the ranges the filter screen offers. An item keeps the raw values the app pushed ({field id: value}) and is
 * answered with its table's field definitions holding them as values; its title follows the table's
 * item_title (first field, or a template of [field]id[/field] tags).
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ItemApi {

	private static final Pattern TAG = Pattern.compile("\\[field\\](\\w+)\\[/field\\]");

	private final ApiServer s;

	ItemApi(ApiServer server) {
		s = server;
		s.on("POST v2/item/table/*", this::create);
		s.on("GET v2/item/*", c -> json(item(s, c.id(2), c.me), c.me));
		s.on("PUT v2/item/*", this::update);
		s.on("DELETE v2/item/*", this::delete);
		s.on("POST v2/item/table/*/delete", this::bulkDelete);
		s.on("POST v2/item/table/*/find", c -> find(c, c.obj()));
		s.on("POST v2/item/table/*/view/*/filter", c -> find(c, ViewApi.applied(s, c, c.id(5))));
		s.on("POST v2/item/table/*/stats", this::stats);
		s.on("POST v2/item/table/*/get_range", this::range);
		s.on("POST v2/item/field/*/search", this::candidates);
	}

	static JsonObject item(ApiServer s, long itemId, ApiServer.Account me) {
		JsonObject item = s.items.get(itemId);
		if (item == null) {
			throw error(404, "数据不存在");
		}
		TableApi.table(s, num(item, "table_id"), me);
		return item;
	}

	private boolean mayChange(JsonObject item, ApiServer.Account me) {
		return num(item, "created_by_id") == me.id || TableApi.manages(s, s.tables.get(num(item, "table_id")), me);
	}

	static JsonObject field(JsonObject table, String fieldId) {
		for (JsonElement f : ApiServer.arr(table, "fields")) {
			if (fieldId.equals(str(f.getAsJsonObject(), "field_id"))) {
				return f.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray list(JsonElement raw) {
		if (raw.isJsonArray()) {
			return raw.getAsJsonArray();
		}
		JsonArray a = new JsonArray();
		a.add(raw);
		return a;
	}

	private static JsonObject option(JsonObject field, JsonElement id) {
		JsonObject config = field.has("config") && field.get("config").isJsonObject() ? field.getAsJsonObject("config") : new JsonObject();
		for (JsonElement o : ApiServer.arr(config, "options")) {
			if (o.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
				return o.getAsJsonObject();
			}
		}
		return null;
	}

	/** A pushed value as the field's values: options and users are looked up, other plain values wrapped. */
	static JsonArray values(ApiServer s, JsonObject field, JsonElement raw) {
		JsonArray out = new JsonArray();
		String type = String.valueOf(str(field, "type"));
		for (JsonElement e : list(raw)) {
			if (e.isJsonObject() && type.equals("location") && !e.getAsJsonObject().has("value")) {
				out.add(obj("value", e));
			} else if (e.isJsonObject()) {
				out.add(e);
			} else if (type.equals("relation")) {
				JsonObject related = s.items.get(e.getAsLong());
				if (related == null) {
					throw error(400, str(field, "name") + "没有数据 " + e);
				}
				JsonObject table = s.tables.get(num(related, "table_id"));
				out.add(obj("value", obj("item_id", e.getAsString(), "title", title(s, table, related.getAsJsonObject("values"))),
						"table_id", table.get("table_id"), "app_id", table.get("table_id")));
			} else if (type.equals("image") || type.equals("file")) {
				JsonObject file = s.uploads.get(e.getAsLong());
				if (file == null) {
					throw error(400, str(field, "name") + "没有文件 " + e);
				}
				out.add(file);
			} else if (type.equals("category")) {
				JsonObject option = option(field, e);
				if (option == null) {
					throw error(400, str(field, "name") + "没有选项 " + e);
				}
				out.add(obj("value", option));
			} else if (type.equals("user")) {
				ApiServer.Account user = s.accounts.get(e.getAsLong());
				if (user == null) {
					throw error(400, str(field, "name") + "没有成员 " + e);
				}
				JsonObject v = SpaceApi.brief(user);
				v.add("value", obj("user_id", user.id, "profile_id", user.id, "name", str(user.json, "name")));
				out.add(v);
			} else {
				out.add(obj("value", e));
			}
		}
		return out;
	}

	/** The field's value as text: option and user names, plain values, an object's value or first plain member. */
	static List<String> texts(ApiServer s, JsonObject field, JsonElement raw) {
		List<String> out = new ArrayList<>();
		if (raw == null || raw.isJsonNull()) {
			return out;
		}
		for (JsonElement v : values(s, field, raw)) {
			JsonElement e = v.getAsJsonObject().has("value") ? v.getAsJsonObject().get("value") : v;
			if (e.isJsonObject() && e.getAsJsonObject().has("name")) {
				e = e.getAsJsonObject().get("name");
			}
			String text = scalar(e);
			if (text != null) {
				out.add(text);
			}
		}
		return out;
	}

	/** What a filter compares: ids of options, users and related items, plain values, an object's first plain member. */
	private static List<String> keys(JsonElement raw) {
		List<String> out = new ArrayList<>();
		if (raw != null && !raw.isJsonNull()) {
			for (JsonElement e : list(raw)) {
				String key = scalar(e.isJsonObject() && e.getAsJsonObject().has("item_id") ? e.getAsJsonObject().get("item_id") : e);
				if (key != null) {
					out.add(key);
				}
			}
		}
		return out;
	}

	private static String scalar(JsonElement e) {
		if (e.isJsonPrimitive()) {
			return e.getAsString();
		}
		if (e.isJsonObject()) {
			for (String key : new String[]{"value", "id", "user_id"}) {
				if (e.getAsJsonObject().has(key)) {
					return scalar(e.getAsJsonObject().get(key));
				}
			}
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				if (m.getValue().isJsonPrimitive()) {
					return m.getValue().getAsString();
				}
			}
		}
		return null;
	}

	static String title(ApiServer s, JsonObject table, JsonObject values) {
		JsonObject itemTitle = table.has("item_title") && table.get("item_title").isJsonObject()
				? table.getAsJsonObject("item_title") : new JsonObject();
		String template = str(itemTitle, "template");
		if ("template".equals(str(itemTitle, "type")) && template != null) {
			Matcher m = TAG.matcher(template);
			StringBuffer out = new StringBuffer();
			while (m.find()) {
				JsonObject field = field(table, m.group(1));
				String text = field == null ? "" : String.join(" ", texts(s, field, values.get(m.group(1))));
				m.appendReplacement(out, Matcher.quoteReplacement(text));
			}
			return m.appendTail(out).toString();
		}
		JsonArray fields = ApiServer.arr(table, "fields");
		if (fields.size() == 0) {
			return "";
		}
		JsonObject first = fields.get(0).getAsJsonObject();
		return String.join(" ", texts(s, first, values.get(str(first, "field_id"))));
	}

	private JsonObject json(JsonObject item, ApiServer.Account me) {
		JsonObject table = s.tables.get(num(item, "table_id"));
		JsonObject values = item.getAsJsonObject("values");
		JsonArray fields = new JsonArray();
		for (JsonElement f : ApiServer.arr(table, "fields")) {
			JsonElement raw = values.get(str(f.getAsJsonObject(), "field_id"));
			if (raw != null && !raw.isJsonNull()) {
				JsonObject field = f.getAsJsonObject().deepCopy();
				field.add("values", values(s, field, raw));
				fields.add(field);
			}
		}
		JsonObject out = item.deepCopy();
		out.remove("values");
		out.remove("revisions");
		out.remove("comments");
		out.remove("follower_ids");
		out.remove("share");
		out.add("created_by", SpaceApi.brief(s.accounts.get(num(item, "created_by_id"))));
		out.add("updated_by", SpaceApi.brief(s.accounts.get(num(item, "updated_by_id"))));
		out.addProperty("last_activity_on", str(item, "updated_on"));
		out.addProperty("title", title(s, table, values));
		out.add("fields", fields);
		JsonArray ids = new JsonArray();
		ApiServer.arr(table, "fields").forEach(f -> ids.add(f.getAsJsonObject().get("field_id")));
		out.add("permission_field_ids", obj("allow_view_field_ids", ids, "allow_update_field_ids", mayChange(item, me) ? ids : new JsonArray(),
				"allow_lock_field_ids", TableApi.manages(s, table, me) ? ids : new JsonArray()));
		out.add("lock_field_ids", ApiServer.arr(item, "lock_field_ids"));
		out.add("rights", mayChange(item, me) ? ApiServer.arr("view", "update", "delete", "share") : ApiServer.arr("view"));
		out.addProperty("comment_number", ApiServer.arr(item, "comments").size());
		out.add("attachments", new JsonArray());
		out.addProperty("followed", ApiServer.arr(item, "follower_ids").contains(ApiServer.json(me.id)));
		return out;
	}

	/** Writes pushed values ({field id: value}, null clears) after checking them against the table's fields. */
	private void write(JsonObject table, JsonObject values, JsonObject body) {
		JsonObject pushed = body.has("fields") && body.get("fields").isJsonObject() ? body.getAsJsonObject("fields") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : pushed.entrySet()) {
			JsonObject field = field(table, e.getKey());
			if (field == null) {
				throw error(400, "字段不存在: " + e.getKey());
			}
			if (e.getValue().isJsonNull() || e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() == 0) {
				values.remove(e.getKey());
			} else {
				values(s, field, e.getValue());
				values.add(e.getKey(), e.getValue().deepCopy());
			}
		}
		for (JsonElement f : ApiServer.arr(table, "fields")) {
			JsonObject field = f.getAsJsonObject();
			if (field.has("required") && field.get("required").getAsBoolean() && !values.has(str(field, "field_id"))) {
				throw error(400, "\"" + str(field, "name") + "\"是必填字段");
			}
		}
	}

	private JsonElement create(ApiServer.Call c) {
		JsonObject table = TableApi.table(s, c.id(3), c.me);
		if (!TableApi.rights(s, table, c.me).contains(ApiServer.json("item_create"))) {
			throw error(403, "没有添加数据的权限");
		}
		JsonObject values = new JsonObject();
		write(table, values, c.obj());
		long id = s.nextId();
		String now = ApiServer.now();
		JsonObject item = obj("item_id", id, "table_id", c.id(3), "created_on", now, "updated_on", now,
				"created_by_id", c.me.id, "updated_by_id", c.me.id, "updated_number", 0, "values", values);
		s.items.put(id, item);
		RevisionApi.record(item, c.me);
		return json(item, c.me);
	}

	private JsonElement update(ApiServer.Call c) {
		JsonObject item = item(s, c.id(2), c.me);
		if (!mayChange(item, c.me)) {
			throw error(403, "没有修改数据的权限");
		}
		JsonObject values = item.getAsJsonObject("values").deepCopy();
		write(s.tables.get(num(item, "table_id")), values, c.obj());
		item.add("values", values);
		RevisionApi.record(item, c.me);
		item.addProperty("updated_on", ApiServer.now());
		item.addProperty("updated_by_id", c.me.id);
		item.addProperty("updated_number", num(item, "updated_number") + 1);
		return json(item, c.me);
	}

	private JsonElement delete(ApiServer.Call c) {
		JsonObject item = item(s, c.id(2), c.me);
		if (!mayChange(item, c.me)) {
			throw error(403, "没有删除数据的权限");
		}
		deleted(item, c.me);
		s.items.remove(c.id(2));
		return null;
	}

	private void deleted(JsonObject item, ApiServer.Account me) {
		s.deletedItems.add(obj("item_id", num(item, "item_id"), "table_id", num(item, "table_id"), "title",
				title(s, s.tables.get(num(item, "table_id")), item.getAsJsonObject("values")), "created_on", str(item, "created_on"), "deleted_by_id", me.id, "deleted_on", ApiServer.now()));
	}

	private JsonElement bulkDelete(ApiServer.Call c) {
		JsonObject table = TableApi.table(s, c.id(3), c.me);
		if (!TableApi.manages(s, table, c.me)) {
			throw error(403, "没有批量删除的权限");
		}
		JsonArray ids = ApiServer.arr(c.obj(), "item_ids");
		s.items.values().stream().filter(i -> num(i, "table_id") == c.id(3) && ids.contains(i.get("item_id"))).forEach(i -> deleted(i, c.me));
		s.items.values().removeIf(i -> num(i, "table_id") == c.id(3) && ids.contains(i.get("item_id")));
		return null;
	}

	// ---- find and stats ----

	private List<String> keysOf(JsonObject item, String field) {
		switch (field) {
			case "item_id":
			case "created_on":
			case "updated_on":
				return keys(item.get(field));
			case "created_by":
			case "updated_by":
				return keys(item.get(field + "_id"));
			case "title":
				return keys(ApiServer.json(title(s, s.tables.get(num(item, "table_id")), item.getAsJsonObject("values"))));
			default:
				return keys(item.getAsJsonObject("values").get(field));
		}
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private boolean matches(JsonObject item, JsonObject table, JsonObject condition) {
		String field = String.valueOf(str(condition, "field"));
		List<String> have = keysOf(item, field);
		JsonObject fieldDef = field(table, field);
		boolean text = fieldDef != null && "text".equals(str(fieldDef, "type"));
		JsonObject query = condition.has("query") && condition.get("query").isJsonObject() ? condition.getAsJsonObject("query") : new JsonObject();
		for (Map.Entry<String, JsonElement> q : query.entrySet()) {
			boolean ok = false;
			switch (q.getKey()) {
				case "em":
					ok = have.isEmpty() == q.getValue().getAsBoolean();
					break;
				case "in":
				case "eq":
					for (String want : keys(q.getValue())) {
						for (String v : have) {
							ok |= text ? v.contains(want) : v.equals(want);
						}
					}
					break;
				case "gte":
				case "from":
					for (String v : have) {
						ok |= compare(v, q.getValue().getAsString()) >= 0;
					}
					break;
				case "lte":
				case "to":
					for (String v : have) {
						ok |= compare(v, q.getValue().getAsString()) <= 0;
					}
					break;
				default:
					throw error(400, "不支持的筛选条件: " + q.getKey());
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private boolean found(JsonObject item, JsonObject table, JsonObject search) {
		JsonArray only = ApiServer.arr(search, "fields");
		StringBuilder text = new StringBuilder(title(s, table, item.getAsJsonObject("values")));
		for (Map.Entry<String, JsonElement> v : item.getAsJsonObject("values").entrySet()) {
			JsonObject field = field(table, v.getKey());
			if (field != null && (only.size() == 0 || only.contains(ApiServer.json(v.getKey())))) {
				text.append('\n').append(String.join("\n", texts(s, field, v.getValue())));
			}
		}
		for (JsonElement keyword : ApiServer.arr(search, "keywords")) {
			if (!text.toString().contains(keyword.getAsString())) {
				return false;
			}
		}
		return true;
	}

	/** The table's items the where conditions and search keep, in the order asked for. */
	private List<JsonObject> filter(JsonObject table, JsonObject body) {
		JsonObject where = body.has("where") && body.get("where").isJsonObject() ? body.getAsJsonObject("where")
				: body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : new JsonObject();
		JsonObject search = body.has("search") && body.get("search").isJsonObject() ? body.getAsJsonObject("search") : new JsonObject();
		List<JsonObject> kept = new ArrayList<>();
		next:
		for (JsonObject item : s.items.values()) {
			if (num(item, "table_id") != num(table, "table_id") || !found(item, table, search)) {
				continue;
			}
			for (JsonElement condition : ApiServer.arr(where, "and")) {
				if (!matches(item, table, condition.getAsJsonObject())) {
					continue next;
				}
			}
			if (num(body, "main_item_id") != 0 && !keysOf(item, relationOf(num(body, "sub_field_id"))).contains(String.valueOf(num(body, "main_item_id")))) {
				continue;
			}
			kept.add(item);
		}
		Comparator<JsonObject> order = null;
		for (JsonElement o : ApiServer.arr(body, "order_by")) {
			String field = str(o.getAsJsonObject(), "field");
			Comparator<JsonObject> by = (a, b) -> {
				List<String> x = keysOf(a, field), y = keysOf(b, field);
				return x.isEmpty() || y.isEmpty() ? Boolean.compare(x.isEmpty(), y.isEmpty()) : compare(x.get(0), y.get(0));
			};
			if ("desc".equals(str(o.getAsJsonObject(), "sort"))) {
				by = by.reversed();
			}
			order = order == null ? by : order.thenComparing(by);
		}
		if (order != null) {
			kept.sort(order);
		}
		return kept;
	}

	private JsonElement find(ApiServer.Call c, JsonObject body) {
		JsonObject table = TableApi.table(s, c.id(3), c.me);
		List<JsonObject> kept = filter(table, body);
		long total = s.items.values().stream().filter(i -> num(i, "table_id") == c.id(3)).count();
		long offset = num(body, "offset"), limit = num(body, "limit");
		JsonArray page = new JsonArray();
		for (int i = (int) offset; i < kept.size() && (limit <= 0 || page.size() < limit); i++) {
			page.add(json(kept.get(i), c.me));
		}
		return obj("total", total, "filtered", kept.size(), "items", page);
	}

	private JsonElement stats(ApiServer.Call c) {
		JsonObject table = TableApi.table(s, c.id(3), c.me);
		List<JsonObject> kept = filter(table, ViewApi.applied(s, c, num(c.obj(), "view_id")));
		JsonArray select = new JsonArray();
		for (JsonElement e : ApiServer.arr(c.obj(), "select")) {
			String field = String.valueOf(str(e.getAsJsonObject(), "field"));
			String aggregation = String.valueOf(str(e.getAsJsonObject(), "aggregation"));
			ConfigApi.chosen(table, c.me).addProperty(field, aggregation);
			List<Double> numbers = new ArrayList<>();
			for (JsonObject item : kept) {
				for (String v : keysOf(item, field)) {
					try {
						numbers.add(Double.parseDouble(v));
					} catch (NumberFormatException ignored) {
						// not a number: counted by count only
					}
				}
			}
			double sum = numbers.stream().mapToDouble(Double::doubleValue).sum();
			Double value;
			switch (aggregation) {
				case "":
					value = null;
					break;
				case "count":
					value = (double) kept.stream().filter(i -> !keysOf(i, field).isEmpty()).count();
					break;
				case "sum":
					value = sum;
					break;
				case "avg":
					value = numbers.isEmpty() ? null : sum / numbers.size();
					break;
				case "max":
					value = numbers.stream().max(Double::compare).orElse(null);
					break;
				case "min":
					value = numbers.stream().min(Double::compare).orElse(null);
					break;
				default:
					throw error(400, "不支持的统计方式: " + aggregation);
			}
			String text = value == null ? "" : value == Math.rint(value) ? String.valueOf(value.longValue()) : String.valueOf(value);
			select.add(obj("field", field, "aggregation", aggregation, "value", text));
		}
		JsonArray out = new JsonArray();
		out.add(obj("select", select));
		return out;
	}

	/** What the filter screen offers: each number field's lowest and highest stored value, the items' creators. */
	private JsonElement range(ApiServer.Call c) {
		JsonObject table = TableApi.table(s, c.id(3), c.me);
		List<JsonObject> items = filter(table, new JsonObject());
		JsonArray fields = new JsonArray(), creators = new JsonArray();
		for (JsonElement f : ApiServer.arr(table, "fields")) {
			String id = f.getAsJsonObject().get("field_id").getAsString();
			List<String> numbers = new ArrayList<>();
			items.forEach(i -> numbers.addAll(keysOf(i, id)));
			if ("number".equals(str(f.getAsJsonObject(), "type")) && !numbers.isEmpty()) {
				numbers.sort(ItemApi::compare);
				fields.add(obj("field_id", id, "type", "number", "name", str(f.getAsJsonObject(), "name"),
						"values", obj("from", numbers.get(0), "to", numbers.get(numbers.size() - 1))));
			}
		}
		items.stream().map(i -> num(i, "created_by_id")).distinct().forEach(u -> creators.add(SpaceApi.brief(s.accounts.get(u))));
		return obj("app_id", c.id(3), "fields", fields, "created_bys", creators);
	}

	/** The relation field (of the sub-table) that a table's sub-table layout field lists its items by. */
	private String relationOf(long layoutFieldId) {
		for (JsonObject t : s.tables.values()) {
			for (JsonElement f : ApiServer.arr(t, "layout_fields")) {
				if (num(f.getAsJsonObject(), "layout_field_id") == layoutFieldId) {
					return String.valueOf(num(f.getAsJsonObject().getAsJsonObject("config"), "field_id"));
				}
			}
		}
		throw error(404, "子表不存在");
	}

	/** A relation field's candidates: the related table's items whose title holds the text, less those left out. */
	private JsonElement candidates(ApiServer.Call c) {
		JsonObject body = c.obj();
		for (JsonObject table : s.tables.values()) {
			JsonObject field = field(table, String.valueOf(c.id(3)));
			if (field != null && "relation".equals(str(field, "type"))) {
				JsonObject related = TableApi.table(s, num(field.getAsJsonObject("config"), "table_id"), c.me);
				String text = body.has("text") ? str(body, "text") : "";
				JsonArray out = new JsonArray();
				for (JsonObject item : s.items.values()) {
					String title = title(s, related, item.getAsJsonObject("values"));
					if (num(item, "table_id") == num(related, "table_id") && title.contains(text)
							&& !ApiServer.arr(body, "not_item_ids").contains(item.get("item_id"))) {
						out.add(obj("item_id", item.get("item_id"), "title", title));
					}
				}
				return out;
			}
		}
		throw error(404, "字段不存在");
	}
}
