/*
 * Builds a hidden panel of plugin buttons, such as gallery and camera, and adds it to a parent
 * view given by the caller. Plugins are laid out eight to a page in grid pages inside a ViewPager,
 * with one indicator image per page once there are two or more pages. The constructor settles the
 * panel size, inflates the layout and builds the pages; show() and hide() then only toggle
 * visibility. A grid click is turned back into an index into the whole plugin list and passed,
 * with the plugin id, to the listener set by setOnItemClickListener().
 */
package com.bratelin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.InputPlugin;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The inflated layout, not this RelativeLayout, is what gets added to the parent and shown or
 * hidden.
 */
@SuppressLint("ViewConstructor")
public class MultifunctionInputPanel extends RelativeLayout {
    private ViewPager viewPager;
    private LinearLayout footerRadio;
    private MultifunctionAdapter multifunctionAdapter;
    /**
     * Number of eight-item pages, computed in initViewPager() and read by the pager adapter and
     * the indicators.
     */
    private int page;
    /**
     * Pixel size of the inflated panel, chosen once in the constructor.
     */
    private int width;
    private int height;
    private Context mContext;
    private MultifunctionItemClickListener listener = null;
    private View view;
    private ViewGroup parent;
    /**
     * Fallback size used when no size is given and nothing better is known.
     */
    private static int default_width = 480;
    private static int default_height = 380;

    /**
     * Uses the default plugins and a computed size.
     */
    public MultifunctionInputPanel(Context context, ViewGroup parent) {
        this(context,  parent, null);
    }

    public MultifunctionInputPanel(Context context,  ViewGroup parent,
                                   List<InputPlugin> data) {
        this(context, 0, 0, parent, data);
    }

    /**
     * Passing 0 for width or height lets the constructor pick that dimension itself.
     */
    public MultifunctionInputPanel(Context context, int width, int height,
                                   ViewGroup parent, List<InputPlugin> data) {
        this(context, width, height,  R.layout.multifunction_input_panel,
                R.style.Theme_MultifunctionInput_Dialog, parent, data);
    }

    public MultifunctionInputPanel(Context context, int width, int height,
                                   int layoutResID, int theme, ViewGroup parent,
                                   List<InputPlugin> data) {
        // The theme is passed as the default style of this layout, not applied to the separately
        // inflated view.
        super(context, null, theme);
        this.parent = parent;
        // A null list becomes an empty one, which initViewPager() then replaces with the default
        // plugins.
        if (data != null) {
            this.data = data;
        } else {
            this.data = new ArrayList<InputPlugin>();
        }
        // Inflated without a parent so its layout params can be set below before adding it.
        view = LayoutInflater.from(context).inflate(layoutResID, null);
        mContext = context;
        // Width 0 takes the stored screen width when positive, else 480.
        if (width == 0) {
            if (Config.DeviceInfo.screenWidth > 0) {
                this.width = Config.DeviceInfo.screenWidth;
            } else {
                this.width = default_width;
            }
        } else {
            this.width = width;
        }

        // Height 0 takes the stored "keyheight" value when positive, else 380.
        if (height == 0) {
            SharedPreferenceUtil spUtil = new SharedPreferenceUtil();
            int keyHeight = spUtil.getInt("keyheight");
            if (keyHeight > 0) {
                this.height = keyHeight;
            } else {
                this.height = default_height;
            }
        } else {
            this.height = height;
        }
        // Starts hidden; show() must be called to display the panel.
        view.setVisibility(View.GONE);
        // RelativeLayout params, so the panel has an exact width and height instead of wrapping
        // its content.
        LayoutParams params = new LayoutParams(this.width, this.height);
        view.setLayoutParams(params);
        initViewPager();
        // The panel is added to the parent here, so building one is enough to place it in the
        // layout.
        this.parent.addView(view);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        HBDebug.v("", "Multifunction ===show==========");
    }

    public void hide() {
        view.setVisibility(View.GONE);
        HBDebug.v("", "Multifunction ===========hide==");
    }

    /**
     * Returns the inflated panel's params, not this view's own.
     */
    public LayoutParams getLayoutParams() {
        return (LayoutParams) view.getLayoutParams();
    }

    public void setLayoutParams(LayoutParams params) {
        view.setLayoutParams(params);
    }

    /**
     * Reflects the visibility of the inflated panel that show() and hide() set.
     */
    public boolean isShowing() {
        return view.getVisibility() == VISIBLE;
    }

    /**
     * Clears the old indicators first so the rebuilt pages do not add a second set beside them.
     */
    public void setData(List<InputPlugin> newData) {
        this.data = newData;
        footerRadio.removeAllViews();
        initViewPager();
    }

    private List<InputPlugin> data;

    /**
     * Must compute page before creating the adapter, since the adapter builds exactly that many
     * grid pages.
     */
    private void initViewPager() {
        viewPager = (ViewPager) view.findViewById(R.id.multifunction_viewpager);
        footerRadio = (LinearLayout) view.findViewById(R.id.multifunction_radiogroup);
        // An empty or null list falls back to the gallery and camera plugins.
        if (data == null || data.size() <= 0) {
            data = initData();
        }
        // Page count rounds up to whole pages of eight, e.g. 16 plugins give 2 pages and 10 give
        // 10 / 8 + 1 = 2.
        if (data.size() % 8 == 0) {
            page = data.size() / 8;
        } else if (data.size() % 8 > 0) {
            page = data.size() / 8 + 1;
        }
        // A new adapter replaces the old one, so the grids are rebuilt from the current data.
        multifunctionAdapter = new MultifunctionAdapter(mContext, data);
        viewPager.setAdapter(multifunctionAdapter);
        // With the two default plugins there is one page and no indicators are added.
        initRadio(page);
        // Each page change updates the indicators for the selected page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setRadioProminent(position, page);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void setRadioVisibility(boolean visible) {
        if (visible) {
            footerRadio.setVisibility(View.VISIBLE);
        } else {
            footerRadio.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one image per page, with 5 px side margins, only when there are at least two pages;
     * otherwise the row is left untouched.
     */
    protected void initRadio(int totalRadio) {
        if (totalRadio >= 2) {
            setRadioVisibility(true);
            for (int i = 0; i < totalRadio; i++) {
                ImageView img = new ImageView(mContext);
                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rl.setMargins(5, 0, 5, 0);
                if (i == 0) {
                    img.setImageResource(R.drawable.icon_add);
                } else {
                    img.setImageResource(R.drawable.icon_add);
                }
                // Inserted by index so child i of the row matches page i, which
                // setRadioProminent() relies on.
                footerRadio.addView(img, i, rl);
            }
        }
    }

    /**
     * 默认的插件数据：相册和相机
     */
    private List<InputPlugin> initData() {
        // Ids 100 and 101 are what listeners receive as the plugin id for these defaults.
        List<InputPlugin> data = new ArrayList<InputPlugin>();

        InputPlugin galleryPlugin = new InputPlugin();
        galleryPlugin.setId(100);
        galleryPlugin.setTitle(mContext.getString(R.string.gallery));
        galleryPlugin.setResId(R.drawable.icon_gallery);
        data.add(galleryPlugin);

        InputPlugin cameraPlugin = new InputPlugin();
        cameraPlugin.setId(101);
        cameraPlugin.setTitle(mContext.getString(R.string.camera));
        cameraPlugin.setResId(R.drawable.icon_camera);
        data.add(cameraPlugin);
        return data;
    }

    /**
     * Walks every indicator and sets the selected page's image apart from the rest, doing nothing
     * for fewer than two pages.
     */
    protected void setRadioProminent(int currentPage, int totalPage) {
        if (totalPage >= 2) {
            for (int i = 0; i < totalPage; i++) {
                if (i == currentPage) {
                    ((ImageView) footerRadio.getChildAt(i)).setImageResource(R.drawable.icon_add);
                } else {
                    ((ImageView) footerRadio.getChildAt(i)).setImageResource(R.drawable.icon_add);
                }
            }
        }

    }

    /**
     * Pre-builds one grid per page and keeps them all, so instantiateItem() only attaches an
     * existing view.
     */
    private class MultifunctionAdapter extends PagerAdapter {

        private Context mContext;
        /**
         * One grid view per page, in page order.
         */
        private List<View> mViews = new ArrayList<View>();
        private List<InputPlugin> datas = new ArrayList<InputPlugin>();

        public MultifunctionAdapter(Context mContext, List<InputPlugin> datas) {
            super();
            this.mContext = mContext;
            this.datas = datas;
            initView();
        }

        private void initView() {
            // Runs page times, so page must already be set when this adapter is built.
            for (int i = 0, currPage = 0; i < page; i++, currPage++) {
                GridView gv = (GridView) LayoutInflater.from(mContext).inflate(R.layout.gridview, null);

                gv.setBackgroundResource(R.drawable.btn_bg_transparent_selector);
                // Captured per page so each grid's click handler knows which page it belongs to.
                final int curr = currPage;
                ArrayList<InputPlugin> list = new ArrayList<InputPlugin>();
                // Copies the slice for this page, from index curr * 8 up to (curr + 1) * 8 or the
                // end of the list; with 10 plugins page 1 gets indices 8 and 9.
                for (int j = curr * 8; j < datas.size()
                        && j < (curr + 1) * 8; j++) {

                    list.add(datas.get(j));
                }
                GridViewAdapter ga = new GridViewAdapter(mContext, list);
                gv.setAdapter(ga);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (listener != null) {
                            // Maps a grid position back to the whole list, e.g. position 3 on page
                            // 1 is plugin 1 * 8 + 3 = 11, whose id is passed as the plugin id.
                            listener.onItemClick(parent, view, curr * 8 + position, datas.get(curr * 8 + position).getId(), curr * 8 + id);
                        }
                    }
                });
                mViews.add(gv);
            }
        }

        /**
         * Equals the number of pages built in initView().
         */
        @Override
        public int getCount() {
            return mViews.size();
        }

        /**
         * Pages are the views themselves, so identity is enough to match them.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mViews for reuse when the page returns.
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the stored grid for this page and returns it as the page key.
            container.addView(mViews.get(position), 0);
            return mViews.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Shows one page's plugins, each as an icon above a title.
     */
    private class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<InputPlugin> list;

        public GridViewAdapter(Context mContext, ArrayList<InputPlugin> list) {
            super();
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

        /**
         * Positions are local to the page; the pager adapter adds the page offset.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled item view and its holder when one is given, inflating only when none
         * exists.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.input_plugin_item_layout, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.multifunction_image);
                holder.title = (TextView) convertView.findViewById(R.id.multifunction_title);
                convertView.setTag(holder);
            } else {
                // The holder stored as the tag spares a fresh lookup of the icon and title views.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(list.get(position).getResId());
            holder.title.setText(list.get(position).getTitle());
            return convertView;
        }

        /**
         * Caches the two child views of one plugin item.
         */
        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * position is the index in the whole plugin list and pluginId is that plugin's id.
     */
    public interface MultifunctionItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position,
                         int pluginId, long id);
    }

    /**
     * Replaces any earlier listener; page grids read it on each click, so it can be set after the
     * pages are built.
     */
    public void setOnItemClickListener(MultifunctionItemClickListener l) {
        listener = l;
    }
}
