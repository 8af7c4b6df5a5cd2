package com.cybera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.cybera.Model.App;
import com.cybera.Model.User;

import meetingserver.MeetingServer;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.tencent.trtc.TRTCCloud;

/**
 * Base of the tests against the meeting server: it points the app at this machine before a screen
 * starts and runs the server there; its helpers start screens, wait and act as a second client.
 */
public abstract class MeetingCase {

    protected MeetingServer server;

    @Before
    public void startTheServer() throws Exception {
        pointAtThisMachine();
        server = startServer();
    }

    @After
    public void finishTheTest() throws Exception {
        finish(server);
    }

    public static final String APP_ID = "1400000001";

    public static void pointAtThisMachine() {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("ip", "127.0.0.1")
                .putString("rtmpserver", "{\"type\":\"custom\",\"pushdomain\":\"" + APP_ID + "\",\"pushdomainkey\":\"testkey\","
                        + "\"pulldomain\":\"pull.live.example\",\"pulldomainkey\":\"pullkey\"}")
                .commit();
        User.room = "8";
        User.role = "2";
        App.websocketstatus = false;
    }

    static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen with its permissions granted, as a user who accepts them. */
    public static <T extends Activity> T start(Class<T> screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Lets the timers of the screens started that wait for a connection (the publisher's start, the
     * chat's history request) fire once, on a connection of their own, closes those screens and stops
     * the server, so that nothing of one test runs in the next.
     */
    public static void finish(MeetingServer server) throws Exception {
        if (!started.isEmpty()) {
            if (!server.isAlive()) server.start(0, true);
            App.im = new Client("drain", "1");
            App.websocketstatus = true;
            Thread.sleep(3100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        }
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
        server.stop();
        TRTCCloud.destroySharedInstance();
        // EventBus posts to the main thread once per batch: what the sockets posted last is run now,
        // as the looper's queue is dropped between tests.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MeetingServer startServer() throws Exception {
        MeetingServer server = new MeetingServer("127.0.0.1", 8086, new File("stubs/meetingserver/data"));
        server.start(0, true);
        return server;
    }

    /** Runs the main looper, its clock with real time, until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
            super(new URI("ws://127.0.0.1:8086/websocket/?request=" + Base64.getEncoder().encodeToString(("{id:\"" + id + "\",roomid:\"" + User.room
                    + "\",username:\"" + id + "\",role:\"" + role + "\",video:\"off\",mic:\"off\",whiteboard:\"on\"}").getBytes())));
            this.id = id;
            connectBlocking();
        }

        /** Sends changeuserfields for a user, as a host does, and waits until the app has taken it. */
        public void change(String user, String keys, String values) throws Exception {
            send(new JSONObject().put("action", "changeuserfields").put("id", user).put("username", user)
                    .put("keys", keys).put("values", values).toString());
            String[] k = keys.split(","), v = values.split(",");
            waitFor(keys + "=" + values, 10, () -> {
                for (JSONObject u : App.userlist) {
                    if (u.optString("id").equals(user) && u.optString(k[k.length - 1]).equals(v[v.length - 1])) return true;
                }
                return false;
            });
            Thread.sleep(200);
            waitFor("idle", 1, () -> true);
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
