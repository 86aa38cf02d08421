/*
 * Shows a horizontally scrolling row of removable chips keyed by an int id. addChip builds a
 * ChipsView, places it in the inner LinearLayout, fades it in and records it in
 * chipsViewSparseArray, which refuses a second chip with the same id. A click or removeChip drops
 * the id from the map at once, shrinks the view to zero scale and detaches it only when that
 * shrink ends. Each layout pass scrolls to the right end, keeping the newest chip in view.
 */
package com.bratelin.view.chipview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bratelin.tools.HBUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ChipsLayout extends HorizontalScrollView  implements View.OnLayoutChangeListener {

    /**
     * Sole direct child of the scroll view and holder of every chip; HorizontalScrollView accepts
     * only one direct child, so chips go here and not through addView on this class.
     */
    private LinearLayout linearLayout;
    /**
     * Used both as the row's left and right padding and as the right margin after each chip, so
     * the last chip ends two margins from the row's right edge.
     */
    public static final int CHIP_VIEW_MARGIN = HBUtils.dipToPx(5);
    OnChipViewClickListener onChipViewClickListener;
    /**
     * Maps Chip.id to its view; addChip checks it to refuse duplicates and removeChip uses it to
     * find the view to shrink.
     */
    private final SparseArray<ChipsView> chipsViewSparseArray = new SparseArray<>();
    ObjectAnimator alphaAnimator;
    AnimatorSet animatorSet = new AnimatorSet();
    public ChipsLayout(Context context) {
        super(context);
        initLinearLayout(context);
    }

    public ChipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLinearLayout(context);
    }

    public ChipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLinearLayout(context);
    }

    /**
     * Shared by all three constructors: builds the chip row, attaches it, and registers this view
     * as its own layout-change listener.
     */
    private void initLinearLayout(Context context){
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(CHIP_VIEW_MARGIN,0,CHIP_VIEW_MARGIN,0);
        linearLayout.setLayoutParams(new HorizontalScrollView.LayoutParams(HorizontalScrollView.LayoutParams.MATCH_PARENT, HorizontalScrollView.LayoutParams.MATCH_PARENT));
        addView(linearLayout);
        addOnLayoutChangeListener(this);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Views added straight through this method are not entered in chipsViewSparseArray, so
     * removeChip cannot reach them by id; addChip calls it and then records the view.
     */
    public void addChipView(ChipsView chipsView) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,CHIP_VIEW_MARGIN,0);
        lp.gravity = Gravity.CENTER_VERTICAL;
        chipsView.setLayoutParams(lp);

        linearLayout.addView(chipsView);
        startAnimation(chipsView,chipsView.getMeasuredWidth());
    }

    /**
     * Runs after each layout pass of this view, including the one that follows adding or removing
     * a chip, and jumps to the right end of the row.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fullScroll(FOCUS_RIGHT);
    }

    /**
     * 新增标签的淡入动画
     */
    private void startAnimation(ChipsView chipsView, int width){

        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(chipsView, "alpha", 0,1.f);
        }

        // Because the animator is shared, a chip added while the previous fade is still running is
        // not retargeted and appears at full alpha without fading.
        if(!alphaAnimator.isRunning() && !alphaAnimator.isStarted()){
            alphaAnimator.setTarget(chipsView);
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            alphaAnimator.setDuration(250);
            alphaAnimator.start();
        }
    }

    private void startRemoveAnimation(final ChipsView chipsView, AnimatorListenerAdapter animatorListenerAdapter) {
        // Each request gets its own set, so shrinks may overlap and every view is removed from
        // the layout when its own shrink ends.
        animatorSet = new AnimatorSet();
        animatorSet.addListener(animatorListenerAdapter);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(chipsView, "scaleX",1.f,0);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(chipsView, "scaleY",1.f,0);
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }
    /**
     * 外部调用
     */
    public void addChip(Chip chip){
        // Duplicate ids are ignored: adding id 7 twice keeps a single chip showing the first text.
        if (chipsViewSparseArray.get(chip.id) == null) {
            ChipsView chipsView = new ChipsView(getContext());
            chipsView.setOnClickListener(getChipViewClickListener(chip));
            chipsView.setChipText(chip.text);
            addChipView(chipsView);
            chipsViewSparseArray.append(chip.id,chipsView);
        }

    }

    /**
     * The listener drops the chip from the map and starts its shrink before notifying
     * onChipViewClickListener, so the callback sees the id already free while the view is still
     * shrinking.
     */
    private OnClickListener getChipViewClickListener(final Chip chip) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeChip(chip.id);
                chipsViewSparseArray.delete(chip.id);
                if(onChipViewClickListener!=null){
                    onChipViewClickListener.onChipViewClick((ChipsView) v,chip);
                }
            }
        };
    }


    /**
     * 动态移除
     */
    public void removeChip(int key){
        // An unknown key does nothing. The key is removed at once while the view stays in the row
        // for the 200 ms shrink, so the same id can be added again before the old chip is gone.
        if(chipsViewSparseArray.get(key)!=null){
            removeChipView(chipsViewSparseArray.get(key));
            chipsViewSparseArray.remove(key);
        }
    }

    /**
     * 移除后记得删除chipsViewSparseArray
     */
    public void removeChipView(final ChipsView chipView){
        // Detaching waits for onAnimationEnd, so the row only reflows after the shrink has
        // finished.
        startRemoveAnimation(chipView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                linearLayout.removeView(chipView);
            }
        });
    }


    /**
     * Chips are equal, and hash, by id alone: Chip("a", 3) equals Chip("b", 3).
     */
    static public class Chip{
        public String text;
        public int id;
        public Chip(String text,int id){
            this.text = text;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Chip chip = (Chip) o;

            return id == chip.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    public void setOnChipViewClickListener(OnChipViewClickListener onChipViewClickListener) {
        this.onChipViewClickListener = onChipViewClickListener;
    }

    public interface OnChipViewClickListener {
        public void onChipViewClick(ChipsView chipView, Chip chip);
    }
}
