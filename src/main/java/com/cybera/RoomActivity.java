/*
 * Lists meeting rooms fetched from App.roomservice and opens MainActivity for the tapped room.
 * onCreate sets App.context before App.init, which needs it, then builds the title bar and list;
 * initview ends by calling getdata. getdata shows a loading popup and requests the room list with
 * OkHttp on a background thread. It hands the parsed rows to the UI thread, which appends them to
 * Items. The adapter holds that same list object, so notifyDataSetChanged makes the rows appear.
 * Tapping a row stores its id in User.room before starting MainActivity.
 */
package com.cybera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.cybera.Model.App;
import com.cybera.Model.User;
import com.cybera.utils.ActivityManager;
import com.cybera.utils.BaseActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomActivity extends BaseActivity {
    ListView listview;
    MyCustomAdapter adapter;
    /**
     * The adapter holds this same list object, so it is changed only on the UI thread and followed
     * by notifyDataSetChanged.
     */
    ArrayList<JSONObject> Items = new ArrayList<JSONObject>();

    BasePopupView loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not this activity, goes into the static App.context, so the
        // stored reference does not pin this activity.
        App.context = getApplicationContext();
        // Runs on every creation of this activity, reloading stored settings and clearing App's
        // lists.
        App.init();
        setContentView(R.layout.activity_room);
        ActivityManager.getInstance().addActivity(this);
        this.initview();
    }

    private void initview() {
        CommonTitleBar titleBar = findViewById(R.id.titlebar);

        titleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // Both the left text and the left button act like the system back key.
                if(action == CommonTitleBar.ACTION_LEFT_TEXT || action == CommonTitleBar.ACTION_LEFT_BUTTON){
                    RoomActivity.this.onBackPressed();
                }
            }
        });

        ListView listView = findViewById(R.id.activity_room_listView);


        adapter = new MyCustomAdapter(Items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                JSONObject item = Items.get(position);

                Log.d("room", ""+item.toString());


                try {
                    // An id of 7 becomes "7". If "id" is missing or not numeric, User.room keeps
                    // its previous value and MainActivity is still started.
                    User.room = ""+item.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

				     Intent intent = new Intent(RoomActivity.this, MainActivity.class);
                     RoomActivity.this.startActivity(intent);

            }
        });

        this.getdata();


    }


    private void getdata() {

        // Kept in a field so that both network callbacks can dismiss it.
        loading = new XPopup.Builder(this).asLoading("正在加载中").show();

        OkHttpClient client = new OkHttpClient();

        String url = App.roomservice;
        Log.d("url", url);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();
        // enqueue runs the callbacks on OkHttp's background thread, which is why UI work is posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure only removes the loading popup; the list stays as it was.
                RoomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                });

                Log.d("file getdata", e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status reaches this point. The whole body is read and trimmed before
                // parsing.
                String str = response.body().string().trim();

                Log.d("file getdata", "==="+str+"===");
                // parsed here, added to Items on the UI thread that the list view reads it on
                final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();

                try {
                    // The expected shape is {"body":[{"id":..., "title":...}, ...]}.
                    JSONObject json = new JSONObject(str);
                    JSONArray bodylist = json.getJSONArray("body");
                    // Rows parsed before a JSONException are still added. A response without "body"
                    // adds nothing.
                    for(int i =0;i< bodylist.length();i++){
                        JSONObject item = bodylist.getJSONObject(i);
                        rows.add(item);
                    }
                } catch (JSONException e){
                    Log.d("file getdata", e.getMessage());
                }

                RoomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        Items.addAll(rows);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });


    }


    class MyCustomAdapter extends BaseAdapter {

        /**
         * The constructor replaces this initial list with the activity's Items, so both names
         * refer to the same list.
         */
        ArrayList<JSONObject> Items = new ArrayList<JSONObject>();

        MyCustomAdapter(ArrayList<JSONObject> items) {
            Items = items;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int i) {
            return Items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(R.layout.room_row_view, null);


            TextView title = rowView.findViewById(R.id.room_row_view_title);
            ImageView headimage = rowView.findViewById(R.id.room_row_view_image);

            JSONObject item = Items.get(position);


            // For a row without "title", setText is skipped and so is the icon, because the
            // exception jumps past setImageDrawable.
            try {
                title.setText(item.getString("title"));
              headimage.setImageDrawable(getResources().getDrawable(R.drawable.play));

            } catch (JSONException e) {

            }


            return rowView;
        }
    }


}
