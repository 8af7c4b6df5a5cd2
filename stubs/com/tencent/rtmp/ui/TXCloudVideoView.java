// Stand-in for the cloud A/V service's video view: a plain view that shows which user it renders.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    /** The user whose video this view renders, or null when it renders none. */
    public String renderedUser;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void render(String userId) {
        renderedUser = userId;
        setBackgroundColor(userId == null ? Color.TRANSPARENT : Color.DKGRAY);
    }
}
