/*
 * Lists field types in a picker dialog, each row with an icon, a name and a radio button.
 * Supported types get a green icon, a fully opaque name and a visible radio. Unsupported types get
 * a grey icon, a name at half opacity and the not-supported view in place of the radio, and
 * isEnabled reports their rows as disabled. Only the row whose position equals currentCheckedItem
 * has its radio selected.
 */
package com.bratelin.creater.table.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.creater.table.model.AppFieldWrapper;
import com.bratelin.view.htmltextview.CommonIconTextView;

public class FieldPickerDialogListAdapter extends CommonAdapter<AppFieldWrapper> {
	/**
	 * -1 means no row is checked, since no position is negative.
	 */
	private int currentCheckedItem = -1;

	public FieldPickerDialogListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void convertView(ViewHolder holder, AppFieldWrapper type, int position) {
		CommonIconTextView tvIcon = (CommonIconTextView) holder.getView(R.id.common_tv_field_icon);
		// The icon text is the "&#x" prefix joined to the string resource that the type's icon
		// refers to.
		tvIcon.setIcon("&#x" + getString(type.getType().icon));
		TextView textView = (TextView) holder.getView(R.id.text_view);
		textView.setText(type.getName());
		if (type.isCreateByPhoneSupported()) {
			holder.setVisibility(R.id.not_supported_view, View.GONE);
			holder.setVisibility(R.id.radio_button, View.VISIBLE);
			tvIcon.setTextColor(getResources().getColor(R.color.green_2DAF5A));
		} else {
			tvIcon.setTextColor(getResources().getColor(R.color.gray_8F8E94));
			holder.setVisibility(R.id.radio_button, View.GONE);
			holder.setVisibility(R.id.not_supported_view, View.VISIBLE);
		}

		if (type.isCreateByPhoneSupported()) {
			holder.getView(R.id.text_view).setAlpha(1.0f);
		} else {
			holder.getView(R.id.text_view).setAlpha(0.5f);
		}
		holder.getView(R.id.radio_button).setSelected(currentCheckedItem == position);
	}

	@Override
	public boolean isEnabled(int position) {
		return getData().get(position).isCreateByPhoneSupported();
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_item_list_pick_field;
	}

	/**
	 * Refreshes so the previously checked row loses its selection.
	 */
	public void setCurrentCheckedItem(int currentPosition) {
		this.currentCheckedItem = currentPosition;
		notifyDataSetChanged();

	}
}
