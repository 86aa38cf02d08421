/*
 * Lets the user pick one of their joined spaces and then invite chosen members of that space into
 * a company department, all inside one bottom sheet whose single ListView switches between a space
 * adapter and a member adapter. currentSelectMode records which screen is shown and drives the
 * toolbar, the back handling and whether async results may touch the views. The space list loads
 * from cache and then the network. Picking a space fetches that space's members who are outside
 * the company. The confirm button sends the checked members to the company helper and reports
 * success through OnInviteMemberResultListener. setCompanyId and setDepartmentId must be called
 * before confirming, since both values go straight into the invite request.
 */
package com.bratelin.company.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.ChoseSpaceAdapter2;
import com.bratelin.adapter.ChoseSpaceAdapterNew;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.company.adapter.ChoseDepartmentMemberAdapter;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.Lists;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.AbstractBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChoseSpaceBottomSheetDialogFragment extends AbstractBottomSheetDialog
        implements View.OnClickListener, ChoseSpaceAdapterNew.OnSpaceChoseListener, ChoseDepartmentMemberAdapter.OnMemberSelectedListener, ChoseSpaceAdapter2.OnSpaceChoseListener {
    private static final String TAG = "ChoseSpaceBottomSheetDialogFragment";
    /**
     * The two screens of the sheet; the sheet starts in MODE_SELECT_SPACE because initToolbar sets
     * it.
     */
    private static final int MODE_SELECT_MEMBER = 0;
    private static final int MODE_SELECT_SPACE = 1;
    private TextView mConfirmView;
    private Toolbar mToolBar;
    private ListView mListView;

    /**
     * The latest space list, kept even while the member screen is showing so the space adapter
     * stays current for backToSpace.
     */
    private ArrayList<Space> availableSpaceList;
    private ChoseSpaceAdapter2 mSpaceAdapter;
    private ChoseDepartmentMemberAdapter mMemberAdapter;
    private int currentSelectMode;

    private int mCompanyId;
    private int mCurrentDepartmentId;
    private AppCompatCheckBox checkbox;
    /**
     * Set only while onMemberSelected syncs the select-all checkbox, so the checkbox listener can
     * tell a programmatic change from a user tap.
     */
    private boolean isFromItemCheck;
    private View selectAllView;
    /**
     * The space whose member request is newest; older responses compare against it and are
     * dropped.
     */
    private Space mRequestedSpace;


    public void setCompanyId(int companyId) {
        this.mCompanyId = companyId;
    }

    public ChoseSpaceBottomSheetDialogFragment(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    /**
     * Maps each selected SpaceMember to a CompanyMember.Member, taking email, phone, title and
     * user id from the inner member, the display name from getAvailableName and the department
     * from mCurrentDepartmentId. If nothing is selected, an empty list is still sent.
     */
    private void confirm() {
        List<SpaceMember> selectedMembers = mMemberAdapter.getSelectedMembers();
        List<CompanyMember.Member> members = Lists.newArrayList();
        for (SpaceMember member : selectedMembers) {
            CompanyMember.Member bratelinMemebr = new CompanyMember.Member.Builder()
                    .setEmail(member.getMember().getEmail())
                    .setPhone(member.getMember().getPhone())
                    .setName(member.getAvailableName())
                    .setCompany_department_id(mCurrentDepartmentId)
                    .setPosition(member.getMember().getTitle())
                    .setUser_id(member.getMember().getUserId())
                    .build();
            members.add(bratelinMemebr);
        }

        // On success the sheet shows a message, closes itself and then notifies the listener. On
        // failure it stays open and shows the failure text followed by the exception message.
        Bratelin.companyHelper.inviteMembers(mCompanyId, members, new NetDataLoaderCallback<List<CompanyMember>>() {
            @Override
            public void onLoadDataFinished(List<CompanyMember> object) {
                show(R.string.invite_member_successed);
                dismiss();

                if (onInviteMemberResultListener != null) {
                    onInviteMemberResultListener.OnInviteMemberSucceed();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                show(getContext().getString(R.string.invite_member_failed) + ":" + exception.getMessage());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_sheet_chose_spaces;
    }

    @Override
    protected void onCreateView(View view) {
        checkbox = (AppCompatCheckBox) view.findViewById(R.id.checkbox_select_all);
        // Toggling select-all by hand selects or clears every member in the member adapter.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d(TAG, "onCheckedChanged: isChecked =" +isChecked);
                LogUtil.d(TAG, "isFromItemCheck=" + isFromItemCheck);
                // Without this guard, onMemberSelected calling setChecked would call selectAll,
                // which overwrites the user's individual picks; for example, unchecking one of
                // five members would clear all five.
                if (!isFromItemCheck) {
                    mMemberAdapter.selectAll(isChecked);
                }
            }
        });
        selectAllView = view.findViewById(R.id.rl_select_all);
        initToolbar(view);
        initRecyclerView(view);
    }

    @Override
    protected void OnBindData() {
        getAvailableSpaces();
    }

    /**
     * Both the cache result and the network result go through updateSpaceList, so the list can be
     * refreshed twice for one request. An error swaps in the error view and shows the message.
     */
    private void getAvailableSpaces() {
        showLoadingView();
        Bratelin.spaceHelper.getAllJoinedSpaces(new DataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> object) {
                updateSpaceList(object);
            }

            @Override
            public void onLoadDataFinished(List<Space> object) {
                updateSpaceList(object);
            }

            private void updateSpaceList(List<Space> object) {
                // If the user has already moved on to the member screen, only the data is
                // refreshed and the views are left alone, so a late network result does not cover
                // the member list.
                if (currentSelectMode != MODE_SELECT_SPACE) {
                    availableSpaceList = new ArrayList<Space>(object);
                    mSpaceAdapter.setData(availableSpaceList);
                    return;
                }
                hideEmptyView();
                availableSpaceList = new ArrayList<Space>(object);
                // An empty or missing result disables the confirm button and shows the empty view
                // with its icon code; a non-empty one is put into the space adapter and the list
                // is shown.
                if(!HBUtils.isEmpty(object)) {
                    if(HBUtils.isEmpty(availableSpaceList)) {
                        setEmptyView("没有可用的工作区", "&#xe95f");
                        mListView.setVisibility(View.GONE);
                        updateInstallButton(false);
                    } else {
                        putResultInSpaceAdapter(availableSpaceList);
                    }
                } else {
                    updateInstallButton(false);
                    setEmptyView("没有可用的工作区", "&#xe95f");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                setErrorView();
                show(exception.getMessage());
            }
        });
    }

    private void initToolbar(View view) {
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar_dialog);
        mToolBar.setTitleTextColor(getContext().getResources().getColor(R.color.gray_525252));
        mConfirmView = (TextView) view.findViewById(R.id.tv_confirm);
        mConfirmView.setOnClickListener(this);
        // Runs after mConfirmView is assigned, because updateToolbar changes the confirm button
        // through updateInstallButton.
        updateToolbar(MODE_SELECT_SPACE);
    }

    /**
     * Stores the mode and always disables the confirm button first. The space screen hides confirm
     * and the back arrow. The member screen shows confirm and a back arrow that returns to the
     * space list.
     */
    private void updateToolbar(int mode) {
        this.currentSelectMode = mode;
        updateInstallButton(false);
        if(mode == MODE_SELECT_SPACE) {
            mToolBar.setNavigationIcon(null);
            mToolBar.setNavigationOnClickListener(null);
            mToolBar.setTitle(R.string.title_chose_space);
            mConfirmView.setVisibility(View.INVISIBLE);
        } else {
            mConfirmView.setVisibility(View.VISIBLE);
            mToolBar.setTitle(R.string.title_chose_member);
            mToolBar.setNavigationIcon(R.drawable.ic_action_back_light);
            mToolBar.setNavigationOnClickListener(getBackListener());
        }
    }

    @Override
    public void onBackPressed() {
        // On the member screen, back returns to the space list instead of closing the sheet.
        if(currentSelectMode == MODE_SELECT_MEMBER) {
            backToSpace();
        } else {
            super.onBackPressed();
        }
    }

    private View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToSpace();
            }
        };
    }

    /**
     * Restores the space screen without reloading, since mSpaceAdapter still holds its data. It
     * hides the select-all row so it cannot act on the member adapter while spaces are listed.
     */
    private void backToSpace() {
        hideEmptyView();
        mListView.setVisibility(View.VISIBLE);
        selectAllView.setVisibility(View.GONE);
        mListView.setAdapter(mSpaceAdapter);;
        updateToolbar(MODE_SELECT_SPACE);
    }

    /**
     * Both adapters are created once and reused; switching screens only swaps which one the
     * ListView uses.
     */
    private void initRecyclerView(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_spaces);

        mMemberAdapter = new ChoseDepartmentMemberAdapter(getContext());
        mMemberAdapter.setOnMemberSelectedListener(this);

        mSpaceAdapter = new ChoseSpaceAdapter2(getContext());
        mSpaceAdapter.setOnSpaceChoseListener(this);

        mListView.setAdapter(mSpaceAdapter);
    }

    /**
     * The button's enabled state and colour always change together: green when enabled, grey when
     * disabled.
     */
    private void updateInstallButton(boolean canInstall) {
        mConfirmView.setEnabled(canInstall);
        mConfirmView.setTextColor(
                getContext().getResources().getColor(
                        canInstall ? R.color.green_2DAF5A : R.color.gray_C7C7CD));
    }

    private void putResultInSpaceAdapter(List<Space> object) {
        hideEmptyView();
        mListView.setVisibility(View.VISIBLE);
        mSpaceAdapter.setData(object);
        mListView.setAdapter(mSpaceAdapter);
    }

    @Override
    public void onSpaceSelect(Space space, int position) {
        mListView.setVisibility(View.GONE);
        selectAllView.setVisibility(View.GONE);
        updateInstallButton(true);
        updateToolbar(MODE_SELECT_MEMBER);

        getSpaceMemberFromSpace(space);
    }

    /**
     * Remembers the requested space before the async call so the callback can check that its
     * response is still wanted.
     */
    private void getSpaceMemberFromSpace(final Space space) {
        mRequestedSpace = space;
        showLoadingView();
        Bratelin.companyHelper.getSpaceMemberExcludeFromCompany(space.getSpaceId(), mCompanyId, new NetDataLoaderCallback<List<SpaceMember>>() {
            @Override
            public void onLoadDataFinished(List<SpaceMember> object) {
                // Drops the response if the user has gone back to the space list, or has picked
                // another space since this request was sent.
                if (currentSelectMode != MODE_SELECT_MEMBER || mRequestedSpace != space) {
                    return;
                }
                hideEmptyView();
                // With no members to invite, the empty view is shown and the select-all row stays
                // hidden; otherwise the row and list are shown and the members are loaded.
                if(HBUtils.isEmpty(object)) {
                    setEmptyView(R.string.tip_message_no_available_members, "&#xe62c");
                    selectAllView.setVisibility(View.GONE);
                } else {
                    selectAllView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    putSpaceMemberInAdapter(object);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                hideEmptyView();
                show(exception.getMessage());
            }
        });
    }

    /**
     * Puts the members into the member adapter and makes it the list's adapter. An empty list
     * shows the empty-view text instead.
     */
    private void putSpaceMemberInAdapter(List<SpaceMember> object) {
        LogUtil.d(TAG, "putSpaceMemberInAdapter: object = " + object);
        hideEmptyView();
        if(HBUtils.isEmpty(object)) {
            setEmptyView("没有可用工作区成员");
        } else {
            mMemberAdapter.setData(object);
            mListView.setAdapter(mMemberAdapter);
        }
    }

    @Override
    public void onMemberSelected(SpaceMember member, boolean isSelected, int currentSelectPosition) {
        isFromItemCheck = true;
        updateInstallButton(mMemberAdapter.hasSelectedMember());
        checkbox.setChecked(mMemberAdapter.isSelectAll());
        isFromItemCheck = false;
    }

    /**
     * The department id is written into every invited member by confirm.
     */
    public void setDepartmentId(int currentDepartmentId) {
        LogUtil.d(TAG, "setDepartmentId: " + currentDepartmentId);
        this.mCurrentDepartmentId = currentDepartmentId;
    }

    /**
     * Optional; confirm checks it for null and calls it only after a successful invite.
     */
    OnInviteMemberResultListener onInviteMemberResultListener;

    public void setOnInviteMemberResultListener(OnInviteMemberResultListener onInviteMemberResultListener) {
        this.onInviteMemberResultListener = onInviteMemberResultListener;
    }

    public interface OnInviteMemberResultListener {
        void OnInviteMemberSucceed();
    }
}
