// Stand-in for the CommonTitleBar widget: a back button and the activity's title.
package com.wuhenzhizao.titlebar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonTitleBar extends LinearLayout {

    public static final int ACTION_LEFT_TEXT = 1;
    public static final int ACTION_LEFT_BUTTON = 2;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private OnTitleBarListener listener;
    public final Button leftButton;
    public final TextView centerText;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(30, 111, 217));
        // Only a left button here; the real bar also has center and right actions.
        leftButton = new Button(context);
        leftButton.setText("<");
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked(v, ACTION_LEFT_BUTTON, null);
            }
        });
        addView(leftButton);
        centerText = new TextView(context);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(18);
        centerText.setPadding(24, 0, 0, 0);
        // The real widget takes its title from XML attributes, not the activity.
        if (context instanceof Activity) centerText.setText(((Activity) context).getTitle());
        addView(centerText);
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
