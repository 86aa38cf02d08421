/*
 * Serializable holder that ties a table id to a layout given as a list of lists of long values.
 */
package com.bratelin.model2;

import java.io.Serializable;
import java.util.List;

public class TableLayout implements Serializable {

    private long tableId;
    /**
     * Nested lists of long values; nothing in this class checks or reads their structure.
     */
    private List<List<Long>> layout;

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public List<List<Long>> getLayout() {
        return layout;
    }

    public void setLayout(List<List<Long>> layout) {
        this.layout = layout;
    }

    @Override
    public String toString() {
        return "TableLayout{" +
                "tableId=" + tableId +
                ", layout=" + layout +
                '}';
    }
}
