package com.bratelin.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

	/** Hides the soft keyboard from whichever view of the screen has the focus. */
	public static void hideKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			hide(activity, focus);
		}
	}

	public static void hideKeyBoard(Activity activity, EditText editText) {
		hide(activity, editText);
	}

	public static void hideKeyBoard(Activity activity, EditText editText, EditText editText2) {
		hide(activity, editText);
		hide(activity, editText2);
	}

	private static void hide(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyBoard(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Shows the keyboard once the view is laid out, e.g. right after the screen opens. */
	public static void showKeyBoardDelayed(final Activity activity, final EditText editText) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyBoard(activity, editText);
			}
		}, 200);
	}
}
