/*
 * Shows a quick-filter picker as a slide-in panel over the caller, hosting a QuickFilterFragment
 * built from the QuickFilter and last selected position passed in by start. The fragment reports
 * each pick through onQuickFilterInteract, which stores the config and stamps the position on it.
 * The right header button then pushes that stored config to WidgetDataChange and closes the
 * screen. Tapping the outer exit area, or any touch that no view consumes, closes it without
 * pushing anything. A global layout listener keeps a soft-keyboard flag current by comparing the
 * visible window bottom with the tallest bottom seen so far.
 */
package com.bratelin.dashboard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.dashboard.fragment.QuickFilterFragment;
import com.bratelin.dashboard.widgets.helper.WidgetDataChange;
import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.tools.LogUtil;

public class QuickFilterActivity extends BaseActivity implements View.OnClickListener, QuickFilterFragment.OnQuickFilterInteractListener {
    /**
     * Set by the layout listener: true while the visible frame is shorter than the largest height
     * recorded in mViewHeight.
     */
    private boolean isSoftKeyboard = false;
    private View mExitLayout;
    /**
     * Largest visible-frame bottom seen so far; it only grows and serves as the keyboard-closed
     * baseline.
     */
    private int mViewHeight;
    private TextView mLeftTextView;
    private TextView mTitleTextView;
    private TextView mRightTextView;

    /**
     * Last selection reported by the fragment; it stays null until onQuickFilterInteract runs, and
     * the right button sends it as is.
     */
    private QuickFilter.Config config;

    /**
     * 显示左侧Icon时的点击事件
     */
    private View.OnClickListener mLeftOnClickListener;
    /**
     * 显示右侧Icon时的点击事件
     */
    private View.OnClickListener mRightOnClickListener;
    private FragmentManager fragmentManager;

    public static final String EXTRA_KEY_QUICK_FILTER = "EXTRA_KEY_QUICK_FILTER";
    public static final String EXTRA_KEY_LAST_SELECT_POS = "EXTRA_KEY_LAST_SELECT_POS";
    private static final String EXTRA_KEY_QUICK_FILTER_RESULT = "EXTRA_KEY_QUICK_FILTER_RESULT";
    private static final int REQ_CODE_QUICK_FILTER = 0x18;
    private QuickFilter mQuickFilter;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            mExitLayout.getWindowVisibleDisplayFrame(rect);
            // Raising the baseline first means the first layout pass counts as keyboard closed.
            // For example, a baseline of 1920 followed by a bottom of 1100 reports the keyboard as
            // shown.
            if (mViewHeight < rect.bottom) {
                mViewHeight = rect.bottom;
            }
            isSoftKeyboard = mViewHeight == rect.bottom ? false : true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(true);
        // initView must run before parseIntent, because the fragment is placed into
        // R.id.fragment_container, which must already be in the content view.
        initView();
        parseIntent(getIntent());
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            mQuickFilter = (QuickFilter) intent.getSerializableExtra(EXTRA_KEY_QUICK_FILTER);
            // Defaults to -1 when the caller supplied no previous position. With a null intent, no
            // fragment is added at all.
            int selectPos = intent.getIntExtra(EXTRA_KEY_LAST_SELECT_POS,-1);
            LogUtil.d(TAG, "parseIntent: mQuickFilter="+mQuickFilter);
            QuickFilterFragment quickFilterFragment = QuickFilterFragment.newInstance(mQuickFilter,selectPos);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, quickFilterFragment).commit();
        }
    }

    private void initView() {
        mLeftTextView = ((TextView) findViewById(R.id.dialog_header_left));
        mLeftTextView.setTypeface(App.getInstance().getCommnonTypeface());
        mTitleTextView = ((TextView) findViewById(R.id.dialog_header_title));
        mTitleTextView.setText(getDialogTitle());
        mTitleTextView.setOnClickListener(this);
        mRightTextView = ((TextView) findViewById(R.id.dialog_header_right));
        mRightTextView.setTypeface(App.getInstance().getCommnonTypeface());
        // The glyph comes from the common typeface set on this view just above, so the entity only
        // renders as intended with that font.
        mRightTextView.setText(Html.fromHtml("&#xe605"));
        mRightTextView.setOnClickListener(this);
        mLeftTextView.setOnClickListener(this);
        findViewById(R.id.dialog_header).setOnClickListener(this);
        mExitLayout = findViewById(R.id.fragment_container);
        mExitLayout.setOnClickListener(this);
        //计算键盘弹出高度的layoutListner
        mExitLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        View exitLayout = findViewById(R.id.exit_layout);
        // The left padding pushes the panel off the left edge, and the status bar height keeps it
        // below the translucent status bar set in onCreate.
        exitLayout.setPadding(getLeftPadding(), getStatusHeight(), 0, 0);
        exitLayout.setOnClickListener(this);
    }

    private int getDialogTitle() {
           return R.string.activit_title_chose_view;
    }

    /**
     * 设置弹出框的left margin
     */
    private int getLeftPadding() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses a fifth of the screen width divided at a ratio of 4.5; for example, 1080 px gives a
        // 240 px inset.
        return (int) (Long.valueOf(dm.widthPixels).longValue() / 4.5);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_quick_filter;
    }

    private int getStatusHeight() {
        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimen cannot be found, so the panel then gets no top offset.
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so every close path, including the header buttons and stray
        // touches, uses the slide-out animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity without being consumed by a view dismisses the
        // panel.
        finish();
        return true;

    }

    @Override
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only the translucent-status bit is set or cleared; the other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_header_left:
                if (mLeftOnClickListener != null) {
                    mLeftOnClickListener.onClick(v);
                }
                break;
            case R.id.dialog_header_title:
                // The title shares the left button's handler, and both do nothing while
                // mLeftOnClickListener is null.
                if (mLeftOnClickListener != null) {
                    mLeftOnClickListener.onClick(v);
                }
                break;
            case R.id.dialog_header_right:
                WidgetDataChange.getInstance().notifyUpdate(config);
                finish();
                break;
            case R.id.exit_layout:
                // Result 130 is set only when exactly one back-stack entry exists; otherwise the
                // panel closes with the default result.
                if (fragmentManager != null && fragmentManager.getBackStackEntryCount() == 1) {
                    setResult(130);
                }
                finish();
                break;
        }
    }

    public static void start(Context context, QuickFilter quickFilter, int lastSelectPos) {
        Intent starter = new Intent(context, QuickFilterActivity.class);
        starter.putExtra(EXTRA_KEY_QUICK_FILTER, quickFilter);
        starter.putExtra(EXTRA_KEY_LAST_SELECT_POS, lastSelectPos);
        ((Activity)context).startActivityForResult(starter,REQ_CODE_QUICK_FILTER);
    }


    @Override
    public void onQuickFilterInteract(QuickFilter.Config config, int selectPos) {
        this.config = config;
        // The position is written into the config object itself, so a later confirm sends both
        // together; a null config is stored without a position.
        if(config!=null) {
            config.setDataPos(selectPos);
        }
    }
}
