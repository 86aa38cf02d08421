package com.bratelin.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter that also supplies a header view and a header id for each item.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * get the header's id for the list item at specified position
	 */
	long getHeaderId(int position);
}
