/*
 * Shows a paged grid of app icons with a row of six color swatches, and tracks which icon and
 * which color are currently selected. The constructor inflates a layout and adds it to the given
 * parent. That inflated view, not this RelativeLayout, is what show, hide and isShowing act on.
 * Each pager page is a GridView of up to 21 plugins, with dot indicators kept in step with the
 * current page. Tapping an icon or a swatch updates the shared selection indices, tells the
 * registered listener and refreshes the pager so the grids redraw with the new highlight.
 */
package com.bratelin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratelin.R;
import com.bratelin.config.AppIconConfig;
import com.bratelin.model2.AppIconPlugin;
import com.bratelin.tools.HBDebug;
import com.bratelin.view.htmltextview.AppIconTextView;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * [ 创建应用面板]<br/>
 */
public class AppIconPanel extends RelativeLayout implements View.OnClickListener{

	private static int default_width = 480;
	private static int default_height = 380;
	private MultifunctionItemClickListener listener = null;

	private int width, height;
	private View view;
	private ViewPager viewPager;
	private LinearLayout footerRadio;
	private ViewGroup parent;
	private EmojiAdapter multifunctionAdapter;

	private Context mContext;
	private int page;
	/**
	 * Icons per pager page; the page count and each grid's slice of the data are both derived from
	 * this value.
	 */
	private int numberInPager = 21;
	private List<AppIconPlugin> data;
	private CommonIconTextView mShowOrHideTextView;
	/**
	 * Index into AppIconConfig.APP_COLORS used as the background of the selected icon, and the
	 * swatch that currently shows the check glyph.
	 */
	private int mSelectedColorIndex = 0;
	/**
	 * Index into data of the single plugin flagged selected; changeAppIcon and initData keep the
	 * flag and this index in step.
	 */
	private int mSelectedIconIndex = 0;
	/**
	 * One view per swatch; position i is painted with APP_COLORS[i], and onClick maps
	 * color0..color5 to the same indices.
	 */
	private CommonIconTextView []mColorChoice = new CommonIconTextView[6];     //颜色选择器
	
	public AppIconPanel(Context context, ViewGroup parent) {
		this(context, 0, 0, parent, null);
	}
	
	public AppIconPanel(Context context, ViewGroup parent, List<AppIconPlugin> data) {
		this(context, 0, 0, parent, data);
	}

	/**
	 * Passing width or height 0 here falls back to the defaults applied in the main constructor.
	 */
	public AppIconPanel(Context context, int width, int height, ViewGroup parent, List<AppIconPlugin> data) {
		this(context, width, height, R.layout.app_icon_input_panel, R.style.Theme_MultifunctionInput_Dialog, parent, data);
	}

	public AppIconPanel(Context context, int width, int height, int layout, int style, ViewGroup parent, List<AppIconPlugin> data) {
		super(context, null, style);

		this.parent = parent;
		// Inflated with no root, so this view has no layout params until they are set a few lines
		// below.
		view = LayoutInflater.from(context).inflate(layout, null);
		mContext = context;
		if(data != null) 
			this.data = data;
		else
			this.data = new ArrayList<AppIconPlugin>();
		
		// A width of -1 equals MATCH_PARENT, so the panel always spans its parent whatever width
		// was passed in.
		this.width = -1;

		// A height of 0 means "use the dimension resource"; any other value is taken as pixels.
		if(height == 0) {
			this.height = mContext.getResources().getDimensionPixelSize(R.dimen.create_app_height_multi_panel);
		} else {
			this.height = height;
		}
		
		// Starts hidden; show() must be called to make it visible.
		view.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.width, this.height);
		view.setLayoutParams(params);

		// initViewPager needs view to be inflated and data to be non-null, so it runs after both
		// are set.
		initViewPager();
		// The inflated view is what enters the hierarchy; this RelativeLayout itself only acts as
		// its controller.
		this.parent.addView(view);
	}

	/**
	 * 显示多功能面板
	 */
	public void show() {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏多功能面板
	 */
	public void hide() {
		view.setVisibility(View.GONE);
	}

	/**
	 * 获取对话框布局参数
	 * 
	 * @return 返回对话框的布局参数
	 */
	@Override
	public LayoutParams getLayoutParams() {
		// Reports the inflated view's params rather than this layout's own.
		return (LayoutParams) view.getLayoutParams();
	}

	/**
	 * 设置对话框布局参数
	 * 
	 * @param params
	 *            要设置的布局参数
	 */
	public void setLayoutParams(LayoutParams params) {
		view.setLayoutParams(params);
	}

	/**
	 * 获取对话框是否显示
	 * 
	 * @return 正在显示返回true，否则返回false
	 */
	public boolean isShowing() {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * 设置对话框内容
	 * 
	 * @param data
	 *            要重新设置的数据
	 */
	public void setData(List<AppIconPlugin> data) {
		this.data = data;
		// Rounds up: 45 items give (45 + 20) / 21 = 3 pages. An empty list gives 0 pages, so no
		// grids and no dots.
		page = (data.size() + numberInPager - 1) / numberInPager;
		// The adapter builds its grids from the page field, so page has to be updated before this
		// constructor runs.
		multifunctionAdapter = new EmojiAdapter(mContext, data);
		viewPager.setAdapter(multifunctionAdapter);
		// initRadio only appends dots, so the old ones are cleared first to avoid doubling the
		// row.
		footerRadio.removeAllViews();
		initRadio(page);
		multifunctionAdapter.notifyDataSetChanged();
	}

	/**
	 * 在列表中勾选应用图标
	 */
	public void setSelectedAppIcon() {

	}

	/**
	 * 初始化界面及监听
	 */
	private void initViewPager() {
		viewPager = (ViewPager) view.findViewById(R.id.multifunction_viewpager);
		footerRadio = (LinearLayout) view.findViewById(R.id.multifunction_radiogroup);
		
		mShowOrHideTextView = (CommonIconTextView)view.findViewById(R.id.show_or_hide);
		mShowOrHideTextView.setOnClickListener(this);
		
		mColorChoice[0] = (CommonIconTextView)view.findViewById(R.id.color0);
		mColorChoice[1] = (CommonIconTextView)view.findViewById(R.id.color1);
		mColorChoice[2] = (CommonIconTextView)view.findViewById(R.id.color2);
		mColorChoice[3] = (CommonIconTextView)view.findViewById(R.id.color3);
		mColorChoice[4] = (CommonIconTextView)view.findViewById(R.id.color4);
		mColorChoice[5] = (CommonIconTextView)view.findViewById(R.id.color5);
		// Each swatch's background must be a GradientDrawable, because it is recolored in place
		// rather than replaced.
		for(int i = 0; i < mColorChoice.length; i++) { 
    		GradientDrawable bgShape = (GradientDrawable)mColorChoice[i].getBackground();
    		bgShape.setColor(Color.parseColor(AppIconConfig.APP_COLORS[i]));
    		mColorChoice[i].setOnClickListener(AppIconPanel.this);
    	}
		// Swatch 0 starts with the check glyph, matching mSelectedColorIndex = 0.
		mColorChoice[0].setIcon("&#xe605");
		// With no data supplied, one plugin is built per configured icon, so the panel is never
		// empty by default.
		if (data == null || data.size() <= 0) {
			data = initData(); 
		}
		// Same round-up as in setData; 42 items give 2 pages and 43 give 3.
		if (data.size() % numberInPager == 0) {
			page = data.size() / numberInPager;
		} else if (data.size() % numberInPager > 0) {
			page = data.size() / numberInPager + 1;
		}
		// EmojiAdapter reads page while building its grids, which is why the page count above must
		// be computed first.
		multifunctionAdapter = new EmojiAdapter(mContext, data);
		viewPager.setAdapter(multifunctionAdapter);

		// 初始化radio
		initRadio(page);
		// Keeps the dot row in step with swipes; it uses the page field as it stands when the
		// swipe happens.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setRadioProminent(arg0, page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * 设置radio颜色提示器的显示方式
	 * 
	 * @param visibility
	 */
	protected void setRadioVisibility(boolean visibility) {
		if (visibility) {
			footerRadio.setVisibility(VISIBLE);
		} else {
			footerRadio.setVisibility(GONE);
		}
	}

	/**
	 * 初始化radio颜色提示器
	 * 
	 * @param total
	 *            总pager数量
	 */
	protected void initRadio(int total) {
		HBDebug.v("jeff", "initRadio:" + total);
		// With fewer than two pages no dots are added and visibility is left unchanged, since a
		// single page needs no indicator.
		if (total >= 2) {
			setRadioVisibility(true);
			for (int i = 0; i < total; i++) {
				ImageView img = new ImageView(mContext);
				LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in raw pixels, not dp.
				rl.setMargins(12, 0, 12, 0);

				if (0 == i) {
					img.setImageResource(R.drawable.dot_selected);
				} else {
					img.setImageResource(R.drawable.dot_normal);
				}
				footerRadio.addView(img, i, rl);
			}
		}
	}

	/**
	 * 设置当前选择的radio颜色变换
	 * 
	 * @param total
	 *            总pager数量
	 */
	protected void setRadioProminent(int curr, int total) {
		// Assumes footerRadio holds exactly total dot views, as built by initRadio with the same
		// count.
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
	 * PageView的适配器
	 */
	private class EmojiAdapter extends PagerAdapter {
		private List<View> mViews = new ArrayList<View>();
		private List<AppIconPlugin> datas = new ArrayList<AppIconPlugin>();
		private Context mContext;

		public EmojiAdapter(Context mContext, List<AppIconPlugin> datas) {
			this.mContext = mContext;
			this.datas = datas;
			initView();
		}

		private void initView() {
			// Every page's GridView is built up front and kept in mViews; the pager never inflates
			// pages lazily.
			for (int i = 0, currPage = 0; i < page; currPage++, i++) {
				GridView gv = (GridView) LayoutInflater.from(mContext).inflate(R.layout.app_icon_gridview, null);

				final int curr = currPage;
				ArrayList<AppIconPlugin> list = new ArrayList<AppIconPlugin>();
				// Page p gets indices from 21*p up to the smaller of 21*(p+1) and the list size;
				// with 45 items, page 2 holds items 42 to 44.
				for (int j = numberInPager * currPage; j < datas.size() && j < numberInPager * (currPage + 1); j++) {
					list.add(datas.get(j));
				}
				gv.setAdapter(new GridViewAdapter(mContext, list, i));
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Selection only changes when a listener is registered; without one, taps
						// are ignored.
						if (listener != null) {
							HBDebug.v("jeff", ">>onItemClick>>>>position>>" + (curr * numberInPager + position) + " id:"
									+ datas.get(curr * numberInPager + position).getId());
							// Converts the in-page position to a global index, e.g. page 1,
							// position 3 gives 24. The last argument adds getItemId, which equals
							// position, so it carries the same value.
							listener.onItemClick(parent, view, curr * numberInPager + position, datas.get(curr * numberInPager
									+ position).getId(), curr * numberInPager + id);   
							// The grids hold the same plugin objects as data, so flipping the
							// selected flags here is visible to every grid.
							changeAppIcon(curr * numberInPager + position);
							viewPager.getAdapter().notifyDataSetChanged();
						}
					}
				});
				mViews.add(gv);
			}
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in mViews so instantiateItem can add it back later.
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position), 0);
			return mViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager remove and re-add its pages on notifyDataSetChanged,
			// which is what lets a new selection or color show up in the grids.
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	/**
	 * GridView适配器
	 * 
	 */
	private class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<AppIconPlugin> list;
		private int page;

		public GridViewAdapter(Context mContext, ArrayList<AppIconPlugin> list, int page) {
			this.mContext = mContext;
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
			
			// Selected items take the current swatch color with white text; the rest get a white
			// background and gray text. Both branches reset the colors because recycled views keep
			// their previous state.
			holder.icon.setIcon(list.get(position).getAppIcon());
			if (list.get(position).isSelected()) {
				GradientDrawable bgShape = (GradientDrawable)holder.icon.getBackground();
				bgShape.setColor(Color.parseColor(AppIconConfig.APP_COLORS[mSelectedColorIndex]));
				holder.icon.setTextColor(Color.WHITE);
			} else {
				GradientDrawable bgShape = (GradientDrawable)holder.icon.getBackground();
				bgShape.setColor(mContext.getResources().getColor(R.color.white));
				holder.icon.setTextColor(mContext.getResources().getColor(R.color.gray_C7C7CD));
			}
			
			return convertView;
		}

		class ViewHolder {
			AppIconTextView icon;
		}
	}

	/**
	 * 设置multifunctionItem的点击监听器
	 * 
	 * @param l
	 *            multifunctionItem的点击监听器
	 */
	public void setOnItemClickListener(MultifunctionItemClickListener l) {
		listener = l;
	}

	/**
	 * 多功能对话框项的点击监听器
	 */
	public interface MultifunctionItemClickListener {
		/**
		 * 当某项被点击时调用
		 * 
		 * @param parent
		 *            发生点击动作的multifunction
		 * @param view
		 *            在multifunction中被单击的视图项
		 * @param position
		 *            被点击项在multifunction中的索引
		 * @param index
		 *            被点击项在数据库中的ID
		 * @param id
		 *            被点击项的内容在数据库中的索引
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, int index, long id);
		/**
		 * Reports the selected icon index together with the newly chosen color index.
		 */
		public void onItemColorClick(int iconIndex, int colorIndex);
	}

	/**
	 * 初始化多功能面板的数据
	 * 
	 * @return 返回面板列表
	 */
	private List<AppIconPlugin> initData() {
		List<AppIconPlugin> data = new ArrayList<AppIconPlugin>();

		// Ids match array positions, so plugin i gets id i, and every plugin starts with color 0.
		for (int i = 0; i < AppIconConfig.APP_ICON.length; i++) {
			AppIconPlugin plugin = new AppIconPlugin();
			plugin.setId(i);
			plugin.setAppIcon(AppIconConfig.APP_ICON[i]);
			plugin.setColor(AppIconConfig.APP_COLORS[0]);
			data.add(plugin);
		}
		// Marks the plugin at mSelectedIconIndex, which is 0 at construction, so exactly one item
		// starts selected.
		data.get(mSelectedIconIndex).setSelected(true);
		return data;
	}

	@Override
	public void onClick(View v) {
		
		// The show/hide control only ever hides the panel; showing again goes through show().
		if(v.getId() == R.id.show_or_hide) {
			if(this.isShowing()) {
				this.hide();
			}
		} else if(v.getId() == R.id.color0) {
			clickColor(0);
		} else if(v.getId() == R.id.color1) {
			clickColor(1);
		} else if(v.getId() == R.id.color2) {
			clickColor(2);
		} else if(v.getId() == R.id.color3) {
			clickColor(3);
		} else if(v.getId() == R.id.color4) {
			clickColor(4);
		} else if(v.getId() == R.id.color5) {
			clickColor(5);
		}
	}
	
	private void clickColor(int colorIndex) {
		
		// The glyph is cleared from the old swatch before the index changes; reversing these steps
		// would leave two swatches checked. The listener is called even when the same swatch is
		// tapped again.
		mColorChoice[mSelectedColorIndex].setIcon("");
		mSelectedColorIndex = colorIndex;
		mColorChoice[mSelectedColorIndex].setIcon("&#xe605");
		if (listener != null) {
			listener.onItemColorClick(mSelectedIconIndex, mSelectedColorIndex);
		}
		viewPager.getAdapter().notifyDataSetChanged();
	}
	
	private void changeAppIcon(int appIconIndex) {
		
		// Clears the old flag before setting the new one, so at most one plugin is ever flagged,
		// provided data had one flagged before.
		data.get(mSelectedIconIndex).setSelected(false);
		mSelectedIconIndex = appIconIndex;
		data.get(mSelectedIconIndex).setSelected(true);
	}
}
