/*
 * Shows one department's name, parent, member count and sub-department count, fetched from the
 * company helper by id. start passes the id as a long extra. onCreate reads it, binds the views,
 * then loads. The callback fills the views when the result arrives, and an error only shows the
 * exception message.
 */
package com.bratelin.company.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.CompanyDepartment;

public class CompanyDepartmentDetailActivity extends BaseActivity {



    private static final String EXTRA_KEY_DEPARTMENT_ID = "EXTRA_KEY_DEPARTMENT_ID";
    private SimpleDraweeView mSdvIcon;

    private TextView mDepartmentMemberNumber;
    private TextView mChildDepartmentNumber;
    private TextView mDepartmentName;
    private TextView mParentDepartment;
    /**
     * Held as a long to match the extra, then cast to int when the department is requested.
     */
    private long mDepartmentId;
    private static final String TAG = CompanyDepartmentDetailActivity.class.getSimpleName()+" --- ";
    private SimpleDraweeView mDepartmentLogoSDV;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_department_detail);
        initToolBarWithTitle(R.string.title_activity_company_department_info);
        parseIntent(getIntent());
        initView();
        loadData();
    }

    /**
     * Each non-null result sets the logo to the same fixed drawable URI, whatever the department.
     * A null result changes no view.
     */
    private void loadData() {
        Bratelin.companyHelper.getCompanyDepartment((int)mDepartmentId, new NetDataLoaderCallback<CompanyDepartment>() {
            @Override public void onLoadDataFinished(CompanyDepartment object) {
                if(object != null){
                    mDepartmentLogoSDV.setImageURI(Uri.parse("res://drawable/2130837803"));
                    mDepartmentName.setText(object.getName());
                    // A department with no parent shows a fixed placeholder text in place of a
                    // parent name.
                    if(object.getParent_department() != null){
                        mParentDepartment.setText(object.getParent_department().getName());
                    }else
                        mParentDepartment.setText("无");

                    // Both counts are formatted into string resources that take the number as an
                    // argument.
                    mDepartmentMemberNumber.setText(getString(R.string.text_department_member_count_with_args,object.getMember_number()));
                    mChildDepartmentNumber.setText(
                            getString(R.string.text_sub_department_member_count_with_args,object.getSub_department_number()));
                }
            }
        }, new ErrorListener() {
            @Override public void onErrorOccured(HBException hbException) {
                show(hbException.getMessage());
            }
        });
    }

    private void initView() {
        mDepartmentLogoSDV = (SimpleDraweeView)findViewById(R.id.sdv_avatar);
        mDepartmentName = (TextView)findViewById(R.id.tv_company_depart_member_name);
        mParentDepartment = (TextView)findViewById(R.id.tv_parent_department);
        mDepartmentMemberNumber = (TextView)findViewById(R.id.tv_department_member_number);
        mChildDepartmentNumber = (TextView)findViewById(R.id.tv_department_child_member_number);
    }


    /**
     * A missing extra leaves the id at 0, and that id is still requested.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            mDepartmentId = intent.getLongExtra(EXTRA_KEY_DEPARTMENT_ID, 0);
        }
    }


    public static void start(Context context, long department_id) {
        Intent starter = new Intent(context, CompanyDepartmentDetailActivity.class);
        starter.putExtra(EXTRA_KEY_DEPARTMENT_ID, department_id);
        context.startActivity(starter);
    }
}
