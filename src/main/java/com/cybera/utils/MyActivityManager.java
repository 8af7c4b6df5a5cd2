/*
 * A lazily created singleton whose setCurrentActivity replaces a weak reference, so the activity
 * it holds can still be garbage-collected once nothing else refers to it.
 */
package com.cybera.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the activity in front, without keeping it alive.
 */
public class MyActivityManager {

    private static MyActivityManager instance = null;

    private WeakReference<Activity> current;

    public static MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }
}
