/*
 * Abstract base for adapters with several row types; the view type count defers to
 * AbstractBaseAdapter.
 */
package com.bratelin.adapter.base;

import android.content.Context;

public abstract class MultiTypeBaseAdapter extends AbstractBaseAdapter {

	
	public MultiTypeBaseAdapter(Context context) {
		super(context);
	}
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
}
