/*
 * Dialog fragment that uses the calendar list layout and shows it in a Dialog with the
 * Theme_Single_Dialog style. The view and data hooks are empty, the animation hook only defers to
 * the superclass, and neither field is assigned in this class.
 */
package com.bratelin.dashboard.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.CalendarWidgetView;
import com.bratelin.fragments.BaseDialogFragment;
import com.bratelin.model2.dashboard.widget.CalendarWidget;

public class CalendarListFragment extends BaseDialogFragment {
	private CalendarWidgetView mCalendarWidgetView;
	CalendarWidget calendarWidget = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_calendar_list_layout;
	}

	@Override
	protected void initView(View view, LayoutInflater inflater) {
	}

	@Override
	public
	@NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds a plain Dialog with the single-dialog theme instead of the dialog the superclass
		// would create.
		return new Dialog(getContext(), R.style.Theme_Single_Dialog);
	}

	@Override
	public void initData() {
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
}
