/*
 * Lets the user edit an existing company member's email, gender, position and department and sends
 * the change to the server. start() puts the member wrapper and company id into the intent and
 * launches the screen for a result; onCreate reads them back, binds the views and fills them from
 * the member. The gender dialog and the department sheet write their picks into the labels and
 * into the shared member and companyMember objects, without sending anything. saveUpdate then
 * builds a new Member from the form and those objects, and on success returns the server's copy as
 * RESULT_OK and closes.
 */
package com.bratelin.company.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

/**
 * 编辑团队成员信息
 */
public class EditCompanyMemberInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 性别数据
     */
    private static final String[] GENDER_ARRAY = new String[]{"男", "女"};
    /**
     * Inner member taken from companyMember. It is set only when the member extra is present, and
     * the gender dialog writes the picked gender back into it.
     */
    private CompanyMember.Member member;
    private TextView mEditView;
    private EditText mMemberPhoneEditText;
    private EditText mMemberEmailEditText;
    private TextView mMemberSexTextView;
    private TextView mMemberDepartmentTextView;
    private EditText mMemberNameEditText;
    /**
     * Wrapper passed in by start(). The department picker overwrites its department id, and
     * saveUpdate reads that id, so it carries the pending department choice until save.
     */
    private CompanyMember companyMember;
    private EditText mMemberPositionEditText;
    private CompanyDepartment mCompanyDepartment;
    /**
     * Company id from the intent, 0 if absent; only used to scope the department sheet.
     */
    private int mCompanyId = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_edit_company_member_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.title_activity_edit_company_member);
        // Must run before initData, which reads companyMember. initView must also run before
        // initData, because setUserInfo writes into the bound views.
        parseIntent(getIntent());
        initView();
        initData();
    }

    /**
     * Reads the two extras under the same keys start() writes.
     */
    private void parseIntent(Intent intent) {
        companyMember = (CompanyMember) intent.getSerializableExtra("EXTRA_KEY_MEMBER");
        mCompanyId = intent.getIntExtra("EXTRA_KEY_COMPANY_ID", 0);
        if (companyMember != null) {
            member = companyMember.getMember();
        }
    }

    private void initView() {
        mEditView = (TextView) findViewById(R.id.save);
        mEditView.setOnClickListener(this);
        mMemberPhoneEditText = (EditText) findViewById(R.id.et_member_phone);
        // Phone is display-only: saveUpdate sends the stored phone, never this field's text.
        mMemberPhoneEditText.setEnabled(false);
        mMemberEmailEditText = (EditText) findViewById(R.id.et_member_email);
        mMemberSexTextView = (TextView) findViewById(R.id.tv_member_sex);
        mMemberDepartmentTextView = (TextView) findViewById(R.id.tv_member_department);
        mMemberDepartmentTextView.setOnClickListener(this);
        mMemberPositionEditText = (EditText) findViewById(R.id.et_member_position);
        mMemberSexTextView.setOnClickListener(this);
    }

    private void initData() {
        if (companyMember != null) {
            setUserInfo();
        }
    }

    private void setUserInfo() {
        mMemberPhoneEditText.setText(member.getPhone());
        mMemberPhoneEditText.setEnabled(false);
        mMemberEmailEditText.setText(member.getEmail());
        mMemberPositionEditText.setText(member.getPosition());
        // An empty gender shows the hint string, "female" shows 女, and any other non-empty value
        // shows 男; getGender maps these labels back.
        if (TextUtils.isEmpty(member.getGender())) {
            mMemberSexTextView.setText(R.string.hint_add_member_sex);
        } else {
            mMemberSexTextView.setText("female".equals(member.getGender()) ? "女" : "男");
        }
        // The department name comes from the wrapper, not from the inner member.
        mMemberDepartmentTextView.setText(companyMember.getDepartment().getName());
    }

    private void showGenderPickDialog() {
        final MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.LIST);
        dialog.setTitle(getString(R.string.user_sex));
        // Preselects index 1 (女) for any non-empty value other than "male". For example, "female"
        // gives 1, while "" or "male" gives 0.
        int sexIndex = (!TextUtils.isEmpty(member.getGender()) && !"male".equals(member.getGender())) ? 1 : 0;
        dialog.setSingleChoiceItems(GENDER_ARRAY, sexIndex, new MaterialDialog.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is set first because getGender reads the label. For example, position
                // 1 puts 女 on the label, which getGender turns into "female".
                mMemberSexTextView.setText(GENDER_ARRAY[position]);
                member.setGender(getGender());
            }
        });
        dialog.show();
    }


    /**
     * 启动
     */
    public static void start(Context context, int companyId, CompanyMember memberWrapper) {
        // The extra keys must match parseIntent; the request code 24 lets the caller match the
        // result in onActivityResult.
        Intent starter = new Intent(context, EditCompanyMemberInfoActivity.class);
        starter.putExtra("EXTRA_KEY_MEMBER", memberWrapper);
        starter.putExtra("EXTRA_KEY_COMPANY_ID", companyId);
        ((Activity) context).startActivityForResult(starter, 24);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_member_sex:
                showGenderPickDialog();
                break;
            case R.id.tv_member_department:
                showDepartmentsPickDialog();
                break;
            case R.id.save:
                saveUpdate();
                break;
            default:
                break;
        }
    }

    private void showDepartmentsPickDialog() {
        // The sheet opens in single-select mode with the wrapper's current department preselected;
        // the chosen department comes back through getListener.
        ChoseDepartmentBottomSheetDialogFragment dialog = new ChoseDepartmentBottomSheetDialogFragment(this);
        dialog.setOnCompleteButtonClickListener(getListener());
        dialog.setCompanyId(mCompanyId);
        dialog.setCheckedDepartmentId(companyMember.getCompany_department_id());
        dialog.setMode(Constants.SELECT_MODE_SINGLE);
        dialog.show(getSupportFragmentManager(), "ChoseDepartmentBottomSheetDialogFragment");
    }

    /**
     * Email and position come from the fields, name and phone from the loaded member, gender from
     * the label, and the department id from companyMember, so an unsaved pick from the department
     * sheet is included.
     */
    private void saveUpdate() {
        CompanyMember.Member.Builder builder = new CompanyMember.Member.Builder();
        builder.setEmail(mMemberEmailEditText.getText().toString())
                .setName(member.getName())
                .setPhone(member.getPhone())
                .setGender(getGender())
                .setPosition(mMemberPositionEditText.getText().toString())
                .setCompany_department_id(companyMember.getCompany_department_id())
        ;
        CompanyMember.Member member = builder.build();
        Bratelin.companyHelper.updateCompanyMember(
                companyMember.getCompany_member_id(),
                member,
                new NetDataLoaderCallback<CompanyMember>() {
                    @Override
                    public void onLoadDataFinished(CompanyMember object) {
                        // The server's updated CompanyMember goes back under the same key start()
                        // used, so the caller can read it the same way.
                        Intent data = new Intent();
                        data.putExtra("EXTRA_KEY_MEMBER", object);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        show(R.string.tip_message_member_update_succeed);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException errorResponse) {
                        // On failure the screen stays open, and the server's message is appended
                        // to the failure text.
                        show(getString(R.string.tip_message_member_update_failed) + ":"
                                + errorResponse.getMessage());
                    }
                }
        );
    }

    @NonNull
    private String getGender() {
        // Maps the label back to the stored value: empty text or the hint gives "", 男 gives
        // "male", and any other text gives "female".
        String sex = mMemberSexTextView.getText().toString();
        return TextUtils.isEmpty(sex) ? "" :
                getString(R.string.hint_add_member_sex).equals(sex) ? "" :
                        "男".equals(sex) ? "male" : "female";
    }


    /**
     * 监听部门选中情况
     */
    public ChoseDepartmentBottomSheetDialogFragment.OnCompleteButtonClickListener getListener() {
        // A null department is ignored. Otherwise the label and companyMember's department id are
        // updated, and the change is sent only when saveUpdate runs.
        return (companyDepartment, companyDepartments) -> {
            if (companyDepartment != null) {
                mMemberDepartmentTextView.setText(companyDepartment.getName());
                companyMember.setCompany_department_id(companyDepartment.getCompany_department_id());
                LogUtil.d(TAG, "onCompleteButtonClick: set departmentID = " + companyDepartment.getCompany_department_id());
            }
        };
    }



}
