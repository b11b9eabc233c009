/*
 * A lazily made, synchronized singleton that holds open activities in insertion order, without
 * duplicates. Activities add and remove themselves, and closeAllActivities finishes whatever is
 * left.
 */
package com.cs.csgamesdk.widget.floatview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the float-centre activities that are open, so the centre can be closed from outside them
 * (CSFloatViewManage.closeFloatDialog).
 */
public class CSActivityManager {
    private static CSActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private CSActivityManager() {
    }

    public static synchronized CSActivityManager getInstance() {
        if (instance == null) {
            instance = new CSActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Ignores null and repeats, so each activity appears at most once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity still open; each removes itself again in its onDestroy.
     */
    public void closeAllActivities() {
        // Works on a copy and clears the list first, so removeActivity calls made while finishing
        // do not change the list being walked.
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : open) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
