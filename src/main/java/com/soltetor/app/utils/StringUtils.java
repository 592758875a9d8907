package com.soltetor.app.utils;

import android.text.TextUtils;
import android.util.Patterns;

import lib.utils.ToastUtils;

public class StringUtils {

    /**
     * Checks an email account and a password of 6 to 16 characters. On failure it tells the user
     * which one is wrong, since callers show nothing.
     */
    public static boolean isDataFormatRight(String account, String pwd) {
        if (isEmpty(account) || !Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            ToastUtils.showToast("请输入正确的邮箱");
            return false;
        }
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
            ToastUtils.showToast("密码长度应为6-16位");
            return false;
        }
        return true;
    }

    /**
     * Parses an int, giving 0 for null or non-numeric text.
     */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
