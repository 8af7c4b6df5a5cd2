/*
 * Joins a TRTC room as User.id and switches between watching and sending video. The constructor
 * starts a timer that checks App.websocketstatus on the UI thread every 3000 ms. The first time it
 * is set, the timer stops, the shared TRTCCloud is created with a listener, and the user enters
 * the room as audience. livestart switches to anchor and starts local audio and camera preview,
 * and liveend switches back and stops them. exitRoom leaves the room and destroys the shared
 * instance. TRTCCloudListenerImpl routes remote streams into views from the sharescreen or video
 * fragment.
 */
package com.cybera.components.Publish;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cybera.MainActivity;
import com.cybera.Model.App;
import com.cybera.Model.User;
import com.cybera.R;
import com.cybera.components.Publish.tencent.GenerateTestUserSig;
import com.cybera.components.ShareScreen.ShareScreenFragment;
import com.cybera.components.Video.VideoFragment;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PublisherTX extends RelativeLayout {

    private static final String TAG  ="PublisherTX";

    private TRTCCloud mTRTCCloud;
    private TRTCCloudListener mTRTCListener;
    /**
     * Never changed in this class, so both enableCustomVideoCapture calls, in initTRTCSDK and
     * enterRoom, pass false.
     */
    private boolean mIsCustomCaptureAndRender = false;
    MainActivity activity;

    /**
     * Public so the owning screen can assign them; onUserVideoAvailable and livestart look up
     * views through them.
     */
    public ShareScreenFragment sharescreen;
    public VideoFragment video;

    TXCloudVideoView view;

    View root;
    private Timer timer;
    public PublisherTX(Context context) {
        super(context);
        // The context must be a MainActivity, or this cast throws ClassCastException; the activity
        // is later used for runOnUiThread and by the listener.
        activity=(MainActivity)context;

        root = LayoutInflater.from(context)
                .inflate(R.layout.fragment_publisherali, this, true);
        view = root.findViewById(R.id.view);

        // 等待websocket连接完成后再初始化SDK并进入房间
        timer = new Timer();
        // The first check runs 3000 ms after construction and then every 3000 ms. The timer thread
        // only posts to the UI thread, so both the check and the SDK setup run there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"wait App.websocketstatus");
                        // The mTRTCCloud == null test stops a tick that was already queued, or a
                        // room already entered by livestart, from initialising the SDK a second
                        // time.
                        if(App.websocketstatus && mTRTCCloud == null){
                            Log.d(TAG,"App.websocketstatus finish");
                            timer.cancel();
                            initTRTCSDK();
                            enterRoom();

                        }

                    }
                });
            }
        },3000,3000);

    }

    public void startStream() {

        livestart();
    }

    public void stopStream(){
        liveend();
    }

    /**
     * Must run before any method that uses mTRTCCloud; the listener holds this object only through
     * a weak reference.
     */
    private void initTRTCSDK() {
        // 创建TRTCCloudListener的回调
        mTRTCListener = new TRTCCloudListenerImpl(activity,this);
        // 初始化SDK对象
        mTRTCCloud = TRTCCloud.sharedInstance(activity.getApplicationContext());
        // 设置TRTCCloudListener的回调
        mTRTCCloud.setListener(mTRTCListener);
        // 是否启用自定义视频采集
        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);

    }
    // 设置视频画面填充模式
    private void setVideoFillMode(boolean isFillMode) {
        if (isFillMode) {
            // 设置本地视图填充模式为TRTC_VIDEO_RENDER_MODE_FILL
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL);
        } else {
            // 设置本地视图填充模式为TRTC_VIDEO_RENDER_MODE_FIT
            mTRTCCloud.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);
        }
    }
    // 设置本地画面顺时针旋转角度
    private void setVideoRotation(boolean isCWRotation) {
        // true selects 0 degrees and false selects 90; enterRoom passes true.
        if (isCWRotation) {
            // 设置0度的旋转角度
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        } else {
            // 设置90度的顺时针旋转角度
            mTRTCCloud.setLocalViewRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_90);
        }
    }
    // 设置音频路由（免提或听筒）
    private void enableAudioHandFree(boolean isHandFree) {
        if (isHandFree) {
            // 设置开启免提模式
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        } else {
            // 设置开启听筒模式
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        }
    }
    // 是否开启重力感应
    private void enableGSensor(boolean isGSensor) {
        if (isGSensor) {
            // 设置开启重力感应
            mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_UIFIXLAYOUT);
        } else {
            // 设置关闭重力感应
            mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        }
    }

    /**
     * 设置编码器输出画面是否镜像
     */
    private void enableVideoEncMirror(boolean enabled) {
        mTRTCCloud.setVideoEncoderMirror(enabled);
    }

    private void setTRTCCloudParam() {
        // 大流视频编码参数设置，帧率 15fps, 码率 600kbps, videoResolutionMode=1
        TRTCCloudDef.TRTCVideoEncParam videoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        videoEncParam.videoResolution = 108;
        videoEncParam.videoFps = 15;
        videoEncParam.videoBitrate = 600;
        videoEncParam.videoResolutionMode = 1;
        mTRTCCloud.setVideoEncoderParam(videoEncParam);
        // 网络流控参数
        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.controlMode = 1;
        qosParam.preference = 2;
        mTRTCCloud.setNetworkQosParam(qosParam);
        // 小流编码参数（不开启小流编码）
        TRTCCloudDef.TRTCVideoEncParam encSmallParam = new TRTCCloudDef.TRTCVideoEncParam();
        encSmallParam.videoResolution = 100;
        encSmallParam.videoFps = 15;
        encSmallParam.videoBitrate = 100;
        encSmallParam.videoResolutionMode = 1;
        // Because the small stream is disabled, encSmallParam only fills the required argument,
        // and remote video is requested as the big stream.
        mTRTCCloud.enableEncSmallVideoStream(false, encSmallParam);
        mTRTCCloud.setPriorRemoteVideoStreamType(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * 设置本地画面的镜像模式
     */
    private void setLocalViewMirror(int mode) {

        mTRTCCloud.setLocalViewMirror(mode);
    }

    private void enterRoom() {

        mTRTCCloud.enableCustomVideoCapture(mIsCustomCaptureAndRender);
        // 设置美颜类型和等级
        mTRTCCloud.setBeautyStyle(TRTCCloudDef.TRTC_BEAUTY_STYLE_SMOOTH, 5, 5, 5);
        // 设置视频画面填充模式
        setVideoFillMode(true);
        // 设置本地画面旋转角度
        setVideoRotation(true);
        // 设置开启免提模式
        enableAudioHandFree(true);
        // 设置重力感应
        enableGSensor(false);
        // 关闭编码器镜像
        enableVideoEncMirror(false);
        // 设置镜像
        setLocalViewMirror(0);
        // 设置云端流的相关参数
        setTRTCCloudParam();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // Both pushdomain and room must hold integer text; Integer.parseInt throws
        // NumberFormatException otherwise, for example for "12a".
        params.sdkAppId = Integer.parseInt(App.rtmpserver.get("pushdomain").getAsString());
        params.userId = User.id;
        params.roomId = Integer.parseInt(User.room);
        // The signature is generated locally from the user id and the pushdomain and pushdomainkey
        // values read from App.rtmpserver.
        params.userSig= GenerateTestUserSig.genTestUserSig(User.id,App.rtmpserver.get("pushdomain").getAsString(), App.rtmpserver.get("pushdomainkey").getAsString());

        // Everyone enters as audience; only livestart switches to anchor and starts capture.
        params.role =  TRTCCloudDef.TRTCRoleAudience;
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        Log.i(TAG, "enterRoom appid:  " +App.rtmpserver.get("pushdomain").getAsString());
    }

    static class TRTCCloudListenerImpl extends TRTCCloudListener {

        /**
         * Weak references let the activity and the publisher be collected while the SDK still
         * holds this listener; onError checks the activity for null before showing a toast.
         */
        private WeakReference<MainActivity> mContext;
        private WeakReference<PublisherTX> publisher;

        public TRTCCloudListenerImpl(MainActivity activity,PublisherTX p) {
            super();
            mContext = new WeakReference<>(activity);
            publisher =new WeakReference<>(p);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError " + errCode + " " + errMsg);
            MainActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEnterRoom(long result) {
            Log.i(TAG, "onEnterRoom:" );
        }

        @Override
        public void onExitRoom(int reason) {

        }
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {

            PublisherTX tx = publisher.get();
            if (available) {

                // 屏幕共享的流显示在共享画面中，其他用户显示在各自的视频画面中
                TXCloudVideoView view=null;
                // A screen-share stream is recognised by its userId: in room "42" the id
                // "42_sharescreen" goes to the sharescreen fragment, and every other id goes to
                // the video view found for that user.
                if(userId.equals(User.room+"_sharescreen")){
                    view = tx.sharescreen.getVideoView();
                }else {
                        view = tx.video.getVideoViewByUserid(userId);
                }


                // If no view is found nothing is rendered, though the fill mode below is still set
                // for that userId.
                if (view != null) {
                    // 启动显示该userId的视频画面
                        tx.mTRTCCloud.startRemoteView(userId, view);
                }

                Log.i(TAG, "onUserVideoAvailable: userId = " + userId + " available = " + available+ " remoteView="+view);
                tx.mTRTCCloud.setRemoteViewFillMode(userId, TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT);

            } else {
                // 停止显示该userId的视频画面
                tx.mTRTCCloud.stopRemoteView(userId);
            }
        }

    }

    /**
     * 退出直播间
     */
    public void exitRoom() {
        // Cancelling ends any pending wait, so the room is not entered after leaving; repeated
        // cancel calls have no effect.
        timer.cancel();
        if (mTRTCCloud != null) {
            // 需要把本地音视频采集都关闭
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            // 取消TRTCCloudListener
            mTRTCCloud.setListener(null);
        }
        // 销毁SDK实例
        mTRTCCloud = null;
        // The shared instance is destroyed even if the SDK was never created; because mTRTCCloud
        // is now null, a later livestart creates a new one and enters the room again.
        TRTCCloud.destroySharedInstance();

    }

    /**
     * 切换角色到主播，开启本地音视频采集
     */
    public void livestart() {
        // a stream is started by a socket message, so the socket is up: enter the room now if the wait above has not yet
        if (mTRTCCloud == null) {
            timer.cancel();
            initTRTCSDK();
            enterRoom();
        }
        // 切换角色
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAnchor);
        mTRTCCloud.startLocalAudio();
        // Without the video fragment only audio is sent; otherwise the preview renders into the
        // view that fragment holds for User.id.
        if (video != null) {
            view = video.getVideoViewByUserid(User.id);
            // 启动本地摄像头预览
            mTRTCCloud.startLocalPreview(true, view);
        }
    }

    /**
     * 切换角色到观众，关闭本地音视频采集
     */
    public void liveend() {
        // Before the room is entered there is no capture to stop, so the call does nothing.
        if (mTRTCCloud == null) return;
        // 切换角色
        mTRTCCloud.switchRole(TRTCCloudDef.TRTCRoleAudience);
        // 关闭本地摄像头预览和声音采集
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopLocalPreview();
    }

    public void initView(){

    }
    public void setUrl(String url){


    }
}
