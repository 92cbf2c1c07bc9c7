// Stand-in for com.githang:status-bar-compat (com.githang.statusbar.StatusBarCompat),
// written from the app's calls: setStatusBarColor(Activity, int, boolean).
package com.githang.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    /**
     * Sets the status bar colour; lightStatusBar asks for dark icons on a light bar.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        // Nothing here checks the API level, unlike the library, which takes other routes on older
        // Android versions.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
