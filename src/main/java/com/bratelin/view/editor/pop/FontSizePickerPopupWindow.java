/*
 * Offers the heading sizes H1, H2 and H3 as round items added straight to the popup's root layout,
 * and maps each size to its item. Any selection change closes the popup. When a listener is set,
 * it receives the size, and the map is walked so that at most the tapped item stays selected. If
 * the tapped item reports itself deselected, onNothingSelected is sent after onFontSizeSelect.
 */
package com.bratelin.view.editor.pop;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.view.editor.RichEditorAction;
import com.bratelin.view.editor.RichEditorAction.FontSize;
import com.bratelin.view.editor.RichEditorMenuItem;
import com.bratelin.view.editor.RichEditorMenuItem.OnSelectedListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FontSizePickerPopupWindow extends AbsRichEditorActionPopupWindow {
    /**
     * 字体大小选项列表
     */
    private static final FontSize[] FONT_SIZE_ARRAY = new FontSize[]{ FontSize.H1, FontSize.H2, FontSize.H3};
    private LinearLayout mFontSizeContainer;
    OnFontSizeSelectListener onFontSizeSelectListener;
    private FontSize mCurrentFontSize;
    /**
     * The map is built alongside the views and is used only to clear or set each item's selected
     * state.
     */
    private Map<RichEditorAction.FontSize, RichEditorMenuItem> mFontSizeOptionMap;

    public FontSizePickerPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void onContentViewCreated(View parentView) {

        // The root of the inflated layout is cast and used as the row that holds the size items.
        mFontSizeContainer = (LinearLayout) parentView;
        mFontSizeOptionMap = new HashMap<FontSize, RichEditorMenuItem>(FONT_SIZE_ARRAY.length);

        for (final FontSize fontSize : FONT_SIZE_ARRAY) {
            RichEditorMenuItem fontIcon = new RichEditorMenuItem(activity);
            fontIcon.setTag(fontSize);
            fontIcon.setBackgroundShape(RichEditorMenuItem.BackgroundShape.ROUND);
            fontIcon.setIcon("&#x" + fontSize.iconString);
            fontIcon.setOnSelectedListener(new MyFontSizeSelectListener() {
                @Override
                protected void doMoreOnSelected(FontSize fontSize, boolean isSelected) {
                    // The popup closes on every selection change, even without a listener. Only
                    // the callback and the state sync below depend on a listener being set.
                    dismiss();
                    if (onFontSizeSelectListener != null) {
                        // This fontSize is the parameter read from the item's tag, and it shadows
                        // the loop variable. Both hold the same value, because the tag is set from
                        // the loop.
                        onFontSizeSelectListener.onFontSizeSelect(fontSize);
                        updateEditorMenuItemStatus(fontSize, isSelected);
                    }
                }

                // Example: tapping H2 while it reports selected clears H1 and H3 and marks H2. If
                // H2 reports unselected, H1 and H3 are cleared and the listener gets
                // onNothingSelected.
                private void updateEditorMenuItemStatus(FontSize fontSize, boolean isSelected) {
                    Set<FontSize> fontSizesSet = mFontSizeOptionMap.keySet();
                    for (FontSize fs : fontSizesSet) {
                        if (fontSize != fs) {
                            mFontSizeOptionMap.get(fs).setSelected(false);
                        } else {
                            if ((isSelected)) {
                                mFontSizeOptionMap.get(fs).setSelected(isSelected);
                            } else {
                                if (onFontSizeSelectListener != null) {
                                    onFontSizeSelectListener.onNothingSelected();
                                }
                            }
                        }
                    }
                }
            });
            setEditorMenuItemSetting(fontIcon);
            mFontSizeOptionMap.put(fontSize, fontIcon);
            mFontSizeContainer.addView(fontIcon);
        }
    }

    public OnFontSizeSelectListener getOnFontSizeSelectListener() {
        return onFontSizeSelectListener;
    }

    public void setOnFontSizeSelectListener(OnFontSizeSelectListener onFontSizeSelectListener) {
        this.onFontSizeSelectListener = onFontSizeSelectListener;
    }

    public interface OnFontSizeSelectListener extends OnNothingSelectedListener {
        public void onFontSizeSelect(RichEditorAction.FontSize fontSize);
    }

    private abstract class MyFontSizeSelectListener implements OnSelectedListener {

        @Override
        public void onSelected(RichEditorMenuItem richEditorMenuItem) {
            // The size comes from the tag set in onContentViewCreated, so an item without a
            // FontSize tag fails this cast.
            FontSize fontSize = (FontSize) richEditorMenuItem.getTag();
            doMoreOnSelected(fontSize , richEditorMenuItem.isSelected());
        }

        protected abstract void doMoreOnSelected(FontSize fontSize, boolean isSelected);
    }
}
