/*
 * Keeps a grid of live video players, four columns by two rows, over a background layer of eight
 * placeholder cells. Events of type "video" arrive through EventBus on the main thread and go to
 * setMessage. Its "addvideo" action appends a player in the next free slot and starts it, and its
 * "deletevideo" action removes one and closes the gap. The cell size in itemwidth and itemheight
 * is shared by both layers and is set only when initview runs, 3000 ms after onActivityCreated.
 * getVideoViewByUserid lets other code find the render view for a user id.
 */
package com.cybera.components.Video;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cybera.EventBus.MessageEvent;
import com.cybera.Model.App;
import com.cybera.R;
import com.cybera.components.Module.ICommunication;
import com.cybera.components.Player.VideoPlayerTX;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements ICommunication {

    /**
     * Every loop over this group casts each child to VideoPlayerTX, so it must hold only players;
     * a player's position among the children decides its slot.
     */
    RelativeLayout videosgroup;

    /**
     * Holds the eight placeholder cells drawn behind the players.
     */
    RelativeLayout videosgroupbg;


    private String TAG = "VideoFragment:";

    @Override
    public void getMessage() {


    }

    @Override
    public void setMessage(final JSONObject value) {
        try {
            // A missing action throws JSONException, which is swallowed with nothing done; an
            // unknown action falls through the switch and is only logged.
            switch (value.getString("action")){
                case "addvideo":
                    // The view changes run on the UI thread, and the JSON is read inside the
                    // runnable, so a missing id or username throws before addView and no player is
                    // added.
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The slot comes from the current child count. With 4 columns,
                                // count 5 gives column 1 of row 1. itemwidth and itemheight stay 0
                                // until initview runs, which then sizes the players added earlier.
                                int count = videosgroup.getChildCount();
                                VideoPlayerTX videonew = new VideoPlayerTX(getContext());
                                videonew.id = value.getString("id");
                                String[] streamdata = App.getstream(videonew.id);
                                videonew.VideoPath = streamdata[2]+"/"+streamdata[3];
                                videonew.nickname = value.getString("username");
                                videonew.activity = getActivity();

                                // Example: a 1200 by 600 fragment view gives cells of 300 by 300,
                                // so count 6 lands at left 600, top 300.
                                RelativeLayout.LayoutParams ll = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                                ll.leftMargin = (count % columns) * itemwidth;
                                ll.topMargin = (count / columns) * itemheight;
                                ll.width = itemwidth;
                                ll.height = itemheight;

                                videonew.setLayoutParams(ll);
                                videosgroup.addView(videonew);
                                videonew.play();


                                Log.d("===========" + "addvideo", ll.leftMargin + " " + ll.topMargin);

                            } catch (JSONException e) {
                            }
                        }
                    });
                    Log.d("===========" + "addvideo", "===========" + "addvideo");
                    break;
                case "deletevideo":
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only the first player with a matching id is removed. The players
                                // after it move up one slot, so the slots stay 0 to count-1.
                                for (int i = 0; i < videosgroup.getChildCount(); i++) {
                                    VideoPlayerTX videoplayer = (VideoPlayerTX) videosgroup.getChildAt(i);
                                    // A missing id throws on the first comparison and leaves the
                                    // group unchanged.
                                    if(videoplayer.id.equals(value.getString("id"))){
                                        videosgroup.removeViewAt(i);
                                        layoutvideos();
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    });
                    break;
            }

            Log.d("setMessage", value.getString("action"));
        } catch (JSONException e) {
        }
    }

    /***
     * 根据userid获取对应的播放容器用于渲染流
     */
    public TXCloudVideoView getVideoViewByUserid(String userid){
        // Returns the render view of the first player whose id matches, or null when none does,
        // which includes the time before any player is added.
        for (int i = 0; i < videosgroup.getChildCount(); i++) {
            VideoPlayerTX videoplayer = (VideoPlayerTX) videosgroup.getChildAt(i);
            if(videoplayer.id.equals(userid)){
                return videoplayer.getvideoview();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_video, container, false);
        videosgroupbg = view.findViewById(R.id.video_fragment_videosbg);
        videosgroup = view.findViewById(R.id.video_fragment_videos);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("file getdata 0","file getdata 0");
        // From here on, video events reach onMessageEvent; onDestroy undoes the registration.
        EventBus.getDefault().register(this);

        handler = new Handler();
        // initview reads the fragment view's width and height, which are 0 until the view has been
        // laid out, so it is posted for later instead of being called here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initview();
                    }
                });

            }
        }, 3000);

    }

    /**
     * The placeholder layout and every player layout both use this; with 8 placeholders it gives
     * two rows.
     */
    private int columns = 4;
    private Handler handler;
    /**
     * Cell size in pixels; stays 0 until initview sets it from the fragment view's size.
     */
    int itemwidth = 0;
    int itemheight = 0;

    @Override
    public void onStart() {
        super.onStart();

    }

    private void initview(){
        int width = this.getView().getWidth();
        itemwidth = width / columns;
        itemheight = this.getView().getHeight() / 2;
        // Slots 0 to 7 fill row 0 first, so slot 5 sits in column 1 of row 1.
        for (int i = 0; i < 8; i++) {
            SpacerVideo spacevideonew = new SpacerVideo( this.getActivity().getApplicationContext() );
            RelativeLayout.LayoutParams ll = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            ll.leftMargin = (i % columns) * itemwidth;
            ll.topMargin = (i / columns) * itemheight;
            ll.width = itemwidth;
            ll.height = itemheight;

            spacevideonew.setLayoutParams(ll);
            videosgroupbg.addView(spacevideonew);

            Log.d(TAG, " position " + i + " x:" + ll.leftMargin + " y:" + ll.topMargin);
        }
        // Players added while the cell size was still 0 get their real size and position here.
        layoutvideos();
    }

    /** Puts player i in slot i of the grid, at the current cell size. */
    private void layoutvideos() {
        for (int i = 0; i < videosgroup.getChildCount(); i++) {
            View player = videosgroup.getChildAt(i);
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) player.getLayoutParams();
            ll.leftMargin = (i % columns) * itemwidth;
            ll.topMargin = (i / columns) * itemheight;
            ll.width = itemwidth;
            ll.height = itemheight;
            player.setLayoutParams(ll);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the pending initview runnable so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.d("onMessageEvent video", event.type + event.data.toString() );
        // Events of any other type are ignored; setMessage does the rest, including the move to
        // the UI thread.
        if (!event.type.equals("video")) return;
        this.setMessage(event.data);
    }
}
