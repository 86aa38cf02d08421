/*
 * Shows the companies and spaces the user belongs to in a three-column staggered RecyclerView.
 * refreshData asks Bratelin.multiRequestHelper for a two-element list, companies first and spaces
 * second. setData flattens it into CompanySection rows: for each company a header, the company
 * cell, its spaces, a create cell when the company grants "update", and filler cells that complete
 * the last row of three. These are followed by a header and the spaces that belong to no company,
 * ending in a create cell. Clicks are dispatched on each section's createType or type, either to
 * the create dialog or, after SpaceNavigatorSubject is notified, to the host activity's
 * OnSpaceItemClickListener.
 */
package com.bratelin.fragments.main.space;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.bratelin.R;
import com.bratelin.adapter.SpaceGridViewAdapter2;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.main.SpaceFragment;
import com.bratelin.fragments.main.SpaceNavigatorSubject;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanySection;
import com.bratelin.model2.Space;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.HBToast;
import com.bratelin.view.LoginDialogUtils;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.decoration.SpaceListDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 用于在gridview中展示用户所加入Space的Fragment.
 * </p>
 *
 */
public class SpaceListFragment2 extends BaseFragment {

    public static final String EXTRA_KEY_CHOSE_SPACE = "EXTRA_KEY_CHOSE_SPACE";
    public static final int REQUEST_CODE_SPACE_UPDATED = 2333;
    private static boolean mNeedUpdate = false;
    /**
     * Static, so it is shared across instances and cleared in onDestroy. When it is non-null,
     * initView and onHiddenChanged show it before any request is made.
     */
    private static List<Space> mSpaceData;
    public static int currentRequestCode = 0;
    private SpaceGridViewAdapter2 mAdapter;
    protected SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Kept as a field because setData passes the final item count to it.
     */
    private SpaceListDecoration spaceListDecoration;

    public interface OnSpaceItemClickListener {
        void onSpaceItemClick(Space space);

        void onCompanyItemClick(Company company);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_space_gridview2;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        initEmptyView(rootView);
        setHasOptionsMenu(true);

        initRecyclerView(rootView);

        if (mSpaceData != null) {
            setHidenEmptyView();
            mAdapter.setNewData(mSpaceData);
        } else {
            showLoadingView();
            refreshData(true);
        }
    }

    private void initRecyclerView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_space_list);

        spaceListDecoration = new SpaceListDecoration((int) getResources().getDimension(R.dimen.space_list_padding));
        mRecyclerView.addItemDecoration(spaceListDecoration);
        mRecyclerView.setHasFixedSize(true);
        // Three spans. The filler arithmetic in setData assumes this count, so the two must change
        // together.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A,
                R.color.green_2DAF5A);

        // Starts with no data; setData fills the adapter through setNewData.
        mAdapter = new SpaceGridViewAdapter2(R.layout.adapter_item_space_list, R.layout.adapter_item_space_list_header, null);

        mRecyclerView.addOnItemTouchListener(getRecyclerViewClickListener());
        mRecyclerView.setAdapter(mAdapter);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });
    }


    @NonNull
    private OnItemClickListener getRecyclerViewClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows that the adapter's isSpace rejects do nothing when clicked.
                if (!mAdapter.isSpace(position)) {
                    return;
                }

                CompanySection item = mAdapter.getItem(position);
                // Create cells: createType 0 creates inside the item's company, 1 creates a
                // standalone space. Other cells use type: 0 is a company, 1 a company's space, 2 a
                // standalone space. Filler cells (type 3) and any other values fall through and do
                // nothing.
                if (item.isCreateSection()) {
                    // 点击新建公司 or 新建 Space 单独
                    switch (item.getCreateType()) {
                        case 0:
                            onCreateCompanySpace(item);
                            break;
                        case 1:
                            onCreateSpace();
                            break;
                    }
                } else {
                    // Company or Space
                    switch (item.getType()) {
                        case 0:
                            onCompanyClick(item);
                            break;
                        case 1:
                        case 2:
                            onSpaceClick(item.t.getSpace());
                            break;
                    }
                }

            }

            private void onCreateCompanySpace(CompanySection item) {
                // No trial check is needed here, because createSpace runs it itself.
                createSpace(false, item.t.getCompany_id());
            }

            private void onCompanyClick(CompanySection item) {
                LogUtil.d(TAG, "onCompanyClick: ");
                // The navigator subject is notified before the activity is told about the click.
                SpaceNavigatorSubject.getInstance().onClick();
                ((OnSpaceItemClickListener) getActivity()).onCompanyItemClick(item.t);
            }

            /**
             * 点击 Space item，先通知 SpaceNavigatorSubject
             */
            private void onSpaceClick(Space space) {
                LogUtil.d(TAG, "onSpaceClick: ");
                SpaceNavigatorSubject.getInstance().onClick();
                ((OnSpaceItemClickListener) getActivity()).onSpaceItemClick(space);
            }

            private void onCreateSpace() {
                if (AuthorizationManager.getInstance().isTrialUser()) {
                    showLoginDialog();
                } else {
                    // Company id 0 is passed for a space that belongs to no company.
                    createSpace(false, 0);
                }
            }
        };
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mSpaceData != null) {
                setHidenEmptyView();
                mAdapter.setNewData(mSpaceData);
                refreshData(true);
            } else {
                showLoadingView();
                refreshData(true);
            }
            // Each time the fragment is shown again, the list scrolls back to the top.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 请求网路数据，获取用户所加入的公司和Space，并将获取到的数据更新到adapter中。
     */
    private void refreshData(final boolean isNeedCache) {
        // Cached and network results both go through setData, so either one replaces the adapter
        // contents.
        Bratelin.multiRequestHelper.getSpaceAndCompanyList(new DataLoaderCallback<List<Object>>() {
            @Override
            public void onLoadCacheFinished(List<Object> objects) {
                setData(objects);
            }

            @Override
            public void onLoadDataFinished(List<Object> objects) {
                setData(objects);
            }

        }, new ErrorListener() {

            @Override
            public void onErrorOccured(HBException error) {
                mSwipeLayout.setRefreshing(false);
                // On failure the empty view is hidden and the adapter keeps its rows. Only a
                // non-null error shows a toast.
                setHidenEmptyView();
                if (error != null) {
                    HBToast.showToast(error.getMessage());
                }
            }
        });
    }

    private void setData(List<Object> objects) {
        // The callback can arrive after the fragment is detached. Without this guard, getString
        // below would throw IllegalStateException.
        if (!isAdded()) {
            return;
        }
        mSwipeLayout.setRefreshing(false);

        //请求没错误，隐藏错误页面
        if (!HBUtils.isEmpty(objects)) {
            setHidenEmptyView();

            List<CompanySection> data = new ArrayList<>();
            List<Company> companies;
            List<Space> workspaces;

            // Index 0 must hold List<Company> and index 1 List<Space>. The casts are unchecked, so
            // a different shape fails only when the elements are used.
            companies = (List<Company>) objects.get(0);
            workspaces = (List<Space>) objects.get(1);
            if (companies != null && !companies.isEmpty()) {
                int workspaceRowNum = 1;
                HashMap<Integer, ArrayList<CompanySection>> workspaceCompany = new HashMap<>();
                // Company 下的 Space 拼装成 CompanySection workspace Type数据

                for (Company company : companies) {
                    workspaceRowNum = 1;
                    ArrayList<CompanySection> companySpaceSection = new ArrayList<>();
                    if (workspaces != null) {
                        for (Space workspace : workspaces) {
                            if (company.getCompany_id() == workspace.getCompanyId()) {
                                Company spaceCompany = new Company(workspace);
                                spaceCompany.setCompany_id(company.getCompany_id());
                                spaceCompany.setName(company.getName());
                                spaceCompany.setCover_name_color(company.getCover_name_color());
                                companySpaceSection.add(new CompanySection(spaceCompany, 1, workspaceRowNum++));
                            }
                        }
                    }
                    workspaceCompany.put(company.getCompany_id(), companySpaceSection);
                }

                // Second pass: workspaceRowNum is reused as a counter, so only the first company's
                // divider is built with the extra true flag.
                workspaceRowNum = 0;
                for (Company company : companies) {
                    if (workspaceRowNum == 0) {
                        data.add(new CompanySection(true, true, "divider", company.getName()));
                    } else {
                        data.add(new CompanySection(true, "divider", company.getName()));
                    }
                    workspaceRowNum++;

                    data.add(new CompanySection(company, 0, 0));
                    data.addAll(workspaceCompany.get(company.getCompany_id()));

                    int companyWorkSpaceNum = workspaceCompany.get(company.getCompany_id()).size();

                    boolean shouldCreateWorkSpace = false;
                    List<String> rights = company.getRights();
                    // The create cell appears only when the company's rights contain the exact
                    // string "update".
                    for (int i = 0; i < rights.size(); i++) {
                        if (rights.get(i).equals("update")) {
                            shouldCreateWorkSpace = true;
                            break;
                        }
                    }

                    int num = companyWorkSpaceNum;
                    //有新建权限，添加新建 Space section
                    if (shouldCreateWorkSpace) {
                        num = companyWorkSpaceNum + 1;
                        data.add(new CompanySection(company, 0, true, num));
                    }

                    //使每一个公司占满完整的行数
                    int remain = ++num % 3;
                    if (remain != 0) {
                        remain = 3 - remain;
                    } else {
                        continue;
                    }
                    int j = 1;
                    while (remain > 0) {
                        // Filler cells are type 3 and continue the numbering after the company's
                        // last cell. For example, with num 2 and one filler, that filler gets 3.
                        data.add(new CompanySection(company, 3, num + j));
                        remain--;
                        j++;
                    }

                }
                data.add(new CompanySection(true, "divider", getString(R.string.my_joined_spaces)));

                //不属于任何公司的独立 Space
                List<Space> spaces = new ArrayList<>();
                // A space joins the standalone group only if its company id matches none of the
                // listed companies.
                if (workspaces != null) {
                    for (Space workspace : workspaces) {
                        boolean isEqual = false;
                        for (Company company : companies) {
                            if (company.getCompany_id() == workspace.getCompanyId()) {
                                isEqual = true;
                                break;
                            }
                        }
                        if (!isEqual) {
                            spaces.add(workspace);
                        }
                    }
                }
                int num = 0;
                for (Space workspace : spaces) {
                    data.add(new CompanySection(new Company(workspace), 2, num++));
                }
                //添加新建 Space section
                data.add(new CompanySection(null, 1, true, num));

                // The decoration's item size is updated only in this branch. The no-company branch
                // leaves the earlier value.
                spaceListDecoration.setItemSize(data.size());
            } else if (workspaces != null && !workspaces.isEmpty()) {
                //没有公司时只展示独立 Space
                for (Space workspace : workspaces) {
                    data.add(new CompanySection(new Company(workspace), 2));
                }
                data.add(new CompanySection(null, 1, true, workspaces.size()));
            }
            mAdapter.setNewData(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The static flag takes priority: when set, the list reloads and the request and result
        // codes are not checked.
        if (mNeedUpdate) {
            refreshData(false);
            mNeedUpdate = false;
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SPACE_UPDATED) {
            refreshData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSpaceData = null;
    }

    /**
     * Sends the entered name and companyId to spaceHelper.createCompany, which returns the new
     * Space. With isFromSpace true, the result goes to the parent SpaceFragment. Otherwise the
     * keyboard is hidden, a toast is shown and the list reloads without the cache. Trial users see
     * the login prompt and no dialog.
     */
    public void createSpace(final boolean isFromSpace, final int companyId) {
        if (AuthorizationManager.getInstance().isTrialUser()) {
            showLoginDialog();
        } else {
            final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.EDIT_INPUT);
            dialog.setTitle(getString(R.string.title_create_space));
            dialog.setEditTextHint(getString(R.string.et_hint_space_name));
            dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                @Override
                public void onClick() {
                    String input = dialog.getInput();
                    // An empty name only shows a toast and sends no request.
                    if (input.isEmpty()) {
                        ToastUtil.showToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT);
                    } else {
                        Bratelin.spaceHelper.createCompany(input, companyId, new NetDataLoaderCallback<Space>() {
                            @Override
                            public void onLoadDataFinished(Space object) {
                                if (isFromSpace) {
                                    ((SpaceFragment) getParentFragment()).showCreatedFristSpace(object);
                                } else {
                                    KeyBoardUtils.hideKeyBoard(getActivity());
                                    ToastUtil.showToast(getActivity(),
                                            getString(R.string.toast_create_space_success), Toast.LENGTH_SHORT);
                                    refreshData(false);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException error) {
                                ToastUtil.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            });
            dialog.show();
        }
    }

    private void showLoginDialog() {
        LoginDialogUtils.showLoginDialog(getActivity(), R.string.dialog_message_trial_login_create_space, true);
    }
}
