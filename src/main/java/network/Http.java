/*
 * Sends form-encoded POST requests and hands each reply back as a Response. post copies the
 * fields, adds session_id when the session has one, and runs execute on a new thread. The result
 * is posted to the main looper, so the callback runs on the UI thread with the unresolved url as
 * its tag. execute writes the body, reads the whole reply and unpacks its JSON envelope. Network
 * and parse failures both come back as a Response with code -1 rather than as an exception.
 */
package network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalladex.custom.application.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import util.JsonUtils;

public class Http {

    public interface Callback {
        void onResult(String tag, Response response);
    }

    public static void post(final String url, Map<String, String> params, final Callback callback) {
        // The copy means adding session_id never changes the caller's map, and later changes by
        // the caller do not reach the worker thread.
        final Map<String, String> form = new LinkedHashMap<>(params);
        String sessionId = AppContext.getInstance().session.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            // Added after the caller's fields; a caller field with the same name keeps its place
            // but takes the session value.
            form.put("session_id", sessionId);
        }
        // Each request gets its own thread, so replies may arrive out of call order; all of them
        // are delivered on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = execute(url, form);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(url, response);
                    }
                });
            }
        }).start();
    }

    private static Response execute(String url, Map<String, String> form) {
        String text;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Null values are sent as empty fields, so {a=null} becomes a=.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            // The url passes through resolve only here, so the callback tag keeps the original.
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            // 10s to connect and 20s per read; a timeout is an IOException and takes the failure
            // path.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws an IOException for an error HTTP status, so such replies also
            // take the failure path.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            text = bytes.toString("UTF-8");
        } catch (IOException e) {
            return failure("网络连接失败，请检查网络");
        }
        try {
            // A reply that is not a JSON object, or that lacks code, throws a RuntimeException
            // here and becomes a parse failure.
            JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
            Response response = new Response();
            response.code = envelope.get("code").getAsInt();
            response.message = JsonUtils.getText(envelope, "message");
            response.data = JsonUtils.getText(envelope, "data");
            response.captchaUrl = JsonUtils.getText(envelope, "captcha_url");
            return response;
        } catch (RuntimeException e) {
            return failure("数据解析失败");
        }
    }

    /**
     * cinema.server（如 http://127.0.0.1:8080）替换地址的scheme和host，不设时走https
     */
    private static String resolve(String url) {
        // With no cinema.server property, only a leading http: becomes https:. With one set,
        // trailing slashes are stripped from it and the url's path from the first slash after the
        // host is appended. A url ending in /order/list keeps that path on the new server; a url
        // with no path gets none.
        String server = System.getProperty("cinema.server");
        if (TextUtils.isEmpty(server)) {
            return url.replaceFirst("^http:", "https:");
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    private static Response failure(String message) {
        Response response = new Response();
        // -1 marks a failure produced here rather than by the server.
        response.code = -1;
        response.message = message;
        return response;
    }
}
