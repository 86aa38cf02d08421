/*
 * Shows the entry points for inviting members to a department, namely WeChat, phone contacts,
 * space contacts and manual entry, for the company id passed through start(). The activity
 * registers itself for WeChat share callbacks in onCreate and unregisters in onDestroy, and its
 * share callbacks only log. Taps on the four entries are routed to onClick.
 */
package com.bratelin.company.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.tools.LogUtil;
import com.bratelin.wxapi.IWXCallBack;
import com.bratelin.wxapi.WeiXinShareUtils;

/**
 * 部门成员添加
 */

public class InviteDepartmentMemberActivity extends BaseActivity implements View.OnClickListener, IWXCallBack {

    private View mWeixinView;
    private View mContactView;
    private View mSpaceContactView;
    private View mAddManualView;
    private int mCompanyId = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_invite_department_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unRegister in onDestroy, so the callbacks reach this screen
        // only while it exists.
        WeiXinShareUtils.register(this);
        parseIntent(getIntent());
        initToolBarWithTitle(R.string.activity_title_add_member);
        initView();
    }

    private void parseIntent(Intent intent) {
        // Without an intent the company id stays 0.
        if (intent != null) {
            mCompanyId = intent.getIntExtra("EXTRA_KEY_COMPANY_ID", 0);
        }
    }

    private void initView() {
        mWeixinView = findViewById(R.id.item_container_weixin);
        mContactView = findViewById(R.id.item_container_contact);
        mSpaceContactView = findViewById(R.id.item_container_space_contact);
        mAddManualView = findViewById(R.id.item_container_add_manually);
        mWeixinView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mSpaceContactView.setOnClickListener(this);
        mAddManualView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no share callback reaches a destroyed screen.
        WeiXinShareUtils.unRegister(this);
        super.onDestroy();
    }

    @Override
    public void onWxShareSuccess() {
        LogUtil.d(TAG, "onWxShareSuccess: ");
    }

    @Override
    public void onWxShareCancel() {
        LogUtil.d(TAG, "onWxShareCancel: ");
    }

    @Override
    public void onWxShareFailed() {
        LogUtil.d(TAG, "onWxShareFailed: ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Plain launch, not for a result; the extra key must match parseIntent.
     */
    public static void start(Context context, int mCompanyId) {
        Intent starter = new Intent(context, InviteDepartmentMemberActivity.class);
        starter.putExtra("EXTRA_KEY_COMPANY_ID", mCompanyId);
        context.startActivity(starter);
    }
}
