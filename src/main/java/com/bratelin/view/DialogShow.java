/*
 * Shows one app-wide loading dialog with a message. The dialog is held in static fields, so later
 * calls can update or close it without a reference. showRoundProcessDialog inflates the layout,
 * builds a new dialog on every call and shows it. updateMessage, closeDialog and isShowing act on
 * whichever dialog was built last. In the normal style, the back key dismisses the dialog and
 * tells the listener the wait was given up.
 */
package com.bratelin.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;

public class DialogShow {

	/**
	 * Replaced on every show. A dialog from an earlier call can no longer be reached through these
	 * methods.
	 */
	private static Dialog mDialog;
	private static TextView messageView;
	private static AlertDialog.Builder mDialogBuilder;

	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_BLOCKING = 1;

	/**
	 * 弹出等待对话框，可取消
	 *
	 * @param msg
	 */
	public static void showRoundProcessDialog(Context activity, String msg) {
		showRoundProcessDialog(activity, msg, STYLE_NORMAL, null);
	}

	/**
	 * 弹出等待对话框，可取消，可以主动取消
	 *
	 * @param msg
	 */
	public static void showRoundProcessDialog(Context activity, String msg, DialogListener listener) {
		showRoundProcessDialog(activity, msg, STYLE_NORMAL, listener);
	}

	/**
	 * 弹出等待对话框，不可取消
	 *
	 * @param msg
	 */
	public static void ShowUncancleableRoundProcessDialog(Context activity, String msg) {
		showRoundProcessDialog(activity, msg, STYLE_BLOCKING, null);
	}

	/**
	 * 更新Dialog的消息内容，必须先showRoundProcessDialog才可以调用
	 *
	 * @param msg
	 */
	public static void updateMessage(String msg) {
		// Both fields are null until the first show, so a call before then does nothing.
		if (mDialog != null && messageView != null) {
			messageView.setText(msg);
		}
	}

	/**
	 * Static like the dialog, so the key and cancel callbacks read whichever listener the latest
	 * normal-style show set.
	 */
	private static DialogListener listener;

	public static void showRoundProcessDialog(Context mContext, String msg, int showStyle, DialogListener mlistener) {
		View view = View.inflate(mContext, R.layout.loading_process_dialog, null);
		messageView = (TextView) view.findViewById(R.id.message);

		messageView.setText(msg);
		mDialogBuilder = new AlertDialog.Builder(mContext, R.style.customProgressStyle);
		mDialogBuilder.setView(view);
		mDialog = mDialogBuilder.create();

		if (showStyle == STYLE_NORMAL) {
			listener = mlistener;
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Only the key-down half of a back press acts, so one press calls abortive
					// once rather than again on key-up.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						mDialog.dismiss();
						if (listener != null)
							listener.abortive();
					}
					// Returning false leaves the event unconsumed. Because the dialog is not
					// cancelable, it closes only through the dismiss call above.
					return false;
				}
			};
			mDialog.setOnKeyListener(keyListener);

			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (listener != null)
						listener.abortive();
				}
			});

			mDialog.setCanceledOnTouchOutside(false);
			// Both styles end up non-cancelable; what makes the normal style closable is the
			// back-key listener.
			mDialog.setCancelable(false);

		} else {
			// 阻塞样式：返回键和点击外部都不能关闭
			mDialog.setCancelable(false);
		}

		mDialog.show();

	}

	public static void closeDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	public static boolean isShowing() {
		if (mDialog == null) {
			return false;
		} else {
			return mDialog.isShowing();
		}

	}

	public interface DialogListener {
		public void abortive();
	}

}
