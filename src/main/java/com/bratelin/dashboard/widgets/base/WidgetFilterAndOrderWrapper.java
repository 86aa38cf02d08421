/*
 * Keeps the filter and sort state of a dashboard widget or table so it can be carried around as
 * one Serializable object. setCustomFilter stores the custom, preset and is-set field sources and
 * at once rebuilds a single Filter.And from them, while the individual field setters only replace
 * what is stored. Sort state is an order-by list plus a selected column and status, set together
 * by setOrderByList. filterAndIsEmpty looks at both halves to report whether anything is applied.
 */
package com.bratelin.dashboard.widgets.base;

import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用于存放dashboard和table的筛选和排序条件
 *
 */
public class WidgetFilterAndOrderWrapper implements Serializable {

	private QuickFilter.Type mType;

	private QuickFilter mQuickFilter;

	/**
	 * Stays -1 until setLastSelectPos is called.
	 */
	private int mLastSelectPos = -1;

	private ArrayList<AppValueField> mFilterFieldValues;

	private AppValueField[] mFilterPresetFields;

	private AppValueIsSetField[] mFilterIsSetFields;

	/**
	 * Built from the three field sources by setCustomFilter, or replaced directly through the
	 * public setFilterAnd.
	 */
	private Filter.And mFilterAnd;

	private ArrayList<Filter.FilterSort> mOrderByList;
	/**
	 * Column and order status start at -1 and 0 and change only through setOrderByList or their
	 * own setters.
	 */
	private int mColumnSelected = -1;
	private int mOrderStatus = 0;

	public QuickFilter.Type getType() {
		return mType;
	}

	/**
	 * 设定过滤器类型
	 * @param mType : 过滤器类型
	 * @see com.bratelin.model2.dashboard.widget.QuickFilter.Type
	 */
	public void setType(QuickFilter.Type mType) {
		this.mType = mType;
	}

	/**
	 * 获取快速筛选的信息
	 * @return QuickFilter
	 */
	public QuickFilter getQuickFilter() {
		return mQuickFilter;
	}

	/**
	 * 设定快速筛选信息
	 * @param mQuickFilter
	 */
	public void setQuickFilter(QuickFilter mQuickFilter) {
		this.mQuickFilter = mQuickFilter;
	}

	/**
	 * The stored fields and the built condition stay in step only through this method; calling
	 * setFilterFieldValues or the other field setters afterwards leaves mFilterAnd as it was.
	 */
	public void setCustomFilter(ArrayList<AppValueField> filterFieldValues,
			AppValueField[] filterPresetFields,
			AppValueIsSetField[] filterIsSetFields) {
		this.mFilterFieldValues = filterFieldValues;
		this.mFilterPresetFields = filterPresetFields;
		this.mFilterIsSetFields = filterIsSetFields;

		setFilterAnd(filterFieldValues, filterPresetFields, filterIsSetFields);
	}

	public int getLastSelectPos() {
		return mLastSelectPos;
	}

	public void setLastSelectPos(int mLastSelectPos) {
		this.mLastSelectPos = mLastSelectPos;
	}

	public ArrayList<AppValueField> getFilterFieldValues() {
		return mFilterFieldValues;
	}

	public void setFilterFieldValues(
			ArrayList<AppValueField> mFilterFieldValues) {
		this.mFilterFieldValues = mFilterFieldValues;
	}

	public AppValueField[] getFilterPresetFields() {
		return mFilterPresetFields;
	}

	public void setFilterPresetFields(AppValueField[] mFilterPresetFields) {
		this.mFilterPresetFields = mFilterPresetFields;
	}

	public AppValueIsSetField[] getFilterIsSetFields() {
		return mFilterIsSetFields;
	}

	public void setFilterIsSetFields(AppValueIsSetField[] mFilterIsSetFields) {
		this.mFilterIsSetFields = mFilterIsSetFields;
	}

	public Filter.And getFilterAnd() {
		return mFilterAnd;
	}

	public void setFilterAnd(Filter.And mFilterAnd) {
		this.mFilterAnd = mFilterAnd;

	}
	
	/**
	 * True only when there is no condition and the order-by list is null; an empty but non-null
	 * order list counts as not empty.
	 */
	public boolean filterAndIsEmpty(){
		 return (this.mFilterAnd == null || this.mFilterAnd.getAnd() == null || this.mFilterAnd
					.getAnd().isEmpty()) && this.getOrderByList() == null;		
	}

	/**
	 * A null list clears the condition. Otherwise, for each field the screening item is added
	 * before the selected item, and null items are skipped. For example, one custom field with
	 * both items plus presets [null, p], where p has only a screening item, gives an And of three
	 * items in that order. When the list is non-null both arrays are read without a null check, so
	 * callers pass arrays, even empty ones.
	 */
	private void setFilterAnd(ArrayList<AppValueField> filterFieldValues,
			AppValueField[] filterPresetFields,
			AppValueIsSetField[] filterIsSetFields) {

		if (filterFieldValues == null) {
			setFilterAnd(null);
			return;
		}

		Filter.And filterAnd = new Filter.And();
		Filter.FilterItem filterItem;

		// 设置自定义筛选字段的条件
		for (int i = 0; i < filterFieldValues.size(); i++) {
			filterItem = filterFieldValues.get(i).getScreeningPushData();
			if (filterItem != null) {
				filterAnd.addAnd(filterItem);
			}

			// 选择字段的内容
			filterItem = filterFieldValues.get(i).getSelectedPushData();
			if (filterItem != null) {
				filterAnd.addAnd(filterItem);
			}
		}

		// 设置预置字段的筛选条件
		for (int i = 0; i < filterPresetFields.length; i++) {
			// 跳过未设置的预置字段
			if (filterPresetFields[i] == null) {
				continue;
			}

			filterItem = filterPresetFields[i].getScreeningPushData();
			if (filterItem != null) {
				filterAnd.addAnd(filterItem);
			}

			// 选择字段的内容
			filterItem = filterPresetFields[i].getSelectedPushData();
			if (filterItem != null) {
				filterAnd.addAnd(filterItem);
			}

		}

		// is_set字段的筛选条件
		for (int i = 0; i < filterIsSetFields.length; i++) {
			// 跳过未设置的is_set字段
			if (filterIsSetFields[i] == null) {
				continue;
			}

			filterItem = filterIsSetFields[i].getScreeningPushData();
			if (filterItem != null) {
				filterAnd.addAnd(filterItem);
			}

			// 选择字段的内容
			filterItem = filterIsSetFields[i].getSelectedPushData();
			if (filterItem != null) {
				filterAnd.addAnd(filterItem);
			}
		}
		// The new And replaces any earlier condition even when no item was added.
		setFilterAnd(filterAnd);
	}

	public ArrayList<Filter.FilterSort> getOrderByList() {
		return mOrderByList;
	}

	public void setOrderByList(
			ArrayList<Filter.FilterSort> orderByList, int columnSelected, int orderStatus) {
		this.mOrderByList = orderByList;
		this.mColumnSelected = columnSelected;
		this.mOrderStatus = orderStatus;
	}

	public int getColumnSelected() {
		return mColumnSelected;
	}

	public void setColumnSelected(int columnSelected) {
		mColumnSelected = columnSelected;
	}

	public int getOrderStatus() {
		return mOrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.mOrderStatus = orderStatus;
	}

}
