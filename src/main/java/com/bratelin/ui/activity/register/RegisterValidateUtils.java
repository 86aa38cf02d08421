/*
 * Static input checks for the registration form, each returning false and showing a toast with the
 * matching message when its rule fails. The presenter runs the phone, name and password checks
 * before any network call. validateConsistency compares a password with its confirmation.
 */
package com.bratelin.ui.activity.register;

import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.view.HBToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterValidateUtils {

    private RegisterValidateUtils() {
    }

    public static boolean validatePhone(String phoneNumberStr) {
        boolean isOk = true;
        if (TextUtils.isEmpty(phoneNumberStr)) {
            isOk = false;
            HBToast.showToast(R.string.phone_input_error);
        } else {
            // The string is known to be non-empty here, so taking its first character cannot go
            // out of range.
            String preStr = phoneNumberStr.substring(0, 1);
            if (!TextUtils.isEmpty(preStr) && !preStr.equals("1")) {
                isOk = false;
                HBToast.showToast(R.string.phone_input_error);
            } else {
                // Only an 11-character string starting with "1" passes, such as "13800000000";
                // "23800000000" and "1380000000" both fail.
                if (phoneNumberStr.length() != 11) {
                    isOk = false;
                    HBToast.showToast(R.string.phone_input_error);
                }
            }
        }
        return isOk;
    }

    public static boolean validateName(String name) {
        boolean isOk = true;
        if (TextUtils.isEmpty(name)) {
            isOk = false;
            HBToast.showToast(R.string.register_input_error_empty_name);
        }
        return isOk;
    }

    public static boolean validatePassword(String password1) {
        boolean isOk = true;
        if (TextUtils.isEmpty(password1)) {
            isOk = false;
            HBToast.showToast(R.string.register_input_error_empty_password);
        } else if (!isPasswordLegal(password1)) {
            isOk = false;
            HBToast.showToast(R.string.password_illegal);
        }
        return isOk;
    }

    public static boolean validateConsistency(String pwd, String pwdConfirmed) {
        boolean isOk = true;
        // The comparison is exact and case-sensitive.
        if (!pwd.equals(pwdConfirmed)) {
            isOk = false;
            HBToast.showToast(R.string.password_inconsistent);
        }
        return isOk;
    }

    /**
     * 密码规则：6-16位，必须包含数字+字母；区分大小写
     */
    private static boolean isPasswordLegal(String password) {
        // The two lookaheads reject strings made only of digits or only of letters, so "abc123"
        // passes while "abcdef" and "123456" fail.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
        Pattern regexPattern = Pattern.compile(regex);
        Matcher regexMatcher = regexPattern.matcher(password);
        return regexMatcher.matches();
    }

}
