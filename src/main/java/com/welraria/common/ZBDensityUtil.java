/*
 * Converts dp values to pixels using the display density from the given Context, rounding to the
 * nearest pixel by adding 0.5 before truncating. The first two variants catch any failure while
 * reading the density and fall back to the raw dp value; the third lets exceptions reach the
 * caller.
 */
package com.welraria.common;

import android.content.Context;

public class ZBDensityUtil{
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px()
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
            // Example: density 2.0 and dp 10.3 give 20.6 + 0.5 = 21.1, which truncates to 21.
            return (int) (dpValue * scale + 0.5f);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The fallback truncates the float, so 10.7 becomes 10 rather than 11.
        return (int) (dpValue);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px()
     */
    public static int dip2px1(Context context, int dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return dpValue;
    }

    /**
     * 根据手机的分辨率从dp的单位 转成为 px
     */
    public static int dip2pxs(Context context, float dpValue) {
        // There is no try here, so a null context or missing resources throws to the caller
        // instead of falling back.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
