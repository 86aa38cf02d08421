package com.bratelin.dashboard.widgets.base;

import android.content.Context;
import android.view.View;

import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.widget.base.Widget;

/**
 * Setters return an IWidget so configuration calls can be chained before build() and
 * updateValue().
 */
public interface IWidget {

	public static final int LAYOUT_SIZE_MAX = 6;

	public static final int MAX_ITEM_SIZE = 5;

	/**
	 * 获取当前组件的类型
	 * 
	 * @return
	 */
	public Widget.Type getType();

	/**
	 * 获取每个IWidget需要适配的layoutId<br>
	 * 这个id是对应到单个 IWidget 内的最外层的父布局
	 * 
	 * @return
	 */
	public int getLayoutId();

	public View getWidgetView();

	/**
	 * 设置组件数据
	 * 
	 * @param parent
	 * @return
	 */
	public IWidget setWidget(Widget parent);

	/**
	 * 获取组件数据
	 * 
	 * @return
	 */
	public Widget getWidget();

	/**
	 * 根据widget信息和dashboard生成组件
	 */
	public IWidget build();

	/**
	 * 更新组件数据
	 * @param widget
	 * @return
	 */
	public IWidget updateValue(Widget widget);

	/**
	 * 获取当前组件的title
	 * 
	 * @return
	 */
	public String getTitle();

	/**
	 * 当前组件全屏
	 * 
	 * @param fullScreen
	 * @return
	 */
	public IWidget setFullScreen(boolean fullScreen);

	/**
	 * 判断组件是否全屏
	 * 
	 * @return
	 */
	public boolean isFullScreen();

	/**
	 * 设置组件宽度是否占满整个Column
	 * 
	 * @param fullColumn
	 * @return
	 */
	public IWidget setFullColumn(boolean fullColumn);

	/**
	 * 判断组件是否占满整个Column
	 * 
	 * @return full column
	 */
	public boolean isFullColumn();

	/**
	 * 重新调整大小
	 */
	public void resizeLayout();

	/**
	 * 设置当前上下文
	 * 
	 * @param context
	 * @return
	 */
	public IWidget setContext(Context context);

	/**
	 * 设置dashboard
	 * 
	 * @param dashboard
	 * @return
	 */
	public IWidget setDashboard(Dashboard dashboard);

	/**
	 * Filter and sort state is carried in a WidgetFilterAndOrderWrapper, which holds both the
	 * combined filter conditions and the order list.
	 */
	public IWidget setFilter(WidgetFilterAndOrderWrapper wrapper);

	public WidgetFilterAndOrderWrapper getFilter();

	/**
	 * 判断是否有过过滤器修改
	 * 
	 * @return
	 */
	public boolean filterHasChanged();

	/**
	 * 更新图表
	 * @param filter
	 */
	public IWidget updateValueByFilter(WidgetValuePost.WidgetFilter filter);

	public IWidget setSearchMode(boolean searchMode);

	public boolean inSearchMode();

	/**
	 * Returns an IWidget so it can be chained ahead of a value update.
	 */
	public IWidget showLoading();

}
