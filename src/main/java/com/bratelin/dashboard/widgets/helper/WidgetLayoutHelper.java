/*
 * Inflates a two-slot row layout and drops widget views into its first or second FrameLayout slot.
 */
package com.bratelin.dashboard.widgets.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bratelin.R;

public class WidgetLayoutHelper {
    private Activity mActivity;

    public WidgetLayoutHelper(Activity activity) {
        mActivity = activity;
    }

    public View getTwoColumnLayout() {
        // Inflated without a parent, so the caller must add the root to its container.
        return LayoutInflater.from(mActivity).inflate(R.layout.widget_base_layout2, null);
    }

    public void addViewInOneColumn(View root, View view) {
        // Both slots are found by id inside a root returned by getTwoColumnLayout.
        FrameLayout layout = (FrameLayout) root.findViewById(R.id.widget_layout1);
        layout.addView(view);
    }

    public void addViewInTwoColumn(View root, View view) {
        FrameLayout layout = (FrameLayout) root.findViewById(R.id.widget_layout2);
        layout.addView(view);
    }
}
