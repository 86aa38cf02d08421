// Stand-in for the unserved SwipeRecyclerView 1.0.x library (com.yanzhenjie): told when a row is picked up or let go
// (ItemTouchHelper action states).
package com.yanzhenjie.recyclerview.swipe.touch;

import android.support.v7.widget.RecyclerView;

public interface OnItemStateChangedListener {
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
