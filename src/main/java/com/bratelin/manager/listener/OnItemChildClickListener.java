/*
 * Callback that receives a clicked view, its parent, a position and a child id.
 */
package com.bratelin.manager.listener;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemChildClickListener {
    public void onClick(View view, ViewGroup parent, int position, int childId);
}
