/*
 * Adapter for a simple dialog menu: each string item is written into the title view of the row
 * layout returned by getItemLayoutId.
 */
package com.bratelin.adapter;

import android.content.Context;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;

/**
 * @用途：简单自定义MaterialDialog的条目Adapter
 */
public class MaterialDialogSimpleMenuAdapter extends CommonAdapter<String> {

	public MaterialDialogSimpleMenuAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void convertView(ViewHolder helper, String item, int position) {
		helper.setText(R.id.title, item);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_dialog_simple_menu_list_item;
	}

}
