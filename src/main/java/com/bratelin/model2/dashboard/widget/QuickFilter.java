/*
 * Serializable quick-filter description made of a raw type string, resolved to the nested Type
 * enum on read, and a list of Config entries. Each entry pairs a field id, filter type, data
 * position and name with a Filter.And condition. The type is stored exactly as given and mapped
 * only when getType runs, so an unknown string is kept but reads back as null.
 */
package com.bratelin.model2.dashboard.widget;

import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.List;

public class QuickFilter implements Serializable{

    private String type;
    private List<Config> config;

    /**
     * Resolves on every call through Type.nameOf; for example "field" gives FIELD, while "FIELD"
     * or a null string gives null because the match is case-sensitive.
     */
    public Type getType() {
        return Type.nameOf(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Config> getConfig() {
        return config;
    }

    public void setConfig(List<Config> config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return "QuickFilter{" +
                "type='" + type + '\'' +
                ", config=" + config +
                '}';
    }

    public enum Type{
        USER_DEFINED("user_defined"), FIELD("field"),;
        public final String name;
        Type(String name){
            this.name = name;
        }
        /**
         * Linear scan over the constants comparing each lower-case name with equals; no match
         * returns null rather than throwing.
         */
        public static Type nameOf(String name){
            for (Type value : values()) {
                if(value.name.equals(name)){
                    return value;
                }
            }
            return null;
        }
    }

    public static class Config implements Serializable{
        private String fieldId;
        private String filterType;
        private int dataPos;
        private String name;
        private Filter.And filter;

        public String getFieldId() {
            return fieldId;
        }

        public void setFieldId(String fieldId) {
            this.fieldId = fieldId;
        }

        public String getFilterType() {
            return filterType;
        }

        public void setFilterType(String filterType) {
            this.filterType = filterType;
        }

        public int getDataPos() {
            return dataPos;
        }

        public void setDataPos(int dataPos) {
            this.dataPos = dataPos;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Filter.And getFilter() {
            return filter;
        }

        public void setFilter(Filter.And filter) {
            this.filter = filter;
        }

        @Override
        public String toString() {
            // Prints only name and filter, leaving out fieldId, filterType and dataPos.
            return "Config{" +
                    "name='" + name + '\'' +
                    ", filter=" + filter +
                    '}';
        }
    }
}
