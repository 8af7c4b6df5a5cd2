// Stand-in for the whiteboard library's callback: receives each finished local shape as JSON.
package com.yinghe.whiteboardlib.bean;

import org.json.JSONObject;

public interface WhiteboardCallback {
    void WBCallback(JSONObject json);
}
