/*
 * Turns dashboard filter widget settings into query conditions for the widgets each filter is
 * linked to, and reads the default selections those filters carry. getFilterWidgetsDefaultValue
 * walks a dashboard's widgets and picks a default reader by the filter's field type: date, image
 * or file, text or location, number, user, category or relation. It hands any default it finds to
 * the matching builder. Every builder parses the option's relation_widgets JSON and, for each id
 * in widget_ids, emits one FilterItem per related field named in that widget's table_relation,
 * keyed by field id with a query such as in, eq, gte/lte, em or expression. Readers take defaults
 * from the option's filter_options or from the widget values' filter options, and the list readers
 * return arrays of all choices beside the preselected ones. JSON errors are caught inside each
 * method, so callers get whatever was built before the failure.
 */
package com.bratelin.dashboard.widgets.helper;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.dashboard.widgets.model.Category;
import com.bratelin.dashboard.widgets.model.ListDateType;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Item;
import com.bratelin.model2.User;
import com.bratelin.model2.dashboard.widget.FilterWidget;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.FilterWidgetOption;
import com.bratelin.model2.dashboard.widget.value.FilterValue;
import com.bratelin.model2.post.Filter.Expression;
import com.bratelin.model2.post.Filter.FilterItem;
import com.bratelin.tools.DoubleNumUtil;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so no method depends on an earlier call to another; the default
 * readers are only ever chained into the builders by getFilterWidgetsDefaultValue.
 */
public class FilterWidgetHelper {

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static FilterWidgetHelper mInstance;

    /**
     * Creates the single instance on first use and returns that same object on every later call.
     */
    public static FilterWidgetHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FilterWidgetHelper();
        }
        return mInstance;
    }

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private FilterWidgetHelper() {
    }

    /**
     * 获取仪表盘的筛选组件缺省值
     *
     * @param dashboardWidgets 仪表盘组件
     */
    public Map<Integer, Map<Integer, List<FilterItem>>> getFilterWidgetsDefaultValue(List<Widget> dashboardWidgets) {
        // Maps a filter widget id to the map a builder returns, which goes from target widget id
        // to that target's FilterItem list. A filter without a usable default gets no key at all,
        // so an absent key means no default rather than an empty filter.
        Map<Integer, Map<Integer, List<FilterItem>>> filterWidgetMaps = new HashMap<>();
        for (Widget widget : dashboardWidgets) {
            // Only filter widgets with at least one option are read; the first option alone
            // decides the field type and the targets, and later options are ignored.
            if (widget.getType().equals(Widget.Type.FITLER) && widget.getOptions() != null
                    && widget.getOptions().size() > 0) {
                // The cast assumes every filter widget's options are FilterWidgetOption instances.
                FilterWidgetOption option = (FilterWidgetOption) widget.getOptions().get(0);
                // The field type string is compared with Field.Type constant names; a type that
                // matches none of the branches below leaves the widget out of the result.
                String type = option.getField_type();

                //判断时间
                if (type.equals(Field.Type.date.name())) {
                    //缺省值
                    String[] defaultDate = getDefaultDate(widget);
                    // Slot 0 must be set for any default to exist, and slot 1 (date_defined) wins
                    // when present. Example: date_setting "first" with no date_defined passes
                    // "first", which dateFilter expands into the first listed begin/end range.
                    if (defaultDate[0] != null) {
                        Map<Integer, List<FilterItem>> widgetFilterMaps = new HashMap<>();
                        widgetFilterMaps.putAll(dateFilter(widget, option, defaultDate[1] == null ? defaultDate[0] : defaultDate[1]));
                        filterWidgetMaps.put(widget.getWidget_id(), widgetFilterMaps);
                    }
                } else if (type.equals(Field.Type.image.name()) || type.equals(Field.Type.file.name())) {//判断图片和文件
                    //缺省值
                    int isFillIn = getDefaultChoice(option);
                    if (isFillIn != -1) {
                        Map<Integer, List<FilterItem>> widgetFilterMaps = new HashMap<>();
                        widgetFilterMaps.putAll(fillInFilter(widget, option, isFillIn));
                        filterWidgetMaps.put(widget.getWidget_id(), widgetFilterMaps);
                    }
                } else if (type.equals(Field.Type.text.name()) || type.equals(Field.Type.location.name())) {//判断文本和地址
                    //缺省值
                    String keyword = getDefaultSearchKey(option);
                    if (keyword != null) {
                        Map<Integer, List<FilterItem>> widgetFilterMaps = new HashMap<>();
                        widgetFilterMaps.putAll(searchKeyFilter(widget, option, keyword));
                        filterWidgetMaps.put(widget.getWidget_id(), widgetFilterMaps);
                    }
                } else if (type.equals(Field.Type.number.name())) {//判断数字
                    //缺省值
                    double[] range = getDefaultNubmerRange(option);
                    if (range != null) {
                        Map<Integer, List<FilterItem>> widgetFilterMaps = new HashMap<>();
                        widgetFilterMaps.putAll(numberRangeFilter(widget, option, range));
                        filterWidgetMaps.put(widget.getWidget_id(), widgetFilterMaps);
                    }
                } else if (type.equals(Field.Type.user.name())) {//判断人员
                    //缺省值
                    User[] searchUser = getDefaultUsers((FilterWidget) widget)[0];
                    if (searchUser != null && searchUser.length > 0) {
                        Map<Integer, List<FilterItem>> widgetFilterMaps = new HashMap<>();
                        widgetFilterMaps.putAll(userFilter(widget, option, searchUser));
                        filterWidgetMaps.put(widget.getWidget_id(), widgetFilterMaps);
                    }
                } else if (type.equals(Field.Type.category.name())) {//判断分类
                    //缺省值
                    Map<Integer, long[][]> gategoryIds = getDefaultCategory((FilterWidget) widget);
                    if (gategoryIds != null && gategoryIds.size() > 0) {
                        Map<Integer, List<FilterItem>> widgetFilterMaps = new HashMap<>();
                        widgetFilterMaps.putAll(caegoryFilter(widget, option, gategoryIds));
                        filterWidgetMaps.put(widget.getWidget_id(), widgetFilterMaps);
                    }
                } else if (type.equals(Field.Type.relation.name())) {//判断关联
                    //缺省值
                    long[] relationValue = getDefaultRelationValue((FilterWidget) widget);
                    if (relationValue != null && relationValue.length > 0) {
                        Map<Integer, List<FilterItem>> widgetFilterMaps = new HashMap<>();
                        widgetFilterMaps.putAll(relationFilter(widget, option, relationValue));
                        filterWidgetMaps.put(widget.getWidget_id(), widgetFilterMaps);
                    }
                }
            }
        }
        // A new map is built on every call; nothing is cached in the helper.
        return filterWidgetMaps;
    }

    /**
     * Builds one in-query per related field holding the keyword. Every id in widget_ids gets a
     * key, even when no table entry matches or the keyword is null or empty; those keys map to
     * empty lists.
     */
    public Map<Integer, List<FilterItem>> searchKeyFilter(Widget widget, FilterWidgetOption option, String keywords) {

        HBDebug.v("morgan", "doSearchFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "doSearchFilter key:" + keywords);
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();

        try {

            // relation_widgets is turned into JSON text and reparsed with org.json. A missing
            // widget_table_fields or widget_ids array throws JSONException here, and the method
            // then returns an empty map.
            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            // Example: widget_ids [7] and a table entry {widget_id 7, table_relation [{field_id
            // 31}, {field_id 32}]} with keyword "abc" give {7: [field "31" in ["abc"], field "32"
            // in ["abc"]]}.
            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);

                if (keywords != null && !keywords.isEmpty()) {
                    // Several table entries may share one widget id; every one is scanned and its
                    // fields appended in the order they appear.
                    for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                        JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                        int temWidgetId = widgetFieldsJson.getInt("widget_id");
                        if (temWidgetId == widgetId) {
                            JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                            for (int m = 0; m < tableRelation.length(); m++) {
                                JSONObject fieldsJson = tableRelation.getJSONObject(m);
                                FilterItem filterItem = new FilterItem();
                                long fieldId = fieldsJson.getLong("field_id");
                                filterItem.setField(String.valueOf(fieldId));
                                HashMap<String, Object> query = new HashMap<>();
                                // The keyword is wrapped as a one-element array because in takes a
                                // list; it is not split on spaces or commas.
                                String[] keywordsArray = {keywords};
                                query.put("in", keywordsArray);
                                filterItem.setQuery(query);
                                filterItemList.add(filterItem);
                            }
                        }
                    }
                }
                // The put comes after each target's list is finished, so a JSONException partway
                // through leaves the map with only the targets completed so far.
                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Has two modes. The literal "first" expands to the begin/end of the first entry in the
     * values' date_value list and delegates to the range overload. Any other non-null string
     * becomes an eq condition on every related field.
     */
    public Map<Integer, List<FilterItem>> dateFilter(Widget widget, FilterWidgetOption option, String date) {

        HBDebug.v("morgan", "doSearchFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "doSearchFilter key:" + date);
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();
        try {
            if (date != null && date.equals("first")) {
                // getInstance returns this same object, since the constructor is private.
                JSONObject[] dates = getInstance().getDefaultDateList((FilterWidget) widget);
                // When the values carry no date list the map stays empty, so the filter applies
                // nothing.
                if (dates != null && dates.length > 0) {
                    // Only the first entry counts, and its true_value object must hold both begin
                    // and end strings; otherwise JSONException leaves the map empty.
                    JSONObject trueValue = dates[0].getJSONObject("true_value");
                    String begin = trueValue.getString("begin");
                    String end = trueValue.getString("end");
                    HBDebug.v("morgan", "doSearchFilter key:5" + begin + " " + end);
                    // Reusing the range builder means "first" produces gte/lte conditions rather
                    // than eq.
                    filterWidgetMaps.putAll(dateFilter(widget, option, begin, end));
                    HBDebug.v("morgan", "doSearchFilter key:6");
                }
                HBDebug.v("morgan", "doSearchFilter filterWidgetMaps:" + filterWidgetMaps);
            } else {
                JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
                JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
                JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

                for (int i = 0; i < widgetIdsJson.length(); i++) {
                    List<FilterItem> filterItemList = new ArrayList<>();
                    int widgetId = widgetIdsJson.getInt(i);

                    // A null date gives every target an empty list instead of leaving the target
                    // out.
                    if (date != null) {
                        for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                            JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                            int temWidgetId = widgetFieldsJson.getInt("widget_id");
                            if (temWidgetId == widgetId) {
                                JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                                for (int m = 0; m < tableRelation.length(); m++) {
                                    JSONObject fieldsJson = tableRelation.getJSONObject(m);
                                    FilterItem filterItem = new FilterItem();
                                    long fieldId = fieldsJson.getLong("field_id");
                                    filterItem.setField(String.valueOf(fieldId));
                                    HashMap<String, Object> query = new HashMap<>();
                                    // The date string is passed through unchanged, in whatever
                                    // form the default carried it.
                                    query.put("eq", date);
                                    filterItem.setQuery(query);
                                    filterItemList.add(filterItem);
                                }
                            }
                        }
                    }
                    filterWidgetMaps.put(widgetId, filterItemList);
                }
                HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));
            }

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Builds a range query per related field: gte for startDate and lte for endDate, each only
     * when non-null. Example: start S with a null end gives {gte: S}. With both null, every target
     * maps to an empty list.
     */
    public Map<Integer, List<FilterItem>> dateFilter(Widget widget, FilterWidgetOption option, String startDate, String endDate) {

        HBDebug.v("morgan", "doSearchFilter widget:" + JsonParser.toJson(widget));

        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();
        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);

                // The field scan is skipped only when both bounds are null; one bound is enough to
                // emit items.
                if (startDate != null || endDate != null) {
                    for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                        JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                        int temWidgetId = widgetFieldsJson.getInt("widget_id");
                        if (temWidgetId == widgetId) {
                            JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                            for (int m = 0; m < tableRelation.length(); m++) {
                                JSONObject fieldsJson = tableRelation.getJSONObject(m);
                                FilterItem filterItem = new FilterItem();
                                long fieldId = fieldsJson.getLong("field_id");
                                filterItem.setField(String.valueOf(fieldId));
                                HashMap<String, Object> query = new HashMap<>();
                                if (startDate != null) {
                                    query.put("gte", startDate);
                                }
                                if (endDate != null) {
                                    query.put("lte", endDate);
                                }
                                filterItem.setQuery(query);
                                filterItemList.add(filterItem);
                            }
                        }
                    }
                }
                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Builds an expression query from a type, a unit and an offset, copied into a new Expression
     * for each field. No argument is checked, so every matching field always gets an item, even
     * when type or unit is null.
     */
    public Map<Integer, List<FilterItem>> dateFilter(Widget widget, FilterWidgetOption option, String type, String unit, int offset) {

        HBDebug.v("morgan", "doSearchFilter widget:" + JsonParser.toJson(widget));

        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();
        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");


            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);

                // Unlike the other builders there is no guard around this scan, so targets with
                // matching table entries always receive items.
                for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                    JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                    int temWidgetId = widgetFieldsJson.getInt("widget_id");
                    if (temWidgetId == widgetId) {
                        JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                        for (int m = 0; m < tableRelation.length(); m++) {
                            JSONObject fieldsJson = tableRelation.getJSONObject(m);
                            FilterItem filterItem = new FilterItem();
                            long fieldId = fieldsJson.getLong("field_id");
                            filterItem.setField(String.valueOf(fieldId));
                            HashMap<String, Object> query = new HashMap<>();
                            Expression expression = new Expression();
                            expression.setType(type);
                            expression.setUnit(unit);
                            expression.setOffset(offset);
                            // The Expression object itself goes under the expression key, instead
                            // of a plain string or number.
                            query.put("expression", expression);
                            filterItem.setQuery(query);
                            filterItemList.add(filterItem);
                        }
                    }
                }
                filterWidgetMaps.put(widgetId, filterItemList);
            }

            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Reads the layout produced by getDefaultNubmerRange: a non-zero slot 0 makes slot 1 a lower
     * bound, and a non-zero slot 2 makes slot 3 an upper bound. The array needs at least four
     * slots. A field with neither flag set still gets an item, but with an empty query.
     */
    public Map<Integer, List<FilterItem>> numberRangeFilter(Widget widget, FilterWidgetOption option, double[] range) {

        HBDebug.v("morgan", "fillInFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "fillInFilter fillIn:" + JsonParser.toJson(range));
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();

        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);

                // range is not checked for null; callers must pass the four-slot array.
                for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                    JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                    int temWidgetId = widgetFieldsJson.getInt("widget_id");
                    if (temWidgetId == widgetId) {
                        JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                        for (int m = 0; m < tableRelation.length(); m++) {
                            JSONObject fieldsJson = tableRelation.getJSONObject(m);
                            FilterItem filterItem = new FilterItem();
                            long fieldId = fieldsJson.getLong("field_id");
                            filterItem.setField(String.valueOf(fieldId));
                            HashMap<String, Object> query = new HashMap<>();

                            // The flag decides, not the value, so a configured minimum of 0 still
                            // produces gte 0.
                            if (range[0] != 0) {
                                // Whole numbers are stored as int so the query holds 5 rather than
                                // 5.0. Example: [1, 5.0, 1, 7.5] gives {gte: 5, lte: 7.5}.
                                if (DoubleNumUtil.isInteger(range[1])) {
                                    query.put("gte", (int) range[1]);
                                } else {
                                    query.put("gte", range[1]);
                                }
                            }

                            if (range[2] != 0) {
                                if (DoubleNumUtil.isInteger(range[3])) {
                                    query.put("lte", (int) range[3]);
                                } else {
                                    query.put("lte", range[3]);
                                }
                            }
                            filterItem.setQuery(query);
                            filterItemList.add(filterItem);
                        }
                    }
                }

                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }


    /**
     * Turns the fill_in choice into an em condition: 0 gives em true and 1 gives em false. -1
     * gives every target an empty list. Any other number still adds items, but each has an empty
     * query.
     */
    public Map<Integer, List<FilterItem>> fillInFilter(Widget widget, FilterWidgetOption option, int fillIn) {

        HBDebug.v("morgan", "fillInFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "fillInFilter fillIn:" + fillIn);
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();

        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);

                // Uses the same -1 convention as getDefaultChoice, so that reader's result can be
                // passed straight through.
                if (fillIn != -1) {
                    for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                        JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                        int temWidgetId = widgetFieldsJson.getInt("widget_id");
                        if (temWidgetId == widgetId) {
                            JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                            for (int m = 0; m < tableRelation.length(); m++) {
                                JSONObject fieldsJson = tableRelation.getJSONObject(m);
                                FilterItem filterItem = new FilterItem();
                                long fieldId = fieldsJson.getLong("field_id");
                                filterItem.setField(String.valueOf(fieldId));
                                HashMap<String, Object> query = new HashMap<>();

                                if (fillIn == 0) {
                                    query.put("em", true);
                                } else if (fillIn == 1) {
                                    query.put("em", false);
                                }
                                filterItem.setQuery(query);
                                filterItemList.add(filterItem);
                            }
                        }
                    }
                }
                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Takes a week entry as a JSONObject whose content sits under name_value_pairs, then
     * true_value, then name_value_pairs again, and reads begin and end before any target is
     * processed. A missing step on that path throws before any put, so the result is an empty map.
     * Unlike most builders, this one logs the exception.
     */
    public Map<Integer, List<FilterItem>> doSearchByWeek(Widget widget, FilterWidgetOption option, JSONObject week) {

        HBDebug.v("morgan", "doSearchByWeek widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "doSearchByWeek week:" + JsonParser.toJson(week));
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();
        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");
            // Example: {name_value_pairs: {true_value: {name_value_pairs: {begin: B, end: E}}}}
            // yields gte B and lte E on every related field.
            JSONObject nameValuePairs = week.getJSONObject("name_value_pairs").getJSONObject("true_value").getJSONObject("name_value_pairs");
            String begin = nameValuePairs.getString("begin");
            String end = nameValuePairs.getString("end");
            HBDebug.v("morgan", "begin:" + begin + " end:" + end);

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);

                for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                    JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                    int temWidgetId = widgetFieldsJson.getInt("widget_id");
                    if (temWidgetId == widgetId) {
                        JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                        for (int m = 0; m < tableRelation.length(); m++) {
                            JSONObject fieldsJson = tableRelation.getJSONObject(m);
                            FilterItem filterItem = new FilterItem();
                            long fieldId = fieldsJson.getLong("field_id");
                            filterItem.setField(String.valueOf(fieldId));
                            HashMap<String, Object> query = new HashMap<>();
                            // Both bounds are always set, so a week filter is never open-ended.
                            query.put("gte", begin);
                            query.put("lte", end);
                            filterItem.setQuery(query);
                            filterItemList.add(filterItem);
                        }
                    }
                }
                filterWidgetMaps.put(widgetId, filterItemList);
            }

            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
            HBDebug.v("morgan", "doSearchFilter JSONException:" + e.toString());
        }
        return filterWidgetMaps;
    }

    /**
     * Builds an in-query on user ids taken from the given User objects. A null array gives empty
     * lists, while an empty array still adds items whose in-list is empty.
     */
    public Map<Integer, List<FilterItem>> userFilter(Widget widget, FilterWidgetOption option, User[] users) {

        HBDebug.v("morgan", "fillInFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "fillInFilter fillIn:" + JsonParser.toJson(users));
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();

        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);
                FilterItem filterItem = new FilterItem();

                if (users != null) {
                    for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                        JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                        int temWidgetId = widgetFieldsJson.getInt("widget_id");
                        if (temWidgetId == widgetId) {
                            JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                            for (int m = 0; m < tableRelation.length(); m++) {
                                JSONObject fieldsJson = tableRelation.getJSONObject(m);
                                long fieldId = fieldsJson.getLong("field_id");
                                filterItem = new FilterItem();
                                filterItem.setField(String.valueOf(fieldId));
                                HashMap<String, Object> query = new HashMap<>();

                                // The id array is rebuilt for every field, so each item holds its
                                // own array, listed in the same order as users.
                                int[] userIds = new int[users.length];
                                for (int k = 0; k < users.length; k++) {
                                    userIds[k] = users[k].getUserId();
                                }

                                // The in-list holds the ints returned by getUserId, not User
                                // objects.
                                query.put("in", userIds);
                                filterItem.setQuery(query);
                                filterItemList.add(filterItem);
                            }
                        }
                    }
                }

                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Same as the User overload but takes ids directly. The one userIds array is placed in every
     * item's query, so a later change to it shows in all of them.
     */
    public Map<Integer, List<FilterItem>> userFilter(Widget widget, FilterWidgetOption option, int[] userIds) {

        HBDebug.v("morgan", "fillInFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "fillInFilter fillIn:" + JsonParser.toJson(userIds));
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();

        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);
                FilterItem filterItem = new FilterItem();

                if (userIds != null) {
                    for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                        JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                        int temWidgetId = widgetFieldsJson.getInt("widget_id");
                        if (temWidgetId == widgetId) {
                            JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                            for (int m = 0; m < tableRelation.length(); m++) {
                                JSONObject fieldsJson = tableRelation.getJSONObject(m);
                                long fieldId = fieldsJson.getLong("field_id");
                                filterItem = new FilterItem();
                                filterItem.setField(String.valueOf(fieldId));
                                HashMap<String, Object> query = new HashMap<>();
                                query.put("in", userIds);
                                filterItem.setQuery(query);
                                filterItemList.add(filterItem);
                            }
                        }
                    }
                }

                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Uses the row map from getDefaultCategory, where each target's rows are [table id, field id,
     * category id]. Only rows whose category is not -1 yield an item of the form in [category id].
     * Unlike the other builders it ignores widget_table_fields and takes field ids from the map
     * instead.
     */
    public Map<Integer, List<FilterItem>> caegoryFilter(Widget widget, FilterWidgetOption option, Map<Integer, long[][]> categoryLists) {

        HBDebug.v("morgan", "fillInFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "fillInFilter fillIn:" + JsonParser.toJson(categoryLists));
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();

        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);

                if (categoryLists != null) {
                    // The map must hold every id in widget_ids. A missing id gives null here, and
                    // the loop then throws NullPointerException, which the JSONException catch
                    // does not stop.
                    long[][] categoryWidgetField = categoryLists.get(widgetId);
                    FilterItem filterItem = new FilterItem();
                    for (int j = 0; j < categoryWidgetField.length; j++) {
                        // Example: rows [[4, 31, -1], [4, 32, 9]] give a single item, field "32"
                        // in [9].
                        if (categoryWidgetField[j][2] != -1) {
                            filterItem = new FilterItem();
                            long fieldId = categoryWidgetField[j][1];
                            filterItem.setField(String.valueOf(fieldId));
                            HashMap<String, Object> query = new HashMap<>();
                            // Each item carries exactly one category id, so two configured fields
                            // on one target give two separate items.
                            long[] categoryIds = {categoryWidgetField[j][2]};
                            query.put("in", categoryIds);
                            filterItem.setQuery(query);
                            filterItemList.add(filterItem);
                        }
                    }
                }

                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Builds an in-query on related item ids, and the same relationValues array is shared by every
     * item. Null gives every target an empty list.
     */
    public Map<Integer, List<FilterItem>> relationFilter(Widget widget, FilterWidgetOption option, long[] relationValues) {

        HBDebug.v("morgan", "relationFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "relationFilter fillIn:" + JsonParser.toJson(relationValues));
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();

        try {

            JSONObject relationWidgetsJson = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
            JSONArray widgetTableFieldsJson = relationWidgetsJson.getJSONArray("widget_table_fields");
            JSONArray widgetIdsJson = relationWidgetsJson.getJSONArray("widget_ids");

            for (int i = 0; i < widgetIdsJson.length(); i++) {
                List<FilterItem> filterItemList = new ArrayList<>();
                int widgetId = widgetIdsJson.getInt(i);
                FilterItem filterItem = new FilterItem();

                if (relationValues != null) {
                    for (int j = 0; j < widgetTableFieldsJson.length(); j++) {
                        JSONObject widgetFieldsJson = widgetTableFieldsJson.getJSONObject(j);
                        int temWidgetId = widgetFieldsJson.getInt("widget_id");
                        if (temWidgetId == widgetId) {
                            JSONArray tableRelation = widgetFieldsJson.getJSONArray("table_relation");
                            for (int m = 0; m < tableRelation.length(); m++) {
                                JSONObject fieldsJson = tableRelation.getJSONObject(m);
                                long fieldId = fieldsJson.getLong("field_id");
                                filterItem = new FilterItem();
                                filterItem.setField(String.valueOf(fieldId));
                                HashMap<String, Object> query = new HashMap<>();
                                query.put("in", relationValues);
                                filterItem.setQuery(query);
                                filterItemList.add(filterItem);
                            }
                        }
                    }
                }

                filterWidgetMaps.put(widgetId, filterItemList);
            }
            HBDebug.v("morgan", "doSearchFilter result:" + JsonParser.toJson(filterWidgetMaps));

        } catch (JSONException e) {
        }
        return filterWidgetMaps;
    }

    /**
     * Builds category filters from a user's selection instead of from configuration. It lays out
     * each target's related fields the way getDefaultCategory does. Then, for each distinct field
     * id, it looks up that field's category list in the values' filter options and keeps the
     * listed ids that match a selected category.
     */
    public Map<Integer, List<FilterItem>> caegoryFilter(FilterWidget widget, Category[] categories) {

        HBDebug.v("morgan", "fillInFilter widget:" + JsonParser.toJson(widget));
        HBDebug.v("morgan", "fillInFilter fillIn:" + JsonParser.toJson(categories));
        Map<Integer, List<FilterItem>> filterWidgetMaps = new HashMap<>();
        HBDebug.v("morgan", "getDefaultCategory:" + JsonParser.toJson(widget));

        // Without an option or its filter_options nothing is read, and an empty map comes back.
        FilterWidgetOption option = null;
        if (widget.getOptions() != null && !widget.getOptions().isEmpty()) {
            option = (FilterWidgetOption) widget.getOptions().get(0);
        }
        // LinkedHashMap keeps targets in widget_ids order. The set records each field id once,
        // even when several targets share that field.
        Map<Integer, long[][]> relationWidgetMap = new LinkedHashMap<>();
        Set<Long> categoryFieldIds = new HashSet<>();
        if (option != null && option.getFilter_options() != null) {
            try {
                JSONObject relationWidgets = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));

                JSONArray widgetIds = null;
                JSONArray widgetFields = null;

                if (relationWidgets.has("widget_ids")) {
                    widgetIds = relationWidgets.getJSONArray("widget_ids");
                }

                if (relationWidgets.has("widget_table_fields")) {
                    widgetFields = relationWidgets.getJSONArray("widget_table_fields");
                }

                int widgetId;
                if (widgetIds != null && widgetIds.length() > 0) {
                    for (int i = 0; i < widgetIds.length(); i++) {
                        widgetId = widgetIds.getInt(i);
                        JSONObject widgetField = null;
                        // Stops at the first table entry for this widget id, so only that entry's
                        // fields are used, unlike the builders above that merge every matching
                        // entry.
                        for (int j = 0; j < widgetFields.length(); j++) {
                            widgetField = widgetFields.getJSONObject(j);
                            int temWidgetId = widgetField.getInt("widget_id");
                            if (temWidgetId == widgetId) {
                                break;
                            }
                        }

                        JSONArray tableRelation = widgetField.getJSONArray("table_relation");
                        // Column 2 starts at -1 and is not filled in here; this overload needs
                        // only the table and field ids.
                        long[][] relationWidgetFields = new long[tableRelation.length()][3];
                        for (int j = 0; j < tableRelation.length(); j++) {
                            JSONObject relationTable = tableRelation.getJSONObject(j);
                            long tableId = relationTable.getLong("table_id");
                            long fieldId = relationTable.getLong("field_id");
                            relationWidgetFields[j][0] = tableId;
                            relationWidgetFields[j][1] = fieldId;
                            relationWidgetFields[j][2] = -1;
                            categoryFieldIds.add(fieldId);
                        }
                        relationWidgetMap.put(widgetId, relationWidgetFields);
                    }
                }

                FilterValue filterValue = widget.getValues();
                JSONObject filterOptionJson = new JSONObject(JsonParser.toJson(filterValue.getFilterOptions()));
                // category maps a field id, as a string key, to that field's category list. A
                // field id without a key throws, which ends processing and keeps only the lists
                // built so far.
                JSONObject categoryJson = filterOptionJson.getJSONObject("category");
                int index = 0;
                // HashSet iteration order is unspecified, so when a target has several category
                // fields its items need not follow table_relation order.
                Iterator<Long> categoryFieldIdsIterator = categoryFieldIds.iterator();
                while (categoryFieldIdsIterator.hasNext()) {
                    Long categoryFieldId = categoryFieldIdsIterator.next();
                    JSONArray category = categoryJson.getJSONArray(categoryFieldId.toString());
                    Iterator<Integer> relationWidgetIdIterator = relationWidgetMap.keySet().iterator();
                    while (relationWidgetIdIterator.hasNext()) {
                        widgetId = relationWidgetIdIterator.next();
                        long[][] relationTableFields = relationWidgetMap.get(widgetId);
                        for (int i = 0; i < relationTableFields.length; i++) {
                            if (relationTableFields[i][1] == categoryFieldId) {

                                // The target's list is reused across field ids, so a target with
                                // two matching fields ends up with both items in one list.
                                List<FilterItem> filterItemList = filterWidgetMaps.get(widgetId);
                                if (filterItemList == null) {
                                    filterItemList = new ArrayList<>();
                                }
                                FilterItem filterItem = new FilterItem();
                                Set<Integer> catagoryIds = new HashSet<>();

                                // A null selection leaves the id set empty; the target still gets
                                // a key, mapped to a list that may be empty.
                                if (categories != null) {
                                    for (int j = 0; j < category.length(); j++) {
                                        // Each list element is read as a string, parsed into a
                                        // Category, and then matched against the selection by id.
                                        Category fieldCategory = JsonParser.fromJson(category.getString(j), Category.class);
                                        for (int k = 0; k < categories.length; k++) {
                                            // Example: field 31 lists categories with ids 1, 2 and
                                            // 3, and the selection holds ids 2 and 5. The item
                                            // becomes field "31" in {2}, because 5 is not listed
                                            // for that field.
                                            if (fieldCategory.getId() == categories[k].getId()) {
                                                catagoryIds.add(fieldCategory.getId());
                                            }
                                        }
                                    }
                                }

                                // A field with no matching selected category adds nothing, so an
                                // empty selection clears the target's conditions.
                                if (catagoryIds.size() > 0) {
                                    HashMap<String, Object> query = new HashMap<>();
                                    query.put("in", catagoryIds);
                                    filterItem.setField(String.valueOf(categoryFieldId));
                                    filterItem.setQuery(query);
                                    filterItemList.add(filterItem);
                                }

                                // The put runs after each matching row, so the target keeps its
                                // key even when nothing was added to the list.
                                filterWidgetMaps.put(widgetId, filterItemList);
                            }
                        }
                    }
                    index++;
                }

            } catch (JSONException e) {
                HBDebug.v("morgan", "getDefaultCategory:" + e.toString());
            }
        }
        return filterWidgetMaps;
    }

    /**
     * 获取缺省的检索文本
     *
     * @param option 配置对象
     * @return 缺省检索文本
     */
    public String getDefaultSearchKey(FilterWidgetOption option) {
        // Null unless filter_options holds default_value.keywords. A parse error is printed and
        // also leaves null.
        String key = null;
        if (option.getFilter_options() != null) {
            try {
                JSONObject objOption = new JSONObject(JsonParser.toJson(option.getFilter_options()));
                boolean hasDefaultValue = objOption.has("default_value");
                if (hasDefaultValue) {
                    final JSONObject defaultValue = objOption.getJSONObject("default_value");
                    if (defaultValue.has("keywords")) {
                        key = defaultValue.getString("keywords");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    /**
     * Returns three slots, any of which may be null. Slot 0 is the main default: date_value for
     * user_define, otherwise date_setting or, failing that, first_value from the values. Slot 1 is
     * date_defined, and slot 2 is date_value for the day type. On a JSON error it returns whatever
     * slots were filled, usually none.
     */
    public String[] getDefaultDate(Widget widget) {
        HBDebug.v("morgan", "getDefaultDate:" + JsonParser.toJson(widget));
        String[] dateValues = new String[3];
        try {
            // Needs a FilterWidget with at least one option; default_value and date_type must
            // exist or nothing is read. Errors other than JSONException, such as a failed cast,
            // are not caught.
            JSONObject optionDefaultJson = new JSONObject(JsonParser.toJson(((FilterWidgetOption) ((FilterWidget) widget).getOptions().get(0)).getFilter_options())).getJSONObject("default_value");
            String dateType = optionDefaultJson.getString("date_type");
            // user_define reads its date from the option's own default_value; every other date
            // type reads from the widget values.
            if (dateType.equals(ListDateType.Type.user_define.name())) {
                if (optionDefaultJson.has("date_value")) {
                    dateValues[0] = optionDefaultJson.getString("date_value");
                }
            } else {
                JSONObject valuesDefaultJson = new JSONObject(JsonParser.toJson(((FilterWidget) widget).getValues().getFilterOptions())).getJSONObject("default_value");
                // date_setting wins over first_value when both keys exist.
                if (valuesDefaultJson.has("date_setting")) {
                    dateValues[0] = (valuesDefaultJson.getString("date_setting"));
                } else if (valuesDefaultJson.has("first_value")) {
                    dateValues[0] = (valuesDefaultJson.getString("first_value"));
                }
                // Slot 2 is filled only for the day type; getFilterWidgetsDefaultValue never reads
                // it.
                if (dateType.equals(ListDateType.Type.day.name())) {
                    if (valuesDefaultJson.has("date_value")) {
                        dateValues[2] = (valuesDefaultJson.getString("date_value"));
                    }
                }
                // Read for every type except user_define, and preferred over slot 0 by
                // getFilterWidgetsDefaultValue.
                if (valuesDefaultJson.has("date_defined")) {
                    dateValues[1] = (valuesDefaultJson.getString("date_defined"));
                }
            }
        } catch (JSONException e) {
        }
        return dateValues;
    }

    /**
     * Returns the objects in values.filterOptions.default_value.date_value, in order, or null when
     * the values, the options, default_value or date_value is absent. dateFilter reads the
     * true_value begin and end of the first one.
     */
    public JSONObject[] getDefaultDateList(FilterWidget widget) {
        HBDebug.v("morgan", "getDefaultDateList:" + JsonParser.toJson(widget));
        JSONObject[] dateValues = null;
        FilterValue filterValue = widget.getValues();
        if (filterValue != null) {
            try {
                if (filterValue.getFilterOptions() != null) {
                    JSONObject filterOptionsValue = new JSONObject(JsonParser.toJson(filterValue.getFilterOptions()));

                    if (filterOptionsValue.has("default_value")) {
                        JSONObject defaultValueInValues = filterOptionsValue.getJSONObject("default_value");
                        if (defaultValueInValues.has("date_value")) {
                            JSONArray jsonArray = defaultValueInValues.getJSONArray("date_value");
                            dateValues = new JSONObject[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                dateValues[i] = jsonArray.getJSONObject(i);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                HBDebug.v("morgan", "getDefaultDate:" + e.toString());
            }
        }
        return dateValues;
    }

    /**
     * 判断数字区间的类型
     *
     * @param option 数字区间配置项
     * @return 如果是百分比型则返回true, 普通型返回false
     */
    public boolean isPercentType(FilterWidgetOption option) {
        // True only when default_value has a type other than "normal"; no type, no default_value
        // or a parse error all give false.
        boolean percent = false;
        if (option.getFilter_options() != null) {
            try {
                JSONObject objOption = new JSONObject(JsonParser.toJson(option.getFilter_options()));
                boolean hasDefaultValue = objOption.has("default_value");
                if (hasDefaultValue) {
                    final JSONObject defaultValue = objOption.getJSONObject("default_value");
                    if (defaultValue.has("type") && !defaultValue.getString("type").equals("normal")) {
                        percent = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return percent;
    }

    /**
     * Returns null without filter_options or default_value; otherwise [minFlag, min, maxFlag,
     * max], where a flag of 1 marks a present bound. Example: {type: normal, min: 10} gives [1,
     * 10, 0, 0].
     */
    public double[] getDefaultNubmerRange(FilterWidgetOption option) {
        double[] num = null;
        if (option.getFilter_options() != null) {
            try {
                JSONObject objOption = new JSONObject(JsonParser.toJson(option.getFilter_options()));
                boolean hasDefaultValue = objOption.has("default_value");
                if (hasDefaultValue) {
                    double[] range = new double[4];
                    final JSONObject defaultValue = objOption.getJSONObject("default_value");
                    // Both type branches read min and max the same way. With no type key at all,
                    // the array stays all zero, so numberRangeFilter adds items with empty
                    // queries.
                    if (defaultValue.has("type")) {
                        if (defaultValue.getString("type").equals("normal")) {
                            if (defaultValue.has("min")) {
                                range[0] = 1;
                                range[1] = defaultValue.getDouble("min");
                            }
                            if (defaultValue.has("max")) {
                                range[2] = 1;
                                range[3] = defaultValue.getDouble("max");
                            }
                        } else {
                            if (defaultValue.has("min")) {
                                range[0] = 1;
                                range[1] = defaultValue.getDouble("min");
                            }
                            if (defaultValue.has("max")) {
                                range[2] = 1;
                                range[3] = defaultValue.getDouble("max");
                            }
                        }
                    }
                    // The return sits inside the try, so a failed getDouble skips it and the
                    // method falls through to null.
                    return range;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    public int getDefaultChoice(FilterWidgetOption option) {
        // Returns default_value.fill_in, or -1 when filter_options, default_value or fill_in is
        // missing or parsing fails.
        int num = -1;
        if (option.getFilter_options() != null) {
            try {
                JSONObject objOption = new JSONObject(JsonParser.toJson(option.getFilter_options()));
                HBDebug.v("morgan", "setChoiceDefaultValue:" + objOption.toString());
                boolean hasDefaultValue = objOption.has("default_value");
                if (hasDefaultValue) {
                    final JSONObject defaultValue = objOption.getJSONObject("default_value");
                    HBDebug.v("morgan", "setChoiceDefaultValue:" + defaultValue.toString());
                    if (defaultValue.has("fill_in")) {
                        num = defaultValue.getInt("fill_in");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 获取成员的缺省值
     */
    public User[][] getDefaultUsers(FilterWidget widget) {
        HBDebug.v("morgan", "getDefaultUsers102:" + JsonParser.toJson(widget));
        // Slot 1 is the candidate list from the values' default_value.users. Slot 0 is the
        // preselection, chosen in this order: current_user gives one user built for the signed-in
        // account, value "first" gives first_value, and user_ids picks matching users from slot 1.
        // Either slot can be null.
        User[][] usersValue = new User[2][];

        FilterWidgetOption option = null;
        if (widget.getOptions() != null && !widget.getOptions().isEmpty()) {
            option = (FilterWidgetOption) widget.getOptions().get(0);
        }
        FilterValue filterValue = widget.getValues();
        JSONObject filterOptionsValue;
        JSONObject defaultValueInValues = null;
        if (option != null) {
            Object filter_options = option.getFilter_options();
            try {
                // Nothing is read unless the option has filter_options, even though slot 1 comes
                // from the values.
                if (filter_options != null) {
                    JSONObject filterOptions = new JSONObject(JsonParser.toJson(option.getFilter_options()));
                    if (filterValue != null && filterValue.getFilterOptions() != null) {
                        filterOptionsValue = new JSONObject(JsonParser.toJson(filterValue.getFilterOptions()));
                        if (filterOptionsValue.has("default_value")) {
                            HBDebug.v("morgan", "getDefaultUsers103:" + filterOptionsValue.toString());
                            HBDebug.v("morgan", "getDefaultUsers103:1");
                            defaultValueInValues = filterOptionsValue.getJSONObject("default_value");
                            HBDebug.v("morgan", "getDefaultUsers103:2");

                            // A values default_value without users throws here, and the catch then
                            // skips the preselection as well, leaving both slots null.
                            User[] users = JsonParser.fromJson(defaultValueInValues.getJSONArray("users").toString(), User[].class);
                            usersValue[1] = users;
                        }
                    } else {
                        HBDebug.v("morgan", "getDefaultUsers-1:");
                    }

                    boolean hasDefaultValue = filterOptions.has("default_value");
                    if (hasDefaultValue) {
                        final JSONObject defaultValue = filterOptions.getJSONObject("default_value");
                        HBDebug.v("morgan", "getDefaultUsers106:" + defaultValue.toString());

                        if (defaultValue.has("current_user")) {
                            // The current user is built in code: id and avatar come from the
                            // authorization manager and the name from a localized string, not from
                            // JSON.
                            usersValue[0] = new User[1];
                            User user = new User();
                            user.setUserId(AuthorizationManager.getInstance().getUserId());
                            user.setName(App.getInstance().getResources().getString(R.string.current_user));
                            user.setAvatar(AuthorizationManager.getInstance().getUserAvatarLink());
                            usersValue[0][0] = user;
                        } else if (defaultValue.has("value")) {
                            // Depends on the values default read above; without it slot 0 stays
                            // null.
                            if (defaultValue.getString("value").equals("first") && defaultValueInValues != null) {
                                usersValue[0] = new User[1];
                                User user = JsonParser.fromJson(defaultValueInValues.getJSONObject("first_value").toString(), User.class);
                                usersValue[0][0] = user;
                            }
                        } else if (defaultValue.has("user_ids")) {

                            JSONArray userIds = defaultValue.getJSONArray("user_ids");
                            if (userIds != null && userIds.length() > 0) {
                                List<User> users = new ArrayList<>();
                                for (int i = 0; i < userIds.length(); i++) {
                                    int userId = userIds.getInt(i);
                                    // Ids resolve only against slot 1, so an id missing from the
                                    // candidate list is dropped. Example: user_ids [3, 8] with
                                    // candidate ids 8, 3, 5 gives slot 0 = [user 3, user 8], in
                                    // user_ids order.
                                    if (usersValue[1] != null) {
                                        for (int j = 0; j < usersValue[1].length; j++) {
                                            if (userId == usersValue[1][j].getUserId()) {
                                                users.add(usersValue[1][j]);
                                            }
                                        }
                                    }
                                }

                                // No match leaves slot 0 null rather than empty.
                                if (users.size() > 0) {
                                    usersValue[0] = new User[users.size()];
                                    for (int i = 0; i < users.size(); i++) {
                                        usersValue[0][i] = users.get(i);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                HBDebug.v("morgan", "getDefaultUsers1060:" + e.toString());
            }
        }
        return usersValue;
    }

    /**
     * For each target in widget_ids, builds a row per related field as [table id, field id,
     * category id]. The category id comes from default_value.config and stays -1 for unconfigured
     * fields. The map is empty unless config has entries, and it keeps widget_ids order.
     */
    public Map<Integer, long[][]> getDefaultCategory(FilterWidget widget) {
        HBDebug.v("morgan", "getDefaultCategory:" + JsonParser.toJson(widget));
        FilterWidgetOption option = null;
        if (widget.getOptions() != null && !widget.getOptions().isEmpty()) {
            option = (FilterWidgetOption) widget.getOptions().get(0);
        }
        Map<Integer, long[][]> relationWidgetMap = new LinkedHashMap<>();
        Set<Long> categoryFieldIds = new HashSet<>();
        if (option != null && option.getFilter_options() != null) {
            try {
                JSONObject filterOptions = new JSONObject(JsonParser.toJson(option.getFilter_options()));
                JSONObject relationWidgets = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));
                if (filterOptions.has("default_value")) {
                    JSONObject defaultValue = filterOptions.getJSONObject("default_value");
                    HBDebug.v("morgan", "getDefaultCategory:" + defaultValue.toString());
                    if (defaultValue.has("config")) {
                        JSONArray configArray = defaultValue.getJSONArray("config");
                        HBDebug.v("morgan", "getDefaultCategory:1");
                        if (configArray != null && configArray.length() > 0) {
                            HBDebug.v("morgan", "getDefaultCategory:2");
                            HBDebug.v("morgan", "getDefaultCategory:3");
                            JSONArray widgetIds = null;
                            JSONArray widgetFields = null;
                            if (relationWidgets.has("widget_ids")) {
                                widgetIds = relationWidgets.getJSONArray("widget_ids");
                            }
                            if (relationWidgets.has("widget_table_fields")) {
                                widgetFields = relationWidgets.getJSONArray("widget_table_fields");
                            }
                            HBDebug.v("morgan", "getDefaultCategory:4");
                            int widgetId;
                            if (widgetIds != null && widgetIds.length() > 0) {
                                for (int i = 0; i < widgetIds.length(); i++) {
                                    widgetId = widgetIds.getInt(i);
                                    JSONObject widgetField = null;
                                    // As in the category builder, only the first table entry found
                                    // for the target supplies rows.
                                    for (int j = 0; j < widgetFields.length(); j++) {
                                        widgetField = widgetFields.getJSONObject(j);
                                        int temWidgetId = widgetField.getInt("widget_id");
                                        if (temWidgetId == widgetId) {
                                            break;
                                        }
                                    }

                                    JSONArray tableRelation = widgetField.getJSONArray("table_relation");
                                    long[][] relationWidgetFields = new long[tableRelation.length()][3];
                                    for (int j = 0; j < tableRelation.length(); j++) {
                                        JSONObject relationTable = tableRelation.getJSONObject(j);
                                        long tableId = relationTable.getLong("table_id");
                                        long fieldId = relationTable.getLong("field_id");
                                        relationWidgetFields[j][0] = tableId;
                                        relationWidgetFields[j][1] = fieldId;
                                        relationWidgetFields[j][2] = -1;
                                        categoryFieldIds.add(fieldId);
                                    }
                                    relationWidgetMap.put(widgetId, relationWidgetFields);
                                }
                            }

                            // Each config entry {field_id, category_id} is written into every row,
                            // across all targets, whose field id matches, and a later entry for
                            // the same field overwrites an earlier one. Example: config [{field_id
                            // 31, category_id 9}] with targets 4 and 5 both relating field 31 sets
                            // column 2 to 9 in both.
                            for (int i = 0; i < configArray.length(); i++) {
                                JSONObject selectedField = configArray.getJSONObject(i);
                                // Both keys must be present, or JSONException ends the scan and
                                // the rows keep the values set so far. The int ids are compared
                                // numerically against the long columns.
                                int fieldId = selectedField.getInt("field_id");
                                int categoryId = selectedField.getInt("category_id");
                                if (relationWidgetMap.size() > 0) {
                                    Iterator<long[][]> tableFields = relationWidgetMap.values().iterator();
                                    while (tableFields.hasNext()) {
                                        long[][] tableField = tableFields.next();
                                        for (int j = 0; j < tableField.length; j++) {
                                            if (tableField[j][1] == fieldId) {
                                                tableField[j][2] = categoryId;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                HBDebug.v("morgan", "getDefaultCategory:" + e.toString());
            }
        }
        HBDebug.v("morgan", "getDefaultCategory relationWidgetArrays:" + JsonParser.toJson(relationWidgetMap));
        return relationWidgetMap;
    }

    /**
     * Reads the values' default_value. A first key returns the id of the first entry in items;
     * otherwise a config key returns each config entry's item id in order. When default_value has
     * neither key the result is null.
     */
    public long[] getDefaultRelationValue(FilterWidget widget) {
        HBDebug.v("morgan", "getRelationList:" + JsonParser.toJson(widget));
        long[] itemIdArrays = null;
        // The widget's options are not consulted; the values must be present.
        Object fitlerOptions = widget.getValues().getFilterOptions();
        try {
            JSONObject filterOptions = new JSONObject(JsonParser.toJson(fitlerOptions));
            boolean hasDefaultValue = filterOptions.has("default_value");
            if (hasDefaultValue) {
                JSONObject defaultValue = filterOptions.getJSONObject("default_value");
                if (defaultValue.has("first")) {
                    itemIdArrays = new long[1];
                    // Only the first element of items is parsed, and its item id becomes the sole
                    // default.
                    itemIdArrays[0] = JsonParser.fromJson(defaultValue.getJSONArray("items").get(0).toString(), Item.class).getItemId();
                } else if (defaultValue.has("config")) {
                    JSONArray configArray = defaultValue.getJSONArray("config");
                    itemIdArrays = new long[configArray.length()];
                    for (int i = 0; i < configArray.length(); i++) {
                        // Config entries are parsed into Item objects and only their item ids are
                        // kept.
                        itemIdArrays[i] = JsonParser.fromJson(configArray.get(i).toString(), Item.class).getItemId();
                    }
                }
            }
        } catch (JSONException e) {
            HBDebug.v("morgan", "getRelationList:" + e.toString());
        }
        return itemIdArrays;
    }

    /**
     * Returns two slots: slot 0 holds every item in default_value.items, and slot 1 the
     * preselected ones, either the first item (first key) or the config items. Slot 1 stays null
     * when neither key exists. Without default_value, or when default_value lacks items, both
     * slots stay null.
     */
    public Item[][] getRelationList(FilterWidget widget) {
        HBDebug.v("morgan", "getRelationList:" + JsonParser.toJson(widget));
        Item[][] itemArrays = new Item[2][];
        Object fitlerOptions = widget.getValues().getFilterOptions();

        try {
            JSONObject filterOptions = new JSONObject(JsonParser.toJson(fitlerOptions));
            boolean hasDefaultValue = filterOptions.has("default_value");
            if (hasDefaultValue) {
                JSONObject defaultValue = filterOptions.getJSONObject("default_value");

                HBDebug.v("morgan", "getRelationList defaultValue:" + defaultValue.toString());
                JSONArray itemsJsonArray = defaultValue.getJSONArray("items");
                itemArrays[0] = new Item[itemsJsonArray.length()];
                for (int i = 0; i < itemsJsonArray.length(); i++) {
                    itemArrays[0][i] = JsonParser.fromJson(itemsJsonArray.get(i).toString(), Item.class);
                }

                if (defaultValue.has("first")) {
                    itemArrays[1] = new Item[1];
                    // The same object from slot 0 is reused, so the first item appears as one
                    // instance in both slots.
                    itemArrays[1][0] = itemArrays[0][0];
                } else if (defaultValue.has("config")) {
                    JSONArray configArray = defaultValue.getJSONArray("config");
                    itemArrays[1] = new Item[configArray.length()];
                    for (int i = 0; i < configArray.length(); i++) {
                        itemArrays[1][i] = JsonParser.fromJson(configArray.get(i).toString(), Item.class);
                    }
                }
            }
        } catch (JSONException e) {
            HBDebug.v("morgan", "getRelationList:" + e.toString());
        }

        return itemArrays;
    }

    /**
     * Returns n + 2 arrays for n distinct related field ids. First comes one category list per
     * field, then every category across fields kept once per name, then the preselected
     * categories, which is null when none are preselected. The whole result is null without an
     * option and stays partly filled if parsing fails after it is allocated.
     */
    public Category[][] getCategoryList(FilterWidget widget) {
        HBDebug.v("morgan", "getDefaultCategory:" + JsonParser.toJson(widget));
        Category[][] categoryArrays = null;
        FilterWidgetOption option = null;
        if (widget.getOptions() != null && !widget.getOptions().isEmpty()) {
            option = (FilterWidgetOption) widget.getOptions().get(0);
        }
        Map<Integer, long[][]> relationWidgetMap = new LinkedHashMap<>();
        Set<Long> categoryFieldIds = new HashSet<>();
        if (option != null && option.getFilter_options() != null) {
            try {
                JSONObject relationWidgets = new JSONObject(JsonParser.toJson(option.getRelation_widgets()));

                JSONArray widgetIds = null;
                JSONArray widgetFields = null;

                if (relationWidgets.has("widget_ids")) {
                    widgetIds = relationWidgets.getJSONArray("widget_ids");
                }

                if (relationWidgets.has("widget_table_fields")) {
                    widgetFields = relationWidgets.getJSONArray("widget_table_fields");
                }

                int widgetId;
                // Also requires widget_table_fields, so a missing or empty one leaves the map and
                // the field set empty instead of throwing.
                if (widgetIds != null && widgetIds.length() > 0 && widgetFields != null && widgetFields.length() > 0) {
                    for (int i = 0; i < widgetIds.length(); i++) {
                        widgetId = widgetIds.getInt(i);
                        JSONObject widgetField = null;
                        for (int j = 0; j < widgetFields.length(); j++) {
                            widgetField = widgetFields.getJSONObject(j);
                            int temWidgetId = widgetField.getInt("widget_id");
                            if (temWidgetId == widgetId) {
                                break;
                            }
                        }

                        JSONArray tableRelation = widgetField.getJSONArray("table_relation");
                        long[][] relationWidgetFields = new long[tableRelation.length()][3];
                        for (int j = 0; j < tableRelation.length(); j++) {
                            JSONObject relationTable = tableRelation.getJSONObject(j);
                            long tableId = relationTable.getLong("table_id");
                            long fieldId = relationTable.getLong("field_id");
                            relationWidgetFields[j][0] = tableId;
                            relationWidgetFields[j][1] = fieldId;
                            relationWidgetFields[j][2] = -1;
                            categoryFieldIds.add(fieldId);
                        }
                        relationWidgetMap.put(widgetId, relationWidgetFields);
                    }
                }

                JSONObject filterOptions = new JSONObject(JsonParser.toJson(option.getFilter_options()));

                if (filterOptions.has("default_value")) {
                    JSONObject defaultValue = filterOptions.getJSONObject("default_value");
                    HBDebug.v("morgan", "getDefaultCategory:" + defaultValue.toString());
                    if (defaultValue.has("config")) {
                        JSONArray configArray = defaultValue.getJSONArray("config");
                        if (configArray != null && configArray.length() > 0) {
                            // Marks configured category ids on matching rows, as
                            // getDefaultCategory does, so the final loop can tell which categories
                            // are preselected.
                            for (int i = 0; i < configArray.length(); i++) {
                                JSONObject selectedField = configArray.getJSONObject(i);
                                int fieldId = selectedField.getInt("field_id");
                                int categoryId = selectedField.getInt("category_id");
                                if (relationWidgetMap.size() > 0) {
                                    Iterator<long[][]> tableFields = relationWidgetMap.values().iterator();
                                    while (tableFields.hasNext()) {
                                        long[][] tableField = tableFields.next();
                                        for (int j = 0; j < tableField.length; j++) {
                                            if (tableField[j][1] == fieldId) {
                                                tableField[j][2] = categoryId;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                Map<String, Category> categoryMap = new LinkedHashMap<>();
                Map<String, Category> selectedCategoryMap = new HashMap<>();
                // The two slots beyond one per field hold the merged list and the selection.
                categoryArrays = new Category[categoryFieldIds.size() + 2][];

                int index = 0;
                FilterValue filterValue = widget.getValues();
                // Category lists come from values.filterOptions.category, keyed by field id as a
                // string.
                JSONObject filterOptionJson = new JSONObject(JsonParser.toJson(filterValue.getFilterOptions()));
                JSONObject categoryJson = filterOptionJson.getJSONObject("category");

                // Per-field arrays follow HashSet order, not widget_ids order.
                Iterator<Long> categoryFieldIdsIterator = categoryFieldIds.iterator();
                while (categoryFieldIdsIterator.hasNext()) {
                    JSONArray category = categoryJson.getJSONArray(categoryFieldIdsIterator.next().toString());
                    categoryArrays[index] = new Category[category.length()];
                    for (int i = 0; i < category.length(); i++) {
                        categoryArrays[index][i] = JsonParser.fromJson(category.getString(i), Category.class);
                        // Keyed by name: a later category with an existing name replaces the
                        // stored value but keeps the first position. Example: field A lists x (id
                        // 1) and y (id 2), and field B lists x (id 3); the merged list is x (id
                        // 3), y (id 2).
                        categoryMap.put(categoryArrays[index][i].getName(), categoryArrays[index][i]);
                    }
                    index++;
                }

                // index equals n here, which is the second-to-last slot.
                categoryArrays[index] = new Category[categoryMap.size()];
                Iterator<Category> categoryNameIterator = categoryMap.values().iterator();
                index = 0;
                while (categoryNameIterator.hasNext()) {
                    Category category = categoryNameIterator.next();
                    Iterator<long[][]> tableFields = relationWidgetMap.values().iterator();
                    while (tableFields.hasNext()) {
                        long[][] tableField = tableFields.next();
                        for (int j = 0; j < tableField.length; j++) {
                            // A category counts as preselected when any row in any target carries
                            // its id.
                            if (tableField[j][2] != -1 && tableField[j][2] == category.getId()) {
                                selectedCategoryMap.put(category.getName(), category);
                            }
                        }
                    }
                    // Every merged category is written to slot n whether or not it is preselected.
                    categoryArrays[categoryArrays.length - 2][index++] = category;
                }

                // selectedCategoryMap is a HashMap, so the last slot has no guaranteed order; it
                // stays null when nothing is preselected.
                if (selectedCategoryMap.size() > 0) {
                    categoryArrays[categoryArrays.length - 1] = new Category[selectedCategoryMap.size()];
                    Iterator<Category> selectedCategoryIterator = selectedCategoryMap.values().iterator();
                    index = 0;
                    while (selectedCategoryIterator.hasNext()) {
                        categoryArrays[categoryArrays.length - 1][index++] = selectedCategoryIterator.next();
                    }
                }
            } catch (JSONException e) {
            }
        }
        return categoryArrays;
    }

}
