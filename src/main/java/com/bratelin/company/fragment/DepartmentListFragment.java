/*
 * Shows a list of company departments in a RecyclerView backed by a DepartmentListAdapter, and
 * forwards row clicks and selection changes to an OnDepartmentFragmentInteract listener. The host
 * sets the select mode, checked department id and root department through setters before the view
 * exists; initView copies the mode and checked id into the adapter. onActivityCreated then
 * restores mode and checked id from saved state and loads the root's children. After that,
 * refreshData swaps the list contents, and the selection queries and remove pass through to the
 * adapter.
 */
package com.bratelin.company.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bratelin.R;
import com.bratelin.company.adapter.DepartmentListAdapter;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.model2.CompanyDepartment;

import java.util.List;

public class DepartmentListFragment extends BaseFragment {
    private int mSelectedDepartmentId;
    private RecyclerView mRecylerView;
    private DepartmentListAdapter mAdapter;
    /**
     * May stay null; both click callbacks check it and drop the event silently when no listener is
     * set.
     */
    OnDepartmentFragmentInteract onDepartmentFragmentInteract;
    private int mCurrentSelectMode;
    /**
     * Root department whose children fill the list in initData; it is not written to saved state.
     */
    private CompanyDepartment companyDepartment;
    /**
     * Checked department id handed to the adapter, and saved and restored under STATE_CHECKED_ID.
     */
    private int mSelecteddDepartmentId;
    private static final String STATE_MODE = "state_select_mode";
    private static final String STATE_CHECKED_ID = "state_checked_department_id";

    public DepartmentListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_department_list;
    }

    public static DepartmentListFragment newInstance() {
        return new DepartmentListFragment();
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        mRecylerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecylerView.setHasFixedSize(true);
        mRecylerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with a null list; rows arrive later through initData or refreshData.
        mAdapter = new DepartmentListAdapter(0, null);
        mAdapter.setOnDepartmentClickListener(getDepartmentClickListener());
        // Values given to setCheckDepartmentId and setMode before this point reach the adapter
        // here; calls after this only change the fields.
        mAdapter.setCheckedDepartmentId(mSelecteddDepartmentId);
        mAdapter.setMode(mCurrentSelectMode);
        mRecylerView.setAdapter(mAdapter);

    }

    public void setOnDepartmentFragmentInteract(OnDepartmentFragmentInteract onDepartmentFragmentInteract) {
        this.onDepartmentFragmentInteract = onDepartmentFragmentInteract;
    }

    /**
     * Dereferences mAdapter, so it must not be called before initView has created the adapter.
     */
    public void refreshData(List<CompanyDepartment> companyDepartmentChildren) {
        mAdapter.setNewData(companyDepartmentChildren);
    }

    public void setRootDepartmentData(CompanyDepartment companyDepartment) {
        this.companyDepartment = companyDepartment;
    }

    /**
     * Builds a new listener on each call; both methods read onDepartmentFragmentInteract when an
     * event fires, not when the listener is created.
     */
    public DepartmentListAdapter.OnDepartmentClickListener getDepartmentClickListener() {
        return new DepartmentListAdapter.OnDepartmentClickListener() {
            @Override
            public void onDepartmentViewClick(CompanyDepartment companyDepartment) {
                if (onDepartmentFragmentInteract != null) {
                    onDepartmentFragmentInteract.onDepartmentInteract(companyDepartment);
                }
            }

            @Override
            public void onDepartmentSelect(CompanyDepartment companyDepartment, boolean isSelected) {
                if (onDepartmentFragmentInteract != null) {
                    onDepartmentFragmentInteract.onDepartmentSelect(companyDepartment, isSelected);
                }
            }
        };
    }

    public List<CompanyDepartment> getSelectedDepartments() {
        return mAdapter.getSelectedDepartments();
    }

    public CompanyDepartment getSelectedDepartment() {
        return mAdapter.getSelectedDepartment();
    }

    public void setCheckDepartmentId(int mSelecteddDepartmentId) {
        this.mSelecteddDepartmentId = mSelecteddDepartmentId;
    }

    public void setMode(int mCurrentSelectMode) {
        this.mCurrentSelectMode = mCurrentSelectMode;
    }

    /**
     * Unselects the department with this id in the adapter; the row itself stays in the list.
     */
    public void remove(int departmentId) {
        mAdapter.setSelected(false, departmentId);
    }


    public interface OnDepartmentFragmentInteract {
        void onDepartmentInteract(CompanyDepartment companyDepartment);

        void onDepartmentSelect(CompanyDepartment companyDepartment, boolean isSelected);

    }

    /**
     * setRootDepartmentData must be called before the fragment is attached, or the list starts
     * empty.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored value overrides whatever the setter stored; if the key is absent, the
            // current field value is kept as the default.
            mCurrentSelectMode = savedInstanceState.getInt(STATE_MODE, mCurrentSelectMode);
            mSelecteddDepartmentId = savedInstanceState.getInt(STATE_CHECKED_ID, mSelecteddDepartmentId);
            // Pushed to the adapter again because initView already copied the values from before
            // the restore.
            mAdapter.setCheckedDepartmentId(mSelecteddDepartmentId);
            mAdapter.setMode(mCurrentSelectMode);
        }
        // Runs on every activity creation, including after a restore, so the list is refilled from
        // the root set at that time.
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode and the checked id survive recreation; the root department and the list
        // contents must be supplied again.
        outState.putInt(STATE_MODE, mCurrentSelectMode);
        outState.putInt(STATE_CHECKED_ID, mSelecteddDepartmentId);
    }

    private void initData() {
        // A missing root, or a root whose children are null, leaves the list empty.
        if (companyDepartment != null && companyDepartment.getChildren() != null) {
            mAdapter.setNewData(companyDepartment.getChildren());
        }
    }
}
