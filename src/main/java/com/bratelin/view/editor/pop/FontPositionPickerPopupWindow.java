/*
 * Lays out LEFT, CENTER and RIGHT options as round menu items directly in the popup's root layout,
 * and keeps a map from each position to its item. When an item reports a selection change, the
 * popup closes and the listener hears the position. The map is then walked so that only that item
 * can stay selected. If the tapped item reports itself deselected, the listener is also told
 * nothing is selected.
 */
package com.bratelin.view.editor.pop;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.view.editor.RichEditorAction;
import com.bratelin.view.editor.RichEditorAction.FontPosition;
import com.bratelin.view.editor.RichEditorMenuItem;
import com.bratelin.view.editor.RichEditorMenuItem.OnSelectedListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FontPositionPickerPopupWindow extends AbsRichEditorActionPopupWindow {
    /**
     * 字体排列选项列表
     */
    private static final FontPosition[] FONT_POSITION_ARRAY = new FontPosition[]{FontPosition.LEFT,
            FontPosition.CENTER, FontPosition.RIGHT};
    private LinearLayout mFontPositionContainer;

    private OnFontPositionSelectListener onFontPositionSelectListener;

    /**
     * The map is filled in the same loop that adds the views and is read only to reset the items'
     * selected state.
     */
    private Map<RichEditorAction.FontPosition, RichEditorMenuItem> mFontPositionOptionMap;

    public FontPositionPickerPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void onContentViewCreated(View parentView) {

        // Here the inflated root is itself the container, unlike the color picker, which looks up
        // a child view by id.
        mFontPositionContainer = (LinearLayout) parentView;
        mFontPositionOptionMap = new HashMap<RichEditorAction.FontPosition, RichEditorMenuItem>(FONT_POSITION_ARRAY.length);

        for (final FontPosition fontFormat : FONT_POSITION_ARRAY) {
            RichEditorMenuItem fontIcon = new RichEditorMenuItem(activity);
            fontIcon.setBackgroundShape(RichEditorMenuItem.BackgroundShape.ROUND);
            fontIcon.setTag(fontFormat);
            fontIcon.setOnSelectedListener(new MyFontPositionSelectListener() {
                @Override
                protected void doMoreOnSelected(RichEditorAction.FontPosition fontPosition, boolean isSelected) {
                    // With no listener, neither the dismiss nor the state update happens, so every
                    // item keeps whatever state it reported.
                    if (onFontPositionSelectListener != null) {
                        dismiss();
                        // fontFormat, captured from the loop, and fontPosition, read from the tag,
                        // hold the same value, because the tag is set to fontFormat.
                        onFontPositionSelectListener.onFontPositionSelect(fontFormat);
                        updateEditorMenuItemStatus(fontPosition, isSelected);
                    }
                }

                // Example: tapping CENTER while it reports selected clears LEFT and RIGHT and
                // marks CENTER. If CENTER reports unselected, LEFT and RIGHT are still cleared,
                // and onNothingSelected follows the onFontPositionSelect call.
                private void updateEditorMenuItemStatus(FontPosition fontPosition, boolean isSelected) {
                    Set<FontPosition> fontPositionSet = mFontPositionOptionMap.keySet();
                    for (FontPosition fp : fontPositionSet) {
                        if (fontPosition != fp) {
                            mFontPositionOptionMap.get(fp).setSelected(false);
                        } else {
                            if (isSelected) {
                                mFontPositionOptionMap.get(fp).setSelected(isSelected);
                            } else {
                                if (onFontPositionSelectListener != null) {
                                    onFontPositionSelectListener.onNothingSelected();
                                }
                            }
                        }
                    }
                }
            });
            fontIcon.setIcon("&#x" + fontFormat.iconString);
            setEditorMenuItemSetting(fontIcon);
            mFontPositionOptionMap.put(fontFormat, fontIcon);
            mFontPositionContainer.addView(fontIcon);
        }
    }

    public OnFontPositionSelectListener getOnFontPositionSelectListener() {
        return onFontPositionSelectListener;
    }

    public void setOnFontPositionSelectListener(OnFontPositionSelectListener onFontPositionSelectListener) {
        this.onFontPositionSelectListener = onFontPositionSelectListener;
    }

    public interface OnFontPositionSelectListener extends OnNothingSelectedListener {
        public void onFontPositionSelect(RichEditorAction.FontPosition position);
    }

    private abstract class MyFontPositionSelectListener implements OnSelectedListener {

        @Override
        public void onSelected(RichEditorMenuItem richEditorMenuItem) {
            // The position comes from the item's tag, so any item using this listener must carry a
            // FontPosition tag, or the cast fails.
            FontPosition fontPosition = (FontPosition) richEditorMenuItem.getTag();
            doMoreOnSelected(fontPosition , richEditorMenuItem.isSelected());
        }

        protected abstract void doMoreOnSelected(FontPosition fontPosition, boolean isSelected);
    }
}
