/*
 * Shows one stream in a KSYTextureView, together with a nickname label, inside a RelativeLayout.
 * The constructor inflates the layout, configures buffering and timeouts, registers the player
 * listeners, hides the nickname and calls Dialog.show. play reads the public fields activity, id,
 * nickname and VideoPath, so they are set first. play prepares VideoPath asynchronously, and
 * onPrepared starts playback and calls Dialog.dismiss. Buffering events call Dialog.show and
 * Dialog.dismiss again, and each error resets the player and prepares the same path anew.
 */
package com.cybera.components.Player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.cybera.Model.User;
import com.cybera.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class VideoPlayer extends RelativeLayout {
    private static final String TAG = "VideoPlayer";

    private KSYTextureView mVideoView;
    public TextView nick ;
    public  String id = "";
    public String nickname = "";
    public Activity  activity;

    private SurfaceView mSurfaceView;
    
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private Context context;
    private TextView mStatInfoTextView;
    /**
     * Default source read by initView, play and the error retry until a caller assigns another
     * path.
     */
    public String VideoPath = "rtmp://203.0.113.10:1935/live/155981621109970275972";

    private boolean mIsStopped = false;

    public VideoPlayer(Context context){
        super(context,null,0);
        this.context= context;
        LayoutInflater.from(context)
                .inflate(R.layout.videoplayer_layout, this, true);

        // Field initializers, including the listener fields below, run right after super returns,
        // so they are already set when registered here.
        mVideoView = findViewById(R.id.videoplayer_video);
        mVideoView.setKeepScreenOn(true);

        mVideoView.setBufferTimeMax(2.0f);
        mVideoView.setBufferSize(15);

        mVideoView.setTimeout(5, 30);

        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);

        nick=findViewById(R.id.videoplayer_nickname);
        nick.setVisibility(INVISIBLE);

        Dialog.init(findViewById(R.id.iv_loading));
        Dialog.show();
    }
    /**
     * Unlike play, this neither runs on the UI thread nor sets volume or nickname; an IOException
     * is only logged, and prepareAsync is still called.
     */
    public void initView(){

        Log.d("initViewinitView","initViewinitViewinitViewinitView");

        try {
            mVideoView.setDataSource(VideoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mVideoView.prepareAsync();
    }
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer ksyMediaPlayer) {

            mVideoView.setVideoScalingMode(2);
            // start player
            mVideoView.start();

            Dialog.dismiss();

        }
    };

    // 出错时重新设置数据源并重新准备播放
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer ksyMediaPlayer, int what, int extra) {
            // Stopping and resetting returns the player to idle, which setDataSource needs; each
            // error therefore starts a fresh attempt with the same VideoPath.
            mVideoView.stop();
            mVideoView.reset();
            try {
                mVideoView.setDataSource(VideoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mVideoView.prepareAsync();
            return false;
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer ksyMediaPlayer, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Dialog.show();
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Dialog.dismiss();
                    break;
                default:
                    break;
            }

            return false;
        }
    };
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
        }
    };

    public void play(){

        // activity must be assigned before play is called; the work is posted to its UI thread
        // because both the player and the label are views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 自己的画面静音
                float setvolume;
                // A view whose id equals the local User.id is muted. With User.id "7" and id "7",
                // both channels get volume 0; any other id gets 1.
                if(User.id.equals(id)){
                    setvolume=0;
                }else{
                    setvolume=1;
                }
                mVideoView.setVolume(setvolume,setvolume);
                try {
                    mVideoView.setDataSource(VideoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mVideoView.prepareAsync();
                try {
                    // The nickname arrives URL-encoded; decoding turns "a+b" or "a%20b" into "a b"
                    // before the label is shown.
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
