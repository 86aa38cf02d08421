/*
 * Shows the profile of one member of a space. The caller passes a serialized UserWrapper holding
 * space and user ids. onCreate asks userHelper for that user, and getSpacePermissionByUser then
 * finds the space among cached spaces to learn whether its rights include manage and whether
 * members are hidden. init copies the fetched fields into the wrapper and the views, and a user
 * missing from the response gets the out-of-space hint instead. Five quick taps on the avatar swap
 * it for a generated symmetric pattern and back.
 */
package com.bratelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model2.Space;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.User;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserDetailActivity extends BaseActivity {
    private static final String TAG = UserDetailActivity.class.getSimpleName() + " --- ";
    public static final String INTENT_KEY_USER_WRAPPER = "userWrapper";
    private SimpleDraweeView mSdvIcon;
    private TextView mTvName;
    private TextView mTvHint;
    private Holder mEmailHolder;
    private Holder mGenderHolder;
    private Holder mTitleHolder;
    private Holder mPhoneHolder;
    /**
     * Holds the ids from the intent and, after init, the fetched profile fields that the phone and
     * avatar click handlers read.
     */
    private UserWrapper mUserWrapper;
    /**
     * Whether the avatar currently shows the generated pattern instead of the real image; onCreate
     * resets it and the avatar click listener toggles it.
     */
    private boolean mIsSuprise;
    private View mUserContentView;
    /**
     * Shown in place of mUserContentView when the space hides its members and the cached rights
     * lack manage.
     */
    private View hiddeSpaceMemberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initToolBar();
        findViews();
        // Without this extra nothing is loaded, and the screen keeps its layout defaults.
        mUserWrapper = (UserWrapper) getIntent().getSerializableExtra(INTENT_KEY_USER_WRAPPER);
        if (mUserWrapper != null) {
            long userId = mUserWrapper.getUserId();
            List<Long> userIds = new ArrayList<>();
            userIds.add(userId);
            User.PushUserFindData pushUserFindData = new User.PushUserFindData();
            pushUserFindData.setSpaceId(String.valueOf(mUserWrapper.getSpaceId()));
            // The query carries exactly one user id, and only the first returned user is used.
            pushUserFindData.setLimit(10);
            pushUserFindData.setUserIds(userIds);

            Bratelin.userHelper.findUsers(pushUserFindData, new NetDataLoaderCallback<List<User>>() {

                @Override
                public void onLoadDataFinished(List<User> object) {
                    // A null or empty result is treated as the user having left the space, so only
                    // the hint is shown.
                    if (object != null && object.size() > 0) {
                        User currentUser = object.get(0);
                        getSpacePermissionByUser(currentUser);
                    } else {
                        initExitUser();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    ToastUtil.showToast(UserDetailActivity.this, getString(R.string.error_get_user_info), Toast.LENGTH_LONG);
                }
            });

        }
        mIsSuprise = false;
    }

    private void getSpacePermissionByUser(final User currentUser) {
        // Permissions come from mUserWrapper's space id. If
        // that space is not in the cached list, init never runs and the profile stays unfilled.
        final String spaceId = String.valueOf(mUserWrapper.getSpaceId());
        Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {
            @Override
            public void onLoadCacheFinished(List<Space> spaces) {
                boolean hasSpace = false;
                Space space = null;
                // Space ids are compared as strings because spaceId was built with String.valueOf
                // from the wrapper's int.
                for (int i = 0; i < spaces.size(); i++) {
                    if (String.valueOf(spaces.get(i).getSpaceId()).equals(spaceId)) {
                        hasSpace = true;
                        space = spaces.get(i);
                        break;
                    }
                }
                if (hasSpace) {
                    boolean isManage = false;
                    // Any right equal to manage counts as admin for the visibility rule in init.
                    for (String s : space.getRights()) {
                        if (s.equals("manage")) {
                            isManage = true;
                            break;
                        }
                    }
                    //是否是管理员
                    init(currentUser, isManage, space.isHiddenSpaceMember());
                }
            }
        });

    }

    /**
     * Called when the lookup returns no user; the profile fields stay as the layout left them.
     */
    private void initExitUser() {
        mTvHint.setVisibility(View.VISIBLE);
        mTvHint.setText(R.string.out_of_spacemember_hint);
    }

    private void init(User user, boolean isSpaceAdmin, boolean spaceMemeberIsHide) {
        LogUtil.d(TAG, "init: user = " + user.toString());
        // The visibility rule is skipped for the signed-in user's own profile. For anyone else,
        // the content is hidden and the eye view shown only when members are hidden and
        // isSpaceAdmin is false. For example, hidden true with admin false gives content GONE and
        // eye VISIBLE; every other pair gives the reverse.
        if (AuthorizationManager.getInstance().getUserId() != user.getUserId()) { //拉取服务器数据后在进行判断，若是有了数据在予以显示
            mUserContentView.setVisibility(spaceMemeberIsHide && !isSpaceAdmin ? View.GONE : View.VISIBLE);
            hiddeSpaceMemberView.setVisibility(spaceMemeberIsHide && !isSpaceAdmin ? View.VISIBLE : View.GONE);
        }
        EventLogAgent.insertEventLogWithUserId("v4_contact_profile_view", String.valueOf(user.getUserId()));
        // The fetched values replace the wrapper's fields, including the name and avatar passed in
        // by start, even when the fetched values are null.
        mUserWrapper.setUserName(user.getName() == null ? null : user.getName());
        mUserWrapper.setAvatarLargeLink(user.getAvatar() == null ? null : user.getAvatar());
        mUserWrapper.setGender(user.getGender() == null ? null : user.getGender());
        mUserWrapper.setTitle(user.getTitle() == null ? null : user.getTitle());
        mUserWrapper.setEmail(user.getEmail() == null ? null : user.getEmail());
        mUserWrapper.setPhone(user.getPhone() == null ? null : user.getPhone());
        // For an inviting user only the hint is shown, and none of the fetched fields reach the
        // views. start never sets this flag, so wrappers built there always take the else branch.
        if (mUserWrapper.isInviting()) {
            mTvHint.setVisibility(View.VISIBLE);
        } else {
            mTvName.setText(mUserWrapper.getUserName());
            if (!TextUtils.isEmpty(mUserWrapper.getAvatarLargeLink())) {
                mSdvIcon.setImageURI(Uri.parse(mUserWrapper.getAvatarLargeLink()));
            }
            setTextToHolder(mUserWrapper.getGender(), mGenderHolder);
            setTextToHolder(mUserWrapper.getTitle(), mTitleHolder);
            setTextToHolder(mUserWrapper.getEmail(), mEmailHolder);
            setTextToHolder(mUserWrapper.getPhone(), mPhoneHolder);
        }
    }


    private void setTextToHolder(String string, Holder holder) {
        // Empty text or the literal unknown hides both the text and its divider. The male and
        // female mapping applies to whichever holder is passed, so a title or email equal to male
        // would also be localized.
        if (!TextUtils.isEmpty(string) && !"unknown".equals(string)) {
            if ("male".equals(string)) {
                string = getString(R.string.male);
            }
            if ("female".equals(string)) {
                string = getString(R.string.female);
            }
            holder.mTextView.setText(string);
            holder.mTextView.setVisibility(View.VISIBLE);
            holder.mLine.setVisibility(View.VISIBLE);
        } else {
            holder.mTextView.setVisibility(View.GONE);
            holder.mLine.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        mUserContentView = findViewById(R.id.content_container);
        hiddeSpaceMemberView = findViewById(R.id.view_eye_hidden);
        mSdvIcon = (SimpleDraweeView) findViewById(R.id.icon);
        mTvName = (TextView) findViewById(R.id.name);
        mTvHint = (TextView) findViewById(R.id.tv_invited_hint);
        mGenderHolder = new Holder((TextView) findViewById(R.id.gender), findViewById(R.id.divide_line1));
        mTitleHolder = new Holder((TextView) findViewById(R.id.title), findViewById(R.id.divide_line2));
        mEmailHolder = new Holder((TextView) findViewById(R.id.email), findViewById(R.id.divide_line3));
        mPhoneHolder = new Holder((TextView) findViewById(R.id.phone), findViewById(R.id.divide_line4));

        // Acts only when init stored a non-empty phone, and opens the dialer through ACTION_DIAL
        // rather than placing a call.
        mPhoneHolder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mUserWrapper.getPhone())) {
                    EventLogAgent.insertEventLogWithUserId("v4_contact_phone_click", String.valueOf(mUserWrapper.getUserId()));
                    Uri uri = Uri.parse("tel:" + mUserWrapper.getPhone());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            }
        });
        // The listener keeps its own state: lastTime is the previous tap, and count is the streak
        // of taps that each came within 233 ms of the one before.
        mSdvIcon.setOnClickListener(new View.OnClickListener() {

            private long lastTime;
            private int count;

            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                if (time - lastTime < 233) {
                    count++;
                } else {
                    count = 0;
                }
                lastTime = time;
                // Trace: a first tap after a pause resets count to 0, and the next four quick taps
                // raise it to 4, so the fifth tap toggles and count restarts at 0. Toggling off
                // restores the avatar only if a link is stored; otherwise the pattern stays.
                if (count == 4) {
                    mIsSuprise = !mIsSuprise;
                    count = 0;
                    if (mIsSuprise) {
                        mSdvIcon.setImageBitmap(new UserGenerater().generate(String.valueOf(mUserWrapper.getUserId())));
                        Toast.makeText(UserDetailActivity.this, "（>﹏<）", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!TextUtils.isEmpty(mUserWrapper.getAvatarLargeLink())) {
                            mSdvIcon.setImageURI(Uri.parse(mUserWrapper.getAvatarLargeLink()));
                        }
                    }
                }
            }
        });
    }

    private void initToolBar() {
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle(getString(R.string.info_title));
    }

    /**
     * Builds the wrapper from the member's space id, user id, name and avatar link; the other
     * wrapper fields start null or false until init fills them.
     */
    public static void start(Context context, SpaceMember spaceMember) {
        Intent starter = new Intent(context, UserDetailActivity.class);
        starter.putExtra(INTENT_KEY_USER_WRAPPER, new UserWrapper(spaceMember.getSpaceId(), spaceMember.getUserId(), spaceMember.getMemberName(), spaceMember.getAvatarLargeLink()));
        context.startActivity(starter);
    }

    /**
     * Pairs a value TextView with the divider under it, so setTextToHolder shows or hides both
     * together.
     */
    private static class Holder {
        public Holder(TextView textView, View line) {
            mTextView = textView;
            mLine = line;
        }

        TextView mTextView;
        View mLine;
    }

    /**
     * Serializable so it can travel as an intent extra under INTENT_KEY_USER_WRAPPER. It is both
     * this screen's input and the store for the fetched profile.
     */
    public static class UserWrapper implements Serializable {
        private int mSpaceId;
        private int mUserId;
        private String mUserName;
        private String mAvatarLargeLink;
        private boolean mIsInSpace;
        private boolean mIsInviting;
        private String mPhone;
        private String mEmail;
        private String mTitle;
        private String mGender;

        public UserWrapper(int mSpaceId, int mUserId, String mUserName, String avatarLargeLink) {
            this.mSpaceId = mSpaceId;
            this.mUserId = mUserId;
            this.mUserName = mUserName;
            this.mAvatarLargeLink = avatarLargeLink;
        }

        public int getSpaceId() {
            return mSpaceId;
        }

        public int getUserId() {
            return mUserId;
        }

        public String getUserName() {
            return mUserName;
        }

        public String getAvatarLargeLink() {
            return mAvatarLargeLink;
        }

        public boolean isInSpace() {
            return mIsInSpace;
        }

        public void setIsInSpace(boolean isInSpace) {
            mIsInSpace = isInSpace;
        }


        public boolean isInviting() {
            return mIsInviting;
        }

        public void setIsInviting(boolean isInviting) {
            mIsInviting = isInviting;
        }

        public String getPhone() {
            return mPhone;
        }

        public void setPhone(String phone) {
            this.mPhone = phone;
        }

        public String getEmail() {
            return mEmail;
        }

        public void setEmail(String email) {
            this.mEmail = email;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getGender() {
            return mGender;
        }

        public void setGender(String gender) {
            this.mGender = gender;
        }

        public void setUserName(String userName) {
            mUserName = userName;
        }

        public void setAvatarLargeLink(String avatarLargeLink) {
            mAvatarLargeLink = avatarLargeLink;
        }
    }

    /**
     * backgroundColor is read from resources when an instance is built, so generators can only be
     * created while the activity has its resources.
     */
    private abstract class BitmapGenerater {
        protected final int backgroundColor = getResources().getColor(R.color.content_bg);

        protected abstract Bitmap generate(String key);
    }

    private class UserGenerater extends BitmapGenerater {
        @Override
        protected Bitmap generate(String key) {
            // Seeding with the key's hashCode makes the pattern depend only on the user id string,
            // so the same user always gets the same image and colour.
            Random random = new Random(key.hashCode());
            int myColor = random.nextInt(Integer.MAX_VALUE);
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            // The 300 by 300 bitmap is a 6 by 6 grid of 50-pixel cells. Every cell draws a random
            // value, mirrored cells included, which keeps the random sequence fixed. Even draws
            // take myColor and odd ones the background.
            for (int i = 0; i < 300; i += 50) {
                for (int j = 0; j < 300; j += 50) {
                    int color = (random.nextInt(Integer.MAX_VALUE) % 2 == 0 ? myColor : backgroundColor);
                    // The three right-hand columns copy the left side: column 150 copies 100, 200
                    // copies 50 and 250 copies 0. Each reads the top-left pixel of a cell already
                    // written, which makes the image mirror-symmetric.
                    if (i >= 250) {
                        color = bitmap.getPixel(i - 250, j);
                    } else if (i >= 200) {
                        color = bitmap.getPixel(i - 150, j);
                    } else if (i >= 150) {
                        color = bitmap.getPixel(i - 50, j);
                    }
                    // Fills the whole 50 by 50 cell with the chosen colour, one pixel at a time.
                    for (int n = i; n < i + 50; n++) {
                        for (int m = j; m < j + 50; m++) {
                            bitmap.setPixel(n, m, color);
                        }
                    }
                }
            }
            return bitmap;
        }
    }
}
