/*
 * Lists seven rights, each with a Chinese display name and an English key. search scans values()
 * in order and returns the display name for a matching key, or an empty string for an unknown or
 * null key.
 */
package com.bratelin.model2;

public enum Right{
    VIEW("查看", "view"),
    CREATE("添加", "create"),
    UPDATE("修改", "update"),
    EXPORT("导出", "export"),
    DELETE("删除", "delete"),
    LOCK("锁定", "lock"),
    SHARE("分享", "share");
    private final String name;

    public String getName() {
    return name;
}
    private final String key;
    Right(String name,String key){
        this.name = name;
        this.key = key;
    }
    public static String search(String key) {
        for (Right right : Right.values()) {
            if (right.key.equals(key)) {
                return right.getName();
            }
        }
        return "";
    }

}
