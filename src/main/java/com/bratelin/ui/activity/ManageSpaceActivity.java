/*
 * Runs the settings screen for one space: its name, the member grid with a count, a switch that
 * hides members, and leave and delete actions. The Space arrives as a serialized intent extra, and
 * onBackPressed hands it back to the caller with RESULT_CODE_SPACE, carrying any name or
 * hidden-member change made here. onCreate must call parseIntent before initView and initData,
 * because both read the space and the admin flag; initView must find the views before initData and
 * refreshSpaceMember use them. The member list loads through Bratelin.spaceMemberHelper, and it
 * loads again whenever the member list or invite screen returns.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.SpaceMemberGridAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.company.activity.CompanyDepartmentDetailActivity;
import com.bratelin.dashboard.fragment.SpaceTablesFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.CategoryGridView;
import com.bratelin.view.ItemContainer;
import com.bratelin.view.LoginDialogUtils;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.SingleItemContainer;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

public class ManageSpaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key used in both directions: it reads the incoming Space, and onBackPressed uses it to
     * return the Space to the caller.
     */
    public static final String EXTRA_KEY_SPACE = "EXTRA_KEY_SPACE";
    private SingleItemContainer mSpaceNameContainer;
    private SingleItemContainer mSpaceMemberNumberContainer;
    private FrameLayout mGridViewContainer;
    private Space space;
    private String mSpaceName;
    private boolean mHasMemberChanged = false;
    private int mSpaceId;
    /**
     * Member count taken from the Space's record member number in the intent, not from the loaded
     * list; setGridViewHeight sizes the grid from it.
     */
    private int spaceMemberCount;
    /**
     * True only when the space's rights contain "manage"; it decides delete visibility, name
     * editing, the hidden-member switch row and the adapter's admin mode.
     */
    private boolean isAdmin;
    private CategoryGridView mSpaceMemberCategoryGridView;
    private SpaceMemberGridAdapter mAdapter;
    private TextView mWorkSpaceName;
    private ItemContainer mDeleteSpaceContainer;
    private ItemContainer mExitSpaceContainer;
    private MaterialDialog mDialog;
    private ProgressBar progressBar;
    /**
     * Request code shared by the member list and invite launches, so either return triggers a
     * member reload in onActivityResult.
     */
    public static final int REQ_CODE_ALL_SPACE_MEMBER = 0x18;
    public static final int RESULT_CODE_SPACE = 0x19;
    private SingleItemContainer mHiddenSpaceMemberContainer;
    private SwitchCompat mHiddenSpaceMemberSwitch;
    private View mHiddenSpaceMemberView;
    /**
     * While true, switch changes are not sent to the server; the error path of hiddenSpaceMember
     * sets it only around its revert.
     */
    private boolean isHiddenSpaceMemberSetError = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_manage_space;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar back arrow goes through onBackPressed, so the Space result is set whichever
        // way the user leaves.
        initToolBarWithTitle(R.string.activity_title_manage_space, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        parseIntent(getIntent());
        initView();
        initData();
        refreshSpaceMember();
    }

    /**
     * The result code is always RESULT_CODE_SPACE here; leave and delete finish with
     * SpaceTablesFragment.RESULT_CODE_EXIT instead and bypass this method.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(EXTRA_KEY_SPACE, space);
        setResult(RESULT_CODE_SPACE, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode is not checked, so members reload even when the launched screen was
        // cancelled.
        switch (requestCode) {
            case REQ_CODE_ALL_SPACE_MEMBER:
                //space member change may occur.
                mHasMemberChanged = true;
                refreshSpaceMember();
                break;
            default:
                break;
        }
    }


   private void refreshSpaceMember(){
       progressBar.setVisibility(View.VISIBLE);
       // The cache callback and the network callback both go through setData, so the grid can be
       // filled twice. A cache read that ends after the network's answer is not shown.
       Bratelin.spaceMemberHelper.getAll(mSpaceId, new DataLoaderCallback<List<SpaceMember>>() {
           // A new callback is made on each refresh, so this flag starts false for every load.
           private boolean mDataLoaded = false;

           @Override
           public void onLoadCacheFinished(List<SpaceMember> object) {
               LogUtil.d(TAG, "onLoadCacheFinished: object = " + JsonParser.toJson(object));
               if (!mDataLoaded) {
                   setData(object);
               }
           }

           @Override
           public void onLoadDataFinished(List<SpaceMember> object) {
               LogUtil.d(TAG, "onLoadDataFinished: object =- " + JsonParser.toJson(object));
               mDataLoaded = true;
               setData(object);
           }

           private void setData(List<SpaceMember> object) {
               progressBar.setVisibility(View.GONE);
               mSpaceMemberCategoryGridView.setVisibility(View.VISIBLE);
               // For an empty list (as HBUtils.isEmpty judges it) only the count is set to 0; the
               // adapter keeps whatever members it already held.
               if (!HBUtils.isEmpty(object)) {
                   mSpaceMemberNumberContainer.setTitle(getString(R.string.all_space_member_number, String.valueOf(object.size())));
                   mAdapter.setData(object);
               }else{
                   //no space members
                   mSpaceMemberNumberContainer.setTitle(getString(R.string.all_space_member_number, String.valueOf(0)));
               }
                  setSpaceMemberVisibleStatus();
           }
       }, new ErrorListener() {
           @Override
           public void onErrorOccured(HBException e) {
               if(e!=null) {
                   show(e.getMessage());
               }
           }
       });
   }

    /**
     * The space id, member count and admin flag all come from the Space; if it were null they
     * would stay at 0 and false.
     */
    private void parseIntent(Intent intent) {
        space = (Space) intent.getSerializableExtra(EXTRA_KEY_SPACE);
        LogUtil.d(TAG, "parseIntent: isHiddenSpaceMember = " + space.isHiddenSpaceMember());
        if (space != null) {
            mSpaceId = space.getSpaceId();
            spaceMemberCount = space.getRecordMemberNumber();
            LogUtil.d(TAG, "parseIntent: spaceMemberCount= " + spaceMemberCount);
            isAdmin = space.getRights().contains("manage");
            LogUtil.d(TAG, "parseIntent: isadmin =" + isAdmin);

        }
    }

    /**
     * Needs the views from initView and isAdmin from parseIntent, which is why onCreate calls it
     * third.
     */
    private void initData() {
        mAdapter = new SpaceMemberGridAdapter(this);
        mAdapter.setAdmin(isAdmin);
        mAdapter.setOnSpaceMemberClickListener(getSpaceMemberClickListener());
        mSpaceMemberCategoryGridView.setAdapter(mAdapter);
        mWorkSpaceName.setText(space.getName());
//       show or hide finish workspace
        mDeleteSpaceContainer.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // Non-admins see the name without an arrow and cannot tap it to open the rename dialog.
        mSpaceNameContainer.setNoArrow(!isAdmin);
        mSpaceNameContainer.setEnabled(isAdmin);
        setSpaceMemberVisibleStatus();
    }

    /**
     * This method only shows the eye view and hides rows; it never makes the count row or grid
     * container visible again, and it leaves the eye alone when the space is not hidden.
     */
    private void setSpaceMemberVisibleStatus() {
        if (space.isHiddenSpaceMember()) {
            mHiddenSpaceMemberView.setVisibility(View.VISIBLE);
            if (!isAdmin) {
                mSpaceMemberNumberContainer.setVisibility(View.GONE);
                mGridViewContainer.setVisibility(View.GONE);
            }
        }
        mHiddenSpaceMemberContainer.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        mHiddenSpaceMemberContainer = (SingleItemContainer) findViewById(R.id.single_container_hidden_member);
        mHiddenSpaceMemberSwitch = (SwitchCompat) findViewById(R.id.push_select_switch);
        // The initial state is set before the listener is attached, so opening the screen does not
        // send a hide request.
        mHiddenSpaceMemberSwitch.setChecked(space.isHiddenSpaceMember());
        mHiddenSpaceMemberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isHiddenSpaceMemberSetError) {
                    hiddenSpaceMember(isChecked);
                }
            }
        });
        mHiddenSpaceMemberView = findViewById(R.id.view_eye_hidden);
        mGridViewContainer = (FrameLayout) findViewById(R.id.fl_gv_Container);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        mSpaceMemberCategoryGridView = (CategoryGridView) findViewById(R.id.gv_space_member);
        mSpaceMemberCategoryGridView.setVisibility(View.VISIBLE);
        mSpaceMemberNumberContainer = (SingleItemContainer) findViewById(R.id.single_container_all_space_member);
        mSpaceNameContainer = (SingleItemContainer) findViewById(R.id.single_container_workspace_name);
        mWorkSpaceName = (TextView) mSpaceNameContainer.findViewById(R.id.tv_workspace_name);
        mExitSpaceContainer = (ItemContainer) findViewById(R.id.item_container_exit);
        mDeleteSpaceContainer = (ItemContainer) findViewById(R.id.item_container_delete);
        mSpaceMemberNumberContainer.setOnClickListener(this);
        mSpaceNameContainer.setOnClickListener(this);
        mExitSpaceContainer.setOnClickListener(this);
        mDeleteSpaceContainer.setOnClickListener(this);
    }

    /**
     * On success the local Space takes the server's hidden flag when one is returned, while the
     * eye view follows the value the user asked for.
     */
    private void hiddenSpaceMember(final boolean isChecked) {
        Bratelin.spaceHelper.hiddenSpaceMember(mSpaceId, isChecked, new NetDataLoaderCallback<Space>() {
            @Override
            public void onLoadDataFinished(Space object) {
                if (object != null) {
                    space.setHiddenSpaceMember(object.isHiddenSpaceMember());
                }
                LogUtil.d(TAG, "hiddenSpaceMember: ok ");
                mHiddenSpaceMemberView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                show(e.getMessage());
                // The switch is set back to its previous value, with the listener muted around
                // the change.
                isHiddenSpaceMemberSetError = true;
                mHiddenSpaceMemberSwitch.setChecked(!isChecked);
                isHiddenSpaceMemberSetError = false;
            }
        });
    }

    private void setGridViewHeight() {
        // An admin's grid has one extra cell, the add-member tile. Example: an admin with 7
        // members gives 8 / 5 = 1.6, so 2 lines; the height is 2 × space_member_height plus
        // dipToPx(3 × 16 = 48).
        int totalSpaceMemberCount = isAdmin ? spaceMemberCount + 1 : spaceMemberCount;
        float line = totalSpaceMemberCount / 5f;
        int spaceLiens = getMaxLine(line);
        int spaceMargin = HBUtils.dipToPx((spaceLiens + 1) * 16);
        float space_member_height = getResources().getDimension(R.dimen.space_member_height);
        int mHeight = (int) (spaceLiens * space_member_height) + spaceMargin;
        ViewGroup.LayoutParams lp = mGridViewContainer.getLayoutParams();
        lp.height = mHeight;
        mGridViewContainer.setLayoutParams(lp);
    }

    /**
     * Rounds the row fraction up and caps it at 4 rows; a value of 0 or less falls through to 1.
     * Examples: 5 members, non-admin gives 1.0, so 1 row; 16 gives 3.2, so 4 rows; 30 gives 6.0,
     * which is still 4 rows.
     */
    private int getMaxLine(float line) {
        int spaceLines = 1;
        if (line > 0f && line <= 1f) {
            spaceLines = 1;
        } else if (line > 1f && line <= 2f) {
            spaceLines = 2;
        } else if (line > 2f && line <= 3f) {
            spaceLines = 3;
        } else if (line > 3f) {
            spaceLines = 4;
        }
        return spaceLines;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.single_container_all_space_member:
                // Trial users get the login invitation instead of the member list.
                if(AuthorizationManager.getInstance().isTrialUser()){
                    LoginDialogUtils.showLoginDialog(this, R.string.dialog_message_trial_login_invite);
                }else {
                    // Reuses the launching intent, so the member list receives the same extras,
                    // including the Space this screen was opened with.
                    Intent intent = getIntent();
                    intent.setClass(this, SpaceMemberListActivity.class);
                    startActivityForResult(intent, REQ_CODE_ALL_SPACE_MEMBER);
                }
                break;
            case R.id.single_container_workspace_name:
                //show change workspace dialog
                mDialog = new MaterialDialog(this, MaterialDialog.Type.EDIT_INPUT);
                mDialog.setTitle(getString(R.string.space_change_name));
                mDialog.setEditTextHint(getString(R.string.et_hint_space_name));
                mDialog.setEditText(space.getName());
                mDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The input is trimmed; a blank name shows a toast and leaves the dialog
                        // open.
                        String name = mDialog.getInput().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(ManageSpaceActivity.this, getString(R.string.input_space_name), Toast.LENGTH_SHORT).show();
                        } else {
                            if (name.equals(space.getName())) {
                                mDialog.dismiss();
                            }
                            // The local Space takes the new name only once the update succeeds.
                            Bratelin.spaceHelper.updateName(space.getSpaceId(), name, new NetDataLoaderCallback<Space>() {
                                @Override
                                public void onLoadDataFinished(Space object) {
                                    // The local Space keeps the typed name, while the label and
                                    // mSpaceName take the name the server returns.
                                    space.setName(name);
                                    mWorkSpaceName.setText(object.getName());
                                    mSpaceName = object.getName();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorOccured(HBException e) {
                                    ToastUtil.showToast(ManageSpaceActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
                mDialog.show();
                break;
            case R.id.item_container_exit:
                // The click is logged before the dialog opens, so it is recorded even if the user
                // cancels.
                insertEventLog("v4_space_logout_click", String.valueOf(mSpaceId));
                mDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
                mDialog.setNoTitle();
                mDialog.setMessage(getString(R.string.leave_space_confirm));
                mDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // On success the screen finishes with RESULT_CODE_EXIT rather than
                        // RESULT_CODE_SPACE, so the caller can tell the space was left.
                        Bratelin.spaceHelper.leave(space.getSpaceId(), new NetDataLoaderCallback<Void>() {
                            @Override
                            public void onLoadDataFinished(Void object) {
                                show(R.string.leave_space_success);
                                //finish space and refresh workspace
                                setResult(SpaceTablesFragment.RESULT_CODE_EXIT);
                                finish();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException e) {
                                show(e.getMessage());
                            }
                        });
                    }
                });
                mDialog.show();
                break;
            case R.id.item_container_delete:
                //delete space
                insertEventLog("v4_space_stream_click", String.valueOf(mSpaceId));
                mDialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
                mDialog.setNoTitle();
                mDialog.setMessage(getString(R.string.remove_space_confirm));
                mDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        Bratelin.spaceHelper.delete(mSpaceId, new NetDataLoaderCallback<Void>() {
                            @Override
                            public void onLoadDataFinished(Void object) {
                                // Deletion reports the same exit code as leaving, so the caller
                                // treats both alike.
                                setResult(SpaceTablesFragment.RESULT_CODE_EXIT);
                                show(R.string.delete_space_succeed);
                                finish();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException e) {
                                show(e.getMessage());
                            }
                        });
                    }
                });
                mDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Both actions feed the grid adapter; the add action reuses REQ_CODE_ALL_SPACE_MEMBER, so
     * returning from the invite screen reloads the members.
     */
    public SpaceMemberGridAdapter.OnSpaceMemberClickListener getSpaceMemberClickListener() {
        return new SpaceMemberGridAdapter.OnSpaceMemberClickListener() {
            @Override
            public void onAddSpaceMemberClick() {
                if(AuthorizationManager.getInstance().isTrialUser()){
                    LoginDialogUtils.showLoginDialog(ManageSpaceActivity.this, R.string.dialog_message_trial_login_invite);
                }else {
                    Intent intent = getIntent();
                    intent.setClass(ManageSpaceActivity.this, InviteMemberActivity.class);
                    startActivityForResult(intent, REQ_CODE_ALL_SPACE_MEMBER);
                }
            }

            @Override
            public void onSpaceMemberClick(SpaceMember spaceMember) {
                // A department id of 0 opens the user detail screen; any other value opens that
                // department's detail screen.
                if (spaceMember.getDepartment_id() == 0) {
                    UserDetailActivity.start(ManageSpaceActivity.this, spaceMember);
                } else {
                    CompanyDepartmentDetailActivity.start(ManageSpaceActivity.this, spaceMember.getDepartment_id());
                }
            }
        };
    }
}
