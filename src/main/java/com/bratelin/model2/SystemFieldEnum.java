/*
 * Pairs the display name of each built-in system field with the field id used in data.
 * searchByName turns a display name into its id.
 */
package com.bratelin.model2;

public enum  SystemFieldEnum {
    CREATED_ON("创建时间","created_on"),
    CREATED_BY("创建人","created_by"),
    UPDATED_ON("修改时间","updated_on"),
    UPDATED_BY("修改人","updated_by"),
    LAST_ACTIVITY_ON("最后活动时间","last_activity_on");

    /**
     * Looks for an exact match on the display name and returns its id. A null or unknown name
     * gives an empty string, not null. The setters below change the shared enum constants for the
     * whole process, which also changes what this lookup matches.
     */
    public static String searchByName(String name) {
        for(SystemFieldEnum type:SystemFieldEnum.values()){
            if (type.getName().equals(name)) {
                return type.getId();
            }
        }
        return "";
    }
    private String name;
    private String id;

    SystemFieldEnum(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
