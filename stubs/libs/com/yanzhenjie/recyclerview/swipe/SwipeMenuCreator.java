// Stand-in for the unserved SwipeRecyclerView 1.0.x library (com.yanzhenjie): fills the left and right swipe menus of a row.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
