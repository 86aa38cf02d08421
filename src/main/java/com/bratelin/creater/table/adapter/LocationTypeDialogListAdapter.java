/*
 * Lists location fields, each with its name and a radio button. A row's radio is selected when its
 * fieldId equals that of the field passed to setSelectedField; with no field set, none is
 * selected. setSelectedField does not refresh, so rows already bound change only on the next
 * notifyDataSetChanged.
 */
package com.bratelin.creater.table.adapter;

import android.content.Context;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.jalsalio.sdk.domain.field.LocationField;

public class LocationTypeDialogListAdapter extends CommonAdapter<LocationField> {
	private LocationField field;

	public LocationTypeDialogListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void convertView(ViewHolder helper, LocationField item, int position) {
		if (field != null) {
			if (field.getFieldId() == item.getFieldId()) {
				helper.getView(R.id.radio_button).setSelected(true);
			} else {
				helper.getView(R.id.radio_button).setSelected(false);
			}
		}else{
			helper.getView(R.id.radio_button).setSelected(false);
		}
		helper.setText(android.R.id.text1, item.getName());
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	} 

	@Override
	public LocationField getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_item_location_type;
	}

	public void setSelectedField(LocationField field) {
		this.field = field;
	}
}
