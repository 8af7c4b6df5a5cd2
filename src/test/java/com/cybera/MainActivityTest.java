package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RadioButton;

import com.cybera.Model.App;
import com.cybera.Model.HeartBeat;
import com.cybera.Model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MeetingCase {

    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void panelsStartWithVideoInFrontAndTheNavSwitchesThem() throws Exception {
        MainActivity activity = start(MainActivity.class);
        int[] panels = {R.id.video, R.id.whiteboard, R.id.sharescreen, R.id.file, R.id.users, R.id.setup};
        int[] navs = {R.id.navvideo, R.id.navwhiteboard, R.id.navsharescreen, R.id.navfile, R.id.navusers, R.id.navsetup};
        waitFor("video in front", 10, () -> activity.findViewById(R.id.whiteboard).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video).getVisibility());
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
        waitFor("users", 10, () -> App.userlist.size() == 1);
        assertEquals(User.id, App.userlist.get(0).getString("id"));
        assertEquals("8", App.userlist.get(0).getString("roomid"));
        assertEquals("%E5%AE%89%E5%8D%93Android", App.userlist.get(0).getString("username"));
        waitFor("loading dismissed", 5, () -> !RoomActivityTest.loadingShown(activity));
        assertNotNull(HeartBeat.timeoutObj);
        int pings = App.pingCounter;
        Thread.sleep(5200);
        assertTrue(App.pingCounter > pings);
        server.stop();
        waitFor("heartbeat stopped", 10, () -> HeartBeat.timeoutObj == null);
    }

    @Test
    public void aServerThatIsDownLeavesNoLoadingPopup() throws Exception {
        server.stop();
        MainActivity activity = start(MainActivity.class);
        waitFor("loading dismissed", 10, () -> !RoomActivityTest.loadingShown(activity));
        assertFalse(App.im.isOpen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheToastAndCloseTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        activity.onRequestPermissionsResult(22, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Need permissions"));
        assertTrue(activity.isFinishing());
    }
}
