// Stand-in for the Flexbox library (served only as an AndroidX build): lays its children out in rows that wrap, which
// apmem's FlowLayout does; FlexboxLayout and its LayoutParams hand on to it.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import org.apmem.tools.layouts.FlowLayout;

public class FlexboxLayout extends FlowLayout {

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends FlowLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
