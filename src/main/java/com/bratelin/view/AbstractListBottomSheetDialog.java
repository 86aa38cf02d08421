/*
 * A base bottom-sheet dialog with a fixed layout holding a toolbar, a ListView and an EmptyView,
 * where subclasses supply the adapter, the title and item-click handling. The content is set in
 * the constructor, but the child views are looked up and wired in onStart, which runs on each
 * show. As a result, the toolbar title, list adapter and listeners are applied again every time,
 * before OnBindData. A touch listener lets the sheet be dragged down only when the list is
 * scrolled to its top.
 */
package com.bratelin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;

public abstract class AbstractListBottomSheetDialog extends BottomSheetDialog
        implements EmptyView.OnRetryButtonClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener, IEmptyView, AdapterView.OnItemClickListener {

    private ListView mListView;
    private EmptyView mEmptyView;
    private Toolbar mToolBar;
    View view;

    public AbstractListBottomSheetDialog(@NonNull Context context) {
        super(context);
        setOnDismissListener(this);
        setOnShowListener(this);
        // A null parent drops the XML root's layout params, so getLp supplies a full-width height
        // of the screen height minus 80dp.
        view = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_list_dialog_layout, null);
        view.setLayoutParams(getLp(context, view));
        setContentView(view);
    }

    private void initListView(View view) {
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        // getAdapter is called on every onStart, so the list takes whatever adapter it returns
        // each time.
        mListView.setAdapter(getAdapter());
        // canScrollVertically(-1) is false when the list is at its top, and then the parent sheet
        // may intercept the drag and move the sheet; otherwise interception is blocked so the list
        // scrolls. Returning false leaves the event to the ListView's own handling.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!getListView().canScrollVertically(-1)) {
                    getListView().requestDisallowInterceptTouchEvent(false);
                } else {
                    getListView().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    protected abstract BaseAdapter getAdapter();

    public void hideListView() {
        mListView.setVisibility(View.GONE);
    }

    public void showListView() {
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * This is null until the first onStart, so hideListView and showListView also need the dialog
     * to have started.
     */
    public ListView getListView() {
        return mListView;
    }

    private void initToolbar(View view) {
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar_dialog);
        mToolBar.setTitleTextColor(getContext().getResources().getColor(R.color.gray_525252));
        mToolBar.setTitle(getTitle());
    }

    protected abstract String getTitle();

    @Override
    protected void onStart() {
        // The views are bound before onCreateView and OnBindData so both hooks can use getListView
        // and the empty-view methods; OnBindData runs after super.onStart.
        initToolbar(view);

        initListView(view);
        initEmptyView(view);
        onCreateView(view);
        super.onStart();
        OnBindData();
    }

    protected abstract void OnBindData();

    protected abstract void onCreateView(View view);

    private ViewGroup.LayoutParams getLp(@NonNull Context context, View view) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = HBUtils.getScreenHeight(context) - (HBUtils.dipToPx(80.0F));
        return lp;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }


    private void initEmptyView(View view) {
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view_id);
        if (mEmptyView != null) {
            mEmptyView.setOnRetryButtonClickListener(this);
        }
    }

    @Override
    public void onRetryButtonClick(View view) {

    }

    /**
     * These delegates require empty_view_id in the fixed layout, and until onStart has run,
     * mEmptyView is null.
     */
    @Override
    public void setEmptyView(String Message, String iconcode) {
        mEmptyView.setEmptyView(Message, iconcode);
    }

    public void setEmptyView(String Message) {
        mEmptyView.setEmptyView(Message, "&#xe905");
    }

    public void setEmptyView(int resId, String iconcode) {
        mEmptyView.setEmptyView(getContext().getString(resId), iconcode);
    }

    @Override
    public void showLoadingView(String message) {
        mEmptyView.showLoadingView(message);
    }

    @Override
    public void showLoadingView() {
        mEmptyView.showLoadingView();
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.hideEmptyView();
    }

    @Override
    public void setErrorView() {
        mEmptyView.setErrorView();
    }

    @Override
    public void setErrorView(String message) {
        mEmptyView.setErrorView(message);
    }

    protected void show(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }


    protected void show(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * This is registered on the list in initListView and does nothing unless a subclass overrides
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

}
