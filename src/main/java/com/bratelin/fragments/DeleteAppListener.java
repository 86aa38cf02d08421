/*
 * Dialog button listener that deletes one app. It starts the fragment's refresh spinner and sends
 * the delete through appHelper. On success it asks the host activity to reload space data with
 * updateSpaceData(true); on failure it stops the spinner and shows the error message in a toast.
 */
package com.bratelin.fragments;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.App;
import com.bratelin.tools.ToastUtil;

class DeleteAppListener implements DialogInterface.OnClickListener {
    final AppListFragment fragment;
    final App app;

    DeleteAppListener(AppListFragment fragment, App app) {
        this.fragment = fragment;
        this.app = app;
    }

    // 删除应用
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses the fragment's package-visible fields, so the fragment's view must already exist
        // when the button is clicked.
        fragment.mSwipeRefreshLayout.setRefreshing(true);
        Bratelin.appHelper.delete(app.getAppId(), new NetDataLoaderCallback<Void>() {
            @Override
            public void onLoadDataFinished(Void v) {
                // 网络获取数据成功
                fragment.mSpaceDataUpdater.updateSpaceData(true);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                fragment.setRefreshing(false);
                ToastUtil.showToast(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
            }
        });
    }
}
