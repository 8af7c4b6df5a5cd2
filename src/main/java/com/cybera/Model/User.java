/*
 * Holds the local user's identity and on/off media state as process-wide static strings,
 * defaulting to role "2" and room "room2".
 */
package com.cybera.Model;

public class User {
    //用户信息
    public static String id = "user" + ((int) (Math.random()*1000+1));
    public static String username = "安卓Android";
    public static String avatar = "";
    public static String sex = "";
    public static String role = "2";

    public static String ip = "127.0.0.1";

    //状态
    public static String video = "off";
    public static String mic = "off";
    public static String whiteboard = "off";
    public static String sharescreen = "off";
    public static String gaopaiyi = "off";

    public static String room = "room2";

    public static String device = "mobile";

    public static String gag = "off";//禁言



}
