/*
 * Shows a bottom-anchored dialog where the user picks one icon from a paged grid and one of six
 * colors. refreshDialog builds the dialog, and onViewCreated wires the color swatches, splits the
 * shared data list into pages of numberInPager items and attaches an EmojiAdapter holding one
 * GridView per page. The selected icon is kept both as mSelectedIconIndex and as the selected flag
 * on its AppIconPlugin in data; the selected color is mSelectedColorIndex. Icon and color clicks
 * update that state, report it to the registered MultifunctionItemClickListener and call
 * notifyDataSetChanged on the pager adapter, so the pages are rebuilt with the new selection.
 */
package com.bratelin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratelin.R;
import com.bratelin.config.AppIconConfig;
import com.bratelin.model2.AppIconPlugin;
import com.bratelin.tools.HBDebug;
import com.bratelin.view.htmltextview.AppIconTextView;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own dismiss listener and as the click listener for the collapse button and all six
 * color swatches.
 */
public class AppIconDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private AlertDialog.Builder builder; // 建造器

    protected AlertDialog mDialog;

    private View mRootView; // 根视图
    private Context mContext; // 上下文
    private LinearLayout footerRadio;
    /**
     * Number of pages; it must be set before EmojiAdapter is built, because initView reads it to
     * decide how many GridViews to create.
     */
    private int page;
    /**
     * Icons per page, used both for the page count and for mapping a page-local position back to a
     * global index.
     */
    private int numberInPager = 21;
    private ViewPager viewPager;
    private List<AppIconPlugin> data;
    private EmojiAdapter multifunctionAdapter;
    private MultifunctionItemClickListener listener = null;

    private CommonIconTextView mShowOrHideTextView;

    private int width, height;
    private ViewGroup parent;
    /**
     * Index into both mColorChoice and AppIconConfig.APP_COLORS, in the range 0 to 5.
     */
    private int mSelectedColorIndex = 0; // 选中颜色的index
    // 选中icon的index
    private int mSelectedIconIndex = 0;

    // 存放icon颜色
    private CommonIconTextView[] mColorChoice = new CommonIconTextView[6];

    public AppIconDialog(Context context) {
        mContext = context;
        refreshDialog();
    }

    /**
     * 获取当前dialog
     */
    public AlertDialog getDialog() {
        return mDialog;
    }

    /**
     * 刷新dialog
     */
    public void refreshDialog() {
        // Each call creates a new builder, root view and dialog and replaces mDialog; data and
        // both selected indexes are fields, so they carry over into the new views.
        this.builder = new AlertDialog.Builder(mContext, R.style.Theme_AppIconMultifunctionInput_Dialog);
        mRootView = View.inflate(mContext, getLayoutId(), null);
        // Runs before setView, so the pager, dots and swatches are wired before the dialog is
        // created.
        onViewCreated(mRootView);
        builder.setView(mRootView);
        mDialog = builder.create(); // 创建
        Window win = mDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.Animation_DialogWindow);// 设置动画
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = win.getAttributes();
        // The width and height values are MATCH_PARENT and WRAP_CONTENT, which together with
        // BOTTOM gravity give a full-width panel sized to its content.
        attributes.width = -1;// 宽度填充父布局
        attributes.height = -2;// 高度自适应内容
        win.setAttributes(attributes);
        mDialog.setOnDismissListener(this); // 消失监听器
    }

    /**
     * view构造完成之后的回调
     * 
     * @param view 根布局
     */
    protected void onViewCreated(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.multifunction_viewpager);
        footerRadio = (LinearLayout) view.findViewById(R.id.multifunction_radiogroup);
        mShowOrHideTextView = (CommonIconTextView) view.findViewById(R.id.show_or_hide);
        mShowOrHideTextView.setOnClickListener(this);

        mColorChoice[0] = (CommonIconTextView) view.findViewById(R.id.color0);
        mColorChoice[1] = (CommonIconTextView) view.findViewById(R.id.color1);
        mColorChoice[2] = (CommonIconTextView) view.findViewById(R.id.color2);
        mColorChoice[3] = (CommonIconTextView) view.findViewById(R.id.color3);
        mColorChoice[4] = (CommonIconTextView) view.findViewById(R.id.color4);
        mColorChoice[5] = (CommonIconTextView) view.findViewById(R.id.color5);
        for (int i = 0; i < mColorChoice.length; i++) {
            // Swatch i is painted with APP_COLORS[i], so the casts need GradientDrawable
            // backgrounds and APP_COLORS needs at least six entries.
            GradientDrawable bgShape = (GradientDrawable) mColorChoice[i].getBackground();
            bgShape.setColor(Color.parseColor(AppIconConfig.APP_COLORS[i]));
            mColorChoice[i].setOnClickListener(this);
        }
        // 选中当前颜色
        mColorChoice[mSelectedColorIndex].setIcon("&#xe605");
        // 初始化数据
        if (data == null || data.size() <= 0) {
            // Built only when data is null or empty, so a later refreshDialog keeps the existing
            // plugins and their selected flags.
            data = initData();
        }

        // 当数据源大小和每页的item数整除时，页数=数据源大小/每页的item数
        if (data.size() % numberInPager == 0) {
            // For example, 42 icons at 21 per page leave no remainder, giving 2 pages.
            page = data.size() / numberInPager;
        }
        // 当数据源大小和每页的item数不能整除时，页数等于上面的整除比再加1
        else if (data.size() % numberInPager > 0) {
            // For example, 45 icons give 45 / 21 = 2 full pages plus 1 partial page, so page is 3.
            page = data.size() / numberInPager + 1;
        }
        // The adapter is created only after page is computed, since its constructor builds all
        // page views immediately.
        multifunctionAdapter = new EmojiAdapter(mContext, data);
        viewPager.setAdapter(multifunctionAdapter);
        initRadio(page);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Passes the current page count so only the dot for the new page is drawn as
                // selected.
                setRadioProminent(arg0, page);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

        });
    };

    public void setOnItemClickListener(MultifunctionItemClickListener l) {
        listener = l;
    }

    /**
     * Every plugin gets its array index as id and the first color, then the plugin at
     * mSelectedIconIndex is flagged as selected.
     */
    private List<AppIconPlugin> initData() {
        List<AppIconPlugin> data = new ArrayList<AppIconPlugin>();
        /*
         * 初始化图标数据源
         */
        for (int i = 0; i < AppIconConfig.APP_ICON.length; i++) {
            AppIconPlugin plugin1 = new AppIconPlugin();
            plugin1.setId(i);
            plugin1.setAppIcon(AppIconConfig.APP_ICON[i]);
            plugin1.setColor(AppIconConfig.APP_COLORS[0]);
            data.add(plugin1);
        }
        // 默认选中第一个
        data.get(mSelectedIconIndex).setSelected(true);
        return data;
    }

    /**
     * 初始化viewPager下面的小点
     */
    protected void initRadio(int total) {
        HBDebug.v("robin", "initRadio:" + total);
        // With fewer than two pages no dots are added and visibility is left as the layout sets
        // it.
        if (total >= 2) {
            setRadioVisibility(true);
            for (int i = 0; i < total; i++) {
                ImageView img = new ImageView(mContext);
                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are given in pixels, not dp.
                rl.setMargins(12, 0, 12, 0);
                if (i == 0) {
                    img.setImageResource(R.drawable.dot_selected);
                } else {
                    img.setImageResource(R.drawable.dot_normal);
                }

                footerRadio.addView(img, i, rl);
            }
        }
    }

    /**
     * 设置viewPager小点的选中状态
     * 
     * @param curr 当前页
     * @param total 共几页
     */
    protected void setRadioProminent(int curr, int total) {
        // Assumes footerRadio holds at least total ImageView children, which initRadio adds when
        // total is 2 or more.
        if (total >= 2) {
            for (int i = 0; i < total; i++) {
                if (i == curr) {
                    ((ImageView) footerRadio.getChildAt(i)).setImageResource(R.drawable.dot_selected);
                } else {
                    ((ImageView) footerRadio.getChildAt(i)).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * 设置viewPager小点的可见性
     */
    protected void setRadioVisibility(boolean visibility) {
        if (visibility) {
            footerRadio.setVisibility(View.VISIBLE);
        } else {
            footerRadio.setVisibility(View.GONE);
        }
    }

    /**
     * 获取布局Id
     */
    protected int getLayoutId() {
        return R.layout.app_icon_input_panel;
    }

    /**
     * viewPage 嵌套
     */
    private class EmojiAdapter extends PagerAdapter {
        private List<View> mViews = new ArrayList<View>(); // 多页的GridView
        private Context mContext;
        private List<AppIconPlugin> datas = new ArrayList<AppIconPlugin>(); // 数据源

        public EmojiAdapter(Context mContext, List<AppIconPlugin> datas) {
            super();
            this.mContext = mContext;
            this.datas = datas;
            initView();
        }

        private void initView() {
            int currPage = 0;
            // i and currPage always advance together, so both equal the current page index.
            for (int i = 0; i < page; i++, currPage++) {
                final GridView gv = (GridView) LayoutInflater.from(mContext).inflate(R.layout.app_icon_gridview, null);
                final int curr = currPage;
                // 每一个gridview的数据源
                ArrayList<AppIconPlugin> list = new ArrayList<AppIconPlugin>();
                // The slice runs from numberInPager * currPage up to the next page start or the
                // end of the data; for 45 icons, page 2 gets indexes 42 to 44.
                for (int j = numberInPager * currPage; j < datas.size() && j < numberInPager * (currPage + 1); j++) {
                    list.add(datas.get(j));
                }
                gv.setAdapter(new GridViewAdapter(mContext, list, i)); // 添加每一个GridView事件
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // When no listener is registered, clicks leave the selection unchanged.
                        if (listener != null) {
                            // 点击每一个GridView中的每一个item时
                            HBDebug.v("robin", ">>onItemClick>>>>position>>" + (curr * numberInPager + position)
                                    + " id:" + datas.get(curr * numberInPager + position).getId());
                            // The global index is curr * numberInPager + position, so position 5
                            // on page 2 becomes 47; the last argument adds the grid's own item id,
                            // which equals position here.
                            listener.onItemClick(parent, view, curr * numberInPager + position,
                                    datas.get(curr * numberInPager + position).getId(), curr * numberInPager + id);
                            changeAppIcon(curr * numberInPager + position);
                            // Redraws the pages so the old icon loses its highlight and the new
                            // one gains it.
                            viewPager.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
                mViews.add(gv); // 添加到多页的GridView
            }
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position), 0);
            return mViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged remove and re-instantiate every
            // page, and instantiateItem re-adds the same GridView, so the selection change becomes
            // visible.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * 每一单页的数据适配
     */
    private class GridViewAdapter extends BaseAdapter {
        private ArrayList<AppIconPlugin> list;
        private Context mContext;
        private int page;

        public GridViewAdapter(Context context, ArrayList<AppIconPlugin> list, int page) {
            super();
            this.mContext = context;
            this.list = list;
            this.page = page;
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
            // Item ids equal the page-local position, which the item click handler adds to the
            // page offset.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.app_create_plugin_layout, null);
                holder.icon = (AppIconTextView) convertView.findViewById(R.id.app_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon glyph is read from APP_ICON by global index, for example page 1, position 3
            // gives index 24, matching the plugin at that place in the page list.
            holder.icon.setIcon(AppIconConfig.APP_ICON[page * numberInPager + position]);
            // 选中
            if (list.get(position).isSelected()) {
                // The selected icon is filled with the current swatch color and drawn in white;
                // unselected icons get a white fill and gray text.
                GradientDrawable bgShape = (GradientDrawable) holder.icon.getBackground();
                bgShape.setColor(Color.parseColor(AppIconConfig.APP_COLORS[mSelectedColorIndex]));
                holder.icon.setTextColor(Color.WHITE);
                // 未选中
            } else {
                GradientDrawable bgShape = (GradientDrawable) holder.icon.getBackground();
                bgShape.setColor(mContext.getResources().getColor(R.color.white));
                holder.icon.setTextColor(mContext.getResources().getColor(R.color.gray_C7C7CD));
            }
            return convertView;
        }

        class ViewHolder {
            AppIconTextView icon;
        }
    }

    public interface MultifunctionItemClickListener {

        /**
         * 图标点击回调
         * 
         * @param parent
         * @param view
         * @param position
         * @param id
         * @param row
         */
        void onItemClick(AdapterView<?> parent, View view, int position, int id, long row);

        void onItemColorClick(int mSelectedIcon, int mSelectedColor);
    }

    public void show() {
        // Avoids calling show on a dialog that is already visible.
        if ((mDialog != null) && (!mDialog.isShowing())) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {}

    @Override
    public void onClick(View v) {
        // 点击收起按钮
        if (v.getId() == R.id.show_or_hide) {
            dismiss();
        } else if (v.getId() == R.id.color0) {
            clickColor(0);

        } else if (v.getId() == R.id.color1) {
            clickColor(1);

        } else if (v.getId() == R.id.color2) {
            clickColor(2);

        } else if (v.getId() == R.id.color3) {
            clickColor(3);

        } else if (v.getId() == R.id.color4) {
            clickColor(4);

        } else if (v.getId() == R.id.color5) {
            clickColor(5);
        }
    }

    /**
     * Clears the mark from the previous swatch, sets it on the new one, reports both current
     * indexes and redraws the pages so the selected icon takes the new color.
     */
    private void clickColor(int colorIndex) {
        // 取消原选中项
        mColorChoice[mSelectedColorIndex].setIcon("");
        mSelectedColorIndex = colorIndex;
        mColorChoice[mSelectedColorIndex].setIcon("&#xe605");
        if (listener != null) {
            listener.onItemColorClick(mSelectedIconIndex, mSelectedColorIndex);
        }

        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Moves the selected flag from the old plugin to the new one, so exactly one entry in data
     * stays selected.
     */
    private void changeAppIcon(int appIconIndex) {
        // 取消原选中项
        data.get(mSelectedIconIndex).setSelected(false);
        mSelectedIconIndex = appIconIndex;
        data.get(mSelectedIconIndex).setSelected(true);
    }
}
