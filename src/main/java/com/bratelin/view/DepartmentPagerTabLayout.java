/*
 * Shows a horizontal, scrollable breadcrumb of department tabs as radio buttons inside one
 * RadioGroup. A list of DepartmentTab models is kept in the same order as the buttons.
 * setupFirstTab clears both and adds a root tab. addTab appends a tab, adds its natural width to a
 * running total, and slides the button in. Clicking a tab removes every tab after it and then
 * reports the selection to the listener. After each layout, the view jumps to its right end once
 * the total tab width is larger than the screen width.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.ArrayList;

public class DepartmentPagerTabLayout extends HorizontalScrollView implements View.OnLayoutChangeListener {
    private static final String TAG = "DepartmentPagerTabLayout";
    /**
     * Index i in this list and child i of the RadioGroup describe the same tab; the click
     * handler's paired removals depend on that order.
     */
    private ArrayList<DepartmentTab> mDepartmentTabs = new ArrayList<>();
    private RadioGroup mDepartmentsRadioGroup;
    private int mCurrentTabIndex = 0;
    private OnDepartmentTabSelectedListener onDepartmentTabSelectedListener;
    private int mScreenWidth = 0;
    /**
     * Sum of the natural widths of the buttons now shown. It is kept in step on add, reset and
     * click removal, and onLayoutChange compares it with mScreenWidth.
     */
    private int mTotalTabWidth = 0;

    public DepartmentPagerTabLayout(Context context) {
        super(context);
        initView();
    }

    public DepartmentPagerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DepartmentPagerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The screen width is read only once, so the scroll test uses the width at construction
        // time.
        mScreenWidth = HBUtils.getScreenWidth(getContext());
        mDepartmentTabs.clear();
        mDepartmentsRadioGroup = new RadioGroup(getContext());
        mDepartmentsRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
        mDepartmentsRadioGroup.setGravity(Gravity.CENTER_VERTICAL);
        addView(mDepartmentsRadioGroup);
        setHorizontalScrollBarEnabled(false);
        // Listening to its own layout changes lets the view scroll after each tab add or removal
        // has been laid out.
        addOnLayoutChangeListener(this);
    }

    public void setupFirstTab(DepartmentTab departmentTab) {
        mDepartmentsRadioGroup.removeAllViews();//移除已经存在的tab
        mDepartmentTabs.clear();
        // Resetting the total keeps the scroll test from counting the widths of buttons that were
        // just removed.
        mTotalTabWidth = 0;
        addTab(departmentTab);
    }

    public void addTab(DepartmentTab departmentTab) {
        mDepartmentTabs.add(departmentTab);
        mCurrentTabIndex = mDepartmentTabs.size() - 1;
        /**
         * 首先创建RadioButton，放入RadioGroup中，然后让它自身measure得到宽度，
         * 最后播放动画
         */
        RadioButton radio = getRadioButton(departmentTab);
        mDepartmentsRadioGroup.addView(radio);
        // The width is measured right after adding, before any layout pass, so the total grows at
        // once. For example, tabs of 400, 400 and 300 px give 1100, and on a 1080 px screen the
        // next layout scrolls to the right end.
        int w = getMeasureChildWidth(radio);
        mTotalTabWidth +=w;
        LogUtil.d(TAG, "addPath: -------------------------");
        LogUtil.d(TAG, "addPath: tabWidth = " + w);
        LogUtil.d(TAG, "addPath: mradiogroupWidth = " + mDepartmentsRadioGroup.getMeasuredWidth());
        LogUtil.d(TAG, "addPath: mTotalTabWidth = " + mTotalTabWidth);
        //添加动画
        startAnimation(radio,w);

    }

    private int getMeasureChildWidth(RadioButton radio) {
        // UNSPECIFIED in both directions lets the button report its natural size (text plus
        // drawable), whatever room the group has.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        radio.measure(w, h);
        return radio.getMeasuredWidth();
    }

    private void startAnimation(RadioButton radio, int w) {

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(radio, "alpha", 0, 1.0f);
        // The button starts shifted left by its own width and slides back into place while it
        // fades in. A 120 px tab moves from -120 to 0 over 250 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(radio, "translationX", -w, 0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(objectAnimator).with(alphaAnimator);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(250);
        animSet.start();
    }

    private RadioButton getRadioButton(final DepartmentTab departmentTab) {
        RadioButton radioButton = new RadioButton(getContext());
        // A WRAP_CONTENT width matches the unconstrained measure used for the width total.
        radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT));
        // The tag is stored on the button, but the click handler finds the model through equals,
        // which compares tags only.
        radioButton.setTag(departmentTab.tag);
        radioButton.setTextSize(15);
        radioButton.setEllipsize(TextUtils.TruncateAt.END);
        radioButton.setTextColor(getResources().getColor(R.color.gray_4A4A4A));
        // The list already holds the new model here, so only tabs after the first get the leading
        // arrow. refreshTabState runs before this button joins the group, so every existing button
        // turns green.
        if (mDepartmentTabs.size() > 1) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vector_right_black_24dp, 0,
                    0, 0);
            radioButton.setCompoundDrawablePadding(0);
            refreshTabState(departmentTab);
        }
        // A transparent button drawable hides the radio circle, so only the text and the arrow
        // show.
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setText(departmentTab.title);
        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                ((RadioButton) view).setTextColor(getResources().getColor(R.color.gray_4A4A4A));
                //点击一个之后，后面的全都删除了。
                int index = mDepartmentTabs.indexOf(departmentTab);
                // Walking down from the end keeps the lower indexes valid while later entries are
                // removed. For example, clicking B in A, B, C, D removes D and then C, subtracting
                // their widths. At i = 0 it marks A green.
                for (int i = mDepartmentTabs.size() - 1; i >= 0; i--) {
                    if (i > index) {
                        mDepartmentTabs.remove(i);
                        // A fresh unconstrained measure returns the same width that was added for
                        // this button, so the total drops by that amount.
                        mTotalTabWidth -= getMeasureChildWidth((RadioButton) mDepartmentsRadioGroup.getChildAt(i));
                        mDepartmentsRadioGroup.removeViewAt(i);
                    } else if (i < index) {
                        // refreshTabState colours every button before the clicked one. It runs
                        // once for each such index, with the same result each time.
                        refreshTabState(departmentTab);
                    }
                }
                // The listener runs after the trimming, so the clicked tab is the last one left.
                if (onDepartmentTabSelectedListener != null) {
                    onDepartmentTabSelectedListener.onDepartmentTabSelected((CompoundButton) view, departmentTab);
                }
            }
        });
        return radioButton;
    }

    private void refreshTabState(DepartmentTab departmentTab) {
        // indexOf uses DepartmentTab.equals, so the first tab with an equal tag sets the boundary.
        // A tab not in the list gives -1, and nothing is coloured.
        int index = mDepartmentTabs.indexOf(departmentTab);
        for (int i = 0; i < mDepartmentsRadioGroup.getChildCount(); i++) {
            if (i < index) {
                ((RadioButton) mDepartmentsRadioGroup.getChildAt(i)).setTextColor
                        (getResources().getColor(R.color.green_2DAF5A));
            }
        }
    }


    public void setOnDepartmentTabSelectedListener(OnDepartmentTabSelectedListener onDepartmentTabSelectedListener) {
        this.onDepartmentTabSelectedListener = onDepartmentTabSelectedListener;
    }


    public OnDepartmentTabSelectedListener getOnDepartmentTabSelectedListener() {
        return onDepartmentTabSelectedListener;
    }


    @Override
    public void onLayoutChange(View view, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // When the tabs fit on the screen, no scroll is made; otherwise the newest tab at the
        // right end is brought into view.
        if (mTotalTabWidth > mScreenWidth) {
            fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }

    public interface OnDepartmentTabSelectedListener {
        void onDepartmentTabSelected(CompoundButton view, DepartmentTab departmentTab);
    }

    /**
     * Two tabs are equal when their tags are equal or both are null, whatever their titles. The
     * hash uses the same tag, so equals and hashCode stay consistent.
     */
    public static class DepartmentTab implements Serializable {
        public String title;
        public Object tag;
        /**
         * Set only by the three-argument constructor; the two-argument one leaves it false.
         */
        boolean isSelected;

        public DepartmentTab(String title, Object tag, boolean selected) {
            this.title = title;
            this.tag = tag;
            this.isSelected = selected;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DepartmentTab that = (DepartmentTab) o;

            return tag != null ? tag.equals(that.tag) : that.tag == null;

        }

        @Override
        public int hashCode() {
            return tag != null ? tag.hashCode() : 0;
        }

        public DepartmentTab(String title, Object tag) {
            this.title = title;
            this.tag = tag;
        }
    }


}
