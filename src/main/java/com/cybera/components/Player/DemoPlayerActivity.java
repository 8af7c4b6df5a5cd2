/*
 * Lets a user type a stream address and play it in a KSYTextureView. onCreate configures the view
 * and registers four listeners. A button press resets the player, sets the typed address as its
 * source and starts asynchronous preparation, and onPrepared then starts playback. Dialog.show is
 * called when preparation or buffering begins, and Dialog.dismiss when the player is prepared or
 * buffering ends; errors appear as a toast, and onDestroy releases the player.
 */
package com.cybera.components.Player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.cybera.R;
import com.cybera.utils.BaseActivity;

import java.io.IOException;

public class DemoPlayerActivity extends BaseActivity {
    private static final String TAG = "DemoPlayerActivity";

    private KSYTextureView mVideoView;
    private EditText url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demoplayer);
        // 动画效果视图
        Dialog.init(findViewById(R.id.iv_loading));

        // The listener fields registered below are set by field initializers, which run when the
        // activity object is constructed, so they are already non-null when onCreate passes them
        // in.
        mVideoView = findViewById(R.id.demoplayer_videoview);
        mVideoView.setKeepScreenOn(true);

        mVideoView.setBufferTimeMax(2.0f);
        mVideoView.setBufferSize(15);

        mVideoView.setTimeout(5, 30);

        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);

        url = findViewById(R.id.demoplayer_url);
        Button btn = findViewById(R.id.demoplayer_BtnPlay);
        btn.setText("播放");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // back to idle, so that a second press can set its source too
                    mVideoView.reset();
                    // The text is read at press time, so whatever is in the box when the button is
                    // pressed becomes the source.
                    mVideoView.setDataSource(url.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure nothing is prepared and Dialog.show is skipped, so Dialog.show is
                    // not left waiting for an onPrepared that never comes.
                    return;
                }
                // prepareAsync returns at once; its completion arrives through
                // mOnPreparedListener, which starts playback and calls Dialog.dismiss.
                mVideoView.prepareAsync();

                Dialog.show();
            }
        });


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

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer ksyMediaPlayer, int what, int extra) {
            // Only the what code reaches the user; extra is not used.
            Toast.makeText(DemoPlayerActivity.this, "播放器遇到错误，播放已退出，错误码:" + what, Toast.LENGTH_SHORT).show();
            return false;
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer ksyMediaPlayer, int what, int extra) {
            // Buffering start and end map to Dialog.show and Dialog.dismiss, so the same calls
            // that cover preparation also cover stalls during playback; every other info code is
            // ignored.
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

    @Override
    protected void onDestroy() {
        // The player is released before the superclass teardown, while the view still exists.
        mVideoView.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

}
