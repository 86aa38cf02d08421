/*
 * Displays one company member passed in as a serialized extra. It shows the full profile when the
 * member's status is "joined" and only the name, avatar and inviting layout for any other status.
 * When launched as editable, an edit button opens the edit screen; the edited member comes back
 * through onActivityResult, replaces the held member and redraws the screen. After an edit click,
 * going back returns the held member with RESULT_OK, so the caller, which launched this screen
 * with REQ_CODE_EDIT_MEMBER, can update its copy.
 */
package com.bratelin.company.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.company.config.Constants;
import com.bratelin.model2.CompanyMember;

public class CompanyMemberInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_KEY_IS_EDITABLE = "EXTRA_KEY_IS_EDITABLE";
    /**
     * companyMember and member change together: member is the nested record that the display
     * methods read, so both are reset when an edited copy arrives.
     */
    private CompanyMember companyMember;
    private CompanyMember.Member member;

    private SimpleDraweeView mSdvIcon;

    private TextView mNameTextView;
    private TextView mPhoneTextView;
    private TextView mEmailTextView;
    private TextView mPositionTextView;
    private TextView mGenderTextView;
    private TextView mDepartmentTextView;
    private TextView mEditView;

    private boolean isEditable = false;
    private static final String TAG = CompanyMemberInfoActivity.class.getSimpleName()+" --- ";

    private int companyId;
    /**
     * Set once the edit screen is opened and never cleared. From then on, back reports the member
     * to the caller even if the edit was cancelled.
     */
    private boolean hasEditViewClicked = false;

    @Override protected int getContentViewId() {
        return R.layout.activity_company_member_detail;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBarWithTitle(R.string.title_activity_company_member, getBackListener());
        parseIntent(getIntent());
        initView();
        initData();
    }

    /**
     * Routes the toolbar's back button through onBackPressed, so it also returns the member after
     * an edit.
     */
    private View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        };
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * isEditable defaults to false. The short start overload passes false and a company id of 0.
     */
    private void parseIntent(Intent intent) {
        companyMember = (CompanyMember)intent.getSerializableExtra("EXTRA_KEY_MEMBER");
        companyId = intent.getIntExtra("EXTRA_KEY_COMPANY_ID",0);
        isEditable = intent.getBooleanExtra(EXTRA_KEY_IS_EDITABLE, false);
        if(companyMember != null){
            member = companyMember.getMember();
        }
    }

    private void initView() {
        mEditView = (TextView)findViewById(R.id.edit);
        mEditView.setOnClickListener(this);
        mEditView.setVisibility(isEditable?View.VISIBLE:View.GONE);

        mSdvIcon = (SimpleDraweeView)findViewById(R.id.sdv_avatar);
        mDepartmentTextView = ((TextView)findViewById(R.id.tv_member_department));
        mNameTextView = (TextView)findViewById(R.id.tv_name);
        mPhoneTextView = (TextView)findViewById(R.id.tv_member_phone);
        mEmailTextView = (TextView)findViewById(R.id.tv_member_email);
        mPositionTextView = (TextView)findViewById(R.id.tv_member_position);
        mGenderTextView = (TextView)findViewById(R.id.tv_member_sex);
    }

    /**
     * Toggles four views as two pairs, so one status label and one content block are visible. Any
     * status other than "joined" is shown as inviting. Nothing changes when no member was passed.
     */
    private void initData() {
        if(companyMember != null){
            if("joined".equals(member.getStatus())){
                setUserInfo();
                findViewById(R.id.ll_member_inviting).setVisibility(View.GONE);
                findViewById(R.id.ll_member_info).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_status_joined).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_status_inviting).setVisibility(View.GONE);
            } else{
                setNameAndAvatar();
                findViewById(R.id.tv_status_inviting).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_status_joined).setVisibility(View.GONE);
                findViewById(R.id.ll_member_inviting).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_member_info).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each optional field is hidden when empty and shown otherwise, so a redraw after an edit can
     * both reveal and hide fields. Gender shows one fixed label for "female" and the other for any
     * other non-empty value. The department label keeps its current text when the department or
     * its name is missing.
     */
    private void setUserInfo() {
        setNameAndAvatar();

        if(TextUtils.isEmpty(member.getPhone())){
            mPhoneTextView.setVisibility(View.GONE);
        } else{
            mPhoneTextView.setVisibility(View.VISIBLE);
            mPhoneTextView.setText(member.getPhone());
        }
        if(TextUtils.isEmpty(member.getEmail())){
            mEmailTextView.setVisibility(View.GONE);
        } else{
            mEmailTextView.setVisibility(View.VISIBLE);
            mEmailTextView.setText(member.getEmail());
        }
        if(TextUtils.isEmpty(member.getPosition())){
            mPositionTextView.setVisibility(View.GONE);
        } else{
            mPositionTextView.setVisibility(View.VISIBLE);
            mPositionTextView.setText(member.getPosition());
        }

        if(TextUtils.isEmpty(companyMember.getMember().getGender())){
            mGenderTextView.setVisibility(View.GONE);
        } else{
            mGenderTextView.setVisibility(View.VISIBLE);
            String gender = member.getGender();
            mGenderTextView.setText("female".equals(gender)?"女":"男");
        }
        if(companyMember.getDepartment()!= null && !TextUtils.isEmpty(companyMember.getDepartment().getName())){
            mDepartmentTextView.setText(companyMember.getDepartment().getName());
        }
    }

    /**
     * The avatar is replaced only when a URI is present, so an earlier image stays if the new one
     * is empty.
     */
    private void setNameAndAvatar() {
        if(!TextUtils.isEmpty(member.getAvatar())){
            mSdvIcon.setImageURI(Uri.parse(member.getAvatar()));
        }
        mNameTextView.setText(member.getName());
    }

    /**
     * Only a RESULT_OK result with data redraws. A null member in that data clears companyMember,
     * and initData then leaves the screen as it was drawn.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(data != null){
                companyMember = (CompanyMember)data.getSerializableExtra("EXTRA_KEY_MEMBER");
                if(companyMember != null){
                    member = companyMember.getMember();
                }
                initData();
            }
        }
    }

    @Override public void onClick(View view) {
        switch(view.getId()) {
            case R.id.edit:
                hasEditViewClicked = true;
                EditCompanyMemberInfoActivity.start(this,companyId ,companyMember );
                break;
        }
    }

    @Override public void onBackPressed() {
        if(hasEditViewClicked){
            Intent data = new Intent();
            data.putExtra("EXTRA_KEY_MEMBER",companyMember);
            setResult(RESULT_OK,data);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Read-only launch with company id 0, for callers that do not edit.
     */
    public static void start(Context context, CompanyMember companyMember) {
        start(context, 0, companyMember, false);
    }

    /**
     * context must be an Activity, since the result comes back under REQ_CODE_EDIT_MEMBER.
     */
    public static void start(Context context, int mCompanyId, CompanyMember companyMember,
            boolean isEditable) {
        Intent starter = new Intent(context, CompanyMemberInfoActivity.class);
        starter.putExtra("EXTRA_KEY_MEMBER", companyMember);
        starter.putExtra(EXTRA_KEY_IS_EDITABLE, isEditable);
        starter.putExtra("EXTRA_KEY_COMPANY_ID",mCompanyId);
        ((Activity)context).startActivityForResult(starter, Constants.REQ_CODE_EDIT_MEMBER); }




}
