/*
 * Binds a category filter row. Positions below mCountFields[0] show one category value, with a
 * marker for whether it is among the selected values. When there is no second block
 * (mCountFields[1] <= 0), later positions show is-set options. The constructor inflates the
 * category layout and reads the field's value and selected lists. buildView then switches the row
 * between the two forms, and taps on is-set options update the model and report to the
 * TitleChangeListener.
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
import com.bratelin.model.appvalue.field.AppValueCategoryField;
import com.bratelin.model.appvalue.field.AppValueField;
import com.bratelin.model.appvalue.field.AppValueIsSetField;
import com.bratelin.model.appvalue.value.AppValueCategoryValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;

import java.util.List;

public class CategoryFieldView extends BaseFieldView {

	private AppValueCategoryField mField;
	private AppValueCategoryField mPresetField;
	private List<AppValueCategoryValue> mValues;
	private List<AppValueCategoryValue> mSelectedValue;
	private ViewHolder mHolder;
	private View mView;
	private CustomFilterAdapter.ViewGroupHolder mGroupHolder;
	private ViewFilterCustomFragment.TitleChangeListener mTitleChangeListener;
	
	public CategoryFieldView(View view, AppValueField field,AppValueField  presetField ,AppValueIsSetField isSetField, int[] countField,int groupId, LayoutInflater inflater,CustomFilterAdapter.ViewGroupHolder holder, ViewFilterCustomFragment.TitleChangeListener listener) {
		this.mTitleChangeListener = listener;
		mView = view;
		this.mIsSetField = isSetField;
		this.mGroupId = groupId;
		this.mCountFields = countField;
		this.mPresetField = (AppValueCategoryField)presetField;
		this.mGroupHolder = holder;
		this.mField = (AppValueCategoryField)field;
		this.mValues = mField.getValue();
		this.mSelectedValue = mField.getSelectedValues();
		this.mGroupId = groupId;
		mHolder = new ViewHolder();
		// The passed view is replaced by a freshly inflated category layout.
		mView = inflater.inflate(R.layout.view_filter_category, null);
		mHolder.nameTextView = (TextView) mView	.findViewById(R.id.view_filter_category_name);
		mHolder.categoryButton = (ImageView) mView.findViewById(R.id.view_filter_category_button);
		mHolder.lineView = mView.findViewById(R.id.view_filter_category_line);
		mHolder.isSet = (RelativeLayout) mView.findViewById(R.id.is_set);
		mHolder.isSetTitle = (TextView) mView.findViewById(R.id.view_filter_is_set_title);
		mHolder.isSetButton = (ImageView) mView.findViewById(R.id.view_filter_is_set_button);
	}

	@Override
	public void buildView(int position) {
		if (position < mCountFields[0]) {
			mHolder.lineView.setVisibility(View.VISIBLE);
			mHolder.nameTextView.setVisibility(View.VISIBLE);
    		mHolder.categoryButton.setVisibility(View.VISIBLE);
    		mHolder.isSet.setVisibility(View.GONE);
    		
    		// Rows index the field's value list directly; membership in the selected list, using
    		// the values' equals, decides the marker.
    		final AppValueCategoryValue value = mValues.get(position);
    		mHolder.nameTextView.setText(value.getText());
    		if (mSelectedValue.contains(value)) {
    			mHolder.categoryButton.setImageResource(R.drawable.ic_selected);
    		}else{
    			mHolder.categoryButton.setImageResource(R.drawable.noselected);
    		}
    		
		}else if(mCountFields[1] <= 0){
			// Is-set options are bound only when there is no second block; otherwise positions
			// past the first block leave the row as it was.
			mHolder.lineView.setVisibility(View.GONE);
			mHolder.nameTextView.setVisibility(View.GONE);
    		mHolder.categoryButton.setVisibility(View.GONE);
			mHolder.isSet.setVisibility(View.VISIBLE);
			
			// With counts {3, 0}, position 4 maps to option 1.
			final int index = position - mCountFields[0] - mCountFields[1];
			
    		final AppValueSetValue setValue = mIsSetField.getValue(index);
    		
    		mHolder.isSetTitle.setText(setValue.getLabel());
    		
    		if (setValue.isHasSelected()) {
				mHolder.isSetButton.setImageResource(R.drawable.ic_selected);
			}else{
				mHolder.isSetButton.setImageResource(R.drawable.noselected);
			}
    		
    		mHolder.isSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Choosing option 0 or 1 deselects the other, keeping at most one of the pair
					// on; a second tap clears the choice.
					if (setValue.isHasSelected()) {
						setValue.setHasSelected(false);
					}else{
						setValue.setHasSelected(true);
						if (index == 0) {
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

	@Override
	public View getView() {
		return mView;
	}
	
	/**
	 * Filled once in the constructor; buildView only changes visibility and content.
	 */
	public static class ViewHolder{
		TextView nameTextView;
		ImageView categoryButton;
		View lineView;
		RelativeLayout isSet;
		TextView isSetTitle;
		ImageView isSetButton;
	}
	
}
