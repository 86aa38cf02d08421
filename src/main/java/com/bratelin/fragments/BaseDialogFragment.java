/*
 * Base dialog fragment that inflates a subclass-supplied layout, lets the subclass wire its views
 * in initView, then calls initData once the host activity exists. The IEmptyView calls for the
 * empty, loading, error and hidden states are forwarded to an EmptyView from the layout, but only
 * after a subclass has called initEmptyView. Until then, and in layouts without R.id.empty_view,
 * those calls do nothing. The refresh, retry and initData hooks are empty for subclasses to
 * override.
 */
package com.bratelin.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratelin.R;
import com.bratelin.view.EmptyView;
import com.bratelin.view.IEmptyView;

public abstract class BaseDialogFragment extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener,
        EmptyView.OnRetryButtonClickListener,IEmptyView{

    public String TAG = this.getClass().getSimpleName();
    private EmptyView mEmptyView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, inflater);
        return view;
    }

    /**
     * Subclasses call this from initView; it registers this fragment as the retry listener, so the
     * empty view's button reaches onRetryButtonClick.
     */
    protected void initEmptyView(View view) {
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        if(mEmptyView != null) {
            mEmptyView.setOnRetryButtonClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here rather than in onCreateView, so subclass loading code can rely on the
        // activity being created.
        initData();
    }

    public void initData() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRetryButtonClick(View v) {

    }

    /**
     * 设置为空时的view
     * @param content 显示文字
     * @param icon 显示图标
     */
    @Override
    public void setEmptyView(String content, String icon) {
        if(mEmptyView != null) {
            mEmptyView.setEmptyView(content, icon);
        }
    }

    /**
     * 显示加载中的view
     * @param content 显示文字
     */
    @Override
    public void showLoadingView(String content) {
        if(mEmptyView != null) {
            mEmptyView.showLoadingView(content);
        }
    }

    @Override
    public void showLoadingView() {
        if(mEmptyView != null) {
            mEmptyView.showLoadingView();
        }
    }

    @Override
    public void hideEmptyView() {
        if(mEmptyView != null) {
            mEmptyView.hideEmptyView();
        }
    }

    @Override
    public void setErrorView() {
        if(mEmptyView != null) {
            mEmptyView.setErrorView();
        }

    }

    @Override
    public void setErrorView(String error) {
        if(mEmptyView != null) {
            mEmptyView.setErrorView(error);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View v, LayoutInflater inflater);
}
