/*
 * Pushes a live stream to streamUrl through AlivcLivePusher. setUrl replaces the target.
 * startStream builds a config, initialises the pusher, and starts the preview and the push.
 * stopStream tears all of this down, and mAlivcLivePusher being non-null marks a session as
 * started. onCreateView inflates its own copy of the layout and adds a button whose press ends in
 * startStream.
 */
package com.cybera.components.Publish;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alivc.live.pusher.AlivcLivePushConfig;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;
import com.alivc.live.pusher.AlivcQualityModeEnum;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.cybera.R;

public class PublisherAli extends RelativeLayout {

    private AlivcLivePusher mAlivcLivePusher = null;
    private AlivcLivePushConfig mAlivcLivePushConfig ;
    View root;
    /**
     * Read only when startStream runs, so setUrl must come before it to take effect.
     */
    public String streamUrl = "rtmp://203.0.113.10:1935/live/1";

    public PublisherAli(Context context) {
        super(context);

        LayoutInflater.from(context)
                .inflate(R.layout.fragment_publisherali, this, true);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This inflation is separate from the copy the constructor attaches to this layout; the
        // added button ends up only in the returned view.
        root = inflater.inflate(R.layout.fragment_publisherali, container, false);
        test(root);
        return root;
    }

    private void test(View root){


        Button te=new Button(getContext());
        te.setText("按钮一");
        te.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initPublisher();
                startStream();
            }
        });
        LinearLayout group = root.findViewById(R.id.fragment_publish_ali_group);
        group.addView(te);
    }


    public void setUrl(String url){

        Log.d("setUrl","setUrl:"+url);
        streamUrl=url;
    }

    public void startStream() {
        // A second call while a pusher exists does nothing, so the URL of a running push cannot
        // change until stopStream clears the field.
        if(mAlivcLivePusher !=null){
            return;
        }
        mAlivcLivePusher = new AlivcLivePusher();
        mAlivcLivePushConfig = new AlivcLivePushConfig();

        mAlivcLivePushConfig.setPreviewOrientation(AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT);
        mAlivcLivePushConfig.setResolution(AlivcResolutionEnum.RESOLUTION_480P); // 分辨率设置
        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_RESOLUTION_FIRST); // 清晰度优先
        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_FLUENCY_FIRST); // 流畅度优先
        // Each call sets the mode again; init receives the config after the last one, QM_CUSTOM.
        mAlivcLivePushConfig.setQualityMode(AlivcQualityModeEnum.QM_CUSTOM);
        try {
            // If init rejects the config or the state, the field is cleared so a later startStream
            // can try again instead of returning early.
            mAlivcLivePusher.init(getContext(), mAlivcLivePushConfig);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mAlivcLivePusher = null;
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mAlivcLivePusher = null;
            return;
        }
        mAlivcLivePusher.setLivePushInfoListener(new AlivcLivePushInfoListener() {
            @Override
            public void onPreviewStarted(AlivcLivePusher pusher) {
            }

            @Override
            public void onPreviewStoped(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushStarted(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushPauesed(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushResumed(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushStoped(AlivcLivePusher pusher) {
            }

            @Override
            public void onPushRestarted(AlivcLivePusher pusher) {
            }

            @Override
            public void onFirstAVFramePushed(AlivcLivePusher pusher) {
            }

            @Override
            public void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft) {
            }

            @Override
            public void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr) {
            }

            @Override
            public void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps) {
            }

            @Override
            public void onFirstFramePreviewed(AlivcLivePusher pusher) {
            }
        });

        // The preview starts with no view passed, then the push goes to whatever streamUrl holds
        // at this moment.
        mAlivcLivePusher.startPreview(null);
        mAlivcLivePusher.startPush(streamUrl);

    }

    public void stopStream(){
        if (mAlivcLivePusher != null) {

            // Teardown runs in reverse order of start: the push, then the preview, then the pusher
            // itself. Nulling the field lets startStream create a new pusher.
            mAlivcLivePusher.stopPush();
            mAlivcLivePusher.stopPreview();
            mAlivcLivePusher.destroy();
            mAlivcLivePusher.setLivePushInfoListener(null);
            mAlivcLivePusher = null;
        }
    }

    public void initView(){

    }
    private void initPublisher(){


    }
}
