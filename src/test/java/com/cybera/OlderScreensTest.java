/*
 * Replays one scenario on two older MainActivity variants that push own video with
 * AlivcLivePusher. The scenario covers an interrupted permission result, backgrounding, the push
 * starting and stopping with own video, and leaving the meeting on destroy.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import com.alivc.live.pusher.AlivcLivePusher;
import com.cybera.Model.App;
import com.cybera.Model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends MeetingCase {


    /**
     * The screen connects, and the user's own video on pushes to App.getstream's URL with a tile; off ends both.
     * An interrupted permission request, or the background and back, keep it; leaving it leaves the meeting.
     */
    private void connectsAndPushesOwnVideo(Class<? extends Activity> screen) throws Exception {
        Activity activity = start(screen);
        // An empty permission result must not close the screen.
        activity.onRequestPermissionsResult(22, new String[0], new int[0]);
        started.get(0).pause().stop().restart().resume();
        assertFalse(activity.isFinishing());
        waitFor("connected", 15, () -> App.userlist.size() == 1);
        Client host = new Client("host1", "4");
        waitFor("host joined", 10, () -> App.userlist.size() == 2);
        ViewGroup tiles = activity.findViewById(R.id.video_fragment_videos);

        host.change(User.id, "video", "on");
        // The push URL is built from the configured ip and own id; one tile appears with it.
        assertEquals("rtmp://127.0.0.1:1935/live/" + User.id, AlivcLivePusher.current.pushUrl);
        assertEquals(1, tiles.getChildCount());
        host.change(User.id, "video", "off");
        // Turning video off clears the current pusher as well as the tile.
        assertNull(AlivcLivePusher.current);
        assertEquals(0, tiles.getChildCount());
        // Removed from started before destroying, so finish() skips it and the host can see the
        // exit.
        started.remove(0).pause().stop().destroy();
        assertEquals(User.id, host.await("exit").getJSONObject("data").getString("id"));
    }

    @Test
    public void mainActivity20200310PushesWithTheAliyunPusher() throws Exception {
        connectsAndPushesOwnVideo(MainActivity20200310.class);
    }

    @Test
    public void mainActivity20200408PushesWithTheAliyunPusher() throws Exception {
        connectsAndPushesOwnVideo(MainActivity20200408.class);
    }
}
