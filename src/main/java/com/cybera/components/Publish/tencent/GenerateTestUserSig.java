/*
 * A single static method works in a fixed order: it signs four newline-ended fields with the key,
 * puts those fields and the signature into JSON, deflates the JSON and then encodes it.
 */
package com.cybera.components.Publish.tencent;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TRTC UserSig by the documented v2 algorithm: an HMAC-SHA256 over the user's fields, put in a
 * JSON document that is zlib-compressed and Base64-encoded with * - _ in place of + / =.
 */
public class GenerateTestUserSig {

    /** Seconds the signature stays valid. */
    public static final long EXPIRETIME = 604800;

    public static String genTestUserSig(String userId, String sdkAppId, String key) {
        // The current time in seconds is read once, so the signed text and the JSON carry the same
        // value.
        long time = System.currentTimeMillis() / 1000;
        try {
            String content = "TLS.identifier:" + userId + "\n"
                    + "TLS.sdkappid:" + sdkAppId + "\n"
                    + "TLS.time:" + time + "\n"
                    + "TLS.expire:" + EXPIRETIME + "\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

            JSONObject doc = new JSONObject();
            doc.put("TLS.ver", "2.0");
            doc.put("TLS.identifier", userId);
            // sdkAppId must be a decimal number; otherwise parseLong throws NumberFormatException,
            // which the catch below does not take, so it reaches the caller.
            doc.put("TLS.sdkappid", Long.parseLong(sdkAppId));
            doc.put("TLS.expire", EXPIRETIME);
            doc.put("TLS.time", time);
            doc.put("TLS.sig", sig);

            Deflater deflater = new Deflater();
            deflater.setInput(doc.toString().getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            while (!deflater.finished()) {
                // deflate returns how many bytes it wrote in this pass, so exactly that many are
                // copied; the loop runs until all the finished input has been flushed, however
                // large the output is.
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            // end frees the native zlib memory that the Deflater holds.
            deflater.end();
            // NO_WRAP keeps the output on one line before the three characters are swapped.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
                    .replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (JSONException | java.security.GeneralSecurityException e) {
            // Both checked failures become unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
