package com.cybera.utils;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Aliyun live URLs signed by URL authentication type A:
 * auth_key = timestamp-rand-uid-md5("/app/stream-timestamp-rand-uid-key").
 */
public class AliyunRtmp {

    public static String app = "live";
    /** Seconds a signed URL stays valid. */
    public static long expire = 1800;

    /**
     * [0] push URL, [1] pull URL; [4],[5] push server and stream id, [6],[7] pull server and stream
     * id, each stream id carrying its auth_key. [2] and [3] are the pull URL over HTTP-FLV and HLS.
     */
    public static String[] getRtmpUrl(String room, JsonObject rtmpserver) {
        long timestamp = System.currentTimeMillis() / 1000 + expire;
        String pushdomain = rtmpserver.get("pushdomain").getAsString();
        String pulldomain = rtmpserver.get("pulldomain").getAsString();
        String pushid = room + "?auth_key=" + authKey(room, timestamp, rtmpserver.get("pushdomainkey").getAsString());
        String pullkey = rtmpserver.get("pulldomainkey").getAsString();
        String pullid = room + "?auth_key=" + authKey(room, timestamp, pullkey);
        String[] url = new String[8];
        url[4] = "rtmp://" + pushdomain + "/" + app;
        url[5] = pushid;
        url[6] = "rtmp://" + pulldomain + "/" + app;
        url[7] = pullid;
        url[0] = url[4] + "/" + url[5];
        url[1] = url[6] + "/" + url[7];
        url[2] = "http://" + pulldomain + "/" + app + "/" + room + ".flv?auth_key=" + authKey(room + ".flv", timestamp, pullkey);
        url[3] = "http://" + pulldomain + "/" + app + "/" + room + ".m3u8?auth_key=" + authKey(room + ".m3u8", timestamp, pullkey);
        return url;
    }

    static String authKey(String stream, long timestamp, String key) {
        String rand = "0", uid = "0";
        String hash = md5("/" + app + "/" + stream + "-" + timestamp + "-" + rand + "-" + uid + "-" + key);
        return timestamp + "-" + rand + "-" + uid + "-" + hash;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
