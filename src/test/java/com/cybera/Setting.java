package com.cybera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cybera.Model.App;
import com.cybera.Model.User;

import meetingserver.MeetingServer;

import java.io.File;
import java.net.URI;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Points the app at this machine before a screen starts, runs the meeting server there, and waits. */
public class Setting {

    public static final String APP_ID = "1400000001";

    public static void pointAtThisMachine() {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("ip", "127.0.0.1")
                .putString("rtmpserver", "{\"type\":\"custom\",\"pushdomain\":\"" + APP_ID + "\",\"pushdomainkey\":\"testkey\","
                        + "\"pulldomain\":\"pull.live.example\",\"pulldomainkey\":\"pullkey\"}")
                .commit();
        User.room = "8";
        App.websocketstatus = false;
    }

    public static MeetingServer startServer() throws Exception {
        MeetingServer server = new MeetingServer("127.0.0.1", 8086, new File("stubs/meetingserver/data"));
        server.start(0, true);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** A second client of the meeting, such as the host's, that keeps what it receives. */
    public static class Client extends WebSocketClient {
        public final List<JSONObject> received = new CopyOnWriteArrayList<>();
        public final String id;

        public Client(String id, String role) throws Exception {
            super(new URI(App.imurl + Base64.getEncoder().encodeToString(("{id:\"" + id + "\",roomid:\"" + User.room
                    + "\",username:\"" + id + "\",role:\"" + role + "\",video:\"off\",mic:\"off\",whiteboard:\"on\"}").getBytes())));
            this.id = id;
            connectBlocking();
        }

        public JSONObject await(String action) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (JSONObject m : received) if (m.optString("action").equals(action)) return m;
                Thread.sleep(20);
            }
            throw new AssertionError("no " + action + " in " + received);
        }

        @Override
        public void onMessage(String message) {
            try {
                received.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
