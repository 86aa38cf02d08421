// Stand-in for the unserved Umeng update SDK (com.umeng.update): told the result of an update check
// (0 update, 1 no update, 2 no wifi, 3 timeout).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
