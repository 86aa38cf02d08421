/*
 * Horizontally scrolling rich-text toolbar. init inflates rich_editor_menu into this view, finds
 * nine RichEditorMenuItem views, tags each with its RichEditorAction and registers this view as
 * their selection listener. When an item is clicked it toggles its own selected state first, then
 * onSelected forwards the item, the action read back from its tag and the new state to one
 * OnEditorMenuItemSelectedListener.
 */
package com.bratelin.view.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.bratelin.R;

public class HorizontalEditorMenuView extends HorizontalScrollView implements RichEditorMenuItem.OnSelectedListener {

    private RichEditorMenuItem mFontColorEditorMenuItem;
    private RichEditorMenuItem mFontSizeEditorMenuItem;
    private RichEditorMenuItem mFontBoldEditorMenuItem;
    private RichEditorMenuItem mFontUnderLineEditorMenuItem;
    private RichEditorMenuItem mFontPicEditorMenuItem;
    private RichEditorMenuItem mFontSequenceEditorMenuItem;
    private RichEditorMenuItem mFontLeftEditorMenuItem;
    private RichEditorMenuItem mFontQuoteEditorMenuItem;
    private RichEditorMenuItem mFontStrikeEditorMenuItem;

    /**
     * Single outside listener; while it is null, clicks still toggle the items but nothing is
     * forwarded.
     */
    private OnEditorMenuItemSelectedListener onEditorMenuItemSelectedListener;

    public HorizontalEditorMenuView(Context context) {
        super(context);
        init(null, 0);
    }

    public HorizontalEditorMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HorizontalEditorMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Called by every constructor. Each findViewById result is cast and used at once, so the
     * inflated layout must contain all nine ids as RichEditorMenuItem views.
     */
    private void init(AttributeSet attrs, int defStyle) {
        View.inflate(getContext(), R.layout.rich_editor_menu, this);
        mFontColorEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_color);
        // The tag is the only link from an item to its action; onSelected casts it back to
        // RichEditorAction, so any other tag on these items would fail there.
        mFontColorEditorMenuItem.setTag(RichEditorAction.FONT_COLOR);

        mFontSizeEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_size);
        mFontSizeEditorMenuItem.setTag(RichEditorAction.FONT_SIZE);

        mFontBoldEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_bold);
        mFontBoldEditorMenuItem.setTag(RichEditorAction.FONT_BOLD);

        mFontUnderLineEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_underline);
        mFontUnderLineEditorMenuItem.setTag(RichEditorAction.FONT_UNDERLINE);

        mFontPicEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_pic);
        mFontPicEditorMenuItem.setTag(RichEditorAction.PIC);
        // setSelectable only changes a flag, so the picture item's selector styling first appears
        // at its next setSelected call, which its first click makes; from then on it shows the
        // pressed-state selector instead of the selected background.
        mFontPicEditorMenuItem.setSelectable(false);

        mFontSequenceEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_sequence);
        mFontSequenceEditorMenuItem.setTag(RichEditorAction.FONT_SEQUENCE);

        mFontLeftEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_left);
        mFontLeftEditorMenuItem.setTag(RichEditorAction.FONT_LEFT);

        mFontQuoteEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_quote);
        mFontQuoteEditorMenuItem.setTag(RichEditorAction.FONT_QUOTE);

        mFontStrikeEditorMenuItem = (RichEditorMenuItem) findViewById(R.id.editor_menu_font_strikeout);
        mFontStrikeEditorMenuItem.setTag(RichEditorAction.FONT_STRIKE);

        mFontColorEditorMenuItem.setOnSelectedListener(this);
        mFontSizeEditorMenuItem.setOnSelectedListener(this);
        mFontBoldEditorMenuItem.setOnSelectedListener(this);
        mFontUnderLineEditorMenuItem.setOnSelectedListener(this);
        mFontPicEditorMenuItem.setOnSelectedListener(this);
        mFontSequenceEditorMenuItem.setOnSelectedListener(this);
        mFontLeftEditorMenuItem.setOnSelectedListener(this);
        mFontQuoteEditorMenuItem.setOnSelectedListener(this);
        mFontStrikeEditorMenuItem.setOnSelectedListener(this);
    }

    @Override
    public void onSelected(RichEditorMenuItem richEditorMenuItem) {
        if (onEditorMenuItemSelectedListener != null) {
            // The listener's boolean result is ignored here.
            onEditorMenuItemSelectedListener.onEditorMenuItemSelected(richEditorMenuItem, (RichEditorAction) richEditorMenuItem.getTag(), richEditorMenuItem.isSelected());
        }
    }

    public OnEditorMenuItemSelectedListener getOnEditorMenuItemSelectedListener() {
        return onEditorMenuItemSelectedListener;
    }

    public void setOnEditorMenuItemSelectedListener(OnEditorMenuItemSelectedListener onEditorMenuItemSelectedListener) {
        this.onEditorMenuItemSelectedListener = onEditorMenuItemSelectedListener;
    }

    /**
     * Only the font-colour item gets the colour; once it is non-zero that item keeps it whether
     * selected or not.
     */
    public void setDefaultTextColor(int defaultTextColor) {
        mFontColorEditorMenuItem.setDefaultTextColor(defaultTextColor);
    }

    public interface OnEditorMenuItemSelectedListener {
        boolean onEditorMenuItemSelected(RichEditorMenuItem menuItem, RichEditorAction action, boolean isSelected);
    }
}
