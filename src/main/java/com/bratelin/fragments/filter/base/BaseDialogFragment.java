/*
 * Base for the pages shown inside ItemListFilterActivity, which keeps them as a stack and owns one
 * shared header. Each time a page resumes, it points the header's left and right click listeners
 * at its own onLeftIconClick and onRightIconClick hooks and pushes its title and icons, so the
 * header shows the page on top. Subclasses supply the title and icons and move between pages with
 * pushFragment and popFragment. They close the whole activity through the finish helpers, which
 * hand a result Intent back to the caller.
 */
package com.bratelin.fragments.filter.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.ItemListFilterActivity;

import java.util.ArrayList;

public abstract class BaseDialogFragment extends Fragment {
	public final String TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Casts without a check, so the host must be an ItemListFilterActivity. The header is shared,
	 * so a page coming back from under another must take the listeners and icons back here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ItemListFilterActivity activity = (ItemListFilterActivity) getActivity();
		activity.setOnHeaderLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLeftIconClick(v);
			}
		});
		activity.setOnHeaderRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightIconClick(v);

			}
		});
		HBDebug.v("jeff", "onResume:" + this.getTitle());
		activity.setTitle(this.getTitle());
		activity.setLeftIcon(this.getLeftIcon());
		activity.setRightIcon(this.getRightIcon());
	}

	/**
	 * 跳转下一个fragment
	 * 
	 * @param dialog
	 *            下一个fragment
	 */
	protected void pushFragment(BaseDialogFragment dialog) {
		ItemListFilterActivity activity = (ItemListFilterActivity) getActivity();
		activity.pushFragment(dialog);
	}

	/**
	 * 返回上一个fragment
	 */
	public void popFragment() {
		ItemListFilterActivity activity = (ItemListFilterActivity) getActivity();
		activity.popFragment();
	}

	public abstract String getTitle();

	public abstract String getLeftIcon();

	public abstract String getRightIcon();

	public void onLeftIconClick(View v) {

	}

	/**
	 * Does not cast, so unlike the other helpers it works on any host activity.
	 */
	public void setTitle(String name) {
		getActivity().setTitle(name);
	}

	public void onRightIconClick(View v) {

	}

	public void setRightButtonColor(boolean isSelected) {
		ItemListFilterActivity activity = (ItemListFilterActivity) getActivity();
		activity.setRightButtonColor(isSelected);
	}

	public boolean isAdmin() {
		ItemListFilterActivity activity = (ItemListFilterActivity) getActivity();
		return activity.isAdmin();
	}

	public void setIsAdmin(boolean isAdmin) {
		ItemListFilterActivity activity = (ItemListFilterActivity) getActivity();
		activity.setIsAdmin(isAdmin);
	}
	
	/**
	 * finish 选中页面
	 * @param viewId
	 */
	protected void finishSelectedView(int viewId){
		// Result code 100 carries the view id. finishCeatedView puts the same extra under code
		// 120, so the caller can tell the two apart only by the result code.
		Intent it = new Intent();
		it.putExtra("intentViewIdKey", viewId);
		getActivity().setResult(100, it);
		getActivity().finish();
	}
	/**
	 * finsh 自定义额新建按钮页面
	 */
	protected void finishCeatedView(int viewId){
		Intent it = new Intent();
		it.putExtra("intentViewIdKey", viewId);
		getActivity().setResult(120, it);
		getActivity().finish();
	}
	
	/**
	 * finish 选中筛选页面
	 * @param object
	 * @param presetFields
	 * @param isSetFields
	 */
	protected void finishFilter( ArrayList<AppValueField> object,  AppValueField[] presetFields, AppValueIsSetField[] isSetFields){
		// Uses result code 110, the same as the no-argument finishFilter, which sets
		// intentAppFilterDeleteView instead. The caller must check the extras to tell a chosen
		// filter from a cleared one.
		Intent it = new Intent();
		it.putExtra("intentAppFilterKey", object);
		it.putExtra("intentAppFilterPresetKey", presetFields);
		it.putExtra("intentAppFilterIsSetKey", isSetFields);
		getActivity().setResult(110, it);
		getActivity().finish();
	}
	
	/**
	 * finish 清除筛选页面
	 */
	protected void finishFilter(){
		Intent it = new Intent();
		it.putExtra("intentAppFilterDeleteView", true);
		getActivity().setResult(110, it);
		getActivity().finish();
	}
	
	/**
	 * finish 返回
	 */
	protected void finish(){
		getActivity().finish();
	}
}
