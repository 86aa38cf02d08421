/*
 * Builds a MaterialDialog of type NORMAL for two common cases, sets its title and message,
 * attaches the buttons and shows it. Each button handler wraps the caller's listener, so the
 * listener may be null.
 */
package com.bratelin.view.stickylistheaders;

import android.content.Context;
import android.view.View;

import com.bratelin.view.MaterialDialog;

/**
 * Ready-made MaterialDialogs: a one-button notice and an OK/cancel question. The listeners get a null view
 * (the buttons belong to the dialog).
 */
public class MaterialDesignDialog {

    /**
     * Callback for showExitDialog's single button; the view argument it receives is null.
     */
    public interface OnOneButtonClickListener {
        void onPositiveButtonClick(View view);
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(View view);

        void onNegativeButtonClick(View view);
    }

    /**
     * The only button is labelled with the platform's OK string, and clicking it reaches
     * onPositiveButtonClick when a listener was given. Here the title comes before the content,
     * while showDialog takes the message first.
     */
    public static void showExitDialog(Context context, String title, String content,
                                      final OnOneButtonClickListener listener) {
        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.Type.NORMAL);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setOnlyOneButton(context.getString(android.R.string.ok), new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onPositiveButtonClick(null);
                }
            }
        });
        dialog.show();
    }

    /**
     * Each button forwards to the matching listener method, and a null listener is skipped. The
     * parameter order is message, then title, which is the reverse of showExitDialog.
     */
    public static void showDialog(Context context, String message, String title,
                                  final OnButtonClickListener listener) {
        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.Type.NORMAL);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onPositiveButtonClick(null);
                }
            }
        });
        dialog.setNegativeButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onNegativeButtonClick(null);
                }
            }
        });
        dialog.show();
    }
}
