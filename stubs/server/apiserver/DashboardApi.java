/*
 * Stand-in API server, dashboard area: dashboards of a space and their widgets and drills, as the web
 * editor creates them (a dashboard becomes a tab of the space, or a BI dashboard listed under a BI tab);
 * widget values computed from the stored items by the widget's option through the item area's find and
 * stats: stats, groupings (subtotal, charts: one row per value of the grouping field, each carrying the
 * filter that keeps its items), lists, one item, a calendar month, the choices of a filter widget.
 */
package apiserver;

import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

final class DashboardApi {

	private final ApiServer s;
	private final Map<Long, JsonObject> dashboards = new LinkedHashMap<>();
	private final JsonArray drills = new JsonArray();

	DashboardApi(ApiServer server) {
		s = server;
		s.on("POST v2/dashboard/space/*", this::create);
		s.on("POST v2/dashboard/*/widget", this::addWidget);
		s.on("POST v2/dashboard/widget/drill", this::addDrill);
		s.on("GET v2/dashboard/*", c -> json(dashboard(c.id(2), c.me), c.me));
		s.on("GET v2/dashboards/space/*", this::ofSpace);
		s.on("POST v2/dashboard/*/get_widget_value", this::values);
		s.on("GET v2/dashboard/widget/drill/*", c -> {
			JsonArray out = new JsonArray();
			drills.forEach(d -> {
				if (num(d.getAsJsonObject(), "root_widget_id") == c.id(4)) {
					out.add(d);
				}
			});
			return out;
		});
	}

	private JsonObject dashboard(long id, ApiServer.Account me) {
		JsonObject d = dashboards.get(id);
		if (d == null) {
			throw error(404, "仪表盘不存在");
		}
		SpaceApi.space(s, num(d, "space_id"), me);
		return d;
	}

	private JsonObject json(JsonObject d, ApiServer.Account me) {
		JsonObject out = d.deepCopy();
		boolean admin = SpaceApi.isAdmin(SpaceApi.membership(s, num(d, "space_id"), me.id));
		out.add("rights", admin ? arr("view", "update") : arr("view"));
		return out;
	}

	private JsonElement create(ApiServer.Call c) {
		long spaceId = c.id(3);
		SpaceApi.requireAdmin(s, spaceId, c.me);
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入仪表盘名称");
		}
		long id = s.nextId();
		JsonObject d = obj("dashboard_id", id, "space_id", spaceId, "name", name, "widgets", new JsonArray(),
				"layout", new JsonArray(), "mobile_layout", new JsonArray());
		dashboards.put(id, d);
		if ("bi".equals(c.str("category"))) {
			JsonArray tabs = s.navigation.get("space/" + spaceId);
			if (tabs == null || !tabs.toString().contains("\"bi_dashboard\"")) {
				NavigationApi.add(s, "space", spaceId, "BI", "bi_dashboard", new JsonObject());
			}
		} else {
			NavigationApi.add(s, "space", spaceId, name, "dashboard", obj("dashboard_id", id));
		}
		return json(d, c.me);
	}

	/** A widget of the given type with its options; it goes below the others unless given a place. */
	private JsonElement addWidget(ApiServer.Call c) {
		JsonObject d = dashboard(c.id(2), c.me);
		SpaceApi.requireAdmin(s, num(d, "space_id"), c.me);
		JsonObject w = c.obj().deepCopy();
		if (str(w, "type") == null) {
			throw error(400, "请选择小部件类型");
		}
		long bottom = 0;
		for (JsonElement l : arr(d, "mobile_layout")) {
			JsonArray p = l.getAsJsonObject().getAsJsonArray("position"), size = l.getAsJsonObject().getAsJsonArray("size");
			bottom = Math.max(bottom, p.get(1).getAsLong() + size.get(1).getAsLong());
		}
		JsonElement size = w.has("size") ? w.remove("size") : arr(2, 4);
		JsonElement position = w.has("position") ? w.remove("position") : arr(0, bottom);
		long id = s.nextId();
		w.addProperty("widget_id", id);
		w.addProperty("dashboard_id", c.id(2));
		if (!w.has("status")) {
			w.addProperty("status", "enable");
		}
		if (!w.has("is_display")) {
			w.addProperty("is_display", 1);
		}
		if (!w.has("options")) {
			w.add("options", new JsonArray());
		}
		d.getAsJsonArray("widgets").add(w);
		JsonObject place = obj("widget_id", id, "position", position, "size", size);
		d.getAsJsonArray("layout").add(place);
		d.getAsJsonArray("mobile_layout").add(place.deepCopy());
		return w;
	}

	private JsonElement addDrill(ApiServer.Call c) {
		JsonObject drill = c.obj().deepCopy();
		JsonObject source = null;
		for (JsonObject d : dashboards.values()) {
			source = source != null ? source : widget(d, num(drill, "source_widget_id"));
			if (widget(d, num(drill, "source_widget_id")) != null) {
				SpaceApi.requireAdmin(s, num(d, "space_id"), c.me);
			}
		}
		if (source == null) {
			throw error(404, "小部件不存在");
		}
		drill.addProperty("drill_id", s.nextId());
		if (!drill.has("root_widget_id")) {
			drill.add("root_widget_id", drill.get("source_widget_id"));
		}
		drills.add(drill);
		return drill;
	}

	private JsonElement ofSpace(ApiServer.Call c) {
		SpaceApi.space(s, c.id(3), c.me);
		JsonArray out = new JsonArray();
		dashboards.values().stream().filter(d -> num(d, "space_id") == c.id(3)).forEach(d -> out.add(json(d, c.me)));
		return out;
	}

	/** Runs another area's call as the account would make it (the item area's find and stats). */
	static JsonElement call(ApiServer s, ApiServer.Account me, String method, String uri, JsonElement body) {
		String token = s.tokens.entrySet().stream()
				.filter(t -> t.getValue().userId == me.id && t.getValue().expires > System.currentTimeMillis())
				.map(Map.Entry::getKey).findFirst().orElse(null);
		ApiServer.Reply r = s.dispatch(method, uri, null, body, token);
		if (r.status >= 400) {
			throw new ApiServer.ApiError(r.status, r.code, str(r.body.getAsJsonObject(), "message"));
		}
		return r.body;
	}

	private static JsonObject widget(JsonObject dashboard, long widgetId) {
		for (JsonElement w : arr(dashboard, "widgets")) {
			if (num(w.getAsJsonObject(), "widget_id") == widgetId) {
				return w.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- widget values ----

	/**
	 * Each asked widget with its values: asked by id with the filter, search, offset, order and day
	 * the dashboard adds, or as a whole widget (a drilled chart) with its own options and filter.
	 */
	private JsonElement values(ApiServer.Call c) {
		JsonObject d = dashboard(c.id(2), c.me);
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(c.obj(), "widgets")) {
			JsonObject ask = e.getAsJsonObject();
			JsonObject stored = widget(d, num(ask, "widget_id"));
			if (stored == null) {
				throw error(404, "小部件不存在");
			}
			JsonObject w = stored.deepCopy();
			if (ask.has("options")) {
				w.add("options", ask.get("options"));
			}
			try {
				w.add("values", value(w, ask, c.me));
			} catch (ApiServer.ApiError err) {
				if (err.status != 404 && err.status != 400) {
					throw err;
				}
				w.addProperty("status", "exception");
				w.addProperty("code", String.valueOf(err.code));
				w.addProperty("message", err.getMessage());
			}
			out.add(w);
		}
		return out;
	}

	private JsonElement value(JsonObject w, JsonObject ask, ApiServer.Account me) {
		JsonArray options = arr(w, "options");
		JsonObject o = options.size() > 0 ? options.get(0).getAsJsonObject() : new JsonObject();
		long table = num(o, "table_id");
		JsonObject where = where(o.get("filter"), ask.get("filter"));
		switch (String.valueOf(str(w, "type"))) {
			case "single_stat":
				return obj("value", text(stat(me, table, where, str(o, "field_id"), str(o, "aggregation"))), "rate", "", "series", new JsonArray());
			case "multi_stats":
			case "progress_bar": {
				JsonArray out = new JsonArray();
				for (JsonElement e : options) {
					JsonObject one = e.getAsJsonObject();
					double v = stat(me, num(one, "table_id"), where(one.get("filter"), ask.get("filter")), str(one, "field_id"), str(one, "aggregation"));
					if (str(w, "type").equals("multi_stats")) {
						out.add(obj("name", one.get("name"), "value", text(v), "unit_name", str(one, "unit_name")));
					} else {
						long target = num(one, "target");
						out.add(obj("name", one.get("name"), "type", str(one, "type"), "complete", Math.round(v), "target", target,
								"percent", target == 0 ? "N/A" : String.valueOf(v / target)));
					}
				}
				return out;
			}
			case "subtotal": {
				JsonArray classify = new JsonArray();
				for (Map.Entry<String, String[]> g : groups(me, table, where, str(o, "field_id"), o.has("display_empty") && o.get("display_empty").getAsBoolean()).entrySet()) {
					JsonObject filter = where(where, groupFilter(str(o, "field_id"), g.getValue()[0]));
					classify.add(obj("table_id", table, "name", g.getValue()[1], "filter", filter,
							"value", number(stat(me, table, filter, str(o, "dependent_field_id"), str(o, "aggregation")))));
				}
				return obj("total", number(stat(me, table, where, str(o, "dependent_field_id"), str(o, "aggregation"))),
						"unit_name", str(o, "unit_name"), "classify", classify);
			}
			case "title_list":
			case "table_list": {
				JsonArray orderBy = arr(ask, "order_by").size() > 0 ? arr(ask, "order_by") : arr(o, "order_by");
				JsonObject found = find(me, table, obj("where", where, "search", ask.get("search"), "order_by", orderBy,
						"offset", num(ask, "offset"), "limit", num(o, "limit")));
				return str(w, "type").equals("title_list") ? obj("items", found.get("items"))
						: obj("total", found.get("filtered"), "items", found.get("items"), "table", TableApi.json(s, TableApi.table(s, table, me), me));
			}
			case "item_info":
				return obj("item", call(s, me, "GET", "v2/item/" + num(o, "item_id"), null), "table", TableApi.json(s, TableApi.table(s, table, me), me));
			case "calendar":
				return calendar(me, table, where, ask, str(o, "field_id"));
			case "filter":
				return filterChoices(me, o);
			case "chart":
				return chart(me, o, where);
			default:
				return JsonNull.INSTANCE;
		}
	}

	/** One and-filter of the given filters ({and: [...]} or null). */
	private static JsonObject where(JsonElement... filters) {
		JsonArray and = new JsonArray();
		for (JsonElement f : filters) {
			if (f != null && f.isJsonObject()) {
				arr(f.getAsJsonObject(), "and").forEach(and::add);
			}
		}
		return obj("and", and);
	}

	private static JsonObject groupFilter(String field, String key) {
		return obj("and", arr(obj("field", field, "query", obj("in", arr(key)))));
	}

	private JsonObject find(ApiServer.Account me, long table, JsonObject body) {
		return call(s, me, "POST", "v2/item/table/" + table + "/find", body).getAsJsonObject();
	}

	/** The aggregation (count by default) of the field over the items the filter keeps. */
	private double stat(ApiServer.Account me, long table, JsonObject where, String field, String aggregation) {
		boolean count = aggregation == null || aggregation.equals("count");
		JsonObject select = obj("field", count ? "item_id" : field, "aggregation", count ? "count" : aggregation);
		JsonElement r = call(s, me, "POST", "v2/item/table/" + table + "/stats", obj("where", where, "select", arr(select)));
		String v = str(r.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("select").get(0).getAsJsonObject(), "value");
		return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	private static Number number(double v) {
		return v == Math.rint(v) ? (Number) (long) v : (Number) v;
	}

	private static String text(double v) {
		return String.valueOf(number(v));
	}

	/**
	 * The values of the grouping field among the kept items, in order of appearance (a category
	 * field: in the order of its options, the empty ones too when asked): key to {key, name}.
	 */
	private Map<String, String[]> groups(ApiServer.Account me, long table, JsonObject where, String field, boolean withEmpty) {
		Map<String, String[]> groups = new LinkedHashMap<>();
		JsonObject def = null;
		for (JsonElement f : arr(TableApi.table(s, table, me), "fields")) {
			def = String.valueOf(field).equals(str(f.getAsJsonObject(), "field_id")) ? f.getAsJsonObject() : def;
		}
		if (def == null) {
			throw error(400, "分组字段不存在: " + field);
		}
		JsonObject config = def.has("config") && def.get("config").isJsonObject() ? def.getAsJsonObject("config") : new JsonObject();
		for (JsonElement option : arr(config, "options")) {
			String id = str(option.getAsJsonObject(), "id");
			groups.put(id, new String[]{id, str(option.getAsJsonObject(), "name"), ""});
		}
		for (JsonElement item : arr(find(me, table, obj("where", where)), "items")) {
			for (JsonElement f : arr(item.getAsJsonObject(), "fields")) {
				if (!field.equals(str(f.getAsJsonObject(), "field_id"))) {
					continue;
				}
				for (JsonElement v : arr(f.getAsJsonObject(), "values")) {
					JsonElement value = v.getAsJsonObject().get("value");
					String key, name;
					if (value.isJsonObject()) {
						JsonObject vo = value.getAsJsonObject();
						key = str(vo, vo.has("id") ? "id" : vo.has("user_id") ? "user_id" : "item_id");
						name = str(vo, vo.has("name") ? "name" : "title");
					} else {
						key = name = value.getAsString();
					}
					groups.computeIfAbsent(key, k -> new String[]{k, name, ""})[2] = "used";
				}
			}
		}
		if (!withEmpty) {
			groups.values().removeIf(g -> g[2].isEmpty());
		}
		return groups;
	}

	/** The items whose date field falls on the asked day (today when none), and the days of its month that have items. */
	private JsonElement calendar(ApiServer.Account me, long table, JsonObject where, JsonObject ask, String field) {
		String day = str(ask, "day");
		day = day == null || day.isEmpty() ? ApiServer.now().substring(0, 10) : day;
		JsonArray items = new JsonArray();
		TreeSet<String> dates = new TreeSet<>();
		JsonObject body = obj("where", where, "search", ask.get("search"), "order_by", ask.get("order_by"));
		for (JsonElement item : arr(find(me, table, body), "items")) {
			for (JsonElement f : arr(item.getAsJsonObject(), "fields")) {
				if (String.valueOf(field).equals(str(f.getAsJsonObject(), "field_id"))) {
					for (JsonElement v : arr(f.getAsJsonObject(), "values")) {
						JsonElement value = v.getAsJsonObject().get("value");
						String date = (value.isJsonObject() ? str(value.getAsJsonObject(), "start") : value.getAsString());
						date = date == null || date.length() < 10 ? "" : date.substring(0, 10);
						if (date.startsWith(day.substring(0, 7))) {
							dates.add(date);
						}
						if (date.equals(day) && !items.contains(item)) {
							items.add(item);
						}
					}
				}
			}
		}
		JsonArray days = new JsonArray();
		dates.forEach(days::add);
		return obj("dates", days, "items", items, "total", items.size());
	}

	/** A filter widget's choices: for a category filter, the options of each field it filters by. */
	private JsonElement filterChoices(ApiServer.Account me, JsonObject o) {
		JsonObject choices = o.has("filter_options") && o.get("filter_options").isJsonObject() ? o.getAsJsonObject("filter_options").deepCopy() : new JsonObject();
		if ("category".equals(str(o, "field_type"))) {
			JsonObject category = new JsonObject();
			JsonObject relations = o.has("relation_widgets") && o.get("relation_widgets").isJsonObject() ? o.getAsJsonObject("relation_widgets") : new JsonObject();
			for (JsonElement wf : arr(relations, "widget_table_fields")) {
				for (JsonElement r : arr(wf.getAsJsonObject(), "table_relation")) {
					JsonObject rel = r.getAsJsonObject();
					for (JsonElement f : arr(TableApi.table(s, num(rel, "table_id"), me), "fields")) {
						JsonObject field = f.getAsJsonObject();
						if (num(field, "field_id") == num(rel, "field_id") && field.has("config")) {
							category.add(str(field, "field_id"), arr(field.getAsJsonObject("config"), "options"));
						}
					}
				}
			}
			choices.add("category", category);
		}
		return obj("field_type", str(o, "field_type"), "relation_widgets", o.get("relation_widgets"), "filter_options", choices);
	}

	/**
	 * A chart's values: one row per value of its grouping field (chart.x_axis, or chart.group for pie
	 * and funnel), one series per measure (chart.y_axis: field_id, aggregation, name); a single-value
	 * chart gives the total of its value_config measure.
	 */
	private JsonElement chart(ApiServer.Account me, JsonObject o, JsonObject where) {
		String type = String.valueOf(str(o, "chart_type"));
		long table = num(o, "table_id");
		JsonObject chart = o.has("chart") && o.get("chart").isJsonObject() ? o.getAsJsonObject("chart") : new JsonObject();
		if (type.equals("single")) {
			JsonObject m = first(chart, "value_config");
			return obj("total", obj("total", text(stat(me, table, where, str(m, "field_id"), str(m, "aggregation")))));
		}
		boolean pie = type.equals("pie") || type.equals("funnel");
		JsonObject dimension = first(chart, pie ? "group" : "x_axis");
		if (type.equals("map") || type.equals("scatter") || dimension == null) {
			throw error(400, "不支持的图表: " + type);
		}
		Map<String, String[]> groups = groups(me, table, where, str(dimension, "field_id"), false);
		JsonObject measures = chart.has("y_axis") && chart.get("y_axis").isJsonObject() ? chart.getAsJsonObject("y_axis") : new JsonObject();
		if (measures.size() == 0) {
			measures.add("count", obj("aggregation", "count", "name", str(dimension, "field_name")));
		}
		JsonArray legend = new JsonArray(), axis = new JsonArray(), series = new JsonArray();
		for (Map.Entry<String, JsonElement> m : measures.entrySet()) {
			JsonObject measure = m.getValue().getAsJsonObject();
			String name = str(measure, "name") != null ? str(measure, "name") : String.valueOf(str(measure, "field_name"));
			JsonArray data = new JsonArray();
			for (String[] g : groups.values()) {
				JsonObject filter = where(where, groupFilter(str(dimension, "field_id"), g[0]));
				Number v = number(stat(me, table, filter, str(measure, "field_id"), str(measure, "aggregation")));
				data.add(pie ? obj("name", g[1], "value", v, "filter", filter) : ApiServer.json(v));
				if (series.size() == 0) {
					axis.add(obj("name", g[1], "value", g[1], "filter", filter));
					if (pie) {
						legend.add(obj("name", g[1]));
					}
				}
			}
			if (!pie) {
				legend.add(obj("name", name));
			}
			series.add(obj("name", name, "type", type, "data", data));
			if (pie) {
				break;
			}
		}
		JsonObject out = obj("legend", legend, "series", series);
		if (!pie) {
			out.add(type.equals("bar_y") ? "yAxis" : "xAxis", obj("data", axis));
		}
		return out;
	}

	private static JsonObject first(JsonObject chart, String key) {
		if (chart.has(key) && chart.get(key).isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : chart.getAsJsonObject(key).entrySet()) {
				return e.getValue().getAsJsonObject();
			}
		}
		return null;
	}
}
