/*
 * Carries a list of space tables together with a total and an exception count.
 */
package com.bratelin.model2;

import java.util.List;

public class BITablesResult {
    /**
     * Stored as given: nothing here ties total or exceptionNumber to the size of tables.
     */
    private int total;
    private int exceptionNumber;
    private List<SpaceTable> tables;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getExceptionNumber() {
        return exceptionNumber;
    }

    public void setExceptionNumber(int exceptionNumber) {
        this.exceptionNumber = exceptionNumber;
    }

    public List<SpaceTable> getTables() {
        return tables;
    }

    public void setTables(List<SpaceTable> tables) {
        this.tables = tables;
    }
}
