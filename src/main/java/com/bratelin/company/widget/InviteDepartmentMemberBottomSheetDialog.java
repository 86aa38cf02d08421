/*
 * Shows a bottom sheet listing four ways to add a department member. Tapping one closes the sheet,
 * turns the tapped view's id into an Invitation value and passes that value to the registered
 * listener. The sheet loads no data of its own, and choosing a way only reports it; the caller
 * handles the invite itself.
 */
package com.bratelin.company.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bratelin.R;
import com.bratelin.view.AbstractBottomSheetDialogFragment;

@SuppressLint("ValidFragment")
public class InviteDepartmentMemberBottomSheetDialog extends AbstractBottomSheetDialogFragment
        implements View.OnClickListener {

    /**
     * One constant for each clickable row in the layout; onClick maps each row id to one of them.
     */
    public enum Invitation {
        WEI_XIN, SPACE_CONTACTS, PHONE_CONTACTS, ADD_MANUALLY;
    }

    private Toolbar mToolBar;
    private OnInviteMemberWaySelectedListener onInviteMemberWaySelectedListener;
    private View mContactView;
    private View mSpaceContactView;
    private View mWeixinView;
    private View mAddManualView;

    public InviteDepartmentMemberBottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bottom_sheet_invite_department_member;
    }

    private void initToolbar(View view) {
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar_dialog);
        mToolBar.setTitleTextColor(getContext().getResources().getColor(R.color.gray_525252));
        mToolBar.setTitle(R.string.add_member);
    }

    @Override
    protected void onCreateView(View view) {
        initToolbar(view);
        mWeixinView = view.findViewById(R.id.item_container_weixin);
        mContactView = view.findViewById(R.id.item_container_contact);
        mSpaceContactView = view.findViewById(R.id.item_container_space_contact);
        mAddManualView = view.findViewById(R.id.item_container_add_manually);
        mWeixinView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mSpaceContactView.setOnClickListener(this);
        mAddManualView.setOnClickListener(this);
    }

    @Override
    protected void OnBindData() {

    }

    /**
     * The last chosen way; it is kept between clicks and starts as null.
     */
    private Invitation mInvitation;


    @Override
    public void onClick(View v) {
        // Closes the sheet before working out the choice, so the sheet is closed whichever view
        // was tapped.
        dismiss();
        switch (v.getId()) {
            case R.id.item_container_space_contact:
                mInvitation = Invitation.SPACE_CONTACTS;
                break;
            case R.id.item_container_weixin:
                mInvitation = Invitation.WEI_XIN;
                break;
            case R.id.item_container_contact:
                mInvitation = Invitation.PHONE_CONTACTS;
                break;
            case R.id.item_container_add_manually:
                mInvitation = Invitation.ADD_MANUALLY;
                break;
            // An unknown id leaves mInvitation at its previous value, which may be null, and that
            // value is still passed to the listener below.
            default:
                dismiss();
                break;
        }
        // The listener is optional; without one, the tap only closes the sheet.
        if (onInviteMemberWaySelectedListener != null) {
            onInviteMemberWaySelectedListener.onInviteMemberWaySelected(mInvitation);
        }
    }

    public void setOnInviteMemberWaySelectedListener(OnInviteMemberWaySelectedListener onInviteMemberWaySelectedListener) {
        this.onInviteMemberWaySelectedListener = onInviteMemberWaySelectedListener;
    }

    public interface OnInviteMemberWaySelectedListener {
        void onInviteMemberWaySelected(Invitation invitation);
    }
}
