/*
 * Configuration for a relationship field, holding its target (a Table and table id, an app Table
 * and app id) and filtering data (a Filter.And, InnerFilter pairs of field ids and the settings'
 * referenceable filters). It also holds ids of fields to display and a column name that defaults
 * to an empty string. setView writes only the first related value's title into the row.
 * RelationshipSettings adds apps, referenceable types, attached related fields, a multiple flag
 * and a related field id, and AndBean with QueryBean pairs a field id with an eq value.
 */
package com.jalsalio.sdk.domain.field.configuration;

import android.text.TextUtils;

import com.bratelin.model2.RichListItemViewHolder;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.domain.Application;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public final class RelationshipConfiguration extends AbstractConfiguration {

    // 配置
    private String column_name = "";

    private final RelationshipValue defaultValue = null;

    private final RelationshipSettings settings = null;

    private final Table app = null;

    private final String type = null;

    private Long appId = null;

    private boolean attachable = false;

    private Filter.And filter;
    private List<Long> display_attach_field_ids;
    private List<InnerFilter> inner_filter;

    private Long tableId = null;
    private Table table;


    public List<Long> getDisplay_attach_field_ids() {
        return display_attach_field_ids;
    }

    public void setDisplay_attach_field_ids(List<Long> display_attach_field_ids) {
        this.display_attach_field_ids = display_attach_field_ids;
    }

    public Filter.And getFilter() {
        return filter;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public List<InnerFilter> getInner_filter() {
        return inner_filter;
    }

    public void setInner_filter(List<InnerFilter> inner_filter) {
        this.inner_filter = inner_filter;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public RelationshipValue getDefaultValue() {

        return defaultValue;
    }

    public RelationshipSettings getSettings() {

        return settings;
    }

    public Table getApp() {

        return app;
    }

    public String getType() {

        return type;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    @Override
    public void setView(AbstractConfiguration configuration, List<AbstractValue> valueList, RichListItemViewHolder itemViewHolder) {

        // Only the first value's title is written; an empty title leaves the view's earlier text.
        if (!HBUtils.isEmpty(valueList)) {

            // 查找第一个显示其title即可，无必要遍历每一个title

            String title = ((RelationshipValue) valueList.get(0)).getTitle();

            if (!TextUtils.isEmpty(title)) {

                itemViewHolder.mTvContent.setText(title);
            }
        }
    }

    /**
     * RelationshipSettings is a non-static inner class; getApps returns a copy and throws
     * NullPointerException if apps is null, while getAttachRelatedFields returns the stored list
     * itself.
     */
    @SuppressWarnings("serial")
    public final class RelationshipSettings implements Serializable {

        private List<Application> apps = null;

        private Object referenceableFilters = null;

        private List<Object> referenceableTypes = null;

        private final List<Long> attachRelatedFields = null;

        private boolean multiple = false;

        /**
         * Held as a long, unlike the int related field id in AppConfiguration.AppSetting.
         */
        private long relatedFieldId;

        public List<Application> getApps() {

            return new ArrayList<>(apps);
        }

        public boolean isMultiple() {

            return multiple;
        }

        public long getRelatedFieldId() {
            return relatedFieldId;
        }

        public void setRelatedFieldId(long relatedFieldId) {
            this.relatedFieldId = relatedFieldId;
        }

        /**
         * Unchecked cast: a non-Map value throws ClassCastException here, but the key and value
         * types are not checked.
         */
        @SuppressWarnings("unchecked")
        public Map<String, Object> getReferenceableFilters() {

            return (Map<String, Object>) referenceableFilters;
        }

        public List<Long> getAttachRelatedFields() {

            return attachRelatedFields;
        }
    }

    /**
     * Pairs a left and a right field id; both are 0 until set.
     */
    public static class InnerFilter implements Serializable {

        private int left_field_id;
        private int right_field_id;

        public int getLeft_field_id() {
            return left_field_id;
        }

        public void setLeft_field_id(int left_field_id) {
            this.left_field_id = left_field_id;
        }

        public int getRight_field_id() {
            return right_field_id;
        }

        public void setRight_field_id(int right_field_id) {
            this.right_field_id = right_field_id;
        }
    }

    /**
     * A field id with a QueryBean whose eq holds an operand of any type.
     */
    public static class AndBean implements Serializable {

        public static class QueryBean implements Serializable {
            private Object eq;

            public Object getEq() {
                return eq;
            }

            public void setEq(Object eq) {
                this.eq = eq;
            }
        }

        private int field;
        private QueryBean query;

        public int getField() {
            return field;
        }

        public void setField(int field) {
            this.field = field;
        }

        public QueryBean getQuery() {
            return query;
        }

        public void setQuery(QueryBean query) {
            this.query = query;
        }
    }
}
