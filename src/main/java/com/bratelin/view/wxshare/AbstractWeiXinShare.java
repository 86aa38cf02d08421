/*
 * Holds an AlertDialog whose content comes from a subclass layout: the constructor calls
 * refreshDialog, which inflates getLayoutId(), hands the root view to onItemViewCreated for
 * wiring, and builds a fresh dialog that reports its dismissal to this object. Both hooks first
 * run inside the super constructor, before subclass field initializers, so subclass fields still
 * hold their defaults then.
 */
package com.bratelin.view.wxshare;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public abstract class AbstractWeiXinShare implements DialogInterface.OnDismissListener {
    protected Context context;

    protected AlertDialog mDialog;

    private AlertDialog.Builder builder;

    private View mRootView;

    public AbstractWeiXinShare(Context context) {
        this.context = context;
        refreshDialog();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    protected abstract void onItemViewCreated(View view);

    protected abstract int getLayoutId();

    /**
     * Each call replaces the builder, the root view and mDialog with new ones.
     */
    public void refreshDialog() {
        builder = new AlertDialog.Builder(context);
        mRootView = View.inflate(context, getLayoutId(), null);
        onItemViewCreated(mRootView);
        builder.setView(mRootView);
        mDialog = builder.create();
        mDialog.setOnDismissListener(this);
    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
