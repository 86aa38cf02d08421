/*
 * Base for the editor's small toolbar popups. The constructor inflates one shared picker layout
 * and wraps it in a PopupWindow with wrap-content width and a fixed minimum height. It applies the
 * touch settings, then passes the inflated view to the subclass hook, where each picker adds its
 * own options. show toggles the window above an anchor view. The layout helpers give every option
 * the same square size, margin and text settings.
 */
package com.bratelin.view.editor.pop;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.editor.RichEditorMenuItem;

public abstract class AbsRichEditorActionPopupWindow {
    /**
     * Each option is a square of this size, used for both the width and the height of its layout
     * params.
     */
    public static final int RICH_ACTION_ITEM_HEIGHT = HBUtils.dipToPx(28);
    public static final int POPUP_WINDOW_MIN_HEIGHT = HBUtils.dipToPx(40);
    private static final int POP_LEFT_MARGIN = HBUtils.dipToPx(3);
    private View mParentlayout;
    private PopupWindow.OnDismissListener onDismissListener;
    protected Activity activity;
    private PopupWindow                   mPopupWindow;

    public AbsRichEditorActionPopupWindow(Activity activity) {
        super();
        this.activity = activity;
        mParentlayout = LayoutInflater.from(activity).inflate(R.layout.pop_layout_rich_editor_action_picker, null);
        mPopupWindow = new PopupWindow(mParentlayout, ViewGroup.LayoutParams.WRAP_CONTENT,
        POPUP_WINDOW_MIN_HEIGHT);
        initializePopSetting();
        // The hook runs inside this constructor, before the subclass's field initializers. A field
        // assigned in the hook must have no initializer, or the initializer would overwrite the
        // value after super() returns.
        onContentViewCreated(mParentlayout);
    }

    private final void initializePopSetting() {
        // 设置可触
        mPopupWindow.setTouchable(true);
        // Taps outside the window are delivered to it, and a background drawable is set alongside
        // this setting.
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        // The listener is stored in a field so the getter can return it, and is also handed to the
        // PopupWindow, which calls it on dismissal.
        mPopupWindow.setOnDismissListener(onDismissListener);
    }

    protected abstract void onContentViewCreated(View parentView);

    public void show(View anchor) {
        // A second call while the window is visible only dismisses it. Otherwise the window is
        // placed 3dp right of the anchor's left edge and above the anchor's top by its height plus
        // a third of that height. For a 120 px height and an anchor top at 900, y = 900 - 120 - 40
        // = 740.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + POP_LEFT_MARGIN, location[1]
                    - mPopupWindow.getHeight() - mPopupWindow.getHeight() / 3);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public LinearLayout.LayoutParams getRichItemLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RICH_ACTION_ITEM_HEIGHT, RICH_ACTION_ITEM_HEIGHT);
        lp.rightMargin = HBUtils.dipToPx(3);
        return lp;
    }

    /**
     * A null item is ignored. Otherwise the item gets text size 25, the square layout params and
     * centered content.
     */
    public void setEditorMenuItemSetting(RichEditorMenuItem fontIcon) {
        if (fontIcon != null) {
            fontIcon.setTextSize(25);
            fontIcon.setLayoutParams(getRichItemLayoutParams());
            fontIcon.setGravity(Gravity.CENTER);
        }
    }

    public enum Type {
        Color , FontPosition , FontSize , FontOrder
    }
}
