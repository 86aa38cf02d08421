/*
 * Builds home-screen shortcuts that reopen a table, and renders a table's icon into a bitmap. A
 * single shared instance holds the Context passed to init, and every non-static method here reads
 * that context. generateTableShortcut fills a ShortcutInfo with a name, a fixed app icon resource
 * and a launch Intent aimed at WelcomeActivity, then hands it to addShortcut. addShortcut sends
 * the launcher's install broadcast. getTableIcon builds a framed AppIconTextView, sized for the
 * screen density, with getAppIconTextView, and converts that view into a Bitmap.
 */
package com.bratelin.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BratelinGlobalSettings;
import com.bratelin.config.Config;
import com.bratelin.model2.Table;
import com.bratelin.ui.activity.WelcomeActivity;
import com.bratelin.view.htmltextview.AppIconTextView;

public class ShortcutHelper {
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_FROM_ITEM_SHORTCUT = "com.bratelin.intent.action.ITEM.shortcut";
    public static final String ACTION_FROM_TABLE_SHORTCUT = "com.bratelin.intent.action.TABLE.shortcut";
    public static final String ACTION_FROM_SPACE_SHORTCUT = "com.bratelin.intent.action.SPACE.shortcut";
    public static final String ACTION_FROM_SHORTCUT = "com.bratelin.intent.action.shortcut";

    private static final String TAG = "ShortcutHelper";
    private static ShortcutHelper instance = null;
    private Context context;

    /**
     * Creates the shared instance lazily on the first call. The context set by init stays on that
     * instance for every later caller until init is called again.
     */
    public static ShortcutHelper getInstance() {
        if (instance == null) {
            instance = new ShortcutHelper();
        }
        return instance;
    }

    /**
     * 初始化类，如需创建快捷方式，必须先调用此方法。
     *
     * @return ShortcutHelper
     */
    public ShortcutHelper init(Context context) {
        // This context is used for the Toast, the launch Intent, the broadcast and the icon views.
        // Returning this allows chaining, as in
        // getInstance().init(ctx).generateTableShortcut(...).
        this.context = context;
        return this;
    }

    public void generateSpaceShortcut() {

    }

    /**
     * 创建表单级快捷方式
     *
     * @param tableName 表的名字
     */
    public void generateTableShortcut(String tableName, int tableId, String type, boolean fromDataWareHouse, Table.Icon icon) {
        // The confirmation toast is shown before the broadcast is sent. Nothing here waits for or
        // checks the launcher's response.
        Toast.makeText(context, R.string.shortcut_added, Toast.LENGTH_SHORT).show();
        ShortcutInfo shortcutinfo = new ShortcutInfo();
        shortcutinfo.duplicate = true;
        // The launcher icon is this fixed mipmap resource, not a bitmap rendered from the table
        // icon. addShortcut passes it on as an icon resource.
        shortcutinfo.icon = R.mipmap.ic_shortcut_launcher;
        LogUtil.d(TAG, "shortcutinfo.bitmapIcon:= " + shortcutinfo.bitmapIcon);
        shortcutinfo.name = tableName;
        // WelcomeActivity receives ACTION_FROM_TABLE_SHORTCUT along with the extras tableId, type
        // and fromDataWareHouse. These are the same keys AggTableListActivity puts on its
        // ItemListActivity intent, so both paths describe a table the same way.
        Intent tableShortcutIntent = new Intent(context, WelcomeActivity.class);
        tableShortcutIntent.setAction(ACTION_FROM_TABLE_SHORTCUT);
        tableShortcutIntent.putExtra("tableId", tableId);
        tableShortcutIntent.putExtra("type", type);
        tableShortcutIntent.putExtra("fromDataWareHouse", fromDataWareHouse);
        shortcutinfo.intent = tableShortcutIntent;
        addShortcut(context, shortcutinfo);
    }

    private boolean isShortcutExist(int id) {
        BratelinGlobalSettings.StringPreference preference = App.getInstance().getGlobalSettings().SHORTCUT_INSTALL_IDS;
        String installIds = preference.getValue();
        if (!TextUtils.isEmpty(installIds)) {
            if (installIds.contains(String.valueOf(id))) {
                Toast.makeText(context, "快捷方式已存在", Toast.LENGTH_SHORT).show();
                return true;//存在
            }
        }
        return false;
    }

    private void insertShortcutId(int id) {
        StringBuffer sb;
        BratelinGlobalSettings.StringPreference preference = App.getInstance().getGlobalSettings().SHORTCUT_INSTALL_IDS;
        String installIds = preference.getValue();
        if (TextUtils.isEmpty(installIds)) {
            sb = new StringBuffer();
            sb.append(String.valueOf(id)).append(",");
        } else {
            sb = new StringBuffer(installIds);
            sb.append(String.valueOf(id)).append(",");

        }
        preference.setValue(sb.toString());
    }

    /**
     * Builds the legacy INSTALL_SHORTCUT broadcast from three fields of ShortcutInfo: name, icon
     * and intent. Because the method is static, it uses the context argument rather than the
     * stored one.
     */
    public static void addShortcut(Context context, ShortcutInfo shortcutInfo) {
        Intent addShortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutInfo.name);
        // fromContext resolves the id against the context's package, so shortcutInfo.icon must be
        // a drawable or mipmap resource of this app.
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, shortcutInfo.icon);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutInfo.intent);
        context.sendBroadcast(addShortcutIntent);
    }

    /**
     * 获取icon图片
     *
     * @param icon
     */
    public Bitmap getTableIcon(Table.Icon icon) {
        // Lays out the view built by getAppIconTextView and converts it to a Bitmap through
        // BitmapUtils. The bitmap's size therefore follows the density-based minimum size set on
        // the frame.
        View iconView = getAppIconTextView(icon);
        Bitmap bitmap = BitmapUtils.convertViewToBitmap(iconView);
        context.getResources();
        return bitmap;
    }

    @NonNull
    private View getAppIconTextView(Table.Icon icon) {
        //准备创建
        //判断设备密度，不同密度下生成不同大小的快捷方式
        int density = HBUtils.getDensity(context);
        LogUtil.d(TAG, "density = " + density);
        int sizeDP;//单位dp，内部会自行转换
        // Maps the density bucket to a square icon size in dp. For example, DENSITY_XHIGH gives
        // 96dp and DENSITY_XXXHIGH gives 192dp. Any density not listed here, such as an in-between
        // value, falls to the default of 48dp.
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                sizeDP = 48;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sizeDP = 72;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                sizeDP = 96;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                sizeDP = 144;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                sizeDP = 192;
                break;
            default:
                sizeDP = 48;
                break;
        }
        int iconSize = HBUtils.dipToPx(sizeDP);
        LogUtil.d(TAG, "iconSize : " + iconSize);
        FrameLayout frame = new FrameLayout(context);
        // Only a minimum size is set here, so the frame is at least iconSize on each side when it
        // is measured for the bitmap.
        frame.setMinimumHeight(iconSize);
        frame.setMinimumWidth(iconSize);
        frame.setBackgroundResource(R.drawable.bg_rectangle_white_shortcut);
        AppIconTextView appTextView = new AppIconTextView(context);
        appTextView.setGravity(Gravity.CENTER);
        appTextView.setTextColor(Color.WHITE);
        appTextView.setBackgroundResource(R.drawable.bg_rectangle_app_frame);
        // The "&#xe" prefix is added back here. AggTableEditActivity strips the same prefix when
        // it stores an icon id.
        String iconId = "&#xe" + icon.getId();
        appTextView.setIcon(iconId);
        appTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        //获取appTextView的背景
        GradientDrawable gd = (GradientDrawable) appTextView.getBackground();
        String iconColor = icon.getColor();
        gd.setColor(Config._getIconColor(iconColor));
        frame.addView(appTextView);
        // The text view fills the frame minus a 2dp margin on every side, so a 2dp ring of the
        // frame's own background shows around the colored icon.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = HBUtils.dipToPx(2);
        lp.setMargins(margin, margin, margin, margin);
        lp.gravity = Gravity.CENTER;
        appTextView.setLayoutParams(lp);
        return frame;
    }


    /**
     * Non-static holder for one shortcut's data. addShortcut reads name, icon and intent from it.
     */
    class ShortcutInfo {
        Intent intent;
        String name;
        int icon;
        Bitmap bitmapIcon;
        boolean duplicate;
    }
}
