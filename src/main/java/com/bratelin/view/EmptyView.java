/*
 * A RelativeLayout overlay that switches between a loading spinner, a plain message, and an icon
 * with a message, by setting the visibility of views from an inflated layout. The isSmall
 * attribute chooses a small or a regular layout. The error variants make the icon a retry button
 * that forwards clicks to OnRetryButtonClickListener.
 */
package com.bratelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;

public class EmptyView extends RelativeLayout implements IEmptyView {
    private View emptyView;
    private ProgressBar progressBar;
    private TextView emptyTextView, onlyEmptyTextView;
    private TextView emptyIcon;

    boolean isSmall;

    public EmptyView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // In the layout editor preview nothing is inflated and the child fields stay null.
        if (!isInEditMode()) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
            isSmall = typedArray.getBoolean(R.styleable.EmptyView_isSmall, false);
            typedArray.recycle();

            if (isSmall) {
                View.inflate(context, R.layout.layout_small_empty_view, this);
            } else {
                View.inflate(context, R.layout.layout_empty_view, this);
            }
            emptyView = findViewById(R.id.my_empty_view);
            progressBar = (ProgressBar) findViewById(R.id.emptyProgress);
            emptyTextView = (TextView) findViewById(R.id.emptyText);
            onlyEmptyTextView = (TextView) findViewById(R.id.onlyEmptyText);
            emptyIcon = (TextView) findViewById(R.id.emptyIcon);

            // The icon is a TextView that draws a glyph in the app's shared typeface, set from an
            // HTML entity string.
            emptyIcon.setTypeface(App.getInstance().getCommnonTypeface());
        }
    }

    public void setOnRetryButtonClickListener(OnRetryButtonClickListener onRetryButtonClickListener) {
        mOnRetryButtonClickListener = onRetryButtonClickListener;
    }

    @Override
    public void setEmptyView(String message, String errorIcon) {
        // The icon's click listener is cleared so that a retry handler from an earlier error state
        // does not stay active.
        setVisibility(View.VISIBLE);
        emptyIcon.setText(Html.fromHtml(errorIcon));
        emptyIcon.setOnClickListener(null);
        emptyTextView.setText(message);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyIcon.setVisibility(View.VISIBLE);
        onlyEmptyTextView.setVisibility(GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The message-only variant uses the separate onlyEmptyText view and hides the icon, the
     * spinner and the main text.
     */
    public void setEmptyView(String message) {
        setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyIcon.setVisibility(GONE);
        progressBar.setVisibility(View.GONE);
        emptyIcon.setVisibility(GONE);
        emptyTextView.setVisibility(GONE);
        onlyEmptyTextView.setVisibility(VISIBLE);
        onlyEmptyTextView.setText(message);

    }

    @Override
    public void showLoadingView(String message) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // A null or empty message leaves only the spinner visible.
        if (TextUtils.isEmpty(message)) {
            emptyTextView.setVisibility(GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(message);
        }
        onlyEmptyTextView.setVisibility(GONE);
        emptyIcon.setVisibility(GONE);
    }

    @Override
    public void showLoadingView() {
        showLoadingView(null);
    }

    @Override
    public void hideEmptyView() {
        // Hides the whole overlay; the children keep their visibility until the next show call
        // sets it again.
        setVisibility(View.GONE);
    }

    @Override
    public void setErrorView() {
        // The retry listener is looked up at click time, so it can be set after the error view
        // appears.
        setEmptyView(getResources().getString(R.string.message_loading_error), "&#xe95b");
        emptyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryButtonClickListener != null) {
                    mOnRetryButtonClickListener.onRetryButtonClick(v);
                }
            }
        });
    }

    @Override
    public void setErrorView(String errorMessage) {
        setEmptyView(errorMessage, "&#xe95b");
        emptyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryButtonClickListener != null) {
                    mOnRetryButtonClickListener.onRetryButtonClick(v);
                }
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
    public void hide() {
        setVisibility(View.GONE);
    }
    private OnRetryButtonClickListener mOnRetryButtonClickListener;

    public interface OnRetryButtonClickListener {
        void onRetryButtonClick(View v);
    }
}
