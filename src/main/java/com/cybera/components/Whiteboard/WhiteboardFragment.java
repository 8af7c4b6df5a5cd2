/*
 * Hosts a library whiteboard fragment on this screen and keeps it in step with a shared room.
 * Local strokes reach WBCallback, are stamped with the user, room, shown document and page, and go
 * out through App.im; remote ones come in as EventBus events and setMessage draws them on the
 * sketch view. The path and page fields hold the shown document and page, and the loaders,
 * setMessage and WBCallback all read or write them. initview must run first: it adds the child
 * fragment, wires both toolbars and registers for events, then three seconds later loads the
 * room's document and saved strokes and picks a toolbar by role.
 */
package com.cybera.components.Whiteboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lxj.xpopup.XPopup;
import com.cybera.EventBus.MessageEvent;
import com.cybera.Model.App;
import com.cybera.Model.Role;
import com.cybera.Model.User;
import com.cybera.R;
import com.cybera.components.Module.ICommunication;
import com.yinghe.whiteboardlib.bean.WhiteboardCallback;
import com.yinghe.whiteboardlib.fragment.WhiteBoardFragment;
import com.yinghe.whiteboardlib.view.SketchView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteboardFragment extends Fragment implements ICommunication, RadioGroup.OnCheckedChangeListener ,WhiteboardCallback{

    /**
     * Created and added in initview; every handler here dereferences it, so none of them may run
     * before initview.
     */
    public WhiteBoardFragment whiteBoardFragment;
    private SegmentedGroup buttonbar;
    private SegmentedGroup whiteboard_buttonbar_demo;

    /**
     * Document URL whose extension getPath strips to build page image URLs, so it must contain a
     * dot; replaced by loadflexpaper and by the page and document broadcasts in setMessage.
     */
    public String path="http://www.png";
    /**
     * One-based page of the shown document; it goes into both the background image name and every
     * outgoing stroke.
     */
    public int page=1;
    /**
     * One-shot timer for the delayed first load; kept so onDestroy can cancel it if the screen
     * closes before it fires.
     */
    private Timer timer;
    @Override
    public void WBCallback(JSONObject json)
    {
        // Adds the shared page context to every outgoing stroke, so receivers can match it to
        // their own document and page, and marks it "broadcast", the only action setMessage acts
        // on.
        try {
            json.put("from", User.username)
                    .put("fromid",User.id)
                    .put("room",User.room)
                    .put("flexpaper",path)
                    .put("page",page)
                    .put("action","broadcast");
            Log.d("WBCallback","WBCallback "+json.toString());
            App.im.send(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_whiteboard, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

// Runs here and not in onCreateView because initview looks up views through getView(), which is
// set only once onCreateView has returned.
initview();
    }

    private void initview() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        whiteBoardFragment=   WhiteBoardFragment.newInstance();
        // Registers this class as the sink for strokes drawn locally, which WBCallback then
        // forwards to the room.
        whiteBoardFragment.wbcallback=this;

        fragmentTransaction.add(R.id.whiteboardFrameLayout,whiteBoardFragment ,"wb").commit();

        // The full drawing toolbar, shown only to roles allowed to draw; enableTool swaps it with
        // the demo bar.
        buttonbar=getView().findViewById(R.id.whiteboard_buttonbar);
        buttonbar.setOnCheckedChangeListener(this);

        // Paired with the unregister in onDestroy; without it onMessageEvent would never receive
        // room messages.
        EventBus.getDefault().register(this);

      timer= new Timer();
        // Fires once, 3000 ms after setup, and hops to the UI thread because enableTool and the
        // sketch view touch views.
        timer.schedule(new TimerTask()
        {
            public void run() {
                getActivity().runOnUiThread(new Runnable() {public void run()
                { Log.d("file getdata 1","file getdata 1");

                loadflexpaper();
                try {
                    // Role numbers are one-based, so role "1" reads entry 0 of the roles array;
                    // drawing tools are shown only if that entry's "roles" string contains
                    // "whiteboard".
                    if (Role.getInstance().getRoles()
                            .getJSONObject(Integer.parseInt(User.role)-1)
                            .getString("roles").indexOf("whiteboard")!=-1 ) {
                        enableTool(true);
                    }
                    else
                    {
                        enableTool(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }});
            }
        },3000);

        whiteboard_buttonbar_demo=getView().findViewById(R.id.whiteboard_buttonbar_demo);
        // The demo bar only looks like a toolbar: any tap shows a short toast and changes no tool.
        whiteboard_buttonbar_demo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Toast.makeText(getActivity(), "你没有操作权限", Toast.LENGTH_SHORT).show();

            }
        });

    }
//权限判断权限 初始化
    private void enableTool(Boolean enabled) {

        if (enabled){
        buttonbar.setVisibility(View.VISIBLE);

        whiteboard_buttonbar_demo.setVisibility(View.GONE);}
        else
        {
            buttonbar.setVisibility(View.GONE);
            whiteboard_buttonbar_demo.setVisibility(View.VISIBLE);
            whiteboard_buttonbar_demo.setAlpha(0.3f);
        }

        // Passing the move id with a null group puts the sketch view in move mode with scrolling
        // off, the same state a tap on move produces.
        onCheckedChanged(null,R.id.whiteboard_buttonbar_move);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is set in initview, which runs after onCreateView and before onDestroy in the
        // normal lifecycle; the local timer made by scaledView is not cancelled here.
        EventBus.getDefault().unregister(this);
        timer.cancel();
    }

    //返回消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // All subscribers get every MessageEvent, so only those of type "whiteboard" are passed on
        // to setMessage.
        if( !event.type.equals("whiteboard"))
            return;


        setMessage(event.data);
    }

    /**
     * Asks the server which document the room is showing; the callback runs on an OkHttp worker
     * thread, so view changes are posted to the UI thread.
     */
    public void loadflexpaper()   {
        OkHttpClient client = new OkHttpClient();
        // The {room} placeholder in the configured URL is replaced with the current room.
        String url=App.flexpaper.replace("{room}",User.room);
        Log.d("loadflexpaper url",url);
        Request request = new Request.Builder().url(url).method("GET",null).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                Log.d("loadflexpaper error","loadflexpaper"+e.getMessage());
            }

            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string().trim();
                if (getActivity() == null) return; // the screen has been left

                Log.d("loadflexpaper success","loadflexpaper"+data+"===");
                try {
                    JSONObject jMessage=new JSONObject(data);
                    JSONArray jsonArray = jMessage.getJSONArray("body");
                    for (int i = 0; i< jsonArray.length(); i++) {
                        JSONObject json= jsonArray.getJSONObject(i);
                        // Only entries with status "1" are used; if several match, each one resets
                        // path and page and reloads strokes, and the last one wins.
                        if (json.getString("status").equals("1"))
                        {

                            path=json.getString("url");
                            // The server sends the page as a string, so it is parsed; a value that
                            // is not a number throws NumberFormatException, which the
                            // JSONException handler below does not catch.
                            page=Integer.parseInt(json.getString("page"));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.setBackgroundByHttp(getPath() + page + ".jpg");
                                }
                            });

                                // Strokes are fetched only after path and page are set, because
                                // loadwhiteboard builds its query from them.
                                loadwhiteboard();

                            Log.d("image","image"+getPath() + page + ".jpg");
                        }
                    }
            }catch (JSONException e) {
                    Log.d("file getdata",e.getMessage());
                }
            }
        });

    }

    /**
     * Fetches the strokes already saved for the current room, document and page and replays each
     * through setMessage as if it had just arrived.
     */
    private void loadwhiteboard() {
        OkHttpClient client = new OkHttpClient();
        // Query is built by plain concatenation, so path and room are sent as they are, without
        // URL encoding.
        String url =App.whiteboard+"action=getwhiteboard&flexpaper="+path+"&page="+page+"&room="+User.room;
        Log.d("url",url);
        Request request = new Request.Builder().url(url).method("GET",null).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                Log.d("loadflexpaper","loadflexpaper"+e.getMessage());
            }
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string().trim();
                if (getActivity() == null) return; // the screen has been left
                Log.d("loadwhiteboard","loadwhiteboard"+data+"===");
                try {
                    JSONObject jMessage=new JSONObject(data);
                    JSONArray jsonArray = jMessage.getJSONArray("body");
                    for (int i = 0; i< jsonArray.length(); i++) {
                        JSONObject json= jsonArray.getJSONObject(i);
                        // Each entry holds a stroke as a JSON string; its fromid is set to "0" so
                        // setMessage does not skip saved strokes the current user drew earlier,
                        // which it would if fromid still equalled User.id.
                        JSONObject jmessage=new JSONObject(json.getString("message"));
                        jmessage.put("fromid","0")
                                .put("id","0");
                        // drawn on the UI thread, as live messages are
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setMessage(jmessage);
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.d("file getdata",e.getMessage());
                }

            }
        });
    }

    public String getPath()
    {
        return path.substring(0,path.lastIndexOf("."))+"/";
    }

    @Override
    public void getMessage() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each drawing case records the stroke type on the child fragment and sets it on the
        // sketch view; the eraser sets only the view, so strokeType keeps the last drawing tool.
        switch (checkedId) {
            case R.id.whiteboard_buttonbar_arrow:
                whiteBoardFragment.strokeType = SketchView.STROKE_TYPE_ARROW;
                whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
                break;
            case R.id.whiteboard_buttonbar_circular:
                whiteBoardFragment.strokeType = SketchView.STROKE_TYPE_CIRCLE;
                whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
                break;
            case R.id.whiteboard_buttonbar_eraser:
                whiteBoardFragment.mSketchView.setStrokeType(SketchView.STROKE_TYPE_ERASER);
                break;
            case R.id.whiteboard_buttonbar_garbage:
                // Leaves the erase confirmation to the child fragment.
                whiteBoardFragment.askForErase();
                break;
            case R.id.whiteboard_buttonbar_line:
                whiteBoardFragment.strokeType = SketchView.STROKE_TYPE_LINE;
                whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
                break;
            // The only case that returns early, so scrolling stays off; every other case,
            // including ids not listed, falls through and turns it on.
            case R.id.whiteboard_buttonbar_move:
                whiteBoardFragment.strokeType = SketchView.STROKE_TYPE_MOVE;
                whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
                whiteBoardFragment.enableScroll(false);
                return;

            case R.id.whiteboard_buttonbar_pencil:
                whiteBoardFragment.strokeType = SketchView.STROKE_TYPE_DRAW;
                whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
                break;
            case R.id.whiteboard_buttonbar_setup:
                showsetup();

                break;
            case R.id.whiteboard_buttonbar_square:
                whiteBoardFragment.strokeType = SketchView.STROKE_TYPE_RECTANGLE;
                whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
                break;
            case R.id.whiteboard_buttonbar_text:
                whiteBoardFragment.strokeType = SketchView.STROKE_TYPE_TEXT;
                whiteBoardFragment.mSketchView.setStrokeType(whiteBoardFragment.strokeType);
                break;


        }
        // Reached after every case but move.
        whiteBoardFragment.enableScroll(true);
    }


    /**
     * Opens the settings popup without a dimmed background; parent is set so the popup can call
     * back into this fragment.
     */
    private void showsetup() {
        Setup setup = new Setup(getActivity(), null);
        setup.parent=this;

        new XPopup.Builder(getActivity())
                .hasShadowBg(false)
                .asCustom( setup)

                .show();
    }


    @Override
    public void setMessage(JSONObject message) {
        try {
            // Only "broadcast" messages are handled and any other action is ignored; a missing key
            // throws JSONException, which is printed and drops the whole message.
            switch (message.getString("action")) {

                case "broadcast":
                    switch (message.getString("type")) {
                        case "whiteboardpage":
                            page=Integer.parseInt( message.getString("page"));
                            path=message.getString("flexpaper");
                            Log.d("setMessage whiteboardpage","setMessage whiteboardpage"+getPath()+page+".jpg"+"===");

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.erase();
                                }
                            });


                           loadwhiteboard();

                            whiteBoardFragment.mSketchView.setBackgroundByHttp(getPath()+page+".jpg");

                            break;
                        // A new document always opens at page 1, with the same clear, reload and
                        // background steps as a page change.
                        case "showflexpaper":
                            page=1;
                            path=message.getString("flexpaper");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.erase();
                                }
                            });

                            loadwhiteboard();
                            whiteBoardFragment.mSketchView.setBackgroundByHttp(getPath()+page+".jpg");
                            break;
                        case "whiteboardText":
                            // Shape messages whose fromid equals this user are the echo of local
                            // strokes, which are already drawn, so they are skipped.
                            if (message.getString("fromid").equals(User.id))
                                return;
                            whiteBoardFragment.mSketchView.drawObject(SketchView.STROKE_TYPE_TEXT, message);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        case "whiteboardImage":
                            if (message.getString("fromid").equals(User.id))
                                return;
                            // Unlike the other shapes, images are drawn inside the UI runnable as
                            // well as invalidated there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.drawObject(SketchView.STROKE_TYPE_IMAGE, message);
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });

                            break;
                        case "whiteboardclear":
                            // Clear messages are not filtered by sender, so a clear also applies
                            // on the device that sent it.
                            whiteBoardFragment.mSketchView.drawObject(8, message);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        // circles are drawn the same way as ellipses
                        case "whiteboardCycle":
                        // Both names fall through to the circle stroke type.
                        case "whiteboardEllipse":
                              if (message.getString("fromid").equals(User.id))
                               return;
                            whiteBoardFragment.mSketchView.drawObject(SketchView.STROKE_TYPE_CIRCLE, message);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        case "whiteboardRectang":
                            if (message.getString("fromid").equals(User.id))
                                return;
                            whiteBoardFragment.mSketchView.drawObject(SketchView.STROKE_TYPE_RECTANGLE, message);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;

                        case "whiteboardLine":

                             if (message.getString("fromid").equals(User.id))
                                 return;
                             whiteBoardFragment.mSketchView.drawObject(SketchView.STROKE_TYPE_DRAW, message);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                              break;
                        case "whiteboardStraightLine":

                            if (message.getString("fromid").equals(User.id))
                                return;
                            whiteBoardFragment.mSketchView.drawObject(SketchView.STROKE_TYPE_LINE, message);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        case "whiteboardArrow":
                            if (message.getString("fromid").equals(User.id))
                                return;
                            whiteBoardFragment.mSketchView.drawObject(SketchView.STROKE_TYPE_ARROW, message);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    whiteBoardFragment.mSketchView.invalidate();
                                }
                            });
                            break;
                        // The "list" value is a comma-separated string of shape ids, e.g. "a,b"
                        // becomes ["a","b"] and both shapes are removed.
                        case "whiteboardremove":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String[] list = message.getString("list").split(",");
                                        whiteBoardFragment.mSketchView.delshap(list);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "sendcmd":

                            // A role change pushed to this user; roles above 2 get the drawing
                            // toolbar, so "3" enables it and "2" shows the demo bar.
                            User.role=""+message.getInt("newrole");

                            if(Integer.parseInt(User.role)>2)
                            { enableTool(true);}
                            else
                            {  enableTool(false);}
                            break;
                    }
                    break;


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
/**
 * Polls every second, starting at once, until the child fragment exists, then forwards the width
 * and cancels itself.
 */
public void scaledView(int navwidth)
{
    // This timer is local to the method and separate from the field, so onDestroy does not cancel
    // it; it stops only once the child fragment is present.
    Timer timer = new Timer();
    timer.schedule(new TimerTask()
    {
        public void run()
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (whiteBoardFragment != null)
                    {
                        whiteBoardFragment.scaledView(navwidth);
                        timer.cancel();
                    }
                }
            });

        }
    },0,1000);

}




}
