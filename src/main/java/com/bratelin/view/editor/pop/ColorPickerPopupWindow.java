/*
 * Builds a horizontal row of color swatches inside a container found in the shared layout, one
 * swatch per RichFontColors value in declaration order. Tapping a swatch reports its color to the
 * listener and closes the popup.
 */
package com.bratelin.view.editor.pop;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.bratelin.tools.LogUtil;

public class ColorPickerPopupWindow extends AbsRichEditorActionPopupWindow {
    /**
     * 字体颜色列表
     */
    private static final RichFontColors[] COLOR_ARRAY = RichFontColors.values();

    private LinearLayout mColorContainer;

    private OnRichEditorColorSelectListener onRichEditorColorSelectListener;

    public ColorPickerPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void onContentViewCreated(View parentView) {
        mColorContainer = (LinearLayout) parentView.findViewById(R.id.ll_color_list_container);
        mColorContainer.setOrientation(LinearLayout.HORIZONTAL);

        for (RichFontColors value : COLOR_ARRAY) {
            addColor(value.colorId);
        }
        LogUtil.d("Tata", "onContentViewCreated: childcount = " + mColorContainer.getChildCount());
    }

    /**
     * Each swatch inflates its own item view and tints that view's background. The background must
     * be a GradientDrawable, or the cast fails.
     */
    private void addColor(final int color) {
        View v = View.inflate(activity, R.layout.rich_editor_picker_color_item, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the popup stays open.
                if (onRichEditorColorSelectListener != null) {
                    onRichEditorColorSelectListener.onRichEditorColorSelect(color);
                    dismiss();
                }
            }
        });
        v.setLayoutParams(getRichItemLayoutParams());

        // setColor replaces the fill of this swatch's background with the palette color.
        GradientDrawable gd = (GradientDrawable) v.getBackground();
        gd.setColor(color);
        mColorContainer.addView(v);
    }

    public OnRichEditorColorSelectListener getOnRichEditorColorSelectListener() {
        return onRichEditorColorSelectListener;
    }

    public void setOnRichEditorColorSelectListener(OnRichEditorColorSelectListener onRichEditorColorSelectListener) {
        this.onRichEditorColorSelectListener = onRichEditorColorSelectListener;
    }

    /**
     * The value passed is the ARGB int taken from RichFontColors.colorId.
     */
    public interface OnRichEditorColorSelectListener {
        public void onRichEditorColorSelect(int colorId);
    }
}
