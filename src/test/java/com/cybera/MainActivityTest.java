/*
 * Drives MainActivity under Robolectric against the meeting server that MeetingCase starts on this
 * machine before each test. The tests cover panel switching through the nav buttons, connecting
 * and the heartbeat, a server that is down, the permission result, and leaving right after
 * opening. A last test checks where video tiles are placed in the grid. Screens opened with
 * start() are recorded in started, so finish() drains their timers and destroys them after each
 * test.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.cybera.EventBus.MessageEvent;
import com.cybera.Model.App;
import com.cybera.Model.HeartBeat;
import com.cybera.Model.User;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MeetingCase {

    /**
     * The same four permissions start() grants; the denial test passes them back as a result with
     * one of them denied.
     */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void panelsStartWithVideoInFrontAndTheNavSwitchesThem() throws Exception {
        MainActivity activity = start(MainActivity.class);
        // panels and navs are paired by index: clicking navs[i] must leave only panels[i] visible.
        int[] panels = {R.id.video, R.id.whiteboard, R.id.sharescreen, R.id.file, R.id.users, R.id.setup};
        int[] navs = {R.id.navvideo, R.id.navwhiteboard, R.id.navsharescreen, R.id.navfile, R.id.navusers, R.id.navsetup};
        // Waits on the looper until the initial layout has hidden the other panels, so the checks
        // that follow see the settled state.
        waitFor("video in front", 10, () -> activity.findViewById(R.id.whiteboard).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video).getVisibility());
        // Starting from the last nav means every click moves away from another panel, and the loop
        // ends by returning to video.
        for (int i = navs.length - 1; i >= 0; i--) {
            ((RadioButton) activity.findViewById(navs[i])).performClick();
            for (int panel : panels) {
                assertEquals(panel == panels[i] ? View.VISIBLE : View.GONE, activity.findViewById(panel).getVisibility());
            }
        }
    }

    @Test
    public void connectsWithItsUserGetsTheUsersAndBeatsUntilClosed() throws Exception {
        MainActivity activity = start(MainActivity.class);
        assertTrue(RoomActivityTest.loadingShown(activity));
        // The list fills from the server with this user alone; roomid "8" is the User.room that
        // pointAtThisMachine set.
        waitFor("users", 10, () -> App.userlist.size() == 1);
        assertEquals(User.id, App.userlist.get(0).getString("id"));
        assertEquals("8", App.userlist.get(0).getString("roomid"));
        // The list keeps the username percent-encoded, as it was sent.
        assertEquals("%E5%AE%89%E5%8D%93Android", App.userlist.get(0).getString("username"));
        waitFor("loading dismissed", 5, () -> !RoomActivityTest.loadingShown(activity));
        assertNotNull(HeartBeat.timeoutObj);
        // Waits a little over five seconds of real time and expects pingCounter to have grown, so
        // the heartbeat keeps firing after the connection is up.
        int pings = App.pingCounter;
        Thread.sleep(5200);
        assertTrue(App.pingCounter > pings);
        // Losing the server must clear timeoutObj, meaning the heartbeat stops on close.
        server.stop();
        waitFor("heartbeat stopped", 10, () -> HeartBeat.timeoutObj == null);
    }

    @Test
    public void aServerThatIsDownLeavesNoLoadingPopup() throws Exception {
        // Stopped before the screen starts, so the first connection fails; the loading popup must
        // still go away and the screen must stay open.
        server.stop();
        MainActivity activity = start(MainActivity.class);
        waitFor("loading dismissed", 10, () -> !RoomActivityTest.loadingShown(activity));
        assertFalse(App.im.isOpen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheToastAndCloseTheScreen() {
        // Built without start(), so no permissions are granted and the screen asks for them; it is
        // added to started so finish() still destroys it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // An empty result, as from an interrupted request, must not close the screen.
        activity.onRequestPermissionsResult(22, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
        // CAMERA, at index 1, is denied; idling the main looper lets the posted toast show before
        // the checks.
        activity.onRequestPermissionsResult(22, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Need permissions"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingRightAfterOpeningLeavesNoTimerToCrashOrConnect() throws Exception {
        // Cleared first so the final assertNull proves nothing connected once the screen was gone.
        App.im = null;
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Timer callbacks run on other threads, so their exceptions are collected here rather than
        // lost.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            // Kept out of started: it is destroyed here, and finish() then has no screen to drain.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
            // Waits 3.5 s of both real and looper time, longer than the 3.1 s finish() gives the
            // start timers, so any timer that outlived destroy would have fired.
            Thread.sleep(3500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            // Comparing the printed list puts any collected crash into the failure message.
            assertEquals("[]", crashes.toString());
            assertNull(App.im);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * Posts the same video event the socket handlers post; the id doubles as the username.
     */
    static void tile(String action, String id) throws Exception {
        EventBus.getDefault().post(new MessageEvent("video", new JSONObject().put("action", action).put("id", id).put("username", id)));
    }

    @Test
    public void videoTilesAddedBeforeTheGridIsSizedOrAfterADeleteEachGetACellOfTheirOwn() throws Exception {
        MainActivity activity = start(MainActivity.class);
        ViewGroup tiles = activity.findViewById(R.id.video_fragment_videos);
        tile("addvideo", "a");
        tile("addvideo", "b");
        tile("addvideo", "c");
        waitFor("grid", 10, () -> ((ViewGroup) activity.findViewById(R.id.video_fragment_videosbg)).getChildCount() == 8);
        tile("deletevideo", "a");
        tile("addvideo", "d");
        Set<String> cells = new HashSet<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tiles.getChildAt(i).getLayoutParams();
            assertTrue(p.width > 0 && p.height > 0);
            // A tile's left and top margins identify its cell.
            cells.add(p.leftMargin + "," + p.topMargin);
        }
        assertEquals(3, cells.size());
    }
}
