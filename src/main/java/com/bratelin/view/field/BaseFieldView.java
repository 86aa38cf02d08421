/*
 * Shared state for filter field rows (group holder, row view, is-set options, group id, position
 * counts and title listener), with subclasses building the row and returning its View.
 */
package com.bratelin.view.field;

import android.view.View;

import com.bratelin.adapter.CustomFilterAdapter;
import com.bratelin.fragments.filter.ViewFilterCustomFragment;
import com.bratelin.model.appvalue.field.AppValueIsSetField;

public abstract class BaseFieldView {
    protected CustomFilterAdapter.ViewGroupHolder mGroupHolder;
    protected View mView;
    protected AppValueIsSetField mIsSetField;
    protected int mGroupId;
    protected int[] mCountFields;
    protected ViewFilterCustomFragment.TitleChangeListener mTitleChangeListener;

    public abstract View getView();
    public abstract void buildView(int position);
}
