/*
 * Shows one record of a table and lets the user edit its fields, follow it, share it, delete it
 * and comment on it. onCreate asks for the table definition and the item in parallel;
 * mRequestAppIsDone and mRequestItemIsDone let generateItemUI run only after both have arrived,
 * whichever lands last. generateItemUI copies the item's values into the matching table fields,
 * filters them by the item's field permissions and hands the ordered list to ItemFieldCreator,
 * which builds the views. A VerticalSlide switches between the field page and a comment and stream
 * fragment, while the bottom bar posts comments with @mentions chosen in ItemUserActivity.
 * mTypeCode selects the data helpers and hides features for sync (1) and bi (above 1) tables, and
 * mHasModified decides whether RESULT_MODIFIED is returned on exit.
 */
package com.bratelin.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.BigDataIntent;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.MultiResponse;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.enums.TimeStyle;
import com.bratelin.fragments.item.BaseCommentFragment;
import com.bratelin.fragments.item.ItemCommentAndStreamFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Comment;
import com.bratelin.model2.Followers;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemResult;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.SingleRequestError;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.share.SharedHelper;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.CustomEditTextView;
import com.bratelin.view.DialogUtils;
import com.bratelin.view.LoginDialogUtils;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.fieldview.ItemFieldCreator;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.bratelin.view.verticalslide.VerticalSlide;
import com.bratelin.view.verticalslide.vertical.VerticalScrollView;
import com.bratelin.view.wxshare.SharedDialog;
import com.bratelin.view.wxshare.WeiXinItemShareDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;
import com.jalsalio.sdk.domain.field.RelationshipField;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The layout change callback is used to detect the soft keyboard from root height changes. The
 * avatar delegate lets the comment fragment drop a tapped user into the comment box as a mention.
 */
public class ItemActivity extends BaseActivity implements View.OnClickListener, BaseCommentFragment.OnCommentAvatarDelegate, View.OnLayoutChangeListener {

    /**
     * EXTRA_APP_ID and EXTRA_ITEM_ID are read with getIntExtra, so callers must store int values,
     * as start does; a value stored under another type is read back as the default 0.
     */
    public static final String EXTRA_APP_ID = "EXTRA_APP_ID";
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_APP = "EXTRA_APP";
    public static final String EXTRA_ITEM_VIEW_TYPE = "EXTRA_ITEM_VIEW_TYPE";
    public static final String EXTRA_TABLE_TYPE_CODE = "EXTRA_TABLE_TYPE_CODE";
    /**
     * Result-intent keys that other screens use to send data back; onActivityResult reads them.
     */
    public static final String PARAM_KEY_FOLLOWED = "followed";
    public static final String PARAM_KEY_FOLLOW = "follow";
    public static final String PARAM_FIELD_UPDATE = "fieldUpdate";
    public static final String PARAM_USER_CHOICE = "userChoice";
    public static final String PARAM_IS_INPUT = "isInput";
    public static final String EXTRA_FROM_SUBTABLE = "EXTRA_FROM_SUBTABLE";
    public static final String PARAM_KEY_VIEW_OR_CREATE = "viewOrCreate";
    public static final String PARAM_KEY_VIEW_ONLY = "VIEW_ONLY";
    public static int ITEM_FIELD_ATTACHMENT_REQUEST = 501;//附件
    public static int ITEM_CREATE_REQUEST = 503;
    public static int ITEM_VIEW_REQUEST = 504;
    public static int ITEM_FIELD_UPDATE_REQUEST = 500;
    /**
     * Both codes are matched in onActivityResult. A RESULT_OK under REQUSET_CODE_OPEN_ITEM makes
     * this screen finish with RESULT_OK as well.
     */
    public static final int REQUSET_CODE_CHOICE_USER = 1002;
    public static final int REQUSET_CODE_OPEN_ITEM = 1003;
    /**
     * Launches ItemEditActivity; its result carries the edited Item under EXTRA_APP.
     */
    private static final int REQUEST_EDIT = 600;
    /**
     * The item page request asks for PAGE_SIZE + 1 stream entries. For example, 21 returned
     * entries exceed 20, so the last one is trimmed, leaving 20.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Result codes handed to the caller: RESULT_DELETE after a successful delete, RESULT_MODIFIED
     * on exit when mHasModified is set.
     */
    public static final int RESULT_DELETE = 601;
    public static final int RESULT_MODIFIED = 602;
    public static final int RESULT_CREATED = 603;
    public static final int RESULT_FINISH_PARENT = 604;

    /**
     * Receives this activity's layout-change callback between onResume and onPause, which is how
     * keyboard show and hide are detected.
     */
    private View activityRootView;

    private int screenHeight;
    /**
     * Set to a third of the screen height. For example, a 1920px screen gives 640, and the root
     * must shrink or grow by more than that to count as a keyboard change.
     */
    private int keyHeight;
    private Context mContext;
    /**
     * Table id. 0 means unknown: only the item is requested, and the id is then taken from the
     * item's table id before the table is requested.
     */
    public long mAppId;
    private boolean mViewType;
    /**
     * When true, updateMenusByRights returns at once, so edit, delete and share stay hidden.
     */
    private boolean mViewOnly;
    /**
     * If this item's table id equals this id, the screen finishes with RESULT_OK instead of
     * loading.
     */
    private int mParentTableId;
    public long mItemId;
    /**
     * Filled from the loaded table. It is passed to the user picker, the comment fragment and the
     * event logs, and stays 0 until the table arrives.
     */
    public int mSpaceId;

    private RelativeLayout mCommentButtonBg;
    private TextView commentMoreBtn;
    private CustomEditTextView commentEdit;
    private ProgressBar mSubmitCommentLoading;
    private RelativeLayout mEmptyComment;

    private VerticalSlide mVerticalSlide;
    private View mCommentBar;
    private VerticalScrollView mScrollView;
    private LinearLayout mFieldLayout;

    private Table mTable;
    private Item mItem;
    private Item.ItemShare mItemShare;
    private Followers mFollowers;
    /**
     * Stays null when the table has no sub_table_area layout field, and is passed to
     * ItemFieldCreator as is.
     */
    private List<ItemResult> mSubTableItems;
    /**
     * Readiness flags. Each loading path sets its own flag and calls generateItemUI only when the
     * other flag is already set, so the views are built after both results exist.
     */
    private boolean mRequestAppIsDone;
    private boolean mRequestItemIsDone;
    /**
     * Null until onCreateOptionsMenu runs. Before that, updateMenusByRights does nothing.
     */
    private Menu mMenu;

    /**
     * Can change from 0 to 1 after loading when the table's type is "sync".
     */
    private int mTypeCode;//数据类型：0 普通，1 同步，大于 1 为 bi

    private SharedDialog mSharedDialog;
    private WeiXinItemShareDialog mWeiXinShareDialog;

    private CommonIconTextView iconComment;
    private CommonIconTextView iconStream;
    private CommonIconTextView mChoiceUser;

    /**
     * Set to true only when the item's rights contain "update", and never reset here. Field views
     * are editable only when this is true and mTypeCode is 0.
     */
    private boolean mEditable;

    private TextView mCreatedUser;
    private TextView mCreatedDate;
    private TextView mFollowerNumber;
    private TextView mFollowerArrow;
    /**
     * Suffix placed after the follower count; for example, a count of 3 displays as "3" followed
     * by this text.
     */
    private final String TEXT_FOLLOWER_NUMBER = "人关注";

    private ItemFieldCreator mItemFieldCreator;

    /**
     * Set by setItemChanged after a saved field change, a returned edit or a posted comment, and
     * never cleared.
     */
    private boolean mHasModified; // 已修改
    private ItemCommentAndStreamFragment mItemCommentAndStreamFragment;

    private ImageView mDragArrowImageView;
    private TextView mDragTipTextView;
    private View mDragView;

    private static final int SCROLL_DOWN_DISTANCE = 10; //滚动距离

    private int mItemViewStatus = 0;
    /**
     * The saved state from onCreate. generateItemUI passes it to ItemFieldCreator; updateFields
     * does not.
     */
    private Bundle mBundle;

    private List<String> mChoiceUserMentions = new ArrayList<>();
    private List<String> mChoiceUserHtml = new ArrayList<>();

    /**
     * Values for changeToolBarNavigationIcon. mCurrentArrowDirection holds the last value passed,
     * so UP (0) means the comment page is showing.
     */
    public final static int UP = 0;
    public final static int LEFT = 1;
    private static final long DEFAULT_DURATION = 350;

    private static final long DURATION_COMMENT_BAR = 350;
    private ObjectAnimator mCommentBarShowAnim = null;

    private ObjectAnimator mCommentBarHideAnim = null;

    /**
     * Changes only when a show or hide animation ends, so a call made while one is running sees
     * the old state.
     */
    private boolean isCommentBarShown = true;

    /**
     * Measured on the first global layout and 0 before that. The hide animation moves the bar down
     * by this amount.
     */
    private int mCommentBarHeight = 0;


    /**
     * Order matters: parseIntent must run before initView, which reads mTypeCode to disable the
     * slide. The network requests come last because their callbacks write into the views found in
     * initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBundle = savedInstanceState;
        // Used later for string lookups and to get the input method service.
        mContext = getBaseContext();
        initWindowParams();
        parseIntent();
        initToolbar();
        initView();
        requestNetData();
    }

    /**
     * These flags make the drag arrow's up and down rotations alternate. isFirstViewDragCancel
     * stays true until the first up rotation finishes, so a drag cancelled before any up rotation
     * does not spin the arrow back.
     */
    private boolean isAnimationUpEnabled = true;
    private boolean isAnimationDownEnabled = true;
    private boolean isFirstViewDragCancel = true;

    private void initWindowParams() {
        activityRootView = findViewById(R.id.root_layout);
        screenHeight = HBUtils.getScreenHeight(this);
        LogUtil.d(TAG, "屏幕高度=" + screenHeight);
        // For example, a 1920px screen gives keyHeight 640.
        keyHeight = screenHeight / 3;
    }

    /**
     * Every missing extra falls back to its default: 0 for the ids and type code, true for the
     * view type and false for view-only. "parent_table_id" is read by a literal key.
     */
    private void parseIntent() {
        mAppId = getIntent().getIntExtra(EXTRA_APP_ID, 0);
        mItemId = getIntent().getIntExtra(EXTRA_ITEM_ID, 0);
        mViewType = getIntent().getBooleanExtra(EXTRA_ITEM_VIEW_TYPE, true);
        mViewOnly = getIntent().getBooleanExtra(PARAM_KEY_VIEW_ONLY, false);
        mParentTableId = getIntent().getIntExtra("parent_table_id", 0);
        mTypeCode = getIntent().getIntExtra(EXTRA_TABLE_TYPE_CODE, 0);
    }


    private void initView() {
        mDragView = findViewById(R.id.ll_drag_to_load_more);
        mDragArrowImageView = (ImageView) findViewById(R.id.iv_drag_arrow);
        mDragTipTextView = (TextView) findViewById(R.id.tv_drag_tip);
        iconComment = (CommonIconTextView) findViewById(R.id.icon_comment);
        iconStream = (CommonIconTextView) findViewById(R.id.icon_stream);
        mChoiceUser = (CommonIconTextView) findViewById(R.id.choice_user);

        iconComment.setIcon("&#xe922");
        iconStream.setIcon("&#xe91f");
        mChoiceUser.setIcon("&#xe926");

        iconComment.setOnClickListener(this);
        iconStream.setOnClickListener(this);
        mVerticalSlide = (VerticalSlide) findViewById(R.id.vertical_slide);
        mVerticalSlide.setOnShowNextPageListener(mOnShowNextPageListener);

        // Up turns the arrow 0 to 180 degrees and down turns it 180 to 360. One up followed by one
        // down leaves it in the same orientation it started in.
        mDragArrowUpAnimation = ObjectAnimator.ofFloat(mDragArrowImageView, "rotation", 0F, 180F);
        mDragArrowDownAnimation = ObjectAnimator.ofFloat(mDragArrowImageView, "rotation", 180F, 360F);

        // After an up rotation, only a down rotation may start next, and later drag cancels are
        // allowed to animate.
        mDragArrowUpAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG, "onAnimation1End: ");
                isAnimationDownEnabled = true;
                isAnimationUpEnabled = false;
                isFirstViewDragCancel = false;


            }
        });
        // After a down rotation, the next drag past the threshold may rotate the arrow up again.
        mDragArrowDownAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG, "onAnimation2End: ");
                isAnimationDownEnabled = false;
                isAnimationUpEnabled = true;
            }
        });

        // Drag outcomes are posted to mAnimationHandler as message 0 (passed the threshold) or 1
        // (cancelled) rather than animated here.
        mVerticalSlide.setOnFirstPageDragListener(new VerticalSlide.OnFirstPageDragListener() {
            @Override
            public void onFirstViewDragSucceed() {
                LogUtil.d(TAG, "onFirstViewDragSucceed: ");
                mAnimationHandler.sendEmptyMessage(0);

            }

            @Override
            public void onFirstViewDragCancel() {
                LogUtil.d(TAG, "onFirstViewDragCancel: ");
                mAnimationHandler.sendEmptyMessage(1);
            }
        });

        mCommentBar = findViewById(R.id.item_chat_footer);
        // Reads the bar height once after its first layout, then removes the listener so it does
        // not run on every later layout pass.
        mCommentBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCommentBarHeight = mCommentBar.getHeight();
                mCommentBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mCommentBar.setEnabled(false);

        mCommentButtonBg = (RelativeLayout) findViewById(R.id.submit_area);


        commentEdit = (CustomEditTextView) findViewById(R.id.footer_bar_comment_edit);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Fires when text is inserted at position 0, such as the first character typed
                // into an empty box, and turns the send area blue.
                if (start == 0 && after >= 1) {
                    GradientDrawable bgShape = (GradientDrawable) mCommentButtonBg.getBackground();
                    bgShape.setColor(getResources().getColor(R.color.default_blue));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A single typed "@" at the end opens the user picker with isInput true, so
                // insertUsers later strips that "@" from the box.
                if (count == 1 && s.toString().endsWith("@")) {
                    choiceUser(true);
                }
                // An empty box greys out and disables the send area; any text enables it again.
                if (s.toString().isEmpty()) {
                    GradientDrawable bgShape = (GradientDrawable) mCommentButtonBg.getBackground();
                    bgShape.setColor(getResources().getColor(R.color.send_comment_unselected));
                    mCommentButtonBg.setEnabled(false);

                } else {
                    mCommentButtonBg.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                }
            }
        });
        commentMoreBtn = (TextView) findViewById(R.id.footer_bar_comment_more);
        commentMoreBtn.setOnClickListener(this);
        mScrollView = (VerticalScrollView) findViewById(R.id.scrollView);
        // Records the scroll view height from its first layout only, then removes the listener.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollViewHeight = mScrollView.getHeight();
                LogUtil.d(TAG, "onGlobalLayout: mScrollViewheight = " + mScrollViewHeight);
                mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mSubmitCommentLoading = (ProgressBar) findViewById(R.id.submit_loading);

        mFieldLayout = (LinearLayout) findViewById(R.id.main_layout);
        mCreatedUser = (TextView) findViewById(R.id.user_name);
        mCreatedDate = (TextView) findViewById(R.id.date);
        mFollowerNumber = (TextView) findViewById(R.id.follower_number);
        mFollowerArrow = (TextView) findViewById(R.id.follow_arrow);
        mFollowerArrow.setTypeface(App.getInstance().getCommnonTypeface());
        mFollowerArrow.setText(Html.fromHtml("&#xe618"));

        mChoiceUser.setOnClickListener(this);
        mFollowerNumber.setOnClickListener(this);
        mFollowerArrow.setOnClickListener(this);


        mSharedDialog = new SharedDialog(this);

        mSharedDialog.setOnItemClickListener(mSharedAppClickListener);

        // Bi tables (above 1) hide the drag hint and disable the slide, so the comment page cannot
        // be reached. Sync tables (1) keep comments but hide the stream icon.
        if (mTypeCode > 1) {
            mDragView.setVisibility(View.INVISIBLE);
            mVerticalSlide.disableSlide();
        } else if (mTypeCode == 1) {
            iconStream.setVisibility(View.GONE);
        }

        showLoadingView();
    }

    @Override

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isKeyBoardShown && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            commentEdit.clearFocus();
            KeyBoardUtils.hideKeyBoard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The picked users come back under REQUSET_CODE_CHOICE_USER. onActivityResult reads
     * PARAM_IS_INPUT from the returned data to decide whether a typed "@" must be removed.
     */
    protected void choiceUser(boolean isInput) {
        Intent intent = new Intent(this,
                ItemUserActivity.class);
        intent.putExtra("choiceUser", true);
        intent.putExtra("isInput", isInput);
        intent.putExtra("user_spaceid", mSpaceId);
        startActivityForResult(intent, REQUSET_CODE_CHOICE_USER);
    }

    /**
     * Only normal and sync tables get the comment fragment. replace means a second call, for
     * example when both the cached and the network table arrive, swaps in a new fragment instead
     * of stacking one. commitAllowingStateLoss lets the commit run from a network callback even
     * after state has been saved.
     */
    private void initCommentFragment(long mAppId, String mItemId, String spaceId) {
        LogUtil.d(TAG, "initCommentFragment: ");
        if (mTypeCode <= 1) {
            mItemCommentAndStreamFragment = ItemCommentAndStreamFragment.newInstance(mItemId, spaceId, String.valueOf(mAppId),mTypeCode);
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_comment, mItemCommentAndStreamFragment).commitAllowingStateLoss();
            }
        }

    }

    /**
     * Builds the slide-down animation once, from the bar's current Y to Y plus its measured
     * height. It starts only when not already running; isCommentBarShown becomes false when it
     * ends.
     */
    private void hideCommentBar() {
        if (isCommentBarShown) {
            if (mCommentBarHideAnim == null) {
                mCommentBarHideAnim = ObjectAnimator.ofFloat(mCommentBar, "translationY",
                        mCommentBar.getY(), mCommentBar.getY() + mCommentBarHeight).setDuration(DURATION_COMMENT_BAR);
            }
            if (!mCommentBarHideAnim.isRunning()) {
                mCommentBarHideAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isCommentBarShown = false;
                    }
                });
                mCommentBarHideAnim.start();
            }
        }
    }


    /**
     * Slides the bar from a screen height below back to translation 0. A call made while the
     * animation runs does not restart it.
     */
    private void showCommentBar() {
        if (!isCommentBarShown) {
            int screenHeight = HBUtils.getScreenHeight(this);
            if (mCommentBarShowAnim == null) {
                mCommentBarShowAnim = ObjectAnimator.ofFloat(mCommentBar, "translationY",
                        screenHeight, 0).setDuration(DURATION_COMMENT_BAR);
            }
            mCommentBarShowAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isCommentBarShown = true;
                }
            });
            if (!mCommentBarShowAnim.isRunning()) {
                mCommentBarShowAnim.start();
            }
        }
    }

    /**
     * Measured once from the toolbar's first layout; 0 before that.
     */
    private int mToolBarHeight = 0;

    /**
     * The up button serves two purposes. On the comment page it slides back to the fields; on the
     * field page it returns RESULT_MODIFIED if anything changed, notifies widgets of the item and
     * finishes.
     */
    private void initToolbar() {

        final Toolbar toolbar = getActionBarToolbar();

        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mToolBarHeight = toolbar.getHeight();

                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentArrowDirection == 0) {
                    changeToolBarNavigationIcon(1);
                    mVerticalSlide.scrollToPage(0);
                    mDragTipTextView.setText(R.string.tip_item_pull_up);
                    showOrHideSubmitButton(false);
                } else {
                    if (mHasModified) {
                        setResult(RESULT_MODIFIED);
                        WidgetDataChange.getInstance().notifyUpdate(mItem);
                    }
                    finish();
                }
            }
        });
        // Blanks the title until generateHeader sets the item's title.
        setTitle("");
    }

    /**
     * Starts at LEFT (1), so the first tap on the navigation icon closes the screen.
     */
    private int mCurrentArrowDirection = 1;
    private ObjectAnimator mArrowLeftAnimation;
    private ObjectAnimator mArrowUpAnimation;


    /**
     * Rotates the toolbar's first child. UP turns it 0 to 90 degrees; LEFT turns it 90 to 360,
     * which ends in the same orientation as 0. Each animator is created on first use and reused
     * after that; values other than UP and LEFT only store the direction.
     */
    public void changeToolBarNavigationIcon(int direction) {
        mCurrentArrowDirection = direction;
        Toolbar toolbar = getActionBarToolbar();
        View childAt = toolbar.getChildAt(0);
        switch (direction) {
            case UP:
                if (mArrowUpAnimation == null) {
                    mArrowUpAnimation = ObjectAnimator.ofFloat(childAt, "rotation", 0F, 90F);
                }
                mArrowUpAnimation.start();
                break;
            case LEFT:
                if (mArrowLeftAnimation == null) {
                    mArrowLeftAnimation = ObjectAnimator.ofFloat(childAt, "rotation", 90F, 360F);
                }
                mArrowLeftAnimation.start();
                break;
            default:
                break;
        }
    }


    private ObjectAnimator mDragArrowUpAnimation;
    private ObjectAnimator mDragArrowDownAnimation;

    /**
     * With a known table id, the table and the item are requested in parallel, unless the id
     * equals the parent table id, in which case the screen finishes and nothing is requested. With
     * id 0, only the item is requested here.
     */
    private void requestNetData() {
        if (mAppId != 0) {

            if (mAppId == mParentTableId) {

                //当前表即父表时直接返回
                finishSelfAndParent();
                return;
            }

            requestApp();
        }
        requestItemPage();
    }

    /**
     * finish本身及其前一个activity
     */
    private void finishSelfAndParent() {
        // If another ItemActivity opened this one with REQUSET_CODE_OPEN_ITEM, its
        // onActivityResult also finishes on this RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Normal and sync tables report both a cached result and a network result, so
     * requestAppFinished can run twice. Bi tables use a separate helper.
     */
    private void requestApp() {
        if (mTypeCode < 2) {
            Bratelin.tableHelper.getTable(mAppId, false, false, mTypeCode, new DataLoaderCallback<Table>() {
                @Override
                public void onLoadCacheFinished(Table object) {

                    requestAppFinished(object);
                }

                @Override
                public void onLoadDataFinished(Table object) {
                    requestAppFinished(object);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    // The overridden setEmptyView also hides the comment bar.
                    setEmptyView(e.getMessage(), "&#xe62c");
                }
            });
        } else {
            Bratelin.biTableHelper.getTable(mAppId, mTypeCode, new DataLoaderCallback<Table>() {
                @Override
                public void onLoadCacheFinished(Table object) {
                    requestAppFinished(object);
                }

                @Override
                public void onLoadDataFinished(Table object) {
                    requestAppFinished(object);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    setEmptyView(e.getMessage(), "&#xe62c");
                }
            });
        }
    }

    /**
     * Used when an edit result arrives before the table has loaded: it fetches the table and then
     * rebuilds the fields from the returned item. The cached and the network result each trigger a
     * rebuild.
     */
    private void requestUdpateTable(final Item item) {
        Bratelin.tableHelper.getTable(mAppId, false, false, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table object) {
                mTable = object;
                updateFields(item);
            }

            @Override
            public void onLoadDataFinished(Table object) {
                mTable = object;
                updateFields(item);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                setEmptyView(e.getMessage(), "&#xe62c");
            }
        });
    }

    /**
     * Bi items come from one full-item request. Other items come from a multi-request whose
     * responses parseRequestItemFinished reads by position: item, followers, stream. Its cached
     * callback is left empty, so only the network response is parsed.
     */
    private void requestItemPage() {
        LogUtil.d(TAG, "requestItemPage: ");
        if (mTypeCode > 1) {
            Bratelin.itemHelper.getFullItem(String.valueOf(mItemId), mTypeCode, new NetDataLoaderCallback<Item>() {
                @Override
                public void onLoadDataFinished(Item object) {
                    parseRequestItemFinished(object);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    setEmptyView(e.getMessage(), "&#xe62c");
                }
            });

        } else {
            Bratelin.multiRequestHelper.getItemPage(String.valueOf(mItemId), PAGE_SIZE + 1, new DataLoaderCallback<MultiResponse>() {
                @Override
                public void onLoadCacheFinished(MultiResponse object) {

                }

                @Override
                public void onLoadDataFinished(MultiResponse object) {
                    parseRequestItemFinished(object);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    setEmptyView(e.getMessage(), "&#xe62c");
                }
            });
        }

    }

    /**
     * Needs mTable, so it runs only from requestAppFinished after mTable is set. A subtable error
     * turns the whole screen into the error view.
     */
    private void requestSubTables(LayoutField subTableLayoutField) {
        Bratelin.multiRequestHelper.getItemsSubTables(mItemId, mTable, subTableLayoutField, mTypeCode, new NetDataLoaderCallback<List<ItemResult>>() {
            @Override
            public void onLoadDataFinished(List<ItemResult> object) {
                LogUtil.d(TAG, "onLoadDataFinished: ----->");
                requestSubTablesFinished(object);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                setEmptyView(e.getMessage(), "&#xe62c");
            }
        });
    }

    /**
     * Mirrors the no-subtable branch of requestAppFinished. mRequestAppIsDone is set only here, so
     * the fields wait for the subtables as well as the table.
     */
    private void requestSubTablesFinished(List<ItemResult> subTables) {
        mSubTableItems = subTables;
        mRequestAppIsDone = true;
        if (mRequestItemIsDone) {
            generateItemUI();
        }
        initFieldLayoutMiniumHeight();
        initCommentFragment(mTable.getTableId(), String.valueOf(mItemId), String.valueOf(mSpaceId));
    }

    /**
     * Besides storing the table and its space id, this upgrades a normal type code to 1 when the
     * table's type is "sync". The stream icon is then hidden and the menus re-applied, which hides
     * share, edit and delete.
     */
    private void requestAppFinished(Table object) {
        LogUtil.d(TAG, "requestAppFinished: " + JsonParser.toJson(object));
        mTable = object;
        mSpaceId = mTable.getSpaceId();
        if (mTypeCode == 0 && mTable.getType() != null && mTable.getType().equals("sync")) {
            mTypeCode = 1;
            iconStream.setVisibility(View.GONE);
            updateMenusByRights();
        }

        // When several sub_table_area layout fields exist, the last one wins. For example, layout
        // fields [A, S1, B, S2] lead to a request for S2 only.
        boolean hasSubTable = false;
        LayoutField subTableArea = null;
        if (mTable.getLayoutFields() != null && !mTable.getLayoutFields().isEmpty()) {
            List<LayoutField> layoutFields = mTable.getLayoutFields();
            for (int i = 0; i < layoutFields.size(); i++) {
                if (layoutFields.get(i).getType().name().equals("sub_table_area")) {//子表
                    subTableArea = layoutFields.get(i);
                    hasSubTable = true;
                }
            }
        }

        if (hasSubTable) {
            requestSubTables(subTableArea);
        } else {
            mRequestAppIsDone = true;
            if (mRequestItemIsDone) {
                generateItemUI();
            }
            initFieldLayoutMiniumHeight();
            initCommentFragment(mTable.getTableId(), String.valueOf(mItemId), String.valueOf(mSpaceId));
        }
    }


    private int fieldLayoutMiniumHeight;

    /**
     * Waits for a layout pass that gives the field layout a non-zero height, then sets its minimum
     * height to the screen height minus 166dp and removes the listener. For example, if 166dp is
     * 498px on a 1920px screen, the minimum becomes 1422px.
     */
    private void initFieldLayoutMiniumHeight() {
        mFieldLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredHeight = mFieldLayout.getMeasuredHeight();
                if (measuredHeight > 0) {
                    LogUtil.d(TAG, "onGlobalLayout: .mesaruheight= " + measuredHeight);
                    fieldLayoutMiniumHeight = HBUtils.getScreenHeight(ItemActivity.this) - HBUtils.dipToPx(166);
                    mFieldLayout.setMinimumHeight(fieldLayoutMiniumHeight);
                    mFieldLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Expects at least three responses in the order item, followers, stream. A failed follower
     * response leaves mFollowers null, and the header then shows the default label. A failed item
     * or stream response turns the screen into the error view.
     */
    private void parseRequestItemFinished(MultiResponse object) {
        List<MultiResponse.SingleResponse> responses = object.getResponses();
        MultiResponse.SingleResponse itemResponse = responses.get(0);
        MultiResponse.SingleResponse followResponse = responses.get(1);
        MultiResponse.SingleResponse streamResponse = responses.get(2);

        boolean successCode = true;

        String errorMessage = null;

        String body;
        if (itemResponse.getCode() == HttpURLConnection.HTTP_OK) {
            body = itemResponse.getBody().getJsonString();
            mItem = JsonParser.fromJson(body, Item.class);

            // When the table id was not known, it comes from the item. The table is then
            // requested, unless it is the parent table, in which case the screen finishes.
            if (mAppId == 0) {
                mAppId = mItem.getTableId();

                if (mAppId != 0 && mAppId == mParentTableId) {

                    finishSelfAndParent();
                    return;
                }

                requestApp();
            }

            if (followResponse.getCode() == HttpURLConnection.HTTP_OK) {
                body = followResponse.getBody().getJsonString();
                mFollowers = JsonParser.fromJson(body, Followers.class);
            }
        } else {
            successCode = false;
            body = itemResponse.getBody().getJsonString();
            SingleRequestError singleRequestError = JsonParser.fromJson(body, SingleRequestError.class);
            errorMessage = singleRequestError.getMessage();
        }

        if (streamResponse.getCode() == HttpURLConnection.HTTP_OK) {
            body = streamResponse.getBody().getJsonString();
            List<ItemStream> streams = Arrays.asList(JsonParser.fromJson(body, ItemStream[].class));

            if (!HBUtils.isEmpty(streams)) {

                ArrayList<ItemStream> itemStreams = new ArrayList<>(streams);
                if (itemStreams.size() > PAGE_SIZE) {
                    itemStreams.remove(itemStreams.size() - 1);
                }
            }

        } else {
            successCode = false;
            body = itemResponse.getBody().getJsonString();
            SingleRequestError singleRequestError = JsonParser.fromJson(body, SingleRequestError.class);
            errorMessage = singleRequestError.getMessage();
        }

        LogUtil.d(TAG, "parseRequestItemFinished: successCode = " + successCode);
        // On success, the menus get the item's rights before generateItemUI runs, because
        // mEditable is set while the rights are applied.
        if (successCode) {
            updateMenusByRights();
            mRequestItemIsDone = true;
            if (mRequestAppIsDone) {
                generateItemUI();
            }
        } else {
            setEmptyView(errorMessage, "&#xe62c");
            mCommentBar.setVisibility(View.GONE);
        }

    }

    /**
     * 处理单独请求返回的 item
     *
     * @param object
     */
    private void parseRequestItemFinished(Item object) {
        // Used for bi tables. There is no follower or stream data, so mFollowers stays null.
        mItem = object;

        if (mAppId == 0) {
            mAppId = mItem.getTableId();

            if (mAppId != 0 && mAppId == mParentTableId) {

                finishSelfAndParent();
                return;
            }

            requestApp();

        }
        updateMenusByRights();
        mRequestItemIsDone = true;
        if (mRequestAppIsDone) {
            generateItemUI();

        }
    }

    private void generateHeader() {
        // Newlines in the title become spaces so the toolbar shows it on one line.
        String title = mItem.getTitle().replace('\n', ' ');
        setTitle(title);

        // Sync and bi tables show the table's last sync time in the user row and hide the follower
        // arrow. Normal tables show the creator, the creation date and the follower count.
        if (mTypeCode > 0) {

            mCreatedUser.setText(getString(R.string.last_sync_time) + HBUtils.convertTimeStampToDateTime(HBUtils.conertTimeToTimeStamp(mTable.getLast_sync_on())));
            mCreatedUser.setTextColor(getResources().getColor(R.color.item_content_light));
            mFollowerArrow.setVisibility(View.GONE);
        } else {

            if (mItem.getCreatedBy() != null)
                mCreatedUser.setText(mItem.getCreatedBy().getName());

            mCreatedDate.setText(getString(R.string.item_create_time) + HBUtils.getDateSub(HBUtils.conertTimeToTimeStamp(mItem.getCreatedOn()), TimeStyle.TIMEC));

            // A null follower result or a total of 0 shows the default label instead of a count.
            if (mFollowers == null || mFollowers.getTotal() == 0)
                mFollowerNumber.setText("关注人");
            else {
                mFollowerNumber.setText(String.valueOf(mFollowers.getTotal()) + TEXT_FOLLOWER_NUMBER);

            }


        }
    }

    /**
     * First merges the item's values into the table's fields: each item field's values are
     * appended to the first table field with the same id, and item fields with no match are
     * skipped.
     */
    private void generateItemUI() {
        setHidenEmptyView();
        generateHeader();
        List<Field> itemFields = mItem.getFields();
        List<Field> appFields = mTable.getFields();
        int i;
        for (i = 0; i < itemFields.size(); i++) {
            Field itemField = itemFields.get(i);
            for (int j = 0; j < appFields.size(); j++) {
                if (appFields.get(j).getFieldId() == itemField.getFieldId()) {
                    Field appField = appFields.get(j);
                    int count = itemField.valuesCount();
                    for (int k = 0; k < count; k++) {
                        appField.addValue(itemField.getValue(k));
                    }
                    break;
                }
            }
        }

        // The display order follows the table's filtering field layout. Each id can add a table
        // field, a layout field with that id, or both.
        List<Field> fieldLayoutFields = new ArrayList<>();

        // Normal tables apply per-field permissions. A field is shown only if its id is in the
        // allowed-view list, and a null list hides every field.
        if (mTypeCode < 1) {
            List<String> fieldLayout = mTable.getFilteringFieldLayout();
            List<LayoutField> layoutFields = mTable.getLayoutFields();
            List<Long> allowViewFieldsIds = mItem.getPermissionFieldIds().getAllowViewFieldIds();
            List<Long> allowUpdateFieldIds = mItem.getPermissionFieldIds().getAllowUpdateFieldIds();
            List<Long> allowLockFieldIds = mItem.getPermissionFieldIds().getAllowLockFieldIds();
            List<Long> lockfieldIds = mItem.getLockFieldIds();
            //是否有查看该字段的权限

            for (i = 0; i < fieldLayout.size(); i++) {
                // Entries must be numeric strings; Long.parseLong throws NumberFormatException
                // otherwise.
                long fieldId = Long.parseLong(fieldLayout.get(i));
                boolean allowView = false;
                if (allowViewFieldsIds != null) {
                    for (int a = 0; a < allowViewFieldsIds.size(); a++) {
                        if (fieldId == allowViewFieldsIds.get(a)) {
                            allowView = true;
                            break;
                        }
                    }
                }
                // For example, with fieldLayout ["12","40"] and allowed-view [12], only field 12
                // is shown. If 12 is in allowed-update but lock-all is off and 12 is not a locked
                // id, it gets allowUpdate true and lock false.
                if (allowView) {
                    boolean allowUpdate = false;
                    boolean allowLock = false;
                    boolean lock = false;
                    if (allowUpdateFieldIds != null) {
                        allowUpdate = allowUpdateFieldIds.contains(fieldId);
                    }

                    if (allowLockFieldIds != null) {
                        allowLock = allowLockFieldIds.contains(fieldId);
                    }

                    // Lock-all overrides the per-field lock list.
                    if (mItem.isLockAll()) {
                        lock = true;
                    } else if (lockfieldIds != null && lockfieldIds.size() > 0) {
                        lock = lockfieldIds.contains(fieldId);
                    }

                    for (int j = 0; j < appFields.size(); j++) {
                        if (fieldId == appFields.get(j).getFieldId()) {
                            appFields.get(j).setAllow_update(allowUpdate);
                            appFields.get(j).setLockValue(lock);
                            appFields.get(j).setAllowLock(allowLock);
                            fieldLayoutFields.add(appFields.get(j));
                            break;
                        }
                    }
                    for (int j = 0; j < layoutFields.size(); j++) {
                        if (String.valueOf(fieldId).equals(layoutFields.get(j).getLayoutFieldId())) {
                            layoutFields.get(j).setAllow_update(allowUpdate);
                            layoutFields.get(j).setAllowLock(allowLock);
                            layoutFields.get(j).setLockValue(lock);
                            fieldLayoutFields.add(layoutFields.get(j));
                            break;
                        }
                    }
                }
            }

        } else {
            // Sync and bi tables show every field in the layout order, with no permission flags
            // set.
            List<String> fieldLayout = mTable.getFilteringFieldLayout();
            List<LayoutField> layoutFields = mTable.getLayoutFields();
            for (i = 0; i < fieldLayout.size(); i++) {
                long fieldId = Long.parseLong(fieldLayout.get(i));
                for (int j = 0; j < appFields.size(); j++) {
                    if (fieldId == appFields.get(j).getFieldId()) {

                        fieldLayoutFields.add(appFields.get(j));
                        break;
                    }
                }
                for (int j = 0; j < layoutFields.size(); j++) {
                    if (String.valueOf(fieldId).equals(layoutFields.get(j).getLayoutFieldId())) {
                        fieldLayoutFields.add(layoutFields.get(j));
                        break;
                    }
                }
            }
        }


        // A relation field configured as "single" receives the table fields attached to it, as
        // found by findRelationshipFieldsApp.
        for (i = 0; i < fieldLayoutFields.size(); i++) {
            if (fieldLayoutFields.get(i).getType() == Field.Type.relation) {
                RelationshipConfiguration configuration = (RelationshipConfiguration) fieldLayoutFields.get(i).getConfiguration();

                if (configuration.getType().equals("single")) {
                    ((RelationshipField) fieldLayoutFields.get(i)).setRelationship_fields(findRelationshipFieldsApp(appFields, fieldLayoutFields.get(i).getFieldId()));
                }
            }
        }

        mItemFieldCreator = new ItemFieldCreator(ItemActivity.this, mFieldLayout, fieldLayoutFields);
        mItemFieldCreator.setSpaceId(mTable.getSpaceId());
        mItemFieldCreator.setSubTables(mTable, mSubTableItems, mItemId, mItem.getTitle());
        // Editing is offered only for normal tables whose item rights include "update".
        mItemFieldCreator.setEditable(mEditable && mTypeCode == 0);
        mItemFieldCreator.setParentTableId(mParentTableId);
        mItemFieldCreator.setTypeCode(mTypeCode);
        mItemFieldCreator.setBundle(mBundle);
        mItemFieldCreator.generatorUI();
        setHidenEmptyView();

        mScrollView.setVisibility(View.VISIBLE);

        // Bi tables never show the comment bar.
        if (mTypeCode < 2) {
            mCommentBar.setVisibility(View.VISIBLE);
        } else {
            mCommentBar.setVisibility(View.GONE);
        }

    }

    /**
     * Collects the table fields that are attach fields whose attached relation field id equals the
     * given id. Returns an empty list when there are none.
     */
    private List<Field> findRelationshipFieldsApp(List<Field> fieldsApp, long singleRelationshipFieldId) {
        List<Field> singleRelationshipField = new ArrayList<>();

        for (int j = 0; j < fieldsApp.size(); j++) {
            Field field_app = fieldsApp.get(j);

            if (field_app.is_attach_field() && field_app.getAttach_relation_field().getField_id() == singleRelationshipFieldId) {
                singleRelationshipField.add(field_app);
            }
        }
        return singleRelationshipField;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getCurrentFocus();
        if (resultCode != RESULT_CANCELED) {
            // A single edited field is shown at once and then saved through commit. If the save
            // fails, commit rebuilds the fields from the last saved item.
            if (ItemEditActivity.ITEM_FIELD_UPDATE_REQUEST == requestCode) {
                if (resultCode == RESULT_OK) {
                    Field modifyField = (Field) data.getSerializableExtra(PARAM_FIELD_UPDATE);
                    mItemFieldCreator.updateField(modifyField);
                    commit(modifyField, null);
                }
            } else if (ItemFollowersActivity.REQUEST_CODE == requestCode) {
                if (resultCode == RESULT_OK) {
                    // The followers screen returns the new total and this user's follow state; the
                    // count label is replaced directly rather than reloaded.
                    int follow = data.getIntExtra(PARAM_KEY_FOLLOW, 0);
                    boolean followed = data.getBooleanExtra(PARAM_KEY_FOLLOWED, false);
                    mItem.setFollowed(followed);
                    mFollowerNumber.setText(String.valueOf(follow) + TEXT_FOLLOWER_NUMBER);
                    if (followed) {
                        EventLogAgent.insertEventLog("v4_item_follower_select", String.valueOf(mTable.getSpaceId()), String.valueOf(mAppId));
                        ToastUtil.showToast(this, "关注成功", Toast.LENGTH_LONG);
                    } else {
                        EventLogAgent.insertEventLog("v4_item_follower_unselect", String.valueOf(mTable.getSpaceId()), String.valueOf(mAppId));

                        ToastUtil.showToast(this, "已取消关注", Toast.LENGTH_LONG);
                    }
                }
            } else if (REQUEST_EDIT == requestCode) {
                if (resultCode == RESULT_OK) {
                    // If the table is not loaded yet, it is fetched before the fields are rebuilt
                    // from the returned item. Either way the screen is marked modified.
                    Item item = (Item) data.getSerializableExtra(EXTRA_APP);
                    if (mTable == null) {
                        requestUdpateTable(item);
                    }else {
                        updateFields(item);
                    }

                    setItemChanged();
                }
            } else if (requestCode == REQUSET_CODE_CHOICE_USER) {
                // Picked users are turned into mention tags. isInput tells insertUsers whether an
                // "@" typed in the box must be dropped first.
                UserField modifyField = (UserField) data.getSerializableExtra(PARAM_USER_CHOICE);
                boolean isInput = data.getBooleanExtra(PARAM_IS_INPUT, false);
                insertUsers(modifyField, isInput);

            } else if (ItemEditActivity.ITEM_FIELD_SUBTABLE_UPDATE_REQUEST == requestCode) {
                if (resultCode == RESULT_OK) {
                    // Passes the subtable's layout field id and the filter count it returned to
                    // the field creator.
                    String layoutFieldId = data.getStringExtra("layout_field_id");
                    int number = data.getIntExtra("filter_number", 0);
                    mItemFieldCreator.updateSubTable(layoutFieldId, number);
                }
            } else if (REQUSET_CODE_OPEN_ITEM == requestCode) {
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            }


        }
    }

    /**
     * Sends only what the field creator reports as changed. When it returns null, no request is
     * made. On success the returned item replaces mItem and the screen is marked modified. On
     * failure the error is shown and the fields are rebuilt from mItem, the last saved item.
     */
    public void commit(final Field modifyField, final String alert) {
        Item.PushFieldData pushable = mItemFieldCreator.getChangedView(modifyField);
        if (pushable != null) {
            // The cached callback is left empty, so only the server's saved item replaces mItem.
            Bratelin.itemHelper.updateItemFieldValue(String.valueOf(mItemId), pushable, new DataLoaderCallback<Item>() {
                @Override
                public void onLoadCacheFinished(Item object) {
                }

                @Override
                public void onLoadDataFinished(Item object) {
                    mItem = object;
                    setItemChanged();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    ToastUtil.showToast(ItemActivity.this, e.getMessage(), Toast.LENGTH_LONG);
                    updateFields(mItem);
                }
            });
        }

    }

    /**
     * Turns picked users into mention tags in the comment box. mChoiceUserMentions and mChoiceUserHtml
     * grow together, so index i in one always matches index i in the other.
     */
    private void insertUsers(UserField modifyField, boolean isInput) {
        int n = modifyField.valuesCount();
        if (n > 0) {
            // Rebuilds the box text so that earlier mentions come back as tags. The trimmed text
            // loses its last character (the "@" typed to open the picker, when that was the last
            // thing typed). Known mentions are searched for in order, each in the text left after
            // the previous match. For example, "hi @Ann x@" with mentions ["@Ann"] gives "hi @Ann
            // x", so "hi " is appended, "@Ann" becomes a tag and " x" is appended.
            if (isInput) {
                String mEditStr = commentEdit.getText().toString().trim();
                if (!mEditStr.isEmpty()) {
                    mEditStr = mEditStr.substring(0, mEditStr.length() - 1);
                    commentEdit.setText("");
                    if (mChoiceUserMentions.size() > 0) {
                        for (String user : mChoiceUserMentions) {
                            int index = mEditStr.indexOf(user);
                            if (index == 0) {
                                commentEdit.setTitleTag(user);
                            } else if (index > 0) {
                                commentEdit.append(mEditStr.substring(0, index));
                                commentEdit.setTitleTag(user);
                            }
                            // A mention that is not found in the remaining text is skipped, and
                            // the search moves on to the next one.
                            if (index < 0) {
                                continue;
                            }
                            // When a mention reaches the end of the text, nothing is left to
                            // append.
                            if (user.length() + index >= mEditStr.length()) {
                                mEditStr = "";
                                break;
                            }
                            mEditStr = mEditStr.substring(user.length() + index);
                        }

                        if (mEditStr.length() > 0) {
                            commentEdit.append(mEditStr);
                        }
                    } else {
                        commentEdit.append(mEditStr);
                    }

                }
            }

            // Each picked user adds an "@name" tag and its HTML form, built from
            // R.string.insert_user_comment with the user id and name. Repeats are allowed here;
            // commitComment removes duplicates.
            for (int i = 0; i < n; i++) {
                UserValue modifyValue = modifyField.getValue(i);
                String userCommentHtml = String.format(getResources().getString(R.string.insert_user_comment), String.valueOf(modifyValue.getUserId()), modifyValue.getName());
                String userComment = "@" + modifyValue.getName();
                mChoiceUserMentions.add(userComment);
                mChoiceUserHtml.add(userCommentHtml);
                commentEdit.setTitleTag(userComment);
            }
        }
    }

    /**
     * Set once from the scroll view's first layout.
     */
    private int mScrollViewHeight = 0;

    /**
     * Shows the edited item's title and rebuilds the field views. Values are cleared first as addValue
     * appends; otherwise old and new values would show together. No permission filtering is
     * applied here.
     */
    private void updateFields(Item item) {
        mItem = item;
        setTitle(mItem.getTitle().replace('\n', ' '));
        List<Field> itemFields = mItem.getFields();
        List<Field> appFields = mTable.getFields();
        int i;

        for (i = 0; i < appFields.size(); i++) {
            appFields.get(i).clearValues();
        }
        for (i = 0; i < itemFields.size(); i++) {
            Field itemField = itemFields.get(i);
            for (int j = 0; j < appFields.size(); j++) {
                if (appFields.get(j).getFieldId() == itemField.getFieldId()) {
                    Field appField = appFields.get(j);
                    int count = itemField.valuesCount();
                    for (int k = 0; k < count; k++) {
                        appField.addValue(itemField.getValue(k));
                    }
                    break;
                }
            }
        }

        List<String> fieldLayout = mTable.getFilteringFieldLayout();
        List<LayoutField> layoutFields = mTable.getLayoutFields();

        List<Field> fieldLayoutFields = new ArrayList<>();

        for (i = 0; i < fieldLayout.size(); i++) {
            long fieldId = Long.parseLong(fieldLayout.get(i));
            for (int j = 0; j < appFields.size(); j++) {
                if (fieldId == appFields.get(j).getFieldId()) {
                    fieldLayoutFields.add(appFields.get(j));
                    break;
                }
            }
            for (int j = 0; j < layoutFields.size(); j++) {
                if (String.valueOf(fieldId).equals(layoutFields.get(j).getLayoutFieldId())) {
                    fieldLayoutFields.add(layoutFields.get(j));
                    break;
                }
            }
        }
        for (i = 0; i < fieldLayoutFields.size(); i++) {
            if (fieldLayoutFields.get(i).getType() == Field.Type.relation) {
                RelationshipConfiguration configuration = (RelationshipConfiguration) fieldLayoutFields.get(i).getConfiguration();

                if (configuration.getType().equals("single")) {
                    ((RelationshipField) fieldLayoutFields.get(i)).setRelationship_fields(findRelationshipFieldsApp(appFields, fieldLayoutFields.get(i).getFieldId()));
                }
            }
        }


        // Old field views are removed before a new creator builds into the same layout; otherwise
        // the old and new views would appear together.
        mFieldLayout.removeAllViews();

        mItemFieldCreator = new ItemFieldCreator(ItemActivity.this, mFieldLayout, fieldLayoutFields);
        mItemFieldCreator.setSpaceId(mTable.getSpaceId());
        mItemFieldCreator.setSubTables(mTable, mSubTableItems, mItemId, mItem.getTitle());
        mItemFieldCreator.setEditable(mEditable && mTypeCode == 0);
        mItemFieldCreator.setTypeCode(mTypeCode);
        mItemFieldCreator.setParentTableId(mParentTableId);
        mItemFieldCreator.generatorUI();
    }

    /**
     * Only makes items visible, never hides a right-based one; onCreateOptionsMenu hides all three
     * first. Sync and bi tables get none of them. It needs mItem to be loaded whenever mTypeCode
     * is 0.
     */
    private void updateMenusByRights() {
        if (mMenu == null || mViewOnly) {
            return;
        }

        if (mTypeCode > 0) {
            mMenu.findItem(R.id.action_share).setVisible(false);
            mMenu.findItem(R.id.action_edit).setVisible(false);
            mMenu.findItem(R.id.action_delete).setVisible(false);
        } else {
            List<String> rights = mItem.getRights();
            for (int i = 0; i < rights.size(); i++) {
                if (rights.get(i).equals("update")) {
                    mEditable = true;
                    mMenu.findItem(R.id.action_edit).setVisible(true);
                } else if (rights.get(i).equals("delete")) {
                    mMenu.findItem(R.id.action_delete).setVisible(true);
                } else if (rights.get(i).equals("share")) {
                    mMenu.findItem(R.id.action_share).setVisible(true);
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.new_menu_item, menu);
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (mRequestAppIsDone && mRequestItemIsDone) {
            int id = item.getItemId();
            if (id == R.id.action_edit) {
                if (mTable != null) {
                    EventLogAgent.insertEventLog("v4_item_edit_select", String.valueOf(mSpaceId), String.valueOf(mAppId));
                    BigDataIntent.getInstance().put("BIG_DATA_EXTRA_APP", mTable);
                    BigDataIntent.getInstance().put("BIG_DATA_EXTRA_ITEM", mItem);
                    Intent intent = new Intent(this, ItemEditActivity.class);
                    startActivityForResult(intent, REQUEST_EDIT);
                }
            } else if (id == R.id.action_delete) {
                EventLogAgent.insertEventLog("v4_item_delete_click", String.valueOf(mSpaceId), String.valueOf(mAppId));
                alertDeleteItem();
            } else if (id == R.id.action_share) {

                // Trial users are asked to log in instead of being shown the share screen.
                if (AuthorizationManager.getInstance().isTrialUser()) {
                    showLoginDialog();
                } else{
                    showShareDialog();
                }
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.alert_menu_click_later), Toast.LENGTH_SHORT);
        }

        return true;
    }

    private void udpateShareMenuByRight() {
    }

    /**
     * Deletion runs only after the user confirms the dialog.
     */
    private void alertDeleteItem() {
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.Type.NORMAL);
        dialog.setTitle(getString(R.string.item_delete_title));
        dialog.setMessage(getString(R.string.item_delete_content));
        dialog.setNegativeButtonText(getString(R.string.cancel));
        dialog.setPositiveButtonText(getString(R.string.confirm));
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                requestDeleteItem();
            }
        });
        dialog.show();
    }

    /**
     * On success, widgets are notified, RESULT_DELETE is returned and the screen closes. On
     * failure, the progress dialog closes and the error is shown while the screen stays.
     */
    private void requestDeleteItem() {
        final ProgressDialog progressDialog = DialogUtils.newProgressDialog(this, "正在删除");

        Bratelin.itemHelper.deleteItem(String.valueOf(mItemId), new DataLoaderCallback<Void>() {
            @Override
            public void onLoadCacheFinished(Void object) {

            }

            @Override
            public void onLoadDataFinished(Void object) {
                WidgetDataChange.getInstance().notifyUpdate(mItem);
                progressDialog.dismiss();
                setResult(RESULT_DELETE);
                finish();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                progressDialog.dismiss();
                ToastUtil.showToast(ItemActivity.this, e.getMessage(), Toast.LENGTH_LONG);

            }
        });

    }

    private void showLoginDialog() {
        LoginDialogUtils.showLoginDialog(this, R.string.dialog_message_trial_login_share_item, true);
    }

    private void showShareDialog() {
        ItemShareActivity.start(this, mTable.getTableId(), (int) mItemId, mItem);
    }

    /**
     * 创建 item 分享
     *
     * @param permission
     */
    private void createItemShare(Item.ShareData.PERMISSION permission) {

        Item.ShareData data = new Item.ShareData(permission.name);

        Bratelin.itemShareHelper.createItemShare(String.valueOf(mItemId), data, new DataLoaderCallback<Item.ItemShare>() {
            @Override
            public void onLoadCacheFinished(Item.ItemShare object) {

            }

            @Override
            public void onLoadDataFinished(Item.ItemShare object) {
                mItemShare = object;
                mWeiXinShareDialog.setStatus(WeiXinItemShareDialog.FINISHED);
                if (mItemShare != null) {
                    mSharedDialog.show();
                } else {
                    show(getString(R.string.error_get_share_url));
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                mWeiXinShareDialog.setStatus(WeiXinItemShareDialog.FINISHED);
                if (e != null) {
                    show(e.getMessage());
                }
            }
        });

    }

    /**
     * Closes the chooser, logs the tap and shares through the picked app.
     */
    private SharedDialog.SharedAppClickListener mSharedAppClickListener = new SharedDialog.SharedAppClickListener() {
        @Override
        public void onSharedAppClick(AdapterView<?> parent, View view, int position, SharedDialog.SharedApp sharedApp) {
            mSharedDialog.dismiss();
            insertEventLog("v4_item_list_wechat_share_form_item_view_all_click", String.valueOf(mSpaceId), String.valueOf(mAppId));

            share(sharedApp);
        }
    };

    /**
     * The title uses the current user's name, with an empty name when no user is known. The link
     * comes from mItemShare, which createItemShare sets before the chooser is shown.
     */
    private void share(SharedDialog.SharedApp sharedApp) {
        User mUser = ContactsManager2.getInstance().getUser();
        String userName = "";
        if(mUser != null){
            userName = mUser.getName();
        }
        String title = userName+" 邀请您查看这条数据";
        String content = mItem == null? "" : mItem.getTitle();
        LogUtil.d(TAG,"username = " + userName + ", title = " + title);
        new SharedHelper(this).shareItem(content, title, mItemShare.getUrl(), sharedApp);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.follower_number || v.getId() == R.id.follow_arrow) {

            Intent intent = new Intent(this, ItemFollowersActivity.class);
            intent.putExtra("spaceId", mTable.getSpaceId());
            intent.putExtra(ItemFollowersActivity.PARAM_KEY_ITEM_ID, String.valueOf(mItemId));
            intent.putExtra(ItemFollowersActivity.PARAM_KEY_FOLLOWED, mItem.isFollowed());
            intent.putExtra(ItemFollowersActivity.PARAM_KEY_CREATEBY_ID, mItem.getCreatedById());
            startActivityForResult(intent, ItemFollowersActivity.REQUEST_CODE);
        }
        if (v.getId() == commentMoreBtn.getId()) {
            insertEventLog("v4_item_comment_submit", String.valueOf(mSpaceId), String.valueOf(mAppId));
            KeyBoardUtils.hideKeyBoard(this);
            commitComment();
        } else if (v.getId() == mChoiceUser.getId()) {
            insertEventLog("v4_item_comment_at_button_click", String.valueOf(mSpaceId), String.valueOf(mAppId));
            choiceUser(false);
        } else if (v == iconComment) {
            insertEventLog("v4_item_view_toolbar_click_to_comment", String.valueOf(mSpaceId), String.valueOf(mAppId));
            // runOnUiThread on the UI thread runs the scroll at once.
            runOnUiThread(scrollToTopRunnable);
            if (mVerticalSlide.getCurrentPage() == 0) {
                mVerticalSlide.scrollToPage(1);
                changeToolBarNavigationIcon(0);
                if (mItemCommentAndStreamFragment != null)
                    mItemCommentAndStreamFragment.setCurrentTab(0);
            }
            showOrHideSubmitButton(true);
        } else if (v == iconStream) {
            insertEventLog("v4_item_view_toolbar_click_to_stream", String.valueOf(mSpaceId), String.valueOf(mAppId));
            if (mVerticalSlide.getCurrentPage() == 0) {
                mVerticalSlide.scrollToPage(1);
                changeToolBarNavigationIcon(0);
                if (mItemCommentAndStreamFragment != null)
                    mItemCommentAndStreamFragment.setCurrentTab(1);
            }
            showOrHideSubmitButton(true);
        }

    }

    private void commitComment() {
        String content = commentEdit.getText().toString().trim();
        // Duplicate mentions are dropped, keeping the first HTML for each text. Then every
        // occurrence of each "@name" in the content is replaced by its HTML. For example, mentions
        // ["@Ann","@Ann"] with content "hi @Ann" yield "hi " followed by one HTML tag.
        if (content.length() > 0) {
            if (mChoiceUserMentions.size() > 0) {
                List<String> mentions = new ArrayList<>();
                List<String> mentionHtmls = new ArrayList<>();
                int findex = 0;
                for (findex = 0; findex < mChoiceUserMentions.size(); findex++) {
                    if (!mentions.contains(mChoiceUserMentions.get(findex))) {
                        mentions.add(mChoiceUserMentions.get(findex));
                        mentionHtmls.add(mChoiceUserHtml.get(findex));
                    }
                }

                for (int index = 0; index < mentions.size(); index++) {
                    content = content.replace(mentions.get(index), mentionHtmls.get(index));
                }

            }
            // While the post is in flight, a spinner shows and the button text is blanked.
            mSubmitCommentLoading.setVisibility(View.VISIBLE);
            commentMoreBtn.setText("  ");

            Comment.Pushable pushable = new Comment.Pushable();
            pushable.setContent(content);

            Bratelin.commentHelper.postComments(String.valueOf(mItemId), pushable, new DataLoaderCallback<Comment>() {
                @Override
                public void onLoadCacheFinished(Comment object) {

                }

                @Override
                public void onLoadDataFinished(Comment object) {
                    // Mentions are forgotten only after a successful post; on failure the text and
                    // mentions stay, so the user can retry.
                    mChoiceUserMentions.clear();
                    mChoiceUserHtml.clear();
                    insertEventLog("v4_item_commit_text_submit", String.valueOf(mSpaceId), String.valueOf(mAppId));
                    setItemChanged();

                    mItemCommentAndStreamFragment.notifyUpdate();
                    // After 998 ms, the comment page is shown if it is not already, the button is
                    // restored, the box is cleared and the scroll view is scrolled down.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mVerticalSlide.getCurrentPage() != 1) {
                                mVerticalSlide.scrollToPage(1);
                            }
                            mSubmitCommentLoading.setVisibility(View.GONE);
                            commentMoreBtn.setText(mContext.getText(R.string.submit));
                            commentEdit.setText("");
                            runOnUiThread(scrollToTopRunnable);
                            showOrHideSubmitButton(true);
                        }
                    }, 998);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    mSubmitCommentLoading.setVisibility(View.GONE);
                    commentMoreBtn.setText(mContext.getText(R.string.submit));
                    show(e.getMessage());
                }
            });
        } else {
            ToastUtil.showToast(this, "不能递交空内容", Toast.LENGTH_LONG);
        }

    }

    /**
     * Scrolls mScrollView to its bottom with FOCUS_DOWN.
     */
    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }
    };

    private void setItemChanged() {
        if (!mHasModified) {
            mHasModified = true;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_item_detail;
    }


    @Override
    public void OnCommentAvatarClick(final User user) {
        LogUtil.d(TAG, "OnCommentAvatarClick: ");
        String commentContent = commentEdit.getText().toString();
        if (!commentContent.isEmpty()) {
            if (!mChoiceUserMentions.isEmpty() && mChoiceUserMentions.size() == 1 && mChoiceUserMentions.get(0).trim().equals(commentContent.trim())) {
                commentEdit.setText("");
            } else {
                return;
            }
        }
        UserField modifyField = new UserField("ChoiceUser");
        UserValue modifyValue = new UserValue();
        modifyValue.setUserId(user.getUserId());
        modifyValue.setName(user.getName());
        modifyField.addValue(modifyValue);

        insertUsers(modifyField, false);
        commentEdit.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        activityRootView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityRootView.removeOnLayoutChangeListener(this);
        LogUtil.d(TAG, "onPause: currentFocusedview= " + getCurrentFocus());
    }

    private boolean isKeyBoardShown = false;

    @Override
    public void onLayoutChange(View v, final int left, int top, int right, int bottom, final int oldLeft, int oldTop, final int oldRight, final int oldBottom) {
        // 根布局高度变化超过 keyHeight 视为键盘弹出或收起
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
            showOrHideSubmitButton(true);
            isKeyBoardShown = true;
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
            if (mVerticalSlide.getCurrentPage() == 0 && commentEdit.getText().length() == 0) {
                showOrHideSubmitButton(false);
            }
            isKeyBoardShown = false;
        }
    }

    /**
     * Showing swaps the comment and stream icons for the send area; for sync tables the stream
     * icon is left alone, as it is already gone. Hiding does nothing while the box holds text.
     */
    private void showOrHideSubmitButton(boolean show) {
        if (show) {
            if (mTypeCode == 1) {
                mCommentButtonBg.setVisibility(View.VISIBLE);
                iconComment.setVisibility(View.GONE);
            } else {
                mCommentButtonBg.setVisibility(View.VISIBLE);
                iconComment.setVisibility(View.GONE);
                iconStream.setVisibility(View.GONE);
            }
        } else {
            if (commentEdit.getText().length() == 0) {
                if (mTypeCode == 1) {
                    mCommentButtonBg.setVisibility(View.GONE);
                    iconComment.setVisibility(View.VISIBLE);
                } else {
                    mCommentButtonBg.setVisibility(View.GONE);
                    iconComment.setVisibility(View.VISIBLE);
                    iconStream.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setEmptyView(String content, String emptyIcon) {
        super.setEmptyView(content, emptyIcon);
        mCommentBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (mHasModified) {
            setResult(RESULT_MODIFIED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mArrowLeftAnimation != null) {
            mArrowLeftAnimation.cancel();
            mArrowLeftAnimation = null;
        }

        if (mArrowUpAnimation != null) {
            mArrowUpAnimation.cancel();
            mArrowUpAnimation = null;
        }

        if (mDragArrowUpAnimation != null) {
            mDragArrowUpAnimation.cancel();
            mDragArrowUpAnimation = null;
        }

        if (mDragArrowDownAnimation != null) {
            mDragArrowDownAnimation.cancel();
            mDragArrowDownAnimation = null;
        }
    }


    /**
     * Message 0 (drag past the threshold) changes the tip and rotates the arrow up when that
     * rotation is idle and allowed. Message 1 (drag cancelled) changes the tip and rotates it back
     * down only after an up rotation has completed.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mDragTipTextView.setText(R.string.tip_item_pull_down_released);
                    if (!mDragArrowUpAnimation.isRunning() && !mDragArrowUpAnimation.isStarted() && isAnimationUpEnabled) {
                        mDragArrowUpAnimation.setDuration(DEFAULT_DURATION);
                        mDragArrowUpAnimation.start();
                    }


                    break;
                case 1:
                    mDragTipTextView.setText(R.string.tip_item_pull_down);
                    if (!isFirstViewDragCancel && !mDragArrowDownAnimation.isStarted() && !mDragArrowDownAnimation.isRunning()&&isAnimationDownEnabled) {

                        mDragArrowDownAnimation.setDuration(DEFAULT_DURATION);
                        mDragArrowDownAnimation.start();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reaching the comment page switches the tip, the arrow image, the send area and the toolbar
     * arrow. Returning to the field page reverses all of these.
     */
    private VerticalSlide.OnShowNextPageListener mOnShowNextPageListener = new VerticalSlide.OnShowNextPageListener() {
        @Override
        public void onShowNextPage() {
            LogUtil.d("tata", "onShowNextPage: ");
            insertEventLog("v4_item_view_scroll_pull_to_comment", String.valueOf(mSpaceId), String.valueOf(mAppId));

            mDragTipTextView.setText(R.string.tip_item_pull_down);
            mDragArrowImageView.setImageResource(R.drawable.ic_drag_up);

            showOrHideSubmitButton(true);
            changeToolBarNavigationIcon(UP);
        }

        @Override
        public void onShowFirstPage() {
            LogUtil.d(TAG, "onShowFirstPage: ");

            mDragTipTextView.setText(R.string.tip_item_pull_up);
            showOrHideSubmitButton(false);

            changeToolBarNavigationIcon(LEFT);
        }


        @Override
        public void onDragIdled() {
            LogUtil.d(TAG, "onDragIdled: ");
            if (mDragArrowUpAnimation != null) {
                mDragArrowUpAnimation.cancel();
            }
            if (mDragArrowDownAnimation != null) {
                mDragArrowDownAnimation.setDuration(0);
                mDragArrowDownAnimation.start();
            }
        }
    };


    /**
     * The view-only and view-and-update choices create a share with that permission. The partial
     * choice closes the dialog and opens ShareDataActivity with the table id, item id, title and
     * update flag.
     */
    private WeiXinItemShareDialog.OnShareDataItemClickListener onShareDataItemCLickListener = new WeiXinItemShareDialog.OnShareDataItemClickListener() {

        @Override
        public void onLookOnlyItemClick(View v) {


            insertEventLog("v4_item_share_permission_only_look", String.valueOf(mSpaceId), String.valueOf(mAppId));

            createItemShare(Item.ShareData.PERMISSION.VIEW_ALL);
        }

        @Override
        public void onLookAndUpdateItemClick(View v) {
            insertEventLog("v4_item_share_permission_look_and_update", String.valueOf(mSpaceId), String.valueOf(mAppId));

            createItemShare(Item.ShareData.PERMISSION.VIEW_UPDATE_ALL);

        }

        @Override
        public void onLookAndUpdatePartItemClick(final View v, final boolean allowUpdate) {

            insertEventLog("v4_item_share_permission_update_part", String.valueOf(mSpaceId), String.valueOf(mAppId));

            mWeiXinShareDialog.setStatus(WeiXinItemShareDialog.FINISHED);

            Intent intent = new Intent();
            intent.setClass(ItemActivity.this, ShareDataActivity.class);
            intent.putExtra("EXTRA_KEY_APP_ID", mAppId);
            intent.putExtra("EXTRA_KEY_ITEM_ID", String.valueOf(mItemId));
            intent.putExtra("EXTRA_KEY_ITEM_TITLE",mItem.getTitle());
            intent.putExtra("EXTRA_KEY_ITEM_ALLOW_UPDATE",allowUpdate);
            startActivity(intent);


        }
    };


    /**
     * Stores both ids as ints, matching the getIntExtra reads in parseIntent. No parent table id
     * is set, so it stays 0.
     */
    public static void start(Context context, int tableId, int itemId) {
        Intent intent = new Intent(context, ItemActivity.class);
        intent.putExtra(EXTRA_APP_ID, tableId);
        intent.putExtra(EXTRA_ITEM_VIEW_TYPE, true);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        context.startActivity(intent);
    }
}
