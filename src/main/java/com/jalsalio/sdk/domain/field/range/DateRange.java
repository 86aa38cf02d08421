/*
 * Date range filter with string bounds: the constructor sets the lower bound gte and the upper
 * bound lte, and eq is exposed only through its getter.
 */
package com.jalsalio.sdk.domain.field.range;

import java.io.Serializable;

public class DateRange extends CommonRange implements Serializable{
    private String eq;
    private String gte;
    private String lte;

    public DateRange(String gte, String lte) {
        this.gte = gte;
        this.lte = lte;
    }

    public String getEq() {
        return eq;
    }

    public String getGte() {
        return gte;
    }

    public String getLte() {
        return lte;
    }

    @Override
    public String toString() {
        // Each bound is printed inside single quotes, so a null bound shows as 'null'.
        return "DateRange{" +
                "eq='" + eq + '\'' +
                ", gte='" + gte + '\'' +
                ", lte='" + lte + '\'' +
                '}';
    }
}
