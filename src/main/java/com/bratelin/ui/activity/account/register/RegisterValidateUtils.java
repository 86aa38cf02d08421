/*
 * Static checks for the registration form; each returns false and shows a toast naming the
 * problem, except a null or empty phone, which fails silently. The presenter chains the phone,
 * name and password checks, so only the first failing one shows its toast.
 */
package com.bratelin.ui.activity.account.register;

import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.view.HBToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登陆、注册表单验证类
 * 
 */
public class RegisterValidateUtils {

	// 防止该类被实例化
	private RegisterValidateUtils() {
	}

	/**
	 * 验证手机号码
	 */
	public static boolean validatePhone(String phone) {
		if (phone == null || phone.isEmpty()){
			return  false;
		}else if (phone.contains("@")) {
			return true;
		} else if (TextUtils.isEmpty(phone)) {
			HBToast.showToast(R.string.phone_input_error);
			return false;
		}
		// Otherwise the value must start with "1" and be exactly 11 characters long; "1" plus ten
		// digits passes, a 10-character value fails, and the other characters are not checked.
		String head = phone.substring(0, 1);
		if (!TextUtils.isEmpty(head) && !head.equals("1")) {
			HBToast.showToast(R.string.phone_input_error);
			return false;
		}

		int length = 11;
		if (phone.length() != length) {
			HBToast.showToast(R.string.phone_input_error);
			return false;
		}
		return true;
	}

	public static boolean validateName(String name) {
		if (TextUtils.isEmpty(name)) {
			HBToast.showToast(R.string.register_input_error_empty_name);
			return false;
		}
		return true;
	}

	public static boolean validatePassword(String password) {
		if (TextUtils.isEmpty(password)) {
			HBToast.showToast(R.string.register_input_error_empty_password);
		} else if (!isPasswordLegal(password)) {
			HBToast.showToast(R.string.password_illegal);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 验证两次密码是否一致
	 */
	public static boolean validateConsistency(String pwd, String pwdConfirmed) {
		// pwd must not be null or equals throws NullPointerException; a null pwdConfirmed simply
		// fails.
		if (!pwd.equals(pwdConfirmed)) {
			HBToast.showToast(R.string.password_inconsistent);
			return false;
		}
		return true;
	}

	/**
	 * 验证密码是否合法
	 */
	private static boolean isPasswordLegal(String password) {
		// Needs 6 to 16 ASCII letters or digits, not all digits and not all letters: "abc123"
		// passes, "123456" and "abcdef" fail, and "abc12" is too short.
		Pattern pattern = Pattern
				.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
		Matcher match = pattern.matcher(password);
		return match.matches();
	}
}
