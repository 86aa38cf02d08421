/*
 * Collects a new member's name, phone, email, gender, position and department on a form and
 * submits it to the company helper for the company passed to start. start puts the company id and
 * the current department into the intent and launches for result with REQ_CODE_ADD_MEMBER.
 * onCreate reads them back before the views exist, and initData then shows that department's name.
 * Clicks on the gender and department fields open pickers that write back into the views and
 * mDepartmentId, which onConfirmClick reads when it builds the member. On a successful add the
 * screen sets RESULT_OK and finishes, so the caller can refresh.
 */
package com.bratelin.company.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.company.config.Constants;
import com.bratelin.company.widget.ChoseDepartmentBottomSheetDialogFragment;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.CompanyMember;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.MaterialDialog;

import java.util.List;

public class AddDepartmentMemberManuallyActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Choices shown by the gender picker. onConfirmClick sends "male" only when the gender view's
     * text equals the first entry, so any other text, including whatever the field shows before a
     * pick, is sent as "female".
     */
    private static final String[] GENDER_ARRAY = { "男", "女"};
    private EditText mMemberNameEditText;
    private EditText mMemberPhoneEditText;
    private EditText mMemberEmailEditText;
    private TextView mMemberSexTextView;
    private TextView mMemberDepartmentTextView;
    private EditText mMemberPositionEditText;
    private View mConfirmView;
    private CompanyDepartment mCompanyDepartment;
    /**
     * Department the new member will join. It starts as the passed department's id and is replaced
     * by the picker's choice, so it can differ from mCompanyDepartment once the user picks another
     * department.
     */
    private int mDepartmentId = 0;
    private int mCompanyId = 0;


    @Override protected int getContentViewId() {
        return R.layout.activity_add_department_member_manually;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
        initToolBarWithTitle(R.string.activity_title_add_member_manual);
        initView();
        initData();
    }

    private void initData() {
        if(mCompanyDepartment != null){
            mMemberDepartmentTextView.setText(mCompanyDepartment.getName());
        }
    }

    /**
     * Must run before initView and initData, because initData reads mCompanyDepartment. The
     * department id is copied out so that later picks can change it without altering the parcelled
     * department.
     */
    private void parseIntent(Intent intent) {
        if(intent != null) {
            mCompanyId = intent.getIntExtra("EXTRA_KEY_COMPANY_ID", 0);
            mCompanyDepartment = intent.getParcelableExtra("EXTRA_KEY_COMPANY_DEPARTMENT");
            mDepartmentId = mCompanyDepartment.getCompany_department_id();
            LogUtil.d(TAG, "parseIntent: mCompanyId=" + mCompanyId);
        }
    }

    private void initView() {
        mMemberNameEditText = ((EditText)findViewById(R.id.et_member_name));
        mMemberPhoneEditText = ((EditText)findViewById(R.id.et_member_phone));
        mMemberEmailEditText = ((EditText)findViewById(R.id.et_member_email));


        mMemberSexTextView = ((TextView)findViewById(R.id.tv_member_sex));
        mMemberDepartmentTextView = (TextView)findViewById(R.id.tv_member_department);
        mMemberDepartmentTextView.setOnClickListener(this);

        mMemberPositionEditText = ((EditText)findViewById(R.id.et_member_position));

        mMemberSexTextView.setOnClickListener(this);
        mConfirmView = findViewById(R.id.confirm);
        mConfirmView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch(v.getId()) {
            case R.id.confirm:
                onConfirmClick();
                break;
            case R.id.tv_member_sex:
                showGenderPickDialog();
                break;
            case R.id.tv_member_department:
                showDepartmentsPickDialog();
                break;
        }
    }

    /**
     * Opens a single-select department sheet for the same company. It pre-checks the currently
     * chosen id, so reopening the sheet shows the last pick.
     */
    private void showDepartmentsPickDialog(){
        ChoseDepartmentBottomSheetDialogFragment dialog =
                new ChoseDepartmentBottomSheetDialogFragment(this);
        dialog.setOnCompleteButtonClickListener(getDepartmentSelectedListener());
        dialog.setCompanyId(mCompanyId);
        dialog.setMode(Constants.SELECT_MODE_SINGLE);
        dialog.setCheckedDepartmentId(mDepartmentId);
        dialog.show(getSupportFragmentManager(), "ChoseDepartmentBottomSheetDialogFragment");
    }

    /**
     * Only the first argument is used. A null selection leaves both the label and mDepartmentId
     * unchanged, so the form keeps its earlier department.
     */
    public ChoseDepartmentBottomSheetDialogFragment.OnCompleteButtonClickListener getDepartmentSelectedListener() {
        return new ChoseDepartmentBottomSheetDialogFragment.OnCompleteButtonClickListener() {
            @Override public void onCompleteButtonClick(CompanyDepartment companyDepartment,
                    List<CompanyDepartment> companyDepartments) {
                if (companyDepartment != null) {
                    mMemberDepartmentTextView.setText(companyDepartment.getName());
                    mDepartmentId = companyDepartment.getCompany_department_id();
                }
            }


        };
    }

    /**
     * Name and phone are required: if either is empty, the method shows a hint and sends nothing.
     * Email and position may be empty strings and are passed through unchanged.
     */
    private void onConfirmClick() {
        if(TextUtils.isEmpty(mMemberNameEditText.getText().toString())){
            show(R.string.tip_messaget_name_not_null);
            return;
        }
        if(TextUtils.isEmpty(mMemberPhoneEditText.getText().toString())){
            show(R.string.tip_messaget_phone_not_null);
            return;
        }

        CompanyMember.Member.Builder builder = new CompanyMember.Member.Builder();
        CompanyMember.Member mMember =
                builder.setName(mMemberNameEditText.getText().toString())
                        .setPhone(mMemberPhoneEditText.getText().toString())
                        .setEmail(mMemberEmailEditText.getText().toString())
                        .setGender(mMemberSexTextView.getText().toString().equals("男")?"male":"female")
                        .setCompany_department_id(mDepartmentId)
                        .setPosition(mMemberPositionEditText.getText().toString())
                        .build();
        // On success it shows a message, sets RESULT_OK for the caller's REQ_CODE_ADD_MEMBER
        // request and closes. On failure the form stays open with the error text appended to the
        // message, so the user can retry.
        Bratelin.companyHelper.addMember(mCompanyId,mMember,
        new NetDataLoaderCallback<CompanyMember>() {
            @Override public void onLoadDataFinished(CompanyMember object) {
               show(R.string.tip_message_company_member_invite_succeed);
                setResult(RESULT_OK);
               finish();
            }
        },new ErrorListener() {
            @Override public void onErrorOccured(HBException hbException) {
                show(getString(R.string.tip_message_company_member_invite_failed)+":"+
                        hbException.getMessage());
            }
        });
    }

    /**
     * The first entry starts pre-checked in the list, but the gender view's text changes only when
     * an item is clicked.
     */
    private void showGenderPickDialog(){
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.LIST);
        dialog.setTitle(getString(R.string.user_sex));
        dialog.setSingleChoiceItems(GENDER_ARRAY, 0, new MaterialDialog.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                mMemberSexTextView.setText(GENDER_ARRAY[position]);
            }
        });
        dialog.show();
    }

    /**
     * context must be an Activity because the screen is launched for a result. The department is
     * cast to Parcelable so it can travel in the intent.
     */
    public static void start(Context context, int mCompanyId,
            CompanyDepartment mCurrentCompanyDepartment) {
        Intent starter = new Intent(context, AddDepartmentMemberManuallyActivity.class);
        starter.putExtra("EXTRA_KEY_COMPANY_ID", mCompanyId);
        starter.putExtra("EXTRA_KEY_COMPANY_DEPARTMENT", (Parcelable) mCurrentCompanyDepartment);
        ((Activity)context).startActivityForResult(starter, Constants.REQ_CODE_ADD_MEMBER);
    }
}
