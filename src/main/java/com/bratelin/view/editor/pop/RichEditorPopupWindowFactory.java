/*
 * Maps each popup Type to a new instance of the matching picker, built with the stored Activity.
 * Every call creates a fresh window.
 */
package com.bratelin.view.editor.pop;

import android.app.Activity;

public class RichEditorPopupWindowFactory {

    private Activity ctx;

    public RichEditorPopupWindowFactory(Activity ctx) {
        this.ctx = ctx;
    }

    public AbsRichEditorActionPopupWindow createPopupWindow(AbsRichEditorActionPopupWindow.Type type) {
        AbsRichEditorActionPopupWindow pop = null;
        // Every Type value has a case, so the result is non-null for any non-null type. A null
        // type throws NullPointerException at the switch.
        switch (type) {
            case Color:
                pop = new ColorPickerPopupWindow(ctx);
                break;
            case FontPosition:
                pop = new FontPositionPickerPopupWindow(ctx);
                break;
            case FontOrder:
                pop = new OrderOptionPickerPopupWindow(ctx);
                break;
            case FontSize:
                pop = new FontSizePickerPopupWindow(ctx);
                break;
        }
        return pop;
    }
}
