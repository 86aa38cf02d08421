/*
 * Stand-in API server, config area: the statistics each field type offers (those the item stats
 * call computes), the filter presets (none), and a user's customization of a table: the statistic last chosen per field.
 */
package apiserver;

import static apiserver.ApiServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ConfigApi {

	ConfigApi(ApiServer s) {
		s.on("GET v2/config/field_stats", c -> {
			JsonArray number = new JsonArray();
			number.add(obj("stats", null, "title", "不统计"));
			String[][] kinds = {{"sum", "求和"}, {"avg", "平均值"}, {"max", "最大值"}, {"min", "最小值"}, {"count", "计数"}};
			for (String[] kind : kinds) {
				number.add(obj("stats", kind[0], "title", kind[1]));
			}
			return obj("number", number);
		});
		// the filter presets per field type: none kept, so the filter screen offers what the user enters
		s.on("GET v2/config/item_field_layout", c -> {
			JsonObject layout = new JsonObject();
			for (String type : new String[]{"system_user", "system_date", "date", "text", "number", "category", "user", "image", "relation", "calculation", "file"}) {
				layout.add(type, obj("preset", new JsonArray(), "em", new JsonArray()));
			}
			return layout;
		});
		s.on("GET v2/customization/table/*", c -> obj("fields_stats", chosen(TableApi.table(s, c.id(3), c.me), c.me)));
	}

	/** The statistic per field id the user last asked of the table, kept with the table. */
	static JsonObject chosen(JsonObject table, ApiServer.Account me) {
		JsonObject all = table.has("customization") ? table.getAsJsonObject("customization") : new JsonObject();
		table.add("customization", all);
		JsonElement mine = all.get(String.valueOf(me.id));
		if (mine == null) {
			mine = new JsonObject();
			all.add(String.valueOf(me.id), mine);
		}
		return mine.getAsJsonObject();
	}
}
