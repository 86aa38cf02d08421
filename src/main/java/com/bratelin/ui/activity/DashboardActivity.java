package com.bratelin.ui.activity;

import android.os.Bundle;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.dashboard.fragment.DashboardFragment;
import com.bratelin.model2.dashboard.Dashboard;

/**
 * One dashboard of the BI list on its own screen. The extras ("dashboard") become the arguments
 * of the DashboardFragment it hosts.
 */
public class DashboardActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dashboard dashboard = (Dashboard) getIntent().getSerializableExtra(DashboardFragment.EXTRA_KEY_DASHBOARD);
        initToolBarWithTitle(dashboard.getName());
        if (savedInstanceState == null) {
            DashboardFragment fragment = new DashboardFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
