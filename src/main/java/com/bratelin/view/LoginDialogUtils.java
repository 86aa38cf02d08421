/*
 * Shows a MaterialDialog asking the user to log in, with its message taken from a string resource
 * and a register-and-login positive button. The negative button only dismisses the dialog. The
 * positive button starts LoginActivity through startByTrialUser and can also finish the calling
 * activity.
 */
package com.bratelin.view;

import android.app.Activity;

import com.bratelin.R;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.tencent.bugly.crashreport.inner.InnerAPI;

/*******************************************************************************
 * 需要登录的对话框
 ******************************************************************************/
public class LoginDialogUtils {

    /**
     * 显示需要登录的对话框
     * @param context
     * @param stringResId
     */
    public static void showLoginDialog(Activity context, int stringResId){
        // This overload keeps the calling activity open.
        showLoginDialog(context,stringResId,false);
    }

    /**
     * 显示需要登录的对话框
     * @param activity
     * @param stringResId 文字资源
     * @param needFinished 是否finish
     */
    public static void showLoginDialog(final Activity activity, int stringResId, final boolean needFinished){

        final MaterialDialog dialog = new MaterialDialog(activity,MaterialDialog.Type.NORMAL);
        dialog.setMessage(activity.getString(stringResId));
        dialog.setNoTitle();
        dialog.setPositiveButtonText(activity.getString(R.string.register_and_login));
        dialog.setNegativeButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(new MaterialDialog.OnClickListener() {
            @Override
            public void onClick() {
                // The context passed is InnerAPI.context, not the activity, and this handler does
                // not dismiss the dialog.
                LoginActivity.startByTrialUser(InnerAPI.context);
                // When needFinished is true, the caller finishes right after login starts.
                if (needFinished) activity.finish();
            }
        });
        dialog.show();
    }

}
