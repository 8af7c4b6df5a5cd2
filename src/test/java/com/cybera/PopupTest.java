/*
 * Runs MainActivity with two more clients, the host and another attendee, to test popups opened by
 * host broadcasts. Popups are added as direct children of the content frame, where shown() looks
 * for them. A roll call opens a MyConfirmPopupView that counts down and closes itself, and
 * confirming it answers only the caller. A showbrowser opens a FilePlayer, and a second one closes
 * the first and replaces App.fp.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybera.Model.App;
import com.cybera.Model.User;
import com.cybera.Popup.MyConfirmPopupView;
import com.cybera.components.File.FilePlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupTest extends MeetingCase {

    MainActivity activity;
    Client host;
    Client other;

    @Before
    public void setUp() throws Exception {
        activity = start(MainActivity.class);
        waitFor("connected", 10, () -> App.userlist.size() == 1);
        host = new Client("host1", "4");
        other = new Client("other1", "2");
    }

    <T extends View> T shown(Class<T> type) {
        // Scans only the direct children of the content frame and returns the first of the given
        // type, or null.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    MyConfirmPopupView callTheRoll() throws Exception {
        // fromid names the caller the answer is sent to.
        host.send("{\"action\":\"broadcast\",\"type\":\"calltheroll\",\"fromid\":\"host1\"}");
        waitFor("roll call", 10, () -> shown(MyConfirmPopupView.class) != null);
        return shown(MyConfirmPopupView.class);
    }

    @Test
    public void rollCallCountsDownAndConfirmingAnswersTheCallerAlone() throws Exception {
        MyConfirmPopupView popup = callTheRoll();
        assertEquals("签到", ((TextView) popup.findViewById(R.id.myconfirm_title)).getText().toString());
        // With cancel hidden, confirm is the only button; tapping the popup body must not dismiss
        // it.
        assertEquals(View.GONE, popup.findViewById(R.id.myconfirm_cancel).getVisibility());
        popup.performClick();
        assertTrue(popup.isShow());
        TextView content = popup.findViewById(R.id.myconfirm_content);
        // The countdown must reach 18 within 5 seconds of real time.
        waitFor("countdown", 5, () -> content.getText().toString().contains(" 18 秒"));

        popup.findViewById(R.id.myconfirm_confirm).performClick();
        assertFalse(popup.isShow());
        // The answer is a private message to host1, with type calltherollrespond and own id.
        JSONObject answer = host.await("priavte_msg");
        assertEquals("calltherollrespond", answer.getString("type"));
        assertEquals(User.id, answer.getString("id"));
        // Allows 300 ms for any stray delivery, then checks that other1 got no private message.
        Thread.sleep(300);
        for (JSONObject m : other.received) assertFalse(m.toString(), m.optString("action").equals("priavte_msg"));
    }

    @Test
    public void rollCallClosesItselfWhenTheCountdownEnds() throws Exception {
        MyConfirmPopupView popup = callTheRoll();
        // The countdown alone closes the popup, after which it is no longer in the content frame.
        waitFor("countdown end", 25, () -> !popup.isShow());
        assertEquals(null, shown(MyConfirmPopupView.class));
    }

    @Test
    public void showbrowserOpensThePageAndASecondOneClosesTheFirst() throws Exception {
        host.send("{\"action\":\"broadcast\",\"type\":\"showbrowser\",\"title\":\"指南\",\"url\":\"http://127.0.0.1:8086/docs/guide/1.jpg\"}");
        waitFor("browser", 10, () -> shown(FilePlayer.class) != null);
        FilePlayer first = shown(FilePlayer.class);
        assertEquals("指南", ((TextView) first.findViewById(R.id.fileplayer_title)).getText().toString());
        WebView page = first.findViewById(R.id.fileplayer_webview);
        assertEquals("http://127.0.0.1:8086/docs/guide/1.jpg", shadowOf(page).getLastLoadedUrl());

        host.send("{\"action\":\"broadcast\",\"type\":\"showbrowser\",\"title\":\"第二页\",\"url\":\"http://127.0.0.1:8086/docs/guide/2.jpg\"}");
        // Waits until the FilePlayer found is a different instance from the first.
        waitFor("second browser", 10, () -> shown(FilePlayer.class) != null && shown(FilePlayer.class) != first);
        assertFalse(first.isShow());
        // The first page's WebView is destroyed while the new one is not, and App.fp now holds the
        // second popup with its title.
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertFalse(shadowOf((WebView) App.fp.findViewById(R.id.fileplayer_webview)).wasDestroyCalled());
        assertNotSame(first, App.fp);
        assertEquals("第二页", ((TextView) App.fp.findViewById(R.id.fileplayer_title)).getText().toString());
    }
}
