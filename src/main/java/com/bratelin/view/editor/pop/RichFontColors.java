/*
 * Fixed palette of text colors. colorId holds the ARGB int parsed once from each hex string, and
 * declaration order sets the order of the picker's swatches.
 */
package com.bratelin.view.editor.pop;

import android.graphics.Color;

public enum RichFontColors {
    BLACK(Color.parseColor("#333333")),
    GRAY(Color.parseColor("#CCCCCC")),
    RED(Color.parseColor("#DE0000")),
    ORANGE(Color.parseColor("#E56825")),
    YELLOW(Color.parseColor("#FFD132")),
    GREEN(Color.parseColor("#009330")),
    CRAYON(Color.parseColor("#00B2B3")),
    BLUE(Color.parseColor("#005696")),
    PURPLE(Color.parseColor("#B302B7"));

    public int colorId;

    private RichFontColors(int colorId) {
        this.colorId = colorId;
    }
}
