/*
 * Sends a WebSocket ping on App.im every timeout milliseconds from a java.util.Timer thread and
 * counts the ticks in App.pingCounter. start creates a fresh timer without stopping an existing
 * one, so reset (stop, then start) is the way to restart. stop cancels and nulls both task and
 * timer, so calling it twice does no harm.
 */
package com.cybera.Model;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;

public class HeartBeat {


    public WebSocketClient ws;   //WebSocketClient实例
    private int pingCounter = 0;       //ping packet count
    private ArrayList pings = new ArrayList();          //ping packet timestamp
    public static int timeout = 5000;
    public static Timer timeoutObj = null;
    public static TimerTask task;


    public void HeartBeat() {

    }

    public static void reset() {
        stop();
        start();
    }

    public static void start() {

        timeoutObj = new Timer();
        task = new TimerTask() {
            public void run() {
                App.pingCounter++;
                if (App.im.isOpen()) {
                    App.im.sendPing();
                }
            }
        };
        // With a delay of 0 the first ping goes out at once, then again every timeout (5000) ms.
        timeoutObj.schedule(task, 0, timeout);
    }

    public static void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timeoutObj != null) {
            timeoutObj.cancel();
            timeoutObj.purge();
            timeoutObj = null;
        }
    }


}
