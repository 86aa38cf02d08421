/*
 * Shows one item's detail screen. It starts the app-definition request and the item-page request
 * (item, followers, stream) side by side, and only once both completion flags are set does it
 * merge the item's values into the app's field definitions and build the field views in layout
 * order. A two-page vertical slide holds the fields above and the comment/stream fragment below.
 * Page changes drive the toolbar arrow rotation, the drag tip text, and whether the submit area or
 * the comment/stream icons show. Menu actions edit, delete or share the item, and mHasModified
 * turns into RESULT_MODIFIED when the screen closes.
 */
package com.bratelin.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.MultiResponse;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.fragments.item.BaseCommentFragment;
import com.bratelin.fragments.item.ItemCommentAndStreamFragment;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.App;
import com.bratelin.model2.Comment;
import com.bratelin.model2.Followers;
import com.bratelin.model2.Item;
import com.bratelin.model2.ItemStream;
import com.bratelin.model2.SingleRequestError;
import com.bratelin.model2.User;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.KeyBoardUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.CustomEditTextView;
import com.bratelin.view.DialogUtils;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.fieldviewshow.ItemFieldCreator;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.bratelin.view.verticalslide.VerticalSlide;
import com.bratelin.view.verticalslide.vertical.VerticalScrollView;
import com.bratelin.view.wxshare.WeiXinItemShareDialog;
import com.bratelin.wxapi.WeiXinShareUtils;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for the header and footer views, as the avatar delegate for the
 * comment fragment, and as the layout-change listener on the root view, which is how it detects
 * the soft keyboard.
 */
public class ItemActivityNewActivity extends BaseActivity implements View.OnClickListener, BaseCommentFragment.OnCommentAvatarDelegate,
        View.OnLayoutChangeListener {

    /**
     * Suffix appended to the follower total in the header and after a followers result, so a total
     * of 3 is shown as "3人关注".
     */
    private final String         TEXT_FOLLOWER_NUMBER = "人关注";
    public static final String   EXTRA_ITEM_ID        = "EXTRA_ITEM_ID";
    public static final String   EXTRA_APP_ID         = "EXTRA_APP_ID";
    /**
     * Besides naming the app extra, this key is used to read the edited Item back out of the
     * REQUEST_EDIT result in onActivityResult.
     */
    public static final String   EXTRA_APP            = "EXTRA_APP";
    public static int            ITEM_FIELD_UPDATE_REQUEST = 500;

    public static final String   EXTRA_ITEM_VIEW_TYPE = "EXTRA_ITEM_VIEW_TYPE";
    /**
     * When this extra is true, updateMenusByRights returns before revealing the share, edit or
     * delete actions.
     */
    public static final String   PARAM_KEY_VIEW_ONLY  = "VIEW_ONLY";

    /**
     * Duration in milliseconds of each 180-degree flip of the drag arrow; onDragIdled temporarily
     * sets the down flip to 0.
     */
    private static final long    DEFAULT_DURATION     = 350L;

    private Context              mContext;
    private App                  mApp;
    private Item                 mItem;
    /**
     * Read from the intent; stays 0 when the extra is missing.
     */
    public long                  mItemId;
    /**
     * A value of 0 means the app is not yet known; parseRequestItemFinished then takes the id from
     * the parsed item and requests the app.
     */
    public long                  mAppId;
    /**
     * Copied from the loaded app; passed to the user chooser and to the comment fragment.
     */
    public int                   mSpaceId;
    /**
     * Parsed from the second sub-response only when that call returns 200; it stays null
     * otherwise, and generateHeader then hides the follower views.
     */
    private Followers            mFollowers;
    /**
     * Set in onCreateOptionsMenu; while it is null, updateMenusByRights does nothing.
     */
    private Menu                 mMenu;
    private int                  mItemViewStatus      = 0;
    /**
     * Becomes true when the item's rights include "update".
     */
    private boolean              mEditable            = false;
    private boolean              mViewOnly            = false;
    /**
     * Created on the first share tap and reused afterwards.
     */
    private WeiXinItemShareDialog mWeiXinShareDialog;

    // -----------------layout components
    private boolean              mViewType            = true;
    private TextView             mCreatedUser;
    private TextView             mCreatedDate;
    private TextView             mFollowerNumber;
    private TextView             mFollowerArrow;
    private LinearLayout         mFieldLayout;
    private RelativeLayout       mEmptyComment;
    /**
     * Recreated on every rebuild in generateItemUI and updateFields, so it always reflects the
     * latest field list.
     */
    private ItemFieldCreator     mItemFieldCreator;
    private TextView             mDragTipTextView;
    private ImageView            mDragArrowImageView;
    /**
     * Rotates the drag arrow from 0 to 180 degrees when a pull on the first page passes the
     * threshold.
     */
    private ObjectAnimator       mDragArrowUpAnimation;
    /**
     * Rotates the arrow from 180 to 360 degrees, which is visually back to the start, when the
     * pull is released or cancelled.
     */
    private ObjectAnimator       mDragArrowDownAnimation;

    private static final long DURATION_COMMENT_BAR = 350L;// 评论条显示和隐藏动画过程的毫秒数
    /**
     * 评论条当前是否显示
     */
    private boolean              isCommentBarShown    = true;

    private RelativeLayout       mCommentButtonBg;
    private CommonIconTextView   iconComment;
    private CommonIconTextView   iconStream;
    private CommonIconTextView   mChoiceUser;
    private CustomEditTextView   commentEdit;
    private TextView             commentMoreBtn;
    private ProgressBar          mSubmitCommentLoading;
    private VerticalScrollView   mScrollView;
    private VerticalSlide mVerticalSlide;
    private View                 mCommentBar;
    private ItemCommentAndStreamFragment mItemCommentAndStreamFragment;
    private static final int     REQUEST_EDIT         = 600;
    public static final String   PARAM_IS_INPUT       = "isInput";

    public final static int      RESULT_DELETE        = 601;
    public final static int      RESULT_MODIFIED      = 602;
    /**
     * Request code for ItemUserActivity; its result carries the chosen users and the isInput flag
     * back.
     */
    private static final int     REQUSET_CODE_CHOICE_USER = 1002;// 弹出人员选择框的requestCode
    // 两屏滚动视图的高度
    private int                  mScrollViewHeight;
    private List<String>         mChoiceUserMap       = new ArrayList<>();
    private List<String>         mChoiceUserHtml      = new ArrayList<>();
   
    /**
     * Set through setItemChanged after an edit or a posted comment; back navigation turns it into
     * RESULT_MODIFIED.
     */
    private boolean     mHasModified;// 当item的内容有变化时，将该字段标记为true，在activity结束时通知列表更新
    
    /**
     * The two flags make UI generation wait for both requests, whichever finishes first; the one
     * that finishes last calls generateItemUI.
     */
    private boolean mRequestAppIsDone; // 获取App信息请求完成的标志
    private boolean mRequestItemIsDone; // 获取Item信息请求完成的标志

    /**
     * Both comment-bar animators are created lazily on first use and then reused.
     */
    private ObjectAnimator       mCommentBarShowAnim  = null;
    private ObjectAnimator       mCommentBarHideAnim  = null;

   
    // 软件盘的监听
    private View activityRootView;
    // 屏幕高度
    private int screenHeight = 0;
    // 软件盘弹起后所占高度阀值
    private int keyHeight = 0;
    
    /**
     * Together with isAnimationDownEnabled this gates the drag arrow so that each direction flips
     * once per swing. The end listeners of the two animators toggle the flags.
     */
    private boolean isAnimationUpEnabled = true;
    /**
     * Direction codes passed to changeToolBarNavigationIcon and stored in mCurrentArrowDirection;
     * UP means the second page is showing.
     */
    public final static int LEFT = 1,UP = 0;
    private boolean isAnimationDownEnabled = true;
    
    //第一个页面下拉松手后的箭头动画状态记录变量
    private boolean isFirstViewDragCancel = true;
    
    /**
     * Filled in by a one-shot layout listener; the hide animation slides the bar down by this
     * amount.
     */
    private int mCommentBarHeight = 0;//评论条高度

    /**
     * The steps run in this order because requestNetData reads the ids that parseIntent fills in,
     * and the request callbacks write to the views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        mContext = getBaseContext();
        initWindowParams();
        parseIntent();
        initToolbar();
        initView();
        requestNetData();
    }

    /**
     * Caches the root view for keyboard detection in onResume and derives the keyboard threshold
     * from the screen height.
     */
    private void initWindowParams(){
        activityRootView = findViewById(R.id.root_layout);
        screenHeight = HBUtils.getScreenHeight(this);
        LogUtil.d(TAG,"屏幕高度="+screenHeight);
        keyHeight = screenHeight / 3;
    }

    /**
     * Both ids are read as int extras and widened into the long fields; a missing extra gives 0.
     */
    private void parseIntent() {
        mAppId = getIntent().getIntExtra(EXTRA_APP_ID, 0);
        mItemId = getIntent().getIntExtra(EXTRA_ITEM_ID, 0);
        mViewType = getIntent().getBooleanExtra(EXTRA_ITEM_VIEW_TYPE, true);
        mViewOnly = getIntent().getBooleanExtra(PARAM_KEY_VIEW_ONLY, false);

    }

    /**
     * The toolbar arrow animators are nulled so that changeToolBarNavigationIcon builds new ones.
     * The drag arrow animators are only cancelled, because initView created them once and the drag
     * listeners keep using the same instances.
     */
    @Override
    protected void onStop() {
        super.onStop();
       
        if(mArrowLeftAnimation != null){
            mArrowLeftAnimation.cancel();
            mArrowLeftAnimation = null;
        }
        if(mArrowUpAnimation != null){
            mArrowUpAnimation.cancel();
            mArrowUpAnimation = null;
        }
        if(mDragArrowUpAnimation != null){
            mDragArrowUpAnimation.cancel();
        }
        if(mDragArrowDownAnimation != null){
            mDragArrowDownAnimation.cancel();
        }
    }
    
    /**
     * Looks up the views, wires the listeners and animators, and shows the loading view until the
     * data arrives; generateItemUI hides it again with setHidenEmptyView.
     */
    private void initView() {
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
        mVerticalSlide = (VerticalSlide) this.findViewById(R.id.vertical_slide);
        mVerticalSlide.setOnShowNextPageListener(mOnShowNextPageListener);

        mDragArrowUpAnimation = ObjectAnimator.ofFloat(mDragArrowImageView, "rotation", 0, 180);
        mDragArrowDownAnimation = ObjectAnimator.ofFloat(mDragArrowImageView, "rotation", 180, 360);
        // When the up flip ends, the down flip becomes allowed, the up flip is blocked, and the
        // arrow is marked as flipped, so repeated threshold crossings during one drag do not
        // restart it.
        mDragArrowUpAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG,"onAnimation1End: ");
                isAnimationDownEnabled = true;
                isAnimationUpEnabled = false;
                isFirstViewDragCancel = false;
            }
        });
        // When the down flip ends, the up flip is allowed again and the down flip is blocked.
        mDragArrowDownAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtil.d(TAG,"onAnimation2End: ");
                isAnimationDownEnabled = false;
                isAnimationUpEnabled = true;
            }
        });

        mVerticalSlide.setOnFirstPageDragListener(new VerticalSlide.OnFirstPageDragListener() {

            @Override
            public void onFirstViewDragSucceed() {
                mDragTipTextView.setText(R.string.tip_item_pull_down_released);
                // The checks keep the flip from restarting while it is still running. Without
                // them, every drag event past the threshold would start it again.
                if(!mDragArrowUpAnimation.isRunning()  && !mDragArrowUpAnimation.isStarted() && isAnimationUpEnabled){
                    LogUtil.d(TAG,"onFirstViewDragSucceed: ");
                    mDragArrowUpAnimation.setDuration(DEFAULT_DURATION);
                    mDragArrowUpAnimation.start();
                }
            }

            @Override
            public void onFirstViewDragCancel() {
                mDragTipTextView.setText(R.string.tip_item_pull_down);
                // Runs the flip back only if an up flip has completed, none is in progress, and
                // the down direction is enabled.
                if(!isFirstViewDragCancel && !mDragArrowDownAnimation.isStarted() && !mDragArrowDownAnimation.isRunning() && isAnimationDownEnabled){
                    LogUtil.d(TAG,"onFirstViewDragCancel: ");
                    mDragArrowDownAnimation.setDuration(DEFAULT_DURATION);
                    mDragArrowDownAnimation.start();
                }
            }
        });
        
        // 评论界面之底部按钮栏
        mCommentBar = findViewById(R.id.item_chat_footer);
        // 布局完成后获取评论条高度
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
        // Watches the comment box. A single typed "@" at the end of the text opens the user
        // chooser in input mode; for example, typing "hi @" key by key triggers it, but pasting a
        // longer text ending in "@" does not, because count is then above 1.
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.toString().endsWith("@")) {
                    choiceUser(true);
                }
                // An emptied box turns the submit background back to the unselected colour. This
                // cast requires the submit area's background to be a GradientDrawable.
                if (s.toString().isEmpty()) {
                    GradientDrawable bgShape = (GradientDrawable) mCommentButtonBg.getBackground();
                    bgShape.setColor(getResources().getColor(R.color.send_comment_unselected));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // An edit that inserts at position 0, which includes the first character typed
                // into an empty box, turns the submit background to the active blue.
                if (start == 0 && after >= 1) {
                    GradientDrawable bgShape = (GradientDrawable) mCommentButtonBg.getBackground();
                    bgShape.setColor(getResources().getColor(R.color.default_blue));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentMoreBtn = (TextView) findViewById(R.id.footer_bar_comment_more);
        commentMoreBtn.setOnClickListener(this);
        mScrollView = (VerticalScrollView) findViewById(R.id.scrollView);
        // 获取2屏滚动视图的高度
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollViewHeight = mScrollView.getHeight();
                mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mSubmitCommentLoading = (ProgressBar) findViewById(R.id.submit_loading);
        mFieldLayout = (LinearLayout) findViewById(R.id.main_layout);
        mCreatedUser = (TextView) findViewById(R.id.user_name);
        mCreatedDate = (TextView) findViewById(R.id.date);
        mFollowerNumber = (TextView) findViewById(R.id.follower_number);
        mFollowerArrow = (TextView) findViewById(R.id.follow_arrow);
        // The arrow is drawn as a glyph from the app's shared icon typeface, so the typeface must
        // be set before the glyph text.
        mFollowerArrow.setTypeface(com.bratelin.base.App.getInstance().getCommnonTypeface());
        mFollowerArrow.setText(Html.fromHtml("&#xe618"));

        mChoiceUser.setOnClickListener(this);
        mFollowerNumber.setOnClickListener(this);
        mFollowerArrow.setOnClickListener(this);
        super.showLoadingView();
    }

    /**
     * While the keyboard is flagged as shown, any touch clears the comment focus and hides the
     * keyboard first. The touch is then still dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isKeyBoardShown && getCurrentFocus() != null && getCurrentFocus().getWindowToken() !=null) {
            commentEdit.clearFocus();
            KeyBoardUtils.hideKeyBoard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * isInput is true when the chooser was opened by a typed "@". It comes back in the result
     * extras and tells insertUsers to strip that "@" before inserting tags.
     */
    protected void choiceUser(boolean isInput) {
        Intent intent = new Intent(this, ItemUserActivity.class);
        intent.putExtra("choiceUser", true);
        intent.putExtra(PARAM_IS_INPUT, isInput);
        intent.putExtra("user_spaceid", mSpaceId);
        startActivityForResult(intent, REQUSET_CODE_CHOICE_USER);
    }

    /**
     * The fragment is only attached while the base activity reports it is running. Because replace
     * is used, a second call, for example when both the cache and the network callbacks deliver
     * the app, swaps in a fresh fragment instead of stacking a second one.
     */
    private void initCommentFragment(long mAppId, String mItemId, String spaceId) {
        LogUtil.d(TAG, "initCommentFragment: ");
        if(isRunning) {
            mItemCommentAndStreamFragment = ItemCommentAndStreamFragment.newInstance(mItemId, spaceId, String.valueOf(mAppId));
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_comment, mItemCommentAndStreamFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏评论条，用做独立调用
     */
    private void hideCommentBar() {
        if (isCommentBarShown) {
            if (mCommentBarHideAnim == null) {
                mCommentBarHideAnim = ObjectAnimator.ofFloat(mCommentBar, "translationY", mCommentBar.getY(), mCommentBar.getY()
                        + mCommentBarHeight).setDuration(DURATION_COMMENT_BAR);
            }
            if (!mCommentBarHideAnim.isRunning()) {
                mCommentBarHideAnim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        isCommentBarShown = false;
                    };
                });
                mCommentBarHideAnim.start();
            }
        }
    }

    /**
     * 显示评论条
     */
    private void showCommentBar() {
        if (!isCommentBarShown) {
            int screenHeight = HBUtils.getScreenHeight(this);
            if (mCommentBarShowAnim == null) {
                mCommentBarShowAnim = ObjectAnimator.ofFloat(mCommentBar, "translationY", screenHeight, 0).setDuration(
                        DURATION_COMMENT_BAR);

            }
            mCommentBarShowAnim.addListener(new AnimatorListenerAdapter() {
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
     * Sets up the toolbar's back arrow. When the second page is showing (arrow UP), a tap returns
     * to the first page and restores the icons instead of leaving. Otherwise it finishes, first
     * setting RESULT_MODIFIED if the item changed.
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
            public void onClick(View v) {
                if(mCurrentArrowDirection == UP){
                    changeToolBarNavigationIcon(LEFT);
                    mVerticalSlide.scrollToPage(0);
                    mDragTipTextView.setText(R.string.tip_item_pull_up);
                    showOrHideSubmitButton(false);
                }else{
                    if(mHasModified){
                        setResult(RESULT_MODIFIED);
                    }
                    finish();
                }
            }
        });
        setTitle("");
    }

    private ObjectAnimator mArrowLeftAnimation;
    private ObjectAnimator mArrowUpAnimation;
    private int mCurrentArrowDirection = LEFT;

    /**
     * Rotates the toolbar's first child, which is taken to be the navigation icon. UP turns it 0
     * to 90 degrees; LEFT turns it 90 to 360, a 270-degree turn that ends where it started. The
     * animators are cached until onStop clears them.
     */
    public void changeToolBarNavigationIcon(int direction) {

        mCurrentArrowDirection = direction;
        View v = getActionBarToolbar().getChildAt(0);
        switch (direction){
            case UP:
                if (mArrowUpAnimation == null) {
                    mArrowUpAnimation = ObjectAnimator.ofFloat(v, "rotation", 0, 90);
                }
                mArrowUpAnimation.start();

                break;
            case LEFT:
                if (mArrowLeftAnimation == null){
                    mArrowLeftAnimation = ObjectAnimator.ofFloat(v, "rotation", 90, 360);
                }
                mArrowLeftAnimation.start();
                break;
            default:
                break;
        }
    }

    private int mToolBarHeight = 0;

    /**
     * If the intent gave an app id, the app is fetched in parallel with the item page. Otherwise
     * the item response provides the id and starts the app request itself.
     */
    private void requestNetData() {
        if (mAppId != 0){
           requestApp();
        }
        requestItemPage();

    }

    /**
     * Both the cached and the network result go through requestAppFinished, so it can run twice
     * for one request. Any error replaces the content with the empty view and its message.
     */
    private void requestApp() {
        Bratelin.appHelper.getRealApp(mAppId,new DataLoaderCallback<App>() {
            @Override
            public void onLoadCacheFinished(App object) {
                requestAppFinished(object);
            }

            @Override
            public void onLoadDataFinished(App object) {
               requestAppFinished(object);
            }
        },new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                setEmptyView(e.getMessage(),"&#xe62c");
            }
        });

    }

    /**
     * Only the network result is handled; the cached MultiResponse is ignored, so the screen waits
     * for fresh item data.
     */
    private void requestItemPage() {
        Bratelin.multiRequestHelper.getItemPage(String.valueOf(mItemId), 21, new DataLoaderCallback<MultiResponse>() {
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
                setEmptyView(e.getMessage(),"&#xe62c");
            }
        });
    }

    /**
     * Stores the app and its space id and marks the app as loaded. The UI is built only if the
     * item page is already done; otherwise parseRequestItemFinished builds it later. The comment
     * fragment, field-layout height and comment bar are set up either way.
     */
    private void requestAppFinished(App app) {
        LogUtil.d(TAG, "requestAppFinished: ");
        mApp = app;
        mSpaceId = mApp.getSpaceId();
        mRequestAppIsDone = true;
        if (mRequestItemIsDone){
            generateItemUI();
        }
        initCommentFragment(mApp.getAppId(), String.valueOf(mItemId),String.valueOf(mSpaceId));
        initFieldLayoutMiniumHeight();
        mCommentBar.setVisibility(View.VISIBLE);
    }

    /**
     * 布局完成后为字段布局设置最小高度
     */
    private void initFieldLayoutMiniumHeight() {
        mFieldLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredHeight = mFieldLayout.getMeasuredHeight();
                if (measuredHeight > 0) {
                    LogUtil.d(TAG, "onGlobalLayout: .mesaruheight= " + measuredHeight);
                    int fieldLayoutMiniumHeight = HBUtils.getScreenHeight(ItemActivityNewActivity.this) - HBUtils.dipToPx(166);
                    mFieldLayout.setMinimumHeight(fieldLayoutMiniumHeight);
                    mFieldLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * The batched response is read by position: index 0 is the item, 1 the followers and 2 the
     * stream. Item or stream failure marks the page as failed and shows the empty view, while a
     * follower failure only leaves mFollowers null.
     */
    private void parseRequestItemFinished(MultiResponse object ) {


        List<MultiResponse.SingleResponse> responses = object.getResponses();
        MultiResponse.SingleResponse itemResponse = responses.get(0);
        MultiResponse.SingleResponse followResponse = responses.get(1);
        MultiResponse.SingleResponse streamResponse = responses.get(2);
        HBDebug.v("dev","parseRequestItemFinished :" + itemResponse.getCode());
        boolean successCode = true;
        String errorMessage = null;
        if(itemResponse.getCode() == 200){
            String itemJson = itemResponse.getBody().getJsonString();
            mItem = JsonParser.fromJson(itemJson, Item.class);
            // If the intent had no app id, it comes from the parsed item and the app request
            // starts now, so the app completion flag is set later by requestAppFinished.
            if (mAppId == 0){
                mAppId = mItem.getAppId();
                requestApp();
            }
            if (followResponse.getCode() == 200){
                String followBody = followResponse.getBody().getJsonString();
                mFollowers = JsonParser.fromJson(followBody,Followers.class);
            }

        }else {
            successCode = false;
            String  itemBody = itemResponse.getBody().getJsonString();
            SingleRequestError requestError = JsonParser.fromJson(itemBody,SingleRequestError.class);
             errorMessage = requestError.getMessage();
        }
        if (streamResponse.getCode() == 200){
            String streamBody = streamResponse.getBody().getJsonString();

            List<ItemStream> itemStreams = Arrays.asList(JsonParser.fromJson(streamBody, ItemStream[].class));
            if (!HBUtils.isEmpty(itemStreams)) {
                ArrayList<ItemStream> streamsCopy = new ArrayList<ItemStream>(itemStreams);
                if (streamsCopy.size() > PAGE_SIZE) {
                    streamsCopy.remove(streamsCopy.size() - 1);
                }
            }
            
        }else {
            successCode = false;
            String streamErrorBody = streamResponse.getBody().getJsonString();
            SingleRequestError requestError = JsonParser.fromJson(streamErrorBody,SingleRequestError.class);
            // If both the item and the stream call fail, this later assignment wins, so the
            // stream's error message is the one shown.
            errorMessage = requestError.getMessage();
        }

        // On success the menu is updated and the item flag is set; the UI is built here only if
        // the app has already arrived.
        if (successCode){
            updateMenusByRights();
            mRequestItemIsDone = true;
            if (mRequestAppIsDone){
                generateItemUI();
            }
        }else {
            setEmptyView(errorMessage,"&#xe62c");
        }
    }

    /**
     * Line breaks in the title become spaces, so "A\nB" shows as "A B". The follower count and
     * arrow are hidden when there are no followers or the followers call failed.
     */
    private void generateHeader() {
        String title = mItem.getTitle().replace('\n',' ');
        setTitle(title);
        mCreatedUser.setText(mItem.getCreatedBy().getName());
        mCreatedDate.setText(HBUtils.getDateSub(HBUtils.conertTimeToTimeStamp(mItem.getCreatedOn())));
        if (mFollowers == null||mFollowers.getTotal() == 0){
            mFollowerArrow.setVisibility(View.GONE);
            mFollowerNumber.setVisibility(View.GONE);
        }else {
            mFollowerNumber.setText(String.valueOf(mFollowers.getTotal()) + TEXT_FOLLOWER_NUMBER);
        }


    }

    /**
     * First copies each item field's values into the app field with the same id, clearing the old
     * values. App fields that have no counterpart in the item keep whatever values they held
     * before.
     */
    private void generateItemUI() {
        setHidenEmptyView();
        generateHeader();
        // 组装Fields
        List<Field> itemFields = mItem.getFields();
        List<Field> appFields = mApp.getFields();
        int i;
        for (i = 0; i < itemFields.size(); i++) {
            Field itemField = itemFields.get(i);
            for (int j = 0; j < appFields.size(); j++) {
                if (appFields.get(j).getFieldId() == itemField.getFieldId()) {
                    Field appField = appFields.get(j);
                    appField.clearValues();
                    int count = itemField.valuesCount();
                    for (int k = 0; k < count; k++) {
                        appField.addValue(itemField.getValue(k));
                    }
                    break;
                }
            }
        }
        // 生成UI

        List<String> fieldLayout = mApp.getFieldLayout();
        List<LayoutField> layoutFields = mApp.getLayoutFields();

        List<Field> fieldLayoutFields = new ArrayList<Field>();
        for (i = 0; i < fieldLayout.size(); i++) {
            int j;
            long fieldId = Long.parseLong(fieldLayout.get(i));
            for (j = 0; j < appFields.size(); j++) {
                if (fieldId == appFields.get(j).getFieldId()) {
                    fieldLayoutFields.add(appFields.get(j));
                    break;
                }
            }
            for (j = 0; j < layoutFields.size(); j++) {
                if (String.valueOf(fieldId).equals(layoutFields.get(j).getLayoutFieldId())) {
                    fieldLayoutFields.add(layoutFields.get(j));
                    break;
                }
            }
        }
        //为单向关联字段添加其附属字段
        for (i = 0; i < fieldLayoutFields.size(); i++ ){
            // Relation fields whose configuration type is "single" receive their attached app
            // fields. The casts assume every relation-type field is a RelationshipField with a
            // RelationshipConfiguration.
            if(fieldLayoutFields.get(i).getType()==Field.Type.relation){
                if(((RelationshipConfiguration) fieldLayoutFields.get(i).getConfiguration()).getType().equals("single")){
                	((RelationshipField) fieldLayoutFields.get(i))
                			.setRelationship_fields(findRelationshipFieldsApp(appFields,
                					fieldLayoutFields.get(i).getFieldId()));
                }
            }
        }
        // Old field views are removed before the creator builds new ones, so rebuilding does not
        // duplicate rows.
        mFieldLayout.removeAllViews();
        mItemFieldCreator = new ItemFieldCreator(this, mFieldLayout, fieldLayoutFields);
        mItemFieldCreator.setSpaceId(mApp.getSpaceId());
        mItemFieldCreator.generatorUI();

        setHidenEmptyView();
        mScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Collects, in app order, the app fields flagged as attached whose attached relation points to
     * the given field id. It returns an empty list when there are none.
     */
    private List<Field> findRelationshipFieldsApp(List<Field> appFields,
    		long singleRelationshipFieldId) {

    	List<Field> singleRelationshipField = new ArrayList<Field>();

        for (int j = 0; j < appFields.size(); j++) {
        	Field appField = appFields.get(j);
        	if( appField.is_attach_field() && (appField.getAttach_relation_field().getField_id() == singleRelationshipFieldId)){
        		singleRelationshipField.add(appField);
        	}
        }
        return singleRelationshipField;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HBDebug.v("dev","requestCode:"+requestCode+" resultCode:"+resultCode);
        // A result code of 0 equals RESULT_CANCELED, so cancelled results of any request return
        // here before the data intent is read.
        if (resultCode == 0) {
            return;
        }
        if (ItemFollowersActivity.REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {

                // The followers screen returns the new follower total and the user's followed
                // state. Both are applied locally without reloading the item.
                int follow = data.getIntExtra("follow", 0);
                boolean followed = data.getBooleanExtra("followed", false);
                mItem.setFollowed(followed);
                mFollowerNumber.setText(String.valueOf(follow) + TEXT_FOLLOWER_NUMBER);
                if (followed) {
                    EventLogAgent.insertEventLog("v4_item_follower_select", String.valueOf(mApp.getSpaceId()),
                            String.valueOf(mAppId));
                    ToastUtil.showToast(this, "关注成功", Toast.LENGTH_LONG);
                } else {
                    EventLogAgent.insertEventLog("v4_item_follower_unselect", String.valueOf(mApp.getSpaceId()),
                            String.valueOf(mAppId));
                    ToastUtil.showToast(this, "已取消关注", Toast.LENGTH_LONG);
                }
            }
        } else if (REQUEST_EDIT == requestCode) {
            if (resultCode == RESULT_OK) {
                // The edit screen returns the whole edited Item under the EXTRA_APP key. The
                // fields are rebuilt from it and the item is marked as changed.
                Item item = (Item) data.getSerializableExtra(EXTRA_APP);
                updateFields(item);
                setItemChanged();
            }
         } else if (requestCode == REQUSET_CODE_CHOICE_USER) {
             // The chooser result is handled for any non-cancel result code and reads the chosen
             // users plus the isInput flag that was sent out in choiceUser.
             UserField userField = (UserField) data.getSerializableExtra("userChoice");
             boolean mIsInput = data.getBooleanExtra(PARAM_IS_INPUT,false);
             insertUsers(userField, mIsInput);
         }
     }
    /**
     * 在文本框中插入用户选择列表
     * 
     * @param field
     * @param isInput
     */

     private void insertUsers(UserField field, boolean isInput) {
    	 	int count = field.valuesCount();
    	 	if(count > 0){
    	 		if (isInput) {
         			String comment = commentEdit.getText().toString().trim();
         			if (!comment.isEmpty()) {
         				comment = comment.substring(0,comment.length()-1);
         				commentEdit.setText("");
         				// Walks the known tags in list order. Text before each found tag is
         				// appended as plain text, the tag is re-inserted as a tag, and the rest of
         				// the text carries on. For example, "hi @Ann ok " with tag "@Ann" (index
         				// 3) appends "hi ", tags "@Ann" and leaves " ok ", which is appended after
         				// the loop.
         				if (mChoiceUserMap.size() > 0) {
         					for (String user : mChoiceUserMap) {
         						int index = comment.indexOf(user);
         						if (index == 0) {
         							commentEdit.setTitleTag(user);
         						} else if (index > 0) {
         							commentEdit.append(comment.substring(0, index));
         							commentEdit.setTitleTag(user);
         						}
         						if (index < 0) {
         							continue;
         						} else if((user.length() + index) >= comment.length()){
             						comment = "";
             						break;
             					}else{
             						comment = comment.substring(user.length() + index);
             					}
         					}
         					if (comment.length() > 0) {
         						commentEdit.append(comment);
         					}
         				} else {
         					commentEdit.append(comment);
         				}
         			}
    	 	}
    	 	// Each chosen user is formatted into the markup string resource using its user id and
    	 	// name. The visible "@Name" tag and the markup are appended at the same index of the
    	 	// two parallel lists, and the tag goes into the box.
    	 	for(int i=0;i<count;i++){
    	 		UserValue userValue = field.getValue(i);
    	 		HBDebug.v("dev","userValue:"+userValue.getUserId()+" "+userValue.getName()+" isInput:"+isInput);
    	 		String userStr = String.format(getResources().getString(R.string.insert_user_comment),
    	                     String.valueOf(userValue.getUserId()), userValue.getName());
    	 		HBDebug.v("dev","userValue:"+getResources().getString(R.string.insert_user_comment)+" "+userStr);
        	 	String tag = "@" + userValue.getName();
                mChoiceUserMap.add(tag);
                mChoiceUserHtml.add(userStr);
                commentEdit.setTitleTag(tag);
    	 	}
    	 	}
     }
    

    /**
     * Repeats the merge, layout ordering, relation attachment and rebuild of generateItemUI using
     * the edited item. The header (title, creator, followers) and the empty view are not touched
     * here.
     */
    @SuppressWarnings("unchecked")
    private void updateFields(Item item) {
        // 组装Fields
        mItem = item;
        List<Field> itemFields = mItem.getFields();
        List<Field> appFields = mApp.getFields();
        int i;
        for (i = 0; i < itemFields.size(); i++) {
            Field itemField = itemFields.get(i);
            for (int j = 0; j < appFields.size(); j++) {
                if (appFields.get(j).getFieldId() == itemField.getFieldId()) {
                    Field appField = appFields.get(j);
                    appField.clearValues();
                    int count = itemField.valuesCount();
                    for (int k = 0; k < count; k++) {
                        appField.addValue(itemField.getValue(k));
                    }
                    break;
                }
            }
        }
        List<String> fieldLayout = mApp.getFieldLayout();
        List<LayoutField> layoutFields = mApp.getLayoutFields();

        List<Field> fieldLayoutFields = new ArrayList<Field>();
        for (i = 0; i < fieldLayout.size(); i++) {
            int j;
            long fieldId = Long.parseLong(fieldLayout.get(i));
            for (j = 0; j < appFields.size(); j++) {
                if (fieldId == appFields.get(j).getFieldId()) {
                    fieldLayoutFields.add(appFields.get(j));
                    break;
                }
            }
            for (j = 0; j < layoutFields.size(); j++) {
                if (String.valueOf(fieldId).equals(layoutFields.get(j).getLayoutFieldId())) {
                    fieldLayoutFields.add(layoutFields.get(j));
                    break;
                }
            }
        }
        //为单向关联字段添加其附属字段
        for (i = 0; i < fieldLayoutFields.size(); i++ ){
            if(fieldLayoutFields.get(i).getType()==Field.Type.relation){
                if(((RelationshipConfiguration) fieldLayoutFields.get(i).getConfiguration()).getType().equals("single")){
                	((RelationshipField) fieldLayoutFields.get(i))
                			.setRelationship_fields(findRelationshipFieldsApp(appFields,
                					fieldLayoutFields.get(i).getFieldId()));
                }
            }
        }
        mFieldLayout.removeAllViews();
        mItemFieldCreator = new ItemFieldCreator(this, mFieldLayout, fieldLayoutFields);
        mItemFieldCreator.setSpaceId(mApp.getSpaceId());
        mItemFieldCreator.generatorUI();
    }

    /**
     * Reveals actions from the item's rights: share whenever the screen is not view-only, edit
     * (which also sets mEditable) for "update", and delete for "delete". Rights other than these
     * are ignored.
     */
    private void updateMenusByRights() {
        if (mMenu == null) {
            return;
        }
        if (mViewOnly) {
            return;
        }
        mMenu.findItem(R.id.action_share).setVisible(true);
        if (mItem==null) {
            HBDebug.v("dev","parseRequestItemFinished :3");
        }
        List<String> rights = mItem.getRights();
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals("update")) {
                mEditable = true;
                mMenu.findItem(R.id.action_edit).setVisible(true);
            } else if (rights.get(i).equals("delete")) {
                mMenu.findItem(R.id.action_delete).setVisible(true);
            } 
        }
    }

    /**
     * Keeps the menu so that updateMenusByRights can change the item visibility once the item
     * loads.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.new_menu_item, menu);
        mMenu = menu;
        return true;
    }

    /**
     * Edit passes the app and the item to the edit screen and expects the edited item back under
     * REQUEST_EDIT. Delete first asks for confirmation. Every selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            onMobEvent("v4_item_edit_select");
            EventLogAgent.insertEventLog("v4_item_edit_select", String.valueOf(mSpaceId),
                    String.valueOf(mAppId));
            Intent intent = new Intent(this, ItemEditActivity.class);
            intent.putExtra("app", mApp);
            intent.putExtra("item", mItem);
            this.startActivityForResult(intent, REQUEST_EDIT);
        } else if (id == R.id.action_delete) {
            onMobEvent("v4_item_delete_click");
            EventLogAgent.insertEventLog("v4_item_delete_click", String.valueOf(mSpaceId),
                    String.valueOf(mAppId));
            alertDeleteItem();
        } else if (id == R.id.action_share) {
			shareToWeixin();
        }
        return true;
    }

    /**
     * The negative button has an empty handler; the dialog closes by itself and nothing is
     * requested.
     */
    private void alertDeleteItem() {
        AlertDialog.Builder builder = HBUtils.getDialogBuilder(this);
        builder.setTitle(getString(R.string.item_delete_title));
        builder.setMessage(getString(R.string.item_delete_content));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDeleteItem();
            }
        });
        builder.create().show();
    }

    /**
     * The progress dialog is dismissed on both paths. A successful delete returns RESULT_DELETE
     * and closes the screen, while a failure shows the error in a toast and keeps the screen open.
     */
    private void requestDeleteItem() {
        final ProgressDialog progressDialog = DialogUtils.newProgressDialog(this, "正在删除");
        Bratelin.itemHelper.deleteItem(String.valueOf(mItemId), new DataLoaderCallback<Void>() {
            @Override
            public void onLoadCacheFinished(Void object) {
                
            }

            @Override
            public void onLoadDataFinished(Void object) {
                progressDialog.dismiss();
                setResult(RESULT_DELETE);
                finish();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                progressDialog.dismiss();
                ToastUtil.showToast(ItemActivityNewActivity.this,e.getMessage(),Toast.LENGTH_LONG);
            }
        });
    }

	/**
	 * The share dialog is built once. Whether it allows update sharing is decided at creation, and
	 * only if the item has loaded; later changes to the rights are not reflected.
	 */
	private void shareToWeixin() {
		if (mWeiXinShareDialog == null) {
			mWeiXinShareDialog = new WeiXinItemShareDialog(this);
			if(mItem != null){
				mWeiXinShareDialog.setAllowUpdate(mItem.getRights().contains("update"));
			}
			mWeiXinShareDialog.setOnShareDataItemClickListener(onShareDataItemCLickListener);
		}
		onMobEvent("v4_share_wechat_send");
		EventLogAgent.insertEventLog("v4_share_wechat_send", String.valueOf(mSpaceId),
				String.valueOf(mAppId));
		mWeiXinShareDialog.show();
	}

	/**
	 * The share title is the current user's name followed by a fixed text, with an empty name when
	 * no user is known. The description is the item title, or empty before the item loads.
	 */
	private void shareToWeixin(String url) {
		User mUser = ContactsManager2.getInstance().getUser();
		String userName = "";
		if (mUser != null) {
			userName = mUser.getName();
		}

		String title = userName + " 请你查看这条数据";

		Bitmap icon = com.bratelin.base.App.getInstance().getAppIcon();
		String s = "";
		if (mItem == null) {
			s = "";
		} else {
			s = mItem.getTitle();
		}
		LogUtil.d(TAG, "username = " + userName + ", title = " + title);
		WeiXinShareUtils.getInstance(this).shareToWeiXinFriend(title, s, icon,
				url);
	}

	/**
	 * Sets the dialog status to 1 while the share link is created and back to 2 when the request
	 * ends. On success, a handler created on the calling thread waits 1000 ms and then shares the
	 * returned URL, or, if the share client is not installed, offers a dialog that opens its store
	 * page.
	 */
	private void createItemShare(Item.ShareData.PERMISSION permission) {
		mWeiXinShareDialog.setStatus(1);
		Bratelin.itemShareHelper.createItemShare(String.valueOf(mItemId), new Item.ShareData(permission.name), new DataLoaderCallback<Item.ItemShare>() {
            @Override
            public void onLoadCacheFinished(final Item.ItemShare object) {

            }

            @Override
            public void onLoadDataFinished(final Item.ItemShare object) {
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mWeiXinShareDialog.setStatus(2);
                                if (object != null) {
                                    if (com.bratelin.base.App.getInstance().getWxApi().isWXAppInstalled()) {
                                        shareToWeixin(object.getUrl());
                                    } else {
                                        final MaterialDialog dialog = new MaterialDialog(ItemActivityNewActivity.this,
                                                MaterialDialog.Type.NORMAL);
                                        dialog.setTitle(getString(R.string.wx_unintalled));
                                        dialog.setMessage(getString(R.string.wx_unintalled_info));
                                        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                                            @Override
                                            public void onClick() {
                                                Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.mm");
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(it);
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            }
                        }, 1000);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException e) {
                mWeiXinShareDialog.setStatus(2);
                if (e != null) {
                    show(e.getMessage());
                }
            }
        });
	}

    @Override
    public void onClick(View v) {
        // The follower count and the arrow both open the followers screen with the item id, the
        // followed flag and the creator id; its answer comes back in onActivityResult.
        if (v.getId() == R.id.follower_number || v.getId() == R.id.follow_arrow) {
            Intent intent = new Intent(this, ItemFollowersActivity.class);
            intent.putExtra("spaceId", mApp.getSpaceId());
            intent.putExtra(ItemFollowersActivity.PARAM_KEY_ITEM_ID, String.valueOf(mItemId));
            intent.putExtra(ItemFollowersActivity.PARAM_KEY_FOLLOWED, mItem.isFollowed());
            intent.putExtra(ItemFollowersActivity.PARAM_KEY_CREATEBY_ID, mItem.getCreatedById());
            startActivityForResult(intent, ItemFollowersActivity.REQUEST_CODE);
        } 
        if (v.getId() == commentMoreBtn.getId()) {
            KeyBoardUtils.hideKeyBoard(ItemActivityNewActivity.this);
            commitComment();
        } else if (v.getId() == mChoiceUser.getId()) {
        	choiceUser(false);
		}else if(v == iconComment){
            runOnUiThread(scrollToTopRunnable);
            if(mVerticalSlide.getCurrentPage() == 0) {
                mVerticalSlide.scrollToPage(1);
            }else {
                if(mItemCommentAndStreamFragment != null){
                    mItemCommentAndStreamFragment.setCurrentTab(0);
                }
            }
            showOrHideSubmitButton(true);
        }else if(v == iconStream){
            if(mVerticalSlide.getCurrentPage() == 0) {
                mVerticalSlide.scrollToPage(1);
            }else {
                if(mItemCommentAndStreamFragment != null){
                    mItemCommentAndStreamFragment.setCurrentTab(1);
                }
            }
            showOrHideSubmitButton(true);
        }
    }

    /**
     * Despite its name, it moves the field scroll view to its bottom with fullScroll(FOCUS_DOWN).
     */
    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }
    };


    /**
     * 评论提交功能
     */
    private void commitComment() {
        String comment = commentEdit.getText().toString().trim();

        if (comment.length() > 0) {
            // Removes duplicate tags, keeping the first markup seen for each. For example, tags
            // ["@Ann","@Bob","@Ann"] with markup [h1,h2,h3] reduce to ["@Ann","@Bob"] with
            // [h1,h2]. String.replace then swaps every occurrence of each tag.
            if(mChoiceUserMap.size() > 0){
            	List<String> tempUser = new ArrayList<String>();
            	List<String> tempUserHtml = new ArrayList<String>();
            	for(int i = 0;i<mChoiceUserMap.size();i++){
            		if(!tempUser.contains(mChoiceUserMap.get(i))){
            			tempUser.add(mChoiceUserMap.get(i));
            			tempUserHtml.add(mChoiceUserHtml.get(i));
            		}
            	}
            	for(int i = 0 ;i<tempUser.size();i++){
            		comment = comment.replace(tempUser.get(i), tempUserHtml.get(i));
            	}
            	// The tag lists are emptied once the post succeeds.
            }
            HBDebug.v("dev","comment:"+comment);
            mSubmitCommentLoading.setVisibility(View.VISIBLE);
            // While the request runs, the spinner shows and the button label is blanked with
            // spaces.
            commentMoreBtn.setText("  ");
            Comment.Pushable pushable = new Comment.Pushable();
            pushable.setValue(comment);
            Bratelin.commentHelper.postComments(String.valueOf(mItemId), pushable, new DataLoaderCallback<Comment>() {
                @Override
                public void onLoadCacheFinished(Comment object) {

                }

                @Override
                public void onLoadDataFinished(Comment object) {
                    // After the post succeeds, the tag lists are cleared, the item is marked as
                    // changed, and the comment fragment refreshes. Two 998 ms delays then run
                    // together: one slides to the second page if it is not showing, and the other
                    // restores the button, empties the box and shows the submit area.
                    mChoiceUserMap.clear();
                    mChoiceUserHtml.clear();
                    onMobEvent("v4_item_commit_text_submit");
                        setItemChanged();
                        mItemCommentAndStreamFragment.notifyUpdate();
                        // 运用Runnable，以Delay编排实现效果
                        if(mVerticalSlide.getCurrentPage() != 1){
                            mVerticalSlide.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mVerticalSlide.scrollToPage(1);
                                }
                            }, 998);
                            
                        }
                        // 与上面的延时同步
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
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
                    // On failure, the typed text and the tag lists are kept so the user can retry,
                    // and only the button state is restored.
                    mSubmitCommentLoading.setVisibility(View.GONE);
                    commentMoreBtn.setText(mContext.getText(R.string.submit));
                    show(e.getMessage());                }
            });
        } else {
            ToastUtil.showToast(this, "不能递交空内容", Toast.LENGTH_LONG);
        }

    }

    /**
     * The flag only ever goes from false to true during the screen's life.
     */
    private void setItemChanged() {
        if(!mHasModified){
            mHasModified = true;
        }
    }

    /**
     * The two full-permission choices create a share link directly. The partial-update choice
     * instead opens ShareDataActivity with the app id, item id, title and the allowUpdate flag
     * passed in by the dialog.
     */
    private WeiXinItemShareDialog.OnShareDataItemClickListener onShareDataItemCLickListener = new WeiXinItemShareDialog.OnShareDataItemClickListener() {
		@Override
		public void onLookOnlyItemClick(View v) {
			onMobEvent("v4_item_share_permission_only_look");
			createItemShare(Item.ShareData.PERMISSION.VIEW_ALL);
		}

		@Override
		public void onLookAndUpdateItemClick(View v) {
			onMobEvent("v4_item_share_permission_look_and_update");
			createItemShare(Item.ShareData.PERMISSION.VIEW_UPDATE_ALL);
		}

		@Override
		public void onLookAndUpdatePartItemClick(View v, boolean allowUpdate) {
			onMobEvent("v4_item_share_permission_update_part");
            Intent intent = new Intent();
            intent.setClass(ItemActivityNewActivity.this, ShareDataActivity.class);
            intent.putExtra("EXTRA_KEY_APP_ID", mAppId);
            intent.putExtra("EXTRA_KEY_ITEM_ID", mItemId);
            intent.putExtra("EXTRA_KEY_ITEM_TITLE", mItem.getTitle());
            intent.putExtra("EXTRA_KEY_ITEM_ALLOW_UPDATE", allowUpdate);
            startActivity(intent);
		}
	};

    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_item_detail;
    }

    @Override
    public void OnCommentAvatarClick(User user) {
        String commentContent = commentEdit.getText().toString();
        if (!commentContent.isEmpty()) {
            if(mChoiceUserMap.isEmpty() || mChoiceUserMap.size() != 1 
            		|| !mChoiceUserMap.get(0).trim().equals(commentContent.trim())){
            	return;
            }
            commentEdit.setText("");
        }
        UserField userField = new UserField("ChoiceUser");
        UserValue userValue = new UserValue();
        userValue.setUserId(user.getUserId());
        userValue.setName(user.getName());
        userField.addValue(userValue);
        insertUsers(userField, false);
        
        // Focuses the box and asks the input method to show the keyboard so the user can continue
        // typing after the mention.
        commentEdit.requestFocus();
        InputMethodManager inputMethodManager =(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);  
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The root layout listener is added on every resume; it is the only source for
        // isKeyBoardShown.
        activityRootView.addOnLayoutChangeListener(this);
    }

    /**
     * Set and cleared by onLayoutChange and read by dispatchTouchEvent to decide whether a touch
     * should close the keyboard.
     */
    private boolean isKeyBoardShown = false;
    /**
     * Calls where either bottom is 0 are skipped. With keyHeight 640, a bottom moving from 1800 to
     * 1000 shrinks by 800, so the keyboard counts as shown and the submit area appears. Growing
     * back by more than 640 counts as hidden, and the icons return only if the first page is
     * showing.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // activity初始化时oldBottom为0，不作处理
       
        if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)) {

            showOrHideSubmitButton(true);
            isKeyBoardShown = true;
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            // 仅在第一页才操作
            if (mVerticalSlide.getCurrentPage() == 0) {
                showOrHideSubmitButton(false);
            }
            isKeyBoardShown = false;
        }
    }
    /**
     * The submit area and the two comment/stream icons are mutually exclusive; exactly one of the
     * two groups is visible after each call.
     */
    private void showOrHideSubmitButton(boolean visible){
        if(visible){
            mCommentButtonBg.setVisibility(View.VISIBLE);
            iconComment.setVisibility(View.GONE);
            iconStream.setVisibility(View.GONE);
        }else {
            mCommentButtonBg.setVisibility(View.GONE);
            iconComment.setVisibility(View.VISIBLE);
            iconStream.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reaching the second page changes the drag tip and the arrow image, shows the submit area and
     * points the toolbar arrow up. Returning to the first page restores the tip, shows the icons
     * and points the toolbar arrow left.
     */
    private VerticalSlide.OnNextPageDragListener mOnShowNextPageListener = new VerticalSlide.OnNextPageDragListener() {
        @Override
        public void onShowNextPage() {
            LogUtil.d(TAG, "onShowNextPage: ");
            mDragTipTextView.setText(R.string.tip_item_pull_down);
            mDragArrowImageView.setImageResource(R.drawable.ic_drag_up);
            showOrHideSubmitButton(true);//进入第二屏时显示评论框
            changeToolBarNavigationIcon(UP);
        }

        @Override
        public void onShowFirstPage() {
            LogUtil.d(TAG, "onShowFirstPage: ");
            mDragTipTextView.setText(R.string.tip_item_pull_up);
            showOrHideSubmitButton(false);
            changeToolBarNavigationIcon(LEFT);
        }

        // When a drag settles, any up flip is cancelled and the down flip is run with duration 0,
        // snapping the arrow back and re-enabling the up flip through its end listener.
        // onFirstViewDragCancel sets the normal duration again before its next start.
        @Override
        public void onDragIdled() {
            LogUtil.d(TAG, "onDragIdled: ");
            if(mDragArrowUpAnimation != null){
                mDragArrowUpAnimation.cancel();
            }
            if(mDragArrowDownAnimation != null){
                mDragArrowDownAnimation.setDuration(0);
                mDragArrowDownAnimation.start();
            }
        }
    };

    /**
     * Any error shown through the empty view also hides the comment bar, so no comment can be
     * typed for an item that failed to load.
     */
    @Override
    public void setEmptyView(String text, String icon) {
        super.setEmptyView(text, icon);
        mCommentBar.setVisibility(View.GONE);
    }

    /**
     * Unlike the toolbar back arrow, the system back key always finishes, even from the second
     * page, passing RESULT_MODIFIED if the item changed.
     */
    @Override
    public void onBackPressed() {
        if(mHasModified){
            setResult(RESULT_MODIFIED);
        }
        finish();
    }

    private static final int PAGE_SIZE = 20;
    
}
