/*
 * Lets a click through at most once per second, measured on the clock counted since boot; a true
 * result means the click is accepted.
 */
package com.welraria.control;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class ZBClickLimitUtil {
    // 两次点击的最小间隔
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus one second lets the very first click pass, even while elapsedRealtime is
     * still under 1000.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * 返回true表示这次点击有效（距上次有效点击已超过间隔），false表示点击过快
     */
    public static boolean isFastClick() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }
}
