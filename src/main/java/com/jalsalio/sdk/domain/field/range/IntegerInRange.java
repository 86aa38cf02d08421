/*
 * Range filter that matches a list of integers held in the field in, which callers read and
 * replace through the getter and setter.
 */
package com.jalsalio.sdk.domain.field.range;

import com.jalsalio.sdk.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class IntegerInRange extends CommonRange implements Serializable {

    private ArrayList<Integer> in;

    public IntegerInRange() {
        super();
    }

    @Override
    public String toString() {
        // The list is rendered through JsonParser.toJson, so a list holding 1 and 2 appears as its
        // JSON array text.
        return "TextRange{" +
                "keywords=" + JsonParser.toJson(in) +
                '}';
    }

    public ArrayList<Integer> getIn() {
        return in;
    }

    public void setIn(ArrayList<Integer> in) {
        this.in = in;
    }
}
