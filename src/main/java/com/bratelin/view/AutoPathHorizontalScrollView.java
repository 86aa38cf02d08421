/*
 * Shows a horizontally scrolling breadcrumb of tabs, one RadioButton per Path, held in a single
 * RadioGroup that is the scroll view's only child. addPath appends a tab, adds its measured width
 * to a running total and slides it in from the left. Tapping a tab removes every tab after it,
 * recolors the earlier tabs and reports the tapped index to the listener. A layout listener
 * scrolls to the end whenever the running width exceeds the screen width. mPaths and the group's
 * children are kept in the same order, so one index serves both.
 */
package com.bratelin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.ArrayList;

public class AutoPathHorizontalScrollView extends HorizontalScrollView implements View.OnLayoutChangeListener {
    private static final String TAG = "AutoPathHorizontalScrollView";
    private RadioGroup mDepartmentsRadioGroup;
    private int mCurrentTabIndex = 0;
    /**
     * Read once at construction, so later rotation or resizing does not update it.
     */
    private int mScreenWidth = 0;
    /**
     * Running sum of the measured tab widths; addPath adds to it and tab taps subtract from it,
     * and onLayoutChange compares it with mScreenWidth.
     */
    private int mTotalTabWidth = 0;
    private ArrayList<Path> mPaths = new ArrayList<>();
    private OnPathSelectedListener onPathSelectedListener;

    public AutoPathHorizontalScrollView(Context context) {
        super(context);
        initView();
    }

    public AutoPathHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoPathHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The RadioGroup is added as the scroll view's only child, which is the most a
     * HorizontalScrollView can hold.
     */
    private void initView() {
        mScreenWidth = HBUtils.getScreenWidth(getContext());
        mPaths.clear();
        mDepartmentsRadioGroup = new RadioGroup(getContext());
        mDepartmentsRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        mDepartmentsRadioGroup.setGravity(Gravity.CENTER_VERTICAL);
        addView(mDepartmentsRadioGroup);
        setHorizontalScrollBarEnabled(false);
        addOnLayoutChangeListener(this);
    }

    /**
     * Clears all tabs and the width total, then adds path as the sole tab.
     */
    public void setupFirstTab(Path path){
        mDepartmentsRadioGroup.removeAllViews();
        mPaths.clear();
        mTotalTabWidth=0;
        addPath(path);
    }

    /**
     * The path is added to mPaths before the button is built, because getRadioButton uses the list
     * size to tell whether this is a later tab.
     */
    public void addPath(Path path) {
        mPaths.add(path);
        mCurrentTabIndex = mPaths.size() - 1;
        RadioButton radio = getRadioButton(path);
        mDepartmentsRadioGroup.addView(radio);
        // Measured before layout has happened, to get the tab's natural width.
        int childWidth = getMeasureChildWidth(radio);
        mTotalTabWidth += childWidth;
        LogUtil.d(TAG, "addPath: -------------------------");
        LogUtil.d(TAG, "addPath: tabWidth = " + childWidth);
        LogUtil.d(TAG, "addPath: mradiogroupWidth = " + mDepartmentsRadioGroup.getMeasuredWidth());
        LogUtil.d(TAG, "addPath: mTotalTabWidth = " + mTotalTabWidth);
        startAnimation(radio, childWidth);
    }

    /**
     * An UNSPECIFIED spec in both axes lets the button report its full unconstrained size.
     */
    private int getMeasureChildWidth(RadioButton radio) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        radio.measure(w, h);
        return radio.getMeasuredWidth();
    }

    /**
     * The tab slides in from one tab-width to the left while fading from 0 to 1, over 250 ms with
     * deceleration.
     */
    private void startAnimation(RadioButton radio, int childWidth) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(radio, "alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(radio, "translationX", new float[]{-childWidth, 0.0f});
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(objectAnimator).with(alphaAnimator);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(250).start();
    }

    private RadioButton getRadioButton(final Path path) {
        RadioButton radioButton = new RadioButton(getContext());
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.MATCH_PARENT));
        radioButton.setTag(path.tag);
        int padding = 0;
        radioButton.setTextSize(12);
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setTextColor(getResources().getColor(R.color.gray_4A4A4A));
        // True from the second tab on, because the new path is already in mPaths; those tabs get
        // an arrow drawable as a separator.
        if (mPaths.size() > 1) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vector_right_black_12dp, 0, 0, 0);
            radioButton.setCompoundDrawablePadding(padding);
            // The new button is not yet in the group, so every existing child sits before the new
            // index and turns green. For example, the third path has index 2, which recolors
            // children 0 and 1.
            refreshTabState(path);
        }
        // A custom left drawable replaces the arrow set above and uses 2 px padding.
        if (path.leftDrawableId != 0) {
            padding = 2;
            radioButton.setCompoundDrawablePadding(padding);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(path.leftDrawableId, 0, 0, 0);
        }
        // Hides the radio circle so only the text and drawable show.
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setText(path.title);
        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RadioButton) view).setTextColor(getResources().getColor(R.color.gray_4A4A4A));
                // Matching is by instance, since Path does not override equals.
                int index = mPaths.indexOf(path);
                // Walks from the end so removals do not shift indices still to be visited. Tapping
                // B in A, B, C, D removes D and then C, and recolors A.
                for (int i = mPaths.size() - 1; i >= 0; i--) {
                    if (i > index) {
                        mPaths.remove(i);
                        // The button is measured again to take its width out of the running total
                        // before it is detached.
                        mTotalTabWidth -= getMeasureChildWidth((RadioButton) mDepartmentsRadioGroup.getChildAt(i));
                        mDepartmentsRadioGroup.removeViewAt(i);
                    } else if (i < index) {
                        refreshTabState(path);
                    }
                }
                // The index reported is the tapped tab's position, which is now also the last
                // index.
                if (onPathSelectedListener != null)
                    onPathSelectedListener.onPathSelected((CompoundButton) view, index, path);
            }
        });


        return radioButton;
    }

    public void removePath(Path path) {
        // Expects path to be present. The width total is not changed here.
        int index = mPaths.indexOf(path);
        mPaths.remove(index);
        mDepartmentsRadioGroup.removeViewAt(index);
    }


    /**
     * Colors green every tab before the given path's position; tabs at or after it are left as
     * they are.
     */
    private void refreshTabState(Path Path) {
        int index = mPaths.indexOf(Path);
        for (int i = 0; i < mDepartmentsRadioGroup.getChildCount(); i++) {
            if (i < index) {
                ((RadioButton) mDepartmentsRadioGroup.getChildAt(i))
                        .setTextColor(getResources().getColor(R.color.green_2DAF5A));
            }
        }
    }

    public void setOnPathSelectedListener(OnPathSelectedListener onPathSelectedListener) {
        this.onPathSelectedListener = onPathSelectedListener;
    }

    public OnPathSelectedListener getOnPathSelectedListener() {
        return onPathSelectedListener;
    }

    /**
     * Compared by identity, so the same instance must be passed to removePath. The constructors
     * never set id.
     */
    public static class Path implements Serializable {
        public int id;
        public String title;
        public Object tag;
        public int leftDrawableId;
        boolean isSelected;

        public Path(String title, Object tag, int leftDrawableId) {
            this.title = title;
            this.tag = tag;
            this.leftDrawableId = leftDrawableId;
        }

        public Path(String title, Object tag, boolean isSelected) {
            this.title = title;
            this.tag = tag;
            this.isSelected = isSelected;
        }

        public Path(String title, Object tag) {
            this.title = title;
            this.tag = tag;
        }
    }

    public interface OnPathSelectedListener {
        void onPathSelected(CompoundButton button, int index, Path Path);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Compares against the screen width, not this view's width. Scrolling to the total width
        // reaches the right end, since the scroll view clamps any x past its range.
        if (mTotalTabWidth > mScreenWidth) {
            smoothScrollTo(mTotalTabWidth, 0);
        }
    }
}
