/*
 * Shows a small non-focusable popup holding one card near an anchor view and passes taps on the
 * card to the callback given to the constructor. show builds and displays a new popup only when
 * none is currently showing, and dismiss closes it only if it is showing.
 */
package com.bratelin.view;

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

public class WeixinAlertPopupWindow{
	public interface OnClickWeixinPopup{
		public void onClickWeixinPopup();
	}

	private PopupWindow mPopupWindow;
	private Context mContext;
	private OnClickWeixinPopup mOnClickWeixinPopup;

	public WeixinAlertPopupWindow(Context c, OnClickWeixinPopup onClickWeixinPopup){
		mContext = c;
		mOnClickWeixinPopup = onClickWeixinPopup;
	}

	public void show(View anchor){
		// Calling show while the popup is visible does nothing, so at most one is on screen.
		if(mPopupWindow == null || !mPopupWindow.isShowing()){
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_space_member_weixin, null);
			TextView weixinIcon = (TextView) contentView.findViewById(R.id.weixin_icon);

			CardView cardView = (CardView) contentView.findViewById(R.id.weixin);
			cardView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					mOnClickWeixinPopup.onClickWeixinPopup();
				}
			});

			// 设置字体
			weixinIcon.setTypeface(App.getInstance().getCommnonTypeface());
			weixinIcon.setText(Html.fromHtml("&#xe63d"));

			// The last argument false makes the popup non-focusable.
			mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			// 获取控件位置
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// Offsets are fractions of the anchor size: for an anchor at (100, 200) sized 400x80,
			// the popup goes to x = 100 + 150 = 250 and y = 200 + 20 = 220.
			int locationXCenter = location[0] + anchor.getWidth() * 3 / 8;
			int locationYTop = location[1] + anchor.getHeight() / 4;
			// 弹出窗体
			mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, locationXCenter, locationYTop);

		}
	}

	public void dismiss(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
}
