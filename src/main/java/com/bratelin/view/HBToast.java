/*
 * Static helpers that build and show toasts through the application context, mostly funnelling
 * into the seven-argument showToast, which sets gravity and offsets and can prepend an image.
 * Bottom toasts sit offset pixels up, while centred ones get no offset. The Typeface overload
 * instead prepends an icon-font glyph drawn in the app's common typeface. Built toasts are kept in
 * a static field that later calls overwrite.
 */
package com.bratelin.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.base.App;
import com.bratelin.config.Config;
import com.bratelin.tools.HBUtils;

/**
 * 弹出框的统一管理
 *
 */
public class HBToast {

	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
	public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private static Toast toast;
    /**
     * The vertical offset in pixels for bottom toasts. The glyph toast uses offset minus 10.
     */
    private static final int offset = 60;
    /**
     * 屏幕底部显示toast
     * @param message 信息
     */
    public static void showToast(CharSequence message){
        showToast(App.getAppContext(),message, LENGTH_SHORT, Gravity.BOTTOM, 0, offset, 0);
    }

    /**
     * 显示toast
     * @param message 信息
     */
    public static void showToast(int message){
        // This resource-id overload bypasses the shared helper: it uses default gravity and no
        // icon, and leaves the static field unchanged.
        Toast.makeText(App.getAppContext(), message, LENGTH_SHORT).show();
    }

    /**
     * 显示toast
     * @param show true\false==false ? 不会开启toast
     * @param message 信息
     */
    public static void showToast(boolean show, CharSequence message){
        if(show) showToast(message);
    }

    /**
     * 显示toast
     * @param message 信息
     * @param gravity 显示位置
     */
    public static void showToast(CharSequence message, int gravity){
        // Only CENTER drops the offset. Any other gravity, for example TOP, is pushed offset
        // pixels from its edge.
        if(gravity == Gravity.CENTER){
            showToast(App.getAppContext(), message, Toast.LENGTH_SHORT, gravity, 0, 0, 0);
        }else {
            showToast(App.getAppContext(), message, Toast.LENGTH_SHORT, gravity, 0, offset, 0);
        }
    }

    /**
     * 显示toast
     * @param resId 图标
     * @param message 信息
     */
    public static void showToast(int resId, CharSequence message){
        // Icon toasts are always centred.
        showToast(App.getAppContext(), message, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0, resId);
    }

    /**
     * 显示toast
     * 支持显示字体图标
     * @param showTypeface 字体对象
     * @param message 信息
     */
    public static void showToast(Typeface showTypeface, CharSequence message){
        toast = Toast.makeText(App.getAppContext(), message, LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, offset - 10);
        // The cast requires the default toast view to be a LinearLayout.
        LinearLayout toastView = (LinearLayout) toast.getView();
        TextView glyph = new TextView(App.getAppContext());
        glyph.setTypeface(App.getInstance().getCommnonTypeface());
        // Html.fromHtml turns the enum's HTML character reference into the icon-font character,
        // and the trailing space separates it from the message.
        glyph.setText(Html.fromHtml(showTypeface.getValue()) + " ");
        glyph.setTextColor(Color.WHITE);
        // Screens wider than 1000 pixels get the smaller glyph size.
        if(Config.DeviceInfo.screenWidth>1000)
            glyph.setTextSize(HBUtils.dipToPx(5));
        else
            glyph.setTextSize(HBUtils.dipToPx(8));
        toastView.setOrientation(LinearLayout.HORIZONTAL);
        toastView.setGravity(Gravity.CENTER_VERTICAL);
        // Index 0 puts the glyph before the message text.
        toastView.addView(glyph, 0);
        toast.show();
    }
    public static void showToast(Context context, CharSequence message, int duration, int gravity, int xOffset, int yOffset, int resId){
        toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        // resId 0 means no image. Otherwise the image is inserted at index 0, ahead of the text.
        if(resId != 0) {
            LinearLayout toastView = (LinearLayout) toast.getView();
            ImageView image = new ImageView(context);
            image.setImageResource(resId);
            toastView.addView(image, 0);
        }
        toast.show();
    }
    /**
     * Icon-font glyph codes for the Typeface overload of showToast.
     */
    public enum Typeface{

        SUCCESS("&#xe606"),
        FAIL("&#xe626");

        private String value;

        Typeface(String value){
            this.value = value;
        }

        public String  getValue() {
            return value;
        }
    }
}
