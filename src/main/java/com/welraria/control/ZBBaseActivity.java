/*
 * Keeps a static list of every live activity that extends this base, ordered so the last entry is
 * the one resumed most recently. The lifecycle callbacks add, move and remove entries, and the
 * static lookups read the list under its own lock. A separate home activity is stored and read by
 * callers without any locking.
 */
package com.welraria.control;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类，记录当前存活的Activity
 * onCreate 时加入，onResume 时移到最前，onDestroy 时移除
 */
public class ZBBaseActivity extends AppCompatActivity {
    private static final List<Activity> activityList = new ArrayList<>();
    private static Activity homeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (activityList) {
            activityList.add(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (activityList) {
            // Remove then add moves an existing entry to the end; an activity not yet in the list
            // is simply appended.
            activityList.remove(this);
            activityList.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (activityList) {
            activityList.remove(this);
        }
    }

    /**
     * 当前最前面的Activity，没有时返回null
     */
    public static Activity getTopActivity() {
        synchronized (activityList) {
            if (activityList.isEmpty()) {
                return null;
            }
            // The last entry is the most recently resumed activity, which may already be paused.
            return activityList.get(activityList.size() - 1);
        }
    }

    /**
     * 查找存活的指定类的Activity，没有时返回null
     */
    public static Activity findActivity(Class<?> cls) {
        synchronized (activityList) {
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity activity = activityList.get(i);
                // Only an exact class match counts, so a subclass of cls is not found; scanning
                // from the end returns the newest match.
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 关闭所有存活的指定类的Activity
     */
    public static void finishActivity(Class<?> cls) {
        synchronized (activityList) {
            for (Activity activity : activityList) {
                if (activity.getClass().equals(cls)) {
                    // finish() does not remove the entry; onDestroy does so later, so this loop
                    // never changes the list it walks.
                    activity.finish();
                }
            }
        }
    }

    public static Activity getHomeActivity() {
        return homeActivity;
    }

    public static void setHomeActivity(Activity activity) {
        homeActivity = activity;
    }
}
