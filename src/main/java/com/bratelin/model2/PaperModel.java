package com.bratelin.model2;

import com.jalsalio.sdk.domain.field.Field;

import java.io.Serializable;
import java.util.List;

/**
 * One space of the daily paper: its name and what changed in each of its tables.
 */
public class PaperModel {
    private String name;
    private List<Table> tables;

    public String getName() {
        return name;
    }

    public List<Table> getTables() {
        return tables;
    }

    /**
     * A table of the paper with its counts of added, updated and deleted items and active users.
     * A Table made with a title is a heading row.
     */
    public static class Table implements Serializable {
        private String title;
        private String name;
        private long tableId;
        private com.bratelin.model2.Table.Icon icon;
        private List<Field> fields;
        private int addNum;
        private int updateNum;
        private int deleteNum;
        private int userNum;

        public Table(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public long getTableId() {
            return tableId;
        }

        public com.bratelin.model2.Table.Icon getIcon() {
            return icon;
        }

        public List<Field> getFields() {
            return fields;
        }

        public int getAdd_num() {
            return addNum;
        }

        public int getUpdate_num() {
            return updateNum;
        }

        public int getDelete_num() {
            return deleteNum;
        }

        public int getUser_num() {
            return userNum;
        }
    }
}
