package com.cybera.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The raise-hand sign over the meeting screen.
 */
public class HandView extends AppCompatTextView {

    public HandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "on" shows the view, "off" hides it.
     */
    public void setdisplay(String display) {
        if (display.equals("on")) {
            setVisibility(VISIBLE);
        } else if (display.equals("off")) {
            setVisibility(GONE);
        }
    }
}
