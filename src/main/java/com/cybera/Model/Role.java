/*
 * Lazily creates one shared role table: five roles parsed from a fixed JSON array, each with an
 * id, a title and a comma-separated list of permission keywords. getRoles returns the same array
 * object on every call, so any change to it is seen by all callers.
 */
package com.cybera.Model;

import org.json.JSONArray;
import org.json.JSONException;

public class Role {

    public static String version = "1.0";

    private static Role instance = null;

    public JSONArray items = null;

    Role() {
        try {
            // Role 4 adds sendcmd to role 3's list, and role 5 has exactly role 4's permissions.
            items = new JSONArray("[{\"id\":1,\"title\":\"游客\",\"roles\":\"\"},{\"id\":2,\"title\":\"参会者\",\"roles\":\"hand\"},{\"id\":3,\"title\":\"主持人助理\",\"roles\":\"video,whiteboard,sharescreen,file,calltheroll,practise,research,gaopaiyi,hand,profile\"},{\"id\":4,\"title\":\"主持人\",\"roles\":\"video,whiteboard,sharescreen,file,calltheroll,practise,research,gaopaiyi,hand,profile,sendcmd\"} ,{\"id\":5,\"title\":\"管理员\",\"roles\":\"video,whiteboard,sharescreen,file,calltheroll,practise,research,gaopaiyi,hand,profile,sendcmd\"}]");
        } catch (JSONException e) {

        }

    }

    // 静态工厂方法，返回此类唯一的实例
    public static Role getInstance() {
        if (instance == null) {
            instance = new Role();
        }
        return instance;
    }

    public JSONArray getRoles() {
        return items;
    }

}
