/*
 * Shows the followers of one item in a paged list and lets the user follow or unfollow that item.
 * onCreate reads the item id, follow flag, creator id and space id from the intent and loads the
 * first page through requestFollow. Each loaded page is stored in the PageHelper held by
 * StateHolder and pushed to the list adapter, whose scroll listener asks for the next page when
 * the last row comes into view. A successful follow or unfollow returns RESULT_OK with the updated
 * count under "follow" and the follow flag, while back returns RESULT_CANCELED with the same two
 * extras. Tapping a row opens that follower's user detail screen.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.ItemFollowersListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.model2.Followers;
import com.bratelin.model2.User;
import com.bratelin.tools.HBDebug;

import java.util.ArrayList;

public class ItemFollowersActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Rows per page; requestFollow asks for one more than this so it can tell whether a further
     * page exists.
     */
    public static final int PAGE_SIZE = 40;

    /**
     * Intent extra keys: the item id, followed flag and creator id are read in onCreate, and the
     * followed flag is also written into each result intent.
     */
    public static String PARAM_KEY_ITEM_ID = "itemId";
    public static String PARAM_KEY_FOLLOWERS = "followers";
    public static String PARAM_KEY_FOLLOWED = "followed";
    public static String PARAM_KEY_CREATEBY_ID = "createById";
    public static int REQUEST_CODE = 120;

    public static final String PARAM_KEY_SPACE_ID = "spaceId";

    private String mItemId;
    /**
     * Follower count shown in the title and returned to the caller; set from each loaded page's
     * total and raised by one after a successful follow.
     */
    private int mTotal;
    private ListView mListView;
    private Button mFolllow;
    private Followers mFollowers;
    /**
     * Whether the current user follows the item; it picks the button label and decides whether a
     * tap unfollows or follows.
     */
    private boolean mFollowed;
    private ItemFollowersListAdapter mAdapter;
    private ArrayList<Followers.Follows> mAllUser;

    private int mSpaceId;
    private int mCreateById;
    private TextView mTitle;

    private StateHolder mStateHolder = new StateHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower_list);
        setTranslucentStatus(true);
        mListView = (ListView) findViewById(android.R.id.list);
        mFolllow = (Button) findViewById(R.id.follow);
        mListView.setOnItemClickListener(this);
        mFolllow.setOnClickListener(this);

        // Every request runs Integer.parseInt on this id, which throws NumberFormatException if
        // the extra is missing or not numeric, so callers must pass a decimal string.
        mItemId = getIntent().getStringExtra(PARAM_KEY_ITEM_ID);
        mFollowed = getIntent().getBooleanExtra(PARAM_KEY_FOLLOWED, false);
        mCreateById = getIntent().getIntExtra(PARAM_KEY_CREATEBY_ID, 0);
        mSpaceId = getIntent().getIntExtra(PARAM_KEY_SPACE_ID, 0);
        mTitle = (TextView) findViewById(R.id.dialog_header_title);
        findViewById(R.id.dialog_header).setOnClickListener(this);

        // The top padding keeps content below the status bar, which overlaps the window once the
        // translucent flag is set, and the left padding offsets it by a share of the screen width;
        // a tap on this layout itself is handled as back in onClick.
        View exitLayout = findViewById(R.id.main_list_activity);
        exitLayout.setPadding(getLeftPadding(), getStatusHeight(), 0, 0);
        exitLayout.setOnClickListener(this);
        // The label is chosen only here; it does not need updating later because both follow
        // actions finish the activity on success.
        if (mFollowed) {
            mFolllow.setText("取消关注");
        } else {
            mFolllow.setText("点击关注");
        }
        requestFollow();
    }

    @Override
    protected void setTranslucentStatus(boolean on) {
        // Changes to the attributes object take effect only once passed back through
        // setAttributes, so the flag bit is edited and then written back.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

    }

    /**
     * Returns the screen width divided by 4.5 and truncated: a 1080-pixel-wide display gives 240
     * and a 720-pixel one gives 160.
     */
    private int getLeftPadding() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int) (Long.valueOf(dm.widthPixels) / 4.5);
    }

    /**
     * Looks up the platform's status bar height dimension by name and returns 0 when no such
     * resource id is found.
     */
    private int getStatusHeight() {
        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_list_activity:
            onBackPressed();

            break;
        // The button toggles: a follower unfollows and anyone else follows, and each path finishes
        // the activity only on success.
        case R.id.follow:
            if (mFollowed) {
                deleteFollow();
            } else {
                requestFollows();
            }

            break;
        }
    }

    private void requestFollow() {
        // The offset counts the rows covered by earlier pages: page 1 gives 0 and page 3 gives (3
        // - 1) * 40 = 80, and 41 rows are requested from there.
        int offset = (mStateHolder.mFollowPage.getPageNo() - 1) * PAGE_SIZE;
        // one extra item is requested to detect whether a next page exists
        Bratelin.followHelper.getItemFollow(Integer.parseInt(mItemId),
                PAGE_SIZE + 1, offset,
                new DataLoaderCallback<Followers>() {
                    @Override
                    public void onLoadCacheFinished(Followers theFollowers) {
                    }

                    @Override
                    public void onLoadDataFinished(Followers followers) {
                        mFollowers = followers;
                        // A null result changes nothing: the title, paging state and adapter stay
                        // as they were.
                        if (followers != null) {
                            HBDebug.v("jeff", "followers:" + followers.getTotal());
                            mTotal = followers.getTotal();
                            boolean hasNext = false;
                            // When 41 rows come back, the surplus row is dropped so the page holds
                            // exactly 40, and its presence marks that more exist; 40 or fewer rows
                            // means this is the last page.
                            if (followers.getFollows().size() > PAGE_SIZE) {
                                followers.getFollows().remove(
                                        followers.getFollows().size() - 1);
                                hasNext = true;
                            }
                            mStateHolder.mFollowPage.setResult(followers
                                    .getFollows());
                            if (hasNext) {
                                HBDebug.v("jeff", "setMoreState:"
                                        + (mStateHolder.mFollowPage.getResult()
                                                .size() + followers
                                                .getFollows().size()));
                                // The more-state value is one above the helper's result size when
                                // another page exists and equal to it otherwise, so 40 results
                                // give 41 or 40; commit is called only after both setResult and
                                // setMoreState.
                                mStateHolder.mFollowPage
                                        .setMoreState(mStateHolder.mFollowPage
                                                .getResult().size() + 1);
                            } else {
                                mStateHolder.mFollowPage
                                        .setMoreState(mStateHolder.mFollowPage
                                                .getResult().size());
                            }
                            mStateHolder.mFollowPage.commit();
                            // The title shows the server's total, not the number of rows loaded so
                            // far.
                            mTitle.setText(mTotal + "人关注");
                            putCommentResultsInAdapter();
                        }
                    }
                },
                new ErrorListener() {
                    // Load failures leave the list, title and paging state as they were and
                    // show a short message.
                    @Override
                    public void onErrorOccured(final HBException e) {
                        Toast.makeText(ItemFollowersActivity.this, "加载失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Unfollows the item. On success it returns RESULT_OK with the count taken as the page
     * helper's item total minus one and the flag cleared, then closes with a slide animation. On
     * failure only a short message is shown and the screen stays open.
     */
    private void deleteFollow() {
        Bratelin.followHelper.deleteFollow(Integer.parseInt(mItemId),
                new DataLoaderCallback<Void>() {
                    @Override
                    public void onLoadCacheFinished(Void usersCache) {
                    }

                    @Override
                    public void onLoadDataFinished(Void followers) {
                        mFollowed = false;
                        mTotal = mStateHolder.mFollowPage.getItemTotal() - 1;
                        Intent intent = new Intent();
                        intent.putExtra("follow", mTotal);
                        intent.putExtra(PARAM_KEY_FOLLOWED, mFollowed);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException errorMsg) {
                        Toast.makeText(ItemFollowersActivity.this, "取消关注失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates a follow for the item. On success the count becomes mTotal plus one (12 becomes 13)
     * and is returned with RESULT_OK before finishing. A failure shows a short message and keeps
     * the screen.
     */
    private void requestFollows() {
        Bratelin.followHelper.createFollow(Integer.parseInt(mItemId),
                new DataLoaderCallback<Followers.Follows>() {
                    @Override
                    public void onLoadCacheFinished(Followers.Follows usersCache) {
                    }

                    @Override
                    public void onLoadDataFinished(Followers.Follows followers) {
                        mFollowed = true;
                        mTotal = mTotal + 1;
                        Intent intent = new Intent();
                        intent.putExtra("follow", mTotal);
                        intent.putExtra(PARAM_KEY_FOLLOWED, mFollowed);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                    }

                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException errorMsg) {
                        Toast.makeText(ItemFollowersActivity.this, "关注失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The first call creates the adapter and attaches the scroll listener; later calls only
     * refresh the adapter's data and more state, so the listener is attached just once.
     */
    private void putCommentResultsInAdapter() {
        HBDebug.v("jeff", "putResultsInAdapter1");
        PageHelper<Followers.Follows> pageHelper = mStateHolder.mFollowPage;
        if (mAdapter == null) {
            HBDebug.v("jeff", "putResultsInAdapter size:"
                    + pageHelper.getResult().size());
            mAdapter = new ItemFollowersListAdapter(this, mCreateById);
            mAdapter.setValue(pageHelper.getResult());
            mAdapter.setMoreState(pageHelper.isMoreState());
            HBDebug.v("jeff", "setMoreState:" + pageHelper.isMoreState());
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // One past the last visible position, updated on every scroll callback.
                private int lastVisibleItemIndex = 0;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops with the last row on screen (the index equals the
                        // row count) and the adapter reports its more action, the helper is moved
                        // on and the next page is requested; requestFollow derives its offset from
                        // the helper's page number.
                        if (lastVisibleItemIndex == view.getCount()
                                && mAdapter != null) {
                            if (mAdapter.isMoreClick()) {
                                mStateHolder.mFollowPage.setNextPage(true);
                                requestFollow();
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
        } else {
            mAdapter.setValue(pageHelper.getResult());
            mAdapter.setMoreState(pageHelper.isMoreState());
        }
    }

    /**
     * Keeps the paging helper, sized to PAGE_SIZE, that holds the loaded rows, the page number and
     * the more state.
     */
    static class StateHolder {
        PageHelper<Followers.Follows> mFollowPage = new PageHelper<Followers.Follows>(
                PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        HBDebug.v("jeff", "itemClickCategory:" + position);
        // The tapped position indexes the page helper's result list, the same list that was handed
        // to the adapter.
        Followers.Follows follows = mStateHolder.mFollowPage.getResult().get(
                position);
        int userId = follows.getUser().getUserId();
        HBDebug.v("jeff", "userId:" + userId);
        Intent intent = new Intent();
        User user = follows.getUser();
        // Passes the space id from the intent together with the follower's id, name and avatar as
        // a single extra.
        intent.putExtra(
                "userWrapper",
                new UserDetailActivity.UserWrapper(mSpaceId, user.getUserId(), user.getName(),
                        user.getAvatar()));
        intent.setClass(this, UserDetailActivity.class);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // Back, and taps on the outer layout, return RESULT_CANCELED but still carry the current
        // count and follow flag.
        Intent intent = new Intent();
        intent.putExtra("follow", mTotal);
        intent.putExtra(PARAM_KEY_FOLLOWED, mFollowed);
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

}
