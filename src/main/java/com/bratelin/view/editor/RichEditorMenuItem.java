/*
 * Toolbar icon text view that toggles a selected flag on each click and restyles itself. onClick
 * flips the flag through setSelected, which for a selectable item applies the BackgroundShape
 * drawable when selected and clears the background otherwise, then reports the item to its
 * OnSelectedListener.
 */
package com.bratelin.view.editor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.bratelin.R;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class RichEditorMenuItem extends CommonIconTextView implements View.OnClickListener {

    private boolean selected;
    private OnSelectedListener onSelectedListener;
    /**
     * 0 means no default colour has been set, so a colour whose int value is 0 cannot serve as a
     * default.
     */
    private int defaultTextColor = 0;
    private BackgroundShape backgroundShape = BackgroundShape.OVAL;
    private boolean isSelectable = true;

    public RichEditorMenuItem(Context context) {
        super(context);
        init();
    }

    public RichEditorMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RichEditorMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setBackgroundShape(BackgroundShape backgroundShape) {
        this.backgroundShape = backgroundShape;
    }

    private void init() {
        // Skipped in the layout editor preview, so previews get neither the initial styling nor
        // the click listener.
        if (!isInEditMode()) {
            setSelected(false);
            setOnClickListener(this);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (isSelectable) {
            setBackgroundResource(selected ? backgroundShape.value :0);
            // Without a default colour the text is white when selected and gray otherwise; with
            // one, the text stays that colour in both states.
            if (defaultTextColor == 0) {
                setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.gray_858E99));
            }else{
                setTextColor(defaultTextColor);
            }
        } else {
            // Non-selectable items ignore the flag for styling and use the drawable and colour
            // selectors instead.
            setBackgroundResource(R.drawable.bg_rich_editor_menu_item_selector);
            setTextColor(getResources().getColorStateList(R.color.rich_editor_menu_item_text_selector_color));
        }
    }

    public void setSelectable(boolean selectable){
        isSelectable = selectable;
    }

    public boolean isSelectable(){
        return isSelectable;
    }

    public void setDefaultTextColor(int color){
        defaultTextColor = color;
        setTextColor(defaultTextColor);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public OnSelectedListener getOnSelectedListener() {
        return onSelectedListener;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public void onClick(View v) {
        if (selected) {
            setSelected(false);
            selected = false;
        } else {
            setSelected(true);
            selected = true;
        }

        if (onSelectedListener != null) {
            // v is this item, since init registers the item as its own click listener.
            onSelectedListener.onSelected((RichEditorMenuItem) v);
        }
    }

    public static interface OnSelectedListener {
        void onSelected(RichEditorMenuItem richEditorMenuItem);
    }


    /**
     * Each constant holds the drawable resource used as the selected background.
     */
    public static enum BackgroundShape {
        ROUND(R.drawable.bg_editor_rectangle_frame),
        OVAL(R.drawable.bg_editor_oval_frame);

        private BackgroundShape(int value) {
            this.value = value;
        }

        public int value;
    }
}
