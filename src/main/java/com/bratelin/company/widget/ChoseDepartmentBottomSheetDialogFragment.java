/*
 * Bottom-sheet dialog for browsing a company's department tree and picking departments. On bind it
 * loads the company's root department through Bratelin.companyHelper, wraps it as the single child
 * of a synthetic top tab, and places a DepartmentListFragment in the content container to show
 * that level. Clicking a department that has sub-departments adds a tab and loads its children
 * from DBManager asynchronously; selecting a tab reloads its level, and a serial counter drops
 * results from tabs that are no longer current. Each selection becomes a chip in a ChipsLayout
 * whose container is scaled in or out, and tapping a chip unselects the department. The complete
 * button passes the single and the multiple selection to OnCompleteButtonClickListener and
 * dismisses the dialog.
 */
package com.bratelin.company.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.company.fragment.DepartmentListFragment;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.AbstractBottomSheetDialogFragment;
import com.bratelin.view.DepartmentPagerTabLayout;
import com.bratelin.view.chipview.ChipsLayout;
import com.bratelin.view.chipview.ChipsView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChoseDepartmentBottomSheetDialogFragment extends AbstractBottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "ChoseDepartmentBottomSheetDialogFragment";

    private Company mCompany;
    private DepartmentListFragment departmentListFragment;
    /**
     * Forwarded to the list fragment only when putDataInFragment first creates it.
     */
    private int mCurrentSelectMode = 0;
    private int mCompanyId = 0;
    private int mSelecteddDepartmentId;
    /**
     * Id of the root department from the latest load result.
     */
    private int mCurrentRootDepartmentId;
    private ChipsLayout mChipsLayout;
    private DepartmentPagerTabLayout mTabLayout;
    private Toolbar mToolbar;
    private TextView mCompleteTextView;
    private int mRootCompanyDepartmentId = 0;
    /**
     * Increased on each tab selection; async query callbacks compare the value they captured
     * against it.
     */
    private int mTabRequestSerial = 0;

    public ChoseDepartmentBottomSheetDialogFragment(Context mContext) {
        super(mContext);
    }

    public int getmCompanyId() {
        return mCompanyId;
    }

    public void setCompany(Company company) {
        this.mCompany = company;
        // A null company leaves the previous mCompanyId unchanged.
        if (mCompany != null) {
            setCompanyId(mCompany.getCompany_id());
        }
    }

    public void setMode(int mode) {
        mCurrentSelectMode = mode;
    }

    public void setCheckedDepartmentId(int departmentId) {
        this.mSelecteddDepartmentId = departmentId;
    }

    public void setCompanyId(int mCompanyId) {
        this.mCompanyId = mCompanyId;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_chose_department_layout;
    }

    private void initToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_dialog);
        mToolbar.setTitleTextColor(getContext().getResources().getColor(R.color.gray_525252));
        mToolbar.setTitle(R.string.activity_title_chose_department);
        mToolbar.setNavigationIcon(null);
        mCompleteTextView = (TextView) view.findViewById(R.id.tv_complete);
        mCompleteTextView.setOnClickListener(this);
    }

    @Override
    protected void onCreateView(View view) {
        // Order matters only for the views: the list fragment is created later in
        // putDataInFragment, after the departments have loaded.
        initToolbar(view);
        initViewPager(view);
        initChipView(view);

    }

    private void initChipView(View view) {
        mChipsLayout = (ChipsLayout) view.findViewById(R.id.chips_layout);
        mChipsLayout.setOnChipViewClickListener(new ChipsLayout.OnChipViewClickListener() {
            @Override
            public void onChipViewClick(ChipsView chipView, ChipsLayout.Chip chip) {
                // Unselects the department in the list so that the fragment's selection matches
                // the chips.
                departmentListFragment.remove(chip.id);
                // Sending the shared listener a deselect removes the chip, since removeChip
                // matches by id, so a CompanyDepartment built from the chip id alone is enough.
                onDepartmentFragmentInteractListener.onDepartmentSelect(new CompanyDepartment(chip.id), false);
                startScaleChipLayoutAnimation();
            }
        });
        // This container, not the ChipsLayout itself, is the target of the show and hide scale
        // animations.
        chipViewContainer = view.findViewById(R.id.item_container_chips);
    }

    @Override
    protected void OnBindData() {
        // Each bind starts a new load of the department tree for mCompanyId.
        getCompanyDepartment();
    }

    private void initViewPager(View view) {
        mTabLayout = (DepartmentPagerTabLayout) view.findViewById(R.id.tab);
        mTabLayout.setOnDepartmentTabSelectedListener(new DepartmentPagerTabLayout.OnDepartmentTabSelectedListener() {
            @Override
            public void onDepartmentTabSelected(CompoundButton button, DepartmentPagerTabLayout.DepartmentTab companyDepartmentTab) {
                // The tag holds the CompanyDepartment that addTabItem attached to the tab.
                CompanyDepartment companyDepartment = (CompanyDepartment) companyDepartmentTab.tag;
                // Captured in a final local so the async callback can tell whether this selection
                // is still the latest one.
                final int tabRequestSerial = ++mTabRequestSerial;
                LogUtil.d(TAG, "onDepartmentTabSelected: " + companyDepartment);
                // The synthetic top tab already holds its children in memory, so its level is
                // shown without a database query.
                boolean isRoot = companyDepartment.isImaginary();
                if (isRoot) {
                    departmentListFragment.refreshData(companyDepartment.getChildren());
                } else {
                    // Every other tab reloads its children from the database by department id.
                    DBManager.getInstance().asyncQueryCompanyDepartmentById(companyDepartment.getCompany_department_id(), new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            // The result is shown only if no later tab was selected meanwhile.
                            if (tabRequestSerial != mTabRequestSerial) {
                                return;
                            }
                            List<CompanyDepartment> companyDepartmentList = (List<CompanyDepartment>) operation.getResult();
                            departmentListFragment.refreshData(companyDepartmentList);
                        }
                    });
                }
            }
        });
    }

    private void addTabItem(boolean isFirstAdd, CompanyDepartment companyDepartment) {
        String department = companyDepartment.getName();
        if (isFirstAdd) {
            // The synthetic top tab from updateData goes through setupFirstTab; tabs from later
            // drill-downs are added with addTab.
            mTabLayout.setupFirstTab(new DepartmentPagerTabLayout.DepartmentTab(department, companyDepartment, false));
        } else {
            mTabLayout.addTab(new DepartmentPagerTabLayout.DepartmentTab(department, companyDepartment, false));
        }
    }

    private void getCompanyDepartment() {
        showLoadingView();
        // Both the cached and the freshly loaded root go through updateData, so the first tab and
        // the list may be built once for each callback.
        Bratelin.companyHelper.getCompanyDepartments(mCompanyId, new DataLoaderCallback<CompanyDepartment>() {
            @Override
            public void onLoadCacheFinished(CompanyDepartment object) {
                LogUtil.d(TAG, "onLoadCacheFinished: ");
                updateData(object);
            }

            @Override
            public void onLoadDataFinished(CompanyDepartment object) {
                LogUtil.d(TAG, "onLoadDataFinished: ");
                updateData(object);
            }

            private void updateData(CompanyDepartment rootCompanyDepartment) {
                if (rootCompanyDepartment != null) {
                    mCurrentRootDepartmentId = rootCompanyDepartment.getCompany_department_id();
                    hideEmptyView();
                    // Capacity 1 because the list only ever holds the real root department.
                    List<CompanyDepartment> children = new ArrayList<CompanyDepartment>(1);
                    children.add(rootCompanyDepartment);
                    // Virtual top-level tab holding the real root department as its only child
                    CompanyDepartment companyDepartment = new CompanyDepartment("\u4f01\u4e1a\u901a\u8baf\u5f55", children, children.size());
                    // The wrapper gets the imaginary id rather than a real department id; the
                    // wrapper is what the first tab and the list fragment receive.
                    companyDepartment.setCompany_department_id(CompanyDepartment.IMAGINARY_COMPANY_DEPARTMENT_ID);
                    addTabItem(true, companyDepartment);
                    putDataInFragment(companyDepartment);
                } else {
                    // A null root shows the no-departments message, and no tab or list fragment is
                    // set up.
                    setEmptyView(getString(R.string.no_available_departments));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException ex) {
                // A load error is only shown as a short toast.
                Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void putDataInFragment(CompanyDepartment object) {
        // The fragment is created once and then reused, so the mode and the listener are fixed at
        // creation, while the checked id and the root are set again on every call.
        if (departmentListFragment == null) {
            departmentListFragment = DepartmentListFragment.newInstance();
            departmentListFragment.setMode(mCurrentSelectMode);
            departmentListFragment.setOnDepartmentFragmentInteract(onDepartmentFragmentInteractListener);
        }
        departmentListFragment.setCheckDepartmentId(mSelecteddDepartmentId);
        departmentListFragment.setRootDepartmentData(object);
        // Replacing into the same container with the same instance makes a repeated load show the
        // new root without adding a second fragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(com.bratelin.R.id.content_container1, departmentListFragment);
        transaction.commit();
    }

    private DepartmentListFragment.OnDepartmentFragmentInteract onDepartmentFragmentInteractListener = new DepartmentListFragment.OnDepartmentFragmentInteract() {
        @Override
        public void onDepartmentInteract(CompanyDepartment companyDepartment) {
            LogUtil.d(TAG, "onDepartmentInteract:  " + companyDepartment);
            // A department with zero sub-departments does nothing on click; it can still be
            // selected through onDepartmentSelect.
            boolean hasSubDepartments = companyDepartment.getSub_department_number() > 0;
            if (hasSubDepartments) {
                addTabItem(false, companyDepartment);
                // Unlike the tab path, this query result is not checked against mTabRequestSerial
                // before it replaces the list.
                DBManager.getInstance().asyncQueryCompanyDepartmentById(companyDepartment.getCompany_department_id(), new AsyncOperationListener() {
                    @Override
                    public void onAsyncOperationCompleted(AsyncOperation operation) {
                        List<CompanyDepartment> companyDepartmentList = (List<CompanyDepartment>) operation.getResult();
                        departmentListFragment.refreshData(companyDepartmentList);

                    }
                });
            }
        }

        @Override
        public void onDepartmentSelect(CompanyDepartment companyDepartment, boolean isSelected) {
            LogUtil.d(TAG, "onDepartmentSelect: " + companyDepartment);
            if (isSelected) {
                // The chip is keyed by department id, which lets removeChip and chip clicks find
                // the department again.
                mChipsLayout.addChip(new ChipsLayout.Chip(companyDepartment.getName(), companyDepartment.getCompany_department_id()));
            } else {

                mChipsLayout.removeChip(companyDepartment.getCompany_department_id());
            }
            startScaleChipLayoutAnimation();
        }
    };

    private View chipViewContainer;

    /**
     * Becomes true only when the show animation ends, and false when a hide animation ends.
     */
    private boolean isChipLayoutShown = false;

    /**
     * Kept so that a new selection can cancel a hide that is still running.
     */
    private ObjectAnimator mHideChipAnimator;

    private void startScaleChipLayoutAnimation() {
        // The choice depends on the fragment's selected departments, not on the chips in the
        // layout.
        boolean hasSelectedDepartment = !HBUtils.isEmpty(departmentListFragment.getSelectedDepartments());
        if (hasSelectedDepartment) {
            // Cancelling still fires the hide's end listener, which sets the container to GONE and
            // the flag to false, so the next branch replays the show from scale 0.
            if (mHideChipAnimator != null && mHideChipAnimator.isRunning()) {
                mHideChipAnimator.cancel();
            }
            if (!isChipLayoutShown) {
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(chipViewContainer, "scaleY", 0, 1);
                scaleY.setDuration(300);
                scaleY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        chipViewContainer.setVisibility(View.VISIBLE);
                        isChipLayoutShown = true;
                    }
                });
                // Made visible before it scales up from 0 so that the growth can be seen.
                chipViewContainer.setVisibility(View.VISIBLE);
                scaleY.start();
            }
        } else {
            // Runs whenever the selection is empty, even if the container is already hidden.
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(chipViewContainer, "scaleY", 1, 0);
            scaleY.setDuration(300);
            scaleY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    chipViewContainer.setVisibility(View.GONE);
                    isChipLayoutShown = false;
                }
            });
            scaleY.start();
            mHideChipAnimator = scaleY;
        }
    }

    public interface OnDepartmentMultiSelectListener {
        void onDepartmentMultiSelect(List<CompanyDepartment> companyDepartmentList);
    }

    public interface OnCompleteButtonClickListener {
        public void onCompleteButtonClick(CompanyDepartment selectedCompanyDepartment, List<CompanyDepartment> selectedCompanyDepartments);
    }

    OnCompleteButtonClickListener onCompleteButtonClickListener;
    OnDepartmentMultiSelectListener onDepartmentMultiSelectListener;

    public void setOnCompleteButtonClickListener(OnCompleteButtonClickListener onCompleteButtonClickListener) {
        this.onCompleteButtonClickListener = onCompleteButtonClickListener;
    }

    public void setOnDepartmentMultiSelectListener(OnDepartmentMultiSelectListener onDepartmentMultiSelectListener) {
        this.onDepartmentMultiSelectListener = onDepartmentMultiSelectListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complete:
                // Without a loaded list fragment there is nothing to report, but the dialog is
                // still dismissed below.
                if (onCompleteButtonClickListener != null && departmentListFragment != null) {
                    onCompleteButtonClickListener.onCompleteButtonClick(departmentListFragment.getSelectedDepartment(), departmentListFragment.getSelectedDepartments());
                }
                dismiss();
                break;
        }
    }

}
