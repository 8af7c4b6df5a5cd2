/*
 * Process-wide static state for the meeting client: settings, server URLs built from one host,
 * user and message lists, the chat websocket and popup handles. Callers set context and then call
 * init, which opens the "setting" preferences, restores the saved ip through setIp so every
 * host-based URL is rebuilt together, and restores rtmpserver. setDomain can later replace those
 * URLs with ones built from config. getstream turns rtmpserver's type into push and pull addresses
 * for a room. showbrowser tracks the current file-browser popup and its FilePlayer in filebrowser
 * and fp.
 */
package com.cybera.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.cybera.components.File.FilePlayer;
import com.cybera.utils.AliyunRtmp;

import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class App {

    public static Context context;

    public static String title = "蒲公英视频会议";
    public static String website = "http://www.meeting.example";
    /**
     * HeartBeat's start, stop and reset are static, so they behave the same whether or not they
     * are reached through this instance.
     */
    public static HeartBeat hb = new HeartBeat();
    public static String code = "h264";   //编码格式h264  vp8
    public static String os = "mobile";
    public static String mode = "meeting";
    public static int handtime = 15; //举手超时时间
    public static int soundvolume = 100;
    public static int micvolume = 100;
    public static int defaultBandwidth = 1024 * 20;
    public static int fps = 20;
    public static int keyFrameInterval = 30;
    public static int videoquality = 80;
    public static int encodeQuality = 6;

    public static int getVideoBandWidthByWidth(int width){

        return 0;
    }


    /**
     * Incremented by HeartBeat's timer task on every tick, whether or not im is open.
     */
    public static int pingCounter = 0;
    /**
     * HeartBeat's timer task calls isOpen on this every tick, so it has to be assigned before
     * HeartBeat.start runs.
     */
    public static WebSocketClient im;

    public static ArrayList<JSONObject> userlist = new ArrayList<JSONObject>();
    public static ArrayList<JSONObject> uservideos = new ArrayList<JSONObject>();
    public static ArrayList handlist = new ArrayList();
    public static ArrayList messagelist = new ArrayList();

    public static String cameraindex = "0";
    public static String micindex = "0";
    public static String speakindex = "0";
    public static String resolution = "640x480";

    public static JSONArray objectcalltherollrespond = new JSONArray();
    public static String listenercalltherollrespond = "";

    public static FilePlayer fp;

    public static String ip = "203.0.113.10";
    public static Boolean websocketstatus = false;

    /**
     * Default push/pull settings, where type "custom" makes getstream use the ip-based rtmp URL.
     * init replaces this with the stored "rtmpserver" value, and on first run it stores this
     * default.
     */
    public static JsonObject rtmpserver = new JsonParser().parse("{\"type\":\"custom\"," +
            "\"pushdomain\":\"push.live.example\",\"pushdomainkey\":\"YOUR_PUSH_DOMAIN_KEY\"," +
            "\"pulldomain\":\"pull.live.example\",\"pulldomainkey\":\"YOUR_PULL_DOMAIN_KEY\"}").getAsJsonObject();
    public static String getrtmpserver = "http://www.meeting.example/index.php?s=/live/index/getrtmpconfig.html";

    /**
     * These initial values use the default ip. setIp rebuilds the same set with the same ports
     * (8086 for the API and websocket, 5080 for webservice2, 1935 for rtmp), so any edit here must
     * be mirrored there.
     */
    public static String httpservice = "http://" + ip + ":8086/api/?";
    public static String loginservice = "http://" + ip + ":8086/api/?";
    public static String roomservice = "http://" + ip + ":8086/api/?action=getroom";

    public static String imurl = "ws://" + ip + ":8086/websocket/?request=";
    public static String documenturl = "http://" + ip + ":8086/api/?";
    public static int calltherolltime = 20; //点名时间

    public static String research = "http://" + ip + ":8086/api/?";
    public static String whiteboard = "http://" + ip + ":8086/api/?";
    /**
     * The {room} placeholder is left in the string and is not filled in here.
     */
    public static String flexpaper = "http://" + ip + ":8086/api/?action=getflexpaper&room={room}";
    public static String whiteboardimage = "http://" + ip + ":5080/webservice2/uploadwidthheight";

    public static String rtmp = "rtmp://" + ip + ":1935/live";
    public static String UploadDoc = "http://" + ip + ":5080/webservice2/UploadService";
    public static String practise = "http://" + ip + ":8086/api/?";

    public static String gpynames = ",S808AF,IR-3700,S808AF,,,";
    public static String gpywidth = "1920";
    public static String gpyheight = "1080";
    public static String snapshot = "http://" + ip + ":5080/webservice2/SnapShotService";
    public static String UploadFile = "http://" + ip + ":5080/webservice2/UploadService";

    public static String forceexitmessage = "您被管理员请出了课堂";
    public static int forceexitsecond = 3;

    public static int key = 0;

    private static SharedPreferences cookie;     //储存cookie
    private static SharedPreferences.Editor editor; //编辑cookie

    public static BasePopupView filebrowser = null;

    public static JSONObject config; //系统配置文件

    /**
     * Needs App.context to be set first, or getSharedPreferences throws NullPointerException.
     * getcookie and setcookie depend on this having run. The server address and rtmpserver come
     * from the "setting" store ("ip", "rtmpserver").
     */
    public static void init() {
        cookie = context.getSharedPreferences("setting", Context.MODE_PRIVATE); //私有数据
        editor = cookie.edit();
        // getcookie writes the default back when the key is missing or empty, so the first run
        // persists the built-in ip. setIp then rebuilds every derived URL from it.
        setIp(getcookie("ip", ip));
        // The value round-trips through its stored string. A stored value that is not a JSON
        // object makes Gson throw here, and init stops before the lists are cleared.
        rtmpserver = new JsonParser().parse(getcookie("rtmpserver", rtmpserver.toString())).getAsJsonObject();

        // Replaces the "mobile" default once init has run.
        os = "AND";
        // Cleared on every init call, so each RoomActivity creation starts with empty lists.
        userlist.clear();
        uservideos.clear();
        handlist.clear();
        messagelist.clear();
    }

    public static BasePopupView loading = null;


    /**
     * Returns {pushserver, pushid, pullserver, pullid}. For "custom" and room "12" that is {rtmp,
     * "12", rtmp, "12"}. For "aliyun" it copies elements 4 to 7 of AliyunRtmp.getRtmpUrl's result.
     * Any other type returns the placeholder names unchanged.
     */
    public static String[] getstream(String room) {
        String type = rtmpserver.get("type").getAsString();
        String[] returnstr = {"pushserver", "pushid", "pullserver", "pullid"};
        String[] rtmp = {};
        switch (type) {
            case "custom":
                rtmp = new String[]{App.rtmp, room, App.rtmp, room};
                returnstr[0] = rtmp[0];
                returnstr[1] = rtmp[1];
                returnstr[2] = rtmp[2];
                returnstr[3] = rtmp[3];
                break;
            case "aliyun":
                rtmp = AliyunRtmp.getRtmpUrl(room, rtmpserver);
                returnstr[0] = rtmp[4];
                returnstr[1] = rtmp[5];
                returnstr[2] = rtmp[6];
                returnstr[3] = rtmp[7];
                break;
        }
        return returnstr;
    }

    public static String getcookie(String a, String b) {
        // An empty stored value counts as missing: b is stored and returned in its place, so the
        // first read of any key also persists its default.
        if (cookie.getString(a, "").equals("")) {
            setcookie(a, b);
            return b;
        } else return cookie.getString(a, "");
    }


    public static void setcookie(String a, String b) {
        editor.putString(a, b);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }


    public static void setIp(String ip) {
        // The parameter shadows the field, hence the App. prefix.
        App.ip = ip;
        httpservice = "http://" + ip + ":8086/api/?";
        loginservice = "http://" + ip + ":8086/api/?";
        roomservice = "http://" + ip + ":8086/api/?action=getroom";
        imurl = "ws://" + ip + ":8086/websocket/?request=";
        documenturl = "http://" + ip + ":8086/api/?";
        research = "http://" + ip + ":8086/api/?";
        whiteboard = "http://" + ip + ":8086/api/?";
        flexpaper = "http://" + ip + ":8086/api/?action=getflexpaper&room={room}";
        whiteboardimage = "http://" + ip + ":5080/webservice2/uploadwidthheight";
        rtmp = "rtmp://" + ip + ":1935/live";
        UploadDoc = "http://" + ip + ":5080/webservice2/UploadService";
        practise = "http://" + ip + ":8086/api/?";
        snapshot = "http://" + ip + ":5080/webservice2/SnapShotService";
        UploadFile = "http://" + ip + ":5080/webservice2/UploadService";

    }

    /**
     * Rebuilds the URLs from config's "domain" and "zhibodomain". If config is null or a key is
     * missing, nothing is changed and the error is printed. rtmp still uses ip.
     */
    public static void setDomain() {

        try {
            // This is read first only so that a missing key throws before any field is assigned.
            // Because "domain" is read before its own assignment, a missing "domain" also leaves
            // everything as it was.
            App.config.getString("zhibodomain");
            website = App.config.getString("domain");
            getrtmpserver = App.config.getString("domain") + "/index.php?s=/live/index/getrtmpconfig.html";
            httpservice = App.config.getString("zhibodomain") + "/api/?";
            loginservice = App.config.getString("zhibodomain") + "/api/?";
            roomservice = App.config.getString("zhibodomain") + "/api/?action=getroom";

            imurl = App.config.getString("zhibodomain").replace("https", "wss") + "/ws/websocket/?request=";

            documenturl = App.config.getString("zhibodomain") + "/api/?";
            research = App.config.getString("zhibodomain") + "/api/?";
            whiteboard = App.config.getString("zhibodomain") + "/api/?";
            flexpaper = App.config.getString("zhibodomain") + "/api/?action=getflexpaper&room={room}";
            whiteboardimage = App.config.getString("zhibodomain") + "/webservice2/uploadwidthheight";
            rtmp = "rtmp://" + ip + ":1935/live";
            UploadDoc = App.config.getString("zhibodomain") + "/webservice2/UploadService";
            practise = App.config.getString("zhibodomain") + "/api/?";
            snapshot = App.config.getString("zhibodomain") + "/webservice2/SnapShotService";
            UploadFile = App.config.getString("zhibodomain") + "/webservice2/UploadService";
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * At most one browser is kept in filebrowser. A visible previous one is dismissed first, and
     * fp is replaced by the new player; each popup releases its own player when dismissed.
     */
    public static void showbrowser(Activity activity, JSONObject file) {


        // A popup that exists but is no longer showing is not dismissed; its reference is simply
        // overwritten below.
        if (filebrowser != null) {
            if (filebrowser.isShow()) {
                filebrowser.dismiss();
                filebrowser = null;
            }
        }

        fp = new FilePlayer(activity, file);
        fp.activity = activity;
        // Captured so that onDismiss destroys this popup's own player even after a later call has
        // replaced fp.
        final FilePlayer player = fp;

        // Touching outside does not close the popup, and no dimmed background is drawn behind it.
        filebrowser = new XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .hasShadowBg(false) // 去掉半透明背景
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onDismiss() {
                        Log.d("showbrowser onDismiss", "showbrowser onDismiss");
                        // Exceptions from the player's teardown are printed and swallowed so that
                        // the dismiss completes.
                        try {
                            player.onDestory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;
                    }
                })
                .asCustom(fp)
                .show();


    }

}
