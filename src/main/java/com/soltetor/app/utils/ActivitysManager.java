package com.soltetor.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks the live screens (BaseFragmentActivity adds and removes itself) so that screens can be
 * closed by class or all at once.
 */
public class ActivitysManager {

    private static final List<Activity> sActivities = new ArrayList<>();

    public static void add(Activity activity) {
        sActivities.add(activity);
    }

    public static void remove(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * Finishes every tracked screen of that class.
     */
    public static void remove(Class<? extends Activity> clazz) {
        Iterator<Activity> it = sActivities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass() == clazz) {
                it.remove();
                activity.finish();
            }
        }
    }

    public static void removeAllActivity() {
        List<Activity> activities = new ArrayList<>(sActivities);
        sActivities.clear();
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
