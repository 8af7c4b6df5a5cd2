/*
 * One long Robolectric run drives the app's real screens. It builds the launch activity, pumps the
 * main looper so the room list can fill, and prints each row. It can then tap a matching row and
 * build the activity that the tap started. run(seconds) is the shared pump that lets real time
 * pass together with the looper's clock.
 */
package com.cybera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as the README says: the launcher's room list, then, given -Droom=ID,
 * that row tapped and the meeting screen run for -Dseconds=N while the app's log is printed.
 * Not a test: Surefire runs it only when named with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        MeetingCase.pointAtThisMachine();
        // Granted before any screen starts, so the app's permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Built from the package's launch intent, which must resolve to RoomActivity for this
        // cast; setup takes it through create, start and resume.
        RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class, launch).setup().get();
        ListView list = rooms.findViewById(R.id.activity_room_listView);
        // Three seconds of pumping give the app time to fill the list before it is read.
        run(3);
        System.out.println("== rooms ==");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            JSONObject row = (JSONObject) list.getAdapter().getItem(i);
            // getView with no recycled view inflates a fresh row, so the title can be read even
            // for rows that are not on screen.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.room_row_view_title);
            System.out.println(row.optInt("id") + "  " + title.getText());
        }
        String room = System.getProperty("room");
        if (room == null || room.isEmpty()) return;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Ids are compared as the text of optInt, so -Droom=8 matches the row with id 8 but 08
            // does not, and a row without an id reads as 0.
            if (room.equals("" + ((JSONObject) list.getAdapter().getItem(i)).optInt("id"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Robolectric records started activities instead of launching them; null means that no row
        // matched or that the tap started nothing.
        Intent next = shadowOf(rooms).getNextStartedActivity();
        if (next == null) {
            System.out.println("no room " + room);
            return;
        }
        System.out.println("== joined room " + room + ", opening " + next.getComponent().getShortClassName() + " ==");
        // The intent is built into MainActivity directly, whatever component it names.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        run(Integer.parseInt(System.getProperty("seconds", "20")));
    }

    private static void run(int seconds) throws InterruptedException {
        // Each 50 ms of real sleep is matched by 50 ms of looper time, so both other threads and
        // posted main-thread work move forward; 20 seconds comes to about 400 rounds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
