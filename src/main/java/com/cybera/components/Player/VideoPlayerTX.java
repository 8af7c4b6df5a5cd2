/*
 * Holds a TXCloudVideoView and a nickname label inside a RelativeLayout. It plays nothing itself
 * but hands its video view out through getvideoview, so other code can render into it. The
 * nickname stays hidden until play is called. play must come after activity is set; it decodes the
 * nickname and shows it on the UI thread.
 */
package com.cybera.components.Player;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybera.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VideoPlayerTX extends RelativeLayout {
    private static final String TAG = "VideoPlayerTX";

    private TXCloudVideoView mVideoView;
    public TextView nick ;
    public  String id = "";
    public String nickname = "";
    public Activity  activity;
    public View root;
    private SurfaceView mSurfaceView;
    
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private Context context;
    private TextView mStatInfoTextView;
    public String VideoPath = "rtmp://203.0.113.10:1935/live/155981621109970275972";

    public VideoPlayerTX(Context context){
        super(context,null,0);
        this.context= context;
        root = LayoutInflater.from(context)
                .inflate(R.layout.videoplayertx_layout, this, true);

        mVideoView = root.findViewById(R.id.videoplayer_video);
        nick=root.findViewById(R.id.videoplayer_nickname);
        nick.setVisibility(INVISIBLE);
        // nickname is still empty here, so the label only gets real text from setnick or play.
        nick.setText(nickname);

    }

    public TXCloudVideoView getvideoview() {
        return mVideoView;
    }

    public void setnick(String nickname) {
        this.nickname = nickname;
        // setnick shows the raw value; play later replaces it with the URL-decoded form.
        nick.setText(nickname);
    }

    public void play(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nick.setText(URLDecoder.decode(nickname,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                nick.setVisibility(VISIBLE);
            }
        });
    }
    public void  stop() {

    }
}
