/*
 * Builds and shows a guiding tooltip popup next to an anchor view. Builder collects the text from
 * a string resource, the style and an offset flag. create() makes the window and runs
 * buildPopupWindow(), which sizes it from the text length and inflates either the arrow layout or
 * the plain layout. show() places it in screen coordinates relative to the anchor, and dismiss()
 * drops the window so isShowing() then reports false.
 */
package com.bratelin.view.guidingpop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;

public class GuidingPopUpWindow {

	public GuidingPopUpWindow(Context context) {
		this.context = context;
		// Pixel width of one 14sp character, the unit used to size the arrow popup.
		SINGLE_TEXT_PIXEL = GuidingPopUpWindow.sp2px(context, 14);
	}

	/** 最大显示12个字符,超过12个则换行 */
	public static final int MAX_CONTENT_LENGTH = 12;
	public static final int SIMPLE_POP_WIDTH = 220;
	/**
	 * Set to 34dp only for the plain style; it stays 0 for the arrow style and is used when
	 * placing to the LEFT.
	 */
	public int SIMPLE_POP_HEIGHT = 0;
	public static final int SIMPLE_POP_MARGIN = 15;

	public static final int STYLE_WITH_ARROW = 0;
	public static final int STYLE_WITHOUT_ARROW = 1;

	private Context context;
	private String content;
	private float width, height, x, y;
	private GuidingParams P;
	private LayoutInflater inflater;
	private TextView mGuidingPopContent;
	private int SINGLE_TEXT_PIXEL = 0;
	public PopupWindow mPopupWindow;
	private ImageView arrow;
	private View view;

	public GuidingPopUpWindow(Context context, GuidingParams P) {
		this(context);
		this.P = P;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Rounds to the nearest pixel: 14sp at scaledDensity 3 is 42 + 0.5, truncated to 42.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 构建pop
	 */
	private GuidingPopUpWindow buildPopupWindow() {
		// Caps the text at 12 characters and adds 1.5 characters of padding. At 42px per
		// character, 20 characters gives 504 + 63 = 567px, and 5 characters gives 210 + 63 =
		// 273px.
		if (P.content.length() >= MAX_CONTENT_LENGTH) {
			width = (float) (SINGLE_TEXT_PIXEL * MAX_CONTENT_LENGTH + SINGLE_TEXT_PIXEL * 1.5);
		} else {
			width = (float) (P.content.length() * SINGLE_TEXT_PIXEL + SINGLE_TEXT_PIXEL * 1.5);
		}

		// Only the arrow style uses the computed width for the window. The plain style uses a
		// fixed 220 x 34dp, and width is then used only for placement in show().
		if (P.guidingStyle == STYLE_WITH_ARROW) {
			view = inflater.inflate(R.layout.pop_guiding_with_arrow, null, true);
			arrow = (ImageView) view.findViewById(R.id.arrow);
			mPopupWindow = new PopupWindow(view, (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// The plain style requires an Activity context. It inflates against the decor view
			// without attaching, so the root's layout params are resolved.
			View dv = ((Activity)context).getWindow().getDecorView();
			view = inflater.inflate(R.layout.pop_guiding, (ViewGroup) dv, false);
			SIMPLE_POP_HEIGHT = HBUtils.dipToPx(34);
			mPopupWindow = new PopupWindow(view, SIMPLE_POP_WIDTH, SIMPLE_POP_HEIGHT);
		}
		mGuidingPopContent = (TextView) view.findViewById(R.id.tv_guiding_popup_content);
		mGuidingPopContent.setText(P.content);
		content = P.content;
		return this;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Only the arrow style sets arrow; other styles have no arrow to move.
	 */
	public void updateArrowLocation(int locationDirection) {
		if (arrow == null) {
			return;
		}
		// The arrow's parent must be a FrameLayout, and locationDirection is a Gravity value.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrow.getLayoutParams();
		lp.gravity = locationDirection;
		arrow.setLayoutParams(lp);
	}

	public void show(View view, Direction popDirection, int locationDirection) {
		if (view == null || context == null) {
			return;
		}
		// Casting the context assumes an Activity; a finishing Activity gets no popup.
		Activity activity = (Activity) context;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		x = 0;
		y = 0;
		int[] location = new int[2];
		int[] midLocation = new int[2];
		view.getLocationOnScreen(location);
		midLocation[0] = location[0] + view.getWidth() / 2;
		midLocation[1] = location[1];

		switch (popDirection) {
		case BOTTOM:
			updateArrowLocation(locationDirection);
			// An anchor at the left edge puts the popup at half the anchor's width. Otherwise the
			// popup is centred on the anchor: 100 - 273/2 + 80/2 = 3.5, drawn at 3.
			if (location[0] == 0) {
				x = view.getWidth() / 2F;
			} else {
				x = location[0] - width / 2 + view.getWidth() / 2F;
			}
			// The top of the popup lines up with the anchor's bottom edge.
			y = location[1] + view.getHeight();
			break;
		case TOP:

			break;
		case LEFT:
			updateArrowLocation(locationDirection);
			x = location[0] - width / 2 + view.getWidth() / 2F;
			// Drops the popup by the absolute gap between half the anchor's measured height and
			// half the popup height.
			y = location[1]
					+ Math.abs(view.getMeasuredHeight() / 2 - SIMPLE_POP_HEIGHT / 2);
			break;
		case RIGHT:

			break;
		}
		// The offset moves the popup 16dp to the left after placement.
		if(P.needOffset){
		    x = x - HBUtils.dipToPx(16);
		}
		// With NO_GRAVITY, x and y are absolute screen coordinates.
		mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) x, (int) y);
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	public enum Direction {
		BOTTOM, LEFT, RIGHT, TOP
	}

	/**
	 * Package-private fields filled in by Builder and read once by buildPopupWindow().
	 */
	public static class GuidingParams {
		String content;
		int guidingStyle;
		boolean needOffset = false;
	}

	public static class Builder {
		private GuidingParams params;
		private GuidingPopUpWindow mGuidingPopupWindow;
		private Context context;

		public Builder(Context context) {
			this.context = context;
			params = new GuidingParams();
		}

		public Builder setStyle(int style) {
			params.guidingStyle = style;
			return this;
		}
		
		/**
		 * @param isNeedOffset 是否需要进行偏移
		 */
		public Builder setNeeOffset(boolean isNeedOffset){
		    params.needOffset = isNeedOffset;
		    return this;
		}

		public Builder setContent(int resid) {
			params.content = context.getResources().getString(resid);
			return this;
		}

		/**
		 * The Builder keeps the last created popup, so its dismiss() and isShowing() act on that
		 * instance.
		 */
		public GuidingPopUpWindow create() {
			mGuidingPopupWindow = new GuidingPopUpWindow(context, params);
			mGuidingPopupWindow = mGuidingPopupWindow.buildPopupWindow();
			return mGuidingPopupWindow;
		}

		public void dismiss() {
			if (mGuidingPopupWindow != null) {
				mGuidingPopupWindow.dismiss();
			}
		}

		public boolean isShowing() {
			if (mGuidingPopupWindow != null) {
				return mGuidingPopupWindow.isShowing();
			}
			return false;
		}

	}
}
