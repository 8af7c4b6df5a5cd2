/*
 * Runs a classroom screen that shows one panel at a time (video, whiteboard, screen share, file,
 * users, setup) and keeps a live WebSocket link to a room server. onCreate sets up context,
 * permissions, views and a loading popup, then opens the socket five seconds later on the UI
 * thread. Each incoming JSON message goes through parsemessage, which updates the shared lists in
 * App and the User fields and reposts the message over EventBus under a type ("users", "chat",
 * "whiteboard", "sharescreen", "video") for the fragments to handle. Segmented navigation changes
 * which fragment view is on top, and the publisher view starts or stops the local stream when the
 * server changes this user's video or mic.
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

public class MainActivity20200310 extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Order matters: onRequestPermissionsResult reads grantResults by index 0 to 3, so the results
     * line up with this array only while it keeps these four entries in this order.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The same request code is used for every request, so the result handler can ignore callbacks
     * that belong to other requests.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private WhiteboardFragment whiteboard;
    private ShareScreenFragment sharescreen;
    private  FileFragment file;
    private UsersFragment users;
    private VideoFragment video;
    private SetupFragment setup;
    private SegmentedGroup nav;
    private PublisherAli publisher;
    private FragmentManager fragmentManager;
    private FrameLayout chatfragment;
    /**
     * Created in onCreate and dismissed from the WebSocket callbacks once the connection opens,
     * closes or fails.
     */
    BasePopupView loading;
    /**
     * One-shot timer that delays the first connection; onDestroy cancels it, so no connection
     * starts after the activity is gone.
     */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this activity with both activity managers before anything else, so other code
        // can reach it while it is being set up.
        MyActivityManager.getInstance().setCurrentActivity(this);
        ActivityManager.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        App.context = this.getApplicationContext();
        // App.init runs after App.context is set and before the views and socket are built, which
        // read App state such as App.rtmp and App.imurl.
        App.init();
        initpermission();
        initViews();
        initListener();
        // The popup stays on screen until one of the socket callbacks dismisses it: on open, close
        // or error.
        loading= new  XPopup.Builder(this).asLoading("初始化中").show();
        timer = new Timer();
        // TimerTask.run executes on the Timer's background thread, so the connection setup is
        // moved to the UI thread with runOnUiThread, 5000 ms after onCreate.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("file getdata 1","file getdata 1");
                        initWebSocket();
                    }
                }) ;
            }
        }, 5000);
    }

    /**
     * The fragments must be looked up first, because scaledView is called on whiteboard here and
     * onCheckedChanged later uses all six of them.
     */
    private  void initViews() {
        fragmentManager  = getSupportFragmentManager();
        video = (VideoFragment) fragmentManager.findFragmentById(R.id.video);
        whiteboard = (WhiteboardFragment) fragmentManager.findFragmentById(R.id.whiteboard);
        sharescreen = (ShareScreenFragment) fragmentManager.findFragmentById(R.id.sharescreen);
        file = (FileFragment) fragmentManager.findFragmentById(R.id.file);
        users = (UsersFragment) fragmentManager.findFragmentById(R.id.users);
        setup = (SetupFragment) fragmentManager.findFragmentById(R.id.setup);

        chatfragment = findViewById(R.id.chatfragment);

        nav = findViewById(R.id.nav);
        // A MeasureSpec of 0 is UNSPECIFIED with size 0, so nav reports its natural width and
        // height without being laid out yet; that width is handed to the whiteboard for scaling.
        nav.measure( 0,0);
        int w= nav.getMeasuredWidth();
        int H= nav.getMeasuredHeight();
        System.out.println("navparams  w:"+w+" "+H);
        whiteboard.scaledView(w);
        showfirstandhideothers();
        initPublisher();
    }
    /**
     * Keeps only the last child of the FrameLayout visible and hides the others with GONE. Because
     * bringToFront moves a view to the end of its parent's child list, this shows whichever child
     * was brought to front last. For example, with three children, index 2 becomes VISIBLE and
     * indexes 0 and 1 become GONE.
     */
    private void showfirstandhideothers(){
        FrameLayout framelayout = findViewById(R.id.framelayout);
        for (int i = 0; i < framelayout.getChildCount(); i++) {
            View framelayoutchild = framelayout.getChildAt(i);
            Log.d("view name"+framelayout.getChildCount(),"view name:"+i+" "+framelayoutchild.toString());
            if(i == framelayout.getChildCount()-1){
                framelayoutchild.setVisibility(View.VISIBLE);
            }else {
                framelayoutchild.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Adds a plain button to the FrameLayout that, when tapped, builds another publisher view
     * through initPublisher.
     */
    private void test(){
        Button btn = new Button(this);
        btn.setText("按钮一");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPublisher();
            }
        });
        FrameLayout framelayout = findViewById(R.id.framelayout);
        framelayout.addView(btn);
    }
    /**
     * Each call creates a new PublisherAli and adds it to main_publisher_container, so the
     * publisher field always points at the most recently added one.
     */
    private void initPublisher(){
        publisher = new PublisherAli(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 0 ;
        lp.topMargin =  0 ;
        // The fixed 200 by 200 pixel size replaces the WRAP_CONTENT values passed to the
        // constructor; both margins are 0, so the view sits at the container's top-left corner.
        lp.width = 200 ;
        lp.height =  200 ;
        publisher.setLayoutParams(lp);
        RelativeLayout main_publisher_container = findViewById(R.id.main_publisher_container);
        main_publisher_container.addView(publisher);
        // initView runs only after the view has layout params and a parent.
        publisher.initView();
    }
    private void initListener() {
        nav.setOnCheckedChangeListener(this);
    }
    /**
     * Builds a 400 by 400 pixel VideoPlayer, offset 100 pixels from the container's left and top,
     * that plays a fixed stream id under App.rtmp. It is given both the base context and this
     * activity.
     */
    private  void demoPlayer(){
        RelativeLayout main_publisher_container = findViewById(R.id.main_publisher_container);
        VideoPlayer videoplayer =  new VideoPlayer(this.getBaseContext()) ;
        videoplayer.id =  "156319909662566678789" ;
        videoplayer.VideoPath =  App.rtmp + "/156319909662566678789" ;
        videoplayer.activity = this ;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin =  100;
        lp.topMargin =  +100;
        lp.width = 400 ;
        lp.height = 400 ;
        videoplayer.setLayoutParams(lp);
        main_publisher_container.addView(videoplayer);
        videoplayer.play() ;
    }
    /**
     * Returns true if the one permission is already granted. Otherwise it asks for all four
     * REQUESTED_PERMISSIONS at once and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    private void initpermission() {
        // The && chain stops at the first missing permission, so at most one system request,
        // covering all four permissions, is raised here. The body is empty because the outcome is
        // handled in onRequestPermissionsResult.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
        checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID) &&
        checkSelfPermission(REQUESTED_PERMISSIONS[3], PERMISSION_REQ_ID)
        ) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
        // An empty grantResults array means the request was interrupted, so nothing is decided.
        if (requestCode != PERMISSION_REQ_ID || grantResults.length == 0) {
            return;
        }
        // If any of the four is denied, a toast names the needed permissions and the activity
        // finishes; when all are granted nothing else happens.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED
                || grantResults[2] != PackageManager.PERMISSION_GRANTED
                || grantResults[3] != PackageManager.PERMISSION_GRANTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Need permissions " + Manifest.permission.RECORD_AUDIO +
                            "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE, Toast.LENGTH_LONG).show();
                }
            });

            finish();

            return;
        }

    }

    private void initWebSocket() {
        try {
            // The template's {placeholders} are filled from the User fields. The username is
            // URL-encoded first, so spaces or non-ASCII characters cannot break the JSON-like
            // text.
            String token = "{id:\"{id}\",rid:\"1\",roomid:\"{room}\",token:\"xxx\",username:\"{username}\",avatar:\"avatar\",sex:\"1\",role:\"{role}\",ip:\"192.268.1.200\",server:\"127.0.0.1\",video:\"{video}\",mic:\"{mic}\",whiteboard:\"{whiteboard}\"}";
            token = token.replace("{id}",User.id).replace("{room}",User.room).replace("{username}", URLEncoder.encode(User.username, "utf-8")).replace("{role}",User.role).replace("{video}",User.video).replace("{mic}",User.mic).replace("{whiteboard}",User.whiteboard);
            // Base64 flag 0 is DEFAULT, which inserts line breaks. The regex strips all whitespace
            // from the result so that it can be appended to App.imurl as a single URL segment.
            String params = Base64.encodeToString(token.getBytes(),0).replaceAll("[\\s*\t\n\r]", "");
            Log.d("WebSocket connectstr",App.imurl+params+"\n");
            // The client is stored in App.im so that HeartBeat, other components and onDestroy can
            // use the same connection. Its callbacks run on the client's own thread, which is why
            // every UI change goes through runOnUiThread.
            App.im = new WebSocketClient(new URI(App.imurl+params)) {
                @Override
                public void onMessage(String message) {
                    Log.d("WebSocket onMessage", "got: " + message + "\n");
                    parsemessage(message);
                }
                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.d("WebSocket onOpen", "You are connected to ChatServer: "
                            + getURI() + "\n");
                    // Once connected, the heartbeat starts and the current user list is requested.
                    // The reply arrives as a "get_users" message and is routed to the users
                    // fragment.
                    HeartBeat.start();
                    App.im.send("{\"action\":\"get_users\"}");
                    runOnUiThread( new  Runnable(){
                        public void run() {
                            loading.dismiss();
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d("WebSocket onClose", "You have been disconnected from: "
                            +  getURI() + "; Code: " + code + " " + reason
                            + "\n");
                    // The heartbeat is stopped whenever the connection closes, whether the server
                    // or the client closed it.
                    HeartBeat.stop();
                    runOnUiThread( new  Runnable(){
                        public void run() {
                            loading.dismiss();
                        }
                    });
                }
                @Override
                public void onError(Exception ex) {
                    Log.d("WebSocket onError", "Exception occured ...\n" + ex + "\n");
                    runOnUiThread( new  Runnable(){
                        public void run() {
                          loading.dismiss() ;
                        }
                    });
                }
            };
            // connect returns without waiting; the outcome is reported later through onOpen or
            // onError.
            App.im.connect();
        }catch (URISyntaxException ex) {
            Log.d("", "WebSocket URISyntaxException is not a valid WebSocket URI\n");
        }catch (UnsupportedEncodingException ex){
            Log.d("", "WebSocket UnsupportedEncodingException UnsupportedEncodingException\n");
        }
    }
    /**
     * Parses one server message and dispatches on its "action" field, and for "broadcast" also on
     * its "type" field. If a required field is missing, a JSONException is thrown, caught and
     * printed, and the message is dropped. Actions and types not listed here are ignored. This
     * runs on the socket thread, so UI work is done with runOnUiThread.
     */
    public void parsemessage(String message) {
        JSONObject msg;
        try {
            msg = new JSONObject(message);
            switch (msg.getString("action")){
                case "joined":
                case "get_users":
                    EventBus.getDefault().post(new MessageEvent("users",msg));
                    break;
                case "exit":
                    EventBus.getDefault().post(new MessageEvent("users",msg));
                    break;
                case "public_msg":
                case "chathistory":
                    EventBus.getDefault().post(new MessageEvent("chat",msg));
                    break;
                case "broadcast":
                    // "sendcmd" is forwarded only when touser.id matches the local User.id; every
                    // whiteboard type in the list is forwarded to all listeners.
                    switch (msg.getString("type")){
                        case "whiteboardLine":                                                   //图形
                        case "whiteboardRectang":                                                //图形
                        case "whiteboardEllipse":                                                //图形
                        case "whiteboardImage":                                                  //图形
                        case "whiteboardText":                                                   //图形
                        case "whiteboardCycle":                                                  //图形
                        case "whiteboarddrag":
                        case "whiteboardclear":
                        case "whiteboardpage":
                        case "whiteboardremove":
                        case "whiteboardStraightLine":                                           //图形
                        case "whiteboardArrow":                                                  //图形
                        case "showflexpaper":                                                    //flexpaper
                            EventBus.getDefault().post(new MessageEvent("whiteboard",msg));
                            break ;
                        case "sharescreen":
                            EventBus.getDefault().post(new MessageEvent("sharescreen",msg));
                            // remember the sharing status on the matching user
                            for (int i = 0; i < App.userlist.size(); i++) {
                                JSONObject sharer = (JSONObject) App.userlist.get(i);
                                if(sharer.getString("id").equals(msg.getString("id"))){
                                    sharer.put("sharescreen", msg.getString("status"));
                                }
                            }
                            break ;
                        case "showbrowser":
                            // Only the title and url are copied into a new object. The browser is
                            // opened from the UI thread with this activity as its context.
                            final JSONObject browsermsg =  new JSONObject();
                            browsermsg.put("title", msg.getString("title"));
                            browsermsg.put("url", msg.getString("url"));
                            runOnUiThread( new  Runnable(){
                                public void run() {
                                    App.showbrowser(MainActivity20200310.this,browsermsg) ;
                                }
                            });
                            break ;
                        case "sendcmd":
                            if(msg.getJSONObject("touser").getString("id").equals(User.id)){
                                EventBus.getDefault().post(new MessageEvent("whiteboard",msg));
                            }
                            break ;
                    }
                    break;
                // The "keys" and "values" fields are comma-separated lists matched by position.
                // For example, keys "video,mic" with values "on,off" set item.video to "on" and
                // item.mic to "off" on the matching App.userlist entry.
                case "changeuserfields":
                    JSONObject videomic =  new JSONObject() ;
                    JSONObject user=null ;
                    for (int i = 0; i < App.userlist.size(); i++) {
                        JSONObject item =  (JSONObject) App.userlist.get(i) ;
                        if(item.getString("id").equals(msg.getString("id"))){
                            String keys = msg.getString("keys");
                            String[] keysarr = keys.split(",");
                            String values = msg.getString("values");
                            String[] valuesarr = values.split(",");
                            for (int y = 0; y <  keysarr.length; y++) {
                                item.put(keysarr[y], valuesarr[y]);
                                item.put(keysarr[y],valuesarr[y]);
                                // When the message is about the local user, the User.video and
                                // User.mic fields are kept in step with the new values.
                                if(msg.getString("id").equals(User.id)){
                                    switch (keysarr[y]) {
                                        case "video":
                                            User.video = valuesarr[y];
                                            break;
                                        case "mic":
                                            User.mic = valuesarr[y];
                                            break;
                                    }
                                }
                                // Keeps keys that appear inside the string "videomic", such as
                                // "video" and "mic", so that the checks below can decide whether
                                // the user's streams changed.
                                if("videomic".indexOf(keysarr[y])!=-1){
                                    videomic.put(keysarr[y], valuesarr[y]);
                                }
                            }
                            user = item;
                        }
                    }
                    Log.d("videomicvideomic","videomicvideomic"+videomic.toString());
                    if(videomic.has("video") || videomic.has("mic")) {
                        // An "on" for either key takes priority over an "off". In the "video=on,
                        // mic=off" example the user's video is added, and the removal branch is
                        // not reached.
                        if ((videomic.has("video") && videomic.getString("video").equals("on")) || (videomic.has("mic") &&videomic.getString("mic").equals("on"))) {
                            runOnUiThread( new  Runnable(){
                                public void run() {
                                }
                            });
                            // For the local user, the publisher is pointed at the stream address
                            // from App.getstream, with elements 0 and 1 joined by "/", and
                            // streaming starts on the UI thread.
                            if(msg.getString("id").equals(User.id)){
                                runOnUiThread( new  Runnable(){
                                    public void run() {
                                        String[] app_stream = App.getstream(User.id) ;
                                        publisher.setUrl(  app_stream[0] +"/" + app_stream[1] );
                                        publisher.startStream() ;
                                    }
                                });
                                Log.d("startStreamstartStream","startStreamstartStream "+App.rtmp + "/" + User.id );
                            }
                            // The matching user is added to App.uservideos, and an "addvideo"
                            // event carrying the id and username tells the video fragment to show
                            // this user.
                            App.uservideos.add(user);
                            JSONObject addvideo =  new JSONObject() ;
                            addvideo.put("action", "addvideo");
                            addvideo.put("id", msg.getString("id"));
                            addvideo.put("username", msg.getString("username"));
                            EventBus.getDefault().post(new MessageEvent("video",addvideo));
                            Log.d("videomicvideomic","addvideo"+addvideo.toString());
                        }
                        else if ((videomic.has("video") && videomic.getString("video").equals("off")) || (videomic.has("mic") && videomic.getString("mic").equals("off"))) {
                            if(msg.getString("id").equals(User.id)){
                                publisher.stopStream() ;
                            }
                            // Only the first App.uservideos entry with this user's id is removed.
                            // The "deletevideo" event then tells the video fragment to drop this
                            // user.
                            for (int i = 0; i < App.uservideos.size(); i++) {
                                if(((JSONObject)App.uservideos.get(i)).getString("id").equals(user.getString("id"))){
                                    App.uservideos.remove(i);
                                    break ;
                                }
                            }
                            JSONObject delvideo =  new JSONObject() ;
                            delvideo.put("action", "deletevideo");
                            delvideo.put("id", msg.getString("id"));
                            delvideo.put("username", msg.getString("username"));
                            EventBus.getDefault().post(new MessageEvent("video",delvideo));
                            Log.d("videomicvideomic","deletevideo"+delvideo.toString());
                        }
                    }
                    break ;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group,int  checkedId) {
        switch (checkedId) {
            case R.id.navsetup:
                setup.getView().bringToFront();
                break;
            case R.id.navusers:
                users.getView().bringToFront();
                break;
            case R.id.navfile:
                file.getView().bringToFront();
                break;
            case R.id.navwhiteboard:
                whiteboard.getView().bringToFront();
                break;
            case R.id.navsharescreen:
                sharescreen.getView().bringToFront();
                break;
            case R.id.navvideo:
                video.getView().bringToFront();
                break;
            default:
                break;
        }
        showfirstandhideothers() ;
    }
    public void  togglefragment(){

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        Log.d("onMessageEvent main",event.type);
    }
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, and registering twice would throw,
        // so the isRegistered check skips repeat registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        // Tear-down mirrors setup: the EventBus subscription is removed, any pending delayed
        // connection is cancelled, and an open socket is closed, which also stops the heartbeat
        // through onClose.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        timer.cancel();
        if (App.im != null) App.im.close();
    }

}
