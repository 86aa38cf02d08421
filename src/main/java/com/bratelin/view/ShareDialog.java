/*
 * Builds two modal dialogs from layouts through HBUtils.getDialogBuilder. The first asks for text
 * to share under a given title and description. The second shows a result with an icon and two
 * choices. Both dialogs are made non-cancelable, so they close only through their own buttons or
 * the back-key handler. Each button first calls the optional listener passed in and then dismisses
 * the dialog.
 */
package com.bratelin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.tools.HBUtils;

public class ShareDialog {

	private static OnSharedItemListener listener;

	public static void showShareDialog(Context mContext, String titleString,String descString,
			final OnSharedItemListener listener) {

		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.share_dialog_layout, null);
		final Dialog mDialog = HBUtils.getDialogBuilder(mContext).setView(mView)
				.create();
		// Because setCancelable(false) stops back from cancelling, this handler dismisses on the
		// key-down of back itself. It does not call the listener, so in that case neither onCancel
		// nor onShare is reported.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					mDialog.dismiss();
				}
				// Returning false leaves the key event unconsumed for the dialog's own handling.
				return false;
			}
		};
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
		TextView title = (TextView) mDialog.findViewById(R.id.share_dialog_title);
		title.setText(titleString);
		TextView desc = (TextView) mDialog.findViewById(R.id.share_dialog_desc);
		desc.setText(descString);
		final EditText edit = (EditText) mDialog
				.findViewById(R.id.share_dialog_edit);
		// Focus goes to the text field so the user can type at once.
		edit.setFocusable(true);
		edit.requestFocus();
		TextView cancel = (TextView) mDialog.findViewById(R.id.share_dialog_cancel);
		TextView confirm = (TextView) mDialog
				.findViewById(R.id.share_dialog_confirm);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				mDialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The text is read when confirm is pressed, so the listener gets whatever the
					// field holds at that moment, which may be empty.
					listener.onShare(edit.getText().toString());
				}
				mDialog.dismiss();
			}
		});

	}

	public static void showResults(Context mContext,
			final OnJumpListener listener) {

		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.share_results_layout, null);
		final Dialog mDialog = HBUtils.getDialogBuilder(mContext).setView(mView)
				.create();
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					mDialog.dismiss();
				}
				return false;
			}
		};
		mDialog.setOnKeyListener(keyListener);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
		TextView view = (TextView) mDialog.findViewById(R.id.share_results_title);
		TextView icon = (TextView) mDialog.findViewById(R.id.share_results_icon);
		TextView cancel = (TextView) mDialog.findViewById(R.id.share_results_cancel);
		TextView confirm = (TextView) mDialog.findViewById(R.id.share_results_confirm);
		// The icon is a glyph drawn by a TextView in the app's shared typeface; Html.fromHtml
		// turns the entity string into that character.
		icon.setTypeface(App.getInstance().getCommnonTypeface());
		icon.setText(Html.fromHtml("&#xe627"));
		// The cast requires the icon's background in the layout to be a GradientDrawable; it gets
		// a green fill and a zero-width stroke.
		GradientDrawable gd = (GradientDrawable) icon.getBackground();
		gd.setColor(mContext.getResources().getColor(R.color.green_51bf00));
		gd.setStroke(0, 0);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Cancel maps to onCurrentActivity, and confirm maps to onOriginalActivity.
					listener.onCurrentActivity();
				}
				mDialog.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOriginalActivity();
				}
				mDialog.dismiss();
			}
		});

	}

	public interface OnSharedItemListener {
		void onShare(String content);

		void onCancel();
	}

	public interface OnJumpListener {
		void onOriginalActivity();

		void onCurrentActivity();
	}

}
