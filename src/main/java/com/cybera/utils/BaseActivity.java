/*
 * Each activity that extends this class removes itself from the shared ActivityManager list after
 * the platform's own onDestroy has run.
 */
package com.cybera.utils;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }
}
