// Stand-in for ChatMessageView: a plain layout in place of the bubble.
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChatMessageView extends FrameLayout {
    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
