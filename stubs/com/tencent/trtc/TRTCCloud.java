// Stand-in for the cloud A/V service client (the real SDK has only Android native libraries).
// It keeps the room, role and views and calls the listener on the main thread as the service would;
// it sends no media.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    public TRTCCloudListener listener;

    public TRTCCloudDef.TRTCParams params;
    public int role = TRTCCloudDef.TRTCRoleAudience;
    public boolean inRoom;
    public boolean localAudio;
    public TXCloudVideoView localView;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    /**
     * The context is ignored here; the real SDK uses it to create the instance.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final long start = System.currentTimeMillis();
        if (params.sdkAppId <= 0 || params.userSig == null || params.userSig.isEmpty() || params.userId == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onError(-3316, "invalid enterRoom params", null);
                }
            });
            return;
        }
        this.params = params;
        role = params.role;
        inRoom = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onEnterRoom(Math.max(1, System.currentTimeMillis() - start));
            }
        });
    }

    public void exitRoom() {
        if (!inRoom) return;
        inRoom = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onExitRoom(0);
            }
        });
    }

    /**
     * Only stores the role; the real SDK also changes whether the user may publish.
     */
    public void switchRole(int role) {
        this.role = role;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    /**
     * frontCamera is ignored, whereas the real SDK picks the front or back camera by it.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localView = view;
        if (view != null) view.render(params == null ? "local" : params.userId);
    }

    public void stopLocalPreview() {
        if (localView != null) localView.render(null);
        localView = null;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        view.render(userId);
    }

    public void stopRemoteView(String userId) {
        TXCloudVideoView view = remoteViews.remove(userId);
        if (view != null) view.render(null);
    }

    /**
     * This and every method below have empty bodies here, while the real SDK applies each given
     * setting.
     */
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void enableCustomVideoCapture(boolean enable) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setAudioRoute(int route) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setPriorRemoteVideoStreamType(int type) {
    }

    public void setLocalViewMirror(int mode) {
    }

    public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
    }
}
