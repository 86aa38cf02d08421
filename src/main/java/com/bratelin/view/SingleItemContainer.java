/*
 * Builds a horizontal row in code. The title is inserted first and declared children follow;
 * onFinishInflate then appends the content text and arrow after them, which is why a view built
 * without attrs calls it by hand. Setters change the title, the content and the arrow's
 * visibility. setLocation stores the group position that onDraw reads to choose which divider
 * lines to draw.
 */
package com.bratelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.TTFConfig;
import com.bratelin.view.htmltextview.CommonIconTextView;

/**
 * A settings row: title (android:text), the children declared inside it, a content text and an arrow.
 * setLocation tells where the row stands in its group (1 top, 2 middle, 3 bottom, else alone), which decides
 * its divider lines.
 */
public class SingleItemContainer extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mContentView;
    private final CommonIconTextView mArrowView;
    private final Paint mLinePaint = new Paint();
    private int mLocation;

    public SingleItemContainer(Context context) {
        this(context, null);
    }

    public SingleItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // LinearLayout skips onDraw by default, and the divider lines need it.
        setWillNotDraw(false);
        setMinimumHeight(dp(48));
        // The default 16 dp side padding applies only when neither side was set; top and bottom
        // padding are kept.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(16), getPaddingTop(), dp(16), getPaddingBottom());
        }
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.bg_selector_white_to_gray);
        }
        mLinePaint.setColor(getResources().getColor(R.color.dividing_line_light));
        // The stroke is half a dp, at least 1 px: density 3 gives 3 / 2 = 1 px, and density 1
        // gives 0, which is raised to 1.
        mLinePaint.setStrokeWidth(Math.max(1, dp(1) / 2));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleView.setTextColor(getResources().getColor(R.color.gray_323232));
        // Reads android:text from the layout as the title; the TypedArray is recycled right after,
        // as the platform requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mTitleView.setText(a.getText(0));
        a.recycle();
        // Index 0 puts the title before any children the inflater adds later.
        addView(mTitleView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mContentView = new TextView(context);
        mContentView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mContentView.setTextColor(getResources().getColor(R.color.gray_8C8C8C));
        mContentView.setSingleLine();
        mArrowView = new CommonIconTextView(context);
        mArrowView.setTextColor(getResources().getColor(R.color.gray_C7C7CD));
        // The arrow glyph is set only outside the layout editor preview.
        if (!isInEditMode()) {
            mArrowView.setIcon(TTFConfig.RIGHT_ARROW);
        }
        if (attrs == null) {
            // built in code: no inflater will call onFinishInflate
            onFinishInflate();
        }
    }

    /** Content text and arrow go after the children declared in the layout. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Weight 1 with zero width lets the content fill the space left over, which pushes the
        // arrow to the right end.
        addView(mContentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = dp(8);
        addView(mArrowView, arrowParams);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setContentTitle(CharSequence content) {
        mContentView.setText(content);
    }

    public void setNoArrow(boolean noArrow) {
        mArrowView.setVisibility(noArrow ? GONE : VISIBLE);
    }

    public void setLocation(int location) {
        mLocation = location;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are offset by half the stroke so they fall fully inside the view.
        float y = getHeight() - mLinePaint.getStrokeWidth() / 2;
        // Any value other than 1, 2 or 3, including the default 0, counts as a lone row.
        boolean alone = mLocation < 1 || mLocation > 3;
        if (mLocation == 1 || alone) {
            canvas.drawLine(0, mLinePaint.getStrokeWidth() / 2, getWidth(), mLinePaint.getStrokeWidth() / 2, mLinePaint);
        }
        // The bottom line is always drawn. It is inset by the left padding for top and middle
        // rows, and runs full width for a bottom or lone row.
        canvas.drawLine(mLocation == 3 || alone ? 0 : getPaddingLeft(), y, getWidth(), y, mLinePaint);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 16 dp at density 1.5 is 24.5, cast to 24.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
