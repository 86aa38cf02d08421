/*
 * Shows one company's profile page, with its name, entity, cover image and member count. The
 * contacts and package entries open their screens, and a menu allows renaming the company. The
 * host must call setCompany before anything is shown. initData fills the views from that object
 * and calls onRefresh, which requests the first 20 members only to read the total count. initData
 * runs when the activity is created, each time the fragment is unhidden, after a successful
 * rename, and from update.
 */
package com.bratelin.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.company.activity.CompanyContactsActivity;
import com.bratelin.company.activity.CompanyPackageActivity;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyMemberEntity;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.ItemContainer;
import com.bratelin.view.MaterialDialog;

public class CompanyFragment extends BaseFragment implements View.OnClickListener {


    private TextView mComapnyContactNumTextView;
    private TextView mCompanyEntityTextView;
    private TextView mCompanyNameTextView;
    private SimpleDraweeView mCompanyCover;
    private ItemContainer mCompanyContactItemContainer;
    private ItemContainer mCompanyPackageItemContainer;

    private Company company;
    /**
     * Cached by setCompany and sent as the id in the rename and member-list requests.
     */
    private int companyId;

    public Company getCompany() {
        return company;
    }

    private SwipeRefreshLayout mSwipeLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_company;
    }

    /**
     * Takes no arguments; the company is supplied afterwards through setCompany.
     */
    public static CompanyFragment newInstance() {
        CompanyFragment fragment = new CompanyFragment();
        return fragment;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // Required for onCreateOptionsMenu to be called, so the rename menu appears.
        setHasOptionsMenu(true);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.myswiperefresh);
        mSwipeLayout.setColorSchemeResources(R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A, R.color.green_2DAF5A);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setEnabled(true);

        mComapnyContactNumTextView = (TextView) view.findViewById(R.id.tv_company_contacts_num);
        mCompanyEntityTextView = (TextView) view.findViewById(R.id.tv_company_entity);
        mCompanyNameTextView = (TextView) view.findViewById(R.id.tv_company_name);
        mCompanyCover = (SimpleDraweeView) view.findViewById(R.id.sdv_company_cover);
        mCompanyContactItemContainer = (ItemContainer) view.findViewById(R.id.item_container_company_contact);
        mCompanyPackageItemContainer = (ItemContainer) view.findViewById(R.id.item_container_company_package);

        mCompanyContactItemContainer.setOnClickListener(this);
        mCompanyPackageItemContainer.setOnClickListener(this);
    }

    /**
     * company must be non-null, since its id is read straight away.
     */
    public void setCompany(Company company) {
        this.company = company;
        companyId = company.getCompany_id();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        LogUtil.d(TAG, "onVisible: ");
        // Sets the title only when attached and a company is set, because setUserVisibleHint,
        // which triggers onVisible, can run before attachment.
        if (isAdded() && company != null)
            getActivity().setTitle(company.getName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged: hidden = " + hidden);
        // Reloads each time the fragment is shown, so switching back refreshes the views and
        // refetches the member count.
        if (!hidden) initData(company);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG, "onActivityCreated: ");
        initData(company);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_company, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit_name:
                editName();
                break;
            case R.id.action_setting_manager:
                setManager();
                break;
        }
        // The result from super is returned even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void editName() {
        final MaterialDialog dialog = new MaterialDialog(getActivity(), MaterialDialog.Type.EDIT_INPUT);
        dialog.setTitle(getString(R.string.edit_company_name));
        // Prefills the field with the current name, so company must already be set.
        dialog.setEditText(company.getName());
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                String input = dialog.getInput();
                // An empty input only shows a toast and sends no request.
                if (input.isEmpty()) {
                    ToastUtil.showToast(getActivity(), getString(R.string.empty_input), Toast.LENGTH_SHORT);
                    return;
                }
                // Sends the new name together with the current companyId.
                Bratelin.companyHelper.updateCompanyName(companyId, input, new NetDataLoaderCallback<Company>() {
                    @Override
                    public void onLoadDataFinished(Company object) {
                        // Only the name from the response is copied into the held company;
                        // initData then redraws the views and refetches the count.
                        company.setName(object.getName());
                        initData(company);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        ToastUtil.showToast(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        dialog.show();
    }

    private void setManager() {
    }

    /**
     * Does nothing when company is null. Otherwise initView must have run and the fragment must be
     * attached, since the activity title is set directly. The cover changes only when the image,
     * its link and its source are all present, so an earlier cover stays when new data lacks one.
     */
    private void initData(Company company) {
        HBDebug.v("jeff", "updateToolbarTitle1");
        if (company != null) {
            HBDebug.v("jeff", "updateToolbarTitle2" + company.getName());
            mCompanyEntityTextView.setText(company.getEntity());
            mCompanyNameTextView.setText(company.getName());
            if (company.getCover_image() != null && company.getCover_image().getLink() != null && company.getCover_image().getLink().getSource() != null) {
                String url = company.getCover_image().getLink().getSource();
                mCompanyCover.setImageURI(Uri.parse(url));
            }
            getActivity().setTitle(company.getName());

            // Each initData call therefore ends with one member-count request.
            onRefresh();
        }

    }

    @Override
    public void onRefresh() {
        LogUtil.d(TAG, "onRefresh: ");
        mSwipeLayout.setRefreshing(true);

        getCompanyMemberList();
    }

    private void getCompanyMemberList() {
        // Requests 20 members from offset 0, but only the total is used: a total of 57 is
        // formatted into text_company_contact_with_args as 57.
        Bratelin.companyHelper.getCompanyMemberList(companyId, 20, 0, new NetDataLoaderCallback<CompanyMemberEntity>() {
            @Override
            public void onLoadDataFinished(CompanyMemberEntity object) {
                mSwipeLayout.setRefreshing(false);
                if (null != object) {
                    int total = object.getTotal();
                    mComapnyContactNumTextView.setText(getString(R.string.text_company_contact_with_args, total));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // On failure the spinner stops and the count text keeps its previous value.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container_company_contact:
                onCompanyContactClick();
                break;
            case R.id.item_container_company_package:
                onCompanyPackageClick();
                break;
        }
    }

    private void onCompanyContactClick() {
        CompanyContactsActivity.start(getActivity(), company);
    }

    private void onCompanyPackageClick() {
        Intent intent = new Intent(getActivity(), CompanyPackageActivity.class);
        // The package screen receives the company under this literal key, so Company must match
        // one of the Serializable or Parcelable putExtra overloads.
        intent.putExtra("EXTRA_KEY_COMPANY", company);
        startActivity(intent);
    }

    /**
     * Public entry for callers to redraw from the held company and refetch the count.
     */
    public void update() {
        initData(company);
    }
}
