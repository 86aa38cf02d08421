package com.bratelin.model2;

/**
 * One tab of a space's navigation: its name, type ("dashboard", "table", "table_stream", "bi",
 * "bi_dashboard") and what it opens.
 */
public class Navigation {
    private long id;
    private String name;
    private String type;
    private Config config;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private long appId;
        private long tableId;
        private long dashboardId;

        public long getAppId() {
            return appId;
        }

        public long getTableId() {
            return tableId;
        }

        public long getDashboardId() {
            return dashboardId;
        }
    }

    public enum Type {
        DASHBOARD, TABLE, TABLE_STREAM, BI, BI_DASHBOARD
    }
}
