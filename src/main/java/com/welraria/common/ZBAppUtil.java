/*
 * Reads the app's display label through MyApp's application context, so callers need no Context of
 * their own.
 */
package com.welraria.common;

import android.content.Context;

import com.welraria.papercloud.MyApp;

/**
 * 应用信息工具
 */
public class ZBAppUtil {

    /**
     * 应用名称
     */
    public static String getAppName() {
        Context context = MyApp.getInstance();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
