/*
 * Carries one event as a type string plus its JSON payload, both public and mutable.
 */
package com.cybera.EventBus;

import org.json.JSONObject;

public class MessageEvent {

    public String type;
    public JSONObject data;

    public MessageEvent(String type, JSONObject data) {
        this.type = type;
        this.data = data;
    }


}
