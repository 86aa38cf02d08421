/*
 * Wraps a text field with a clear button placed after it. Setup runs in init, reached from the
 * one-argument constructor or, for an inflated view, from onFinishInflate once the declared
 * children exist. init adopts the first EditText child or creates one, appends the button, and
 * hooks text and focus listeners to the field. Both listeners call updateClearButton, which shows
 * the button only while the field is focused and non-empty. A focus listener given to this view is
 * stored and called from the field's own focus listener after the button is updated.
 */
package com.bratelin.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Holds the EditText declared inside it and adds a clear button after it: the button shows while the field
 * has focus and text, and empties the field. Focus listeners set on this view listen to the EditText.
 */
public class ClearableEditText extends LinearLayout {

    private EditText mEditText;
    private ImageView mClearButton;
    /**
     * The caller's listener is held here because the overridden setOnFocusChangeListener does not
     * pass it to the layout; the field's focus listener forwards to it.
     */
    private OnFocusChangeListener mOnFocusChangeListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The loop stops at the first EditText child; any later ones stay as plain children.
        for (int i = 0; i < getChildCount() && mEditText == null; i++) {
            if (getChildAt(i) instanceof EditText) {
                mEditText = (EditText) getChildAt(i);
            }
        }
        // Nothing was declared, which is always the case from the one-argument constructor, so a
        // new field takes all the width left over, by weight 1.
        if (mEditText == null) {
            mEditText = new EditText(getContext());
            addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        mClearButton = new ImageView(getContext());
        mClearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        // 32 dp converted to pixels and truncated: at density 2.0 the button is 64 × 64 px.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        // The button is added after every existing child, so it sits at the right end of the row.
        addView(mClearButton, new LayoutParams(size, size));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton();
                if (mOnFocusChangeListener != null) {
                    mOnFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });
        // Sets the starting state, so the button is hidden for an empty or unfocused field.
        updateClearButton();
    }

    private void updateClearButton() {
        boolean show = mEditText.hasFocus() && mEditText.length() > 0;
        // INVISIBLE rather than GONE keeps the button's space, so the field does not change width
        // as the button comes and goes.
        mClearButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }
}
