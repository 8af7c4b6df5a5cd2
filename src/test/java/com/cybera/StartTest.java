package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import meetingserver.MeetingServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    MeetingServer server;

    @Before
    public void setUp() throws Exception {
        Setting.pointAtThisMachine();
        server = Setting.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void roomActivityStartsAndListsRooms() throws Exception {
        RoomActivity activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_room_listView);
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void mainActivityStartsAndNavSwitchesPanels() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        FrameLayout panels = activity.findViewById(R.id.framelayout);
        assertNotNull(activity.findViewById(R.id.video));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video).getVisibility());
        ((RadioButton) activity.findViewById(R.id.navusers)).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.users).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video).getVisibility());
        assertEquals(6, panels.getChildCount());
    }
}
