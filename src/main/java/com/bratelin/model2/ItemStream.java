/*
 * Holds one stream entry and keeps its nested parts in two forms: parsed objects (data, space,
 * app, createdBy, item, content) and their JSON strings. The lazy getters build an object from its
 * string on the first call and cache it. converterObjectToString goes the other way: it writes
 * every held object back to its string and derives createdOnLong from the createdOn text. The
 * nested IData subclasses are the element types the data list may hold, and each reports its own
 * class through getClassType.
 */
package com.bratelin.model2;

import android.text.TextUtils;

import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.JsonParser;

import bratelin.api.file.FileResult;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Serializable and declares no transient fields, so both the string fields and any
 * cached objects go with an instance when it is serialized.
 */
public class ItemStream implements Serializable {
    /**
     * Boxed, so it can be null. The other ids are primitive ints and default to 0 when no
     * constructor or setter fills them.
     */
    private Long id;
    private int streamId;
    private String object;
    private String objectAction;
    /**
     * JSON form of the data list. getData parses it, and converterObjectToString overwrites it
     * from the data field.
     */
    private String dataString;
    /**
     * Filled by the first constructor, setSpaceId and converterObjectToString. The no-argument and
     * second constructors leave it 0.
     */
    private int spaceId;
    private String spaceString;
    private String appString;
    private String itemString;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ItemStream() {
    }

    /**
     * Builds an entry from its string form. It takes the JSON strings, createdOnLong and the
     * title, but no parsed objects; the lazy getters rebuild those on demand. itemId and
     * createdById are not parameters and stay 0. Note that spaceId comes before dataString in the
     * parameter list.
     */
    public ItemStream(Long id, int streamId, String object, String objectAction, int spaceId, String dataString,
                      String contentString, long createdOnLong, String createdByString, String spaceString,
                      String appString, String itemString, String title) {
        this.id = id;
        this.streamId = streamId;
        this.object = object;
        this.objectAction = objectAction;
        this.spaceId = spaceId;
        this.dataString = dataString;
        this.contentString = contentString;
        this.createdOnLong = createdOnLong;
        this.createdByString = createdByString;
        this.spaceString = spaceString;
        this.appString = appString;
        this.itemString = itemString;
        this.title = title;

    }

    /**
     * Builds a minimal entry. data is taken as a JSON string, and userId fills createdById. The
     * space, app, item, createdBy and content strings stay null, so their getters return null
     * until those parts are set.
     */
    public ItemStream(Long id, int streamId, String object, String objectAction, String data, int itemId, int userId) {
        this.id = id;
        this.streamId = streamId;
        this.object = object;
        this.objectAction = objectAction;
        this.dataString = data;
        this.itemId = itemId;
        this.createdById = userId;
    }

    public Long getId() {
        return id;
    }

    public int getStreamId() {
        return streamId;
    }

    public String getObject() {
        return object;
    }

    public String getObjectAction() {
        return objectAction;
    }

    /**
     * Parses dataString into IData elements on the first call and caches the list. The list comes
     * from Arrays.asList, so it is fixed-size: set works, but add and remove do not. An empty JSON
     * array leaves data null, so the string is parsed again on every later call. Once data is
     * cached, setDataString no longer changes what this returns.
     */
    public List<IData> getData() {
        if (data == null && !TextUtils.isEmpty(dataString)) {
            IData[] array = JsonParser.fromJson(dataString, IData[].class);
            if (array != null && array.length > 0) {
                data = Arrays.asList(array);
            }
        }
        return data;
    }

    /**
     * Same lazy rule as getData. The object is parsed once from spaceString, and after that the
     * cached object is returned even if spaceString changes.
     */
    public Space getSpace() {
        if (space == null && !TextUtils.isEmpty(spaceString)) {
            space = JsonParser.fromJson(spaceString, Space.class);
        }
        return space;
    }

    /**
     * Parses appString into a Table once, then returns the cached object. setApp replaces the
     * cache directly.
     */
    public Table getApp() {
        if (app == null && !TextUtils.isEmpty(appString)) {
            app = JsonParser.fromJson(appString, Table.class);
        }
        return app;
    }

    public int getItemId() {
        return itemId;
    }

    public int getCreatedById() {
        return createdById;
    }

    /**
     * Builds the user only from createdByString. The numeric createdById is a separate value and
     * is not consulted.
     */
    public User getCreatedBy() {
        if (createdBy == null && !TextUtils.isEmpty(createdByString)) {
            createdBy = JsonParser.fromJson(createdByString, User.class);
        }
        return createdBy;
    }

    public String getDataString() {
        return dataString;
    }

    /**
     * Inverse of the lazy getters: converts each held object to its string form and records the
     * given spaceId. It reads the object fields directly, not through the getters. A part that was
     * never parsed or set is therefore serialized from its current field value, not kept from its
     * existing string. Call it after the objects are filled in and before the strings are read
     * back.
     */
    public void converterObjectToString(int spaceId) {
        dataString = JsonParser.toJson(data);
        spaceString = JsonParser.toJson(space);
        appString = JsonParser.toJson(app);
        createdByString = JsonParser.toJson(createdBy);
        itemString = JsonParser.toJson(item);
        // createdOnLong is derived from the createdOn text by HBUtils. createdOn itself has no
        // JSON string twin.
        createdOnLong = HBUtils.conertTimeToTimeStamp(createdOn);
        contentString = JsonParser.toJson(content);
        this.spaceId = spaceId;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    /**
     * Parsed or directly set forms of the JSON string fields declared above. Each is filled by its
     * getter or setter and written back by converterObjectToString.
     */
    private List<IData> data;
    private User createdBy;
    private Space space;
    private Table app;
    private String updatedOn;
    private int itemId;
    /**
     * Set by the second constructor from its userId argument, or by setCreatedById.
     */
    private int createdById;
    private String createdOn;
    private List<String> content;
    private String contentString;
    /**
     * Numeric form of createdOn. It is filled by converterObjectToString or passed to the first
     * constructor.
     */
    private long createdOnLong;
    private String createdByString;
    private Item item;

    public String getCreatedOn() {
        return createdOn;
    }

    /**
     * Same lazy, fixed-size behaviour as getData. An empty JSON array leaves content null, so
     * contentString is parsed again on the next call.
     */
    public List<String> getContent() {
        if (content == null && !TextUtils.isEmpty(contentString)) {
            String[] array = JsonParser.fromJson(contentString, String[].class);
            if (array != null && array.length > 0) {
                content = Arrays.asList(array);
            }
        }
        return content;
    }

    /**
     * Parses itemString into an Item once, then returns the cached object.
     */
    public Item getItem() {
        if (item == null && !TextUtils.isEmpty(itemString)) {
            item = JsonParser.fromJson(itemString, Item.class);
        }
        return item;
    }

    public String getContentString() {
        return contentString;
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
    }

    public void setApp(Table app) {
        this.app = app;
    }

    public String getAppString() {
        return appString;
    }

    public void setAppString(String appString) {
        this.appString = appString;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedById(int createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByString() {
        return createdByString;
    }

    public void setCreatedByString(String createdByString) {
        this.createdByString = createdByString;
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

    public void setData(List<IData> data) {
        this.data = data;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemString() {
        return itemString;
    }

    public void setItemString(String itemString) {
        this.itemString = itemString;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setObjectAction(String objectAction) {
        this.objectAction = objectAction;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceString() {
        return spaceString;
    }

    public void setSpaceString(String spaceString) {
        this.spaceString = spaceString;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(int spaceId) {
        this.spaceId = spaceId;
    }

    /**
     * Common base for the element types of the data list. The base returns null from getClassType,
     * and each subclass overrides it with its own class, so callers can tell which kind an element
     * is.
     */
    public static class IData implements Serializable {
        public Class<? extends IData> getClassType() {
            return null;
        }
    }

    /**
     * Data element that carries a list of attached files.
     */
    public static class ItemFile extends IData {

        private List<File> files;

        @Override
        public Class<? extends IData> getClassType() {
            return ItemFile.class;
        }

        public List<File> getFiles() {
            return files;
        }

        public void setFiles(List<File> files) {
            this.files = files;
        }
    }

    /**
     * One attached file: its id, its size as text, its name and a link object. It has only
     * getters. As an inner, non-static class, each instance is bound to an enclosing ItemStream.
     */
    public class File implements Serializable {
        private int fileId;
        private String size;
        private String name;
        private FileResult.LinkBean link;

        public int getFileId() {
            return fileId;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public FileResult.LinkBean getLink() {
            return link;
        }
    }

    /**
     * Data element for one change to one field of an item. It records the field id and name, the
     * from and to revision ids, who made the change and the update time.
     */
    public static class ItemDiffWrapper extends IData {
        private int item_id;
        private String updated_on;
        private String field_name;
        private int from_revision_id;
        private int to_revision_id;
        private int created_by_id;
        private int field_id;
        /**
         * Uses Table.User, not the User type that ItemStream.getCreatedBy returns.
         */
        private Table.User created_by;

        @Override
        public Class<? extends IData> getClassType() {
            return ItemDiffWrapper.class;
        }

        public Table.User getCreated_by() {
            return created_by;
        }

        public void setCreated_by(Table.User created_by) {
            this.created_by = created_by;
        }

        public String getField_name() {
            return field_name;
        }

        public void setField_name(String field_name) {
            this.field_name = field_name;
        }

        public int getField_id() {
            return field_id;
        }

        public void setField_id(int field_id) {
            this.field_id = field_id;
        }

        public String getUpdated_on() {
            return updated_on;
        }

        public void setUpdated_on(String updated_on) {
            this.updated_on = updated_on;
        }

        public int getCreated_by_id() {
            return created_by_id;
        }

        public void setCreated_by_id(int created_by_id) {
            this.created_by_id = created_by_id;
        }

        public int getItem_id() {
            return item_id;
        }

        public void setItem_id(int item_id) {
            this.item_id = item_id;
        }

        public int getFrom_revision_id() {
            return from_revision_id;
        }

        public void setFrom_revision_id(int from_revision_id) {
            this.from_revision_id = from_revision_id;
        }

        public int getTo_revision_id() {
            return to_revision_id;
        }

        public void setTo_revision_id(int to_revision_id) {
            this.to_revision_id = to_revision_id;
        }
    }

    /**
     * Data element that groups the per-field diffs between two revisions of one item, under a
     * title and a creation time.
     */
    public static class ItemDiffBean extends IData {

        private int item_id;
        private String title;
        private int from_revision_id;
        private int to_revision_id;
        private String created_on;
        private List<ItemDiff> item_diff;

        @Override
        public Class<? extends IData> getClassType() {
            return ItemDiffBean.class;
        }

        public int getItem_id() {
            return item_id;
        }

        public void setItem_id(int item_id) {
            this.item_id = item_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getFrom_revision_id() {
            return from_revision_id;
        }

        public void setFrom_revision_id(int from_revision_id) {
            this.from_revision_id = from_revision_id;
        }

        public int getTo_revision_id() {
            return to_revision_id;
        }

        public void setTo_revision_id(int to_revision_id) {
            this.to_revision_id = to_revision_id;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        public List<ItemDiff> getItem_diff() {
            return item_diff;
        }

        public void setItem_diff(List<ItemDiff> item_diff) {
            this.item_diff = item_diff;
        }


        /**
         * One entry of item_diff. It gives a field's name, type, config type and id, plus the old
         * and new revision ids.
         */
        public static class ItemDiff implements Serializable {
            private String field_name;
            private String field_type;
            private String field_config_type;
            private int old_revision_id;
            private int revision_id;
            private int field_id;

            public String getField_name() {
                return field_name;
            }

            public void setField_name(String field_name) {
                this.field_name = field_name;
            }

            public String getField_type() {
                return field_type;
            }

            public void setField_type(String field_type) {
                this.field_type = field_type;
            }

            public String getField_config_type() {
                return field_config_type;
            }

            public void setField_config_type(String field_config_type) {
                this.field_config_type = field_config_type;
            }

            public int getOld_revision_id() {
                return old_revision_id;
            }

            public void setOld_revision_id(int old_revision_id) {
                this.old_revision_id = old_revision_id;
            }

            public int getRevision_id() {
                return revision_id;
            }

            public void setRevision_id(int revision_id) {
                this.revision_id = revision_id;
            }

            public int getField_id() {
                return field_id;
            }

            public void setField_id(int field_id) {
                this.field_id = field_id;
            }

        }
    }
}
