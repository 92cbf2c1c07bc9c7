/*
 * Checks that a string is a phone number made of 11 digits, a 1 followed by a digit from 3 to 9;
 * null or empty input fails.
 */
package com.welraria.common;

import android.text.TextUtils;

public class ZBStringUtil {

    /**
     * 验证手机格式
     */
    public static boolean isPhoneNumber(String number) {
        //非空判断
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String num = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3456789中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches needs the whole string to fit, so "13812345678" passes, while one with a space
        // or a twelfth digit fails.
        if (number.matches(num)) {
            return true;
        } else {
            return false;
        }
    }


}
