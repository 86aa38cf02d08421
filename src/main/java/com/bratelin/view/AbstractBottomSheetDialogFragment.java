/*
 * A base bottom-sheet dialog fragment whose view comes from a subclass layout inflated with the
 * Context given to the constructor. It adds a toolbar helper with an optional menu, and passes
 * empty, loading and error states to an EmptyView found in the layout. setShowsDialog(false) is
 * set at construction, so DialogFragment does not wrap the view in its own dialog window. Each
 * onStart calls OnBindData, and each onPause dismisses the fragment, so it does not outlive a
 * pause of its host.
 */
package com.bratelin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;

public abstract class AbstractBottomSheetDialogFragment extends BottomSheetDialogFragment
        implements IEmptyView, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener, EmptyView.OnRetryButtonClickListener, Toolbar.OnMenuItemClickListener {

    private EmptyView mEmptyView;
    protected Context mContext;
    protected BottomSheetDialog dialog;

    public AbstractBottomSheetDialogFragment(Context mContext) {
        this.mContext = mContext;
        setShowsDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation goes through the Context passed to the constructor, and attachToRoot is false
        // because the fragment manager adds the returned view itself.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), container, false);
        // The subclass hook runs before initEmptyView, so during it the empty-view methods are not
        // yet bound to this view and must not be called there.
        onCreateView(view);
        initEmptyView(view);
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void OnBindData();

    protected abstract void onCreateView(View view);

    public void initToolbarTitle(View view, String title) {
        // The view must contain toolbar_dialog. The menu is inflated, and this fragment set as its
        // click handler, only when a subclass overrides getMenuResId to return something other
        // than -1.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_dialog);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getContext().getResources().getColor(R.color.gray_525252));
        if (getMenuResId() != -1) {
            toolbar.inflateMenu(getMenuResId());
            toolbar.setOnMenuItemClickListener(this);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Returning false reports the item as not handled; subclasses override this together with
        // getMenuResId.
        return false;
    }

    public int getMenuResId() {
        return -1;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When the fragment is already added, the fragment found under the same tag is shown again
        // through a transaction instead of being added twice; if no fragment has that tag, nothing
        // happens.
        if (isAdded()) {
            FragmentTransaction ft = manager.beginTransaction();

            //Find an existing fragment which is already added with the same tag into the fragment manager.
            Fragment frag = manager
                    .findFragmentByTag(tag);

            if (frag != null) {
                //Fragment is present. Let's show it.
                ft.show(frag).commit();
            }
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        OnBindData();
    }

    @Override
    public void onPause() {
        // Dismissing here removes the fragment whenever the host pauses, so it must be shown again
        // after the host resumes.
        dismiss();
        super.onPause();
    }


    private ViewGroup.LayoutParams getLp(@NonNull Context context, View view) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is the screen height minus 80dp: for example, 1920 − 240 = 1680 if the
        // helpers return those values.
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
     * These delegates require empty_view_id in the layout; without it, mEmptyView stays null.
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
    public void setErrorView(String message) {
        mEmptyView.setErrorView(message);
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

    protected void show(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }


    protected void show(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

}
