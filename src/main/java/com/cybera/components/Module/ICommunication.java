package com.cybera.components.Module;

import org.json.JSONObject;

/**
 * A panel that takes the server's JSON messages.
 */
public interface ICommunication {

    void getMessage();

    void setMessage(JSONObject value);
}
