// Stand-in for the Aliyun live pusher (camera capture and RTMP push can't run here): it keeps its
// state, checks the call order the SDK requires, and reports to the listener; it sends no media.
package com.alivc.live.pusher;

import android.content.Context;
import android.view.SurfaceView;

public class AlivcLivePusher {

    /** The pusher that pushes now, if any. */
    public static AlivcLivePusher current;

    public AlivcLivePushConfig config;
    public boolean previewing;
    public String pushUrl;
    private AlivcLivePushInfoListener listener;

    public void init(Context context, AlivcLivePushConfig config) {
        if (config == null) throw new IllegalArgumentException("config is null");
        this.config = config;
    }

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        this.listener = listener;
    }

    public void startPreview(SurfaceView view) {
        if (config == null) throw new IllegalStateException("init first");
        previewing = true;
        if (listener != null) listener.onPreviewStarted(this);
    }

    public void startPush(String url) {
        if (!previewing) throw new IllegalStateException("start the preview first");
        if (url == null || !url.startsWith("rtmp://")) throw new IllegalArgumentException("not an rtmp url: " + url);
        pushUrl = url;
        current = this;
        if (listener != null) listener.onPushStarted(this);
    }

    public void stopPush() {
        if (pushUrl == null) return;
        pushUrl = null;
        if (current == this) current = null;
        if (listener != null) listener.onPushStoped(this);
    }

    public void stopPreview() {
        previewing = false;
        if (listener != null) listener.onPreviewStoped(this);
    }

    public void destroy() {
        config = null;
    }
}
