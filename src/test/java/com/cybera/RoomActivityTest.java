/*
 * Drives RoomActivity under Robolectric against the server that MeetingCase runs. Each test starts
 * the activity through the app's launcher intent and checks one path: the room list filling from
 * the server with the loading popup gone, a row click setting User.room and starting MainActivity,
 * the title bar's back button finishing the screen, and a stopped server still clearing the
 * loading popup and leaving the list empty. waitFor polls a condition while the activity's network
 * work completes.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybera.Model.User;
import com.lxj.xpopup.core.LoadingPopupView;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest extends MeetingCase {


    /**
     * Uses the package's launch intent so the activity gets the intent the launcher would give it;
     * setup() takes it through create, start and resume.
     */
    private RoomActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(RoomActivity.class, launch).setup().get();
    }

    /**
     * Looks for the popup layer itself among the content frame's children. isShow() turns false as
     * soon as dismiss() runs, but the popup view is removed only on a later main-loop turn, so the
     * two checks can disagree for a moment.
     */
    static boolean loadingShown(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LoadingPopupView) return true;
        }
        return false;
    }

    @Test
    public void launcherListsTheServersRoomsWithTitleAndIcon() throws Exception {
        RoomActivity activity = launch();
        ListView list = activity.findViewById(R.id.activity_room_listView);
        assertTrue(activity.loading instanceof LoadingPopupView);
        waitFor("rooms", 10, () -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the last of the three rows; a null convertView makes the adapter build a
        // fresh row.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("培训教室", ((TextView) row.findViewById(R.id.room_row_view_title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.room_row_view_image)).getDrawable());
        assertFalse(activity.loading.isShow());
        assertFalse(loadingShown(activity));
    }

    @Test
    public void tappingARowJoinsThatRoom() throws Exception {
        RoomActivity activity = launch();
        ListView list = activity.findViewById(R.id.activity_room_listView);
        waitFor("rooms", 10, () -> list.getAdapter().getCount() > 0);
        // Clicks position 1, the second row, which must join room "2".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("2", User.room);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleBarBackClosesTheScreen() {
        RoomActivity activity = launch();
        ((CommonTitleBar) activity.findViewById(R.id.titlebar)).leftButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownDismissesTheLoadingPopup() throws Exception {
        // Stopping the server before launch makes the room request fail.
        server.stop();
        RoomActivity activity = launch();
        // Waits on the view leaving the content frame rather than on isShow(), because removal
        // happens on a later main-loop turn.
        waitFor("loading dismissed", 10, () -> !loadingShown(activity));
        assertEquals(0, ((ListView) activity.findViewById(R.id.activity_room_listView)).getAdapter().getCount());
    }
}
