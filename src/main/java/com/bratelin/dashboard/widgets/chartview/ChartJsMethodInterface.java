package com.bratelin.dashboard.widgets.chartview;

/**
 * <p>HTML页面Chart.js的js的可调用方法</p>
 * 
 *
 */
public interface ChartJsMethodInterface {
	
	/**
	 * 弹出一个框框
	 */
	public void toast(final String str);
	
	
	/**
	 * 展示total
	 */
	public void setTotal(String total,String appName);
	
	
	/**
	 * 展示颜色选择器
	 */
	public void colors(String coustomColor);
	
	/**
	 * 收起颜色选择器
	 */
	public void hideColors();
	
	/**
	 * 收起total
	 */
	public void hideTotal();
	
	
	/**
	 * Table 表头点击，打开过滤器弹框时调用
	 * @param colIndex
	 * @param fieldId
	 */
	public void onTableFilter(int colIndex, String fieldId);

	/**
	 * 通过过滤器设置了筛选条件之后调用
	 */
	public void onTableFilter(String payload);


	/**
	 * 点击了TableValue之内
	 * @param row row index
	 * @param cell field index
	 */
	public void onTableClick(int row, int cell);
	
	/**
	 *  Drill 下钻的时候调用
	 * @param level 下钻的目标level
	 * @param rowIndex row index
	 * @param fieldId field id
	 * @param fieldIndex field index
	 * @param subIndex field sub index
	 */
	public void onDrillClick(int level, int rowIndex, String fieldId, int fieldIndex, int subIndex);
	
	/**
	 * 清空过滤条件
	 * @param widgetId  widget id
	 * @param type 过滤条件类型
	 */
	public void clearWidgetFilter(int widgetId, String type);
}
