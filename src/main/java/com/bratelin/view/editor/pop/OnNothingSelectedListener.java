/*
 * A listener is called when a picker's tapped option ends up deselected.
 */
package com.bratelin.view.editor.pop;

public interface OnNothingSelectedListener {
    public abstract void onNothingSelected();
}
