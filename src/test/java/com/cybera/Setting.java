package com.cybera;

import android.content.Context;

import meetingserver.MeetingServer;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

/** Points the app at this machine before a screen starts, and runs the meeting server there. */
public class Setting {

    public static final String APP_ID = "1400000001";

    public static void pointAtThisMachine() {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("ip", "127.0.0.1")
                .putString("rtmpserver", "{\"type\":\"custom\",\"pushdomain\":\"" + APP_ID + "\",\"pushdomainkey\":\"testkey\","
                        + "\"pulldomain\":\"pull.live.example\",\"pulldomainkey\":\"pullkey\"}")
                .commit();
    }

    public static MeetingServer startServer() throws Exception {
        MeetingServer server = new MeetingServer("127.0.0.1", 8086, new File("stubs/meetingserver/data"));
        server.start(0, true);
        return server;
    }
}
