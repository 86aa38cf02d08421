/*
 * Models one table, also reachable by an app id, and keeps most of its structure twice: as parsed
 * objects and lists, and as JSON text in the fields ending in String. The many-argument
 * constructor fills only scalars and those strings. Such an instance exposes its lists through
 * getters that parse the matching string on demand; some getters cache the result and some do not.
 * Several string getters work the other way and serialize the object once while the string is
 * still null. The Builder fills only the object side, and delete, update and refresh act through a
 * TableDao that setDaoSession must attach first.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.greendao.DaoSession;
import com.bratelin.model.dao.TableDao;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.Lists;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Table implements Serializable {

    /**
     * Both DAO fields are transient, so a copy made by Java deserialization arrives detached, and
     * its delete, update and refresh throw DaoException until setDaoSession runs again.
     */
    @SuppressWarnings("unused")
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient TableDao myDao;
    private Long id;
    private int tableId, spaceId;
    private boolean isNew;
    private String name;
    private String itemName;
    private int createdById;
    private String createdOn;
    private long createdOnLong;
    private boolean displayInBanner, allowComment, allowUploadFile;
    private int defaultViewId;
    private Icon icon;
    private ItemTitle itemTitle;
    /**
     * Each field ending in String holds the JSON text of the field with the matching stem. The
     * getters below decide which of the two forms wins when both are set, and that choice differs
     * from pair to pair.
     */
    private String createdByString;
    private String iconString;
    private String fieldsString;
    private String filterFieldsString;
    private String fieldLayoutString;
    private String displayFilterFieldIdsString;
    private String hiddenFilterFieldIdsString;
    private String searchFieldIdsString;
    private List<Object> allowOrderSystemFields;
    private List<String> allowOrderFields;
    private String allowOrderSystemFieldsString;
    private String allowOrderFieldsString;
    private List<String> rights;
    private String rightsString;
    private List<String> searchFieldIds;
    /**
     * Never filled from layoutString; getLayout returns a fresh empty list when this is null.
     */
    private List<List<Long>> layout;
    private String layoutString;
    private List<LayoutField> layoutFields;
    private String layoutFieldsString;
    private String itemTitleString;
    private List<Field> fields;
    private List<Object> fieldLayout;
    private List<String> displayFilterFieldIds;
    private List<String> hiddenFilterFieldIds;
    private List<com.bratelin.model2.Permission> permissions;
    private String permissionsString;
    private com.bratelin.model2.User createdBy;
    private ShareInApp share;
    private String shareString;
    private int lastViewId;
    /**
     * Entries are untyped Objects; getList_Layout turns them into text through filterListLayout
     * before handing them out.
     */
    private List<Object> list_layout;
    private String listLayoutString;
    private List<Object> deleteFieldIds;
    private PermissionLock lock;
    private List<com.bratelin.model2.Permission> app_permissions;
    private Space space;
    private int default_app_id;
    private String table_app_status;
    private String type;
    private String updated_on;
    private int is_sync;
    private int rely_status;
    private int sync_status;
    private String last_sync_on;
    private boolean isBTable;
    private List<Object> new_field_alias;
    private TableShare tableShare;
    private String tableShareString;
    /**
     * appId and tableId mirror each other: setTableId writes both, getAppId falls back to tableId,
     * and getTableId backfills from appId, so either one may be the only id set.
     */
    private int appId;

    public static final String STATUS_ENABLE = "enable";
    public static final String STATUS_DISABLE = "disable";

    public int getDefault_app_id() {
        return default_app_id;
    }

    public void setDefault_app_id(int default_app_id) {
        this.default_app_id = default_app_id;
    }

    public String getTable_app_status() {
        return table_app_status;
    }

    public void setTable_app_status(String table_app_status) {
        this.table_app_status = table_app_status;
    }

    /**
     * Falls back to tableId while appId is 0, so a table loaded with tableId 42 and no appId
     * reports 42. A nonzero appId always wins, even when tableId holds another value.
     */
    public int getAppId() {
        return appId != 0 ? appId : tableId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * Leaves every field at its default, so the parsing getters return null until a string or
     * object is set. getLayout and getLayoutFields give empty lists instead.
     */
    public Table() {
    }

    public List<com.bratelin.model2.Permission> getApp_permissions() {
        return app_permissions;
    }

    public void setApp_permissions(List<com.bratelin.model2.Permission> app_permissions) {
        this.app_permissions = app_permissions;
    }

    public PermissionLock getLock() {
        return lock;
    }

    public void setLock(PermissionLock lock) {
        this.lock = lock;
    }

    public void setSearchFieldIds(List<String> searchFieldIds) {
        this.searchFieldIds = searchFieldIds;
    }

    public String getListLayoutString() {
        return listLayoutString;
    }

    public void setListLayoutString(String listLayoutString) {
        this.listLayoutString = listLayoutString;
    }

    public List<Object> getDeleteFieldIds() {
        return deleteFieldIds;
    }

    public void setDeleteFieldIds(List<Object> deleteFieldIds) {
        this.deleteFieldIds = deleteFieldIds;
    }

    /**
     * The string is read only while list_layout is null, and that parse is not cached, so each
     * call parses again; the list from Arrays.asList is fixed-size, so callers cannot add or
     * remove entries. Once list_layout is set, the string is ignored and entries are normalized
     * through filterListLayout.
     */
    public List<String> getList_Layout() {
        if (list_layout == null && !TextUtils.isEmpty(listLayoutString)) {
            return Arrays.asList(JsonParser.fromJson(listLayoutString, String[].class));
        }
        return filterListLayout(list_layout);
    }

    /**
     * Reads only listLayoutString and ignores list_layout, returning null when the string is null
     * or empty; numbers come back as Long, unlike the text ids of getList_Layout.
     */
    public List<Long> getList_LayoutForLong() {
        if (!TextUtils.isEmpty(listLayoutString)) {
            return Arrays.asList(JsonParser.fromJson(listLayoutString, Long[].class));
        }
        return null;
    }

    /**
     * Turns each entry into text with String.valueOf and strips ".0", so a number held as 12.0
     * becomes "12" while "abc" passes through unchanged. The list is iterated directly, so it must
     * be non-null.
     */
    public static List<String> filterListLayout(List<Object> list) {
        List<String> newlistLayout = new ArrayList<>();
        for (Object o : list) {
            String s = String.valueOf(o);
            if (s.contains(".0")) {
                newlistLayout.add(s.replace(".0", ""));
            } else {
                newlistLayout.add(String.valueOf(o));
            }
        }
        return newlistLayout;
    }

    /**
     * Keeps listLayoutString in step with the list, but only for a non-null list; passing null
     * leaves the old string, which getList_Layout then parses again because list_layout is null.
     */
    public void setList_layout(List<Object> list_layout) {
        this.list_layout = list_layout;
        if (null != list_layout) {
            listLayoutString = JsonParser.toJson(list_layout);
        }
    }

    public List<Object> getNew_field_alias() {
        return new_field_alias;
    }

    public void setNew_field_alias(List<Object> new_field_alias) {
        this.new_field_alias = new_field_alias;
    }

    public Space getSpace() {
        return space;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    /**
     * Collects settings for a table to be created. build passes the builder to the Table(Builder)
     * constructor, which assigns the collected references, so lists given here are shared with the
     * built table rather than copied.
     */
    public static class Builder implements Serializable {
        private String itemName;
        private String name;
        private int spaceId;
        private List<Field> fields;
        private Icon icon;
        private List<Object> fieldLayout;
        private boolean displayInBanner;
        private List<String> rights;
        private boolean allow_comment, allow_upload_file;
        private List<LayoutField> layoutFields;
        private ItemTitle itemTitle;
        private Space space;
        private List<Object> list_layout;
        private List<Object> new_field_alias;

        /**
         * Unlike Table.setList_layout, this writes no listLayoutString, so getList_LayoutForLong
         * on the built table returns null.
         */
        public Builder setList_layout(List<Object> list_layout) {
            this.list_layout = list_layout;
            return this;
        }

        public Builder setLayoutFields(List<LayoutField> layoutFields) {
            this.layoutFields = layoutFields;
            return this;
        }

        public Builder setNew_field_alias(List<Object> new_field_alias) {
            this.new_field_alias = new_field_alias;
            return this;
        }

        public Builder setFieldLayout(List<Object> fieldLayout) {
            this.fieldLayout = fieldLayout;
            return this;
        }

        public Builder setDisplayInBanner(boolean displayInBanner) {
            this.displayInBanner = displayInBanner;
            return this;
        }

        public Builder setAllow_comment(boolean allow_comment) {
            this.allow_comment = allow_comment;
            return this;
        }

        public Builder setAllow_upload_file(boolean allow_upload_file) {
            this.allow_upload_file = allow_upload_file;
            return this;
        }

        public Builder setSpace(Space space) {
            this.space = space;
            return this;
        }

        public Builder setSpaceId(int spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFields(List<Field> fields) {
            this.fields = fields;
            return this;
        }

        public Builder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public Builder setItemName(String itemName) {
            this.itemName = itemName;
            return this;
        }

        public Builder setItemTitle(ItemTitle itemTitle) {
            this.itemTitle = itemTitle;
            return this;
        }

        public Builder setRights(List<String> rights) {
            this.rights = rights;
            return this;
        }

        public Table build() {
            return new Table(this);
        }
    }

    /**
     * Copies only the object-side fields. ids, view ids, JSON strings and sync state keep their
     * defaults of 0, false or null, so getAppId and getTableId both give 0 until setTableId runs.
     * Builder field allow_comment maps to allowComment and allow_upload_file to allowUploadFile.
     */
    public Table(Builder builder) {
        this.name = builder.name;
        this.itemName = builder.itemName;
        this.fields = builder.fields;
        this.icon = builder.icon;
        this.fieldLayout = builder.fieldLayout;
        this.itemTitle = builder.itemTitle;
        this.displayInBanner = builder.displayInBanner;
        this.allowComment = builder.allow_comment;
        this.allowUploadFile = builder.allow_upload_file;
        this.rights = builder.rights;
        this.spaceId = builder.spaceId;
        this.space = builder.space;
        this.list_layout = builder.list_layout;
        this.new_field_alias = builder.new_field_alias;
        this.layoutFields = builder.layoutFields;
    }

    public void setPermissions(List<com.bratelin.model2.Permission> permissions) {
        this.permissions = permissions;
    }

    public void setLayoutFields(List<LayoutField> layoutFields) {
        this.layoutFields = layoutFields;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }

    public List<Object> getList_layout() {
        return list_layout;
    }

    /**
     * Identity rests on the raw tableId field, not on getTableId. A table whose id sits only in
     * appId therefore compares as tableId 0, and name, fields and all other state are ignored.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Table table = (Table)object;
        if (tableId != table.tableId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return tableId;
    }

    /**
     * Fills scalars and JSON-string fields only, leaving every parsed list and object null, so the
     * lazy getters build them from the strings. appId stays 0, so getAppId falls back to tableId.
     * createdOn, updated_on and permissionsString are not among the parameters and stay null.
     */
    public Table(Long id, int tableId, int spaceId, String name, String itemName, int createdById,
        long createdOnLong, boolean displayInBanner, boolean allowComment, boolean allowUploadFile,
        int defaultViewId, String iconString, String fieldsString, String filterFieldsString, String displayFilterFieldIdsString,
        String hiddenFilterFieldIdsString, String searchFieldIdsString, String allowOrderSystemFieldsString,
        String allowOrderFieldsString, String fieldLayoutString, String rightsString, String layoutString,
        boolean isNew, String itemTitleString, String shareString, int lastViewId, String layoutFieldsString,
        String tableShareString, String listLayoutString, String createdByString, int default_app_id, String table_app_status,
        String type, int is_sync, int rely_status, int sync_status, String last_sync_on, boolean isBTable) {
        this.id = id;
        this.tableId = tableId;
        this.spaceId = spaceId;
        this.name = name;
        this.itemName = itemName;
        this.createdById = createdById;
        this.createdOnLong = createdOnLong;
        this.displayInBanner = displayInBanner;
        this.allowComment = allowComment;
        this.allowUploadFile = allowUploadFile;
        this.defaultViewId = defaultViewId;
        this.iconString = iconString;
        this.fieldsString = fieldsString;
        this.filterFieldsString = filterFieldsString;
        this.displayFilterFieldIdsString = displayFilterFieldIdsString;
        this.hiddenFilterFieldIdsString = hiddenFilterFieldIdsString;
        this.searchFieldIdsString = searchFieldIdsString;
        this.allowOrderSystemFieldsString = allowOrderSystemFieldsString;
        this.allowOrderFieldsString = allowOrderFieldsString;
        this.fieldLayoutString = fieldLayoutString;
        this.rightsString = rightsString;
        this.layoutString = layoutString;
        this.isNew = isNew;
        this.itemTitleString = itemTitleString;
        this.shareString = shareString;
        this.lastViewId = lastViewId;
        this.layoutFieldsString = layoutFieldsString;
        this.tableShareString = tableShareString;
        this.listLayoutString = listLayoutString;
        this.createdByString = createdByString;
        this.default_app_id = default_app_id;
        this.table_app_status = table_app_status;
        this.type = type;
        this.is_sync = is_sync;
        this.rely_status = rely_status;
        this.sync_status = sync_status;
        this.last_sync_on = last_sync_on;
        this.isBTable = isBTable;
    }

    @Override
    public String toString() {
        // Reads raw fields rather than getters, so a value held only as JSON shows null on the
        // object side until its getter has parsed and cached it. Getters that never cache leave
        // their field null here for good. Both forms are printed for fields, rights, layout,
        // permissions and the filter, search and order lists.
        return "App{" +
            "id=" + id +
            ", tableId=" + tableId +
            ", spaceId=" + spaceId +
            ", isNew=" + isNew +
            ", name='" + name + '\'' +
            ", itemName='" + itemName + '\'' +
            ", createdById=" + createdById +
            ", createdOn='" + createdOn + '\'' +
            ", createdOnLong=" + createdOnLong +
            ", displayInBanner=" + displayInBanner +
            ", icon=" + icon +
            ", allowComment=" + allowComment +
            ", allowUploadFile=" + allowUploadFile +
            ", defaultViewId=" + defaultViewId +
            ", fields=" + fields +
            ", rights=" + rights +
            ", fieldLayout=" + fieldLayout +
            ", displayFilterFieldIds=" + displayFilterFieldIds +
            ", hiddenFilterFieldIds=" + hiddenFilterFieldIds +
            ", searchFieldIds=" + searchFieldIds +
            ", layout=" + layout +
            ", createdBy=" + createdBy +
            ", permissions=" + permissions +
            ", iconString='" + iconString + '\'' +
            ", fieldsString='" + fieldsString + '\'' +
            ", filterFieldsString='" + filterFieldsString + '\'' +
            ", fieldLayoutString='" + fieldLayoutString + '\'' +
            ", displayFilterFieldIdsString='" + displayFilterFieldIdsString + '\'' +
            ", hiddenFilterFieldIdsString='" + hiddenFilterFieldIdsString + '\'' +
            ", searchFieldIdsString='" + searchFieldIdsString + '\'' +
            ", allowOrderSystemFields=" + allowOrderSystemFields +
            ", allowOrderFields=" + allowOrderFields +
            ", allowOrderSystemFieldsString='" + allowOrderSystemFieldsString + '\'' +
            ", allowOrderFieldsString='" + allowOrderFieldsString + '\'' +
            ", permissionsString='" + permissionsString + '\'' +
            ", rightsString='" + rightsString + '\'' +
            ", layoutString='" + layoutString + '\'' +
            '}';
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

    public String getIconString() {
        return iconString;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public void setUpdated_on(String updated_on) {
        this.updated_on = updated_on;
    }

    public void setFieldsString(String fieldsString) {
        this.fieldsString = fieldsString;
    }

    public String getFieldsString() {
        return fieldsString;
    }

    public boolean isAllowComment() {
        return allowComment;
    }

    public void setAllowComment(boolean allowComment) {
        this.allowComment = allowComment;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
    }

    public boolean isAllowUploadFile() {
        return allowUploadFile;
    }

    public void setAllowUploadFile(boolean allowUploadFile) {
        this.allowUploadFile = allowUploadFile;
    }

    /**
     * Backfills tableId from appId on first read when only appId is set: appId 42 with tableId 0
     * stores and returns 42. After that write, equals and hashCode see 42 as well.
     */
    public int getTableId() {
        if (tableId == 0 && appId != 0) {
            tableId = appId;
        }
        return tableId;
    }

    /**
     * Writes appId too, so getAppId then returns this same id unless setAppId changes it later.
     */
    public void setTableId(int tableId) {
        this.tableId = tableId;
        this.appId = tableId;
    }

    public com.bratelin.model2.User getCreatedBy() {
        // Parses createdByString once and caches the result, which is the model2 User type rather
        // than the nested Table.User. setCreatedBy does not rewrite createdByString, so the two
        // can differ after a set.
        if (createdBy == null && createdByString != null) {
            createdBy = JsonParser.fromJson(createdByString, com.bratelin.model2.User.class);
        }
        return createdBy;
    }

    public void setCreatedBy(com.bratelin.model2.User createdBy) {
        this.createdBy = createdBy;
    }

    public int getCreatedById() {
        return createdById;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public long getCreatedOnLong() {
        return createdOnLong;
    }

    public void setCreatedOnLong(long createdOnLong) {
        this.createdOnLong = createdOnLong;
    }

    public int getDefaultViewId() {
        return defaultViewId;
    }

    public int getLastViewId() {
        return lastViewId;
    }

    public void setLastViewId(int lastViewId) {
        this.lastViewId = lastViewId;
    }

    public void setDefaultViewId(int defaultViewId) {
        this.defaultViewId = defaultViewId;
    }

    /**
     * The fresh empty list is not stored, so items added to it are lost. layoutString is never
     * parsed back here.
     */
    public List<List<Long>> getLayout() {
        return layout != null ? layout : new ArrayList<List<Long>>();
    }

    /**
     * Serializes on every call, so layoutString follows the last list passed in. setLayoutString
     * alone leaves layout untouched.
     */
    public void setLayout(List<List<Long>> layout) {
        this.layout = layout;
        this.layoutString = JsonParser.toJson(layout);
    }

    public void setLayoutString(String layoutString) {
        this.layoutString = layoutString;
    }

    public String getLayoutString() {
        return layoutString;
    }

    /**
     * Parses layoutFieldsString once and caches the result. With neither form set, it caches a new
     * growable ArrayList, so the caller gets an empty list rather than null. A parsed list comes
     * from Arrays.asList and is fixed-size.
     */
    public List<LayoutField> getLayoutFields() {
        if (layoutFields == null) {
            if (layoutFieldsString != null) {
                layoutFields =
                    Arrays.asList(JsonParser.fromJson(layoutFieldsString, LayoutField[].class));
            } else {
                layoutFields = new ArrayList<>();
            }
        }
        return layoutFields;
    }

    /**
     * Serializes only while the string is still null and the list has at least one entry, then
     * keeps that text. An empty list leaves the string null. A later setLayoutFields does not
     * refresh the string unless setLayoutFieldsString(null) clears it first.
     */
    public String getLayoutFieldsString() {
        if (layoutFieldsString == null && layoutFields != null && layoutFields.size() > 0) {
            layoutFieldsString = JsonParser.toJson(layoutFields);
        }
        return layoutFieldsString;
    }

    public void setLayoutFieldsString(String layoutFieldsString) {
        this.layoutFieldsString = layoutFieldsString;
    }

    public boolean isDisplayInBanner() {
        return displayInBanner;
    }

    public void setDisplayInBanner(boolean displayInBanner) {
        this.displayInBanner = displayInBanner;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Caches the parsed list only when the parse yields a non-empty array. If the array is null or
     * empty, fields stays null, null is returned, and every later call parses the string again.
     */
    public List<Field> getFields() {
        if (fields == null && !TextUtils.isEmpty(fieldsString)) {
            Field[] array = JsonParser.fromJson(fieldsString, Field[].class);
            if (array != null && array.length > 0) {
                fields = Arrays.asList(array);
            }
        }
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    /**
     * Parses displayFilterFieldIdsString on every call without caching, and only while the list
     * field is null. A list given to setDisplayFilterFieldIds takes precedence over the string.
     */
    public List<String> getDisplayFilterFieldIds() {
        return displayFilterFieldIds == null && !TextUtils.isEmpty(displayFilterFieldIdsString)
            ? Arrays.asList(JsonParser.fromJson(displayFilterFieldIdsString, String[].class))
            : displayFilterFieldIds;
    }

    /**
     * Unlike getFieldLayout, the string form wins here: a non-empty fieldLayoutString is parsed
     * straight to ids, and fieldLayout is ignored. Otherwise array entries are expanded in place,
     * so a fieldLayout of [5, [6, 7]] yields the ids for 5, 6 and 7 in that order. With neither
     * form set, the result is an empty list.
     */
    public List<String> getFilteringFieldLayout() {
        List<String> fieldIds = null;
        if (!TextUtils.isEmpty(fieldLayoutString)) {
            fieldIds = Arrays.asList(JsonParser.fromJson(fieldLayoutString, String[].class));
        } else {
            fieldIds = new ArrayList<String>();
            if (fieldLayout != null && fieldLayout.size() != 0) {
                // An entry counts as nested when its JSON text begins with "[". Nesting is
                // expanded one level only, because members of a sub-array are not checked again.
                for (int i = 0; i < fieldLayout.size(); i++) {
                    // nested arrays in the layout are flattened into their field ids
                    if (JsonParser.toJson(fieldLayout.get(i)).startsWith("[")) {
                        // The entry is serialized and parsed back as Object[] so its members
                        // arrive as a plain array whatever list type it held. Each member then
                        // goes through HBUtils.getFieldIdFromObject just like a top-level entry.
                        List<Object> subField =
                            Arrays.asList(JsonParser.fromJson(JsonParser.toJson(fieldLayout.get(i)),
                                Object[].class));
                        for (int j = 0; j < subField.size(); j++) {
                            fieldIds.add(HBUtils.getFieldIdFromObject(subField.get(j)));
                        }
                    } else {
                        fieldIds.add(HBUtils.getFieldIdFromObject(fieldLayout.get(i)));
                    }
                }
            }
        }
        return fieldIds;
    }

    /**
     * Here the list wins: each fieldLayout entry is mapped as a whole, so a nested array goes to
     * HBUtils.getFieldIdFromObject unexpanded. Only when HBUtils.isEmpty reports the list empty is
     * fieldLayoutString parsed instead. The result is always a new list, empty when neither form
     * is set.
     */
    public List<String> getFieldLayout() {
        List<String> allFieldLayout = Lists.newArrayList();
        if (!HBUtils.isEmpty(fieldLayout)) {
            for (Object o : fieldLayout) {
                allFieldLayout.add(HBUtils.getFieldIdFromObject(o));
            }
        } else if (!TextUtils.isEmpty(fieldLayoutString)) {
            String[] strings = JsonParser.fromJson(fieldLayoutString, String[].class);
            allFieldLayout.addAll(Arrays.asList(strings));
        }
        return allFieldLayout;
    }

    public String getFilterFieldsString() {
        return filterFieldsString;
    }

    public void setFilterFieldsString(String filterFieldsString) {
        this.filterFieldsString = filterFieldsString;
    }

    public void setDisplayFilterFieldIds(List<String> displayFilterFieldIds) {
        this.displayFilterFieldIds = displayFilterFieldIds;
    }

    public void setFieldLayout(List<Object> fieldLayout) {
        this.fieldLayout = fieldLayout;
    }

    /**
     * Parses iconString once and caches the result. setIcon does not rewrite iconString, so the
     * two forms can diverge after a set.
     */
    public Icon getIcon() {
        if (icon == null && iconString != null) {
            icon = JsonParser.fromJson(iconString, Icon.class);
        }
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * Same rule as getDisplayFilterFieldIds: the string is parsed again on each call while the
     * list field is null.
     */
    public List<String> getHiddenFilterFieldIds() {
        return hiddenFilterFieldIds == null && !TextUtils.isEmpty(hiddenFilterFieldIdsString)
            ? Arrays.asList(JsonParser.fromJson(hiddenFilterFieldIdsString, String[].class))
            : hiddenFilterFieldIds;
    }

    public void setHiddenFilterFieldIds(List<String> hiddenFilterFieldIds) {
        this.hiddenFilterFieldIds = hiddenFilterFieldIds;
    }

    public String getDisplayFilterFieldIdsString() {
        return displayFilterFieldIdsString;
    }

    public void setDisplayFilterFieldIdsString(String displayFilterFieldIdsString) {
        this.displayFilterFieldIdsString = displayFilterFieldIdsString;
    }

    public void setFieldLayoutString(String fieldLayoutString) {
        this.fieldLayoutString = fieldLayoutString;
    }

    public String getFieldLayoutString() {
        return fieldLayoutString;
    }

    public String getHiddenFilterFieldIdsString() {
        return hiddenFilterFieldIdsString;
    }

    public void setHiddenFilterFieldIdsString(String hiddenFilterFieldIdsString) {
        this.hiddenFilterFieldIdsString = hiddenFilterFieldIdsString;
    }

    public String getSearchFieldIdsString() {
        return searchFieldIdsString;
    }

    public void setSearchFieldIdsString(String searchFieldIdsString) {
        this.searchFieldIdsString = searchFieldIdsString;
    }

    /**
     * Returns null without caching when the parse yields no array. Otherwise it caches the
     * fixed-size list, an empty one included. getAllowOrderFields and getAllowOrderSystemFields
     * follow the same steps, the latter keeping entries as plain Objects.
     */
    public List<String> getSearchFieldIds() {
        if (searchFieldIds == null && !TextUtils.isEmpty(searchFieldIdsString)) {
            String[] array = JsonParser.fromJson(searchFieldIdsString, String[].class);
            if (array == null) {
                return null;
            }
            searchFieldIds = Arrays.asList(array);
        }
        return searchFieldIds;
    }

    public List<String> getAllowOrderFields() {
        if (allowOrderFields == null && !TextUtils.isEmpty(allowOrderFieldsString)) {
            String[] array = JsonParser.fromJson(allowOrderFieldsString, String[].class);
            if (array == null) {
                return null;
            }
            allowOrderFields = Arrays.asList(array);
        }
        return allowOrderFields;
    }

    public String getAllowOrderFieldsString() {
        return allowOrderFieldsString;
    }

    public void setAllowOrderFieldsString(String allowOrderFieldsString) {
        this.allowOrderFieldsString = allowOrderFieldsString;
    }

    public List<Object> getAllowOrderSystemFields() {
        if (allowOrderSystemFields == null && !TextUtils.isEmpty(allowOrderSystemFieldsString)) {
            Object[] array = JsonParser.fromJson(allowOrderSystemFieldsString, Object[].class);
            if (array == null) {
                return null;
            }
            allowOrderSystemFields = Arrays.asList(array);
        }
        return allowOrderSystemFields;
    }

    public void setAllowOrderSystemFields(List<Object> allowOrderSystemFields) {
        this.allowOrderSystemFields = allowOrderSystemFields;
    }

    public String getAllowOrderSystemFieldsString() {
        return allowOrderSystemFieldsString;
    }

    public void setAllowOrderSystemFieldsString(String allowOrderSystemFieldsString) {
        this.allowOrderSystemFieldsString = allowOrderSystemFieldsString;
    }

    /**
     * Parses permissionsString on each call while permissions is null. The many-argument
     * constructor never sets that string, so a loaded table gets permissions only through
     * setPermissions or setPermissionsString.
     */
    public List<com.bratelin.model2.Permission> getPermissions() {
        return permissions == null && !TextUtils.isEmpty(permissionsString)
            ? Arrays.asList(JsonParser.fromJson(permissionsString, com.bratelin.model2.Permission[].class))
            : permissions;
    }

    public void setPermissionsString(String permissionsString) {
        this.permissionsString = permissionsString;
    }

    /**
     * Serializes the list once while the string is still null. Later setPermissions calls leave
     * this text as it was.
     */
    public String getPermissionsString() {
        if (permissionsString == null && permissions != null) {
            permissionsString = JsonParser.toJson(permissions);
        }
        return permissionsString;
    }

    /**
     * Like getFields, it caches only a non-empty parse, so an empty rights array keeps returning
     * null and is parsed again on every call.
     */
    public List<String> getRights() {
        if (rights == null && !TextUtils.isEmpty(rightsString)) {
            String[] array = JsonParser.fromJson(rightsString, String[].class);
            if (array != null && array.length > 0) {
                rights = Arrays.asList(array);
            }
        }
        return rights;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIs_sync() {
        return is_sync;
    }

    public void setIs_sync(int is_sync) {
        this.is_sync = is_sync;
    }

    public int getRely_status() {
        return rely_status;
    }

    public void setRely_status(int rely_status) {
        this.rely_status = rely_status;
    }

    public int getSync_status() {
        return sync_status;
    }

    public void setSync_status(int sync_status) {
        this.sync_status = sync_status;
    }

    public String getLast_sync_on() {
        return last_sync_on;
    }

    public void setLast_sync_on(String last_sync_on) {
        this.last_sync_on = last_sync_on;
    }

    public boolean isBTable() {
        return isBTable;
    }

    public void setBTable(boolean BTable) {
        isBTable = BTable;
    }

    /** 权限操作包含：查看、修改、删除、创建 **/
    public enum Right implements Serializable {
        /** 可查看 */
        VIEW("view", 0),
        /** 可修改 */
        UPDATE("update", 1),
        /** 可删除 */
        DELETE("delete", 2),
        /** 可创建 */
        ITEM_CREATE("item_create", 3),
        /** 可批量更新 */
        BULK_UPDATE("bulk_update", 4),
        /** 可批量删除 */
        BULK_DELETE("bulk_delete", 5);

        /**
         * name holds the lowercase text of the right, for example "item_create" for ITEM_CREATE,
         * and index repeats the declaration position from 0 to 5.
         */
        private final String name;
        private final int index;

        Right(String s, int _index) {
            name = s;
            index = _index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        /**
         * Lists each constant's text in declaration order: view, update, delete, item_create,
         * bulk_update, bulk_delete.
         */
        public static List<String> getAllRights() {
            Right[] rights = Right.values();
            List<String> rightsStr = new ArrayList<String>(rights.length);
            for (Right right : rights) {
                rightsStr.add(right.getName());
            }
            return rightsStr;
        }
    }

    public void setRightsString(String rightsString) {
        this.rightsString = rightsString;
    }

    /**
     * Fills rightsString from the list only while the string is still null, so a table built by
     * the Builder gets its rights text on the first call.
     */
    public String getRightsString() {
        if (rightsString == null && rights != null) {
            rightsString = JsonParser.toJson(rights);
        }
        return rightsString;
    }

    public ItemTitle getItemTitle() {
        if (itemTitle == null && !TextUtils.isEmpty(itemTitleString)) {
            itemTitle = JsonParser.fromJson(itemTitleString, ItemTitle.class);
        }
        return itemTitle;
    }

    /**
     * Same one-time lazy serialization as getRightsString; setItemTitle afterwards does not
     * refresh the text.
     */
    public String getItemTitleString() {
        if (itemTitleString == null && itemTitle != null) {
            itemTitleString = JsonParser.toJson(itemTitle);
        }
        return itemTitleString;
    }

    /**
     * Unlike the other string getters, this serializes again whenever tableShare is non-null, so
     * the object form wins and the stored string is overwritten on each call.
     */
    public String getTableShareString() {
        if (tableShare != null) {
            tableShareString = JsonParser.toJson(tableShare);
        }
        return tableShareString;
    }

    public void setTableShareString(String tableShareString) {
        this.tableShareString = tableShareString;
    }

    public void setItemTitle(ItemTitle itemTitle) {
        this.itemTitle = itemTitle;
    }

    /**
     * Parses tableShareString on every call when it is non-empty and overwrites the cached object,
     * so an object given to setTableShare is replaced on the next read. Calling
     * getTableShareString after setTableShare writes the object's text first, which keeps both
     * forms in step.
     */
    public TableShare getTableShare() {
        if (!TextUtils.isEmpty(tableShareString)) {
            tableShare = JsonParser.fromJson(tableShareString, TableShare.class);
        }
        return tableShare;
    }

    public void setTableShare(TableShare tableShare) {
        this.tableShare = tableShare;
    }

    public void setItemTitleString(String itemTitleString) {
        this.itemTitleString = itemTitleString;
    }

    /**
     * Parses shareString once and caches the result. getShareString serializes share only while
     * shareString is null.
     */
    public ShareInApp getShare() {
        if (share == null && !TextUtils.isEmpty(shareString)) {
            share = JsonParser.fromJson(shareString, ShareInApp.class);
        }
        return share;
    }

    public void setShare(ShareInApp share) {
        this.share = share;
    }

    public String getShareString() {
        if (shareString == null && share != null) {
            shareString = JsonParser.toJson(share);
        }
        return shareString;
    }

    public void setShareString(String shareString) {
        this.shareString = shareString;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        // Takes the DAO from getAppDao. Passing null detaches the entity, after which delete,
        // update and refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = this.daoSession != null ? this.daoSession.getAppDao() : null;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Icon settings parsed from iconString: a color name, a hexadecimal id and an rgb value, all
     * kept as text.
     */
    public static class Icon implements Serializable {
        private String color;
        private String id;
        private String rgb;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getId() {
            // Reads id as hexadecimal and returns lowercase hex without leading zeros. "1f" is 31;
            // having fewer than three characters, it becomes 1567 and is returned as "61f". "0a1"
            // stays 161 and comes back as "a1". setId("1f") followed by getId() therefore gives
            // "61f", while toString prints the raw id.
            int iconID = Integer.parseInt(id, 16);
            // short ids are offset into the 0x600 range
            if (id.length() < 3) {
                iconID = 1536 + iconID;
            }
            return Integer.toHexString(iconID);
        }

        public String getRgb() {
            return rgb;
        }

        public void setRgb(String rgb) {
            this.rgb = rgb;
        }

        @Override
        public String toString() {
            return "Icon{" +
                "color='" + color + '\'' +
                ", id='" + id + '\'' +
                '}';
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Person record that equals matches either by userId or by company_department_id.
     */
    public static class User implements Serializable {
        private int userId;
        private int company_department_id;
        private String name;
        private String avatar;

        public User() {
        }

        public int getCompany_department_id() {
            return company_department_id;
        }

        public void setCompany_department_id(int company_department_id) {
            this.company_department_id = company_department_id;
        }

        /**
         * Leaves userId at 0, so when this User is passed to equals it is matched by department
         * id.
         */
        public User(int company_department_id, String name, String avatar) {
            this.company_department_id = company_department_id;
            this.name = name;
            this.avatar = avatar;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
        /**检测部门和用户*/
        @Override
        public boolean equals(Object obj) {
            // The argument decides which key is compared: when its userId is nonzero, only user
            // ids are compared; otherwise only department ids. An argument with userId 0 and
            // department 7 therefore matches any User whose department is 7. The argument must be
            // a User, since it is cast without a type check.
            if(obj == null)
                return false;
            User user = (User)obj;
            if (user.getUserId() != 0) {
                return user.getUserId() == this.userId;
            }else{
                    return user.getCompany_department_id() == this.company_department_id;
            }
        }

        @Override
        public String toString() {
            return "User{" +
                "userId=" + userId +
                ", company_department_id=" + company_department_id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
        }
    }

    /**
     * Title settings read from itemTitleString: a type and an optional template, both plain text.
     */
    public static class ItemTitle implements Serializable {

        private String type;
        private String template;

        public ItemTitle(String type) {
            this.type = type;
        }

        public ItemTitle() {
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        @Override
        public String toString() {
            return "ItemTitle{" +
                "type='" + type + '\'' +
                ", template='" + template + '\'' +
                '}';
        }

        /**
         * Gives a title of type "first_field" with a null template.
         */
        public static ItemTitle buildSimpleOne() {
            return new ItemTitle("first_field");
        }
    }

    /**
     * Read form of a table's sharing state, with separate form and board settings; getTableShare
     * fills it from tableShareString.
     */
    public static class TableShare implements Serializable {

        /**
         * Numbers for the two share kinds, matching the form and board fields below.
         */
        public static final int SHARE_TYPE_FORM = 0;
        public static final int SHARE_TYPE_BOARD = 1;
        private ShareModel form;
        private ShareModel board;

        public ShareModel getForm() {
            return form;
        }

        public void setForm(ShareModel form) {
            this.form = form;
        }

        public ShareModel getBoard() {
            return board;
        }

        public void setBoard(ShareModel board) {
            this.board = board;
        }

        @Override
        public String toString() {
            return "TableShare{" +
                "form=" + form +
                ", board=" + board +
                '}';
        }

        public static class ShareModel implements Serializable {
            /**
             * The name field holds the lowercase text, so VIEW_ALL.name is "view_all", while the
             * built-in VIEW_ALL.name() still returns "VIEW_ALL". permission below is a plain
             * String, so compare it with the field.
             */
            public enum Permission implements Serializable{
                CREATE_ALL("create_all"),CREATE_PART("create_part"),VIEW_ALL("view_all"),VIEW_PART("view_part");

                public final String name;
                Permission(String permission){
                    this.name = permission;
                }
            }
            private String permission;
            /**是否公开*/
            private boolean open;
            /** 显示字段 */
            private List<Long> display_field_ids;

            private String url;

            public ShareModel() {
            }

            /**
             * Sets only open; permission, display_field_ids and url stay null.
             */
            public ShareModel(boolean open) {
                this.open = open;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getPermission() {
                return permission;
            }

            public void setPermission(String permission) {
                this.permission = permission;
            }

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }

            public List<Long> getDisplay_field_ids() {
                return display_field_ids;
            }

            public void setDisplay_field_ids(List<Long> display_field_ids) {
                this.display_field_ids = display_field_ids;
            }

            @Override
            public String toString() {
                return "ShareModel{" +
                    "permission='" + permission + '\'' +
                    ", open=" + open +
                    ", display_field_ids=" + display_field_ids +
                    ", url='" + url + '\'' +
                    '}';
            }
        }
    }

    /**
     * Wraps a TableSharePartOpen in a field named tableShare. It mirrors TableSharePost but
     * carries per-kind settings along with the open flag.
     */
    public static class TableSharePartPost implements Serializable {

        private TableSharePartOpen tableShare;

        public TableSharePartOpen getTableShare() {
            return tableShare;
        }

        public void setTableShare(TableSharePartOpen tableShare) {
            this.tableShare = tableShare;
        }
    }

    public static class TableSharePartOpen implements Serializable {

        /** 是否共享该table */
        private boolean open;
        /** 共享参数集合对象 */
        private Settings settings;

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }

        public Settings getSettings() {
            return settings;
        }

        public void setSettings(Settings settings) {
            this.settings = settings;
        }

        /**
         * Holds form and board settings of its own ShareModel type. That type differs from
         * TableShare.ShareModel by carrying allow_update instead of open and url.
         */
        public static class Settings implements Serializable {

            private ShareModel form;

            public ShareModel getForm() {
                return form;
            }

            public void setForm(ShareModel form) {
                this.form = form;
            }

            public ShareModel getBoard() {
                return board;
            }

            public void setBoard(ShareModel board) {
                this.board = board;
            }

            private ShareModel board;

            /** 自定义share参数 */
            public static class ShareModel implements Serializable {

                /**
                 * permission参数说明：
                 * create_all(创建所有记录)
                 * create_part(创建部分记录)
                 * view_all(查看所有记录)
                 * view_part(查看部分记录)
                 */
                private String permission;
                private boolean allow_update;
                /**显示字段 */
                private List<Long> display_field_ids;

                /**
                 * Same text values as TableShare.ShareModel.Permission but a separate type, so
                 * constants of the two enums are never equal to each other.
                 */
                public enum Permission implements Serializable{
                    CREATE_ALL("create_all"),CREATE_PART("create_part"),VIEW_ALL("view_all"),VIEW_PART("view_part");

                    public final String name;
                    Permission(String permission){
                        this.name = permission;
                    }
                }

                public String getPermission() {
                    return permission;
                }

                public void setPermission(String permission) {
                    this.permission = permission;
                }

                public List<Long> getDisplay_field_ids() {
                    return display_field_ids;
                }

                public void setDisplay_field_ids(List<Long> display_field_ids) {
                    this.display_field_ids = display_field_ids;
                }

                public boolean isAllow_update() {
                    return allow_update;
                }

                public void setAllow_update(boolean allow_update) {
                    this.allow_update = allow_update;
                }
            }
        }
    }

    /**
     * Smallest share payload, carrying only the open flag through TableShareOpen.
     */
    public static class TableSharePost implements Serializable{
        private TableShareOpen tableShare;

        public TableShareOpen getTableShare() {
            return tableShare;
        }

        public void setTableShare(TableShareOpen tableShare) {
            this.tableShare = tableShare;
        }
    }

    public static class TableShareOpen implements Serializable{
        private boolean open;
        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
    }

    /**
     * Two integer lock values, permission and item_delete, held by Table.lock; nothing in Table
     * reads their values.
     */
    public static class PermissionLock implements Serializable {
        private int permission;
        private int item_delete;

        public int getPermission() {
            return permission;
        }

        public void setPermission(int permission) {
            this.permission = permission;
        }

        public int getItem_delete() {
            return item_delete;
        }

        public void setItem_delete(int item_delete) {
            this.item_delete = item_delete;
        }
    }

    public enum Mode implements Serializable {
        CREATE , UPDATE
    }
}
