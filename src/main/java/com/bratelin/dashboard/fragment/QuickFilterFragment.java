/*
 * Lists the config entries of one QuickFilter and reports the chosen entry to the host activity.
 * newInstance puts the filter and the previously selected position into the arguments, which
 * initData reads back. initData uses mAdapter, which initView creates, so initView must run first.
 * Taps go from the adapter's listener to the activity, which must implement
 * OnQuickFilterInteractListener or the cast throws ClassCastException.
 */
package com.bratelin.dashboard.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bratelin.R;
import com.bratelin.dashboard.adapter.QuickFilterRecyclerViewAdapter;
import com.bratelin.fragments.BaseFragment2;
import com.bratelin.model2.dashboard.widget.QuickFilter;

public class QuickFilterFragment extends BaseFragment2 implements QuickFilterRecyclerViewAdapter.OnQuickFilterItemClickListener {
    private RecyclerView mRecyclerView;
    private QuickFilterRecyclerViewAdapter mAdapter;
    private QuickFilter mQuickFilter;

    public static QuickFilterFragment newInstance(QuickFilter quickFilter, int selectPos) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_QUICK_FILTER", quickFilter);
        // Stored as a boxed Integer through putSerializable; getInt in initData still reads it
        // back as an int.
        args.putSerializable("EXTRA_KEY_LAST_SELECT_POS", selectPos);
        QuickFilterFragment fragment = new QuickFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quickfilter_list;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        initEmptyView(rootView);
        // 初始化RecyclerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new QuickFilterRecyclerViewAdapter(getActivity());
        mAdapter.setOnQuickFilterItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            mQuickFilter = (QuickFilter) arguments.getSerializable("EXTRA_KEY_QUICK_FILTER");
            // Gives 0 when the key is absent.
            int selectPos = arguments.getInt("EXTRA_KEY_LAST_SELECT_POS");
            if (mQuickFilter != null) {
                mAdapter.setCurrentSelectPosition(selectPos);
                mAdapter.setData(mQuickFilter.getConfig());
            } else {
                // With no filter the list is hidden and an empty message with an icon string is
                // shown instead.
                mRecyclerView.setVisibility(View.GONE);
                setEmptyView(getString(R.string.empty_app_list), "&#xe905");
            }
        }
    }


    @Override
    public void onQuickFilterItemClick(QuickFilter.Config config, int adapterPosition) {
        ((OnQuickFilterInteractListener) getActivity()).onQuickFilterInteract(config, adapterPosition);
    }

    @Override
    public void onNothingClick() {
        ((OnQuickFilterInteractListener) getActivity()).onQuickFilterInteract(new QuickFilter.Config(), -1);
    }

    /**
     * Implemented by the hosting activity, which receives the chosen config and its adapter
     * position.
     */
    public interface OnQuickFilterInteractListener {
        void onQuickFilterInteract(QuickFilter.Config config, int adapterPosition);
    }
}
