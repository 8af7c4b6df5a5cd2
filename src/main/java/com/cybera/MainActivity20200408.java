/*
 * Runs the main screen: it asks for audio, camera and storage permissions, wires six fragments to
 * a segmented nav bar, adds a stream publisher view, and five seconds after creation opens a
 * WebSocket to App.imurl with the current user's fields encoded in the URL. Each incoming socket
 * message goes to parsemessage, which updates the shared App.userlist, App.uservideos and User
 * state and reposts the message over EventBus under a type such as users, chat, video, whiteboard
 * or sharescreen. Selecting a nav item brings one fragment view to the front, and
 * showfirstandhideothers then shows only the last child of the frame layout. onDestroy cancels the
 * pending timer and closes the socket.
 */
package com.cybera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.cybera.EventBus.MessageEvent;
import com.cybera.Model.App;
import com.cybera.Model.HeartBeat;
import com.cybera.Model.User;
import com.cybera.components.File.FileFragment;
import com.cybera.components.Player.VideoPlayer;
import com.cybera.components.Publish.PublisherAli;
import com.cybera.components.Setup.SetupFragment;
import com.cybera.components.ShareScreen.ShareScreenFragment;
import com.cybera.components.Users.UsersFragment;
import com.cybera.components.Video.VideoFragment;
import com.cybera.components.Whiteboard.WhiteboardFragment;
import com.cybera.utils.ActivityManager;
import com.cybera.utils.BaseActivity;
import com.cybera.utils.MyActivityManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity20200408 extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code passed with every permission request; onRequestPermissionsResult acts only on
     * results carrying this code.
     */
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] to [3] in this same
     * order, and checkSelfPermission always requests the whole array at once.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private FrameLayout chatfragment;
    private SegmentedGroup nav;
    private FragmentManager fragmentManager;
    /**
     * The six fragment fields are looked up once in initViews by layout id, so the activity layout
     * must declare each of them with the matching fragment class or the casts there fail.
     */
    private VideoFragment video;
    private WhiteboardFragment whiteboard;
    private ShareScreenFragment sharescreen;
    private FileFragment file;
    private UsersFragment users;
    private SetupFragment setup;
    /**
     * Publishing view created in initPublisher; parsemessage starts or stops its stream when the
     * local user's video or mic changes.
     */
    private PublisherAli publisher;
    /**
     * Holds the one delayed task that opens the socket; onDestroy cancels it so the socket is not
     * opened after the activity is gone.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both managers are told about this activity before anything else, so code that asks them
        // for the current activity finds it from here on.
        MyActivityManager.getInstance().setCurrentActivity(this);//放在当前activity的onCreate里面
        ActivityManager.getInstance().addActivity(this);//放在当前activity的onCreate里面
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        App.context=getApplicationContext();
        // App state is set up before the views, because initViews and the later socket code read
        // App fields such as App.userlist and App.rtmp.
        App.init();
        initpermission();
        // initViews runs before the timer is scheduled, so publisher, the fragments and nav
        // already exist when socket messages start arriving.
        initViews();
        initListener();
        // The loading popup stays up until the socket opens, closes or fails; each of those
        // callbacks dismisses it.
        loading = new XPopup.Builder(this)
                .asLoading("初始化中")
                .show();
        timer=new Timer();
        // The socket is opened 5000 ms after onCreate, and the task is posted back to the UI
        // thread because Timer runs its tasks on its own background thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("file getdata 1","file getdata 1");
                        initWebSocket();
                    }
                });
            }
        },5000);
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        video = (VideoFragment) fragmentManager.findFragmentById(R.id.video);
        whiteboard = (WhiteboardFragment) fragmentManager.findFragmentById(R.id.whiteboard);
        sharescreen = (ShareScreenFragment) fragmentManager.findFragmentById(R.id.sharescreen);
        file = (FileFragment) fragmentManager.findFragmentById(R.id.file);
        users = (UsersFragment) fragmentManager.findFragmentById(R.id.users);
        setup = (SetupFragment) fragmentManager.findFragmentById(R.id.setup);
        chatfragment= findViewById(R.id.chatfragment);
        nav= findViewById(R.id.nav);
        // Measuring with 0, 0 (an unspecified size) gives the nav bar's natural size before layout
        // has run, so its width can be handed to the whiteboard straight away.
        nav.measure(0, 0);
        int w=nav.getMeasuredWidth();
        int h=nav.getMeasuredHeight();
        System.out.println("navparams  w:"+w+" "+h);
        whiteboard.scaledView(w);
        // Runs once at start-up so that only the last child of the frame layout is visible before
        // any nav item is picked.
        showfirstandhideothers();
        initPublisher();
    }
    private void showfirstandhideothers(){
        // Shows exactly one child: the last in the frame layout's child order. Because
        // bringToFront moves a view to the end of that order, the view brought forward last is the
        // one left visible. For example, with children [video, whiteboard, setup], bringing
        // whiteboard forward gives [video, setup, whiteboard], so only whiteboard is shown.
        FrameLayout framelayout=findViewById(R.id.framelayout);
        for(int i=0;i<framelayout.getChildCount();i++){
            View view=framelayout.getChildAt(i);
            Log.d("view name"+framelayout.getChildCount(),"view name:"+i+" "+view.toString());
            if(i==framelayout.getChildCount()-1){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
        }
    }
    private void test(){
        // Adds a button to the frame layout whose click builds another publisher through
        // initPublisher.
        final Button btn=new Button(this);
        btn.setText("按钮一");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPublisher();
            }
        });
        FrameLayout framelayout=findViewById(R.id.framelayout);
        framelayout.addView(btn);

    }
    private void initPublisher(){
                        // Builds the local publishing view as a 200 by 200 pixel box at the
                        // top-left of main_publisher_container. It is added to the container
                        // before initView is called on it.
                        publisher = new PublisherAli(MainActivity20200408.this);
                        RelativeLayout.LayoutParams a=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        a.leftMargin=0;
                        a.topMargin=0;
                        a.width=200;
                        a.height=200;
                        publisher.setLayoutParams( a );
                        RelativeLayout framelayout=findViewById(R.id.main_publisher_container);
                        framelayout.addView(publisher);
                        publisher.initView();
    }

    private void initListener(){
        nav.setOnCheckedChangeListener(this);
    }
    private void demoPlayer(){
        // Plays the stream at App.rtmp plus "/" plus the fixed id in a 400 by 400 pixel player,
        // offset 100 pixels from the container's top-left corner.
        RelativeLayout framelayout=findViewById(R.id.main_publisher_container);
        VideoPlayer player=new VideoPlayer(this.getBaseContext());
        player.id="156319909662566678789";
        player.VideoPath= App.rtmp+"/156319909662566678789";
        player.activity=this;
        RelativeLayout.LayoutParams a=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        a.leftMargin=100;
        a.topMargin=100;
        a.width=400;
        a.height=400;
        player.setLayoutParams( a );
        framelayout.addView(player);
        player.play();
    }
    /**
     * The && chain short-circuits: after the first permission found missing, the later checks are
     * skipped. That works because checkSelfPermission already requests all four permissions in a
     * single dialog, so one request covers them all.
     */
    private void initpermission(){
        boolean requestpermission=true;
        requestpermission=requestpermission&&checkSelfPermission(REQUESTED_PERMISSIONS[0],PERMISSION_REQ_ID);
        requestpermission=requestpermission&&checkSelfPermission(REQUESTED_PERMISSIONS[1],PERMISSION_REQ_ID);
        requestpermission=requestpermission&&checkSelfPermission(REQUESTED_PERMISSIONS[2],PERMISSION_REQ_ID);
        requestpermission=requestpermission&&checkSelfPermission(REQUESTED_PERMISSIONS[3],PERMISSION_REQ_ID);
    }
    /**
     * Returns true if this one permission is already granted. Otherwise it requests every entry of
     * REQUESTED_PERMISSIONS (not just the one asked about) and returns false; the answer arrives
     * later in onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The four results are read by position, so this relies on the result array matching
        // REQUESTED_PERMISSIONS in order. If any of the four was refused, a toast lists the needed
        // permissions and the activity closes.
        if (requestCode == PERMISSION_REQ_ID && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[3] != PackageManager.PERMISSION_GRANTED
            ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Need permissions " + Manifest.permission.RECORD_AUDIO + "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE, Toast.LENGTH_LONG).show();
                    }
                });
                finish();
            }
        }
    }
    /**
     * Set in onCreate; the socket callbacks dismiss it from the UI thread.
     */
    BasePopupView loading;
    private void initWebSocket() {
        try {
            // user info is sent Base64-encoded as part of the socket URL
            String roomstr="{id:\"{id}\"," +
                "rid:\"1\"," +
                "roomid:\"{room}\"," +
                "token:\"xxx\"," +
                "username:\"{username}\"," +
                "avatar:\"avatar\"," +
                "sex:\"1\"," +
                "role:\"{role}\"," +
                "ip:\"192.268.1.200\"," +
                "server:\"127.0.0.1\"," +
                "video:\"{video}\"," +
                "mic:\"{mic}\"," +
                "whiteboard:\"{whiteboard}\"}";
            // Each placeholder in the template is replaced with the matching static User field.
            // Only the username is URL-encoded, so the other fields go into the JSON text as they
            // are.
            String connectstr = roomstr.replace("{id}", User.id)
                    .replace("{room}", User.room)
                    .replace("{username}", URLEncoder.encode(User.username,"utf-8"))
                    .replace("{role}", User.role)
                    .replace("{video}", User.video)
                    .replace("{mic}", User.mic)
                    .replace("{whiteboard}", User.whiteboard);
            // Base64.DEFAULT breaks its output into lines and ends it with a newline, so
            // whitespace is stripped to keep the encoded text on one line for use in the URL.
            String connectbase64 = Base64.encodeToString(connectstr.getBytes(),Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");;
            Log.d("WebSocket connectstr", App.imurl + connectbase64 + "\n");
            // The java_websocket callbacks run on the client's own thread, not the UI thread, so
            // each one that touches views posts its work with runOnUiThread.
            App.im = new WebSocketClient(new URI(App.imurl + connectbase64)) {
                @Override
                public void onMessage(String message) {
                    Log.d("WebSocket onMessage", "got: " + message + "\n");
                    // parsemessage is called on the socket thread; EventBus subscribers that ask
                    // for ThreadMode.MAIN get the reposted events on the UI thread.
                    parsemessage(message);
                }

                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.d("WebSocket onOpen", "You are connected to ChatServer: " + getURI() + "\n");
                    // On connect, the heartbeat starts and the user list is requested at once; the
                    // reply comes back as a get_users message and is passed on as a users event.
                    HeartBeat.start();
                    App.im.send("{\"action\":\"get_users\"}");
                    MainActivity20200408.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d("WebSocket onClose", "You have been disconnected from: " + getURI() + "; Code: " + code + " " + reason + "\n");
                    // The heartbeat is stopped on close, pairing with the start in onOpen.
                    HeartBeat.stop();
                    MainActivity20200408.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    });
                }

                @Override
                public void onError(Exception ex) {
                    Log.d("WebSocket onError", "Exception occured ...\n" + ex + "\n");
                    MainActivity20200408.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    });
                }
            };

            // connect() returns straight away and the handshake continues in the background; the
            // result arrives through onOpen or onError.
            App.im.connect();
        } catch (URISyntaxException ex) {
            Log.d("", "WebSocket URISyntaxException is not a valid WebSocket URI\n");
        } catch (UnsupportedEncodingException e) {
            Log.d("", "WebSocket UnsupportedEncodingException UnsupportedEncodingException\n");
        }
    }

    
    /**
     * Builds the small {action, id, username} object sent to video subscribers. getString throws
     * JSONException when id or username is missing, and parsemessage catches it.
     */
    private JSONObject videoBean(String action, JSONObject msgdata) throws JSONException {
        JSONObject bean = new JSONObject();
        bean.put("action", action);
        bean.put("id", msgdata.getString("id"));
        bean.put("username", msgdata.getString("username"));
        return bean;
    }

    /**
     * Sends each message to a handler by its action field. Messages with an unknown action or
     * broadcast type are ignored. Any JSONException, including a missing action field, is printed
     * and the message is dropped.
     */
    public void parsemessage(String msg){
        
        try {
            JSONObject msgdata=new JSONObject(msg);
            switch (msgdata.getString("action")){
                // joined, get_users and exit are all passed on unchanged as users events for the
                // users fragment to handle.
                case "joined":
                case "get_users":
                    EventBus.getDefault().post(new MessageEvent("users",msgdata));
                    break;
                case "exit":{
                    EventBus.getDefault().post(new MessageEvent("users",msgdata));
                }
                    break;
                case "changeuserfields": {
                    // Both keys start with a placeholder so that later getString calls find them.
                    // A key the message does not change keeps the placeholder, which matches
                    // neither on nor off.
                    JSONObject touservideomic = new JSONObject();
                    touservideomic.put("video", "");
                    touservideomic.put("mic", "");
                    JSONObject tmpuser = null;
                    // keys and values are parallel comma-separated lists, so values must have at
                    // least as many entries as keys. For example, keys "video,mic" with values
                    // "on,off" set item.video to on and item.mic to off in the stored user entry.
                    for (int i = 0; i < App.userlist.size(); i++) {
                        JSONObject item = App.userlist.get(i);
                        if (item.getString("id").equals(msgdata.getString("id"))) {
                            tmpuser = item;
                            String[] keys = msgdata.getString("keys").split(",");
                            String[] values = msgdata.getString("values").split(",");
                            for (int key = 0; key < keys.length; key++) {
                                String keyitem = keys[key];
                                item.put(keyitem, values[key]);
                                item.put(keys[key], values[key]);
                                // When the change is for the local user, the static User copy is
                                // kept in step as well; only video and mic are mirrored there.
                                if (msgdata.getString("id").equals(User.id)) {
                                    switch (keyitem) {
                                        case "video":
                                            User.video = values[key];
                                            break;
                                        case "mic":
                                            User.mic = values[key];
                                            break;
                                    }
                                }
                                // keep only the video/mic changes
                                if ("videomic".indexOf(keys[key]) != -1) {
                                    touservideomic.put(keys[key], values[key]);
                                }
                            }
                        }
                    }
                    Log.d("videomicvideomic", "videomicvideomic" + touservideomic.toString());
                    // Decides between adding and removing a video. Both set to on, or one set to
                    // on while the other is already off in the updated user entry, adds the user
                    // to App.uservideos and posts addvideo. For example, keys "video" and values
                    // "on" for a user whose mic is off: video becomes on, mic keeps its
                    // placeholder, so the video-on branch runs and the user is added. If that
                    // user's mic were already on, nothing is added.
                    if (touservideomic.has("video") || touservideomic.has("mic")) {
                        if (touservideomic.getString("video").equals("on") || touservideomic.getString("mic").equals("on")) {
                            if (touservideomic.getString("video").equals("on") && touservideomic.getString("mic").equals("on")) {
                                if (msgdata.getString("id").equals(User.id)) {
                                    // Starting the stream touches the publisher view, so it is
                                    // posted to the UI thread. The stream address is the two parts
                                    // from App.getstream joined with "/".
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String[] stream = App.getstream(User.id);
                                            publisher.setUrl(stream[0] + "/" + stream[1]);
                                            publisher.startStream();
                                        }
                                    });
                                }
                                App.uservideos.add(tmpuser);
                                JSONObject bean = videoBean("addvideo", msgdata);
                                EventBus.getDefault().post(new MessageEvent("video", bean));
                                Log.d("videomicvideomic", "addvideo" + bean.toString());
                            } else if (touservideomic.getString("video").equals("on")) {

                                if (tmpuser.getString("mic").equals("off")) {
                                    if (msgdata.getString("id").equals(User.id)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String[] stream = App.getstream(User.id);
                                                publisher.setUrl(stream[0] + "/" + stream[1]);
                                                publisher.startStream();
                                            }
                                        });
                                    }
                                    App.uservideos.add(tmpuser);
                                    JSONObject bean = videoBean("addvideo", msgdata);
                                    EventBus.getDefault().post(new MessageEvent("video", bean));
                                }
                            } else if (touservideomic.getString("mic").equals("on")) {
                                if (tmpuser.getString("video").equals("off")) {
                                    if (msgdata.getString("id").equals(User.id)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String[] stream = App.getstream(User.id);
                                                publisher.setUrl(stream[0] + "/" + stream[1]);
                                                publisher.startStream();
                                            }
                                        });
                                    }
                                    App.uservideos.add(tmpuser);
                                    JSONObject bean = videoBean("addvideo", msgdata);
                                    EventBus.getDefault().post(new MessageEvent("video", bean));
                                }
                            }
                        }
                        // The off checks run after the on checks on the same map, so one message
                        // that sets one key on and the other off can both add a video and then
                        // remove it.
                        if (touservideomic.getString("video").equals("off") || touservideomic.getString("mic").equals("off")) {
                            if (touservideomic.getString("video").equals("off") && touservideomic.getString("mic").equals("off")) {
                                if (msgdata.getString("id").equals(User.id)) {
                                    publisher.stopStream();
                                }
                                // Removes only the first App.uservideos entry whose id matches,
                                // then stops looking.
                                for (int uvi = 0; uvi < App.uservideos.size(); uvi++) {
                                    JSONObject uv = App.uservideos.get(uvi);
                                    if (uv.getString("id").equals(tmpuser.getString("id"))) {
                                        App.uservideos.remove(uvi);
                                        break;
                                    }
                                }
                                JSONObject bean = videoBean("deletevideo", msgdata);
                                EventBus.getDefault().post(new MessageEvent("video", bean));
                                Log.d("videomicvideomic", "deletevideo" + bean.toString());
                            } else if (touservideomic.getString("video").equals("off")) {
                                if (tmpuser.getString("mic").equals("off")) {
                                    if (msgdata.getString("id").equals(User.id)) {
                                        publisher.stopStream();
                                    }
                                    for (int uvi = 0; uvi < App.uservideos.size(); uvi++) {
                                        JSONObject uv = App.uservideos.get(uvi);
                                        if (uv.getString("id").equals(tmpuser.getString("id"))) {
                                            App.uservideos.remove(uvi);
                                            break;
                                        }
                                    }
                                    JSONObject bean = videoBean("deletevideo", msgdata);
                                    EventBus.getDefault().post(new MessageEvent("video", bean));
                                    Log.d("videomicvideomic", "deletevideo" + bean.toString());
                                }
                            } else if (touservideomic.getString("mic").equals("off")) {
                                if (tmpuser.getString("video").equals("off")) {
                                    if (msgdata.getString("id").equals(User.id)) {
                                        publisher.stopStream();
                                    }
                                    for (int uvi = 0; uvi < App.uservideos.size(); uvi++) {
                                        JSONObject uv = App.uservideos.get(uvi);
                                        if (uv.getString("id").equals(tmpuser.getString("id"))) {
                                            App.uservideos.remove(uvi);
                                            break;
                                        }
                                    }
                                    JSONObject bean = videoBean("deletevideo", msgdata);
                                    EventBus.getDefault().post(new MessageEvent("video", bean));
                                    Log.d("videomicvideomic", "deletevideo" + bean.toString());
                                }
                            }
                        }
                    }
                }
                    break;
                // public_msg and chathistory both go to chat subscribers unchanged.
                case "public_msg":
                    EventBus.getDefault().post(new MessageEvent("chat",msgdata));
                    break;
                case "chathistory":
                    EventBus.getDefault().post(new MessageEvent("chat",msgdata));
                    break;
                case "broadcast":{
                    switch (msgdata.getString("type")){
                        // The title and url are copied into a new object, and the browser is
                        // opened on the UI thread because this code runs on the socket thread.
                        case "showbrowser"://  {action: "broadcast",type: "showbrowser",title:"title",url:"url"}
                            JSONObject bean=new JSONObject();
                            bean.put("title",msgdata.getString("title"));
                            bean.put("url",msgdata.getString("url"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    App.showbrowser(MainActivity20200408.this,bean);
                                }
                            });
                            break;
                        case "sendcmd":{
                            // A command is passed on only when its touser id matches the local
                            // user, so commands meant for other users are dropped here.
                            if(msgdata.getJSONObject("touser").getString("id").equals(User.id)){
                                EventBus.getDefault().post(new MessageEvent("whiteboard",msgdata));
                            }
                        }
                            break;
                        case "showflexpaper":
                        case "whiteboardImage":
                        case "whiteboardclear":
                        case "whiteboardremove":
                        case "whiteboarddrag":
                        case "whiteboardpage":
                        case "whiteboardText":
                        case "whiteboardLine":
                        case "whiteboardStraightLine":
                        case "whiteboardRectang":
                        case "whiteboardCycle":
                        case "whiteboardEllipse":
                        case "whiteboardArrow":

                            // All the listed drawing and page types go unchanged to whiteboard
                            // subscribers.
                            EventBus.getDefault().post(new MessageEvent("whiteboard",msgdata));
                            break;
                        case "sharescreen":
                        {
                            // The event is posted before the stored user entry is updated, so a
                            // subscriber that reads App.userlist at once may still see the old
                            // sharescreen status.
                            EventBus.getDefault().post(new MessageEvent("sharescreen",msgdata));
                            for(int i=0;i<App.userlist.size();i++) {
                                JSONObject item = App.userlist.get(i);
                                if (item.getString("id").equals(msgdata.getString("id"))) {
                                    item.put("sharescreen", msgdata.getString("status"));
                                }
                            }
                        }
                            break;
                    }

                }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.navvideo:
                // bringToFront moves the chosen fragment's view to the end of its parent's child
                // list. When that parent is the frame layout, showfirstandhideothers below then
                // shows that view and hides the rest.
                video.getView().bringToFront();
                break;
            case R.id.navwhiteboard:
                whiteboard.getView().bringToFront();
                break;
            case R.id.navsharescreen:
                sharescreen.getView().bringToFront();
                break;
            case R.id.navfile:
                file.getView().bringToFront();
                break;
            case R.id.navusers:
                users.getView().bringToFront();
                break;
            case R.id.navsetup:
                setup.getView().bringToFront();
                break;
        }
        showfirstandhideothers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.d("onMessageEvent main",event.type);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity comes back to the foreground, and EventBus throws
        // on a second register, so the isRegistered check is needed. Registration is undone only
        // in onDestroy, so events keep arriving while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the timer stops initWebSocket if the activity is destroyed within the first
        // 5000 ms. The socket, if one was made, is closed, and its onClose then stops the
        // heartbeat.
        timer.cancel();
        if (App.im != null) App.im.close();
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void togglefragment() {}
}
