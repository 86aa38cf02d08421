/*
 * Offers several ways to add members to a workspace, each started from a click on one of the item
 * rows: searching members, picking company departments for a bulk invite, inviting phone contacts,
 * and sharing an invite link through the WeiXin share helper. The Space extra parsed in onCreate
 * supplies the space and company ids that these paths use. Parsing must happen before initView,
 * which hides the department row when the company id is 0. A company-department load started at
 * creation hides that row again if it fails. Department invites close the screen with RESULT_OK
 * once the server accepts them, while WeiXin sharing first enables invite codes for the space when
 * they are off.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.company.config.Constants;
import com.bratelin.company.widget.ChoseDepartmentBottomSheetDialogFragment;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.CompanyDepartment;
import com.bratelin.model2.InviteDepartmentResult;
import com.bratelin.model2.Space;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.Lists;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.contacts.ContactFriendsListActivity;
import com.bratelin.view.DialogShow;
import com.bratelin.view.ItemContainer;
import com.bratelin.view.MaterialDialog;
import com.bratelin.wxapi.IWXCallBack;
import com.bratelin.wxapi.WeiXinShareUtils;
import com.jalsalio.sdk.provider.DepartmentData;

import java.util.List;

public class InviteMemberActivity extends BaseActivity implements View.OnClickListener, IWXCallBack {

    /**
     * Tag under which the department picker is shown, so that onPause can find it again and remove
     * it.
     */
    public final static String DEPARTMENT_FRAGMENT_TAG = "ChoseDepartmentBottomSheetDialogFragment";
    private static final String INVITE_URL_PRE = "https://app.example/invite/";

    private View searchView;
    private View mSpaceBarcodeView;
    private View mCompanyDepartmentView;
    private ItemContainer mWeixinView;
    /**
     * Both ids stay 0 when the intent carries no Space extra.
     */
    private int mSpaceId;
    private int mCompanyId;
    private View mContactView;

    /**
     * Space from the intent; getSpaceForShare reads its invite-code flag, so the WeiXin path
     * expects this extra to be present.
     */
    private Space space;
    private boolean mAllowInvite;  //是否允许邀请码邀请

    @Override
    protected int getContentViewId() {
        return R.layout.activity_invite_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy undoes this with unRegister.
        WeiXinShareUtils.register(this);
        // Must run before initView, because initView reads mCompanyId to decide whether the
        // department row is visible.
        parseIntent(getIntent());
        initToolBarWithTitle(R.string.activity_title_invite_member);
        initView();

        //获取公司和部门信息
        getCompanyDepartment();
    }

    /**
     * A missing intent or Space extra leaves space null and both ids at 0.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            space = (Space) intent.getSerializableExtra("EXTRA_KEY_SPACE");
            LogUtil.d(TAG, "parseIntent: space = " + space);
            if (space != null) {
                mSpaceId = space.getSpaceId();
                mCompanyId = space.getCompanyId();
                LogUtil.d(TAG, "parseIntent: mCompanyId = " + mCompanyId);
            }
        }
    }

    private void initView() {
        searchView = findViewById(R.id.item_container_search);
        mSpaceBarcodeView = findViewById(R.id.item_container_barcode);
        mCompanyDepartmentView = findViewById(R.id.item_container_company_department);
        // For example, a space with company id 7 shows the department row, while company id 0
        // hides it.
        mCompanyDepartmentView.setVisibility(mCompanyId == 0 ? View.GONE : View.VISIBLE);
        mWeixinView = (ItemContainer) findViewById(R.id.item_container_weixin);

        mContactView = findViewById(R.id.item_container_contact);

        searchView.setOnClickListener(this);
        mCompanyDepartmentView.setOnClickListener(this);
        mSpaceBarcodeView.setOnClickListener(this);
        mWeixinView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view by identity with the stored row views.
        if (mSpaceBarcodeView == v) {
            // 二维码入口不做处理

        } else if (mWeixinView == v) {
            // The event is logged on the tap, before the install check, so it is recorded even
            // when WeiXin is missing.
            EventLogAgent.insertEventLog("v4_space_member_weixin_invite_succeed");

            // 检查微信是否安装
            if (App.getInstance().getWxApi().isWXAppInstalled()) {
                getSpaceForShare();
            } else {
                MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
                dialog.setTitle(getString(R.string.wx_unintalled));
                dialog.setMessage(getString(R.string.wx_unintalled_info));
                dialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                    @Override
                    public void onClick() {
                        // 跳转到应用宝
                        Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.mm");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
                dialog.show();
            }
        } else if (mContactView == v) {
            EventLogAgent.insertEventLog("v4_space_member_contact_invite_succeed");
            Intent intent = new Intent(this, ContactFriendsListActivity.class);
            // The contact list takes the space id under EXTRA_KEY_SPACE_ID, while the search
            // screen below takes it under spaceId.
            intent.putExtra("EXTRA_KEY_SPACE_ID", mSpaceId);
            startActivity(intent);
        } else if (searchView == v) {
            Intent intent = new Intent(this, SpaceMemberSearchActivity.class);
            intent.putExtra("spaceId", mSpaceId);
            startActivityForResult(intent, 1001);
        } else if (mCompanyDepartmentView == v) {
            showDepartmentsPickDialog();
        }
    }

    /**
     * 选择部门
     */
    private void showDepartmentsPickDialog() {
        LogUtil.d(TAG, "showDepartmentsPickDialog: ");
        // A new multi-select picker is built on each tap for this company, and its completion goes
        // to the listener from getListener.
        ChoseDepartmentBottomSheetDialogFragment dialog = new ChoseDepartmentBottomSheetDialogFragment(this);
        dialog.setOnCompleteButtonClickListener(getListener());
        dialog.setCompanyId(mCompanyId);
        dialog.setMode(Constants.SELECT_MODE_MULTI);
        dialog.show(getSupportFragmentManager(), DEPARTMENT_FRAGMENT_TAG);
    }

    private void getCompanyDepartment() {

        // Cache and network results both go to updateData, so a successful load can arrive twice.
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
            }

        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                mCompanyDepartmentView.setVisibility(View.GONE);  // 获取公司和部门数据失败，隐藏公司部门选择
                mWeixinView.setLocation(1);  //直接修改微信邀请在容器里的位置
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the department picker when the activity pauses, so it does not stay open after
        // the user leaves the screen; commit is asynchronous, so the removal happens after onPause
        // returns.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(DEPARTMENT_FRAGMENT_TAG);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
    }

    /**
     * Each selected department becomes a DepartmentData of type "department" with its id as a
     * string, and all of them are sent in one bulkInvite call. When HBUtils.isEmpty reports the
     * list as empty, nothing is sent and the screen stays open.
     */
    private ChoseDepartmentBottomSheetDialogFragment.OnCompleteButtonClickListener getListener() {
        return new ChoseDepartmentBottomSheetDialogFragment.OnCompleteButtonClickListener() {
            @Override
            public void onCompleteButtonClick(CompanyDepartment selectedDepartment, List<CompanyDepartment> companyDepartments) {
                if (!HBUtils.isEmpty(companyDepartments)) {
                    List<DepartmentData> departmentDataList = Lists.newArrayList();
                    for (CompanyDepartment companyDepartment : companyDepartments) {
                        // For example, a department with id 42 becomes
                        // DepartmentData("department", "42").
                        departmentDataList.add(new DepartmentData("department", String.valueOf(companyDepartment.getCompany_department_id())));
                    }

                    // The progress dialog is closed first on both success and error.
                    DialogShow.showRoundProcessDialog(InviteMemberActivity.this, "正在发送邀请...");

                    Bratelin.spaceHelper.bulkInvite(mSpaceId, departmentDataList, new NetDataLoaderCallback<InviteDepartmentResult>() {
                        @Override
                        public void onLoadDataFinished(InviteDepartmentResult object) {
                            DialogShow.closeDialog();
                            // RESULT_OK tells the caller that members were invited.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorOccured(HBException e) {
                            DialogShow.closeDialog();
                            // On failure the screen stays open with the server's message, so the
                            // user can pick again.
                            show(e.getMessage());
                        }
                    });
                }
            }
        };
    }

    /**
     * Sharing needs an invite code. When the space disallows invite codes, the server is first
     * asked to enable them and the returned Space is shared; otherwise the Space from the intent
     * is shared at once. The space field is not replaced, so later taps repeat the enable request.
     */
    private void getSpaceForShare() {
        mAllowInvite = space.isAllowInviteCode();
        if (!mAllowInvite) {
            Bratelin.spaceHelper.updateAllowInviteCode(mSpaceId, true, new NetDataLoaderCallback<Space>() {
                @Override
                public void onLoadDataFinished(Space object) {
                    getAppForShare(object);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    show("打开工作区分享失败");
                }
            });

        } else {
            getAppForShare(space);
        }
    }

    private void getAppForShare(Space space) {
        shareToFriendAndFriendZone(space);
    }


    public void shareToFriendAndFriendZone(Space object) {
        // The link is the prefix, the space id, a slash and the invite code; for example, space id
        // 12 with code "ab3" gives the prefix followed by "12/ab3". The id comes from mSpaceId,
        // not from the passed Space.
        String inviteUrl = INVITE_URL_PRE.concat(String.valueOf(mSpaceId)).concat("/").concat(object.getInviteCode());
        // With no user loaded the name stays empty, so the title then starts with a space.
        String userName = "";
        if (ContactsManager2.getInstance().getUser() != null) {
            userName = ContactsManager2.getInstance().getUser().getName();
        }
        Bitmap bratelinIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        String title = userName.concat(" 邀请您加入云表格");
        StringBuffer content = new StringBuffer();
        content.append("在").append("\"").append(object.getName()).append("\"").append("工作区内，共同维护表格数据");

        // Despite the method name, only shareToWeiXinFriend is called, with the launcher icon
        // decoded on each share.
        WeiXinShareUtils.getInstance(this).shareToWeiXinFriend(
                title, content.toString(), bratelinIcon, inviteUrl);
    }

    @Override
    protected void onDestroy() {
        WeiXinShareUtils.unRegister(this);
        super.onDestroy();
    }

    /**
     * Share outcomes are only logged and do not change the screen.
     */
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
}
