/*
 * Sends HTTP GET or form POST requests with HttpURLConnection and hands the UTF-8 body of a 200
 * answer to MyCallback. getRequest runs on the caller's thread, while postRequest builds the form
 * on a new thread; both end in request, which opens the connection, writes, reads and disconnects.
 * Codes other than 200 and I/O errors are only logged, so in those cases the callback is never
 * called.
 */
package com.weldatra.paysdk.http;

import android.content.Context;

import com.weldatra.paysdk.utils.MCLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP requests whose answer text is handed over as it is.
 */
public class MyRequestUtil {
    private static final String TAG = "MyRequestUtil";
    private static final MyRequestUtil instance = new MyRequestUtil();

    public interface MyCallback {
        /** The answer body; may be called off the UI thread. */
        void onSuccess(String data);
    }

    public static MyRequestUtil getInstance() {
        return instance;
    }

    /** GET on the calling thread (callers run it on a worker thread). */
    public void getRequest(Context context, String url, MyCallback callback) {
        // A null form makes request use GET.
        request(url, null, callback);
    }

    /** Form POST of the map, run on a worker thread. */
    public void postRequest(Context context, final String url, final Map<String, String> map,
                            final MyCallback callback) {
        // Each call starts its own thread named by TAG.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder form = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        // Puts & before every pair but the first, e.g. {a=1, b=x y} gives
                        // "a=1&b=x+y" in the map's iteration order.
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // A null value is sent as empty, e.g. "b=".
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                    }
                } catch (IOException e) {
                    // UnsupportedEncodingException is an IOException; in that case nothing is sent
                    // and the callback is not called.
                    MCLog.e(TAG, "postRequest encode: " + e);
                    return;
                }
                // An empty map gives an empty form, which is still sent as a POST because form is
                // not null.
                request(url, form.toString(), callback);
            }
        }, TAG).start();
    }

    /** GET when form is null, else form POST; onSuccess only for a 200 answer. */
    private void request(String url, String form, MyCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10-second limits for connecting and for waiting on data; a timeout is an IOException
            // and lands in the catch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // setDoOutput must come before getOutputStream, and both before getResponseCode, which
            // sends the request.
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            // Any code but 200, such as 201 or 204, is logged and dropped with no callback.
            if (code != HttpURLConnection.HTTP_OK) {
                MCLog.e(TAG, url + " answered " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads 4 KB chunks into memory until -1 and decodes once at the end, so a multi-byte
            // UTF-8 character split across chunks stays intact.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            callback.onSuccess(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Covers bad URLs, timeouts and connection failures; the caller gets no signal.
            MCLog.e(TAG, url + " failed: " + e);
        } finally {
            if (conn != null) {
                // Runs on every path, including the return for a code other than 200.
                conn.disconnect();
            }
        }
    }
}
