// Stand-in for the unserved SwipeRecyclerView 1.0.x library (com.yanzhenjie): closes the swipe menu that is open.
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {
    void smoothCloseMenu();
}
