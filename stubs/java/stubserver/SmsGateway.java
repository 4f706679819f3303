/*
 * Stands in for the SMS gateway the app sends its verification texts through (sms_url, context
 * "/sms"), which cannot be had here. POST /sms takes {mobile, content, sign} as JSON, checks
 * sign = md5(mobile + content + key) and "delivers" the text by keeping it per mobile;
 * GET /sms/outbox?mobile=... answers the last text delivered to that mobile.
 * The shared key is the system property sms.key, by default the app's own (R.string.sms_key).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmsGateway implements HttpHandler {

    static final String KEY = System.getProperty("sms.key", "malasong-sms-key");

    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<String, String>();

    /** The last text delivered to the mobile, or null. */
    public static String lastText(String mobile) {
        return OUTBOX.get(mobile);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().endsWith("/outbox")) {
            String text = lastText(StubServer.params(ex).get("mobile"));
            StubServer.send(ex, text == null ? 404 : 200, "text/plain", text == null ? "" : text);
            return;
        }
        String mobile = null;
        String content = null;
        String sign = null;
        try {
            JsonObject m = JsonParser.parseString(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            mobile = m.get("mobile").getAsString();
            content = m.get("content").getAsString();
            sign = m.get("sign").getAsString();
        } catch (RuntimeException e) {
            // missing or malformed fields: answered below as a bad request
        }
        if (mobile == null || content == null || !md5(mobile + content + KEY).equals(sign)) {
            StubServer.send(ex, 200, "application/json", StubServer.answer("0", "签名错误"));
            return;
        }
        OUTBOX.put(mobile, content);
        StubServer.send(ex, 200, "application/json", StubServer.answer("1", "发送成功"));
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
