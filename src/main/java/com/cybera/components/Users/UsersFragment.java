/*
 * The visible rows come from a separate list of decoded names. That list is rebuilt from
 * App.userlist after every users event, even one whose JSON failed to parse. The ArrayAdapter is
 * backed by that same names list, so clearing it, refilling it and calling notifyDataSetChanged
 * redraws the rows. Events are delivered on the main thread between registration in
 * onActivityCreated and unregistration in onDestroy.
 */
package com.cybera.components.Users;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybera.EventBus.MessageEvent;
import com.cybera.Model.App;
import com.cybera.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users panel. It keeps App.userlist from the "users" events: get_users replaces the list,
 * joined adds a user (or replaces the one with the same id), exit removes one. It lists the
 * usernames.
 */
public class UsersFragment extends Fragment {

    private ArrayAdapter<String> adapter;
    private ArrayList<String> names = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        ListView list = view.findViewById(R.id.users_list);
        // The adapter uses this very list as its data, which is why names is only cleared and
        // refilled and never reassigned.
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here, after onCreateView has set the adapter, means no event can arrive
        // while adapter is still null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering events to the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events of any other type are ignored and leave both the list and the rows untouched.
        if (!event.type.equals("users")) return;
        try {
            switch (event.data.getString("action")) {
                case "get_users":
                    JSONArray users = event.data.getJSONArray("data");
                    // The whole list is replaced; if an entry fails to parse, the users added
                    // before it stay and the rest are missing until the next get_users.
                    App.userlist.clear();
                    for (int i = 0; i < users.length(); i++) {
                        App.userlist.add(users.getJSONObject(i));
                    }
                    break;
                case "joined":
                    JSONObject user = event.data.getJSONObject("data");
                    int at = indexOf(user.getString("id"));
                    // Matching by id makes a repeated joined update its entry in place; for
                    // example, ids [a, b] plus joined b still gives two entries, with b holding
                    // the new data.
                    if (at == -1) App.userlist.add(user);
                    else App.userlist.set(at, user);
                    break;
                case "exit":
                    int gone = indexOf(event.data.getJSONObject("data").getString("id"));
                    // An exit for an id that is not listed changes nothing.
                    if (gone != -1) App.userlist.remove(gone);
                    break;
            }
        } catch (JSONException e) {
            // A parse error only skips this event's change; the names below are still rebuilt.
            e.printStackTrace();
        }
        names.clear();
        for (JSONObject user : App.userlist) {
            String name = user.optString("username");
            try {
                // Usernames are URL-decoded: for example, "a%20b" becomes "a b". A malformed
                // escape throws IllegalArgumentException, and the raw name is shown instead.
                name = URLDecoder.decode(name, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            names.add(name);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id string; an entry without an id makes getString throw, which ends the
     * change for the current event.
     */
    private int indexOf(String id) throws JSONException {
        for (int i = 0; i < App.userlist.size(); i++) {
            if (App.userlist.get(i).getString("id").equals(id)) return i;
        }
        return -1;
    }
}
