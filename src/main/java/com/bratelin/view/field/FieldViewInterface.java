/*
 * Contract for filter rows: getView returns the row, and buildView fills it for a position.
 */
package com.bratelin.view.field;

import android.view.View;

public interface FieldViewInterface {
    public View getView();
    public void buildView(int pos);
}
