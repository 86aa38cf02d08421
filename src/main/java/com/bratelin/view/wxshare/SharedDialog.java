/*
 * Builds a share sheet pinned to the bottom of the screen at full width, with share targets in a
 * grid. createDialog inflates the layout and turns the SharePlatForm constants into SharedApp
 * entries through initData. It then lets onViewCreated attach the grid adapter and item handler,
 * and sizes and animates the window. The shareType chosen at construction decides whether the
 * clipboard entry appears. A grid tap goes to the SharedAppClickListener with the SharedApp at
 * that position; the listener may be set after construction because it is read at tap time.
 */
package com.bratelin.view.wxshare;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    protected AlertDialog mDialog;

    private AlertDialog.Builder builder;

    private View mRootView;

    private Context mContext;

    private ArrayList<SharedApp> mSharedAppList;

    private String[] mSharedAppName;

    private SharedAppClickListener listener = null;

    /**
     * Position in the built list that initData marks selected; 0 marks the first entry.
     */
    private int mSelectedIconIndex = 0;

    /**
     * Icon entity strings passed to CommonIconTextView.setIcon; SharePlatForm picks them by index,
     * so reordering this array changes which icon each platform shows.
     */
    public static final String SHARED_APP_ICON[] = {"&#xe63d", "&#xe93f", "&#xe940", "&#xe945", "&#xe944"};

    private int[] mSharedAppColor = new int[]{R.color.shared_app_color1, R.color.shared_app_color2, R.color.shared_app_color3, R.color.shared_app_color5, R.color.shared_app_color6};

    public static enum Type {
        wechat, wechat_friend, qq, weibo, copy, browser
    }

    /**
     * Only SHARING_TYPE_PART changes behaviour; this value, the default 0 and any other int all
     * give the full list.
     */
    public static final int SHRARING_TYPE_ALL = 100;

    public static final int SHARING_TYPE_PART = 101;

    private int shareType = 0;

    /**
     * Leaves shareType at 0, so the clipboard entry is listed.
     */
    public SharedDialog(Context context) {
        super();
        mContext = context;
        createDialog();
    }

    /**
     * shareType is assigned before createDialog because initData reads it while building the list.
     */
    public SharedDialog(Context context, int shareType) {
        this.mContext = context;
        this.shareType = shareType;
        createDialog();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public void createDialog() {
        builder = new AlertDialog.Builder(mContext, R.style.Theme_AppIconMultifunctionInput_Dialog);
        mRootView = View.inflate(mContext, getLayoutId(), null);

        mSharedAppName = mContext.getResources().getStringArray(R.array.shared_sdk_app_name);
        // The list must exist before onViewCreated, since the adapter and the click handler both
        // use mSharedAppList.
        mSharedAppList = initData();
        onViewCreated(mRootView);
        builder.setView(mRootView);
        mDialog = builder.create();
        // The window exists once create() has run; clearing the decor view's padding lets the
        // MATCH_PARENT width reach both screen edges.
        Window win = mDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.Animation_DialogWindow);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        mDialog.setOnDismissListener(this);
    }

    protected void onViewCreated(View mRootView) {
        //选择方式
        GridView gv = (GridView) mRootView.findViewById(R.id.gridview_shared_app);
        gv.setAdapter(new GridViewAdapter(mContext, mSharedAppList));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position indexes the same list the adapter shows, so under SHARING_TYPE_PART
                    // position 3 is the browser entry, not the clipboard.
                    listener.onSharedAppClick(parent, view, position, mSharedAppList.get(position));
                }
            }
        });
    }

    public void setOnItemClickListener(SharedAppClickListener l) {
        listener = l;
    }

    /**
     * Ids come from the loop index over all constants, not from the list position: with
     * SHARING_TYPE_PART the browser entry has id 4 but sits at position 3.
     */
    private ArrayList<SharedApp> initData() {
        ArrayList<SharedApp> data = new ArrayList<>();

        SharePlatForm[] platForms =  SharePlatForm.values();

        for (int i = 0; i < platForms.length; i++) {
            SharePlatForm platForm = platForms[i];
            // partial sharing offers no clipboard option
            if(shareType==SHARING_TYPE_PART && platForm == SharePlatForm.CLIPBOARD){
            }else{
                SharedApp sharedApp = new SharedApp();
                sharedApp.setId(i);
                sharedApp.setAppIcon(platForm.icon);//icon
                sharedApp.setAppColor(platForm.colorId);//icon color
                sharedApp.setType(platForm.type);
                sharedApp.setName(platForm.name);
                data.add(sharedApp);
            }
        }

        // At least four platforms survive the filtering, so index 0 always exists and the WeChat
        // session entry is marked selected.
        data.get(mSelectedIconIndex).setSelected(true);
        return data;
    }

    /**
     * Maps a via string to a Type on a new SharedApp that has no name, icon, colour or id; an
     * unknown string leaves the type null and a null string throws NullPointerException at equals.
     */
    public SharedApp getShareAppByVia(String via) {
        SharedApp shareApp = new SharedApp();
        if (via.equals("wechat")) {
            shareApp.setType(Type.wechat);
        } else if (via.equals("wechat_timeline")) {
            shareApp.setType(Type.wechat_friend);
        } else if (via.equals("qq")) {
            shareApp.setType(Type.qq);
        } else if (via.equals("clipboard")) {
            shareApp.setType(Type.copy);
        } else if (via.equals("browser")) {
            shareApp.setType(Type.browser);
        }
        return shareApp;
    }

    protected int getLayoutId() {
        return R.layout.shared_sdk_dialog;
    }

    /**
     * The isShowing check keeps repeated calls from showing an already visible dialog again.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Backs the grid with the list built by initData; rows are recycled through a ViewHolder kept
     * in each view's tag.
     */
    private class GridViewAdapter extends BaseAdapter {

        private ArrayList<SharedApp> list;
        private Context mContext;
        private int page;

        public GridViewAdapter(Context mContext, ArrayList<SharedApp> list) {
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the inflater does not apply the layout params of
                // the item layout's root.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.shared_sdk_app_layout, null);
                holder.appIcon = (CommonIconTextView) convertView.findViewById(R.id.app_icon);
                holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SharedApp sharedApp = list.get(position);
            holder.appIcon.setIcon(sharedApp.appIcon);
            // appColor holds a colour resource id, which is resolved to a colour value here on
            // every bind.
            holder.appIcon.setTextColor(mContext.getResources().getColor(sharedApp.appColor));
            holder.appName.setText(sharedApp.name);
            return convertView;
        }

        class ViewHolder {
            CommonIconTextView appIcon;
            TextView appName;
        }
    }

    /**
     * Non-static inner class, so each instance carries a reference to the SharedDialog that
     * created it.
     */
    public class SharedApp implements Serializable {
        private static final long serialVersionUID = -5425338116291024498L;
        private String name;
        private int appColor;
        private String appIcon;
        private int id;
        private Type type;
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public int getAppColor() {
            return appColor;
        }

        public void setAppColor(int appColor) {
            this.appColor = appColor;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Constant order sets the grid order and the ids initData assigns; each constant ties a label,
     * an icon from SHARED_APP_ICON, a colour resource and the Type reported to the listener.
     */
    private enum SharePlatForm {
        //微信好友,微信朋友圈,QQ好友,复制链接,浏览器打开
        WECHAT_SESSION(0, "微信", SHARED_APP_ICON[0], R.color.shared_app_color1, Type.wechat),
        WECHAT_TIMELINE(1, "朋友圈", SHARED_APP_ICON[1], R.color.shared_app_color2, Type.wechat_friend),
        QQ(2, "QQ", SHARED_APP_ICON[2], R.color.shared_app_color3, Type.qq),
        CLIPBOARD(3, "复制链接", SHARED_APP_ICON[3], R.color.shared_app_color5, Type.copy),
        BROWSER(4, "浏览器中打开", SHARED_APP_ICON[4], R.color.shared_app_color6, Type.browser);
        public final String icon;
        public final int colorId;
        public String name;
        public Type type;
        public final int id;

        SharePlatForm(int id, String name, String icon, int colorId, Type type) {
            this.icon = icon;
            this.colorId = colorId;
            this.name = name;
            this.type = type;
            this.id=id;
        }
    }

    /**
     * Receives the tapped grid cell and its SharedApp, whose getType() tells the caller which
     * target was chosen.
     */
    public interface SharedAppClickListener {
        public void onSharedAppClick(AdapterView<?> parent, View view, int position, SharedApp sharedApp);
    }
}
