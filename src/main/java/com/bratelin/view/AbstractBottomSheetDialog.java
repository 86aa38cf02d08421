/*
 * A base bottom-sheet dialog that builds its content once in the constructor from a subclass
 * layout, sizes it to the screen height minus 80dp, and passes empty, loading and error states to
 * an optional EmptyView found in that layout. Subclasses supply the layout id and two hooks:
 * onCreateView wires views during construction, and OnBindData runs on every start, while show
 * also calls loadData when the dialog was hidden.
 */
package com.bratelin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;

public abstract class AbstractBottomSheetDialog extends BottomSheetDialog
        implements IEmptyView, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, EmptyView.OnRetryButtonClickListener {

    private EmptyView mEmptyView;
    View view;
    protected Context mContext;

    public AbstractBottomSheetDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        setOnDismissListener(this);
        setOnShowListener(this);
        // Inflating with a null parent drops the root's XML layout params, which is why explicit
        // params are set next. getLayoutId and onCreateView run inside this superclass
        // constructor, before a subclass's own field initializers, so they must not depend on
        // subclass fields.
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        view.setLayoutParams(getLp(context, view));
        // This runs before onCreateView so the subclass hook can already use the empty-view
        // methods.
        initEmptyView(view);
        onCreateView(view);
        setContentView(view);
    }

    public void setHeight(int height) {
        // The parent is the sheet container that setContentView placed the content in, and
        // BottomSheetBehavior.from throws if that view carries no such behavior.
        View mParent = (View) view.getParent();
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from(mParent);
        mBehavior.setPeekHeight(height);
    }

    @Override
    protected void onStart() {
        super.onStart();
        OnBindData();
    }

    public void loadData() {
    }

    @Override
    public void show() {
        // Calls made while the dialog is visible are ignored, so loadData runs once per change
        // from hidden to shown. super.show calls onStart, so OnBindData runs before loadData.
        if (!isShowing()) {
            super.show();
            loadData();
        }
    }


    protected abstract int getLayoutId();

    protected abstract void OnBindData();

    protected abstract void onCreateView(View view);

    private ViewGroup.LayoutParams getLp(@NonNull Context context, View view) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, if getScreenHeight returns 1920 and dipToPx(80) returns 240, the content is
        // 1680 px tall.
        lp.height = HBUtils.getScreenHeight(context) - (HBUtils.dipToPx(80.0F));
        return lp;
    }



    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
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
     * All of these state methods require the layout to contain a view with id empty_view_id;
     * without it, initEmptyView leaves mEmptyView null.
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

}
