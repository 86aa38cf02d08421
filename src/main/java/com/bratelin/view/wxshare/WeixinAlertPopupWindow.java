/*
 * Pops up a small card beside an anchor view and reports a tap on it through OnClickWeixinPopup.
 * show builds a new view and PopupWindow whenever none is showing and places it from the anchor's
 * screen position; dismiss closes it only while it is showing. The context must be an Activity,
 * since the constructor casts it.
 */
package com.bratelin.view.wxshare;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;

public class WeixinAlertPopupWindow {
    private PopupWindow mPopupWindow;
    private Context mContext;
    private Activity activity;

    private OnClickWeixinPopup mOnClickWeixinPopup;

    public WeixinAlertPopupWindow(Context context,OnClickWeixinPopup onClickWeixinPopup) {
        mContext = context;
        activity = (Activity) mContext;
        mOnClickWeixinPopup = onClickWeixinPopup;
    }

    public void show(View anchor) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.pop_space_member_weixin, null);
            TextView weixinIcon = (TextView) view.findViewById(R.id.weixin_icon);
            CardView cardView = (CardView) view.findViewById(R.id.weixin);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickWeixinPopup.onClickWeixinPopup();
                }
            });
            weixinIcon.setTypeface(App.getInstance().getCommnonTypeface());
            weixinIcon.setText(Html.fromHtml("&#xe63d"));
            // false makes the popup non-focusable.
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,false);
            int xoff = 0;
            int yoff = 0;
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Integer offsets from the anchor's top-left: an anchor at (100, 400) sized 80 by 40
            // gives xoff 100 + 240/8 = 130 and yoff 400 + 10 = 410.
            xoff = location[0] + anchor.getWidth()*3/8;//计算xoff
            yoff = location[1] + anchor.getHeight()/4;
            // Checked after the popup is created; when the activity is finishing, the popup is
            // stored but never shown, so the next show builds another one.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,xoff,yoff);
        }

    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnClickWeixinPopup {
        void onClickWeixinPopup();
    }
}
