/*
 * A popup menu with two icon-and-label rows inflated from a layout, forwarding row taps to the
 * listener set through setOnPopupListener. The constructor finds the views, hides the first row,
 * sets icon-font glyphs and attaches the click handlers. It then sizes the window to half the
 * display width plus 50, makes it focusable with a transparent background, and dismisses it when a
 * touch is released above pop_layout2. The click handlers read the listener only when tapped, so
 * it can be set after construction.
 */
package com.bratelin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;

public class ItemMorePopupWindow extends PopupWindow {

    private ItemMorePopupwindowListener listener;
    private View mMenuView;
    private Context mContext;
    private LinearLayout item01, item02;
    private TextView icon1, icon2, name1, name2;

    public ItemMorePopupWindow(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mMenuView = inflater.inflate(R.layout.item_more_popupwindow, null);

        item01 = (LinearLayout) mMenuView.findViewById(R.id.popupwindow_item01);
        item02 = (LinearLayout) mMenuView.findViewById(R.id.popupwindow_item02);
        icon1 = (TextView) mMenuView.findViewById(R.id.popupwindow_item01_icon);
        icon2 = (TextView) mMenuView.findViewById(R.id.popupwindow_item02_icon);
        name1 = (TextView) mMenuView.findViewById(R.id.popupwindow_item01_name);
        name2 = (TextView) mMenuView.findViewById(R.id.popupwindow_item02_name);

        // Only the second row is shown, so onClick1 cannot fire unless item01 is made visible
        // again.
        item01.setVisibility(View.GONE);
        icon1.setTypeface(App.getInstance().getCommnonTypeface());
        // The glyph codes are HTML character references, shown in the app's icon font.
        icon1.setText(Html.fromHtml("&#xe62a"));
        icon2.setTypeface(App.getInstance().getCommnonTypeface());
        icon2.setText(Html.fromHtml("&#xe653"));

        // 设置按钮监听
        setListener();
        // 设置弹出窗体的View
        context.getWindowManager().getDefaultDisplay().getHeight();
        // Width example: a display 1080 pixels wide gives a popup width of 590.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(w/2 + 50);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.header_style);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout2 within mMenuView marks where the panel starts, so a
                // release at a smaller y counts as a tap outside it.
                int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, whether or not it
                // dismisses the popup.
                return true;
            }
        });
    }

    public void setOnPopupListener(ItemMorePopupwindowListener l) {
        listener = l;
    }

    private void setListener() {
        item01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The null check makes taps do nothing until a listener is set.
                if (listener != null) listener.onClick1();
            }
        });
        item02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onClick2();
            }
        });
    }

    public interface ItemMorePopupwindowListener {

       public  void onClick1();

        public void onClick2();
    }

}
