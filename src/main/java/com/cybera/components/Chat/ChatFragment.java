/*
 * Hosts a chat panel whose send button builds a JSON "public_msg" payload and passes it to App.im,
 * and which fills a RecyclerView from "chat" events posted on EventBus. onActivityCreated first
 * wires the views in initview and only then registers for events, so setMessage always finds
 * mAdapter and mRecyclerView ready. A Timer polls App.im once per second until the connection is
 * open, sends a single "chathistory" request, then cancels itself. Incoming history and live
 * messages both pass through setMessage, which decodes each entry's message and username before
 * adding it to the adapter.
 */
package com.cybera.components.Chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cybera.EventBus.MessageEvent;
import com.cybera.Model.App;
import com.cybera.Model.User;
import com.cybera.R;
import com.stfalcon.chatkit.messages.MessagesList;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.himanshusoni.chatmessageview.ChatMessageView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ChatFragment extends Fragment {

    private MessagesList messagesList;
    /**
     * Holds every ChatMessage shown; both setMessage and the local helpers at the end append to
     * it.
     */
    private ChatMessageAdapter mAdapter;
    private ChatMessageView mChatMessageView;
    private RecyclerView mRecyclerView;
    Button fragment_chat_send;
    EditText fragment_chat_input;

    LinearLayout fragment_chat_group;

    Button toggle;

    /**
     * Created in initview and cancelled either after the history request is sent or in onDestroy.
     */
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initview();
        // Registering after initview means a chat event can never arrive before the adapter
        // exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the default display's metrics; initview uses the width to size the chat group.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private void initview() {
        fragment_chat_group = getView().findViewById(R.id.fragment_chat_group);
        // Gives the chat group a third of the screen width, e.g. 1080 px wide gives 360 px.
        fragment_chat_group.getLayoutParams().width = getScreenWidth(getContext())/3;
        mChatMessageView = getView().findViewById(R.id.chatMessageView);
        mRecyclerView = getView().findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new ChatMessageAdapter(getContext(), new ArrayList<ChatMessage>());
        mRecyclerView.setAdapter(mAdapter);
        fragment_chat_send = getView().findViewById(R.id.fragment_chat_send);
        fragment_chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("匿名内部类",toggle.getText().toString());
                final String content = fragment_chat_input.getText().toString().trim();
                // Input that is empty after trim shows a short toast and sends nothing.
                if(content.length() == 0){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Date d = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = simpleDateFormat.format(d);
                // escape the typed text so it cannot break out of the JSON string value
                String quoted = JSONObject.quote(content);
                // JSONObject.quote wraps the result in double quotes, so the first and last
                // characters are dropped to leave only the escaped body.
                String escapedContent = quoted.substring(1, quoted.length() - 1);
                // The escaped text is placed into a fixed percent-encoded markup template at its
                // {msg} placeholder; the receiving side in setMessage undoes this wrapping.
                String msg = "%3Crtf%3E%0A%20%20%3ChtmlText%3E&lt;P%20ALIGN=%22LEFT%22&gt;&lt;FONT%20FACE=%22%E5%AE%8B%E4%BD%93%22%20SIZE=%2212%22%20COLOR=%22#666666%22%20LETTERSPACING=%220%22%20KERNING=%220%22&gt;{msg}&lt;/FONT&gt;&lt;/P&gt;%3C/htmlText%3E%0A%20%20%3Csprites/%3E%0A%3C/rtf%3E".replace("{msg}", escapedContent);
                // User.id and User.room go in as they are, while the username is URL-encoded below
                // and decoded again by setMessage.
                String payload = "{\"action\":\"public_msg\",\"userid\":\"{id}\",\"username\":\"{username}\",\"room\":\"{room}\",\"message\":\"{msg}\",\"date\":\"{date}\",\"datetime\":\"{time}\"}"
                        .replace("{id}", User.id)
                        .replace("{room}", User.room);
                try {
                    // If UTF-8 were unsupported, the {username} placeholder would stay in the
                    // payload unreplaced.
                    payload = payload.replace("{username}", URLEncoder.encode(User.username, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                payload = payload
                        .replace("{msg}", msg)
                        .replace("{date}", date)
                        .replace("{time}", d.getTime() + "");
                App.im.send(payload);
                // The input is cleared right after send; the message only shows up when the server
                // echoes it back as a chat event.
                fragment_chat_input.setText("");
            }
        });
        fragment_chat_input = getView().findViewById(R.id.fragment_chat_input);

        toggle = getView().findViewById(R.id.fragment_chat_toggle);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("匿名内部类",toggle.getText().toString());
                if(fragment_chat_group.getVisibility()==View.VISIBLE){
                    fragment_chat_group.setVisibility(View.GONE);
                    toggle.setText("打\n开\n聊\n天");
                }else{
                    fragment_chat_group.setVisibility(View.VISIBLE);
                    toggle.setText("关\n闭\n聊\n天");
                }
            }
        });
        // Runs the toggle listener once, so the label matches the group from the start; a group
        // that the layout shows as visible starts hidden.
        toggle.performClick();

        // poll until the connection is open, then request the chat history once
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread every 1000 ms from the start, and
                // does nothing while App.im is null or not open.
                if(App.im != null && App.im.isOpen()){
                    timer.cancel();
                    App.im.send("{\"action\":\"chathistory\"}");
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the polling if the connection never opened before the fragment was destroyed.
        timer.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Events of any other type are ignored, so one EventBus can carry several kinds of
        // message.
        if (!messageEvent.type.equals("chat")) {
            return;
        }
        setMessage(messageEvent.data);
    }

    public void setMessage(JSONObject message){
        JSONArray array;
        JSONObject object;
        ChatMessage r;
        try {
            // Both history and live messages carry a "data" field that is a JSON array encoded as
            // a string, and both are handled the same way.
            switch (message.getString("action")){
                case "chathistory":
                case "public_msg":
                    array = new JSONArray(message.getString("data"));
                    // An empty array returns before the scroll, leaving the list as it is.
                    if(array.length()<1){
                        return;
                    }
                    // Walks the array from the end, so with three entries they are added in the
                    // order 2, 1, 0 and array index 0 ends up at the bottom.
                    for(int i=array.length()-1;i>=0;--i){
                        object = array.getJSONObject(i);
                        String msg = object.getString("message");
                        try {
                            // a '%' that starts no escape is typed text: kept as "%25", it decodes to itself
                            msg = URLDecoder.decode(msg.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // After the first decode, any tags in the text are removed; markup that
                        // was still entity-escaped survives this step and is handled by the
                        // unescape and Jsoup steps below.
                        String convert = msg.replaceAll("<[^>]*>", "");
                        Log.d("chat msg", "chat msg " + convert);
                        try {
                            // A second decode handles percent escapes that sat inside the stripped
                            // markup; a lone '%' is protected in the same way, so "50%" becomes
                            // "50%25" and decodes back to "50%".
                            convert = URLDecoder.decode(convert.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        convert = StringEscapeUtils.unescapeHtml4(convert);
                        // Once the entities are unescaped, Jsoup's text() drops the remaining
                        // tags, leaving only the visible words for the bubble.
                        org.jsoup.nodes.Document result = Jsoup.parse(convert);
                        Log.d("chat msg", "chat msg " + result.text());
                        // A message counts as the user's own when its userid equals User.id, which
                        // sets isSelf for the adapter.
                        boolean isSelf = User.id.equals(object.getString("userid"));
                        String username = object.getString("username");
                        try {
                            username = URLDecoder.decode(username, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        r = new ChatMessage(username, result.text(), isSelf,false);
                        mAdapter.add(r);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Adds the text as the user's own message and then again as a received one, without sending
     * anything over App.im.
     */
    private void sendMessage(String message) {
        ChatMessage chatMessage = new ChatMessage( message, true, false);
        mAdapter.add(chatMessage);

        mimicOtherMessage(message);
    }

    private void mimicOtherMessage(String message) {
        ChatMessage receivedMessage = new ChatMessage(message, false, false);
        mAdapter.add(receivedMessage);

        // Scrolls to the last item so the newest message is visible.
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

        }
}
