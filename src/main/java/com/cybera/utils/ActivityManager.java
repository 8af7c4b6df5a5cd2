/*
 * A lazily created singleton whose public list holds strong references to activities. addActivity
 * skips an activity that is already listed, and removeActivity drops one, so an activity stays
 * reachable until it is removed.
 */
package com.cybera.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that are open, in the order they were opened.
 */
public class ActivityManager {

    private static ActivityManager instance = null;

    public ArrayList<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // contains compares with equals, so the same activity added twice is listed once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
