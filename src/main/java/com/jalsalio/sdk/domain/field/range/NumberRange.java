/*
 * Numeric range filter with integer bounds gte, lte and eq; the class exposes only getters for
 * them.
 */
package com.jalsalio.sdk.domain.field.range;

import java.io.Serializable;

public class NumberRange extends CommonRange implements Serializable {
    /**
     * All three bounds start at -1, and the getters return -1 until something assigns them another
     * value.
     */
    private int gte = -1;
    private int lte = -1;
    private int eq = -1;

    public NumberRange() {
        super();
    }

    public int getGte() {
        return gte;
    }

    @Override
    public String toString() {
        return "NumberRange{" +
                "gte=" + gte +
                ", lte=" + lte +
                '}';
    }

    public int getLte() {
        return lte;
    }

    public int getEq() {
        return eq;
    }
}
