/*
 * Renders one row of a custom filter's file group by list position. Rows before mCountFields[0]
 * show the option row controls. Other rows become an is-set toggle only when mCountFields[1] is
 * zero or less. A tap on the toggle updates the shared is-set field and reports this row's group
 * and position to the TitleChangeListener.
 */
package com.bratelin.view.field;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueFileField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.value.AppValueFileValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;

public class FileFieldView extends BaseFieldView{
	
	private ViewHolder mHolder;
	private View mView;
	private AppValueFileField mPresetField;
	private AppValueFileField mField;
	

	private AppValueFileValue mSelectedList;
	
	
	/**
	 * The group id, counts, is-set field and listener go to fields inherited from BaseFieldView,
	 * and the passed view is replaced by the inflated file row.
	 */
	public FileFieldView(View view,AppValueField field , AppValueField presetField,
			AppValueIsSetField isSetField,int[] countField,
			int groupId ,LayoutInflater inflater, CustomFilterAdapter.ViewGroupHolder viewGroupHolder,
			ViewFilterCustomFragment.TitleChangeListener titleChangeListener){
		
		mTitleChangeListener = titleChangeListener;
		mView = view;
		mIsSetField = isSetField;
		mGroupId = groupId;
		mCountFields = countField;
		this.mPresetField = (AppValueFileField) presetField;
		this.mGroupHolder = viewGroupHolder;
		this.mField = (AppValueFileField) field;
		this.mSelectedList = this.mField.getSelectedValues();
		
		mHolder = new ViewHolder();
		mView = inflater.inflate(R.layout.view_filter_file, null);
		mHolder.nameTextView = (TextView) mView.findViewById(R.id.view_filter_category_name);
		mHolder.categoryButton = (ImageView) mView.findViewById(R.id.view_filter_category_button);
		mHolder.lineView = mView.findViewById(R.id.view_filter_category_line);
		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
		mHolder.isSetTitle = (TextView) mView.findViewById(R.id.view_filter_is_set_title);
		mHolder.isSetButton = (ImageView) mView.findViewById(R.id.view_filter_is_set_button);

	}
		
	@Override
	public View getView() {
		return mView;
	}

	/**
	 * Option rows only switch their line, name and button on and the toggle off; the row text and
	 * icon are not set here.
	 */
	@Override
	public void buildView(final int position) {
		if(position<mCountFields[0]){
			//预设值
			mHolder.lineView.setVisibility(View.VISIBLE);
			mHolder.nameTextView.setVisibility(View.VISIBLE);
			mHolder.categoryButton.setVisibility(View.VISIBLE);
			mHolder.isSet.setVisibility(View.GONE);
		}else if(mCountFields[1] <= 0){
			//是否有值
			mHolder.lineView.setVisibility(View.GONE);
			mHolder.nameTextView.setVisibility(View.GONE);
			mHolder.categoryButton.setVisibility(View.GONE);
			mHolder.isSet.setVisibility(View.VISIBLE);
			// With mCountFields {3, 0}, position 4 gives index 1.
			final int index = position - mCountFields[0] - mCountFields[1];
			final AppValueSetValue setValue = mIsSetField.getValue(index);
			mHolder.isSetTitle.setText(setValue.getLabel());
			if(setValue.isHasSelected()){
				mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
			}else{
				mHolder.isSetButton.setImageResource(R.drawable.noselected);
			}
			mHolder.isSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting one entry clears the other entry (index 0 or 1), so at most one
					// stays selected, and tapping a selected entry only deselects it.
					if(setValue.isHasSelected()){
						setValue.setHasSelected(false);
					}else{
						setValue.setHasSelected(true);
						if(index == 0){
							mIsSetField.getValue(1).setHasSelected(false);
						}else{
							mIsSetField.getValue(0).setHasSelected(false);
						}
					}
					mTitleChangeListener.onChildChanged(mGroupId, position);
				}
			});
		}
	}
	
	public static class ViewHolder{
		TextView nameTextView;
		ImageView categoryButton;
		RelativeLayout isSet;
		ImageView isSetButton;
		TextView isSetTitle;
		View lineView;
	}

}
