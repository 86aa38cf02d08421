// Stand-in for the unserved SwipeRecyclerView 1.0.x library (com.yanzhenjie): told when a dragged row moves over another.
package com.yanzhenjie.recyclerview.swipe.touch;

public interface OnItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
