/*
 * Adds input filters to an EditText that reject special characters or whitespace, each appended
 * after the filters already set.
 */
package com.welraria.control;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入框限制工具
 */
public class ZBInputUtil {
    /**
     * Covers ASCII punctuation and their full-width Chinese forms; letters, digits, spaces, '-'
     * and '_' are not matched.
     */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[`~!@#$%^&*()+=|{}':;\",\\[\\].<>/?\\\\！￥…（）—【】‘；：”“’。，、？]");

    /**
     * 禁止输入特殊字符
     */
    public static void setNoSpecialChar(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                // Any match throws away the whole inserted text, so pasting "a,b" inserts nothing;
                // returning null keeps the input as typed.
                if (SPECIAL_CHAR.matcher(source.subSequence(start, end)).find()) {
                    return "";
                }
                return null;
            }
        });
    }

    /**
     * 禁止输入空格
     */
    public static void setNoSpaceChar(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                // The same rule applies to whitespace, including tabs and line breaks: one blank
                // in a paste drops all of it.
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        });
    }

    // 在原有的过滤器后面追加
    private static void addFilter(EditText editText, InputFilter filter) {
        // Existing filters such as a length limit stay in place; calling a setter twice adds the
        // same check twice.
        InputFilter[] oldFilters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = filter;
        editText.setFilters(newFilters);
    }
}
