/*
 * Six period kinds: one user-defined kind plus day through year.
 */
package com.bratelin.dashboard.widgets.model;

public class ListDateType {
    public enum Type {
        user_define, day, week, month, quarter, year
    }
}
