/*
 * Runs the main classroom/meeting screen: it stacks several fragment panels in one FrameLayout,
 * requests media and storage permissions, and after a two-second delay opens a WebSocket whose URL
 * carries the current user's profile encoded in Base64. Incoming socket messages are parsed in
 * parsemessage and mostly re-posted over EventBus as MessageEvents typed "users", "chat",
 * "whiteboard", "sharescreen" or "video" for other components to handle. parsemessage also handles
 * some messages itself: a roll-call broadcast opens a countdown popup whose confirm button sends a
 * reply, and user field changes update App.userlist and App.uservideos and start or stop the local
 * PublisherTX stream. Socket callbacks run off the UI thread, so every view change is posted with
 * runOnUiThread. Panel switching, whether from the nav group or from a screen-share broadcast,
 * always brings one fragment view to the front and then calls showfirstandhideothers.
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
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.cybera.EventBus.MessageEvent;
import com.cybera.Model.App;
import com.cybera.Model.User;
import com.cybera.Popup.MyConfirmPopupView;
import com.cybera.Popup.MyXPopup;
import com.cybera.components.File.FileFragment;
import com.cybera.components.Player.VideoPlayer;
import com.cybera.components.Publish.PublisherTX;
import com.cybera.components.Setup.SetupFragment;
import com.cybera.components.ShareScreen.ShareScreenFragment;
import com.cybera.components.Users.UsersFragment;
import com.cybera.components.Video.VideoFragment;
import com.cybera.components.Whiteboard.WhiteboardFragment;
import com.cybera.custom.HandView;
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

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Loading popup shown in onCreate; it is dismissed from the socket's open, close or error
     * callback, so it stays up until the first connection attempt ends.
     */
    BasePopupView loading;
    /**
     * Holds the most recent roll-call broadcast so the confirm listener can read its fromid later;
     * a newer roll call overwrites it before an older popup is confirmed.
     */
    JSONObject calltherolldata = null;
    private FragmentManager fragmentManager;
    private VideoFragment video;
    private WhiteboardFragment whiteboard;
    private ShareScreenFragment sharescreen;
    private FileFragment file;
    private SetupFragment setup;
    private UsersFragment users;
    private FrameLayout chatfragment;
    private SegmentedGroup nav;
    private HandView hand;

    /**
     * Request code used for every permission request and checked in onRequestPermissionsResult,
     * which reads the four grant results at indices 0 to 3 in the order of the array below.
     */
    private static final int PERMISSION_REQ_ID = 22;

    // Requested permissions
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Local stream view created in initPublisher; parsemessage starts or stops it when the current
     * user's video or mic changes, and onDestroy calls exitRoom on it.
     */
    private PublisherTX publisher;
    /**
     * Both timers are one-shot two-second delays started in initViews and onCreate; onDestroy
     * cancels them.
     */
    private Timer paneltimer;
    private Timer sockettimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        MyActivityManager.getInstance().setCurrentActivity(this);
        ActivityManager.getInstance().addActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        App.context=getApplicationContext();
        App.init();

        // initListener sets a listener on nav, which is only assigned in initViews, so these two
        // calls must stay in this order; the permission request is asynchronous and does not block
        // them.
        initpermission();
        initViews();
        initListener();

        // The loading popup is created and shown before the socket timer starts, because every
        // socket callback dismisses it.
        loading = new XPopup.Builder(this).asLoading("初始化中");
        loading.show();
        // After a two-second delay, the socket is opened on the UI thread; the Java-WebSocket
        // connect() call starts its own thread, so the UI thread is not blocked.
        sockettimer = new Timer();
        sockettimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable(){
                    public void run(){
                         Log.d("file getdata 1","file getdata 1");
                        initWebSocket();
                    }
                });
            }
        }, 2000);     
    }
    /**
     * Looks up the six fragments and the nav, hand and chat views, sizes the whiteboard from the
     * nav width, schedules the first panel choice and then adds the publisher view.
     */
    private void initViews() {
	    fragmentManager=getSupportFragmentManager();
		video = (VideoFragment) fragmentManager.findFragmentById(R.id.video);
		whiteboard = (WhiteboardFragment) fragmentManager.findFragmentById(R.id.whiteboard);
		sharescreen = (ShareScreenFragment) fragmentManager.findFragmentById(R.id.sharescreen);
		file = (FileFragment) fragmentManager.findFragmentById(R.id.file);
		users = (UsersFragment) fragmentManager.findFragmentById(R.id.users);
		setup = (SetupFragment) fragmentManager.findFragmentById(R.id.setup);
		chatfragment = findViewById(R.id.chatfragment);
        nav=findViewById(R.id.nav);
        hand=findViewById(R.id.handview);
		// measure(0, 0) passes UNSPECIFIED specs, so nav reports its natural size before any
		// layout pass; its width is then handed to the whiteboard's scaledView.
		nav.measure(0, 0);
        int w = nav.getMeasuredWidth();
	    int h = nav.getMeasuredHeight();
	    System.out.println("navparams  w:"+w+" "+h);
        whiteboard.scaledView(w);
        // Two seconds later, the starting panel is chosen on the UI thread: the video panel when
        // App.mode is "meeting", otherwise the whiteboard.
        paneltimer = new Timer();
        paneltimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable(){
                    public void run(){
                        if(App.mode.equals("meeting")){
                            video.getView().bringToFront();
                        }else{
                            whiteboard.getView().bringToFront();                                
                        };
                       showfirstandhideothers(); 
                    }
                });
            }
        }, 2000);
        initPublisher();
    }
    /**
     * bringToFront moves a view to the last child index, so the last child of the frame is the
     * panel just selected. This method makes that child VISIBLE and every other child GONE; with
     * three children, indices 0 and 1 are hidden and index 2 is shown.
     */
    private void showfirstandhideothers(){
        FrameLayout p=findViewById(R.id.framelayout);
        for(int i=0;i<p.getChildCount();i++){
            View childview=p.getChildAt(i);
            Log.d("view name"+p.getChildCount(),"view name:"+i+" "+childview.toString());
            if(i==p.getChildCount()-1){
               childview.setVisibility(View.VISIBLE); 
            }else{
               childview.setVisibility(View.GONE); 
            }
        }
    }
    /**
     * Adds a button to the panel frame; each click calls initPublisher again and adds another
     * publisher view to the container.
     */
    private void test(){
        Button b=new Button(MainActivity.this);
        b.setText("按钮一");
        b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        
                        initPublisher();
                    }
                });
        FrameLayout p=findViewById(R.id.framelayout);
        p.addView(b);
    }
    /**
     * Builds a new PublisherTX, gives it the video and share-screen fragments, and adds it as a
     * 200 by 200 pixel view at the top-left of main_publisher_container before calling initView.
     */
    private void initPublisher(){
        publisher=new PublisherTX(MainActivity.this);
        publisher.video=video;
        publisher.sharescreen=sharescreen;
        RelativeLayout l=findViewById(R.id.main_publisher_container);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        // Width and height are set directly in pixels, which replaces the WRAP_CONTENT values
        // passed to the constructor.
        layoutParams.width = 200;
    			layoutParams.height = 200;
    	
    	publisher.setLayoutParams(layoutParams);
        l.addView(publisher);
        publisher.initView();
        
     }
    /**
     * The activity is the nav group's listener, so a nav tap goes to onCheckedChanged.
     */
    private void initListener() {
        nav.setOnCheckedChangeListener(this);

    }
    /**
     * Adds a 400 by 400 pixel VideoPlayer at offset 100,100 in the publisher container and starts
     * playback; the stream path is App.rtmp, a slash, and the fixed player id.
     */
    private void demoPlayer(){
        final RelativeLayout l=findViewById(R.id.main_publisher_container);
        final  VideoPlayer play=new VideoPlayer(getBaseContext());
        play.id="156319909662566678789";
        play.VideoPath=App.rtmp+"/"+play.id;
        play.activity=MainActivity.this;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 100;
        layoutParams.topMargin = 100;
        layoutParams.width = 400;
    			layoutParams.height = 400;
    		
    		play.setLayoutParams(layoutParams);					
        l.addView(play);
        
        play.play();
    }
    
    /**
     * The && chain short-circuits: the first permission that is not granted causes
     * checkSelfPermission to request all four and return false, and the remaining checks are
     * skipped. When all four are granted, nothing happens.
     */
    private void initpermission(){
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[3], PERMISSION_REQ_ID)) {
        }
    }
    /**
     * This overload takes a request code, unlike the platform method. It returns true if the
     * permission is already granted; otherwise it requests the whole REQUESTED_PERMISSIONS array
     * with that code and returns false. The outcome then arrives in onRequestPermissionsResult.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }

        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array can arrive when the request is interrupted, so the length
        // check keeps the indexing below from running in that case.
        if (requestCode == PERMISSION_REQ_ID && grantResults.length > 0) {
            // If any of the four results is not granted, a long toast names the needed permissions
            // and the activity finishes.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[2] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Need permissions " + Manifest.permission.RECORD_AUDIO + "/" +
                                        Manifest.permission.CAMERA +"/"+ Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

                finish();
                return;
            }

        }
    }
    /**
     * Builds the connection URL from App.imurl plus a Base64 profile, assigns a new
     * WebSocketClient to App.im and connects it. Its callbacks feed parsemessage and dismiss the
     * loading popup.
     */
    private void initWebSocket() {
		try {
            
            // Fills the profile template's placeholders with values from User, URL-encoding only
            // the username as UTF-8, and then Base64-encodes the result. Base64.DEFAULT wraps
            // lines and ends with a newline, so the regex strips whitespace (and asterisks) to
            // keep the string usable in one URI.
            String  str=Base64.encodeToString("{id:\"{id}\",rid:\"1\",roomid:\"{room}\",token:\"xxx\",username:\"{username}\",avatar:\"avatar\",sex:\"1\",role:\"{role}\",ip:\"192.268.1.200\",server:\"127.0.0.1\",video:\"{video}\",mic:\"{mic}\",whiteboard:\"{whiteboard}\"}".replace("{id}",User.id).replace("{room}",User.room).replace("{username}",URLEncoder.encode(User.username, "utf-8")).replace("{role}",User.role).replace("{video}",User.video).replace("{mic}",User.mic).replace("{whiteboard}",User.whiteboard).getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
            Log.d("WebSocket connectstr",App.imurl+str+"\n");
            // The URI constructor throws URISyntaxException on a malformed App.imurl plus suffix;
            // the catch below only logs it, so no socket is assigned and the loading popup stays
            // up.
            App.im = new WebSocketClient(new URI(App.imurl+str)) {
                @Override
                public void onMessage(String message) {
                    Log.d("WebSocket onMessage", "got: " + message + "\n");
                    // Runs on the socket's thread, so parsemessage must post any view work to the
                    // UI thread.
                    parsemessage(message);
                }

                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.d("WebSocket onOpen", "You are connected to ChatServer: "+ getURI() + "\n");
                    // App.hb is started when the socket opens and stopped in onClose.
                    App.hb.start();
                    // Asks the server for the user list right away; the reply comes back as a
                    // "get_users" action, which parsemessage forwards as a "users" event.
                    App.im.send("{\"action\":\"get_users\"}");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    });
                    
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d("WebSocket onClose", "You have been disconnected from: " + getURI()+ "; Code: " + code + " " + reason + "\n");
                    App.hb.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    });
                    
                }

                @Override
                public void onError(Exception ex) {
                    Log.d("WebSocket onError", "Exception occured ...\n" + ex + "\n");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    });
                    
                }
			};
            // connect() returns right away; the outcome arrives later through onOpen or onError.
            App.im.connect();
		} catch (URISyntaxException e) {
			Log.d("","WebSocket URISyntaxException is not a valid WebSocket URI\n");
		} catch (UnsupportedEncodingException e) {
			Log.d("","WebSocket UnsupportedEncodingException UnsupportedEncodingException\n");
		}
	}
    //分析消息
    public void parsemessage(String message ){
        
        // Parses one server message as JSON and branches on "action". Most actions are only
        // re-posted over EventBus. "broadcast" branches again on "type", and "changeuserfields"
        // updates shared user state. A message that is not JSON, or that lacks a field read here,
        // throws JSONException; that is caught at the end and only printed, and any steps already
        // done are kept.
        try {
            JSONObject data =new JSONObject(message);
        
            // An action that matches no case is ignored.
            switch(data.getString("action")){
                // "get_users" and "joined" both go to the users panel and mark the socket as live
                // through App.websocketstatus.
                case "get_users":    
                case "joined":    
                    EventBus.getDefault().post(new MessageEvent("users", data));
                    App.websocketstatus=true;
                    break;
                // "exit" is forwarded to the same "users" event type, but it does not touch
                // App.websocketstatus.
                case "exit": EventBus.getDefault().post(new MessageEvent("users", data));
                    break;
                // Chat history and public messages share the "chat" event type.
                case "chathistory":    
                case "public_msg":    
                    EventBus.getDefault().post(new MessageEvent("chat", data));
                    break;
                case "broadcast":
                switch(data.getString("type")){
                    // Roll call: this stores the broadcast and opens a confirm popup that cannot
                    // be dismissed by tapping outside it. Confirming sends a private reply of type
                    // calltherollrespond to the sender's fromid, carrying this user's id, name,
                    // room and role.
                    case "calltheroll": calltherolldata=data;
                        MyConfirmPopupView calltheroll=new MyXPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .asConfirm("签到", "开始点名了，请在20秒内确认签到。","取消" , "确认签到",
                           new OnConfirmListener() {
                               @Override
                               public void onConfirm() {
                                   try {
                                        JSONObject msg = new JSONObject();
                                        msg.put("action","priavte_msg");
                                        JSONObject touser = new JSONObject();
                                        touser.put("userid",calltherolldata.getString("fromid"));
                                        msg.put("touser",touser);
                                        msg.put("id",User.id);
                                        msg.put("username",User.username);
                                        msg.put("room",User.room);
                                        msg.put("role",User.role);
                                        msg.put("type","calltherollrespond");
                                         App.im.send(msg.toString());
                                       } catch (JSONException e) {
                            				e.printStackTrace();
                            		}
                                }
                           }, 
                           null, true);
                           
                        calltheroll.show();
                        // The countdown start value comes from App.calltherolltime and is kept on
                        // the broadcast object in "second". That object is stored as the popup's
                        // tag so that each timer tick can read it and update it.
                        data.put("second",App.calltherolltime);
                        calltheroll.setTag(data);
                        // Every second after a one-second delay, on the UI thread, the tag's
                        // second value is read, lowered by one, written back and shown in the
                        // content. When a tick reads 0, the timer is cancelled and the popup
                        // dismissed. With a start value of 3, the content shows 2, 1 and 0, and
                        // the fourth tick closes the popup. If the popup was already closed by a
                        // button, the next tick just cancels the timer.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if(calltheroll.isShow()){
                                                try{
                                                    JSONObject  dataval=(JSONObject)calltheroll.getTag();
                                                    int s=dataval.getInt("second");
                                                    if(s==0){
                                                        timer.cancel();
                                                        calltheroll.dismiss();
                                                    }
                                                    s=s-1;
                                                    dataval.put("second",s);
                                                    calltheroll.setTag(dataval);
                                                    calltheroll.setContent("开始签到了，请在 "+s+" 秒内确认签到。");    
                                                }catch(Exception e){
                                                    Log.d("calltheroll","calltheroll"+e.toString());
                                                }
                                                
                                            }else{
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                        }, 1000, 1000);
                        Log.d("calltheroll","calltheroll 启动");
                    break;    
                    // All whiteboard drawing, paging and document-display broadcasts are forwarded
                    // unchanged as "whiteboard" events.
                    case "whiteboardText":
                    case "whiteboardLine":
                    case "whiteboardImage":
                    case "whiteboardCycle":
                    case "whiteboardEllipse":
                    case "whiteboardRectang":
                    case "whiteboardStraightLine":
                    case "whiteboardArrow":
                    case "whiteboarddrag":
                    case "whiteboardremove":
                    case "whiteboardclear":
                    case "whiteboardpage":
                    case "showflexpaper":
                        EventBus.getDefault().post(new MessageEvent("whiteboard", data));
                        break;    
                    // A command is forwarded to the whiteboard only when touser.id equals the
                    // current User.id, so each command reaches only its target client.
                    case "sendcmd":
                          JSONObject touser =data.getJSONObject("touser");
                          if(touser.getString("id").equals(User.id)){
                                EventBus.getDefault().post(new MessageEvent("whiteboard", data));    
                            }
                        break;    
                    // The broadcast is forwarded to the share-screen component, and then the panel
                    // is switched on the UI thread. Status "on" shows the share-screen panel, and
                    // "off" returns to the video panel in meeting mode or the whiteboard
                    // otherwise. Any other status changes nothing.
                    case "sharescreen":
                        EventBus.getDefault().post(new MessageEvent("sharescreen", data));
                        //通知UI
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // UI代码
                                try{
                                    if(data.getString("status").equals("on")){
                                       sharescreen.getView().bringToFront(); 
                                    }else if(data.getString("status").equals("off")){
                                       if(App.mode.equals("meeting")){
                                       video.getView().bringToFront();
                                        }else{
                                         whiteboard.getView().bringToFront();                                
                                        };  
                                    }
                                    showfirstandhideothers();

                                }catch(Exception e){}
                                
                                    
                            }
                        });
                        //改userlist
                        for(int i=0;i<App.userlist.size();i++){
                            // Every entry in App.userlist whose id matches the sender gets its
                            // sharescreen field set to the broadcast status. This loop runs on the
                            // socket thread, not the UI thread.
                            JSONObject user=App.userlist.get(i);
                            if(user.getString("id").equals(data.getString("id"))){
                                user.put("sharescreen", data.getString("status"));
                            }
                           
                        }
                        break;    
                    case "showbrowser": 
                    // Only the title and url are copied into a new object, which is then handed to
                    // App.showbrowser on the UI thread.
                    JSONObject json=new JSONObject().put("title",data.getString("title")).put("url",data.getString("url"));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            App.showbrowser(MainActivity.this,json);
                        }
                    });
                        break;    
                }
                break;
                // Applies a comma-separated list of field changes to the matching user. It then
                // decides from the video and mic values whether that user's stream should be added
                // to or removed from App.uservideos, and posts "addvideo" or "deletevideo" video
                // events. If the user is the current one, it also starts or stops the local
                // publisher and toggles the hand view.
                case "changeuserfields":
                    // Both keys start as empty strings, so later equals("on") and equals("off")
                    // checks are false for any key the message did not change.
                    JSONObject videomic=new JSONObject();
                    videomic.put("video","");
                    videomic.put("mic","");
                    JSONObject userval=null;
                    for(int i=0;i<App.userlist.size();i++){
                        JSONObject user=App.userlist.get(i);
                        if(user.getString("id").equals(data.getString("id"))){
                          // keys and values are paired by index. For keys "video,mic" and values
                          // "on,off", video is set to "on" and mic to "off".
                          String[] keys = data.getString("keys").split(",");
                          String[] values = data.getString("values").split(",");
                           for (int j = 0; j < keys.length; j++) {
                            user.put(keys[j], values[j]);
                            user.put(keys[j], values[j]);
                            // When the changed user is the current one, the video and mic values
                            // are also mirrored into the static User fields used to build later
                            // socket profiles.
                            if(data.getString("id").equals(User.id)){
                              switch(keys[j]){
                                case "mic":User.mic=values[j];break;
                                case "video":User.video=values[j];break;
                              }  
                            }
                            // A key is copied into videomic when its text occurs inside the word
                            // "videomic", which includes video and mic.
                            if("videomic".indexOf(keys[j])!=-1){
                                 videomic.put(keys[j], values[j]);
                            }                              
                           }
                           // userval keeps the last user in App.userlist with the message's id,
                           // and the video and mic checks below read from it.
                           userval=user;
                        }
                    }
                    Log.d("videomicvideomic","videomicvideomic"+videomic.toString());
                    if(!videomic.has("video")&&!videomic.has("mic")){
                       return;     
                    }
                    // A stream is added when both fields turn on together, or when one field turns
                    // on while the user's other stored field is "off", meaning that user had no
                    // stream before. Turning on video while mic is already "on" adds nothing,
                    // since that user is already listed.
                    if(videomic.getString("video").equals("on")||videomic.getString("mic").equals("on")){
                        if(videomic.getString("video").equals("on")&&videomic.getString("mic").equals("on")){
                            App.uservideos.add(userval);
                            JSONObject msg=new JSONObject().put("action","addvideo").put("id",data.getString("id")).put("username",data.getString("username"));                            
                            EventBus.getDefault().post(new MessageEvent("video", msg));
                            Log.d("videomicvideomic","addvideo"+msg.toString());
                            // For the current user, the stream address comes from App.getstream as
                            // two parts joined with a slash. Publishing then starts on the UI
                            // thread and the hand view is hidden.
                            if(data.getString("id").equals(User.id)){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        String str[]=App.getstream(User.id);
                                        publisher.setUrl(str[0]+"/"+str[1]); 
                                        publisher.startStream();
                                        hand.setdisplay("off"); 
                                    }
                                });
                                
                        }
                        }else if(videomic.getString("video").equals("on")){
                            // In this branch only video turned on; the stream is added only if the
                            // stored mic value is "off".
                            if(userval.getString("mic").equals("off")){
                            App.uservideos.add(userval);
                            JSONObject msg=new JSONObject().put("action","addvideo").put("id",data.getString("id")).put("username",data.getString("username"));                            
                            EventBus.getDefault().post(new MessageEvent("video", msg));
                            if(data.getString("id").equals(User.id)){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        String str[]=App.getstream(User.id);
                                        publisher.setUrl(str[0]+"/"+str[1]); 
                                        publisher.startStream();
                                        hand.setdisplay("off");  
                                    }
                                });
                                
                        }
                            }
                        }else if(videomic.getString("mic").equals("on")){
                            // In this branch only mic turned on; the stream is added only if the
                            // stored video value is "off".
                            if(userval.getString("video").equals("off")){
                            App.uservideos.add(userval);
                            JSONObject msg=new JSONObject().put("action","addvideo").put("id",data.getString("id")).put("username",data.getString("username"));                            
                            EventBus.getDefault().post(new MessageEvent("video", msg));
                            if(data.getString("id").equals(User.id)){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        String str[]=App.getstream(User.id);
                                        publisher.setUrl(str[0]+"/"+str[1]); 
                                        publisher.startStream();
                                        hand.setdisplay("off"); 
                                    }
                                });
                                
                        }
                            }
                        }
                    }
                    // Removal mirrors the adding rules: both fields turning off, or one turning
                    // off while the other stored field is already "off", means the user no longer
                    // sends anything. For example, mic "off" with stored video "on" removes
                    // nothing.
                    if(videomic.getString("video").equals("off")||videomic.getString("mic").equals("off")){
                        if(videomic.getString("video").equals("off")&&videomic.getString("mic").equals("off")){
                            if(data.getString("id").equals(User.id)){
                                // stopStream is called right here on the socket thread, and only
                                // the hand view change is posted to the UI thread.
                                publisher.stopStream();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        hand.setdisplay("on");                                
                                    }
                                });
                        }
                        // Only the first App.uservideos entry with this user's id is removed; the
                        // loop breaks after one match.
                        for(int i=0;i<App.uservideos.size();i++){
                            if(App.uservideos.get(i).getString("id").equals(userval.getString("id"))){
                                App.uservideos.remove(i);
                                break;
                            }  
                        }
                        JSONObject msg=new JSONObject().put("action","deletevideo").put("id",data.getString("id")).put("username",data.getString("username"));                            
                        EventBus.getDefault().post(new MessageEvent("video", msg));
                        Log.d("videomicvideomic","deletevideo"+msg.toString());
                        }else if(videomic.getString("video").equals("off")){
                            // Only video turned off; the stream is removed only if the stored mic
                            // value is already "off".
                            if(userval.getString("mic").equals("off")){
                                if(data.getString("id").equals(User.id)){
                                    publisher.stopStream();
                                    runOnUiThread(new Runnable() {
                                    public void run() {
                                        hand.setdisplay("on");                                
                                    }
                                });
                            }
                            for(int i=0;i<App.uservideos.size();i++){
                                if(App.uservideos.get(i).getString("id").equals(userval.getString("id"))){
                                    App.uservideos.remove(i);
                                    break;
                                }  
                            }
                            JSONObject msg=new JSONObject().put("action","deletevideo").put("id",data.getString("id")).put("username",data.getString("username"));                            
                            EventBus.getDefault().post(new MessageEvent("video", msg));
                            Log.d("videomicvideomic","deletevideo"+msg.toString());
                            }
                        }else if(videomic.getString("mic").equals("off")){
                            // Only mic turned off; the stream is removed only if the stored video
                            // value is already "off".
                            if(userval.getString("video").equals("off")){
                                if(data.getString("id").equals(User.id)){
                                    publisher.stopStream();
                                    runOnUiThread(new Runnable() {
                                    public void run() {
                                        hand.setdisplay("on");                                
                                    }
                                });
                            }
                            for(int i=0;i<App.uservideos.size();i++){
                                if(App.uservideos.get(i).getString("id").equals(userval.getString("id"))){
                                    App.uservideos.remove(i);
                                    break;
                                }  
                            }
                            JSONObject msg=new JSONObject().put("action","deletevideo").put("id",data.getString("id")).put("username",data.getString("username"));                            
                            EventBus.getDefault().post(new MessageEvent("video", msg));
                            Log.d("videomicvideomic","deletevideo"+msg.toString());
                            }
                        }
                    }
            	break;
            }
        
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps each nav button id to its fragment, brings that fragment's view to the front and then
     * hides all other panels. An unknown id leaves the front view as it was, and
     * showfirstandhideothers still runs.
     */
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	
		switch (checkedId) {
		  case R.id.navfile:
                
                file.getView().bringToFront();
            break;
		  case R.id.navsetup:
		              setup.getView().bringToFront();
		    break;
		  case R.id.navsharescreen:
		              sharescreen.getView().bringToFront();
		    break;
		  case R.id.navusers:
		              users.getView().bringToFront();  
		    break;
           case R.id.navvideo:
                        video.getView().bringToFront();
                    	
		    break;
            case R.id.navwhiteboard:
                        whiteboard.getView().bringToFront();
		    break;
            default:
            break;
		}
        showfirstandhideothers();
        
	}
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        Log.d("onMessageEvent main",event.type);
    }
    
    public  void togglefragment(){
		
    }
    
    
    @Override
    public void onStart() {
        super.onStart();

        // onStart can run more than once in the activity's life, and registering the same
        // subscriber twice throws in EventBus, so this check guards against that.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown: this unregisters from EventBus, cancels both delay timers, leaves the
        // publisher's room and closes the socket if one was created. A socket that failed URI
        // parsing leaves App.im unset here.
        EventBus.getDefault().unregister(this);
        paneltimer.cancel();
        sockettimer.cancel();
        publisher.exitRoom();
        if (App.im != null) App.im.close();
    }
}
