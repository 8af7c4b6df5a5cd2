// Stand-in for XPopup's BasePopupView: a full-screen layer added over the activity's content.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class BasePopupView extends FrameLayout {

    public boolean dismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    public SimpleCallback callback;
    private boolean created = false;
    private boolean showing = false;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BasePopupView(Context context) {
        super(context);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouchOutside) dismiss();
            }
        });
    }

    /** Builds the content the first time the popup is shown. */
    protected void onCreate() {
    }

    /** The content view inside this layer; clicks on it do not count as outside. */
    protected void addContent(View content, FrameLayout.LayoutParams params) {
        content.setClickable(true);
        addView(content, params);
    }

    public BasePopupView show() {
        showing = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!showing || getParent() != null) return;
                Activity activity = activity(getContext());
                if (activity == null || activity.isFinishing()) return;
                if (!created) {
                    created = true;
                    onCreate();
                }
                // The shadow colour and the layer appear at once, while the library fades the
                // shadow in and animates the popup through its PopupAnimator.
                setBackgroundColor(hasShadowBg ? Color.argb(110, 0, 0, 0) : Color.TRANSPARENT);
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(BasePopupView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                requestFocus();
                if (callback != null) callback.onShow();
            }
        });
        return this;
    }

    /** As the library's dismiss animation does, the popup leaves and calls onDismiss on a later turn of the main loop. */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (getParent() == null) return;
                ((ViewGroup) getParent()).removeView(BasePopupView.this);
                if (callback != null) callback.onDismiss();
            }
        });
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (callback == null || !callback.onBackPressed()) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
