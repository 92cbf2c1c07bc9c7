/*
 * Reports whether the system's active network exists and is connected; with no active network,
 * e.g. in airplane mode, the result is false.
 */
package com.welraria.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class ZBNetUtil {

    /**
     * 网络是否可用
     */
    public static boolean isNetWork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
