/*
 * Keeps a static list of activities in the order they were added, so the whole app can be finished
 * at once and the newest activity fetched.
 */
package com.calvenex.isommelier.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有Activity.
 */
public class AppManager {
    // 存放所有窗体
    private static List<Activity> activityList = new ArrayList<Activity>();

    public static void remove(Activity activity) {
        activityList.remove(activity);
    }

    public static void add(Activity activity) {
        activityList.add(activity);
        LogHelper.i("aaaaa", "activity size:" + activityList.size());
    }

    public static void finishProgram() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * Returns the most recently added activity, and throws if the list is empty.
     */
    public static Activity getActivity() {
        return activityList.get(activityList.size() - 1);
    }
}
