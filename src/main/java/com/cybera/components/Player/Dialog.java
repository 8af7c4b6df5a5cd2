/*
 * Static holder of one loading image. init stores the view, show makes it visible and turns it
 * endlessly, one turn per second, and dismiss stops it and hides it. init must run before show or
 * dismiss.
 */
package com.cybera.components.Player;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The player's loading sign: one image that turns while shown.
 */
public class Dialog {

    private static ImageView loading;

    public static void init(ImageView view) {
        loading = view;
    }

    public static void show() {
        // The pivot sits at half of the view's own width and height, so the image turns about its
        // centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(rotate);
    }

    public static void dismiss() {
        loading.clearAnimation();
        loading.setVisibility(View.GONE);
    }
}
