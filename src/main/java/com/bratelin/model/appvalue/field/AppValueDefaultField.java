/*
 * Defines a fixed set of built-in record fields, each pairing a Chinese display label with a
 * snake_case field id. searchByName maps a label back to its id by scanning every constant in
 * declaration order, and returns the empty string when no label matches.
 */
package com.bratelin.model.appvalue.field;

public class AppValueDefaultField {
    public enum Type {

        CREATED_ON("创建时间", "created_on"),
        CREATED_BY("创建人", "created_by"),
        UPDATED_ON("修改时间", "updated_on"),
        UPDATED_BY("修改人", "updated_by"),
        LAST_ACTIVITY_ON("最后活动时间", "last_activity_on");

        /**
         * Holds the display label, not the constant name, so searchByName compares against labels
         * such as "创建人" rather than "CREATED_BY".
         */
        private String name;
        private String id;

        private Type(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        /**
         * Enum constants exist once per process, so a call here changes the label seen by every
         * later lookup.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public static String searchByName(String name) {
            for (Type type : Type.values()) {
                if (type.name.equals(name)) {
                    return type.id;
                }
            }
            // A null or unknown label ends up here, because equals(null) is false for every
            // constant.
            return "";
        }

    }
}
