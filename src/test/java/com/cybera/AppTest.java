/*
 * Robolectric tests of the static App settings. Before each test, setUp calls
 * MeetingCase.pointAtThisMachine, gives App the test application as its context and runs App.init.
 * The asserts pin how getcookie stores defaults and how setIp and setDomain rebuild the service
 * URLs.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;

import com.cybera.Model.App;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() {
        MeetingCase.pointAtThisMachine();
        App.context = RuntimeEnvironment.getApplication();
        App.init();
    }

    @Test
    public void initTakesTheServerFromTheSettingStore() {
        assertEquals("127.0.0.1", App.ip);
        assertEquals("ws://127.0.0.1:8086/websocket/?request=", App.imurl);
        assertEquals(MeetingCase.APP_ID, App.rtmpserver.get("pushdomain").getAsString());
    }

    @Test
    public void getcookieStoresAndKeepsItsDefault() {
        // The first call stores its default and returns it; the second returns the stored "first"
        // and ignores its own default.
        assertEquals("first", App.getcookie("mode", "first"));
        assertEquals("first", App.getcookie("mode", "second"));
        // Once the stored value is set empty, the call answers with the default it is given.
        App.setcookie("mode", "");
        assertEquals("second", App.getcookie("mode", "second"));
    }

    @Test
    public void setIpRebuildsTheUrls() {
        App.setIp("10.1.2.3");
        assertEquals("http://10.1.2.3:8086/api/?action=getroom", App.roomservice);
        assertEquals("http://10.1.2.3:8086/api/?action=getflexpaper&room={room}", App.flexpaper);
        assertEquals("rtmp://10.1.2.3:1935/live", App.rtmp);
        // The default address is put back, so later code sees it again.
        App.setIp("127.0.0.1");
    }

    @Test
    public void setDomainRebuildsTheUrlsAndChangesNoneWhenAKeyIsMissing() throws Exception {
        // zhibodomain drives the API and websocket URLs, with https turning into wss and /ws
        // added, while domain becomes website.
        App.config = new JSONObject().put("domain", "https://www.example.org").put("zhibodomain", "https://live.example.org");
        App.setDomain();
        assertEquals("https://live.example.org/api/?action=getroom", App.roomservice);
        assertEquals("wss://live.example.org/ws/websocket/?request=", App.imurl);
        assertEquals("https://www.example.org", App.website);

        // Resetting through setIp first makes any change from the next setDomain visible; with
        // zhibodomain missing, website and roomservice both keep their earlier values.
        App.setIp("127.0.0.1");
        App.config = new JSONObject().put("domain", "https://other.example.org");
        App.setDomain();
        assertEquals("https://www.example.org", App.website);
        assertEquals("http://127.0.0.1:8086/api/?action=getroom", App.roomservice);
    }
}
