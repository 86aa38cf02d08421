package com.bratelin.ui.activity.account.register;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.bratelin.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a form's fields and tells, on every change, whether all of them hold text.
 */
public class SimpleTextChangeWatcher {

	public interface OnTextFillListener {
		void onAllTextFill(boolean allFilled);
	}

	private final List<ClearableEditText> mViews = new ArrayList<ClearableEditText>();
	private OnTextFillListener mOnTextFillListener;

	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mOnTextFillListener != null) {
				mOnTextFillListener.onAllTextFill(isAllFilled());
			}
		}
	};

	public void watch(ClearableEditText... views) {
		for (ClearableEditText view : views) {
			mViews.add(view);
			view.getEditText().addTextChangedListener(mTextWatcher);
		}
	}

	public void setOnTextFillListener(OnTextFillListener onTextFillListener) {
		mOnTextFillListener = onTextFillListener;
	}

	private boolean isAllFilled() {
		for (ClearableEditText view : mViews) {
			if (TextUtils.isEmpty(view.getEditText().getText())) {
				return false;
			}
		}
		return true;
	}
}
