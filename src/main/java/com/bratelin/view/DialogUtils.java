/*
 * Static helpers that build dialogs: a titled result message with a single dismiss button, and
 * spinner progress dialogs with different cancel rules.
 */
package com.bratelin.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;

public class DialogUtils {
	public static void showResultDialog(final Context context, String title, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.dailog_result, null);
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		titleTv.setText(title);
		TextView messageTv = (TextView) view.findViewById(R.id.message);
		messageTv.setText(message);
		// The builder comes from HBUtils, so its theme is set there. The inflated view replaces
		// the default content.
		AlertDialog.Builder buider = HBUtils.getDialogBuilder(context);
		buider.setView(view);

		// The neutral button only dismisses; nothing is reported back to the caller.
		buider.setNeutralButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		buider.create().show();
	}

	public static final ProgressDialog newProgressDialog(final Context context, String text, boolean isCancelable) {
        // ProgressDialog.show creates the dialog and shows it in one call, so it is already
        // visible when returned.
        ProgressDialog dialog = ProgressDialog.show(context, null, text);
        // Back always cancels here; isCancelable only decides whether a touch outside also closes
        // it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return dialog;
    }
    public static final ProgressDialog newProgressDialog(final Context context, String text) {
        ProgressDialog dialog = ProgressDialog.show(context, null, text);
        // Neither back nor an outside touch closes this dialog, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
    public static final ProgressDialog newProgressDialog(final Context context, String title,  String content, boolean isCancelable, CharSequence text) {
        // Unlike the other overloads, this dialog is built but not shown, so the caller has to
        // call show().
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
