/*
 * Contract for an adapter told when an item moves between positions or is dismissed.
 */
package com.bratelin.adapter.recyclertablelist;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
