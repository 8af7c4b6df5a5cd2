/*
 * Robolectric tests of the meeting screen's chat, run next to a second client named host1. setUp
 * creates that client, open starts MainActivity and waits until the user list holds two entries,
 * and say has the host send a public_msg. Rows are checked by binding them through the list's own
 * adapter, so the asserts cover exactly what a bound row shows.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybera.Model.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends MeetingCase {

    /**
     * {msg} is replaced by the raw text, so a test passes the text already URL-encoded where it
     * needs to, as in Hello%20<b>world</b>.
     */
    static final String RTF = "%3Crtf%3E%0A%20%20%3ChtmlText%3E&lt;P%20ALIGN=%22LEFT%22&gt;&lt;FONT%20COLOR=%22#666666%22&gt;{msg}&lt;/FONT&gt;&lt;/P&gt;%3C/htmlText%3E%0A%3C/rtf%3E";
    MainActivity activity;
    Client host;

    @Before
    public void setUp() throws Exception {
        host = new Client("host1", "4");
    }

    void say(String text) throws Exception {
        // Each message goes to room 8 under the id host1; only the message text changes between
        // calls.
        host.send(new JSONObject().put("action", "public_msg").put("userid", "host1").put("username", "%E4%B8%BB%E6%8C%81")
                .put("room", "8").put("message", RTF.replace("{msg}", text)).toString());
    }

    void open() throws Exception {
        activity = start(MainActivity.class);
        // Waiting for two listed users keeps every test from acting before the user list has
        // loaded.
        waitFor("connected", 10, () -> App.userlist.size() == 2);
    }

    RecyclerView rows() {
        return activity.findViewById(R.id.recyclerView);
    }

    /** Binds row i as the list does and returns its view. */
    LinearLayout row(int i) {
        RecyclerView.Adapter adapter = rows().getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows(), 0);
        adapter.onBindViewHolder(holder, i);
        return (LinearLayout) holder.itemView;
    }

    String text(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    @Test
    public void chatStartsClosedAndTheToggleOpensAndClosesIt() throws Exception {
        open();
        View group = activity.findViewById(R.id.fragment_chat_group);
        Button toggle = activity.findViewById(R.id.fragment_chat_toggle);
        // The group must sit inside the chat fragment's view, not just anywhere in the activity.
        assertTrue(activity.findViewById(R.id.chatfragment).findViewById(R.id.fragment_chat_group) == group);
        assertEquals(View.GONE, group.getVisibility());
        // The label stacks one character per line; the asserts check that it switches between the
        // closed and open texts.
        assertEquals("打\n开\n聊\n天", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals("关\n闭\n聊\n天", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.GONE, group.getVisibility());
    }

    @Test
    public void typedTextGoesOutAndComesBackAsOwn() throws Exception {
        open();
        EditText input = activity.findViewById(R.id.fragment_chat_input);
        // Outer spaces, quotes and a percent sign check that the text is trimmed but otherwise
        // kept exactly, including characters that matter in JSON and in URL encoding.
        input.setText("  大家好 \"quoted\" 100%  ");
        activity.findViewById(R.id.fragment_chat_send).performClick();
        // The box is cleared at once on send, before any reply comes back.
        assertEquals("", input.getText().toString());
        JSONObject sent = host.await("public_msg");
        // The user's own row appears only when the message comes back, so the test waits for it.
        waitFor("own row", 10, () -> rows().getAdapter().getItemCount() == 1);
        assertEquals("安卓Android", text(0, R.id.chat_row_username));
        assertEquals("大家好 \"quoted\" 100%", text(0, R.id.chat_row_content));
        // Masking drops the vertical bits that LinearLayout adds to its gravity; for example,
        // END|TOP becomes END.
        assertEquals(Gravity.END, row(0).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        // The outgoing data only has to contain the text, not equal it.
        assertTrue(sent.getString("data").contains("大家好"));
    }

    @Test
    public void blankInputOnlyShowsTheToast() throws Exception {
        open();
        EditText input = activity.findViewById(R.id.fragment_chat_input);
        input.setText("   ");
        activity.findViewById(R.id.fragment_chat_send).performClick();
        // The toast is the only reaction to blank input, which shows that the text is trimmed
        // before the empty check.
        waitFor("toast", 2, () -> "请输入内容".equals(ShadowToast.getTextOfLatestToast()));
        // The pause gives a wrongly sent message time to reach the host before its received list
        // is scanned.
        Thread.sleep(300);
        for (JSONObject m : host.received) assertFalse(m.optString("action").equals("public_msg"));
    }

    @Test
    public void othersMessagesShowTheirNameAndPlainText() throws Exception {
        open();
        // %20 and the <b> tags check that the shown text is decoded and stripped of markup.
        say("Hello%20<b>world</b>");
        waitFor("row", 10, () -> rows().getAdapter().getItemCount() == 1);
        assertEquals("主持", text(0, R.id.chat_row_username));
        assertEquals("Hello world", text(0, R.id.chat_row_content));
        assertEquals(Gravity.START, row(0).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void historyShowsEarlierMessagesInTheOrderSentOnce() throws Exception {
        // Both messages go out before the screen opens, so they can reach it only as history.
        say("first");
        say("second");
        // Waits for a public_msg on the host and then a short pause, so the room holds both
        // messages before MainActivity starts.
        host.await("public_msg");
        Thread.sleep(300);
        open();
        waitFor("history", 10, () -> rows().getAdapter().getItemCount() == 2);
        assertEquals("first", text(0, R.id.chat_row_content));
        assertEquals("second", text(1, R.id.chat_row_content));
        // After two more seconds and a further wait, the count must still be 2, so the history is
        // not appended twice.
        Thread.sleep(2000);
        waitFor("idle", 1, () -> true);
        assertEquals(2, rows().getAdapter().getItemCount());
    }
}
