/*
 * Row holder for DashboardAdapter that finds its FrameLayout container once; the adapter fills
 * that container with each row's widget views.
 */
package com.bratelin.dashboard.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bratelin.R;

public class DashboardHolder extends BaseViewHolder {
    FrameLayout container;


    public DashboardHolder(View view) {
        super(view);
        container = (FrameLayout) view.findViewById(R.id.widget_container);
    }
}
