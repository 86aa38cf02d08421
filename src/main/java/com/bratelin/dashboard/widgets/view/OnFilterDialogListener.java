/*
 * Receives the filter list items when a filter dialog finishes, and returns a String result.
 */
package com.bratelin.dashboard.widgets.view;

import com.bratelin.dashboard.adapter.FilterDialogListAdapter;

import java.util.List;

public interface OnFilterDialogListener
{
    public String onClickFinished(List<FilterDialogListAdapter.FilterListItem> items);
}
