/*
 * Runs MainActivity together with a second Client, host1, which acts as the host of the same room;
 * setUp waits until both users are in App.userlist. Client.change sends changeuserfields and
 * returns only once the app's list shows the last key's new value, so each assertion after it sees
 * the updated state. Tests cover the users panel, the 8-cell video grid and its players,
 * publishing through the TRTCCloud shared instance, the share-screen broadcast, and leaving. Own
 * user is index 0 and the host index 1, which the tests rely on.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cybera.Model.App;
import com.cybera.Model.User;
import com.cybera.components.Player.VideoPlayerTX;
import com.cybera.components.ShareScreen.ShareScreenFragment;
import com.cybera.components.Video.SpacerVideo;
import com.cybera.components.Video.VideoFragment;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends MeetingCase {

    MainActivity activity;
    Client host;

    @Before
    public void setUp() throws Exception {
        activity = start(MainActivity.class);
        // Waiting for own user first fixes the list order as own user, then host1.
        waitFor("connected", 10, () -> App.userlist.size() == 1);
        host = new Client("host1", "4");
        waitFor("host joined", 10, () -> App.userlist.size() == 2);
    }

    /**
     * The container of player tiles, as opposed to video_fragment_videosbg, the background grid.
     */
    ViewGroup tiles() {
        return activity.findViewById(R.id.video_fragment_videos);
    }

    VideoFragment video() {
        return (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video);
    }

    @Test
    public void usersPanelFollowsJoinAndExit() throws Exception {
        ListView list = activity.findViewById(R.id.users);
        // The panel shows names decoded; own user first, host second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("安卓Android", list.getAdapter().getItem(0));
        assertEquals("host1", list.getAdapter().getItem(1));
        // Closing the host's socket must remove it from both the list and the panel.
        host.closeBlocking();
        waitFor("host left", 10, () -> App.userlist.size() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(User.id, App.userlist.get(0).getString("id"));
    }

    @Test
    public void videoGridHasEightTilesAndChangeuserfieldsAddsAndRemovesPlayers() throws Exception {
        ViewGroup grid = activity.findViewById(R.id.video_fragment_videosbg);
        // The background grid counts 8 children once it has been sized.
        waitFor("grid", 10, () -> grid.getChildCount() == 8);
        assertTrue(grid.getChildAt(5) instanceof SpacerVideo);
        ViewGroup.MarginLayoutParams p5 = (ViewGroup.MarginLayoutParams) grid.getChildAt(5).getLayoutParams();
        // A margin equal to the cell's size places child 5 one cell right and one cell down from
        // the origin.
        assertEquals(p5.width, p5.leftMargin);
        assertEquals(p5.height, p5.topMargin);

        // A player exists while video or mic is on and is removed only when both are off. The
        // trace is video on gives 1, mic on gives 1, video off gives 1 because mic is still on,
        // and mic off gives 0.
        host.change("host1", "video", "on");
        assertEquals(1, tiles().getChildCount());
        assertEquals("host1", ((VideoPlayerTX) tiles().getChildAt(0)).id);
        assertEquals("host1", ((VideoPlayerTX) tiles().getChildAt(0)).nick.getText().toString());
        // uservideos follows the tiles: one entry per player.
        assertEquals(1, App.uservideos.size());
        host.change("host1", "mic", "on");
        assertEquals(1, tiles().getChildCount());
        host.change("host1", "video", "off");
        assertEquals(1, tiles().getChildCount());
        host.change("host1", "mic", "off");
        assertEquals(0, tiles().getChildCount());
        assertEquals(0, App.uservideos.size());

        // Mic alone also creates a tile. The next changes send both keys in one message, and
        // change() waits on the last key, mic.
        host.change("host1", "mic", "on");
        assertEquals(1, tiles().getChildCount());
        host.change("host1", "mic", "off");
        host.change("host1", "video,mic", "on,on");
        assertEquals(1, tiles().getChildCount());
        host.change("host1", "video,mic", "off,off");
        assertEquals(0, tiles().getChildCount());
    }

    @Test
    public void ownVideoPublishesIntoItsTileAndRemoteVideoIsRendered() throws Exception {
        TRTCCloud cloud = TRTCCloud.sharedInstance(activity);
        // Waits for the publisher to enter the cloud room. sdkAppId comes from the pushdomain that
        // pointAtThisMachine wrote into the rtmpserver setting, and roomId comes from User.room.
        waitFor("in the cloud room", 10, () -> cloud.inRoom);
        assertEquals(Integer.parseInt(APP_ID), cloud.params.sdkAppId);
        assertEquals(8, cloud.params.roomId);
        // The length check only shows that a signature was produced.
        assertTrue(cloud.params.userSig.length() > 40);
        View hand = activity.findViewById(R.id.handview);

        // Own video on makes this client an anchor rendering into its own tile, hides the hand
        // view and sets User.video.
        host.change(User.id, "video", "on");
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, cloud.role);
        assertSame(video().getVideoViewByUserid(User.id), cloud.localView);
        assertEquals(User.id, cloud.localView.renderedUser);
        assertEquals(View.GONE, hand.getVisibility());
        assertEquals("on", User.video);

        host.change("host1", "video", "on");
        // Calls the listener as the SDK would; host1 already has a tile because its video was
        // turned on first.
        cloud.listener.onUserVideoAvailable("host1", true);
        assertEquals("host1", video().getVideoViewByUserid("host1").renderedUser);
        // A stream named after the room with _sharescreen is rendered in the share-screen panel,
        // not in a tile.
        cloud.listener.onUserVideoAvailable(User.room + "_sharescreen", true);
        ShareScreenFragment share = (ShareScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sharescreen);
        assertEquals("8_sharescreen", share.getVideoView().renderedUser);

        // Turning video off reverses every step: audience role, no local view, hand view shown
        // again.
        host.change(User.id, "video", "off");
        assertEquals(TRTCCloudDef.TRTCRoleAudience, cloud.role);
        assertNull(cloud.localView);
        assertEquals(View.VISIBLE, hand.getVisibility());
    }

    @Test
    public void sharescreenBringsItsPanelToFrontAndBack() throws Exception {
        // The broadcast brings the share panel to the front and records the status on host1's
        // entry, index 1.
        host.send("{\"action\":\"broadcast\",\"type\":\"sharescreen\",\"status\":\"on\",\"id\":\"host1\"}");
        waitFor("share panel", 10, () -> activity.findViewById(R.id.sharescreen).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.video).getVisibility());
        assertEquals("on", App.userlist.get(1).getString("sharescreen"));
        host.send("{\"action\":\"broadcast\",\"type\":\"sharescreen\",\"status\":\"off\",\"id\":\"host1\"}");
        waitFor("video panel", 10, () -> activity.findViewById(R.id.video).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sharescreen).getVisibility());
        assertEquals("off", App.userlist.get(1).getString("sharescreen"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownVideoOnBeforeThePublisherHasEnteredTheCloudRoomEntersAndPublishes() throws Exception {
        // Sent straight after setUp, without waiting for inRoom; the checks show that the change
        // itself enters the room and publishes.
        host.change(User.id, "video", "on");
        TRTCCloud cloud = TRTCCloud.sharedInstance(activity);
        assertTrue(cloud.inRoom);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, cloud.role);
        assertSame(video().getVideoViewByUserid(User.id), cloud.localView);
    }

    @Test
    public void theBackgroundAndBackKeepsTheMeetingAndLeavingTheScreenLeavesIt() throws Exception {
        // Background and return must keep the screen. It is then removed from started, so finish()
        // does not destroy it a second time, and destroying it must send an exit with own id to
        // the host.
        started.get(0).pause().stop().restart().resume();
        assertFalse(activity.isFinishing());
        started.remove(0).pause().stop().destroy();
        assertEquals(User.id, host.await("exit").getJSONObject("data").getString("id"));
    }
}
