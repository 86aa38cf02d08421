/*
 * Shows a company's subscription package: cover, name, administrators, expiry, usage gauges for
 * members, space, workflows, setting pages and uploads, and supported features. onCreate takes a
 * Company from the launching Intent and builds every view. It then starts two independent network
 * loads through Bratelin.companyHelper. The administrator list fills the grid adapter and decides
 * whether the signed-in user may rename the company. A fresh Company replaces the shared company
 * field and feeds initData, which fills all the other views. Clicks go through onClick to the
 * rename dialog or to the purchase web page.
 */
package com.bratelin.company.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.CompanyAdministratorAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Company;
import com.bratelin.model2.CompanyAdministrator;
import com.bratelin.model2.User;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.WebActivity;
import com.bratelin.view.CategoryGridView;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.SingleItemContainer;
import com.bratelin.view.htmltextview.CommonIconTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the rename icon and both purchase entries, dispatching on view id
 * in onClick.
 */
public class CompanyPackageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opened by both purchase entries in onClick.
     */
    public static final String SERVICE_URL = "https://www.vendor.example/business/";
    private CommonIconTextView mEditCompanyNameView;
    private SimpleDraweeView mCompanyCover;
    private TextView mCompanyNameTextView;
    private TextView mCompanyEntityTextView;
    private CategoryGridView mCompanyMemberGridView;
    private CompanyAdministratorAdapter mAdminAdapter;
    private TextView mCompanyDeadLineTextView;
    private TextView mCompanyPackageLeftTextView;
    private TextView mCompanyPackageLeftTipTextView;
    private TextView mCompanyMemberUsageTextView;
    private ProgressBar mCompanyMemberProgressbar;
    /**
     * Starts as the Intent extra and is replaced by the server copy when getCompany returns
     * non-null; the admin load, initData and rename all read company_id from it.
     */
    private Company company;
    private TextView mCompanySpaceUsageTextView;
    private ProgressBar mCompanySpaceUsageProgressbar;
    private TextView mCompanyStreamUsageTextView;
    private ProgressBar mCompanyyStreamUsageProgressbar;
    private TextView mCompanySettingPageUsageTextView;
    private ProgressBar mCompanySettingPageProgressbar;
    private TextView mCompanyUploadTextView;
    private ProgressBar mCompanyUploadProgressbar;
    private TextView mCompanyRecoveryTextView;
    private TextView mCompanyTableNumTextView;
    private TextView mCompanyFileSizeTextView;
    private View mCompanySupportChart;
    private View mCompanySupportUsual;
    private View mCompanySupportAPI;
    private SingleItemContainer mCompanyBuyPlanSingleItemContainer;
    private SingleItemContainer mCompanyBuyAPISingleItemContainer;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private TextView mCompanyPackageTitle;
    /**
     * Stays false until an administrator list arrives that contains the signed-in user.
     */
    private boolean isAdmin = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_company_package;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // getSerializableExtra returns null when no value is stored under this key, leaving
            // company null.
            company = (Company) getIntent().getSerializableExtra("EXTRA_KEY_COMPANY");
        }
        initToolBarWithTitle(R.string.activity_title_company_package);
        // Must run before the two loads, because both callbacks write to views and to
        // mAdminAdapter, which are created here.
        initView();
        getAdministrator();
        getCompany(company.getCompany_id());
    }

    private void getCompany(int company_id) {
        Bratelin.companyHelper.getCompany(company_id, new NetDataLoaderCallback<Company>() {
            @Override
            public void onLoadDataFinished(Company object) {
                // A null result keeps the Intent's copy, and initData still runs so the screen is
                // filled from it; on error only a log line is written and initData never runs.
                if (object != null) {
                    company = object;
                }
                initData();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                LogUtil.d(TAG, "onErrorOccured: e = " + e);
            }
        });
    }

    /**
     * Does nothing when company is null. onActivityResult calls it again to refresh the grid after
     * an administrator change.
     */
    private void getAdministrator() {
        if (company != null) {
            Bratelin.companyHelper.getAdminstrators(company.getCompany_id(), new NetDataLoaderCallback<List<CompanyAdministrator>>() {
                @Override
                public void onLoadDataFinished(List<CompanyAdministrator> object) {
                    // If HBUtils.isEmpty reports no entries, nothing is updated, so the adapter,
                    // isAdmin and the edit icon keep their previous state.
                    if (!HBUtils.isEmpty(object)) {
                        isAdmin = isAdmin(object);
                        mAdminAdapter.setAdmin(isAdmin);
                        mAdminAdapter.setData(object);
                        // INVISIBLE rather than GONE keeps the icon's space in the layout for
                        // non-admins.
                        mEditCompanyNameView.setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    LogUtil.d(TAG, "getAdministrator onErrorOccured: e = " + e);
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null to show.
                    show(String.valueOf(e.getMessage()));
                }
            });
        }
    }

    /**
     * Returns false when no user is signed in. Otherwise it scans for a member whose user id
     * equals the signed-in user's id and stops at the first match; for example, with member ids
     * [5, 9] and user 9 it returns true on the second entry.
     */
    private boolean isAdmin(List<CompanyAdministrator> object) {
        boolean result = false;
        User user = ContactsManager2.getInstance().getUser();
        if (user != null) {
            for (CompanyAdministrator companyAdministrator : object) {
                if (companyAdministrator.getMember().getUser_id() == user.getUserId()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only looks up views and attaches listeners; no company data is shown until initData runs.
     */
    private void initView() {
        mEditCompanyNameView = (CommonIconTextView) findViewById(R.id.common_tv_edit_company_name);
        mEditCompanyNameView.setOnClickListener(this);

        mCompanyCover = (SimpleDraweeView) findViewById(R.id.sdv_company_cover);
        mCompanyNameTextView = (TextView) findViewById(R.id.tv_company_name);
        mCompanyEntityTextView = (TextView) findViewById(R.id.tv_company_entity);
        mCompanyMemberGridView = (CategoryGridView) findViewById(R.id.gv_company_member);
        mCompanyDeadLineTextView = (TextView) findViewById(R.id.tv_company_package_deadline);
        mCompanyPackageLeftTextView = (TextView) findViewById(R.id.tv_company_package_left_days);
        mCompanyPackageLeftTipTextView = (TextView) findViewById(R.id.tv_company_package_deadline_tip);
        mCompanyPackageTitle = (TextView) findViewById(R.id.tv_company_package_title);
        mCompanyMemberUsageTextView = (TextView) findViewById(R.id.tv_company_member_usage);
        mCompanyMemberProgressbar = (ProgressBar) findViewById(R.id.progressbar_company_member);
        mCompanySpaceUsageTextView = (TextView) findViewById(R.id.tv_company_space_usage);
        mCompanySpaceUsageProgressbar = (ProgressBar) findViewById(R.id.progressbar_company_space_usage);
        mCompanyStreamUsageTextView = (TextView) findViewById(R.id.tv_company_stream_usage);
        mCompanyyStreamUsageProgressbar = (ProgressBar) findViewById(R.id.progressbar_company_flow);
        mCompanySettingPageUsageTextView = (TextView) findViewById(R.id.tv_company_setting_page_usage);
        mCompanySettingPageProgressbar = (ProgressBar) findViewById(R.id.progressbar_company_setting_page);
        mCompanyUploadTextView = (TextView) findViewById(R.id.tv_company_upload_usage);
        mCompanyUploadProgressbar = (ProgressBar) findViewById(R.id.progressbar_company_upload);
        mCompanyRecoveryTextView = (TextView) findViewById(R.id.tv_company_support_recovery);
        mCompanyTableNumTextView = (TextView) findViewById(R.id.tv_company_support_table_num);
        mCompanyFileSizeTextView = (TextView) findViewById(R.id.tv_company_support_file_size);
        mCompanySupportChart = findViewById(R.id.ll_company_support_chart);
        mCompanySupportUsual = findViewById(R.id.ll_company_support_usual);
        mCompanySupportAPI = findViewById(R.id.ll_company_support_api);
        mCompanyBuyPlanSingleItemContainer = (SingleItemContainer) findViewById(R.id.single_container_company_buy_plan);
        mCompanyBuyPlanSingleItemContainer.setOnClickListener(this);
        mCompanyBuyAPISingleItemContainer = (SingleItemContainer) findViewById(R.id.single_container_company_buy_api);
        mCompanyBuyAPISingleItemContainer.setOnClickListener(this);


        initAdminstratorGridView();
    }

    /**
     * The grid's items come from mAdminAdapter, so clicks resolve through adapter positions.
     */
    private void initAdminstratorGridView() {
        mAdminAdapter = new CompanyAdministratorAdapter(this);
        mCompanyMemberGridView.setAdapter(mAdminAdapter);
        mCompanyMemberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyAdministrator admin = mAdminAdapter.getItem(position);
                // -100 marks the "add administrator" placeholder item
                if (admin.getCompany_member_id() == (-100)) {
                    addAdministrator();
                } else {
                    // Any real administrator entry opens that member's detail screen.
                    CompanyMemberInfoActivity.start(CompanyPackageActivity.this, admin);
                }
            }

            private void addAdministrator() {
                AddCompanyAdministratorActivity.start(CompanyPackageActivity.this, company);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 100 reloads administrators, whatever the resultCode, so the
        // grid reflects additions made on another screen.
        if (requestCode == 100) {
            getAdministrator();
        }
    }


    /**
     * Reads company and its biz package directly. The cover is set only when the image, its link
     * and a non-empty source all exist; otherwise the cover view keeps whatever it already shows.
     */
    private void initData() {
        if (company.getCover_image() != null && company.getCover_image().getLink() != null) {
            if (!TextUtils.isEmpty(company.getCover_image().getLink().getSource())) {
                String url = company.getCover_image().getLink().getSource();

                mCompanyCover.setImageURI(Uri.parse(url));
            }
        }
        mCompanyNameTextView.setText(company.getName());
        mCompanyEntityTextView.setText(company.getEntity());
        mCompanyPackageTitle.setText(company.getBiz_package().getTitle());
        mCompanyDeadLineTextView.setText(company.getEnd_time());
        mCompanyPackageLeftTextView.setText(getString(R.string.text_company_remain_days, company.getRemain_days()));
        // The tip appears only when exactly zero days remain; any other count hides it.
        if (company.getRemain_days() == 0) {
            mCompanyPackageLeftTipTextView.setVisibility(View.VISIBLE);
        } else {
            mCompanyPackageLeftTipTextView.setVisibility(View.GONE);
        }
        // Used counts arrive as ints, but the limits arrive as strings and go through
        // Integer.parseInt, so they must hold plain decimal integers or a NumberFormatException is
        // thrown.
        int contactNumUsed = company.getBiz_package().getContact_num_used();
        int contactNum = Integer.parseInt(company.getBiz_package().getContact_num());
        String contactNumUsedString = getString(R.string.text_company_usage_member, String.valueOf(contactNumUsed),
                contactNum);
        mCompanyMemberUsageTextView.setText(getSpannableString(contactNumUsedString));
        // setMax comes before setProgress because ProgressBar clamps progress to the current max;
        // setting progress first could clip a used value larger than the previous max.
        mCompanyMemberProgressbar.setMax(contactNum);
        mCompanyMemberProgressbar.setProgress(contactNumUsed);

        int spaceUsed = company.getBiz_package().getSpace_num_used();
        int spaceNum = Integer.parseInt(company.getBiz_package().getSpace_num());
        mCompanySpaceUsageTextView.setText(getSpannableString(getString(R.string.text_company_usage_space,
                String.valueOf(spaceUsed), spaceNum)));
        mCompanySpaceUsageProgressbar.setMax(spaceNum);
        mCompanySpaceUsageProgressbar.setProgress(spaceUsed);

        int workflowUsed = company.getBiz_package().getWorkflow_num_used();
        int workflowNum = Integer.parseInt(company.getBiz_package().getWorkflow_num());
        mCompanyStreamUsageTextView.setText(getSpannableString(getString(R.string.text_company_usage_stream, String.valueOf(workflowUsed), workflowNum)));
        mCompanyyStreamUsageProgressbar.setMax(workflowNum);
        mCompanyyStreamUsageProgressbar.setProgress(workflowUsed);

        int settingPageUsed = company.getBiz_package().getSetting_page_used();
        int maxPageNum = Integer.parseInt(company.getBiz_package().getSetting_page());
        mCompanySettingPageUsageTextView.setText(getSpannableString(getString(R.string.text_company_usage_setting_page,
                String.valueOf(settingPageUsed), String.valueOf(maxPageNum))));
        mCompanySettingPageProgressbar.setMax(maxPageNum);
        mCompanySettingPageProgressbar.setProgress(settingPageUsed);

        // Upload usage is a double: the text shows it unrounded, such as "12.5", while the bar
        // gets it cast to int, which truncates to 12.
        double uploadUsed = company.getBiz_package().getFile_upload_capacity_used();
        int uploadNum = company.getBiz_package().getFile_upload_capacity();
        mCompanyUploadTextView.setText(getSpannableString(getString(R.string.text_company_usage_upload, String.valueOf(uploadUsed), uploadNum)));
        mCompanyUploadProgressbar.setMax(uploadNum);
        mCompanyUploadProgressbar.setProgress((int) uploadUsed);

        mCompanyRecoveryTextView.setText(getString(R.string.text_company_support_recovery, company.getBiz_package().getRecovery()));
        // Integer division by 10000 drops the remainder; for example an item limit of "25000" is
        // shown as 2.
        mCompanyTableNumTextView.setText(getString(R.string.text_company_support_table_num, String.valueOf(Integer.parseInt(company.getBiz_package().getItem_limit()) / 10000)));
        mCompanyFileSizeTextView.setText(getString(R.string.text_company_support_file_size, company.getBiz_package().getFile_size_limit()));

        // Each feature row is shown only when its package flag is true and is otherwise removed
        // from the layout with GONE.
        mCompanySupportChart.setVisibility(company.getBiz_package().isAdvanced_chart() ? View.VISIBLE : View.GONE);
        mCompanySupportUsual.setVisibility(company.getBiz_package().isService_support() ? View.VISIBLE : View.GONE);
        mCompanySupportAPI.setVisibility(company.getBiz_package().isApi_customization() ? View.VISIBLE : View.GONE);
    }

    // Colours the "used" part of a "used/total" string
    @NonNull
    private SpannableString getSpannableString(String contactNumUsedString) {
        // end is the index of the first "/", so the span covers characters 0 up to but not
        // including it. For a formatted text of "3/10", end is 1 and only "3" is coloured green.
        int end = contactNumUsedString.indexOf("/");
        SpannableString spannableString = new SpannableString(contactNumUsedString);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_79BEAF)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private int getLeftDay(String end_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = null;
        try {
            endDate = sdf.parse(end_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long day = (endDate.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
        LogUtil.d(TAG, "getLeftDay: day = " + day);
        return (int) day;
    }

    @Override
    public void onClick(View v) {
        // Both purchase entries open the same page; ids not listed fall through and are ignored.
        switch (v.getId()) {
            case R.id.common_tv_edit_company_name:
                editCompanyName(mCompanyNameTextView.getText().toString());
                break;
            case R.id.single_container_company_buy_plan:
                WebActivity.start(this, SERVICE_URL);
                break;
            case R.id.single_container_company_buy_api:
                WebActivity.start(this, SERVICE_URL);
                break;
        }
    }

    private void editCompanyName(CharSequence name) {
        // Opens an input dialog pre-filled with the displayed name. Confirming either rejects
        // empty text or sends the new name to the server.
        final MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.EDIT_INPUT);
        dialog.setTitle(getString(R.string.edit_company_name));
        // The cast holds because onClick passes the result of toString().
        dialog.setEditText((String) name);
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                String input = dialog.getInput();
                // Only a zero-length string is rejected here; whitespace-only input passes and is
                // sent.
                if (input.isEmpty()) {
                    show(R.string.empty_input);
                    return;
                }
                updateCompanyName(input);
            }
        });
        dialog.show();
    }

    /**
     * Uses company_id from the current company field. On success the label shows the submitted
     * name rather than anything from the returned Company, which is not read, and the company
     * field keeps its old name.
     */
    public void updateCompanyName(final String name) {
        Bratelin.companyHelper.updateCompanyName(company.getCompany_id(), name, new NetDataLoaderCallback<Company>() {
            @Override
            public void onLoadDataFinished(Company object) {
                mCompanyNameTextView.setText(name);
                show(R.string.update_successed);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                // The failure text is the localized prefix, a colon and the exception message.
                show(getString(R.string.update_failed) + ":" + e.getMessage());
            }
        });
    }
}
