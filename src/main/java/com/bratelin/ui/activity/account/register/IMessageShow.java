/*
 * Shows a user message given either as a string resource or as text.
 */
package com.bratelin.ui.activity.account.register;

public interface IMessageShow {
    void showMessage(int resId);

    void showMessage(CharSequence message);
}
