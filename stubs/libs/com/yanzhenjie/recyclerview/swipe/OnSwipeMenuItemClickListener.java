// Stand-in for the unserved SwipeRecyclerView 1.0.x library (com.yanzhenjie): told which swipe-menu item of which row was tapped.
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
