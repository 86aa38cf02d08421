// Stand-in for the unserved SwipeRecyclerView 1.0.x library (com.yanzhenjie): says in which directions a row may be
// dragged and swiped (ItemTouchHelper direction flags).
package com.yanzhenjie.recyclerview.swipe.touch;

import android.support.v7.widget.RecyclerView;

public interface OnItemMovementListener {
    int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder targetViewHolder);

    int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder targetViewHolder);
}
