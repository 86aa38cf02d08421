/*
 * Contract for a view holder told when its item is selected and later cleared.
 */
package com.bratelin.adapter.recyclertablelist;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();


    void onItemClear();
}
