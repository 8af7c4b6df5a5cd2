/*
 * Exercises the player views and screens without the meeting server. DemoPlayerActivity plays a
 * typed URL, VideoPlayer and VideoPlayerTX are placed in a SetDomainActivity, and
 * SetDomainActivity's own layout is checked. KSYTextureView exposes dataSource, playing and
 * leftVolume and lets a test call buffering(). Callbacks run as the main looper is idled, and
 * idle() advances that looper's clock by the given seconds, where 0 runs only what is already due.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybera.Model.User;
import com.cybera.components.Player.DemoPlayerActivity;
import com.cybera.components.Player.VideoPlayer;
import com.cybera.components.Player.VideoPlayerTX;
import com.ksyun.media.player.KSYTextureView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * A local rtmp stream; the playing tests use it and the nickname tests do not.
     */
    static final String STREAM = "rtmp://127.0.0.1:1935/live/user7";

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void demoPlayerPlaysATypedUrlAgainOnASecondPressShowsLoadingWhileItPreparesOrBuffersAndStopsOnLeaving() {
        ActivityController<DemoPlayerActivity> controller = Robolectric.buildActivity(DemoPlayerActivity.class).setup();
        DemoPlayerActivity activity = controller.get();
        KSYTextureView video = activity.findViewById(R.id.demoplayer_videoview);
        View loading = activity.findViewById(R.id.iv_loading);
        ((EditText) activity.findViewById(R.id.demoplayer_url)).setText(STREAM);
        TextView play = activity.findViewById(R.id.demoplayer_BtnPlay);
        // The button's label before anything plays.
        assertEquals("播放", play.getText().toString());
        // After a press, the source is set and the loading view shows with an animation until the
        // player is prepared.
        play.performClick();
        assertEquals(STREAM, video.dataSource);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(loading.getAnimation());
        // Running the due callbacks completes preparation: playing, with loading hidden.
        idle(0);
        assertTrue(video.playing);
        assertEquals(View.GONE, loading.getVisibility());
        // Buffering shows the loading view again and hides it when buffering ends.
        video.buffering(true);
        assertEquals(View.VISIBLE, loading.getVisibility());
        video.buffering(false);
        assertEquals(View.GONE, loading.getVisibility());
        ((EditText) activity.findViewById(R.id.demoplayer_url)).setText(STREAM + "b");
        // A second press with a new URL replaces the source and plays again.
        play.performClick();
        idle(0);
        assertEquals(STREAM + "b", video.dataSource);
        assertTrue(video.playing);
        // Destroying the screen stops playback.
        controller.pause().stop().destroy();
        assertFalse(video.playing);
    }

    @Test
    public void demoPlayerShowsTheErrorCodeForAMalformedUrl() {
        DemoPlayerActivity activity = Robolectric.buildActivity(DemoPlayerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.demoplayer_url)).setText("not a url");
        activity.findViewById(R.id.demoplayer_BtnPlay).performClick();
        idle(6);
        assertEquals("播放器遇到错误，播放已退出，错误码:-1004", ShadowToast.getTextOfLatestToast());
        assertFalse(((KSYTextureView) activity.findViewById(R.id.demoplayer_videoview)).playing);
    }

    @Test
    public void videoPlayerPlaysItsPathMutesTheOwnStreamAndRetriesAfterAnError() {
        // The activity is only a host for the player views.
        Activity activity = Robolectric.buildActivity(SetDomainActivity.class).setup().get();
        VideoPlayer player = new VideoPlayer(activity);
        player.activity = activity;
        // An id equal to User.id marks the stream as the user's own, which is why leftVolume is 0.
        player.id = User.id;
        player.nickname = "%E4%B8%BB%E6%8C%81";
        // A path that fails to play. VideoPath is changed afterwards, and 6 s later the retry has
        // read the new value and is playing.
        player.VideoPath = "broken";
        player.play();
        idle(0);
        KSYTextureView video = player.findViewById(R.id.videoplayer_video);
        assertEquals("broken", video.dataSource);
        assertEquals(0f, video.leftVolume, 0);
        // The nickname is shown decoded from its percent-encoded form.
        assertEquals("主持", player.nick.getText().toString());
        assertEquals(View.VISIBLE, player.nick.getVisibility());
        player.VideoPath = STREAM;
        idle(6);
        assertEquals(STREAM, video.dataSource);
        assertTrue(video.playing);
        assertEquals(View.GONE, player.findViewById(R.id.iv_loading).getVisibility());
    }

    @Test
    public void videoPlayerTXShowsTheDecodedNickname() {
        Activity activity = Robolectric.buildActivity(SetDomainActivity.class).setup().get();
        VideoPlayerTX player = new VideoPlayerTX(activity);
        player.activity = activity;
        player.nickname = "%E4%B8%BB%E6%8C%81";
        player.play();
        idle(0);
        assertEquals("主持", player.nick.getText().toString());
        assertEquals(View.VISIBLE, player.nick.getVisibility());
        // setnick replaces the shown name; getvideoview returns the same view the layout holds.
        player.setnick("Ann");
        assertEquals("Ann", player.nick.getText().toString());
        assertSame(player.findViewById(R.id.videoplayer_video), player.getvideoview());
    }

    @Test
    public void setDomainActivityOpensWithItsLayout() {
        Activity activity = Robolectric.buildActivity(SetDomainActivity.class).setup().get();
        // The first child of the content root is the layout's root, whose first child is a label.
        View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("服务器地址", ((TextView) ((android.view.ViewGroup) root).getChildAt(0)).getText().toString());
    }
}
