/*
 * Shows the members of one space, loaded from the local cache by the space id passed in the
 * intent, in a sticky-header list split into admin and member groups. Every load or returned list
 * is passed through notifyDataSetChanged, which sorts it and recounts admins and members before
 * the adapter redraws. Tapping a row opens a dialog: the positive button removes that member, or
 * leaves the space when the row is the signed-in user, and the negative button toggles the member
 * between admin and member. The invite menu item opens an invite screen, and the member list it
 * returns replaces the current one.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.contacts.util.ContactSyncService;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class SpaceMemberManageActivity extends BaseActivity {

    /**
     * Intent extra keys; KEY_SPACE_ID is also used to forward the space id to the invite screen.
     */
    public static final String KEY_SPACE_ID = "spaceId";
    public static final String KEY_SPACE_NAME = "spaceName";
    public static final String IS_FROM_PERMISSION = "IS_FROM_PERMISSION";
    private static final String TAG = SpaceMemberManageActivity.class.getSimpleName() + ": ";
    /**
     * Width in pixels given to each row's right menu in getView; SwipeDetector also uses it as the
     * open offset and as the cap on drag distance.
     */
    private static int RIGHT_MENU_WIDTH = 320;
    private StickyListHeadersListViewAdapter mAdapter;
    private StickyListHeadersListView mListView;
    private int mSpaceId;
    private String mSpaceName;
    /**
     * Null until the first cache load finishes. getCount treats null as empty, but the click
     * handler and header code index it directly.
     */
    private List<SpaceMember> mSpaceMemberList;
    /**
     * Recomputed in notifyDataSetChanged and shown in the group headers; mMemberCount counts every
     * role that is not "admin".
     */
    private int mAdminCount;
    private int mMemberCount;
    /**
     * Holds this activity so the anonymous callbacks and dialogs below can pass it as their
     * context.
     */
    private Context mContextSelf;
    /**
     * Used only for leaving the space: on success it returns result code 202 to the caller and
     * closes, since the user is no longer in this space.
     */
    private NetDataLoaderCallback<Void> mLeaveSpaceCallback = new NetDataLoaderCallback<Void>() {
        @Override
        public void onLoadDataFinished(Void response) {
            setResult(202);
            ToastUtil.showToast(mContextSelf, getString(R.string.update_successed), Toast.LENGTH_SHORT);
            finish();
        }
    };
    /**
     * Error handler for the leave request; error code 5900002 additionally triggers a reload from
     * the cache.
     */
    private ErrorListener mErrorListener = new ErrorListener() {
        @Override
        public void onErrorOccured(HBException hbException) {
            ToastUtil.showToast(mContextSelf, getString(R.string.update_failed) + ": " + hbException.getMessage(), Toast.LENGTH_SHORT);
            if (hbException.getErrorCode() == 5900002) {
                initData();
            }
        }
    };

    private static boolean swipeLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_member_manage);
        mContextSelf = this;
        // Falls back to 0 when the caller passed no space id.
        mSpaceId = getIntent().getIntExtra(KEY_SPACE_ID, 0);
        mSpaceName = getIntent().getStringExtra(KEY_SPACE_NAME);
        initToolBar();
        mListView = (StickyListHeadersListView) findViewById(R.id.list_view);
        // List dividers are turned off because each row draws its own divide_line view, which
        // getView shows or hides.
        mListView.setDivider(null);
        initAdapter();
        // initData must follow initAdapter, because its callback ends in
        // mAdapter.notifyDataSetChanged and would fail if the adapter did not exist yet.
        initData();
    }

    /**
     * Asks the cache for the space's members; the callback replaces the whole list and goes
     * through notifyDataSetChanged, so the sorting and counts always match the new data.
     */
    private void initData() {
        Bratelin.spaceMemberHelper.asyncQuerySpaceMemberListBySpaceId(mSpaceId, new CacheDataLoaderCallback<ArrayList<SpaceMember>>() {
            @Override
            public void onLoadCacheFinished(ArrayList<SpaceMember> response) {
                mSpaceMemberList = response;
                notifyDataSetChanged();
            }
        });
    }

    private void initAdapter() {
        mAdapter = new StickyListHeadersListViewAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SpaceMember member = mSpaceMemberList.get(position);
                // Last-admin guard: it counts admins whose status is "joined", stopping at two.
                // For example, with admins A (joined) and B (inviting), count is 1, so tapping
                // either one shows a toast and no dialog. Because of this, an admin can be neither
                // removed nor demoted while fewer than two joined admins exist.
                if ("admin".equals(member.getRole())) {
                    int count = 0;
                    for (int i = 0; i < mSpaceMemberList.size() && count < 2; i++) {
                        if ("admin".equals(mSpaceMemberList.get(i).getRole()) && "joined".equals(mSpaceMemberList.get(i).getStatus())) {
                            count++;
                        }
                    }
                    if (count < 2) {
                        ToastUtil.showToast(mContextSelf, getString(R.string.last_admin_toast), Toast.LENGTH_SHORT);
                        return;
                    }
                }
                String reomveMessage;

                // Comparing the row with the signed-in user's id picks the label here, and the
                // same test in the positive button picks leave versus delete.
                if(member.getUserId() == AuthorizationManager.getInstance().getUserId()){
                    reomveMessage = getString(R.string.space_member_leave);
                }else{
                    reomveMessage = getString(R.string.space_member_remove);
                }

                final MaterialDialog materialDialog = new MaterialDialog(mContextSelf, MaterialDialog.Type.ONLY_TITLE);
                materialDialog.setTitle(member.getMemberName());
                materialDialog.setPositiveButtonText(reomveMessage);
                materialDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The contact sync is notified before the request is sent, whether or not
                        // the request later succeeds.
                        ContactSyncService.notifyContactChanged();
                        if(member.getUserId() ==  AuthorizationManager.getInstance().getUserId()){
                            //LeaveSpace
                            Bratelin.spaceHelper.leave(mSpaceId, mLeaveSpaceCallback, mErrorListener);
                        }else{
                            //DeleteSpaceMember
                            Bratelin.spaceMemberHelper.delete(mSpaceId, member.getSpaceMemberId(), new NetDataLoaderCallback<Void>() {
                                @Override
                                public void onLoadDataFinished(Void response) {
                                    // On success the list is reloaded from the cache rather than
                                    // edited in place.
                                    initData();
                                    ToastUtil.showToast(mContextSelf, getString(R.string.update_successed), Toast.LENGTH_SHORT);
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorOccured(HBException hbException) {
                                    ToastUtil.showToast(mContextSelf, getString(R.string.update_failed) + ": " + hbException.getMessage(), Toast.LENGTH_SHORT);
                                    // For error code 5900002, the member's row is removed from the
                                    // local database before the reload, so the reloaded list no
                                    // longer shows it.
                                    if (hbException.getErrorCode() == 5900002) {
                                        Bratelin.spaceMemberHelper.deleteSpaceMemberInDB(mSpaceId, member.getSpaceMemberId());
                                        initData();
                                    }
                                }
                            });
                        }
                    }
                });
                // The label names the role the member would get: admins are offered "set member"
                // and everyone else "set manager".
                materialDialog.setNegativeButtonText(isAdmin(member)?getString(R.string.set_member):getString(R.string.set_manager));
                materialDialog.setNegativeButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        ContactSyncService.notifyContactChanged();
                        // isAdmin still reads the member's current role here because nothing
                        // changes it locally, so the event name and the new role below describe
                        // the same toggle.
                        onMobEvent(isAdmin(member)?"v4_space_member_setmember":"v4_space_member_setmanage");
                        // Sends the opposite of the current role: "admin" becomes "member", and
                        // any other role becomes "admin".
                        Bratelin.spaceMemberHelper.updateRole(member.getSpaceMemberId(), isAdmin(member)?"member":"admin", new NetDataLoaderCallback<Void>() {
                            @Override
                            public void onLoadDataFinished(Void response) {
                                ToastUtil.showToast(mContextSelf, getString(R.string.update_successed), Toast.LENGTH_SHORT);
                                if (member.getUserId() ==  AuthorizationManager.getInstance().getUserId()) {
                                    setResult(201);//改变身份 并且改变了自己的权限 重新加载sapceList
                                    finish();
                                } else {
                                    // A role change on someone else only needs a list refresh,
                                    // because the current user's own rights are unchanged.
                                    initData();
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorOccured(HBException hbException) {
                                ToastUtil.showToast(mContextSelf, getString(R.string.update_failed) + ": " + hbException.getMessage(), Toast.LENGTH_SHORT);
                                // Handles error 5900002 the same way as a failed delete: it drops
                                // the local row, then reloads.
                                if (hbException.getErrorCode() == 5900002) {
                                    Bratelin.spaceMemberHelper.deleteSpaceMemberInDB(mSpaceId, member.getSpaceMemberId());
                                    initData();
                                }
                            }
                        });

                    }
                });
                materialDialog.show();
            }
        });
    }

    private void initToolBar(){
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getResources().getString(R.string.member_manage));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_space_member_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // Opens the invite screen for a result with request code 0, passing the space id; the
        // returned list is handled in onActivityResult.
        if (item.getItemId() == R.id.action_invite) {
            final Intent intent = new Intent(this, SpaceMemberInviteActivity.class);
            intent.putExtra(KEY_SPACE_ID, mSpaceId);
            startActivityForResult(intent, 0);
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the invite screen is started for a result, so requestCode is not checked. A
        // RESULT_OK whose data lacks the intentSpaceMembers extra leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            List<SpaceMember> members = (List<SpaceMember>) data.getSerializableExtra("intentSpaceMembers");
            if (members != null) {
                mSpaceMemberList = members;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Every list replacement must go through here. Sorting comes first so the adapter's
     * index-based divider and header logic run on the ordered list, and the counts are rebuilt
     * from zero so repeated calls don't accumulate.
     */
    private void notifyDataSetChanged() {
        Collections.sort(mSpaceMemberList);
        mAdminCount = 0;
        mMemberCount = 0;
        for(SpaceMember member : mSpaceMemberList) {
            if("admin".equals(member.getRole())){
                mAdminCount++;
            }else{
                mMemberCount++;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean isAdmin(SpaceMember member) {
        // True only for the exact role string "admin".
        return member.getRole().equals("admin");
    }

    static class ViewHolder {
        SimpleDraweeView mImIcon;
        TextView mTvName;
        boolean isNeedToReload;
        View mGrayView;
        View mRightMenu;
        TextView mTvSetToManager;
        TextView mTvRemove;
        View mDivide;
    }

    static class HeaderViewHolder {
        TextView mTextView;
    }

    private class StickyListHeadersListViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        /**
         * Drags a row view sideways by changing its margins. On release, a leftward drag of more
         * than MIN_DISTANCE snaps the row open by RIGHT_MENU_WIDTH, and any other release snaps it
         * back to 0.
         */
        public class SwipeDetector implements View.OnTouchListener {
            private static final int MIN_DISTANCE = 160;
            private static final int MIN_LOCK_DISTANCE = 16;
            private boolean motionInterceptDisallowed = false;
            private float downX, upX;
            private View view;

            public SwipeDetector(View v) {
                this.view = v;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Returning true on ACTION_DOWN is what makes this listener receive the
                        // MOVE and UP events that follow.
                        downX = event.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        float deltaX = upX - downX;
                        // Example: down at x=500, up at x=300 gives deltaX = -200, which is below
                        // -160, so the row shifts 320 px left to reveal the menu. Up at x=400
                        // gives -100, so the row closes.
                        if (deltaX < -MIN_DISTANCE) {
                            swipe(-RIGHT_MENU_WIDTH);
                        } else {
                            swipe((int) 0);
                        }
                        if (mListView != null) {
                            // Once the gesture ends, the wrapped list may intercept touches again
                            // for scrolling.
                            mListView.getWrappedList().requestDisallowInterceptTouchEvent(false);
                            motionInterceptDisallowed = false;
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        upX = event.getX();
                        float deltaX = downX - upX;
                        // After more than 16 px of horizontal movement, the list is stopped from
                        // claiming the gesture for vertical scrolling. The flag makes this request
                        // happen once per gesture.
                        if (Math.abs(deltaX) > MIN_LOCK_DISTANCE) {
                            if (mListView != null && !motionInterceptDisallowed) {
                                mListView.getWrappedList().requestDisallowInterceptTouchEvent(true);
                                motionInterceptDisallowed = true;
                            }
                        }
                        // deltaX here is down minus current, so a leftward drag is positive and
                        // swipe(-deltaX) moves the row left. The row follows the finger only while
                        // the drag is shorter than the menu width.
                        if (Math.abs(deltaX) < RIGHT_MENU_WIDTH) {
                            swipe(-(int) deltaX);
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        return false;
                    }
                }
                return true;
            }

            /**
             * Setting leftMargin to distance and rightMargin to -distance shifts the row without
             * changing its width. For example, -320 gives leftMargin -320 and rightMargin 320. The
             * view's layout params must be LinearLayout.LayoutParams.
             */
            private void swipe(int distance) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                layoutParams.rightMargin = -distance;
                layoutParams.leftMargin = distance;
                view.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getCount() {
            // Returns 0 while the first cache load is pending, so the list starts empty.
            return mSpaceMemberList == null ? 0 : mSpaceMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSpaceMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow a member across reloads or
            // re-sorts.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView;
            // A holder is built and tagged only for newly inflated rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                itemView = getLayoutInflater().inflate(R.layout.adapter_space_member_list_item, null);
                initHolder(itemView);
            } else {
                itemView = convertView;
            }
            ViewHolder holder = (ViewHolder) itemView.getTag();

            SpaceMember spaceMember = mSpaceMemberList.get(position);

            User account = spaceMember.getAccount();
            User member = spaceMember.getMember();

            // Inviting rows are grayed and show getMemberName plus an "invited" suffix. Other rows
            // take the name from getMember(), which must then be non-null.
            if ("inviting".equals(spaceMember.getStatus())) {
                holder.mGrayView.setVisibility(View.VISIBLE);
                holder.mTvName.setSelected(true);
                holder.mTvName.setText(spaceMember.getMemberName() + getString(R.string.invited));
            } else {
                holder.mGrayView.setVisibility(View.GONE);
                holder.mTvName.setSelected(false);
                holder.mTvName.setText(spaceMember.getMember().getName());
            }

            // Avatar fallback order: the member's medium link, then the account's, otherwise null
            // so a recycled row doesn't keep the previous image.
            if (member != null && member.getAvatar() != null) {
                holder.mImIcon.setImageURI(Uri.parse(member.getAvatar().getMediumLink()));
            } else if (account != null && account.getAvatar() != null) {
                holder.mImIcon.setImageURI(Uri.parse(account.getAvatar().getMediumLink()));
            } else {
                holder.mImIcon.setImageURI((Uri) null);
            }
            // The tag is reset on every bind, and the click handler reads the member from the tag
            // rather than from the position.
            holder.mImIcon.setTag(spaceMember);
            holder.mImIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpaceMember spaceMemberSelected = (SpaceMember) v.getTag();
                    Intent userIntent = new Intent(mContextSelf, UserDetailActivity.class);
                    userIntent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(spaceMemberSelected.getSpaceId(),spaceMemberSelected.getUserId(),spaceMemberSelected.getMemberName(),spaceMemberSelected.getAvatarLargeLink()));
                    SpaceMemberManageActivity.this.startActivity(userIntent);
                }
            });

            holder.mRightMenu.getLayoutParams().width = RIGHT_MENU_WIDTH;
            // The divider is hidden after the last admin row and after the last row overall, so no
            // line sits above the member header or at the bottom. With 2 admins and 3 members, it
            // is hidden at positions 1 and 4. With no admins, mAdminCount-1 is -1 and never
            // matches.
            if(position == mAdminCount-1 || position == mSpaceMemberList.size()-1){
                holder.mDivide.setVisibility(View.GONE);
            }else{
                holder.mDivide.setVisibility(View.VISIBLE);
            }

            return itemView;
        }

        private void initHolder(View itemView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mImIcon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            viewHolder.mTvName = (TextView) itemView.findViewById(R.id.name);
            viewHolder.mGrayView = itemView.findViewById(R.id.gray_view);
            viewHolder.mRightMenu = itemView.findViewById(R.id.right_menu);
            viewHolder.mTvSetToManager = (TextView) itemView.findViewById(R.id.tv_set_to_manager);
            viewHolder.mTvRemove = (TextView) itemView.findViewById(R.id.tv_remove);
            viewHolder.mDivide = itemView.findViewById(R.id.divide_line);
            itemView.setTag(viewHolder);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                view = LayoutInflater.from(mContextSelf).inflate(R.layout.space_stream_list_header, null);
                holder.mTextView = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // The header text depends on the role of the item at this position, and the count
            // comes from the totals computed in notifyDataSetChanged.
            final SpaceMember space = mSpaceMemberList.get(position);
            holder.mTextView.setText(space.getRole().equals("admin") ? getString(R.string.admin) + " (" + mAdminCount + ")" : getString(R.string.member) + " (" + mMemberCount + ")");
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            // Admins get header id 0 and everyone else 1. Adjacent items with the same id share
            // one sticky header, so the two groups depend on the sorted order.
            return mSpaceMemberList.get(position).getRole().equals("admin") ? 0 : 1;
        }
    }
}
