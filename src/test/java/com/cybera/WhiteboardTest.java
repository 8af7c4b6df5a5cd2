/*
 * Tests the whiteboard inside MainActivity under Robolectric, with a second Client, host1, joined
 * to the MeetingCase server. The host injects broadcasts (shapes, removals, clears, page changes,
 * role changes) that the board must draw or apply. It also collects what the app sends, so
 * broadcast() can assert on each outgoing shape. open() comes after any state the activity must
 * find at start, and kept() reads back what the server stores for a page.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.cybera.Model.App;
import com.cybera.Model.User;
import com.cybera.components.Whiteboard.Setup;
import com.cybera.components.Whiteboard.WhiteboardFragment;
import com.yinghe.whiteboardlib.view.SketchView;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest extends MeetingCase {

    /**
     * Every message from send() names this document, so shapes are filed under it and its pages.
     */
    static final String DOC = "http://127.0.0.1:8086/docs/guide.swf";
    MainActivity activity;
    Client host;

    @Before
    public void setUp() throws Exception {
        // Created before each test and before the activity connects, so open() can wait for a user
        // list of two.
        host = new Client("host1", "4");
    }

    void open() throws Exception {
        activity = start(MainActivity.class);
        // Two users means the app and the host are both in the room.
        waitFor("connected", 10, () -> App.userlist.size() == 2);
        // Waits for the sketch view's initial tool setup (stroke type 8) before opening the
        // whiteboard tab.
        waitFor("tools set", 5, () -> sketch().strokeType == 8);
        activity.findViewById(R.id.navwhiteboard).performClick();
    }

    WhiteboardFragment board() {
        return (WhiteboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.whiteboard);
    }

    SketchView sketch() {
        return board().whiteBoardFragment.mSketchView;
    }

    /**
     * Sends a down, a move and an up event 10 ms apart with a shared down time, passing through
     * the midpoint: drag(10, 10, 60, 40) passes (35, 25).
     */
    void drag(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        sketch().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        sketch().dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        sketch().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The next broadcast of this type that the host receives. */
    JSONObject broadcast(String type) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(type, 10, () -> {
            for (JSONObject m : host.received) {
                // remove() returns true only for the call that takes the message out, so a
                // consumed broadcast is not seen by a later call; if one pass matches several, all
                // are taken and the last is returned.
                if (type.equals(m.optString("type")) && host.received.remove(m)) found[0] = m;
            }
            return found[0] != null;
        });
        return found[0];
    }

    void send(String type, String fields) throws Exception {
        // fields must start with a comma, because it is pasted in after "page":1.
        host.send("{\"action\":\"broadcast\",\"type\":\"" + type + "\",\"fromid\":\"host1\",\"flexpaper\":\"" + DOC + "\",\"page\":1" + fields + "}");
    }

    String kept(int page) throws Exception {
        // The board's own path, the page and room 8 select the stored shapes; the \A delimiter
        // makes next() return the whole body.
        return new Scanner(new URL("http://127.0.0.1:8086/api/?action=getwhiteboard&flexpaper=" + board().path + "&page=" + page + "&room=8")
                .openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void rightsShowTheDemoBarUntilSendcmdRaisesTheRole() throws Exception {
        open();
        View tools = activity.findViewById(R.id.whiteboard_buttonbar);
        RadioGroup demo = activity.findViewById(R.id.whiteboard_buttonbar_demo);
        // Without drawing rights the tool bar is hidden and the demo bar is shown; its buttons
        // only raise a refusal toast.
        assertEquals(View.GONE, tools.getVisibility());
        assertEquals(View.VISIBLE, demo.getVisibility());
        demo.getChildAt(0).performClick();
        assertEquals("你没有操作权限", ShadowToast.getTextOfLatestToast());
        // A sendcmd addressed to this user's id changes the role: newrole 4 shows the tools, and
        // newrole 2 brings back the demo bar.
        host.send("{\"action\":\"broadcast\",\"type\":\"sendcmd\",\"touser\":{\"id\":\"" + User.id + "\"},\"newrole\":4}");
        waitFor("tools", 10, () -> tools.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, demo.getVisibility());
        host.send("{\"action\":\"broadcast\",\"type\":\"sendcmd\",\"touser\":{\"id\":\"" + User.id + "\"},\"newrole\":2}");
        waitFor("demo", 10, () -> demo.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tools.getVisibility());
    }

    @Test
    public void toolsDrawByTouchAndEachShapeGoesOutAndIsKept() throws Exception {
        // Role 4 from the start, the role that sendcmd grants in the test above, so the tools work
        // at once.
        User.role = "4";
        open();
        // Each pair is a tool button id suffix and the broadcast type that one stroke with that
        // tool must send.
        String[][] tools = {{"pencil", "whiteboardLine"}, {"line", "whiteboardStraightLine"}, {"circular", "whiteboardEllipse"},
                {"square", "whiteboardRectang"}, {"arrow", "whiteboardArrow"}};
        for (String[] tool : tools) {
            activity.findViewById(activity.getResources().getIdentifier("whiteboard_buttonbar_" + tool[0], "id", activity.getPackageName())).performClick();
            drag(10, 10, 60, 40);
            JSONObject shape = broadcast(tool[1]);
            assertEquals(User.id, shape.getString("fromid"));
            assertEquals(60, shape.getDouble("x2"), 0);
        }
        // The pause lets the server echo the five shapes back; a count still at five shows the
        // echoes are not drawn again.
        Thread.sleep(300);
        waitFor("own echoes", 1, () -> true);
        assertEquals(5, sketch().shapes.size());
        assertTrue(kept(1).contains("whiteboardArrow"));

        activity.findViewById(R.id.whiteboard_buttonbar_text).performClick();
        // A zero-length drag with the text tool opens a dialog that asks for the text.
        drag(100, 100, 100, 100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("议程");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("议程", broadcast("whiteboardText").getString("text"));

        activity.findViewById(R.id.whiteboard_buttonbar_eraser).performClick();
        // Erasing at (60, 40), where all five shapes end, removes those five in one
        // comma-separated list and leaves only the text at (100, 100).
        drag(60, 40, 60, 40);
        JSONObject removed = broadcast("whiteboardremove");
        assertEquals(5, removed.getString("list").split(",").length);
        assertEquals(1, sketch().shapes.size());

        activity.findViewById(R.id.whiteboard_buttonbar_setup).performClick();
        waitFor("setup", 5, () -> activity.findViewById(R.id.setuplayout_strokecolor_group) != null);
        ((RadioButton) activity.findViewById(R.id.stroke_color_red1)).performClick();
        ((SeekBar) activity.findViewById(R.id.setuplayout_seekbar)).setProgress(12);
        ((SeekBar) activity.findViewById(R.id.setuplayout_seekbar_strokealpha)).setProgress(100);
        activity.findViewById(R.id.setuplayout_close).performClick();
        activity.findViewById(R.id.whiteboard_buttonbar_pencil).performClick();
        drag(10, 10, 20, 20);
        JSONObject styled = broadcast("whiteboardLine");
        assertEquals(Color.RED, styled.getInt("color"));
        assertEquals(12, styled.getDouble("size"), 0);
        assertEquals(100, styled.getInt("alpha"));

        activity.findViewById(R.id.whiteboard_buttonbar_garbage).performClick();
        // The garbage button asks first; confirming empties the board, sends whiteboardclear and
        // clears what the server keeps for page 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        broadcast("whiteboardclear");
        assertEquals(0, sketch().shapes.size());
        assertEquals("{\"body\":[]}", kept(1));
    }

    @Test
    public void remoteShapesAreDrawnOwnEchoesSkippedAndRemoveAndClearApply() throws Exception {
        open();
        // Seven types with ids s0 to s6, plus the image sent below, make eight shapes.
        String[] types = {"whiteboardLine", "whiteboardStraightLine", "whiteboardRectang", "whiteboardEllipse", "whiteboardCycle",
                "whiteboardArrow", "whiteboardText"};
        for (int i = 0; i < types.length; i++) {
            send(types[i], ",\"shapeid\":\"s" + i + "\",\"x1\":1,\"y1\":2,\"x2\":30,\"y2\":40,\"points\":[1,2,30,40],\"text\":\"hi\"");
        }
        send("whiteboardImage", ",\"shapeid\":\"img\",\"x1\":0,\"y1\":0,\"x2\":32,\"y2\":24,\"url\":\"http://127.0.0.1:8086/docs/guide/1.jpg\"");
        waitFor("shapes", 10, () -> sketch().shapes.size() == 8);
        // An echo carrying the app's own id. If it were drawn, eight plus one minus the two
        // removed would give 7, so reaching 6 shows it is skipped.
        host.send("{\"action\":\"broadcast\",\"type\":\"whiteboardLine\",\"fromid\":\"" + User.id + "\",\"flexpaper\":\"" + DOC
                + "\",\"page\":1,\"shapeid\":\"own\",\"points\":[1,2]}");
        send("whiteboardremove", ",\"list\":\"s0,s2\"");
        waitFor("removed " + sketch().shapes, 10, () -> sketch().shapes.size() == 6);
        for (JSONObject shape : sketch().shapes) assertTrue(!shape.getString("shapeid").equals("own"));
        send("whiteboardclear", "");
        waitFor("cleared", 10, () -> sketch().shapes.isEmpty());
    }

    @Test
    public void documentsLoadTheirPageImageAndKeptShapes() throws Exception {
        // Before the activity starts, the host opens the document, turns to page 2 (sent as a
        // string) and draws r2 there, so the app must restore that state when it connects.
        send("showflexpaper", "");
        host.send("{\"action\":\"broadcast\",\"type\":\"whiteboardpage\",\"fromid\":\"host1\",\"flexpaper\":\"" + DOC + "\",\"page\":\"2\"}");
        host.send("{\"action\":\"broadcast\",\"type\":\"whiteboardRectang\",\"fromid\":\"host1\",\"flexpaper\":\"" + DOC
                + "\",\"page\":2,\"shapeid\":\"r2\",\"x1\":1,\"y1\":1,\"x2\":9,\"y2\":9}");
        host.await("broadcast");
        Thread.sleep(300);
        open();
        waitFor("page 2 at start", 10, () -> sketch().background != null && sketch().shapes.size() == 1);
        // 240 is the width of the page 2 image and 320 that of page 1, which is how the waits
        // below tell the pages apart.
        assertEquals(240, sketch().background.getWidth());

        // r1 is sent for page 1 while page 2 is shown; showflexpaper then returns to page 1, which
        // must show only r1.
        send("whiteboardRectang", ",\"shapeid\":\"r1\",\"x1\":1,\"y1\":1,\"x2\":9,\"y2\":9");
        send("showflexpaper", "");
        waitFor("page 1", 10, () -> sketch().background.getWidth() == 320);
        waitFor("page 1 shapes", 10, () -> sketch().shapes.size() == 1);
        assertEquals("r1", sketch().shapes.get(0).getString("shapeid"));
        assertEquals(1, board().page);

        // Turning back to page 2 must bring r2 back from what the server kept.
        host.send("{\"action\":\"broadcast\",\"type\":\"whiteboardpage\",\"fromid\":\"host1\",\"flexpaper\":\"" + DOC + "\",\"page\":\"2\"}");
        waitFor("page 2", 10, () -> sketch().background.getWidth() == 240);
        waitFor("page 2 shapes", 10, () -> sketch().shapes.size() == 1 && sketch().shapes.get(0).optString("shapeid").equals("r2"));
    }

    @Test
    public void boardFitsBesideTheNav() throws Exception {
        open();
        int nav = activity.findViewById(R.id.nav).getMeasuredWidth();
        waitFor("scaled", 5, () -> sketch().getLayoutParams().width
                == activity.getResources().getDisplayMetrics().widthPixels - nav);
        assertNotNull(board().getView());
    }
}
