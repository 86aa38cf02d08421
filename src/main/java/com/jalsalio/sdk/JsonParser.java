/*
 * Converts between JSON and the app's model objects through two Gson instances. Both map camelCase
 * Java fields to snake_case keys and format dates as yyyy-MM-dd HH:mm:ss. The static fromJson and
 * toJson methods all go through these instances, which send polymorphic types to the nested
 * adapters. Each adapter reads a discriminator, such as a type key or the presence of certain
 * keys, patches missing or null members in the parsed tree, and hands the object back to Gson's
 * context with a concrete class. The adapters keep no fields of their own, and the tree patching
 * happens before the concrete class reads it.
 */
package com.jalsalio.sdk;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.bratelin.cache.MultiResponse;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.bratelin.model2.dashboard.widget.option.ChartWidgetOption;
import com.bratelin.model2.dashboard.widget.value.ChartValue;
import com.bratelin.model2.notificationvalue.BaseNotificationValue;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.FileField;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.CategoryDefaultValue;
import com.jalsalio.sdk.domain.field.value.DateValue;
import com.jalsalio.sdk.domain.field.value.RelationshipDefaultValue;
import com.jalsalio.sdk.domain.field.value.UserDefaultValue;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JsonParser {

    /**
     * Reads a JSON null as an empty string, so String values read through it are never null after
     * parsing. Writing still emits null for a null value, so a null that is read and then written
     * again comes back as "".
     */
    public static class StringNullAdapter extends TypeAdapter<String> {

        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            // nextString also accepts a number token and returns its text, so 12 reads as "12". A
            // boolean or object token makes it throw IllegalStateException.
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    /**
     * Supplies StringNullAdapter only for the exact String type. Returning null for every other
     * type tells Gson to keep looking through its other factories. Neither instance built in this
     * class registers it, so it only takes effect in a Gson where it is registered.
     */
    public static class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }


    /**
     * Main instance behind fromJson and toJson. It leaves null fields out of its output and
     * carries the full set of polymorphic adapters, including the item stream and drill
     * deserializers. The naming policy maps a field such as rootWidgetId to the key root_widget_id
     * in both directions. With HTML escaping disabled, characters such as < and = are written
     * literally instead of as unicode escapes.
     */
    private static final Gson GSON =
            new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(Widget.class, new WidgetAdapter())
                .registerTypeAdapter(Widget.Type.class, new WidgetTypeAdapter())
                .registerTypeAdapter(Field.class, new FieldAdapter())
                .registerTypeAdapter(AppValueField.class, new AppValueFieldAdapter())
                .registerTypeAdapter(MultiResponse.Body.class, new MultiResponseDeserializer())
                .registerTypeAdapter(ItemStream.IData.class, new IDataDeserializer())
                .registerTypeAdapter(Drill.class, new IDrillConfigDeserializer())
                .registerTypeAdapter(ChartValue.SeriesBean.class, new SeriesBeanAdapter())
                // whole doubles are written without a fraction, others in plain (non-exponent) notation
                .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (originalValue, typeOf, context) -> {
                    JsonPrimitive primitive;
                    // The unboxed value is compared with its truncation. 3.0 equals 3L and is
                    // written as the number 3, while 2.5 is not equal to 2L. NaN and infinities
                    // never compare equal here, so they reach BigDecimal.valueOf, which throws
                    // NumberFormatException for them.
                    if (originalValue == originalValue.longValue()) {
                        primitive = new JsonPrimitive(originalValue.longValue());
                    } else {
                        // BigDecimal.valueOf goes through Double.toString, so 1e-7 becomes 1.0E-7
                        // and prints as 0.00000010. The result is wrapped as a string primitive,
                        // so non-whole values are written quoted, for example "2.5".
                        BigDecimal bigValue = BigDecimal.valueOf(originalValue);
                        primitive = new JsonPrimitive(bigValue.toPlainString());
                    }
                    return primitive;
                })
                .registerTypeAdapter(Long.class, (JsonSerializer<Long>) (originalValue, typeOf, context) -> {
                    // Going through BigDecimal to BigInteger keeps the exact long value, so 42L is
                    // written as the bare number 42.
                    BigDecimal bigValue = BigDecimal.valueOf(originalValue);
                    return new JsonPrimitive(bigValue.toBigInteger());
                })
                .disableHtmlEscaping()
                .create();

    /**
     * Instance behind toJsonNulls. It writes null fields as explicit nulls and, because of the
     * STRING long policy, writes longs as quoted strings such as "42". It lacks GSON's Double and
     * Long serializers, so doubles get Gson's default number output, for example 3.0 stays 3.0.
     */
    private static final Gson GSONNULLS = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls()
            .setLongSerializationPolicy(LongSerializationPolicy.STRING)
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(Widget.class, new WidgetAdapter())
            .registerTypeAdapter(Widget.Type.class, new WidgetTypeAdapter())
            .registerTypeAdapter(Field.class, new FieldAdapter())
            .registerTypeAdapter(ChartValue.SeriesBean.class, new SeriesBeanAdapter())
            .registerTypeAdapter(AppValueField.class, new AppValueFieldAdapter())
            .registerTypeAdapter(MultiResponse.Body.class, new MultiResponseDeserializer())
            .disableHtmlEscaping()
            .create();


    /**
     * Parses with GSON, so polymorphic members are resolved by the adapters below. A null or empty
     * json string gives null.
     */
    public static <T> T fromJson(String json, Class<T> classOfResult) {
        return GSON.fromJson(json, classOfResult);
    }

    /**
     * Takes a full Type so that generic targets keep their element type. For example, a TypeToken
     * for List<Widget> makes each element go through WidgetAdapter.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Null fields are omitted, and Double and Long values follow the serializers registered on
     * GSON.
     */
    public static <T> String toJson(T item) {
        return GSON.toJson(item);
    }

    public static <T> String toJsonNulls(T item) {
        return GSONNULLS.toJson(item);
    }

    /**
     * Deserializes a drill together with its free or path config
     */
    private final static class IDrillConfigDeserializer implements JsonDeserializer<Drill> {

        @Override
        public Drill deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Drill drillInfo = null;
            if (json == null || json.isJsonNull()) {
                return null;
            }

            // The keys type, drill_id, root_widget_id, source_widget_id and target_widget_id are
            // required. If one is absent, get returns null and the chained getAs call throws
            // NullPointerException.
            JsonObject jsonObject = json.getAsJsonObject();
            String drillType = jsonObject.get("type").getAsString();
            drillInfo = new Drill();
            drillInfo.setDrill_id(jsonObject.get("drill_id").getAsInt());
            drillInfo.setRoot_widget_id(jsonObject.get("root_widget_id").getAsInt());
            drillInfo.setSource_widget_id(jsonObject.get("source_widget_id").getAsInt());
            drillInfo.setTarget_widget_id(jsonObject.get("target_widget_id").getAsInt());
            drillInfo.setType(drillType);
            // Only the exact value "free" reads config as an array of free configs. Any other type
            // string, such as "path" or "Free", reads config as a path object with a name and a
            // fields array.
            if ("free".equals(drillType)) {
                JsonArray jsonArray = jsonObject.getAsJsonArray("config");
                Drill.FreeConfigList freeConfigs = new Drill.FreeConfigList();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonObject freeConfigJsonObj = jsonArray.get(i).getAsJsonObject();
                    // Each free config member is optional and keeps these defaults when its key is
                    // absent, so {"field_id":7} yields FreeConfig(7, "", "", ""). A key that is
                    // present with a null value passes has, and the getAs call that follows then
                    // throws.
                    int field_id = 0;
                    if (freeConfigJsonObj.has("field_id")) {
                        field_id = freeConfigJsonObj.get("field_id").getAsInt();
                    }
                    String field_name = "";
                    if (freeConfigJsonObj.has("field_name")) {
                        field_name = freeConfigJsonObj.get("field_name").getAsString();
                    }
                    String ext_format = "";
                    if (freeConfigJsonObj.has("ext_format")) {
                        ext_format = freeConfigJsonObj.get("ext_format").getAsString();
                    }
                    String field_type = "";
                    if (freeConfigJsonObj.has("field_type")) {
                        field_type = freeConfigJsonObj.get("field_type").getAsString();
                    }
                    freeConfigs.add(new Drill.FreeConfig(field_id, field_name, ext_format, field_type));
                }
                drillInfo.setConfig(freeConfigs);
            } else {
                JsonObject configObj = jsonObject.getAsJsonObject("config");
                List<Drill.PathConfig.Fields> fieldList = new ArrayList<>();
                // config.fields and config.name must both be present. In each field entry, a
                // missing from or source_field defaults to "" and a missing target_field_id
                // defaults to 0.
                for (JsonElement jsonElement : configObj.get("fields").getAsJsonArray()) {
                    JsonObject fieldsJsonObject = jsonElement.getAsJsonObject();
                    String from = "";
                    if (fieldsJsonObject.has("from")) {
                        from = fieldsJsonObject.get("from").getAsString();
                    }
                    String source_field = "";
                    if (fieldsJsonObject.has("source_field")) {
                        source_field = fieldsJsonObject.get("source_field").getAsString();
                    }
                    int target_field_id = 0;
                    if (fieldsJsonObject.has("target_field_id")) {
                        target_field_id = fieldsJsonObject.get("target_field_id").getAsInt();
                    }
                    fieldList.add(new Drill.PathConfig.Fields(from, source_field, target_field_id));
                }
                Drill.PathConfig pathConfig = new Drill.PathConfig(configObj.get("name").getAsString(), fieldList);
                drillInfo.setConfig(pathConfig);
            }

            return drillInfo;
        }

    }

    /**
     * Picks the concrete item stream payload class from the keys that are present, then lets
     * Gson's context read the object into that class.
     */
    private final static class IDataDeserializer implements JsonDeserializer<ItemStream.IData> {

        @Override
        public ItemStream.IData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ItemStream.IData iData = null;
            if (json == null || json.isJsonNull()) {
                return iData;
            }

            JsonObject jsonObject = json.getAsJsonObject();
            Class classType = null;
            // Both ref and files are needed for ItemFile; an object with only ref falls through to
            // the item_diff check. The order of checks decides overlaps: an object with ref, files
            // and item_diff is read as ItemFile.
            if (jsonObject.has("ref") && jsonObject.has("files")) {
                classType = ItemStream.ItemFile.class;
            } else if (jsonObject.has("item_diff")) {
                classType = ItemStream.ItemDiffBean.class;
            } else {
                // Anything else, including an empty object, is read as ItemDiffWrapper.
                classType = ItemStream.ItemDiffWrapper.class;
            }
            // The adapter is registered for the IData interface only. Deserializing with the
            // concrete class therefore uses Gson's reflective reading instead of calling back into
            // this method.
            iData = context.deserialize(jsonObject, classType);

            return iData;
        }
    }

    /**
     * Builds a chart series by hand, because its data holds objects for some chart types and plain
     * strings for others.
     */
    private static class SeriesBeanAdapter implements JsonDeserializer<ChartValue.SeriesBean> {

        @Override
        public ChartValue.SeriesBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ChartValue.SeriesBean seriesBean = null;
            if (json == null || json.isJsonNull()) {
                return seriesBean;
            }
            seriesBean = new ChartValue.SeriesBean();
            JsonObject jsonObject = json.getAsJsonObject();
            // type and name must be present. type is kept as the raw string, while keyOf maps it
            // to the chart enum that decides how data is read.
            String type = jsonObject.get("type").getAsString();
            ChartWidgetOption.Type chartType = ChartWidgetOption.Type.keyOf(type);
            JsonArray dataArray = jsonObject.getAsJsonArray("data");
            seriesBean.setName(jsonObject.get("name").getAsString());
            seriesBean.setType(type);
            // Without a data array, the series keeps only its name and type.
            if (dataArray != null) {
                ArrayList<String> dataList = new ArrayList<>();
                ArrayList<ChartValue.SeriesBean.DataBean> dataBeanList = new ArrayList<>();
                // Chart types other than these four leave data unset even when a data array
                // exists.
                switch (chartType) {
                    case PIE:
                    case MAP:
                    case FUNNEL:
                        for (JsonElement data : dataArray) {
                            JsonObject dataObj = data.getAsJsonObject();
                            // Each object is turned back into text and parsed again with GSON.
                            // This way DataBean members get the same naming policy and registered
                            // adapters as a top-level parse.
                            ChartValue.SeriesBean.DataBean dataBean = fromJson(dataObj.toString(), ChartValue.SeriesBean.DataBean.class);
                            dataBeanList.add(dataBean);
                        }
                        seriesBean.setData(dataBeanList);
                        break;
                    case BAR:
                        // Bar data is read as strings and nulls are skipped. [1, null, "2.5"]
                        // becomes ["1", "2.5"], so the positions after a null shift left.
                        for (JsonElement data : dataArray) {
                            if (!data.isJsonNull()) {
                                String dataString = data.getAsString();
                                dataList.add(dataString);
                            }
                        }
                        seriesBean.setData(dataList);
                        break;
                }

            }
            return seriesBean;
        }
    }

    /**
     * Stores the body as its compact JSON text rather than as mapped fields.
     */
    private final static class MultiResponseDeserializer implements JsonDeserializer<MultiResponse.Body> {

        @Override
        public MultiResponse.Body deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            MultiResponse.Body body = null;
            if (json == null || json.isJsonNull()) {
                return null;
            }
            body = new MultiResponse.Body();
            // Objects and arrays give the same kind of text. A primitive body, such as a bare
            // string or number, makes getAsJsonArray throw IllegalStateException.
            if (json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                body.setJsonString(jsonObject.toString());
            } else {
                JsonArray jsonArray = json.getAsJsonArray();
                body.setJsonString(jsonArray.toString());
            }
            return body;
        }
    }

    /**
     * 解析通知body里的value
     */
    private final static class NotificationValueDeserializer implements JsonDeserializer<BaseNotificationValue> {
        @Override
        public BaseNotificationValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }

            JsonObject jsonObject = json.getAsJsonObject();
            // A missing or null type falls back to undefined. An unknown name is not caught here,
            // so valueOf throws IllegalArgumentException out of deserialize.
            JsonElement type = jsonObject.get("type");
            BaseNotificationValue.Type typeEnum = BaseNotificationValue.Type.undefined;
            if (type != null && !type.isJsonNull()) {
                typeEnum = BaseNotificationValue.Type.valueOf(type.getAsString());

            }
            // Writing the undefined name back gives the target class a readable type value when
            // the key was missing or null.
            if (typeEnum == BaseNotificationValue.Type.undefined) {
                jsonObject.addProperty("type", BaseNotificationValue.Type.undefined.name());
            }

            return context.deserialize(jsonObject, typeEnum.getFieldClass());
        }
    }

    /**
     * Deserializes a field to its proper type
     */
    private final static class FieldAdapter implements JsonDeserializer<Field>, JsonSerializer<Field> {

        @Override
        public Field deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }

            // Sends the object to a concrete field class chosen by its type name. Before that, it
            // fills in members that would otherwise be absent or null.
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement values = jsonObject.get("values");
            // Only an absent values key is replaced with an empty array. A values key that holds
            // JSON null is left as it is.
            if (values == null) {
                jsonObject.add("values", new JsonArray());
            }

            // The type is looked up once, before the cases below. A missing, null or unknown
            // name falls back to undefined, so no case applies to it.
            Field.Type typeEnumActual = Field.Type.undefined;
            JsonElement type = jsonObject.get("type");
            if (type != null && !type.isJsonNull()) {
                try {
                    typeEnumActual = Field.Type.valueOf(type.getAsString());
                } catch (IllegalArgumentException ignored) {
                }
            }

            switch (typeEnumActual) {
                case number:
                case text:

                    // For number and text fields, a default_setting without a usable value gets
                    // "". Both {"value":null} and {} become {"value":""}.
                    if (jsonObject.has("default_setting")) {
                        // 判断default_setting里面的value参数是否存在
                        JsonObject defaultSetting = jsonObject.getAsJsonObject("default_setting");
                        JsonElement value = defaultSetting.get("value");
                        if (value == null || value.isJsonNull()) {
                            defaultSetting.addProperty("value", "");
                        }
                    }
                    break;
                case relation:
                    //config.column_name 为null时置为空字符串
                    if (jsonObject.has("config")) {
                        // A relation config whose column_name is absent or null gets ""; its other
                        // members are left untouched.
                        JsonObject config = jsonObject.getAsJsonObject("config");
                        JsonElement column_name = config.get("column_name");
                        if (column_name == null || column_name.isJsonNull()) {
                            config.addProperty("column_name", "");
                        }
                    }
                    break;
            }

            // Writing "undefined" back matters when the original type was missing, null or
            // unknown. The concrete class then reads a valid type name instead of the original
            // value.
            if (typeEnumActual == Field.Type.undefined) {
                jsonObject.addProperty("type", Field.Type.undefined.name());
            }
            // Field is registered as an exact type. Deserializing with the class from
            // getFieldClass therefore reads reflectively rather than re-entering this adapter, as
            // long as that class is not Field itself.
            return context.deserialize(jsonObject, typeEnumActual.getFieldClass());
        }

        @Override
        public JsonElement serialize(Field src, Type typeOfSrc, JsonSerializationContext context) {
            //对 default_setting 空对象处理
            Field.Type typeActual = src.getType();
            // Fills missing default settings on the source object itself before writing, so the
            // caller's Field changes as a side effect. Without this, GSON would leave a null
            // default setting out of the output entirely.
            switch (typeActual) {
                case file: {
                    FileField fieldSetting = (FileField) src;
                    FileField.FileDefaultValue defaultSetting = fieldSetting.getDefault_setting();
                    if (defaultSetting == null) {
                        fieldSetting.setDefault_setting(new FileField.FileDefaultValue());
                    }
                }
                break;
                case date: {
                    DateField fieldSetting = (DateField) src;
                    DateValue defaultSetting = fieldSetting.getDefaultSetting();
                    // Date also replaces a setting whose value is null or empty. A DateValue
                    // holding "" is swapped for a fresh DateValue(""), which resets its other
                    // members.
                    if (defaultSetting == null || TextUtils.isEmpty(defaultSetting.getValue())) {
                        fieldSetting.setDefaultSetting(new DateValue(""));
                    }
                }
                break;
                case user: {
                    UserField fieldSetting = (UserField) src;
                    UserDefaultValue defaultSetting = fieldSetting.getDefaultSetting();
                    if (defaultSetting == null) {
                        fieldSetting.setDefaultSetting(new UserDefaultValue());
                    }
                }
                break;
                case category: {
                    CategoryField fieldSetting = (CategoryField) src;
                    CategoryDefaultValue defaultSetting = fieldSetting.getDefaultSetting();
                    if (defaultSetting == null) {
                        fieldSetting.setDefaultSetting(new CategoryDefaultValue());
                    }
                }
                break;
                case relation: {
                    RelationshipField fieldSetting = (RelationshipField) src;
                    RelationshipDefaultValue defaultSetting = fieldSetting.getDefaultSetting();
                    if (defaultSetting == null) {
                        fieldSetting.setDefaultSetting(new RelationshipDefaultValue());
                    }
                }
                break;
            }

            // Serializing with the concrete field class writes all of the subclass's members, not
            // just those declared on Field. src.getType() must not be null here.
            return context.serialize(src, src.getType().getFieldClass());
        }
    }

    /**
     * Same dispatch as FieldAdapter but without per-type fixes. An absent values key becomes an
     * empty array, and a missing, null or unknown type becomes undefined and is written back
     * before the concrete class reads the object.
     */
    private final static class AppValueFieldAdapter implements JsonDeserializer<AppValueField>, JsonSerializer<AppValueField> {

        @Override
        public AppValueField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }

            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement values = jsonObject.get("values");
            if (values == null) {
                jsonObject.add("values", new JsonArray());
            }

            AppValueField.Type typeEnum = AppValueField.Type.undefined;
            JsonElement type = jsonObject.get("type");
            if (type != null && !type.isJsonNull()) {
                try {
                    typeEnum = AppValueField.Type.valueOf(type.getAsString());
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (typeEnum == AppValueField.Type.undefined) {
                jsonObject.addProperty("type", AppValueField.Type.undefined.name());
            }

            return context.deserialize(jsonObject, typeEnum.getFieldClass());
        }

        @Override
        public JsonElement serialize(AppValueField src, Type typeOfSrc, JsonSerializationContext context) {
            // The concrete class from getFieldClass decides which members are written. Because the
            // adapter is registered for AppValueField exactly, this call does not come back here.
            return context.serialize(src, src.getType().getFieldClass());
        }

    }

    /**
     * Maps between the enum and its key string. Reading goes through keyOf and writing emits key,
     * so a value round-trips whenever keyOf recognises the key.
     */
    private static class WidgetTypeAdapter implements JsonDeserializer<Widget.Type>, JsonSerializer<Widget.Type> {

        @Override
        public Widget.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Widget.Type
                    .keyOf(json.getAsString());
        }

        @Override
        public JsonElement serialize(Widget.Type src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.key);
        }

    }

    private final static class WidgetAdapter implements JsonDeserializer<Widget>, JsonSerializer<Widget> {

        @Override
        public Widget deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            if (json == null || json.isJsonNull()) {
                return null;
            }


            JsonObject jsonObject = json.getAsJsonObject();
            // An object without a type key is read straight into the Undefined widget class and
            // skips the option tagging below.
            if (!jsonObject.has("type")) {
                Widget.Type undefinedType = Widget.Type.Undefined;
                return context.deserialize(jsonObject, undefinedType.getWidgetClass());
            }
            Widget.Type type = Widget.Type
                    .keyOf(jsonObject.get("type").getAsString());
            //将type信息注入到option中
            if (jsonObject.has("options")) {
                // Every element of options gets a widgetType property holding the widget's key
                // before the widget itself is read. Each element must be a JSON object, or
                // getAsJsonObject throws.
                JsonArray jsonArray = jsonObject.getAsJsonArray("options");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JsonElement optionJsonElement = jsonArray.get(i);
                    JsonObject optionJsonObject = optionJsonElement.getAsJsonObject();
                    optionJsonObject.addProperty("widgetType", type.key);
                }
            }
            return context.deserialize(jsonObject, type.getWidgetClass());
        }

        @Override
        public JsonElement serialize(Widget src, Type typeOfSrc, JsonSerializationContext context) {
            // When the type maps to no widget class, serialize returns null, and Gson writes that
            // as a null value for the widget.
            Class wgtClass = src.getType().getWidgetClass();
            if (wgtClass != null)
                return context.serialize(src, src.getType().getWidgetClass());
            else
                return null;
        }
    }

    /**
     * Returns the parsed JsonElement itself, so an Object target keeps the raw tree instead of
     * Gson's default maps and lists. Each element is logged through HBDebug before the null check.
     */
    private final static class ObjectValue implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            HBDebug.v("jeff", "Object deserialize:" + json);
            if (json == null || json.isJsonNull()) {
                return null;
            }
            return json;
        }
    }

}
