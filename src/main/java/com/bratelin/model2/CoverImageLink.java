/*
 * Serializable pair of strings, source and square. Each is set and read independently, with no
 * checks.
 */
package com.bratelin.model2;

import java.io.Serializable;

public class CoverImageLink implements Serializable {
    private String source;
    private String square;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSquare() {
        return square;
    }

    public void setSquare(String square) {
        this.square = square;
    }
}
