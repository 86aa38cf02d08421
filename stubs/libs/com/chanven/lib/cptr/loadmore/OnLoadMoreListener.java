// Stand-in for the unserved CommonPullToRefresh library (com.chanven.lib.cptr): asked for the next page when the list
// has been scrolled to its end.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
