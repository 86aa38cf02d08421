/*
 * A range condition whose own part is the list of accepted strings in in; getIn returns the stored
 * list itself, and in is null until set.
 */
package com.jalsalio.sdk.domain.field.range;

import java.io.Serializable;
import java.util.ArrayList;

public class StringInRange extends CommonRange implements Serializable {

    private ArrayList<String> in;

    public ArrayList<String> getIn() {
        return in;
    }

    public void setIn(ArrayList<String> in) {
        this.in = in;
    }
}
