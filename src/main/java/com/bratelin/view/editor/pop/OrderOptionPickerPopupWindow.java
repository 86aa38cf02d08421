/*
 * Shows the ORDER and SEQUENCE options as round items in the popup's root layout, keyed by value
 * in a map. Any selection change dismisses the popup. With a listener set, it hears the chosen
 * value, and the map is walked so that only that item can stay selected. If the tapped item
 * reports itself deselected, the listener is also sent onNothingSelected.
 */
package com.bratelin.view.editor.pop;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.bratelin.view.editor.RichEditorAction.FontOrder;
import com.bratelin.view.editor.RichEditorMenuItem;
import com.bratelin.view.editor.RichEditorMenuItem.OnSelectedListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OrderOptionPickerPopupWindow extends AbsRichEditorActionPopupWindow {
    /**
     * 字体排列选项列表
     */
    private static final FontOrder[] FONT_ORDER_ARRAY = new FontOrder[]{FontOrder.ORDER, FontOrder.SEQUENCE};
    private LinearLayout mFontOrderContainer;

    private OnOrderOptionSelectListener onOrderOptionSelectListener;

    /**
     * The map is populated in the same loop that adds each item, and is consulted only to update
     * the items' selected state.
     */
    private Map<FontOrder, RichEditorMenuItem> mFontOrderOptionMap;

    public OrderOptionPickerPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void onContentViewCreated(View parentView) {

        // The root of the shared layout serves directly as the row for these items.
        mFontOrderContainer = (LinearLayout) parentView;
        mFontOrderOptionMap = new HashMap<FontOrder, RichEditorMenuItem>(FONT_ORDER_ARRAY.length);

        for (final FontOrder fontOrder : FONT_ORDER_ARRAY) {
            RichEditorMenuItem fontIcon = new RichEditorMenuItem(activity);
            fontIcon.setBackgroundShape(RichEditorMenuItem.BackgroundShape.ROUND);
            fontIcon.setTag(fontOrder);
            fontIcon.setOnSelectedListener(new MyOrderOptionItemSelectedListener() {

                @Override
                protected void doMoreOnSelected(FontOrder fontOrder, boolean isSelected) {
                    // The popup is dismissed before the listener check, so it closes even when no
                    // listener is set.
                    dismiss();
                    if (onOrderOptionSelectListener != null) {
                        // The fontOrder parameter comes from the tag and shadows the loop's
                        // fontOrder. The two hold the same value.
                        onOrderOptionSelectListener.onOrderOptionSelect(fontOrder);
                        updateEditorMenuItemStatus(fontOrder, isSelected);
                    }
                }

                // Example: tapping SEQUENCE while it reports selected clears ORDER and marks
                // SEQUENCE. If it reports unselected, ORDER is cleared and onNothingSelected
                // follows the onOrderOptionSelect call.
                private void updateEditorMenuItemStatus(FontOrder fontOrder, boolean isSelected) {
                    Set<FontOrder> fontOrderSet = mFontOrderOptionMap.keySet();
                    for (FontOrder fo : fontOrderSet) {
                        if (fontOrder != fo) {
                            mFontOrderOptionMap.get(fo).setSelected(false);
                        } else {
                            if ((isSelected)) {
                                mFontOrderOptionMap.get(fo).setSelected(isSelected);
                            } else {
                                if (onOrderOptionSelectListener != null) {
                                    onOrderOptionSelectListener.onNothingSelected();
                                }
                            }
                        }
                    }
                }
            });
            fontIcon.setIcon("&#x" + fontOrder.iconString);
            setEditorMenuItemSetting(fontIcon);
            mFontOrderOptionMap.put(fontOrder, fontIcon);
            mFontOrderContainer.addView(fontIcon);
        }
    }

    public OnOrderOptionSelectListener getOnOrderOptionSelectListener() {
        return onOrderOptionSelectListener;
    }

    public void setOnOrderOptionSelectListener(OnOrderOptionSelectListener onOrderOptionSelectListener) {
        this.onOrderOptionSelectListener = onOrderOptionSelectListener;
    }

    public interface OnOrderOptionSelectListener extends OnNothingSelectedListener {
        public void onOrderOptionSelect(FontOrder order);
    }

    private abstract class MyOrderOptionItemSelectedListener implements OnSelectedListener {

        @Override
        public void onSelected(RichEditorMenuItem richEditorMenuItem) {
            // The tag set in onContentViewCreated holds the FontOrder, so any item given this
            // listener must carry one, or the cast fails.
            FontOrder fontOrder = (FontOrder) richEditorMenuItem.getTag();
            doMoreOnSelected(fontOrder, richEditorMenuItem.isSelected());
        }

        protected abstract void doMoreOnSelected(FontOrder fontOrder, boolean isSelected);
    }
}
