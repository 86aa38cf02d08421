package com.bratelin.model2;

/**
 * The data of an import or export notification; nothing reads its parts yet.
 */
public class ImportData {

    /**
     * The icon of the app a notification is about.
     */
    public static class AppIcon extends Table.Icon {
    }
}
