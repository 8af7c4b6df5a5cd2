// Stand-in for the KSY player view: it decodes nothing. prepareAsync reports prepared for a
// well-formed stream URL at once, and an error otherwise once the prepare timeout has passed,
// on the main thread, as the player would. As a media player, it takes a data source only when idle
// (new or reset) and throws IllegalStateException otherwise.
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

public class KSYTextureView extends FrameLayout implements IMediaPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private int prepareTimeoutSeconds = 5;
    private boolean idle = true;

    public String dataSource;
    public boolean playing;
    public float leftVolume = 1, rightVolume = 1;

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setBufferSize(int size) {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
        prepareTimeoutSeconds = prepareTimeout;
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public void setDataSource(String path) throws IOException {
        if (!idle) throw new IllegalStateException("setDataSource needs an idle player: reset it first");
        idle = false;
        dataSource = path;
    }

    public void prepareAsync() {
        final String path = dataSource;
        Uri uri = path == null ? null : Uri.parse(path);
        final boolean wellFormed = uri != null && uri.getScheme() != null && uri.getHost() != null
                && !uri.getHost().isEmpty();
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wellFormed) {
                    if (onPrepared != null) onPrepared.onPrepared(KSYTextureView.this);
                } else if (onError != null) {
                    onError.onError(KSYTextureView.this, MEDIA_ERROR_IO, 0);
                }
            }
        }, wellFormed ? 0 : prepareTimeoutSeconds * 1000L);
    }

    public void start() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void reset() {
        playing = false;
        idle = true;
    }

    public void release() {
        playing = false;
        idle = false;
    }

    /** Reports buffering start or end to the info listener, as the player does when data runs short. */
    public void buffering(boolean start) {
        if (onInfo != null) onInfo.onInfo(this, start ? MEDIA_INFO_BUFFERING_START : MEDIA_INFO_BUFFERING_END, 0);
    }
}
