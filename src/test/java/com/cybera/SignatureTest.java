/*
 * Recomputes two signing schemes and compares them with the app's output. For an aliyun
 * rtmpserver, App.getstream returns push and pull base URLs, each followed by a stream name
 * carrying auth_key=expiry-0-0-hash, where the hash is the MD5 of the path, expiry and domain key.
 * GenerateTestUserSig returns a deflated JSON document in a Base64 variant, and its TLS.sig is an
 * HMAC-SHA256 over four of its fields.
 */
package com.cybera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybera.Model.App;
import com.cybera.components.Publish.tencent.GenerateTestUserSig;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Test
    public void getstreamSignsAliyunUrlsWithTheDomainKeys() throws Exception {
        // getstream reads the server type, domains and keys from this static JSON object.
        App.rtmpserver = JsonParser.parseString("{\"type\":\"aliyun\",\"pushdomain\":\"push.example.org\",\"pushdomainkey\":\"pk\","
                + "\"pulldomain\":\"pull.example.org\",\"pulldomainkey\":\"lk\"}").getAsJsonObject();
        // Seconds, like the expiry. The expiry must fall 1800 to 1802 s after this, so with now =
        // 1000 it must be 2800 to 2802, which allows for the clock ticking during the call.
        long now = System.currentTimeMillis() / 1000;
        String[] stream = App.getstream("8");
        assertEquals("rtmp://push.example.org/live", stream[0]);
        assertEquals("rtmp://pull.example.org/live", stream[2]);
        for (int i : new int[]{1, 3}) {
            // Entries 1 and 3 look like 8?auth_key=T-0-0-H; after the prefix is cut, splitting on
            // '-' gives T, "0", "0" and H.
            String[] auth = stream[i].substring("8?auth_key=".length()).split("-");
            long timestamp = Long.parseLong(auth[0]);
            assertTrue(timestamp >= now + 1800 && timestamp <= now + 1802);
            assertEquals("0", auth[1]);
            assertEquals("0", auth[2]);
            String key = i == 1 ? "pk" : "lk";
            // The hashed text is the stream path, then the expiry, then 0-0, then the domain key:
            // pk for push and lk for pull.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(("/live/8-" + timestamp + "-0-0-" + key).getBytes(StandardCharsets.UTF_8));
            // %032x restores the leading zeros that BigInteger drops, giving all 32 hex digits of
            // the hash.
            assertEquals(String.format("%032x", new BigInteger(1, md5)), auth[3]);
        }
    }

    @Test
    public void userSigIsTheCompressedSignedDocument() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        String sig = GenerateTestUserSig.genTestUserSig("user7", MeetingCase.APP_ID, "secret");
        // The signature uses Base64 with *, - and _ in place of +, / and =, which the next line
        // swaps back before standard decoding.
        assertTrue(sig.matches("[A-Za-z0-9*\\-_]+"));
        byte[] packed = Base64.getDecoder().decode(sig.replace('*', '+').replace('-', '/').replace('_', '='));
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) out.write(buffer, 0, inflater.inflate(buffer));
        JSONObject doc = new JSONObject(out.toString("UTF-8"));
        assertEquals("2.0", doc.getString("TLS.ver"));
        assertEquals("user7", doc.getString("TLS.identifier"));
        assertEquals(Long.parseLong(MeetingCase.APP_ID), doc.getLong("TLS.sdkappid"));
        // 604800 s is seven days.
        assertEquals(604800, doc.getLong("TLS.expire"));
        long time = doc.getLong("TLS.time");
        assertTrue(time >= before && time <= before + 2);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The signed text lists identifier, sdkappid, time and expire in this order, each as
        // name:value and a newline; any other order or separator gives a different MAC.
        String content = "TLS.identifier:user7\nTLS.sdkappid:" + MeetingCase.APP_ID + "\nTLS.time:" + time + "\nTLS.expire:604800\n";
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))), doc.getString("TLS.sig"));
    }
}
