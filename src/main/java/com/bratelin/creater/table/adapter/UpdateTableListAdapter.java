/*
 * Adds nothing to CreateTableListAdapter except a constructor passing the context.
 */
package com.bratelin.creater.table.adapter;

import android.content.Context;

public class UpdateTableListAdapter extends CreateTableListAdapter {

	public UpdateTableListAdapter(Context context) {
		super(context);
	}

}
