/*
 * A bottom sheet listing map choices. The onCreateView hook sets up the toolbar and a RecyclerView
 * backed by ChoseMapAdapter, and setData pushes MapInfo items into that adapter. When the adapter
 * reports a pick, the dialog dismisses itself and forwards the MapInfo to its OnMapChoseListener.
 */
package com.bratelin.ui.activity.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.ChoseMapAdapter;
import com.bratelin.ui.activity.MapActivity;
import com.bratelin.view.AbstractBottomSheetDialog;

import java.util.ArrayList;

public class ChoiceMapBottomDialog extends AbstractBottomSheetDialog implements View.OnClickListener, ChoseMapAdapter.OnMapChoseListener {


    private ChoseMapAdapter mChoseMapAdapter;
    private RecyclerView    mRecyclerView;
    private Toolbar         mToolBar;

    private OnMapChoseListener mOnMapChoseListener;

    public ChoiceMapBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_chose_map;
    }

    @Override
    protected void onCreateView(View view) {
        initToolbar(view);
        initListView(view);
    }

    /**
     * The adapter exists only after initListView has run, so calling this before onCreateView
     * dereferences a null adapter.
     */
    public void setData(ArrayList<MapActivity.MapInfo> data) {
        mChoseMapAdapter.setData(data);
    }


    @Override
    protected void OnBindData() {

    }


    private void initListView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.lv_spaces);
        // With no orientation given, LinearLayoutManager lays the items out vertically.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mChoseMapAdapter = new ChoseMapAdapter(getContext());
        mChoseMapAdapter.setOnMapChoseListener(this);
        mRecyclerView.setAdapter(mChoseMapAdapter);
    }

    private void initToolbar(View view) {
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar_dialog);
        mToolBar.setTitleTextColor(getContext().getResources().getColor(R.color.gray_525252));
        // Clearing the navigation icon leaves the toolbar showing only its title.
        mToolBar.setNavigationIcon(null);
        mToolBar.setTitle(R.string.navigator);
    }


    @Override
    public void setErrorView(String errorMessage) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMapSelect(MapActivity.MapInfo mapInfo, int pos) {
        // The dialog is dismissed before forwarding; a listener must be set beforehand, because
        // the field is dereferenced without a null check.
        dismiss();
        mOnMapChoseListener.onMapSelect(mapInfo);
    }

    public void setOnMapChoseListener(OnMapChoseListener onMapChoseListener) {
        mOnMapChoseListener = onMapChoseListener;
    }

    /**
     * Unlike the adapter's callback, this one receives only the chosen MapInfo and not its
     * position.
     */
    public interface OnMapChoseListener {
        void onMapSelect(MapActivity.MapInfo mapInfo);
    }
}
